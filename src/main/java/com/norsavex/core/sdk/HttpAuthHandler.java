package com.norsavex.core.sdk;

/**
 * HttpAuthHandler
 * Object to manage the HTTP AUTH process
 */
public interface HttpAuthHandler {
    /**
     * Provides credentials to the browser engine.
     *
     * @param username  The username associated with the new credentials
     * @param password  The password associated with the new credentials
     */
    public void proceed(final String username, final String password);

    /**
     * Cancels all credentials for the associated request.
     */
    public void cancel();

    /**
     * Returns whether this is the first request for these credentials.
     * @return Whether this is the first request for these credentials
     */
    public boolean isFirstAttempt();
}
