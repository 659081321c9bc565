/*
 * Two-way answer to a persistent storage quota request: the implementer either allows or denies
 * it.
 */
package com.norsavex.core.sdk;

public interface PersistentStorageQuotaRequestHandler {
    /**
     * Allow request for storage quota.
     */
    void allow();

    /**
     * Deny request for storage quota.
     */
    void deny();
}
