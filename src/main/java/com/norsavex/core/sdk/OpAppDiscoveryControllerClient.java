package com.norsavex.core.sdk;

import com.norsavex.core.shared.OpAppApplicationId;

/**
 * Every method is a no-op by default except install requests, which are allowed. The controller
 * invokes these only on the UI thread and only while a session exists.
 */
public interface OpAppDiscoveryControllerClient {
    default void onDownloadFromNitOrBatNotStarted(int triggerReason) {
    }

    default void onBroadbandDiscoveryPartiallyFinished(int organisationId, int discoveryMethod, int downloadStatus) {
    }

    default void onBroadbandDiscoveryStarted(OpAppBroadbandDiscoveryConfiguration[] discoveryConfigurations) {
    }

    /**
     * Notification about application install request.
     * @param applicationId ID of the application which should be installed.
     * @param usageType Usage type configured for this app.
     * @param discoveryMethodMask Discovery method of this app.
     * @param request Install request, has to be allowed or denied by the client by calling allow() or deny().
     */
    default void onApplicationInstallRequested(OpAppApplicationId applicationId, int usageType, int discoveryMethodMask, OpAppInstallRequest request) {
        // An override that never calls allow() or deny() leaves the request unanswered.
        request.allow();
    }

    default void onAvailableApplicationsObtained(OpAppApplicationId applications[], int reason) {
    }
}
