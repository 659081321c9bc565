package com.norsavex.core.sdk;

/**
 * Interface defining a collection of methods that are invoked by IPTV Plugin members to
 * control various aspects of web applications through the IPTV Plugin.
 * <p>
 * All methods can be overridden and provide default implementations.
 */
public interface OpAppClient {
    /**
     * A call from the IPTV Plugin to let the client know that an application start
     * failed or succeeded.
     *
     * @param appId id of the application
     * @param orgId organisation id of the application
     * @param started start of the application succeeded or failed
     */
    default void onApplicationStartResult(int appId, int orgId, boolean started) {}
    /**
     * A call from the IPTV Plugin to let the client know that an application has
     * been stopped.
     */
    default void onApplicationStopped() {}
    /**
     * A call from the IPTV Plugin to notify the client about an input keyset change.
     *
     * @param appId id of the application
     * @param orgId organisation id of the application
     * @param keyset application keyset bitmask
     * @param otherKeys array of additional application inputs
     */
    default void onApplicationKeysetChanged(int appId, int orgId, int keyset, int[]
        otherKeys) {}
    /**
     * A call from the IPTV Plugin to notify the client about application update transaction
     * completion.
     *
     * @param appId id of the application
     * @param orgId organisation id of the application
     * @param immediate whether the update takes effect immediately
     */
    default void onApplicationUpdateFinished(int appId, int orgId, boolean immediate) {}
    /**
     * A call from the IPTV Plugin to notify the client about application state changes.
     *
     * @param previousState previous state
     * @param currentState current state
     */
    default void onApplicationStateChanged(int previousState, int currentState) {}
    /**
     * A call from the IPTV Plugin to let the application know that it should grab the input
     * focus.
     *
     * @param gainFocus whether the application gains focus
     */
    default void onApplicationInputActivated(boolean gainFocus) {}
    /**
     * A call from the IPTV Plugin to let the application know that it should release the input
     * focus.
     */
    default void onApplicationInputDeactivated() {}
    /**
     * A call from the IPTV Plugin to let the application know what parts of user interface is
     * being replaced. By default all requested elements are reported as replaced.
     *
     * @param elementsToReplace array of element types to replace
     */
    default void onReplaceUiElements(int[] elementsToReplace,
                                     ReplaceUiElementsResultCallback callback) {
        // The default reports every requested element as replaced by passing the same array
        // straight back through the callback. An override takes over answering through this
        // callback and may report a subset, for example only the elements it actually draws
        // itself.
        callback.onUiElementsReplaced(elementsToReplace);
    }
    /**
     * A call from the IPTV Plugin to notify the client that a broadcast stream has been activated.
     *
     * @param videoBroadcastId id of the video broadcast
     */
    default void onVideoBroadcastActivated(int videoBroadcastId) {}
    /**
     * A call from the IPTV Plugin to notify the client that the broadcast stream has been
     * deactivated.
     *
     * @param videoBroadcastId id of the video broadcast
     */
    default void onVideoBroadcastDeactivated(int videoBroadcastId) {}

    /**
     * HbbTv request for distinctive identifier.
     *
     * <p>Triggered by the IPTV Plugin to notify the client about the application
     * requesting access to the identifier. By default the request is handled internally.
     *
     * @param appId id of the application
     * @param orgId organisation id of the application
     * @param origin The origin requesting access
     * @param callback Used for notifying the IPTV Plugin if client wishes to actively deal
     *              with the distinctive identifier request
     */
    default void onApplicationRequestAccessToDistinctiveIdentifier(int appId, int orgId,
                                                                   String origin,
                                                                   HbbTvRequestAccessToDistinctiveIdentifierCallback
                                                                           callback) {
        // The default answers at once, leaving the distinctive identifier request to the IPTV
        // Plugin. An override that wants to deal with the request itself takes over answering
        // through this callback instead of calling handleInternally, and can do so later rather
        // than during this call.
        callback.handleInternally();
    }
}
