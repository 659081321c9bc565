package com.norsavex.core.shared;

import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.SyncResultReceiver;

interface IOpAppViewHost {
    void requestToAccessDistinctiveIdentifierAllow(int requestId);
    void requestToAccessDistinctiveIdentifierDenyWithReason(int requestId, int reason);
    void requestToAccessDistinctiveIdentifierHandleInternally(int requestId);
    void startApplication(int appId, int orgId, String startupLocation, String launchLocation, int appType, in SyncResultReceiver resultReceiver);
    void stopApplication(in SyncResultReceiver resultReceiver);
    void setApplicationState(int state, in SyncResultReceiver resultReceiver);
    void setApplicationContext(String startupLocation, String launchLocation, String reason, in SyncResultReceiver resultReceiver);
    OpAppApplicationId getRunningApplicationAppIdOrgId(int hbbtvAppOrgId);
    void attachHbbTvWindow(int handle, in SyncResultReceiver resultReceiver);
}
