package com.norsavex.core.shared;

import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.SyncResultReceiver;

interface IOpAppDiscoveryControllerHostClient {
    void onDownloadFromNitOrBatNotStarted(int triggerReason);
    void onBroadbandDiscoveryPartiallyFinished(int organisationId, int discoveryMethod, int downloadStatus);
    void onBroadbandDiscoveryStarted(in int[] orgIds, in int[] discoveryMethodMasks);
    void onApplicationInstallRequested(in OpAppApplicationId applicationId, int usageType, int discoveryMethodMask, in SyncResultReceiver resultReceiver);
    void onAvailableApplicationsObtained(in OpAppApplicationId[] applicationsIds, int triggerReason);
}
