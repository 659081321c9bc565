// Stand-in of the browser service's OpApp discovery session (J30): broadband discovery of the organisations
// asked finds one application per trusted operator, asks the client to install it and reports what is available.
package com.norsavex.core.stub;

import android.os.Bundle;
import android.os.RemoteException;

import com.norsavex.core.shared.IOpAppDiscoveryControllerHost;
import com.norsavex.core.shared.IOpAppDiscoveryControllerHostClient;
import com.norsavex.core.shared.IOpAppDiscoverySession;
import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.OpAppAvailableApplicationsNotificationReason;
import com.norsavex.core.shared.OpAppDiscoveryMethod;
import com.norsavex.core.shared.OpAppDiscoveryPackageDownloadStatus;
import com.norsavex.core.shared.OpAppDiscoverySessionParams;
import com.norsavex.core.shared.OpAppOperator;
import com.norsavex.core.shared.SyncResultReceiver;

import java.util.ArrayList;
import java.util.List;

public class StubOpAppDiscoverySession extends IOpAppDiscoverySession.Stub {

    final IOpAppDiscoveryControllerHostClient client;
    public OpAppOperator[] trusted = {};
    /** Applications whose install the client allowed. */
    public final List<OpAppApplicationId> installed = new ArrayList<>();
    public boolean running, disposed;

    public StubOpAppDiscoverySession(OpAppDiscoverySessionParams params) {
        client = params.opAppDiscoveryControllerHostClient;
    }

    @Override public void dispose() { disposed = true; }

    @Override public IOpAppDiscoveryControllerHost getOpAppDiscoveryControllerHost() { return host; }

    private void reportAvailable(int reason) throws RemoteException {
        client.onAvailableApplicationsObtained(installed.toArray(new OpAppApplicationId[0]), reason);
    }

    private void requestInstall(OpAppApplicationId id, int mask) throws RemoteException {
        client.onApplicationInstallRequested(id, 0, mask, new SyncResultReceiver(null) {
            @Override protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultData.getBoolean("allow")) {
                    installed.add(id);
                    try {
                        reportAvailable(OpAppAvailableApplicationsNotificationReason.BROADBAND_DISCOVERY_FINISHED);
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }

    private final IOpAppDiscoveryControllerHost host = new IOpAppDiscoveryControllerHost.Stub() {
        @Override public void startDiscoveryService(OpAppOperator[] operators, byte[] certificate, byte[] key, SyncResultReceiver receiver) {
            trusted = operators;
            running = true;
            StubTunerSession.answer(receiver, true);
        }

        @Override public void stopDiscoveryService(SyncResultReceiver receiver) {
            StubTunerSession.answer(receiver, running);
            running = false;
        }

        @Override public void startBroadbandDiscovery(int[] orgIds, SyncResultReceiver receiver) throws RemoteException {
            StubTunerSession.answer(receiver, running);
            if (!running) {
                return;
            }
            int[] masks = new int[orgIds.length];
            OpAppOperator[] operators = new OpAppOperator[orgIds.length];
            for (int i = 0; i < orgIds.length; i++) {
                masks[i] = OpAppDiscoveryMethod.DEFAULT_MASK;
                for (OpAppOperator operator : trusted) {
                    if (operator.getOrgId() == orgIds[i]) {
                        operators[i] = operator;
                        masks[i] = operator.getDiscoveryMethod();
                    }
                }
            }
            client.onBroadbandDiscoveryStarted(orgIds, masks);
            for (int i = 0; i < orgIds.length; i++) {
                // Only a trusted operator's application is found; the others are filtered out.
                client.onBroadbandDiscoveryPartiallyFinished(orgIds[i], Integer.lowestOneBit(masks[i]), operators[i] != null
                        ? OpAppDiscoveryPackageDownloadStatus.SUCCEED : OpAppDiscoveryPackageDownloadStatus.FILTERED_OUT);
                if (operators[i] != null) {
                    requestInstall(new OpAppApplicationId(1, orgIds[i]), masks[i]);
                }
            }
        }

        @Override public void stopBroadbandDiscovery(SyncResultReceiver receiver) { StubTunerSession.answer(receiver, running); }

        @Override public void notifyNewNitOrBat(String[] uris, SyncResultReceiver receiver) {
            StubTunerSession.answer(receiver, uris.length > 0);
        }

        @Override public void uninstallApplication(int appId, int orgId, SyncResultReceiver receiver) throws RemoteException {
            boolean removed = installed.removeIf(id -> id.getAppId() == appId && id.getOrgId() == orgId);
            StubTunerSession.answer(receiver, removed);
            if (removed) {
                reportAvailable(OpAppAvailableApplicationsNotificationReason.UNINSTALLATION_FINISHED);
            }
        }
    };
}
