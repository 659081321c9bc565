package com.norsavex.core.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 *  SmartTvClient
 *
 *  <p>Defines interface for receiving notifications from a
 *  {@link SmartTvView}
 */
public interface SmartTvClient {
    /**
     * Called to notify client that an application has started.
     *
     * @param id identifier of the application that has started.
     * @param parentId identifier of the application that requested application to start.
     * @param url application url.
     */
    default void onApplicationStarted(int id, int parentId, String url) {
    }

    /**
     * Called to notify client that an application has failed to start.
     *
     * @param id identifier of the application that failed to start.
     * @param parentId identifier of the application that requested application to start.
     * @param url application url.
     * @param errorCode error code that occurred during loading.
     * @param description error description.
     * @param httpStatusCode HTTP status code.
     */
    default void onApplicationStartFailed(int id, int parentId, String url, int errorCode, String description, int httpStatusCode) {
    }

    /**
     * Called to notify client that an application has been stopped.
     *
     * @param id of the application that has been stopped.
     * @param parentId of the parent application.
     */
    default void onApplicationStopped(int id, int parentId) {
    }

    /**
     * Called to notify client that an application has been activated.
     *
     * @param id of the application that has been activated.
     * @param parentId of the parent application.
     * @param gainedFocus whether the application has gained focus.
     */
    default void onApplicationActivated(int id, int parentId, boolean gainedFocus) {
    }

    /**
     * Called to notify client that an application has been deactivated.
     *
     * @param id of the application that has been deactivated.
     * @param parentId of the parent application.
     */
    default void onApplicationDeactivated(int id, int parentId) {
    }

    /**
     * Called in case of error occurrence.
     *
     * @param description textual error description.
     */
    default void onError(String description) {
    }

    /**
     * Called to request starting external application.
     *
     * @param action the action to start
     * @param pkg the package to start
     * @param className the activity to be started
     * @param data data URI that should be passed to activity
     * @param extrasMap string extras that should be passed to activity
     */
    default void onExternalNativeApplicationStartRequest(String action, String pkg, String className, Uri data, Map<String, String> extrasMap) {
    }

    /**
     * Called to request starting external application.
     * By default only the string extras are forwarded to the {@link Map} variant.
     *
     * @param action the action to start
     * @param pkg the package to start
     * @param className the activity to be started
     * @param data data URI that should be passed to activity
     * @param extras data Bundle that should be passed to activity
     */
    default void onExternalNativeApplicationStartRequest(String action, String pkg, String className, Uri data, Bundle extras) {
        // The default keeps only String-valued extras. For example, {"a": "x", "b": 5} becomes
        // {"a": "x"}. extras must not be null, because keySet() is called on it directly.
        Map<String, String> extrasMap = new HashMap<>();
        for (String key : extras.keySet()) {
            // A null value fails instanceof, so keys mapped to null are left out as well.
            if (extras.get(key) instanceof String)
                extrasMap.put(key, extras.getString(key));
        }
        // Implementers that override only the Map variant still receive these requests, minus any
        // non-String extras.
        onExternalNativeApplicationStartRequest(action, pkg, className, data, extrasMap);
    }

    /**
     * Called to request starting new web application.
     *
     * @param type application type.
     * @param label application label.
     * @param icon application icon.
     * @param data application start URI.
     * @param contentWidth content width.
     * @param contentHeight content height.
     * @param virtualKeyboard whether a virtual keyboard is requested.
     * @param prefs application startup preferences.
     *
     * Deprecated in favor of:
     * {@link #onExternalWebApplicationStartRequest(String, int, String, Bitmap, Uri, int, int, boolean, Map)}
     */
    @Deprecated
    default void onExternalWebApplicationStartRequest(int type, String label, Bitmap icon, Uri data, int contentWidth, int contentHeight, boolean virtualKeyboard, Map<String, String> prefs) {
    }

    /**
     * Called to request starting new web application.
     * By default forwards to the deprecated variant without {@code callerId}.
     *
     * @param callerId identifier of the request.
     * @param type application type.
     * @param label application label.
     * @param icon application icon.
     * @param data application start URI.
     * @param contentWidth content width.
     * @param contentHeight content height.
     * @param virtualKeyboard whether a virtual keyboard is requested.
     * @param prefs application startup preferences.
     */
    default void onExternalWebApplicationStartRequest(String callerId, int type, String label, Bitmap icon, Uri data, int contentWidth, int contentHeight, boolean virtualKeyboard, Map<String, String> prefs) {
        // callerId is dropped here. Clients that override only the deprecated variant keep
        // receiving requests, but cannot tell them apart.
        onExternalWebApplicationStartRequest(type, label, icon, data, contentWidth, contentHeight, virtualKeyboard, prefs);
    }

    /**
     * Called to notify client that the platform application has been loaded.
     */
    default void onPlatformAppLoaded() {
    }

    /**
     * Called to notify client that the platform application has completed successfully.
     */
    default void onPlatformAppCompletedSuccessfully() {
    }
}
