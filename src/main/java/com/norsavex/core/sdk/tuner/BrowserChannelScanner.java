/*
 * UI-thread API for running channel scans through a remote browser session. init obtains a session
 * and its host from the Browser's session factory. Scan, region and channel calls then go to the
 * host. Binder callbacks come back through clientStub, are moved to the UI thread and are
 * forwarded to the client. All calls except setClient require init first. After dispose, late
 * callbacks and results are dropped because session is null.
 */
package com.norsavex.core.sdk.tuner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.webkit.ValueCallback;

import com.norsavex.core.sdk.Browser;
import com.norsavex.core.sdk.ThreadUtils;
import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.IBrowserChannelScannerHost;
import com.norsavex.core.shared.IBrowserChannelScannerHostClient;
import com.norsavex.core.shared.IBrowserChannelScannerSession;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TargetRegion;
import com.norsavex.core.shared.annotation.UnstableApi;

import java.util.Arrays;

@UnstableApi
public class BrowserChannelScanner
{
    /**
     * Binder callbacks arrive off the UI thread. Each one is posted to the UI thread and dropped
     * if the session has been disposed before it runs.
     */
    private final IBrowserChannelScannerHostClient clientStub = new IBrowserChannelScannerHostClient.Stub()
    {

        @Override
        public void onChannelScanStarted()
        {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null)
                {
                    client.onChannelScanStarted();
                }
            });
        }

        @Override
        public void onChannelScanProgressChanged(int progressPercent, int numberOfChannels)
        {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null)
                {
                    client.onChannelScanProgressChanged(progressPercent, numberOfChannels);
                }
            });
        }

        @Override
        public void onChannelScanCompleted()
        {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null)
                {
                    client.onChannelScanCompleted();
                }
            });
        }

        @Override
        public void onChannelScanError()
        {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null)
                {
                    client.onChannelScanError();
                }
            });
        }
    };

    /**
     * Starts as an empty implementation, so callbacks have a target before setClient is called;
     * setClient never lets it become null.
     */
    private BrowserChannelScannerClient client;
    private IBrowserChannelScannerSession session;
    private IBrowserChannelScannerHost host;
    private TunerTracker tunerTracker;

    public BrowserChannelScanner()
    {
        ThreadUtils.checkUiThread();
        client = new BrowserChannelScannerClient()
        {
        };
    }

    /**
     * Session is non-null exactly between a successful init and dispose, so this guards every host
     * call.
     */
    private void checkInitialized()
    {
        if (session == null)
        {
            throw new IllegalStateException("BrowserChannelScanner not initialized");
        }
    }

    public void setClient(BrowserChannelScannerClient browserChannelScannerClient)
    {
        ThreadUtils.checkUiThread();
        if (browserChannelScannerClient != null)
        {
            client = browserChannelScannerClient;
        }
        else
        {
            throw new NullPointerException("browserChannelScannerClient must not be null");
        }
    }

    public void init()
    {
        ThreadUtils.checkUiThread();

        // Init may run only once per live session; it may run again after dispose.
        if (session != null)
        {
            throw new IllegalStateException("BrowserChannelScanner already initialized");
        }

        try
        {
            session = Browser.getInstance().getClientSessionFactory().createBrowserChannelScannerSession(clientStub);
            if (session == null)
            {
                // Session is set before this check, but a null result leaves it null, so init can
                // be retried.
                throw new RuntimeException("Unable to initialize BrowserChannelScanner");
            }
            host = session.getBrowserChannelScannerHost();
        }
        catch (RemoteException e)
        {
            // Lets Browser handle the remote failure and throw; host stays unset if the failure
            // came from getBrowserChannelScannerHost.
            Browser.getInstance().handleRemoteExceptionAndThrow(e);
        }
    }

    public void dispose()
    {
        ThreadUtils.checkUiThread();
        checkInitialized();

        // Cleared before the remote dispose call. If that call throws, host is null while session
        // is still set.
        host = null;

        try
        {
            session.dispose();
            // Nulling the session makes pending UI-thread callbacks and region results drop their
            // events.
            session = null;

            if (tunerTracker != null)
            {
                tunerTracker.dispose();
                tunerTracker = null;
            }
        }
        catch (RemoteException e)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(e);
        }
    }

    public void startAutoScan(String broadcastSystemType)
    {
        ThreadUtils.checkUiThread();
        checkInitialized();

        try
        {
            host.startAutoScan(broadcastSystemType);
        }
        catch (RemoteException e)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(e);
        }
    }

    public void stopAutoScan()
    {
        ThreadUtils.checkUiThread();
        checkInitialized();

        try
        {
            host.stopAutoScan();
        }
        catch (RemoteException e)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(e);
        }
    }

    public void getChannels(ValueCallback<Channel[]> valueCallback)
    {
        ThreadUtils.checkUiThread();
        checkInitialized();

        // The TunerTracker is created lazily on the first request, reused afterwards and disposed
        // together with the session.
        if (tunerTracker == null)
        {
            tunerTracker = new TunerTracker();
            tunerTracker.init();
        }
        tunerTracker.getChannels(valueCallback);
    }

    public void getAvailableTargetRegions(String language, ValueCallback<TargetRegion[]> valueCallback)
    {
        ThreadUtils.checkUiThread();
        checkInitialized();

        try
        {
            // The Handler is bound to the calling UI thread's looper, which is why onReceiveResult
            // can insist on the UI thread.
            host.getAvailableTargetRegions(language, new SyncResultReceiver(new Handler())
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    ThreadUtils.checkUiThread();
                    if (session != null)
                    {
                        // The bundle needs this class loader to unparcel TargetRegion objects.
                        resultData.setClassLoader(this.getClass().getClassLoader());
                        Parcelable[] parcelablesRegions = resultData.getParcelableArray("regions");
                        // Copying into a TargetRegion[] is needed because the array's runtime type
                        // is Parcelable[], which a plain cast would reject.
                        TargetRegion[] targetRegions = Arrays.copyOf(parcelablesRegions, parcelablesRegions.length,
                            TargetRegion[].class);
                        valueCallback.onReceiveValue(targetRegions);
                    }
                }
            });
        }
        catch (RemoteException e)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(e);
        }
    }

    public void setTargetRegion(TargetRegion targetRegion)
    {
        ThreadUtils.checkUiThread();
        checkInitialized();

        try
        {
            host.setTargetRegion(targetRegion);
        }
        catch (RemoteException e)
        {
            Browser.getInstance().handleRemoteExceptionAndThrow(e);
        }
    }
}
