/*
 * Connects one local TunerDelegate to one remote ITunerDelegateHost and forwards calls both ways.
 * Requests from the host arrive on the ITunerDelegate stub, move to the UI thread, and reach the
 * delegate only while a host is set. The delegate's on... callbacks run on the UI thread, store
 * the latest channels, tracks, selections, tuner state and video availability, and forward each
 * event to the host. activateHost replays that stored state to a newly set host, and every
 * RemoteException is passed to Browser's handleBrowserProcessGone. PID filter data is written to a
 * descriptor that can be swapped from any thread, and dispose detaches both sides.
 */
package com.norsavex.core.sdk;

import android.graphics.Rect;
import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.ITunerDelegate;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IoUtils;
import com.norsavex.core.shared.TunerDelegateEnabledFeatures;
import com.norsavex.core.shared.TunerDelegateVideoUnavailableReason;

import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Holds exactly one delegate at a time and at most one host; fields written by the UI-thread
 * callbacks are read back by activateHost.
 */
public class TunerDelegateClient {
    public static final int TIMELINE_OPERATION_STATUS_OK = 0;
    public static final int TIMELINE_OPERATION_STATUS_ERROR = 1;

    /**
     * The reason starts as UNKNOWN, so a host activated before any video callback is told that
     * video is unavailable. A NullTunerDelegate is installed so delegate is set from construction
     * on, since setDelegate rejects null.
     */
    TunerDelegateClient() {
        videoUnavailableReason = TunerDelegateVideoUnavailableReason.UNKNOWN;
        setDelegate(new NullTunerDelegate());
    }

    /**
     * Sends only when a host is set and at least one index list is non-empty, so a call with both
     * lists null or empty sends nothing. A null list is stored under its key as null.
     */
    private void notifyChannelListChanged(ArrayList<Integer> removedChannelsIndices, ArrayList<Channel> newChannels, ArrayList<Integer> newChannelsIndices) throws RemoteException {
        if (host != null && ((removedChannelsIndices != null && removedChannelsIndices.size() > 0) || (newChannelsIndices != null && newChannelsIndices.size() > 0))) {
            final Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("removedChannelsIndices", removedChannelsIndices);
            bundle.putParcelableArrayList("newChannels", newChannels);
            bundle.putIntegerArrayList("newChannelsIndices", newChannelsIndices);

            ChunkedTransactionHelper.sendBundle(bundle, host::onChannelListChanged);
        }
    }

    /**
     * Selected ids are copied out of the type-to-id map and nulls are dropped, because
     * onTrackSelected can store a null id for a type. The host receives ids only, without their
     * track types.
     */
    private void notifyTracksChanged() throws RemoteException {
        if (host != null) {
            final ArrayList<String> selectedTracksCopy = new ArrayList<>(selectedTracks.values());
            selectedTracksCopy.removeIf(Objects::isNull);
            host.onTracksChanged(tracks, selectedTracksCopy);
        }
    }

    /**
     * A request equal to the cached selection for that type stops here, and with no host it is
     * dropped. The map is not changed here; it changes only when the delegate reports through
     * onTrackSelected or onTracksChanged. With the map {0:"a1"}, (0,"a1") returns and (0,"a2")
     * reaches delegate.selectTrack.
     */
    private void applyTrackSelection(int type, String id) {
        final String selectedId = selectedTracks.get(type);
        if (Objects.equals(selectedId, id)) {
            return;
        }
        if (host != null) {
            delegate.selectTrack(type, id);
        }
    }

    /**
     * getAndSet swaps the descriptor atomically, and the replaced one is closed here, so each
     * descriptor received stays owned by this client until it is replaced or dispose passes null.
     * The delegate is told on the UI thread, and only if a host is still set when that runs; a
     * null fd is passed on as null.
     */
    private void setPidFilterFd(ParcelFileDescriptor fd) {
        ParcelFileDescriptor oldFd = pidFilterFd.getAndSet(fd);
        if (oldFd != null) {
            IoUtils.closeSilently(oldFd);
        }

        ThreadUtils.runOnUiThread(() -> {
            if (host != null) {
                delegate.onNewPidFilterDataFd(fd);
            }
        });
    }

    /**
     * Returns 0 to size-1 in order, e.g. a list of 3 gives [0, 1, 2].
     */
    private ArrayList<Integer> allIndices(final ArrayList<Channel> list) {
        return new ArrayList<>(IntStream.range(0, list.size()).boxed().collect(Collectors.toList()));
    }

    /**
     * Keeps the minuend elements that are not equal to any subtrahend element. contains scans the
     * list for each element, and duplicates collapse into one set entry.
     */
    private HashSet<Channel> channelDifference(ArrayList<Channel> minuend, ArrayList<Channel> subtrahend) {
        return new HashSet<>(
                minuend.stream().filter(
                        channel -> !subtrahend.contains(channel)
                ).collect(Collectors.toList())
        );
    }

    /**
     * Returns, in ascending order, every position whose element is in the set, so a channel that
     * appears twice yields both positions. For list [A, B, C] and set {B, C}, the result is [1,
     * 2].
     */
    private ArrayList<Integer> indicesOf(HashSet<Channel> channels, ArrayList<Channel> list) {
        return new ArrayList<>(
                IntStream.range(0, list.size())
                .filter(idx -> channels.contains(list.get(idx)))
                .boxed()
                .collect(Collectors.toList())
        );
    }

    public interface PidFilterData {
        int getPid();
        ByteBuffer getData();
    }

    /**
     * The old delegate gets removeClient and setClient(null) before the new one is attached, so it
     * no longer refers to this client. Null is rejected, so delegate is never null.
     */
    void setDelegate(TunerDelegate delegate) {
        if (delegate != null) {
            if (this.delegate != null) {
                this.delegate.removeClient(this);
                this.delegate.setClient(null);
            }
            this.delegate = delegate;
            this.delegate.addClient(this);
            this.delegate.setClient(this);
        } else {
            throw new IllegalArgumentException("TunerDelegate cannot be null");
        }
    }

    /**
     * Compares exact classes, so a subclass of NullTunerDelegate does not count.
     */
    boolean isNullDelegate() {
        return this.delegate.getClass() == NullTunerDelegate.class;
    }

    /**
     * host is assigned first because the replay calls below read the field. Channel events are
     * enabled only when enabledFeatures equals ALL exactly. The replay order is activateDelegate,
     * channels, tuner state, video availability, tracks. A RemoteException skips the remaining
     * steps.
     */
    void activateHost(ITunerDelegateHost tunerDelegateHost, int enabledFeatures, boolean asPrimaryTunerDelegate) {
        this.host = tunerDelegateHost;
        this.listeningToChannelEvents = enabledFeatures == TunerDelegateEnabledFeatures.ALL;
        try {
            tunerDelegateHost.activateDelegate(enabledFeatures, delegate.supportsPidFilters(), asPrimaryTunerDelegate);
            if (channels != null) {
                // The whole cached list is reported as added at indices 0 to n-1; an empty cached
                // list sends nothing, because notifyChannelListChanged needs a non-empty index
                // list.
                notifyChannelListChanged(null, channels, new ArrayList<>(IntStream.range(0, channels.size()).boxed().collect(Collectors.toList())));
            }
            // tunerState and tunerError are set together by onTunerStateChanged, so both are
            // non-null here.
            if (tunerState != null) {
                host.onTunerStateChanged(tunerState, tunerError);
            }
            // A null reason is the stored form of "video available".
            if (videoUnavailableReason == null) {
                host.onVideoAvailable();
            } else {
                host.onVideoUnavailable(videoUnavailableReason);
            }
            if (tracks != null) {
                notifyTracksChanged();
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public boolean isListeningToChannelEvents() {
        return listeningToChannelEvents;
    }

    ITunerDelegate getStub() {
        return stub;
    }

    public void onChannelChanged(Channel channel) {
        ThreadUtils.assertOnUiThread();
        try {
            // host is read once into a local so the null check and the call use the same reference
            // even if the field changes in between.
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onChannelChanged(channel);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void onChannelChangeError(Channel channel, int errorState) {
        ThreadUtils.assertOnUiThread();
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onChannelChangeError(channel, errorState);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Returns without a message when the new list equals the cached one. Otherwise it reports
     * removals as positions in the old list and additions as positions in the new list. For old
     * [A, B, C] and new [B, C, D], removed is [0] and added is [2] with channels [D]. A pure
     * reorder, such as [A, B] to [B, A], updates the cache but produces two empty lists, so
     * nothing is sent.
     */
    public void onChannelListChanged(List<Channel> newChannels) {
        ThreadUtils.assertOnUiThread();
        if (newChannels == null) {
            throw new IllegalArgumentException("Channel list cannot be null");
        }
        if (Objects.equals(this.channels, newChannels)) {
            return;
        }
        ArrayList<Channel> oldChannels = this.channels;
        // Copied, so a list the caller edits in place and passes again is compared with what was
        // last reported.
        this.channels = new ArrayList<Channel>(newChannels);

        HashSet<Channel> removedElements = null;
        HashSet<Channel> addedElements = null;

        ArrayList<Integer> removedChannelIndices = null;
        ArrayList<Integer> addedChannelIndices = null;
        ArrayList<Channel> addedChannels = null;
        // With no earlier list, every new channel is reported as added.
        if (oldChannels == null || oldChannels.isEmpty()) {
            addedChannelIndices = allIndices(this.channels);
            addedChannels = this.channels;
        } else {
            // Reached only with a non-empty old list, so this branch is taken when the new list is
            // empty, and every old index is reported as removed.
            if (oldChannels.isEmpty() || this.channels.isEmpty()) {
                removedChannelIndices = allIndices(oldChannels);
            } else {
                removedElements = channelDifference(oldChannels, this.channels);
                addedElements = channelDifference(this.channels, oldChannels);
            }
        }

        if (addedElements != null) {
            addedChannelIndices = indicesOf(addedElements, this.channels);
            // The filter keeps the order of the new list, so addedChannels lines up entry for
            // entry with addedChannelIndices, repeated channels included.
            addedChannels = new ArrayList<Channel>(this.channels.stream().filter(
                    channel -> !oldChannels.contains(channel)
            ).collect(Collectors.toList()));
        }
        if (removedElements != null) {
            removedChannelIndices = indicesOf(removedElements, oldChannels);
        }

        try {
            notifyChannelListChanged(removedChannelIndices, addedChannels, addedChannelIndices);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void onVideoAvailable() {
        ThreadUtils.assertOnUiThread();
        // Cleared so that a later activateHost replays onVideoAvailable.
        videoUnavailableReason = null;
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onVideoAvailable();
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void onVideoUnavailable(int reason) {
        ThreadUtils.assertOnUiThread();
        // Stored so that a later activateHost replays this reason.
        videoUnavailableReason = reason;
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onVideoUnavailable(reason);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void onTracksChanged(List<TvTrackInfo> tracks, Map<Integer, String> selectedTracks) {
        ThreadUtils.assertOnUiThread();
        // Both are copied so later edits by the caller do not change what is replayed. The
        // selection map is replaced as a whole.
        this.tracks = new ArrayList<>(tracks);
        this.selectedTracks = new HashMap<>(selectedTracks);
        try {
            notifyTracksChanged();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void onTrackSelected(int type, String trackId) {
        ThreadUtils.assertOnUiThread();
        // put returns the previous id, so an unchanged selection is not forwarded. The cache is
        // updated even when no host is set.
        final String oldSelection = selectedTracks.put(type, trackId);
        if (Objects.equals(oldSelection, trackId)) {
            return;
        }
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onTrackSelected(type, trackId);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void onTunerStateChanged(int state, int status) {
        ThreadUtils.assertOnUiThread();
        // Stored together so activateHost can replay the pair.
        tunerState = state;
        tunerError = status;
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onTunerStateChanged(state, status);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Can run on any thread, which is why the descriptor is read through the atomic reference.
     * With no descriptor set, the buffer is discarded.
     */
    public void onPidFilterData(ByteBuffer filterData) {
        ParcelFileDescriptor out = pidFilterFd.get();
        if (out == null) {
            return;
        }

        try {
            IoUtils.writeToFileDescriptor(out.getFileDescriptor(), filterData);
        } catch (ClosedChannelException ignored) {
            // The descriptor is closed; the data is dropped.
        }
    }

    /**
     * Timeline, position, CA system and SAS events are forwarded but not stored, so a host
     * activated later does not receive earlier ones.
     */
    public void onTimelineEnabled(int operationStatus, String timelineSelector) {
        ThreadUtils.assertOnUiThread();
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onTimelineEnabled(operationStatus, timelineSelector);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void onPositionObtained(double timeSec, double rate, long timestampUs, double originalTimeSec, String timelineSelector) {
        ThreadUtils.assertOnUiThread();
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onPositionObtained(timeSec, rate, timestampUs, originalTimeSec, timelineSelector);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Each value goes out with its paired boolean unchanged; nothing here checks the flags.
     */
    public void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond, boolean hasUnitsPerSecond, double timelineOffset, boolean hasTimelineOffset, double accuracy, boolean hasAccuracy, String timelineSelector) {
        ThreadUtils.assertOnUiThread();
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onTimelineDetailsObtained(unitsPerTick, hasUnitsPerTick, unitsPerSecond, hasUnitsPerSecond, timelineOffset, hasTimelineOffset, accuracy, hasAccuracy, timelineSelector);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void onCaSystemIdsUpdate(ArrayList<Integer> caSystemIds) {
        ThreadUtils.assertOnUiThread();
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onCaSystemIdsUpdate(caSystemIds);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void onSasSessionOpen(long privateHostApplicationId) {
        ThreadUtils.assertOnUiThread();
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onSasSessionOpen(privateHostApplicationId);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void onSasSessionError(long privateHostApplicationId) {
        ThreadUtils.assertOnUiThread();
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onSasSessionError(privateHostApplicationId);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void onSasSessionClose(long privateHostApplicationId) {
        ThreadUtils.assertOnUiThread();
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onSasSessionClose(privateHostApplicationId);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void onSasMessage(long privateHostApplicationId, byte[] message) {
        ThreadUtils.assertOnUiThread();
        try {
            final ITunerDelegateHost host = this.host;
            if (host != null) {
                host.onSasMessage(privateHostApplicationId, message);
            }
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Passing null closes the current descriptor through setPidFilterFd. Clearing host stops stub
     * calls from reaching the delegate and stops callbacks from reaching the host. The delegate
     * field is kept, so isNullDelegate and a later setDelegate still work.
     */
    public void dispose() {
        setPidFilterFd(null);
        host = null;
        if (delegate != null) {
            delegate.removeClient(this);
            delegate.setClient(null);
        }
    }

    /**
     * Each binder call is moved to the UI thread and checks host there, when it runs, so calls
     * that arrive after dispose are dropped.
     */
    private final ITunerDelegate stub = new ITunerDelegate.Stub() {
        @Override
        public void switchChannelByOffset(int offset) {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.switchChannelByOffset(offset);
                }
            });
        }

        @Override
        public void setChannel(final String ccid, int quietMode) {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.setChannel(ccid, quietMode);
                }
            });
        }

        @Override
        public void setChannelByDsd(byte[] dsd, int serviceId) {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.setChannelByDsd(dsd, serviceId);
                }
            });
        }

        @Override
        public void setChannelByTriplet(final String broadcastSystemType, int originalNetworkId, int transportStreamId, int serviceId) {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.setChannelByTriplet(broadcastSystemType, originalNetworkId, transportStreamId, serviceId);
                }
            });
        }

        @Override
        public void selectTrack(int type, String trackId) {
            // The duplicate check runs on the UI thread against the cached selection.
            ThreadUtils.runOnUiThread(() -> applyTrackSelection(type, trackId));
        }

        @Override
        public void createPrivateTrack(TvTrackInfo track) {
            ThreadUtils.runOnUiThread(() -> {
                // The local track list is updated even without a host, so the track is included in
                // the next replay. It is started here if the delegate has not reported tracks yet.
                if (tracks == null) {
                    tracks = new ArrayList<>();
                }
                tracks.add(track);
                if(host != null) {
                    delegate.createPrivateTrack(track);
                }
            });
        }

        @Override
        public void removePrivateTracks(List<String> trackIds) {
            ThreadUtils.runOnUiThread(() -> {
                // The local list is changed by id even without a host, as createPrivateTrack does,
                // so the next replay reflects the removal.
                if (tracks != null) {
                    tracks.removeIf(track -> trackIds.contains(track.getId()));
                }
                if(host != null) {
                    delegate.removePrivateTracks(trackIds);
                }
            });
        }

        @Override
        public void setVideoWindow(Rect boundaries) {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.setVideoWindow(boundaries);
                }
            });
        }

        @Override
        public void videoBroadcastObjectReleased() {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.videoBroadcastObjectReleased();
                }
            });
        }

        @Override
        public void setVisibility(boolean visible) {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.setVisibility(visible);
                }
            });
        }
        @Override
        public void stop() {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.stop();
                }
            });
        }

        @Override
        public void setPidFilterDataFd(ParcelFileDescriptor fd) {
            // Called directly rather than through ThreadUtils.runOnUiThread, because setPidFilterFd already
            // swaps atomically and defers the delegate notification itself.
            TunerDelegateClient.this.setPidFilterFd(fd);
        }

        @Override
        public void startPidFilter(int pid) {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.startPidFilter(pid);
                }
            });
        }

        @Override
        public void stopPidFilter(int pid) {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.stopPidFilter(pid);
                }
            });
        }

        @Override
        public void enableTimeline(String timelineSelector) {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.enableTimeline(timelineSelector);
                }
            });
        }

        @Override
        public void disableTimeline(String timelineSelector) {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.disableTimeline(timelineSelector);
                }
            });
        }

        @Override
        public void getTimelineDetails(String timelineSelector) {
            ThreadUtils.runOnUiThread(() -> {
                if (host != null) {
                    delegate.getTimelineDetails(timelineSelector);
                }
            });
        }
    };

    /**
     * Null before activateHost and after dispose; every forward in either direction checks it.
     */
    private ITunerDelegateHost host;
    private boolean listeningToChannelEvents;
    private TunerDelegate delegate;

    /**
     * Null means video is available; any other value is the last reported reason.
     */
    private Integer videoUnavailableReason;
    /**
     * Null until the first onChannelListChanged, which keeps "never reported" apart from an empty
     * list.
     */
    private ArrayList<Channel> channels;
    private List<TvTrackInfo> tracks;
    /**
     * Maps track type to the selected id; values may be null.
     */
    private Map<Integer, String> selectedTracks = new HashMap<>();

    /**
     * Null until the first onTunerStateChanged; tunerError is set together with it.
     */
    private Integer tunerState;
    private Integer tunerError;

    /**
     * Atomic because onPidFilterData reads it without calling ThreadUtils.assertOnUiThread, unlike the other
     * callbacks.
     */
    private final AtomicReference<ParcelFileDescriptor> pidFilterFd = new AtomicReference<>();
}
