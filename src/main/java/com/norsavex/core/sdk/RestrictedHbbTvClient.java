/*
 * Callback interface through which a restricted HbbTV view reports page loading, errors,
 * certificate and parental requests, and application lifecycle events. Defaults that receive a
 * handler or query refuse: SSL errors and client certificate requests cancel, parental queries
 * deny, and load timeouts abort. An implementer that ignores these callbacks therefore gets the
 * refusing answer in each case, and must override a method to allow anything.
 */
package com.norsavex.core.sdk;

import android.graphics.Rect;
import android.net.http.SslError;
import android.webkit.ConsoleMessage;

import com.norsavex.core.shared.annotation.StableFvpApi;

/**
 * Every method has a default body, so adding a method without one would break every existing
 * implementer.
 */
@StableFvpApi
public interface RestrictedHbbTvClient {
    /**
     * RestrictedHbbTvView has started to load the given URL.
     *
     * @param url Url being loaded.
     */
    default void onPageStarted(final String url) {
    }

    /**
     * RestrictedHbbTvView has finished loading the given URL.
     *
     * @param url Loaded url.
     */
    default void onPageFinished(final String url) {
    }

    /**
     * RestrictedHbbTvView encountered an error loading the given URL.
     *
     * @param errorCode Error code.
     * @param failingUrl URL which failed while loading.
     */
    default void onReceivedError(final int errorCode, final String failingUrl) {
    }

    /**
     * RestrictedHbbTvView encountered an SSL error while loading the given URL.
     *
     * User's response typically will be telling the {@link RestrictedHbbTvView} to cancel the
     * handler, which will stop loading the URL. The default implementation does exactly that. If
     * you would like to continue the loading process you may tell the {@link RestrictedHbbTvView}
     * to proceed using the handler's {@link SslErrorHandler#proceed} method.
     *
     * @param handler Continue -> {@link SslErrorHandler#proceed}
     *                Stop loading -> {@link SslErrorHandler#cancel}
     * @param error SSL error contains the reason for the error.
     */
    default void onReceivedSslError(final SslErrorHandler handler, final SslError error) {
        // Cancelling stops the load. An override that wants the page must call proceed on the
        // handler instead, after weighing the given error.
        handler.cancel();
    }

    /**
     * The application has queried the parental control PIN key to watch the currently playing content.
     *
     * @param query Query object which may be used to allow/deny PIN key.
     */
    default void onParentalControlQuery(final ParentalControlQuery query) {
        // Denying by default keeps PIN-guarded content blocked unless an override calls
        // query.allow(); ParentalControlQuery requires the UI thread for either answer.
        query.deny();
    }

    /**
     * Notifies RestrictedHbbTvView client about an SSL client certificate request for user
     * authorization.
     *
     * @param request The client request handler instance.
     */
    default void onReceivedClientCertRequest(final com.norsavex.core.shared.ClientCertRequest request) {
        // Cancel is the default answer, so no certificate is supplied unless an override answers
        // the request another way.
        request.cancel();
    }

    /**
     * The RestrictedHbbTvView's renderer process has gone.
     */
    default void onRendererProcessGone() {
    }

    /**
     * Notifies the client that a JavaScript error / warning has occured.
     *
     * @param consoleMessage Contains message with it's level and source location.
     **/
    default void onConsoleMessage(final ConsoleMessage consoleMessage) {
    }

    /**
     * Notifies about visibility changes of the focused area.
     *
     * @param visibleRect Visible bounds.
     * @param focusedRect Bounds of the focused area.
     */
    default void onFocusedAreaVisibilityChanged(final Rect visibleRect, final Rect focusedRect) {
    }

    /**
     * Page loading has finished but no AIT application was started.
     */
    default void onAitApplicationNotStarted() {
    }

    /**
     * Page loading has finished but application was not started.
     */
    default void onApplicationNotStarted() {
    }

    /**
     * Called when application has been started.
     *
     * @param appId Application ID.
     * @param orgId Organization ID.
     * @param startupUrl Application URL.
     * @param broadcastDependent Whether application is broadcast related.
     * @param autostart Whether Application was started automatically.
     * @param signed Whether Application is trusted.
     * @param visible Whether Application is active.
     */
    default void onApplicationStarted(final int appId, final int orgId, final String startupUrl,
                                      final boolean broadcastDependent, final boolean autostart,
                                      final boolean signed, final boolean visible) {
    }

    /**
     * Called when an application stops.
     *
     * @param appId Application ID.
     * @param orgId Organization ID.
     * @param startupUrl Application URL.
     * @param isBroadcastRelated Whether application is broadcast related.
     * @param willLoadNewApp Whether a new application will be loaded.
     */
    default void onApplicationStopped(final int appId, final int orgId, final String startupUrl,
                                      final boolean isBroadcastRelated, final boolean willLoadNewApp) {
    }

    /**
     * Called when Application visibility has been changed.
     *
     * @param applicationId Application ID.
     * @param organizationId Organization ID.
     * @param startupUrl Application URL.
     * @param broadcast Whether Application is launched For Broadcast Content.
     * @param visible Whether Application is visible.
     */
    default void onApplicationVisibilityChanged(final int applicationId,
                                                final int organizationId, final String startupUrl,
                                                final boolean broadcast, final boolean visible) {
    }

    /**
     * Called to report application keyset request.
     *
     * @param appId Application ID.
     * @param orgId Organization ID.
     * @param startupUrl Application URL.
     * @param broadcast Whether Application is launched For Broadcast Content.
     * @param keySet the keyset that application requires.
     * @param otherKeys a possibly empty array of other (OIPF) keys.
     */
    default void onApplicationKeysetChanged(final int appId, final int orgId,
                                            final String startupUrl, final boolean broadcast,
                                            final int keySet, final int[] otherKeys) {
    }

    /**
     * Called to indicate that loading of the application has timed out.
     * The default implementation aborts the load.
     *
     * @param appId Application ID.
     * @param orgId Organization ID.
     * @param startupUrl Application URL.
     * @param broadcast Whether Application is launched For Broadcast Content.
     * @param callback Callback that must be called to signal whether application's load
     *                 should continue or should be aborted.
     */
    default void onApplicationLoadTimedOut(final int appId, final int orgId,
                                                final String startupUrl, final boolean broadcast,
                                                final HbbTvApplicationLoadTimedOutCallback callback) {
        // Abort is the default answer to a load timeout. An override takes over this decision and
        // must call the callback itself, because the callback signals whether loading continues.
        callback.abort();
    }
}
