// Stand-in of the browser service's tuner session (J26): a plain tuner that answers {"success":true},
// reports onChannelChanged for the channel it was tuned to and onTracksChanged for the tracks it was given.
package com.norsavex.core.stub;

import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ITunerHost;
import com.norsavex.core.shared.ITunerHostClient;
import com.norsavex.core.shared.ITunerSession;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TunerSessionParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubTunerSession extends ITunerSession.Stub {

    final String inputId;
    final ITunerHostClient client;
    public Channel channel;
    public final List<TvTrackInfo> tracks = new ArrayList<>();
    /** Selected track id per track type. */
    public final Map<Integer, String> selected = new HashMap<>();
    public boolean teletextActive, disposed;
    public float volume = 1f;

    public StubTunerSession(TunerSessionParams params) {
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
