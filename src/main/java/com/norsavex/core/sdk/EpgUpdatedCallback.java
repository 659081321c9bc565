/*
 * Receives a single notification, with a message string, when an EPG update completes.
 */
package com.norsavex.core.sdk;

import com.norsavex.core.shared.annotation.UnstableApi;

/**
 * Callback interface notified when an EPG update completes.
 */
@UnstableApi
public interface EpgUpdatedCallback {
    void onUpdateCompleted(String msg);
}
