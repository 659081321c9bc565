/*
 * Declares the callbacks a view makes for windows, JavaScript dialogs, console messages,
 * permissions, focus, fullscreen, storage quota, keyboard and favicons. Every method has a
 * default, so an implementation overrides only what it needs. The defaults return false from the
 * window-creation and dialog hooks, allow window closing, and deny permission and persistent
 * storage requests through the objects passed in.
 */
package com.norsavex.core.sdk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.webkit.ConsoleMessage;

import com.norsavex.core.shared.WebContext;

/**
 * Client to handle page browsing behavior.
 */
public interface ChromeClient {
    default boolean onCreateWindow(ViewBase view, boolean isDialog,
            boolean isUserGesture, WebContext context) {
        return false;
    }

    /**
     * Returns true by default, so a close request is allowed unless an implementation vetoes it.
     */
    default boolean shouldCloseWindow(ViewBase view) {
        return true;
    }

    default void onCloseWindow(ViewBase view) {
    }

    default boolean onJsAlert(ViewBase view, String originUrl,
            String message, JsResult result) {
        return false;
    }

    default boolean onJsConfirm(ViewBase view, String originUrl,
            String message, JsResult result) {
        return false;
    }

    default boolean onJsPrompt(ViewBase view, String originUrl,
            String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    default void onConsoleMessage(ConsoleMessage consoleMessage) {
    }

    /**
     * The default answers the request at once with deny; an override that wants to grant must do
     * so through the request object itself.
     */
    default void onPermissionRequest(ViewBase view, PermissionRequest request) {
        request.deny();
    }

    default void onRequestFocus(ViewBase view) {
    }

    default void onFocusedAreaVisibilityChanged(ViewBase view,
            Rect globalVisibleRect, Rect focusedContentBounds) {
    }

    default void enterFullscreenMode(ViewBase view) {
    }

    default void exitFullscreenMode(ViewBase view) {
    }

    /**
     * Called when a web page requests a persistent storage quota.
     * The application may call the given {@code PersistentStorageQuotaRequestHandler}
     * to accept or deny the quota requested.
     * <p>
     * The default implementation denies the quota request.
     *
     * @param origin The origin of the web page.
     * @param requestedQuota The quota requested by the web page.
     * @param handler The handler to accept or deny the quota requested.
     */
    default void onRequestPersistentStorageQuotaPermission(String origin,
            long requestedQuota,
            PersistentStorageQuotaRequestHandler handler) {
        handler.deny();
    }

    default boolean shouldSuppressOnScreenKeyboard(ViewBase view) {
        return false;
    }

    default void onReceivedIcon(ViewBase view, Bitmap icon) {}
}
