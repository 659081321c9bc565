package com.norsavex.core.sdk;

import com.norsavex.core.shared.annotation.StableFvpApi;

/**
 * Interface that might be implemented to intercept browser process lifecycle events.
 *
 */
@StableFvpApi
public interface BrowserClient {
    /**
     * Browser process gone.
     *
     * This callback is fired when the browser process terminated unexpectedly.
     *
     */
    void onBrowserProcessGone();
}
