package com.norsavex.core.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.IBrowserChannelScannerHost;
import com.norsavex.core.shared.IBrowserChannelScannerHostClient;
import com.norsavex.core.shared.IBrowserChannelScannerSession;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TargetRegion;
import com.norsavex.core.shared.annotation.UnstableApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The class is used for scanning available channels streams.
 */
@UnstableApi
public class BrowserChannelScanner {

    /**
     * Never null: it starts as a no-op client, and setClient() rejects null.
     */
    private BrowserChannelScannerClient client;

    private final IBrowserChannelScannerHostClient hostClient =
            new IBrowserChannelScannerHostClient.Stub() {

        @Override
        public void onChannelScanStarted() {
            // Binder events are moved to the UI thread. Events arriving before init() or after
            // dispose() are dropped by the session check.
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    client.onChannelScanStarted();
                }
            });
        }

        @Override
        public void onChannelScanProgressChanged(int progress, int channelsFound) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    client.onChannelScanProgressChanged(progress, channelsFound);
                }
            });
        }

        @Override
        public void onChannelScanCompleted() {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    client.onChannelScanCompleted();
                }
            });
        }

        @Override
        public void onChannelScanError() {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    client.onChannelScanError();
                }
            });
        }

        @Override
        public void onMdsUrlChanged(String mdsUrl, boolean isNitParsed) {
            ThreadUtils.runOnUiThread(() -> {
                if (session == null) {
                    return;
                }
                client.onMdsUrlChanged(mdsUrl, isNitParsed);
                // Cached so that later getMdsUrl() calls are answered at once. Receivers queued
                // before the URL was known get the same bundle keys, each exactly once.
                BrowserChannelScanner.this.mdsUrl = mdsUrl;
                BrowserChannelScanner.this.isNitParsed = isNitParsed;
                Bundle resultData = new Bundle();
                resultData.putBoolean("isNitParsed", isNitParsed);
                resultData.putString("url", mdsUrl);
                for (SyncResultReceiver receiver : pendingReceivers) {
                    receiver.send(0, resultData);
                }
                pendingReceivers.clear();
            });
        }
    };

    private IBrowserChannelScannerHost host;

    private IBrowserChannelScannerSession session;

    private String mdsUrl;
    private boolean isNitParsed;
    /**
     * Receivers waiting for the first MDS URL. getMdsUrl() fills this list and onMdsUrlChanged()
     * flushes it.
     */
    private List<SyncResultReceiver> pendingReceivers = new ArrayList<>();

    private TvMetadataTracker tvMetadataTracker;

    /**
     * Default constructor.
     */
    public BrowserChannelScanner() {
        ThreadUtils.assertOnUiThread();
        client = new BrowserChannelScannerClient() { };
    }

    private void ensureInitialized() {
        if (session == null) {
            throw new IllegalStateException("BrowserChannelScanner not initialized");
        }
    }

    /**
     * Sets a client for the channel scanner.
     *
     * @param client Instance of {@link BrowserChannelScannerClient}.
     *
     */
    public void setClient(BrowserChannelScannerClient client) {
        ThreadUtils.assertOnUiThread();
        if (client != null) {
            this.client = client;
        } else {
            throw new NullPointerException("browserChannelScannerClient must not be null");
        }
    }

    /**
     * Initializes the channel scanner service.
     *
     */
    public void init() {
        ThreadUtils.assertOnUiThread();
        // Only one session at a time: calling init() again throws until dispose() clears the
        // session. Browser must be initialized, or getClientSessionFactory() throws
        // IllegalStateException.
        if (session == null) {
            try {
                session =
                        Browser.getInstance()
                                .getClientSessionFactory()
                                .createBrowserChannelScannerSession(hostClient);
                if (this.session != null) {
                    this.host = this.session.getBrowserChannelScannerHost();
                } else {
                    throw new RuntimeException("Unable to initialize BrowserChannelScanner");
                }
            } catch (RemoteException ex) {
                Browser.getInstance().handleBrowserProcessGone(ex);
            }
        } else {
            throw new IllegalStateException("BrowserChannelScanner already initialized");
        }
    }

    /**
     * Disposes service data.
     *
     */
    public void dispose() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        // host and the cached MDS URL are cleared first, so a later init() waits for the new
        // session's URL. session is cleared before handleBrowserProcessGone() throws, so init()
        // works again once the browser is back.
        host = null;
        mdsUrl = null;
        try {
            session.dispose();
            session = null;

            if (tvMetadataTracker != null) {
                tvMetadataTracker.dispose();
                tvMetadataTracker = null;
            }
        } catch (RemoteException ex) {
            session = null;
            Browser.getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Starts a channel scan for the given broadcast system type.
     *
     * @param systemTypes Broadcast system type.
     *
     */
    public void startAutoScan(String systemTypes) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            host.startAutoScan(systemTypes);
        } catch (RemoteException ex) {
            Browser.getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Stops a channel scan.
     *
     */
    public void stopAutoScan() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            host.stopAutoScan();
        } catch (RemoteException ex) {
            Browser.getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Gets the list of channels.
     *
     * @param callback Instance of {@link android.webkit.ValueCallback} with a list of channels.
     *
     */
    public void getChannels(ValueCallback<Channel[]> callback) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        // Created on first use and kept until dispose().
        if (tvMetadataTracker == null) {
            tvMetadataTracker = new TvMetadataTracker();
            tvMetadataTracker.init();
        }
        tvMetadataTracker.getChannels(callback);
    }

    /**
     * Gets available target regions for the specified ISO639-1 language code.
     *
     * @param languageCode ISO639-1 language code.
     * @param callback Instance of {@link android.webkit.ValueCallback} with a list of target regions.
     *
     *
     */
    public void getAvailableTargetRegions(String languageCode, final ValueCallback<TargetRegion[]> callback) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();

        try {
            // A Handler created here uses the UI thread's looper, so the result is delivered on
            // the UI thread, as asserted below.
            SyncResultReceiver syncResultReceiver = new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    // Results arriving after dispose() are dropped.
                    if (BrowserChannelScanner.this.session != null) {
                        // Needed so the bundle can unparcel TargetRegion objects.
                        resultData.setClassLoader(getClass().getClassLoader());
                        Parcelable[] regions = resultData.getParcelableArray("regions");
                        // Converts the Parcelable[] into a TargetRegion[] of the same length. An
                        // element of any other type would throw ArrayStoreException.
                        callback.onReceiveValue(Arrays.copyOf(regions, regions.length, TargetRegion[].class));
                    }
                }
            };
            host.getAvailableTargetRegions(languageCode, syncResultReceiver);
        } catch (RemoteException ex) {
            Browser.getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Sets a target region that applies to channel scan.
     *
     * @param targetRegion Target region.
     *
     */
    public void setTargetRegion(TargetRegion targetRegion) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            host.setTargetRegion(targetRegion);
        } catch (RemoteException ex) {
            Browser.getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Call with provided result receiver to get callback with information about MDS url.
     *
     * If the URL is not known yet, the receiver is notified once it becomes available.
     *
     * @param sdrReceiver Result receiver.
     */
    public void getMdsUrl(SyncResultReceiver sdrReceiver) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        // A null mdsUrl means the service has not reported one yet, so the receiver waits for
        // onMdsUrlChanged().
        if (mdsUrl != null) {
            Bundle resultBundle = new Bundle();
            resultBundle.putBoolean("isNitParsed", isNitParsed);
            resultBundle.putString("url", mdsUrl);
            sdrReceiver.send(0, resultBundle);
        } else {
            pendingReceivers.add(sdrReceiver);
        }
    }
}
