package com.norsavex.core.shared;

import com.norsavex.core.shared.OpAppOperator;
import com.norsavex.core.shared.SyncResultReceiver;

interface IOpAppDiscoveryControllerHost {
    void startDiscoveryService(in OpAppOperator[] trustedOperatorList, in byte[] terminalPackagingCertificate, in byte[] terminalPackagingKey, in SyncResultReceiver resultReceiver);
    void stopDiscoveryService(in SyncResultReceiver resultReceiver);
    void startBroadbandDiscovery(in int[] organisationsIds, in SyncResultReceiver resultReceiver);
    void stopBroadbandDiscovery(in SyncResultReceiver resultReceiver);
    void notifyNewNitOrBat(in String[] newUris, in SyncResultReceiver resultReceiver);
    void uninstallApplication(int appId, int orgId, in SyncResultReceiver resultReceiver);
}
