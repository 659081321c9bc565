// Stand-ins of the browser service's controller sessions without a view: the tuner and OpApp
// discovery. They keep what the SDK tells them and answer by plain rules computed from the calls.
package com.norsavex.core.stub;

import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.IOpAppDiscoveryControllerHost;
import com.norsavex.core.shared.IOpAppDiscoveryControllerHostClient;
import com.norsavex.core.shared.IOpAppDiscoverySession;
import com.norsavex.core.shared.ITunerHost;
import com.norsavex.core.shared.ITunerHostClient;
import com.norsavex.core.shared.ITunerSession;
import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.OpAppAvailableApplicationsNotificationReason;
import com.norsavex.core.shared.OpAppDiscoveryMethod;
import com.norsavex.core.shared.OpAppDiscoveryPackageDownloadStatus;
import com.norsavex.core.shared.OpAppDiscoverySessionParams;
import com.norsavex.core.shared.OpAppOperator;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TunerSessionParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tuner: a plain tuner that answers {"success":true}, reports onChannelChanged for the channel it
 * was tuned to and onTracksChanged for the tracks it was given.
 */
class StubTunerSession extends ITunerSession.Stub {
    final String inputId;
    final ITunerHostClient client;
    Channel channel;
    final List<TvTrackInfo> tracks = new ArrayList<>();
    /** Selected track id per track type. */
    final Map<Integer, String> selected = new HashMap<>();
    boolean teletextActive, disposed;
    float volume = 1f;

    StubTunerSession(TunerSessionParams params) {
        inputId = params.inputId;
        client = params.tunerHostClient;
    }

    @Override public void dispose() { disposed = true; }

    @Override public ITunerHost getTunerHost() { return host; }

    static void answer(SyncResultReceiver receiver, boolean success) {
        Bundle result = new Bundle();
        result.putBoolean("success", success);
        receiver.send(0, result);
    }

    private void reportTracks() throws RemoteException {
        client.onTracksChanged(tracks.toArray(new TvTrackInfo[0]), selected.values().toArray(new String[0]));
    }

    private final ITunerHost host = new ITunerHost.Default() {
        @Override public Bundle getConfiguration() {
            Bundle configuration = new Bundle();
            configuration.putString("inputId", inputId);
            return configuration;
        }

        @Override public void selectTrack(int type, String trackId) throws RemoteException {
            selected.put(type, trackId);
            reportTracks();
        }

        @Override public void unselectTrack(int type) throws RemoteException {
            selected.remove(type);
            reportTracks();
        }

        @Override public void tuneToChannel(Channel to, int quietMode, SyncResultReceiver receiver) throws RemoteException {
            Channel replaced = channel;
            channel = to;
            answer(receiver, true);
            client.onChannelChanged(to, quietMode, true, 0, replaced);
        }

        @Override public void unbindFromChannel(SyncResultReceiver receiver) {
            answer(receiver, channel != null);
            channel = null;
        }

        @Override public void dispatchTeletextKeyEvent(KeyEvent keyEvent, SyncResultReceiver receiver) {
            // Teletext consumes keys only while it is active.
            answer(receiver, teletextActive);
        }

        @Override public void setTeletextActive(boolean active, SyncResultReceiver receiver) {
            teletextActive = active;
            answer(receiver, true);
        }

        @Override public void setVolume(float v) { volume = v; }

        @Override public void enableTimeline(String timelineSelector) throws RemoteException {
            client.onTimelineEnabled(0, timelineSelector);
        }

        @Override public void createPrivateTrack(TvTrackInfo track, SyncResultReceiver receiver) throws RemoteException {
            tracks.add(track);
            answer(receiver, true);
            reportTracks();
        }

        @Override public void removePrivateTracks(String[] ids) throws RemoteException {
            for (String id : ids) {
                tracks.removeIf(t -> t.getId().equals(id));
            }
            reportTracks();
        }
    };
}

/**
 * OpApp discovery: broadband discovery of the organisations asked finds one application per trusted
 * operator, asks the client to install it and reports what is available.
 */
class StubOpAppDiscoverySession extends IOpAppDiscoverySession.Stub {
    final IOpAppDiscoveryControllerHostClient client;
    OpAppOperator[] trusted = {};
    /** Applications whose install the client allowed. */
    final List<OpAppApplicationId> installed = new ArrayList<>();
    boolean running, disposed;

    StubOpAppDiscoverySession(OpAppDiscoverySessionParams params) {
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
