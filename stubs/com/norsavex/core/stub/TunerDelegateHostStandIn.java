// Stand-in of the browser service's tuner delegate host (ITunerDelegateHost), used by the HbbTV
// session and the windowless (primary) tuner delegate session. The browser's broadcast player
// would drive the app's tuner through it; here it keeps what the SDK's TunerDelegateClient reports
// (channel, channel list, tracks, video, tuner state, timeline, CA/SAS, PID data) and the host
// side asks the app's tuner for things through delegate (channel change, track, video window,
// stop...).
package com.norsavex.core.stub;

import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.ITunerDelegate;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IWindowlessTunerDelegateSession;
import com.norsavex.core.shared.WindowlessTunerDelegateSessionParams;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TunerDelegateHostStandIn extends ITunerDelegateHost.Default {
    /** The app's tuner, as the SDK's TunerDelegateClient exposes it. */
    public final ITunerDelegate delegate;
    public boolean activated;
    public int enabledFeatures;
    public boolean supportsPidFilters;
    public boolean primary;
    public Channel channel;
    public int channelErrorState = -1;
    public final List<Channel> channels = new ArrayList<>();
    public Boolean videoAvailable;
    public int videoUnavailableReason;
    public List<TvTrackInfo> tracks = new ArrayList<>();
    public List<String> selectedTrackIds = new ArrayList<>();
    public final Map<Integer, String> selectedTracks = new HashMap<>();
    public int tunerState = -1;
    public int tunerError;
    /** Timeline, CA and SAS reports in order, as "name arg...". */
    public final List<String> events = new ArrayList<>();
    public List<Integer> caSystemIds = new ArrayList<>();
    /** The read end of the PID data pipe handed to the app by openPidData(). */
    public ParcelFileDescriptor pidData;
    private final ChunkedTransactionHelper channelChunks = new ChunkedTransactionHelper();

    public TunerDelegateHostStandIn(ITunerDelegate delegate) {
        this.delegate = delegate;
    }

    private void event(String name, Object... args) {
        events.add(name + " " + Arrays.deepToString(args));
    }

    /** Gives the app a pipe to write PID filter data into; the read end is pidData. */
    public void openPidData() throws IOException, RemoteException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        pidData = pipe[0];
        delegate.setPidFilterDataFd(pipe[1]);
    }

    /** Reads n bytes of PID data written by the app. */
    public byte[] readPidData(int n) throws IOException {
        byte[] data = new byte[n];
        FileInputStream in = new FileInputStream(pidData.getFileDescriptor());
        int read = 0;
        while (read < n) {
            int r = in.read(data, read, n - read);
            if (r < 0) {
                break;
            }
            read += r;
        }
        return Arrays.copyOf(data, read);
    }

    @Override
    public void activateDelegate(int enabledFeatures, boolean supportsPidFilters, boolean asPrimaryTunerDelegate) {
        activated = true;
        this.enabledFeatures = enabledFeatures;
        this.supportsPidFilters = supportsPidFilters;
        primary = asPrimaryTunerDelegate;
    }

    @Override
    public void onChannelChanged(Channel channel) {
        this.channel = channel;
        channelErrorState = -1;
    }

    @Override
    public void onChannelChangeError(Channel channel, int errorState) {
        this.channel = channel;
        channelErrorState = errorState;
    }

    /** Applies a change: removed indices are of the old list, new ones of the resulting list. */
    @Override
    public void onChannelListChanged(ChunkedTransactionData data) {
        Bundle change = channelChunks.receiveBundleChunk(data);
        if (change == null) {
            return;
        }
        change.setClassLoader(Channel.class.getClassLoader());
        List<Integer> removed = change.getIntegerArrayList("removedChannelsIndices");
        if (removed != null) {
            removed = new ArrayList<>(removed);
            Collections.sort(removed, Collections.reverseOrder());
            for (int index : removed) {
                channels.remove(index);
            }
        }
        List<Channel> added = change.getParcelableArrayList("newChannels");
        List<Integer> indices = change.getIntegerArrayList("newChannelsIndices");
        for (int i = 0; added != null && i < added.size(); i++) {
            channels.add(indices.get(i), added.get(i));
        }
    }

    @Override
    public void onVideoAvailable() {
        videoAvailable = true;
    }

    @Override
    public void onVideoUnavailable(int reason) {
        videoAvailable = false;
        videoUnavailableReason = reason;
    }

    @Override
    public void onTracksChanged(List<TvTrackInfo> tvTracks, List<String> selectedIds) {
        tracks = new ArrayList<>(tvTracks);
        selectedTrackIds = new ArrayList<>(selectedIds);
    }

    @Override
    public void onTrackSelected(int type, String trackId) {
        selectedTracks.put(type, trackId);
    }

    @Override
    public void onTunerStateChanged(int tunerState, int tunerError) {
        this.tunerState = tunerState;
        this.tunerError = tunerError;
    }

    @Override
    public void onTimelineEnabled(int operationStatus, String timelineSelector) {
        event("timelineEnabled", operationStatus, timelineSelector);
    }

    @Override
    public void onPositionObtained(double timeSec, double rate, long timestampUs, double originalTimeSec, String timelineSelector) {
        event("position", timeSec, rate, timestampUs, originalTimeSec, timelineSelector);
    }

    @Override
    public void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond, boolean hasUnitsPerSecond,
            double timelineOffset, boolean hasTimelineOffset, double accuracy, boolean hasAccuracy, String timelineSelector) {
        event("timelineDetails", unitsPerTick, unitsPerSecond, timelineOffset, accuracy, timelineSelector);
    }

    @Override
    public void onCaSystemIdsUpdate(List<Integer> caSystemIds) {
        this.caSystemIds = new ArrayList<>(caSystemIds);
    }

    @Override
    public void onSasSessionOpen(long privateHostApplicationId) {
        event("sasOpen", privateHostApplicationId);
    }

    @Override
    public void onSasSessionError(long privateHostApplicationId) {
        event("sasError", privateHostApplicationId);
    }

    @Override
    public void onSasSessionClose(long privateHostApplicationId) {
        event("sasClose", privateHostApplicationId);
    }

    @Override
    public void onSasMessage(long privateHostApplicationId, byte[] message) {
        event("sasMessage", privateHostApplicationId, message);
    }

    /** The session of a tuner delegate with no view (PrimaryTunerDelegate). */
    public static class WindowlessSession extends IWindowlessTunerDelegateSession.Stub {
        public final TunerDelegateHostStandIn host;
        public boolean disposed;

        public WindowlessSession(WindowlessTunerDelegateSessionParams params) {
            host = new TunerDelegateHostStandIn(params.tunerDelegateClient);
        }

        @Override
        public ITunerDelegateHost getTunerDelegateHost() {
            return host;
        }

        @Override
        public void dispose() {
            disposed = true;
        }
    }
}
