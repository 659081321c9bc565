/*
 * Gives an app access to channel lists and EPG data held in another process, through a session
 * object that init() creates asynchronously. Requests to the host, such as getChannels or
 * notifyChannelsChanged, go through runOrPostpone. Before the session is attached they wait in
 * postponedCalls, and attachSession replays them in order on the UI thread. Updates from the host
 * arrive on the hostClient binder stub, with large payloads reassembled from chunks, and reach the
 * TvMetadataTrackerClient on the UI thread only while a session is attached. dispose() detaches
 * the session, or counts itself when it comes early so that a late-arriving session is disposed on
 * arrival.
 */
package com.norsavex.core.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.EitTableVersion;
import com.norsavex.core.shared.IClientSessionFactory;
import com.norsavex.core.shared.ITvMetadataTrackerHost;
import com.norsavex.core.shared.ITvMetadataTrackerHostClient;
import com.norsavex.core.shared.ITvMetadataTrackerSession;
import com.norsavex.core.shared.Program;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.annotation.UnstableApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The TvMetadataTracker class allows you to manage TV channels information
 * and their corresponding EPG data.
 */
@UnstableApi
public class TvMetadataTracker {
    private static final String TAG = "tvsdk_TvMetadataTracker";

    public TvMetadataTracker() {
        ThreadUtils.assertOnUiThread();

        client = new TvMetadataTrackerClient() {
            // Default client implementation:
            // it does absolutely nothing, so it is used to avoid
            // NULL checks when calling client methods.
        };
    }

    /**
     * Runs on the UI thread from the handler that init() posts. The host must be fetched before
     * the queued calls are flushed, because every queued runnable calls it. A null session object
     * is treated as fatal rather than left pending.
     */
    private void attachSession(@Nullable ITvMetadataTrackerSession sessionObject) {
        ThreadUtils.assertOnUiThread();

        if (sessionObject != null) {
            session = sessionObject;
            try {
                host = session.getTvMetadataTrackerHost();
            } catch (final RemoteException ex) {
                Browser.getInstance().handleBrowserProcessGone(ex);
            }
            runPostponedCalls();
        } else {
            throw new RuntimeException("Unable to initialize TvMetadataTracker");
        }
    }

    /**
     * Used by init()'s background task, after being posted back to the UI thread, when creating
     * the session across processes fails.
     */
    private void handleRemoteException(final RemoteException ex) {
        Browser.getInstance().handleBrowserProcessGone(ex);
    }

    /**
     * Throws both before init() has attached a session and after dispose() has cleared it. The EPG
     * completion callback uses it, so a completion reported after disposal fails loudly.
     */
    final void checkInitialized() {
        if (null == session) {
            throw new IllegalStateException("TvMetadataTracker not initialized");
        }
    }

    private boolean isInitialized() {
        return null != session;
    }

    /**
     * Either way the call runs on the caller's thread or later inside attachSession. Queued calls
     * keep the order they were added in.
     */
    private void runOrPostpone(@NonNull Runnable call) {
        if (isInitialized()) {
            call.run();
        } else {
            postponedCalls.add(call);
        }
    }

    /**
     * Because session is already set by the time this runs, any runOrPostpone call made from
     * inside a queued call runs directly instead of being queued again.
     */
    private void runPostponedCalls() {
        if (postponedCalls.isEmpty()) {
            return;
        }

        Log.i(TAG, "Running " + postponedCalls.size() + " postponed TvMetadataTrackerHost calls");
        for(Runnable call : postponedCalls) {
            call.run();
        }
        postponedCalls.clear();
    }

    /**
     * Set the callback which will be notified about the tracker state changes
     * @param tvMetadataTrackerClient Callback object.
     */
    public void setTvMetadataTrackerClient(@NonNull TvMetadataTrackerClient tvMetadataTrackerClient) {
        ThreadUtils.assertOnUiThread();

        client = tvMetadataTrackerClient;
    }

    /**
     * Initializes Tv Metadata Tracker
     */
    public void init() {
        ThreadUtils.assertOnUiThread();

        if (null == session) {
            // The Handler binds to the calling thread's looper, so attachSession and error
            // handling come back to the UI thread even though the blocking session creation runs
            // on a CompletableFuture pool thread.
            final Handler handler = new Handler();
            final IClientSessionFactory factory = Browser.getInstance().getClientSessionFactory();
            // Snapshot of the dispose counter. For example, if 0 is captured here and dispose()
            // runs before the session arrives, the counter becomes 1, and the 0 != 1 check
            // disposes the new session right after attaching it.
            final int disposalsAtInit = disposalsWithoutSession;
            CompletableFuture.runAsync(() -> {
                try {
                    final ITvMetadataTrackerSession sessionObject = factory.createTvMetadataTrackerSession(hostClient);
                    handler.post(() -> {
                        attachSession(sessionObject);
                        // dispose() was called while the session was being created.
                        if (disposalsAtInit != disposalsWithoutSession) {
                            dispose();
                        }
                    });
                } catch (RemoteException ex) {
                    handler.post(() -> handleRemoteException(ex));
                }
            });
        } else {
            throw new IllegalStateException("TvMetadataTracker already initialized");
        }
    }

    /**
     * Disposes Tv Metadata Tracker.
     */
    public void dispose() {
        ThreadUtils.assertOnUiThread();

        // host is cleared before the remote dispose. session is set to null whether or not dispose
        // succeeds, and every incoming callback checks session, so they stop being delivered to
        // client after that. Before the session is attached, the call is counted, so the session
        // is disposed once it arrives.
        if (isInitialized()) {
            host = null;
            try {
                session.dispose();
                session = null;
            } catch (final RemoteException ex) {
                session = null;
                Browser.getInstance().handleBrowserProcessGone(ex);
            }
        } else {
            disposalsWithoutSession++;
        }
    }

    /**
     * Sets cached state of existing EIT tables versions.
     * @param versions Map of versions which describes cached state of exported EIT tables.
     * Key of the map is CCID and value is list of EIT table versions.
     */
    public void setExportedTableIdVersionState(@NonNull Map<String, List<EitTableVersion>> versions) {
        // The map is read when the runnable runs, so a postponed call sends the map's contents as
        // they are at attachment time.
        runOrPostpone(() -> {
            // Flattens the map into five parallel arrays with one slot per table. For example,
            // {"A": [t1, t2], "B": [t3]} gives tablesCount 3. Slots 0 and 1 carry key "A" and slot
            // 2 carries "B", in the map's entry iteration order.
            int tablesCount = 0;

            for (List<EitTableVersion> list : versions.values()) {
                tablesCount += list.size();
            }

            int i = 0;
            String[] ccids = new String[tablesCount];
            int[] tableIdList = new int[tablesCount];
            int[] tableVersionList = new int[tablesCount];
            long[] startTimeList = new long[tablesCount];
            long[] endTimeList = new long[tablesCount];

            for (Map.Entry<String, List<EitTableVersion>> item : versions.entrySet()) {
                for (EitTableVersion version : item.getValue()) {
                    ccids[i] = item.getKey();
                    tableIdList[i] = version.getTableId();
                    tableVersionList[i] = version.getVersion();
                    startTimeList[i] = version.getMinStartTime();
                    endTimeList[i] = version.getMaxEndTime();
                    i++;
                }
            }

            try {
                host.setExportedTableIdVersionState(ccids, tableIdList, tableVersionList,
                        startTimeList, endTimeList);
            } catch (final RemoteException ex) {
                Browser.getInstance().handleBrowserProcessGone(ex);
            }
        });
    }

    /**
     * Asynchronously provides all channels currently visible for the user.
     * @param callback is called with the list of channels.
     */
    public void getChannels(@NonNull ValueCallback<Channel[]> callback) {
        ThreadUtils.assertOnUiThread();

        runOrPostpone(() -> {
            try {
                // This runnable only runs from getChannels or attachSession, both on the UI
                // thread, so the Handler delivers results there. Each call gets its own receiver
                // and chunk helper, so concurrent requests are assembled separately.
                host.getChannels(new SyncResultReceiver(new Handler()) {
                    private final ChunkedTransactionHelper chunkHelper =
                        new ChunkedTransactionHelper();

                    @Override
                    protected void onReceiveResult(int resultCode,
                                                   @NonNull Bundle resultData) {
                        ThreadUtils.assertOnUiThread();

                        // Bundle needs the SDK's class loader to unparcel the custom
                        // ChunkedTransactionData type.
                        resultData.setClassLoader(getClass().getClassLoader());
                        ChunkedTransactionData chunk =
                            resultData.getParcelable("data");

                        Bundle data = chunkHelper.receiveBundleChunk(chunk);
                        if (data == null) {
                            // not finished yet
                            return;
                        }

                        // If the tracker was disposed before the last chunk arrived, the result is
                        // dropped and the callback is never invoked.
                        if (null != session) {
                            data.setClassLoader(getClass().getClassLoader());
                            ArrayList<Channel> channels = data.getParcelableArrayList(
                                "channels");
                            callback.onReceiveValue(channels.toArray(new Channel[channels.size()]));
                        }
                    }
                });
            } catch (final RemoteException ex) {
                Browser.getInstance().handleBrowserProcessGone(ex);
            }
        });
    }

    /**
     * Notifies user interface that channels were removed.
     * @param ccidList List of channels CCIDs removed.
     */
    public void notifyChannelsDeleted(@NonNull List<String> ccidList) {
        ThreadUtils.assertOnUiThread();

        runOrPostpone(() -> {
            //noinspection StatementWithEmptyBody
            while(ccidList.remove(null));
            final String[] data = ccidList.toArray(new String[0]);
            try {
                host.notifyChannelsDeleted(data);
            } catch (final RemoteException ex) {
                Browser.getInstance().handleBrowserProcessGone(ex);
            }
        });
    }

    /**
     * Notifies user interface that some channels were changed and/or added.
     * @param channels The list of channels which have to be updated.
     * Common addition and change logic is applied if a channel is already present in store.
     */
    public void notifyChannelsChanged(@NonNull Channel[] channels) {
        ThreadUtils.assertOnUiThread();

        runOrPostpone(() -> {
            try {
                host.notifyChannelsChanged(channels);
            } catch (final RemoteException ex) {
                Browser.getInstance().handleBrowserProcessGone(ex);
            }
        });
    }

    /**
     * Notifies user interface that channel was changed / added.
     * @param channel The channel changed / added.
     * Common addition or change logic is applied if a channel is already present in store.
     */
    public void notifyChannelChanged(@NonNull Channel channel) {
        ThreadUtils.assertOnUiThread();

        runOrPostpone(() -> {
            try {
                host.notifyChannelChanged(channel);
            } catch (final RemoteException ex) {
                Browser.getInstance().handleBrowserProcessGone(ex);
            }
        });
    }

    /**
     * The host calls this stub on binder threads. Each method hops to the UI thread and checks
     * session there, so nothing reaches client after dispose().
     */
    private final ITvMetadataTrackerHostClient hostClient =
        new ITvMetadataTrackerHostClient.Stub() {
            // The channel and program streams each keep their own partial-reassembly state, so
            // chunks of one never mix with the other.
            private final ChunkedTransactionHelper channelsHelper = new ChunkedTransactionHelper();
            private final ChunkedTransactionHelper programsHelper = new ChunkedTransactionHelper();

            @Override
            public void onChannelsChanged(@NonNull ChunkedTransactionData chunk) {
                ThreadUtils.runOnUiThread(() -> {
                    Bundle data = channelsHelper.receiveBundleChunk(chunk);
                    if (data == null) {
                        // not finished yet
                        return;
                    }

                    data.setClassLoader(getClass().getClassLoader());
                    Parcelable[] parcelables =
                        data.getParcelableArray("channels");
                    // Converts the untyped Parcelable[] into a Channel[]. An element that is not a
                    // Channel would raise ArrayStoreException.
                    Channel[] channels = Arrays.copyOf(
                            parcelables, parcelables.length, Channel[].class);

                    if (null != session) {
                        client.onChannelsChanged(channels);
                    }
                });
            }

            @Override
            public void onProgramsChanged(@NonNull ChunkedTransactionData chunk,
                                          long timeFromInSeconds, long timeToInSeconds) {
                ThreadUtils.runOnUiThread(() -> {
                    Bundle data = programsHelper.receiveBundleChunk(chunk);
                    if (data == null) {
                        // not finished yet
                        return;
                    }

                    data.setClassLoader(getClass().getClassLoader());
                    Parcelable[] parcelables =
                        data.getParcelableArray("programs");
                    Program[] programs = Arrays.copyOf(
                            parcelables, parcelables.length, Program[].class);
                    // The owning channel travels in the same reassembled bundle as its programs.
                    Channel channel = data.getParcelable("channel");
                    if (null != session) {
                        // The client calls this callback once it has applied the programs, and the
                        // callback forwards the CCID to the host. The default client
                        // implementation calls it immediately.
                        final EpgUpdatedCallback callback = new EpgUpdatedCallback() {
                            @Override
                            public void onUpdateCompleted(String ccid) {
                                ThreadUtils.assertOnUiThread();
                                checkInitialized();
                                try {
                                    host.notifyEpgUpdated(ccid);
                                } catch (final RemoteException ex) {
                                    Browser.getInstance().handleBrowserProcessGone(ex);
                                }
                            }
                        };
                        client.onProgramsChanged(channel, programs,
                                        timeFromInSeconds, timeToInSeconds, callback);
                    }
                });
            }

            @Override
            public void onProgramChanged(@NonNull Channel channel, @NonNull Program program) {
                ThreadUtils.runOnUiThread(() -> {
                    if (null != session) {
                        client.onProgramChanged(channel, program);
                    }
                });
            }

            @Override
            public void onPresentFollowingProgramsChanged(@NonNull Channel channel,
                                                          @NonNull Program[] programs) {
                ThreadUtils.runOnUiThread(() -> {
                    if (null != session) {
                        client.onPresentFollowingProgramsChanged(channel, programs);
                    }
                });
            }

            @Override
            public void onPresentProgramsChanged(@NonNull Program[] programs,
                                                 long queryTimestampSeconds) {
                ThreadUtils.runOnUiThread(() -> {
                    if (null != session) {
                        client.onPresentProgramsChanged(programs, queryTimestampSeconds);
                    }
                });
            }

            @Override
            public void onEitTablesVersionsUpdated(@NonNull Channel channel,
                                                   final int[] tableIds,
                                                   final int[] versions,
                                                   final long[] startTimesInSeconds,
                                                   final long[] endTimesInSeconds) {
                ThreadUtils.runOnUiThread(() -> {
                    if (null != session) {
                        List<EitTableVersion> tableVersions = new ArrayList<>();
                        // Zips the four arrays by index, taking the length from tableIds, so the
                        // other three must be at least as long. Entry i is built from element i of
                        // each array.
                        for (int i = 0; i < tableIds.length; i++) {
                            tableVersions.add(new EitTableVersion(
                                tableIds[i],
                                versions[i],
                                startTimesInSeconds[i],
                                endTimesInSeconds[i]));
                        }
                        client.onEitTablesVersionsUpdated(channel, tableVersions);
                    }
                });
            }
        };

    /**
     * Non-null exactly while a session is attached. It gates runOrPostpone, checkInitialized and
     * every host callback.
     */
    ITvMetadataTrackerSession session;
    /**
     * Set from the session in attachSession and cleared in dispose().
     */
    ITvMetadataTrackerHost host;
    TvMetadataTrackerClient client;
    /**
     * Runnables waiting for attachment; emptied once attachSession has run them.
     */
    private ArrayList<Runnable> postponedCalls = new ArrayList<>();
    /**
     * dispose() calls made while no session was attached. A session whose init() came before one of
     * them is disposed as soon as it is attached.
     */
    private int disposalsWithoutSession;
}
