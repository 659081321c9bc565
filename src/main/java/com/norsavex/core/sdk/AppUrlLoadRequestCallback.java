package com.norsavex.core.sdk;

/**
 * Answer to an app URL load request: allow it, deny it for the user, or deny it outright.
 */
public interface AppUrlLoadRequestCallback {

    /**
     * Allows the application to be loaded.
     */
    void allow();

    /**
     * Denies the application from being loaded for the user.
     */
    void denyUser();

    /**
     * Denies the application from being loaded.
     */
    void deny();
}
