/*
 * Receives calls from the browser host over the binder interface and turns them into work on the
 * ViewBase it was built with. Most calls run their body through ThreadUtils.runOnViewThread and
 * first recheck view.host, so anything that arrives after dispose has cleared host is dropped. The
 * JavaScript dialog calls use the synchronous variant and return false in that case. Requests that
 * need an answer wrap the request id and this client in a small handler object, which later calls
 * back through view.host. The class also pools video rendering targets and reassembles chunked
 * JavaScript interface calls.
 */
package com.norsavex.core.sdk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.tv.TvContentRating;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.ConsoleMessage;

import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.ParcelableArrayOfByteArrays;
import com.norsavex.core.shared.SslUtil;

class ViewBaseHostClient extends IViewBaseHostClient.Stub {
    /**
     * Every callback reads or changes this view's host, clients, popups, cursor and rendering
     * target collections. Handler objects reach view.host through this field.
     */
    final ViewBase view;

    ViewBaseHostClient(ViewBase view) {
        this.view = view;
    }

    public void createVideoSurface(final long surfaceId) {
        ThreadUtils.runOnViewThread(() -> {
            // The host is checked inside the posted body because the view may be disposed between
            // the binder call and its execution. After dispose, container is null and both target
            // collections have been cleared.
            if (null == view.host) {
                return;
            }
            final VideoSurfaceClient surfaceClient = new VideoSurfaceClient(this, surfaceId);
            RenderingTarget renderingTarget;
            // Any idle target will do. Removing it from the idle set here is what stops the
            // delayed release that removeVideoSurface scheduled for it.
            if (!view.idleRenderingTargets.isEmpty()) {
                // Reuse an idle rendering target rather than creating a new one.
                renderingTarget = view.idleRenderingTargets.iterator().next();
                view.idleRenderingTargets.remove(renderingTarget);
                renderingTarget.setClient(surfaceClient);
            } else {
                if (view.isTextureViewForVideoEnabled()) {
                    renderingTarget = new TextureViewRenderingTarget(view.container, surfaceClient);
                } else {
                    // Video targets are parented to view.container with default z-order, unlike
                    // the main target, which ViewBase attaches to itself.
                    renderingTarget = new SurfaceViewRenderingTarget(view.container, surfaceClient, SurfaceViewRenderingTarget.zOrderDefault, true);
                }
            }
            // put replaces any target already stored under the same surface id.
            view.renderingTargets.put(surfaceId, renderingTarget);
        });
    }

    public void setVideoSurfacePosition(final long surfaceId, final int x, final int y, final int width, final int height) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            RenderingTarget renderingTarget = view.renderingTargets.get(surfaceId);
            // Bounds for an unknown or already removed surface id are ignored.
            if (renderingTarget != null)
                renderingTarget.setBounds(x, y, width, height);
        });
    }

    public void removeVideoSurface(final long surfaceId) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            final RenderingTarget renderingTarget = view.renderingTargets.remove(Long.valueOf(surfaceId));
            if (renderingTarget != null) {
                // The client is cleared so the target no longer refers to the removed surface's
                // VideoSurfaceClient while it waits or is reused.
                renderingTarget.setClient(null);
                // With a zero delay the target is released at once; otherwise it is pooled. For
                // example, with a delay of 5000 and a createVideoSurface arriving before it
                // elapses, the target is taken out of the set, so the delayed task's contains
                // check fails and it skips the release. ViewBase.dispose releases and clears the
                // set, which has the same effect on pending tasks.
                if (view.renderingTargetDisposeDelay == 0) {
                    renderingTarget.release();
                } else {
                    // Keep the target for reuse until the dispose delay passes.
                    view.idleRenderingTargets.add(renderingTarget);
                    ThreadUtils.postDelayed(() -> {
                        if (view.idleRenderingTargets.contains(renderingTarget)) {
                            renderingTarget.release();
                            view.idleRenderingTargets.remove(renderingTarget);
                        }
                    },view. renderingTargetDisposeDelay);
                }
            }
        });
    }

    public void setKeepScreenOn(final boolean keepScreenOn) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.setKeepScreenOn(keepScreenOn);
        });
    }

    /**
     * The page and load callbacks pass the browser's values straight to viewClient. That field is
     * read when the posted body runs, so a client set in between receives the event.
     */
    public void onPageStarted(final String url) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.viewClient.onPageStarted(view, url);
        });
    }

    public void onPageFinished(final String url) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.viewClient.onPageFinished(view, url);
        });
    }

    public void onReceivedError(final int errorCode, final String failingUrl) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            // The description is always the fixed string "Error"; only the code and URL come from
            // the browser.
            view.viewClient.onReceivedError(view, errorCode, "Error", failingUrl);
        });
    }

    public void onLoadProgressChanged(final float progress) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.viewClient.onLoadProgressChanged(view, progress);
        });
    }

    public void onUrlChanged(final String url) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.viewClient.onUrlChanged(view, url);
        });
    }

    public void onTitleSet(final String title) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.viewClient.onTitleSet(view, title);
        });
    }

    /**
     * Maps a browser log level onto an index of ConsoleMessage.MessageLevel.values(), clamping
     * out-of-range values to either end. With the five Android levels, 7 becomes 4 and -3 becomes
     * 0, so the array lookup in onConsoleMessage stays in bounds.
     */
    private int clampMessageLevel(int level) {
        if (level < 0) {
            return 0;
        } else if (level >= ConsoleMessage.MessageLevel.values().length) {
            return ConsoleMessage.MessageLevel.values().length - 1;
        } else {
            return level;
        }
    }

    public void onConsoleMessage(final int level, final String message, final String sourceId, final int lineNumber) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            final int finalLevel = clampMessageLevel(level);

            view.chromeClient.onConsoleMessage(
                    new ConsoleMessage(
                            message,
                            sourceId,
                            lineNumber,
                            ConsoleMessage.MessageLevel.values()[finalLevel]));
        });
    }

    public void onRequestPersistentStorageQuotaPermission(final long requestId, final String originUrl, final long size) {
        ThreadUtils.runOnViewThread(() -> {
            // The handler is built before the host check but is only given to the embedder while
            // the view is initialized. Calling it after dispose throws IllegalStateException.
            final StorageQuotaRequestHandler requestHandler = new StorageQuotaRequestHandler(this, requestId);
            if (null == view.host) {
                return;
            }
            view.chromeClient.onRequestPersistentStorageQuotaPermission(originUrl, size, requestHandler);
        });
    }

    public void onRequestFocus() {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.chromeClient.onRequestFocus(view);
        });
    }

    public void onFocusedAreaVisibilityChanged(Rect targetRectInWebContentsView, Rect clippedTargetRectInWebContentsView) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.chromeClient.onFocusedAreaVisibilityChanged(view, targetRectInWebContentsView, clippedTargetRectInWebContentsView);
        });
    }

    /**
     * The fullscreen and close-window queries call the chrome client directly on the calling
     * thread, with no posting and no host check.
     */
    public void enterFullscreenMode() {
        view.chromeClient.enterFullscreenMode(view);
    }

    public void exitFullscreenMode() {
        view.chromeClient.exitFullscreenMode(view);
    }

    /**
     * The chrome client's answer goes straight back to the browser as the binder call's return
     * value.
     */
    public boolean shouldCloseWindow() {
        return view.chromeClient.shouldCloseWindow(view);
    }

    public void onCloseWindow() {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.chromeClient.onCloseWindow(view);
        });
    }

    public void onUnhandledInputEvent(final KeyEvent event) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.viewClient.onUnhandledInputEvent(view, event);
        });
    }

    public void onRendererProcessGone() {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.viewClient.onRendererProcessGone(view);
        });
    }

    public void onParentalControlQuery(final long requestId, final String url, final String queryId, String[] ratings) {
        // Rating strings are converted on the calling thread before posting. A null ratings array
        // fails here and nothing is posted.
        final TvContentRating[] fixedRatings = new TvContentRating[ratings.length];
        for (int i = 0; i < ratings.length; i++) {
            fixedRatings[i] = TvContentRating.unflattenFromString(ratings[i]);
        }

        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            // The callback carries the request id, so allow or deny reaches the matching browser
            // query.
            final ParentalControlQuery query = new ParentalControlQuery(url, queryId, fixedRatings,
                    new ParentalControlQueryCallback(this, requestId));

            view.viewClient.onParentalControlQuery(view, query);
        });
    }

    public void onReceivedSslError(final long requestId, final int errorCode, final byte[] certDerBytes, final String url) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }

            final SslErrorHandler errorHandler = new RemoteSslErrorHandler(this, requestId);

            SslCertificate certificate = SslCertificate.fromDerBytes(certDerBytes);

            // If the DER bytes yield no certificate, the request is cancelled with
            // SslErrorResult.CANCEL instead of being shown to the embedder, so the browser still
            // gets an answer.
            if (certificate != null) {
                // The network error code, certificate and URL are combined into an
                // android.net.http.SslError for the view client.
                SslError sslError = SslUtil.sslErrorFromNetErrorCode(errorCode, certificate, url);
                view.viewClient.onReceivedSslError(view, errorHandler, sslError);
            } else {
                errorHandler.cancel();
            }
        });
    }

    public void onReceivedClientCertRequest(final long requestId, String[] keyTypes, final ParcelableArrayOfByteArrays encodedPrincipals, final String host, final int port) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            // Principals arrive as a parcelable wrapper and are unwrapped to their byte arrays.
            // Key types, host and port pass through unchanged.
            ClientCertRequest request = new ClientCertRequest(keyTypes, encodedPrincipals.getPayload(), host, port,
                    new ClientCertResultCallback(this, requestId));
            view.viewClient.onReceivedClientCertRequest(view, request);
        });
    }

    public void onReceivedHttpAuthRequest(final long requestId, final String host, final String realm, final boolean firstAttempt) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            // firstAttempt is stored on the handler, where the embedder can read it through
            // isFirstAttempt.
            RemoteHttpAuthHandler authHandler = new RemoteHttpAuthHandler(this, requestId, firstAttempt);
            view.viewClient.onReceivedHttpAuthRequest(view, authHandler, host, realm);
        });
    }

    public boolean onJsAlert(final long requestId, final String originUrl, final String message) {
        // The synchronous variant lets the chrome client's boolean become the binder call's return
        // value, and a disposed view answers false. The cast unboxes the block's result, so the
        // block must always return a Boolean.
        return (Boolean) ThreadUtils.runOnViewThreadSync(() -> {
            if (null == view.host) {
                return false;
            }
            JsAlertResult result = new JsAlertResult(this, requestId);
            return view.chromeClient.onJsAlert(view, originUrl, message, result);
        });
    }

    public boolean onJsConfirm(final long requestId, final String originUrl, final String message) {
        return (Boolean) ThreadUtils.runOnViewThreadSync(() -> {
            if (null == view.host) {
                return false;
            }

            // The result object keeps only the request id and this client, so the embedder may
            // answer later from the UI thread.
            final JsConfirmResult result = new JsConfirmResult(this, requestId);

            return view.chromeClient.onJsConfirm(view, originUrl, message, result);
        });
    }

    public boolean onJsPrompt(final long requestId, final String originUrl, final String message, final String defaultValue) {
        return (Boolean) ThreadUtils.runOnViewThreadSync(() -> {
            if (null == view.host) {
                return false;
            }
            // Prompt results carry text on confirm, which RemoteJsPromptResult passes to
            // handleJsDialogResponse.
            RemoteJsPromptResult result = new RemoteJsPromptResult(this, requestId);
            return view.chromeClient.onJsPrompt(view, originUrl, message, defaultValue, result);
        });
    }

    public void onPermissionRequest(final long requestId, final String origin, final boolean videoCaptureRequested, final boolean audioCaptureRequested) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            // Origin and capture flags are copied into the request, so the embedder can decide
            // from them without calling back into the host.
            final RemotePermissionRequest request = new RemotePermissionRequest(this, origin, videoCaptureRequested, audioCaptureRequested, requestId);

            view.chromeClient.onPermissionRequest(view, request);
        });
    }

    public void showAutofillUi(final long requestId, final float x, final float y, final float width, final float height, final boolean isRtl, final int count, final String[] values, final int[] ids) {
        ThreadUtils.runOnViewThread(() -> {
            // Suggestions are dropped while the embedder has the autofill UI turned off.
            // hideAutofillUi does not check that flag.
            if (null == view.host || !view.getAutoFillUiEnabled()) {
                return;
            }
            view.autofillUi.show(requestId, x, y, width, height, isRtl, count, values, ids);
        });
    }

    public void hideAutofillUi(final long requestId) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            // The request id is not consulted; whatever autofill UI is showing is hidden.
            view.autofillUi.hide();
        });
    }

    public void showSelectPopup(final long requestId, final String[] labels, final int[] types, final int[] selectedIndices, final boolean multiSelect, final boolean rightAligned) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }

            view.selectPopup.show(requestId, labels, types, selectedIndices, multiSelect, rightAligned);
        });
    }

    public void hideSelectPopup(long requestId) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            // As with autofill, requestId is ignored and the current popup is hidden.
            view.selectPopup.hide();
        });
    }

    public void updateVirtualCursorPosition(final int x, final int y) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }

            view.updateVirtualCursorPosition(x, y);
        });
    }

    public void showVirtualCursor() {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }

            // Visibility is unlocked first so show can act after hideVirtualCursor has locked it.
            view.virtualCursor.unlockVisibility();
            view.virtualCursor.show();
        });
    }

    public void hideVirtualCursor() {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.virtualCursor.unlockVisibility();
            view.virtualCursor.hide();
            // The cursor is hidden while unlocked and the lock is then restored, the reverse of
            // showVirtualCursor's order.
            view.virtualCursor.lockVisibility();
        });
    }

    public void onJavascriptInterfaceValueMethodCall(final String moduleName, final String objectName, final String methodName, final ChunkedTransactionData chunkData, final int resultTransactionId) {
        // Chunk handling runs on the calling thread, not the view thread. Only one chunked value
        // call may be pending: with transaction 5 pending, a chunk for 7 throws
        // IllegalArgumentException, while further chunks for 5 are accepted.
        final Bundle argData;
        // Only a single pending chunked transaction is allowed at a time.
        if (view.pendingTransactionId != null && !view.pendingTransactionId.equals(resultTransactionId)) {
            throw new IllegalArgumentException("Interleaved transaction (" + resultTransactionId + " when handling " + view.pendingTransactionId + ")");
        }
        view.pendingTransactionId = resultTransactionId;
        argData = view.chunkedTransactionHelper.receiveBundleChunk(chunkData);
        // A null bundle is treated as incomplete, so the id stays pending until a later chunk
        // completes it. The id is cleared before dispatch, so the next call may use any id.
        if (argData == null) {
            return;
        }
        view.pendingTransactionId = null;
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.javascriptInterfaceHandler.invokeMethodWithResult(moduleName, objectName, methodName, argData, resultTransactionId);
        });
    }

    public void onJavascriptInterfaceVoidMethodCall(final String moduleName, final String objectName, final String methodName, final ChunkedTransactionData chunkData) {
        // Void calls carry no transaction id, so only the helper's null return decides whether the
        // arguments are complete.
        final Bundle argData = view.chunkedTransactionHelper.receiveBundleChunk(chunkData);
        if (argData == null) {
            return;
        }
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.javascriptInterfaceHandler.invokeMethodIgnoringResult(moduleName, objectName, methodName, argData);
        });
    }

    public void onBeforeUrlRequest(final long requestId, final String url) {
        // The filter is created on the calling thread with the original URL. Its later
        // filterUrlRequest call sends both the original and the embedder's replacement.
        final UrlRequestFilter callback = new UrlRequestFilter(this, requestId, url);
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.viewClient.onBeforeUrlRequest(url, callback);
        });
    }

    public void onReceivedIcon(final Bitmap bitmap) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.chromeClient.onReceivedIcon(view, bitmap);
        });
    }

    public void sendAccessibilityEvent(int eventType) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            view.sendAccessibilityEvent(eventType);
        });
    }

    public void requestSendAccessibilityEvent(AccessibilityEvent event) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            // The event is stamped with the application's package name and passed up the hierarchy
            // with the view as its source child. A redraw is then requested.
            event.setPackageName(view.getContext().getPackageName());
            view.requestSendAccessibilityEvent(view, event);
            view.postInvalidate();
        });
    }

    public void onCursorTypeChanged(final int cursorType) {
        ThreadUtils.runOnViewThread(() -> {
            if (null == view.host) {
                return;
            }
            // This goes through ViewBase.onCursorTypeChanged, which hands the type to the current
            // view client.
            view.onCursorTypeChanged(cursorType);
        });
    }
}
