package com.norsavex.core.sdk;

import com.norsavex.core.shared.annotation.StableFvpApi;

/**
 * Callback interface for deciding what to do when loading an HbbTV application times out
 */
@StableFvpApi
public interface HbbTvApplicationLoadTimedOutCallback {
    /**
     * Keeps waiting for the application to load
     */
    void continueWaiting();

    /**
     * Aborts loading the application
     */
    void abort();
}
