package com.norsavex.core.sdk;

import android.graphics.Point;
import android.net.http.SslError;
import android.view.InputEvent;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.WebResourceRequest;
import com.norsavex.core.shared.WebResourceResponse;
import com.norsavex.core.shared.annotation.UnstableApi;

/**
 * A ViewClient implements interface for listening for view events
 */
public interface ViewClient {
    /**
     * Notifies the client when loading of a document has started
     *
     * @param view The ViewBase from which this notification originated.
     * @param url The URL of the document that has started loading
     */
    public default void onPageStarted(ViewBase view, String url) {}

    /**
     * Notifies the client when loading of a document has finished
     *
     * @param view The ViewBase from which this notification originated.
     * @param url The URL of the document that has finished loading
     */
    public default void onPageFinished(ViewBase view, String url) {}

    /**
     * Notifies the client when the URL has changed
     *
     * @param view The ViewBase from which this notification originated.
     * @param url The new URL.
     */
    public default void onUrlChanged(ViewBase view, String url) {}

    /**
     * Notifies the client when page loading progress has changed
     *
     * @param view The ViewBase from which this notification originated.
     * @param progress The new progress
     */
    public default void onLoadProgressChanged(ViewBase view, float progress) {}

    /**
     * Notifies the client when page title has been changed
     *
     * @param view The ViewBase from which this notification originated.
     * @param title The document title.
     */
    @UnstableApi
    public default void onTitleSet(ViewBase view, String title) {}

    /**
     * Notifies the client when an error has been reported by the network stack during resource fetch
     *
     * @param view The ViewBase from which this notification originated.
     * @param errorCode The error code corresponding to the error encountered.
     * @param description The textual description of the error that was encountered.
     * @param failingUrl The url that failed to load.
     */
    public default void onReceivedError(ViewBase view, int errorCode, String description, String failingUrl) {}

    /**
     * Notifies the client when a HTTP error has been received from the server while loading a resource
     *
     * @param view         The ViewBase from which this notification originated.
     * @param request      Original request.
     * @param errorResponse   Received response.
     */
    public default void onReceivedHttpError(ViewBase view,
                                            WebResourceRequest request,
                                            WebResourceResponse errorResponse) {}

    /**
     * Notifies the client when a HTTP authentication request has been received. By default the request is canceled.
     *
     * @param view The ViewBase from which this notification originated.
     * @param handler The HttpAuthHandler used to respond to the login request.
     * @param host The host requesting the HTTP authentication
     * @param realm The realm requesting the HTTP authentication
     */
    public default void onReceivedHttpAuthRequest(ViewBase view,
                                                  HttpAuthHandler handler,
                                                  String host,
                                                  String realm) {
        // Without an override, every auth challenge is answered with cancel.
        handler.cancel();
    }

    /**
     * Notifies the client when requested resource results in an SSL error. By default the request is canceled.
     *
     * @param  view The ViewBase from which this notification originated
     * @param  handler The SslErrorHandler of the request
     * @param  error The SSL error
     */
    public default void onReceivedSslError(ViewBase view, SslErrorHandler handler, SslError error) {
        // Without an override, a resource with an SSL error is canceled.
        handler.cancel();
    }

    /**
     * Notifies the client when client access is requested.
     *
     * @param view The view asking for access
     * @param query The query to answer. If the query is not handled, access is allowed.
     */
    public default void onParentalControlQuery(ViewBase view, ParentalControlQuery query) {
        // Unlike the other defaults, this one allows access.
        query.allow();
    }

    /**
     * Notifies the client when a client certificate is requested. By default the request is canceled.
     *
     * @param view The ViewBase from which this notification originated.
     * @param request The client certificate request
     */
    public default void onReceivedClientCertRequest(ViewBase view, ClientCertRequest request) {
        // Without an override, no certificate is supplied.
        request.cancel();
    }

    /**
     * Forwards requests of the SDK type to the overload above; any other request is canceled.
     *
     * @param view The ViewBase from which this notification originated.
     * @param request The client certificate request
     */
    public default void onReceivedClientCertRequest(ViewBase view, com.norsavex.core.shared.ClientCertRequest request) {
        // Only the SDK's own subtype reaches the overload that clients override. Any other
        // implementation is canceled without the client seeing it.
        if (request instanceof ClientCertRequest) {
            onReceivedClientCertRequest(view, (ClientCertRequest) request);
        } else {
            request.cancel();
        }
    }

    /**
     * Notifies the client when the renderer process is gone.
     *
     * @param view The ViewBase from which this notification originated.
     */
    public default void onRendererProcessGone(ViewBase view) {}

    /**
     * Notify the client if an input event was not handled by the view
     *
     * @param view  The ViewBase from which this notification originated
     * @param event  The unhandled key event or touch event
     */
    public default void onUnhandledInputEvent(ViewBase view, InputEvent event) {}

    /**
     * Intercepts all requests before they are sent and allows client to modify the URL to be used for the request
     *
     * @param url  URL to be requested
     * @param callback  Callback to receive URL to be finally used for request
     */
    public default void onBeforeUrlRequest(String url, ValueCallback<String> callback) {
        // The URL is passed back unchanged, so the request uses the original URL.
        callback.onReceiveValue(url);
    }

    /**
     * Notifies the client when visible SSL state is changed
     *
     * @param securityLevel  Visible security state
     */
    public default void onVisibleSSLStateChanged(int securityLevel) {}

    /**
     * Notifies the client that the context menu should be shown by the client
     *
     * @param position Coordinates of the event that requested the context menu
     * @param linkUrl Any link under the position
     */
    @UnstableApi
    public default void onHandleContextMenu(Point position, String linkUrl) {}

    /**
     * Delivers information on cursor current state
     *
     * @param cursorType Cursor type identifier
     */
    @UnstableApi
    public default void onCursorTypeChanged(int cursorType) {}
}
