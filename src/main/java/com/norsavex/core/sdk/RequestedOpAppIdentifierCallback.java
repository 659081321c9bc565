package com.norsavex.core.sdk;

/**
 * An interface defining requested alternate OpApp identifier callback object.
 */
public interface RequestedOpAppIdentifierCallback {
    /** Sends the alternate OpApp identifier requested
     * @param orgId of the OpApp.
     * @param appId of the OpApp.
     */
    void sendOpAppId(int orgId, int appId);

    /** The function shall be called when an error comes up */
    void failed();
}
