package com.norsavex.core.sdk;

import android.media.tv.TvContentRating;

import com.norsavex.core.shared.ApplicationLaunchError;
import com.norsavex.core.shared.DvbLocator;
import com.norsavex.core.shared.HbbTvApplication;

/**
 * Every method has a default, so a client overrides only what it needs. The request defaults
 * answer on the client's behalf.
 */
public interface HbbTvClient {
    /**
     * Values passed as appOrigin to the load request callbacks.
     */
    int APPLICATION_ORIGIN_UNSPECIFIED = 0;
    int APPLICATION_ORIGIN_COMPANION_SCREEN = 1;
    int APPLICATION_ORIGIN_OOIF = 2;

    default void onAitUpdated(HbbTvApplication[] hbbTvApplications) {}

    default void onAitParsingCompleted() {}

    default void onAitParsingError() {}

    default void onAitInvalidated() {}

    default void onMheg5ApplicationStatusChanged(int originalNetworkId, int transportStreamId, int serviceId, boolean mheg5ApplicationPresent) {}

    default void onAitApplicationNotStarted() {}

    /**
     * Forwards to the no-argument form, so clients that override only that form still get
     * notified.
     */
    default void onAitApplicationNotStarted(@ApplicationLaunchError int error, int appId, int orgId, String appUrl, boolean isBroadcastRelated) {
        onAitApplicationNotStarted();
    }

    default void onApplicationNotStarted() {}

    /**
     * Forwards to the no-argument form, so clients that override only that form still get
     * notified.
     */
    default void onApplicationNotStarted(@ApplicationLaunchError int error, int appId, int orgId, String appUrl, boolean isBroadcastRelated) {
        onApplicationNotStarted();
    }

    /**
     * @param appUrl The launch URL of the application.
     * @param isBroadcastRelated True if the hbbtv application is broadcast-related.
     * @param isStartedAutomatically True if the application has been started automatically.
     * @param isActive True if the application is active at the moment of call.
     */
    default void onApplicationStarted(
            int appId,
            int orgId,
            String appUrl,
            boolean isBroadcastRelated,
            boolean isStartedAutomatically,
            boolean isTrusted,
            boolean isActive) {}

    /**
     * @param appUrl The launch URL of the application.
     * @param isBroadcastRelated True if the hbbtv application is broadcast-related.
     */
    default void onApplicationStopped(
            int appId,
            int orgId,
            String appUrl,
            boolean isBroadcastRelated,
            boolean willLoadNewApp) {}

    /**
     * @param appOrigin origin of the request. Can be one of:
     *        {@link #APPLICATION_ORIGIN_UNSPECIFIED},
     *        {@link #APPLICATION_ORIGIN_COMPANION_SCREEN},
     *        {@link #APPLICATION_ORIGIN_OOIF}.
     */
    default void onAppUrlLoadRequest(final String appUrl, int appOrigin, final AppUrlLoadRequestCallback callback) {
        // By default every URL load is allowed, whatever its origin.
        callback.allow();
    }

    /**
     * @param appOrigin origin of the request. Can be one of:
     *        {@link #APPLICATION_ORIGIN_UNSPECIFIED},
     *        {@link #APPLICATION_ORIGIN_COMPANION_SCREEN},
     *        {@link #APPLICATION_ORIGIN_OOIF}.
     */
    default void onAitAppLoadRequest(
            int appId,
            int orgId,
            String appUrl,
            boolean isBroadcastRelated,
            int appOrigin,
            boolean autostartLaunching,
            TvContentRating[] ratings,
            String baseUrl,
            AitAppLoadRequestCallback callback) {
        // By default every AIT launch is allowed, whatever the ratings, origin or autostart flag.
        callback.allow();
    }

    /**
     * @param appUrl The launch URL of the application.
     * @param isBroadcastRelated True if the hbbtv application is broadcast-related.
     * @param visible Current application visibility.
     */
    default void onApplicationVisibilityChanged(
            int appId,
            int orgId,
            String appUrl,
            boolean isBroadcastRelated,
            boolean visible) {}

    default void onApplicationStatusChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated) {}

    default void onApplicationKeysetChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated, int keyset, int[] otherKeys) {}

    default void onApplicationActiveStateChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated, boolean isActive) {}

    default void onApplicationRequestAccessToDistinctiveIdentifier(int appId, int orgId, String origin, HbbTvRequestAccessToDistinctiveIdentifierCallback callback) {
        // By default the decision is left to the SDK's own handling.
        callback.handleInternally();
    }

    default void onCicamFileRequested(int appId, int orgId, String domain, String path, String origin, boolean isInsideBoundary, HbbTvFileCallback callback) {
        // We didn't handle the request
        callback.notifyFailure();
    }

    default void onDsmccSetApplicationProfile(int applicationProfile) {}

    default void onDsmccSetPlatformProfile(int major, int minor, int micro) {}

    default void onDsmccSetFsaCacheLimit(int fsaCacheLimit) {}

    /**
     * Unless overridden, every DSM-CC file request is answered with a failure.
     */
    default void onDsmccFileRequested(int appId, int orgId, DvbLocator dvbLocator, String path, String queryString, String origin, boolean isInsideBoundary, HbbTvFileCallback callback) {
        // We didn't handle the request
        callback.notifyFailure();
    }

    /**
     * Unless overridden, the answer is always that the locators name different carousels.
     */
    default void onDsmccCarouselIdentificationRequested(DvbLocator dvbLocator1, final DvbLocator dvbLocator2, DsmccCarouselIdentificationCallback callback) {
        // We didn't handle the request
        callback.notifyOtherCarousel();
    }

    default void onDsmcccSubscribeStreamEvent(boolean isXmlRegistration, String path, String eventName, int eventId, int originalNetworkId, int transportStreamId, int serviceId, int componentTag, int videoId, int listenerId) {}

    default void onDsmccUnsubscribeStreamEvent(int originalNetworkId, int transportStreamId, int serviceId, int componentTag, String path, String eventName, int listenerId) {}

    /**
     * Unsubscribe all stream events from a given video id.
     */
    default void onDsmccUnsubscribeAllStreamEvents(int videoId) {}

    default void onApplicationLoadTimedOut(int appId, int orgId, String appUrl, boolean isBroadcastRelated, HbbTvApplicationLoadTimedOutCallback callback) {
        // By default a timed-out load is aborted.
        callback.abort();
    }

    default void onVideoBroadcastActivated(int videoBroadcastId, int appId, int orgId, String appUrl, boolean isBroadcastRelated) {}

    default void onVideoBroadcastDeactivated(int videoBroadcastId, int appId, int orgId, String appUrl) {}

    /**
     * The default never calls the callback, so a client expecting an answer must override this.
     */
    default void onRunningOpAppQuery(int hbbtvAppOrgId, RequestedOpAppIdentifierCallback callback) {}
    default void onHandsetStarted(boolean success) {}
}
