package com.norsavex.core.sdk;

/**
 * JsResult is used by API clients to confirm or deny the action that triggered a JavaScript
 * dialog box.
 */
public interface JsResult {
    /**
     * Notifies the view that the user has responded.
     */
    void confirm();

    /**
     * Notifies the view that the user canceled the dialog or called popup.
     */
    void cancel();
}
