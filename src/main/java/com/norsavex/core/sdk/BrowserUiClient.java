package com.norsavex.core.sdk;

/**
 * Interface for receiving browser UI events.
 *
 */
public interface BrowserUiClient {
    /**
     * Exit.
     *
     */
    default void onExit() {
    }

    /**
     * Voice search.
     *
     */
    default void onVoiceSearch() {
    }

    /**
     * UI ready.
     *
     */
    default void onUiReady() {
    }
}
