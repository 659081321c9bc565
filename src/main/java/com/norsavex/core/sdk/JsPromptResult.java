package com.norsavex.core.sdk;

/**
 * JsPromptResult provides a way for the client to indicate that a JavaScript call is complete,
 * and to send data back to the view.
 */
public interface JsPromptResult {
    /**
     * Notifies the view that the user has responded. Content must be sent back
     */
    void confirm(String value);

    /**
     * Notifies the view that the user canceled the dialog or called popup.
     */
    void cancel();
}
