package com.norsavex.core.sdk;

/**
 * Answer to a request to load an application from the AIT. deny() takes one of the REASON_ codes.
 */
public interface AitAppLoadRequestCallback {
    /**
     * Reason codes for deny(int); 0 to 3 are the only values defined here.
     */
    int REASON_APP_URL = 0;
    int REASON_APP_ID_ORG_ID = 1;
    int REASON_PARENTAL_RATING = 2;
    int REASON_NO_USER_CONSENT = 3;

    /**
     * Allows the application to be loaded.
     */
    void allow();
    /**
     * Allows the application to be loaded as a privileged Tivu application.
     */
    void allowAsTivuPrivileged();
    /**
     * Allows the application to be loaded, optionally overriding the security policy.
     * @param overrideSecurityPolicy Whether the security policy should be overridden.
     */
    void allowAndOverrideSecurityPolicy(boolean overrideSecurityPolicy);
    /**
     * Denies the application to be loaded because of the given reason.
     * @param reason The reason why the application should not be loaded, one of the REASON_ constants.
     */
    void deny(int reason);
}
