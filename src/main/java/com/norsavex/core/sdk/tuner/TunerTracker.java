/*
 * Follows the channel list, channel changes, tuner state and an MDS URL through a remote tracker
 * session that is created asynchronously. init() creates the session on a background thread and
 * posts it back to the UI thread; until it arrives, requests made through runWhenReady are queued
 * in pendingCalls, and onSessionCreated replays them in order. Host events are assembled on the UI
 * thread and forwarded to the TunerTrackerClient only while a session exists. The latest MDS URL
 * is cached, so getMdsUrl answers at once or parks the receiver until the host first reports a
 * URL.
 */
package com.norsavex.core.sdk.tuner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.ValueCallback;

import com.norsavex.core.sdk.Browser;
import com.norsavex.core.sdk.ThreadUtils;
import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.IClientSessionFactory;
import com.norsavex.core.shared.ITunerTrackerHost;
import com.norsavex.core.shared.ITunerTrackerHostClient;
import com.norsavex.core.shared.ITunerTrackerSession;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.annotation.UnstableApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * TunerTracker class lets application track channels and tuner state.
 */
@UnstableApi
public class TunerTracker
{
    /**
     * Keys of the Bundle sent to getMdsUrl receivers, both for a cached reply and for a reply
     * triggered by onMdsUrlChanged.
     */
    public static final String KEY_URL          = "url";
    public static final String KEY_IS_NIT_PARSED = "isNitParsed";

    private TunerTrackerClient trackerClient;
    private ITunerTrackerSession trackerSession;
    private ITunerTrackerHost trackerHost;
    /**
     * Holds requests made before the session exists; they run in insertion order once
     * onSessionCreated has set trackerHost, and the list is then cleared.
     */
    private ArrayList pendingCalls = new ArrayList();
    /**
     * Holds receivers waiting for an MDS URL; the list is emptied each time the host reports one
     * while a session exists.
     */
    private List pendingMdsReceivers = new ArrayList();
    /**
     * Last URL the host reported while a session existed; null until then, and while it is null
     * getMdsUrl keeps parking receivers.
     */
    private String mdsUrl;
    private boolean isNitParsed;
    /**
     * dispose() calls made while no session existed. A session whose init() came before one of
     * them is disposed as soon as it is created.
     */
    private int disposalsWithoutSession;

    // Host callbacks, forwarded to the TunerTrackerClient on the UI thread
    private final ITunerTrackerHostClient hostClient = new ITunerTrackerHostClient.Stub() {
        // One assembler shared by all onChannelsChanged calls; it is used only inside UI-thread
        // runnables, so it is never fed from two threads at once.
        private final ChunkedTransactionHelper chunkHelper = new ChunkedTransactionHelper();

        @Override
        public void onChannelsChanged(ChunkedTransactionData chunkedData)
        {
            ThreadUtils.runOnUiThread(() -> {
                Bundle data = chunkHelper.receiveBundleChunk(chunkedData);
                // A null result ends handling for this chunk, so channels are delivered only when
                // receiveBundleChunk returns a Bundle. Chunks are assembled even without a
                // session; only the delivery is gated.
                if (data == null) return;

                // Lets the Bundle unparcel Channel objects with this SDK's class loader.
                data.setClassLoader(getClass().getClassLoader());

                Parcelable[] parcelables = data.getParcelableArray("channels");
                // getParcelableArray returns a Parcelable[] that cannot be cast to Channel[];
                // copyOf builds a Channel[] of the same length, so 3 parcelables give a 3-element
                // Channel[].
                Channel[] channels = Arrays.copyOf(parcelables, parcelables.length, Channel[].class);
                if (isSessionReady())
                    trackerClient.onChannelsChanged(channels);
            });
        }

        @Override
        public void onChannelChanged(final Channel channel)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (isSessionReady())
                    trackerClient.onChannelChanged(channel);
            });
        }

        @Override
        public void onChannelChangedError(final Channel channel, final int errorState)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (isSessionReady())
                    trackerClient.onChannelChangeError(channel, errorState);
            });
        }

        @Override
        public void onTunerStateChanged(int tunerState, int tunerError)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (isSessionReady())
                    trackerClient.onTunerStateChanged(tunerState, tunerError);
            });
        }

        @Override
        public void onMdsUrlChanged(final String url, final boolean isNitParsed)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (isSessionReady()) {
                    // The client is notified before the cache is updated. Then every parked
                    // receiver gets the same Bundle with result code 0, and the list is cleared,
                    // so each one is answered once.
                    trackerClient.onMdsUrlChanged(url, isNitParsed);
                    mdsUrl = url;
                    TunerTracker.this.isNitParsed = isNitParsed;

                    final Bundle data = new Bundle();
                    data.putBoolean(KEY_IS_NIT_PARSED, isNitParsed);
                    data.putString(KEY_URL, mdsUrl);

                    for (SyncResultReceiver rcv : (List<SyncResultReceiver>) pendingMdsReceivers)
                        rcv.send(0, data);
                    pendingMdsReceivers.clear();
                }
            });
        }
    };

    public TunerTracker()
    {
        ThreadUtils.checkUiThread();
        // Must run on the UI thread; events that arrive before setTunerTrackerClient go to this
        // default client, whose methods do nothing.
        trackerClient = new TunerTrackerClient() {};
    }

    /**
     * Runs on the UI thread through the handler posted in init(). trackerHost must be set before
     * runPendingCalls, because the queued requests call it directly.
     */
    private void onSessionCreated(ITunerTrackerSession session) {
        ThreadUtils.checkUiThread();

        if (session == null)
            throw new RuntimeException("Unable to initialize TunerTracker");

        trackerSession = session;
        try {
            trackerHost = trackerSession.getTunerTrackerHost();
        } catch (RemoteException ex) {
            Browser.getInstance().handleRemoteExceptionAndThrow(ex);
        }

        runPendingCalls();
    }

    private void onSessionCreationFailed(final RemoteException ex) {
        Browser.getInstance().handleRemoteExceptionAndThrow(ex);
    }

    private boolean isSessionReady() {
        return trackerSession != null;
    }

    /**
     * On the UI thread this either runs r now or defers it; deferred runnables run later inside
     * onSessionCreated.
     */
    private void runWhenReady(final Runnable r)
    {
        if (isSessionReady()) {
            r.run();
        } else {
            pendingCalls.add(r);
        }
    }

    private void runPendingCalls() {
        if (pendingCalls.isEmpty())
           return;

        // Logs how many queued requests are about to run, then runs each once and empties the
        // queue.
        Log.i("tvsdk_TunerTracker", "Running " + pendingCalls.size() + " postponed TunerTrackerHost calls");

        for (Runnable r : (ArrayList<Runnable>)pendingCalls)
            r.run();
        pendingCalls.clear();
    }

    public void setTunerTrackerClient(TunerTrackerClient trackerClient)
    {
        ThreadUtils.checkUiThread();
        this.trackerClient = trackerClient;
    }

    public void init()
    {
        ThreadUtils.checkUiThread();

        // Only the factory lookup and the Handler creation happen on the UI thread; the remote
        // createTunerTrackerSession call runs on CompletableFuture's default executor.
        // disposalsAtInit records the disposal counter, so the posted continuation can tell
        // whether dispose() was called in the meantime.
        if (!isSessionReady()) {
            final Handler handler = new Handler();
            final IClientSessionFactory factory = Browser.getInstance().getClientSessionFactory();
            final int disposalsAtInit = disposalsWithoutSession;

            CompletableFuture.runAsync(() -> {
                try {
                    final ITunerTrackerSession session = factory.createTunerTrackerSession(hostClient);
                    handler.post(() -> {
                        // For example, the counter is 0 at init; one dispose() before the session
                        // arrives raises it to 1, so 0 != 1 and the new session is disposed right
                        // after its queued calls have run.
                        onSessionCreated(session);
                        // dispose() was called while the session was being created.
                        if (disposalsAtInit != disposalsWithoutSession)
                            dispose();
                    });
                } catch (RemoteException e) {
                    // The failure is handled on the UI thread; no session is set, so queued calls
                    // stay pending.
                    handler.post(() -> onSessionCreationFailed(e));
                }
            });
        }
        else
            throw new IllegalStateException("TunerTracker already initialized");
    }

    /**
     * When no session exists, only counted, so a session still being created is disposed once it
     * arrives. Clearing trackerSession, also when the remote dispose fails, makes callbacks and
     * pending receivers drop their results.
     */
    public void dispose()
    {
        ThreadUtils.checkUiThread();

        if (isSessionReady()) {
            trackerHost = null;
            try {
                trackerSession.dispose();
                trackerSession = null;
            } catch (RemoteException ex) {
                trackerSession = null;
                Browser.getInstance().handleRemoteExceptionAndThrow(ex);
            }
        }
        else
            disposalsWithoutSession++;
    }

    public void getChannels(final ValueCallback<Channel[]> callback)
    {
        ThreadUtils.checkUiThread();

        // The request waits until a session exists. Each request gets its own chunk assembler, so
        // the chunks of two overlapping requests are not mixed.
        runWhenReady(() -> {
            try {
                trackerHost.getChannels(new SyncResultReceiver(new Handler())
                {
                    private final ChunkedTransactionHelper chunkHelper = new ChunkedTransactionHelper();

                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData)
                    {
                        ThreadUtils.checkUiThread();
                        resultData.setClassLoader(getClass().getClassLoader());

                        // The chunk travels under the "data" key, and the class loader must be set
                        // before the chunk can be read.
                        ChunkedTransactionData chunkedData = resultData.getParcelable("data");

                        Bundle data = chunkHelper.receiveBundleChunk(chunkedData);
                        if (data == null) return;

                        // The assembled result is dropped if the tracker was disposed while its
                        // chunks were in transit.
                        if (isSessionReady()) {
                            data.setClassLoader(getClass().getClassLoader());

                            ArrayList<Channel> channels = data.getParcelableArrayList("channels");
                            callback.onReceiveValue(channels.toArray(new Channel[channels.size()]));
                        }
                    }
                });
            }
            catch (RemoteException ex)
            {
                Browser.getInstance().handleRemoteExceptionAndThrow(ex);
            }
        });
    }

    public void getMdsUrl(SyncResultReceiver rcv)
    {
        ThreadUtils.checkUiThread();

        // Nothing happens until a session exists. With a cached URL the receiver is answered at
        // once with result code 0; otherwise it waits for the next onMdsUrlChanged.
        runWhenReady(() -> {
            if (mdsUrl != null) {
                final Bundle data = new Bundle();
                data.putBoolean(KEY_IS_NIT_PARSED, isNitParsed);
                data.putString(KEY_URL, mdsUrl);
                rcv.send(0, data);
            }
            else
                pendingMdsReceivers.add(rcv);
        });
    }
}
