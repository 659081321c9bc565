/*
 * Connects the app to the browser's operator-application discovery service and relays events in
 * both directions. init() creates a session from the browser's client session factory, passing the
 * hostClient stub, and takes from it the host that every command uses. Each command wraps its
 * result in a SyncResultReceiver that hands the "success" flag to the caller's ValueCallback.
 * Incoming events go to the current OpAppDiscoveryControllerClient on the UI thread. Calls must
 * run on the UI thread, in the order init(), commands, dispose(); a RemoteException from any of
 * them is passed to handleBrowserProcessGone.
 */
package com.norsavex.core.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.IOpAppDiscoveryControllerHost;
import com.norsavex.core.shared.IOpAppDiscoveryControllerHostClient;
import com.norsavex.core.shared.IOpAppDiscoverySession;
import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.OpAppDiscoverySessionParams;
import com.norsavex.core.shared.OpAppOperator;
import com.norsavex.core.shared.SyncResultReceiver;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class OpAppDiscoveryController {
    /**
     * Calls into this stub come from the browser side and may arrive off the UI thread, so each
     * method posts its work to the UI thread before touching the client.
     */
    final private IOpAppDiscoveryControllerHostClient hostClient = new IOpAppDiscoveryControllerHostClient.Stub() {
        @Override
        public void onDownloadFromNitOrBatNotStarted(final int triggerReason) {
            ThreadUtils.runOnUiThread(() -> {
                // The session is checked inside the posted runnable, not before posting. An event
                // that was queued before dispose() ran is therefore dropped instead of reaching
                // the client.
                if (OpAppDiscoveryController.this.session != null) {
                    client.onDownloadFromNitOrBatNotStarted(triggerReason);
                }
            });
        }

        @Override
        public void onBroadbandDiscoveryPartiallyFinished(final int organisationId, final int discoveryMethod, final int downloadStatus) {
            ThreadUtils.runOnUiThread(() -> {
                if (OpAppDiscoveryController.this.session != null) {
                    client.onBroadbandDiscoveryPartiallyFinished(organisationId, discoveryMethod, downloadStatus);
                }
            });
        }

        @Override
        public void onBroadbandDiscoveryStarted(final int[] orgIds, final int[] discoveryMethodMasks) {
            ThreadUtils.runOnUiThread(() -> {
                if (OpAppDiscoveryController.this.session != null) {
                    // Pairs the two arrays by index, so discoveryMethodMasks must be at least as
                    // long as orgIds; for example orgIds {10, 20} with masks {1, 3} gives the
                    // configurations (10, 1) and (20, 3).
                    OpAppBroadbandDiscoveryConfiguration[] discoveryConfiguration = new OpAppBroadbandDiscoveryConfiguration[orgIds.length];
                    for (int i = 0; i < orgIds.length; i++) {
                        discoveryConfiguration[i] = new OpAppBroadbandDiscoveryConfiguration(orgIds[i], discoveryMethodMasks[i]);
                    }
                    client.onBroadbandDiscoveryStarted(discoveryConfiguration);
                }
            });
        }

        @Override
        public void onApplicationInstallRequested(final OpAppApplicationId applicationId, final int usageType, final int discoveryMethodMask, final SyncResultReceiver resultReceiver) {
            ThreadUtils.runOnUiThread(() -> {
                if (OpAppDiscoveryController.this.session != null) {
                    // The client may answer at any later time on the UI thread. The answer goes
                    // back through resultReceiver with result code 0 and an "allow" flag.
                    OpAppInstallRequest.Callback callback = new OpAppInstallRequest.Callback() {
                        @Override
                        public void allow() {
                            ThreadUtils.assertOnUiThread();
                            // Throws if the controller was disposed before the client answered, so
                            // no reply is sent for a request that outlived its session.
                            ensureInitialized();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("allow", true);
                            resultReceiver.send(0, bundle);
                        }

                        @Override
                        public void deny() {
                            ThreadUtils.assertOnUiThread();
                            ensureInitialized();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("allow", false);
                            resultReceiver.send(0, bundle);
                        }
                    };
                    // OpAppDiscoveryControllerClient's default implementation calls allow() at
                    // once, so a client that does not override this method approves every install.
                    client.onApplicationInstallRequested(applicationId, usageType, discoveryMethodMask, new OpAppInstallRequest(callback));
                }
            });
        }

        @Override
        public void onAvailableApplicationsObtained(final OpAppApplicationId[] applicationsIds, final int triggerReason) {
            ThreadUtils.runOnUiThread(() -> {
                if (OpAppDiscoveryController.this.session != null) {
                    client.onAvailableApplicationsObtained(applicationsIds, triggerReason);
                }
            });
        }
    };

    /**
     * Non-null only between a successful init() and dispose(). It is the guard for every command
     * and for every forwarded event or result.
     */
    IOpAppDiscoverySession session;

    /**
     * Taken from the session in init(). It carries all outgoing commands and is cleared in
     * dispose().
     */
    private IOpAppDiscoveryControllerHost host;

    /**
     * Read when each posted event runs, so replacing it via the setter affects events still
     * queued.
     */
    OpAppDiscoveryControllerClient client;

    public OpAppDiscoveryController() {
        ThreadUtils.assertOnUiThread();
        // An empty implementation that keeps every default: all events are ignored and install
        // requests are allowed.
        client = new OpAppDiscoveryControllerClient() {
        };
    }

    /**
     * Throws IllegalStateException before init() and after dispose(), which makes a second
     * dispose() fail as well.
     */
    final void ensureInitialized() {
        if (session == null) {
            throw new IllegalStateException("OpAppDiscoveryController not initialized");
        }
    }

    public void setOpAppDiscoveryControllerClient(OpAppDiscoveryControllerClient client) {
        this.client = client;
    }

    public void init() {
        ThreadUtils.assertOnUiThread();
        if (session == null) {
            try {
                OpAppDiscoverySessionParams sessionParams = new OpAppDiscoverySessionParams();
                sessionParams.opAppDiscoveryControllerHostClient = hostClient;
                // The factory may return null, which is turned into a RuntimeException below
                // rather than leaving a half-initialized controller.
                session = Browser.getInstance().getClientSessionFactory().createOpAppDiscoverySession(sessionParams);
                if (session == null) {
                    throw new RuntimeException("Unable to initialize OpAppDiscoveryController");
                }
                host = session.getOpAppDiscoveryControllerHost();
            } catch (RemoteException e) {
                // Here session stays null when creation itself failed, so init() can be tried
                // again later.
                Browser.getInstance().handleBrowserProcessGone(e);
            }
        } else {
            // A second init() without dispose() in between is rejected rather than replacing the
            // live session.
            throw new IllegalStateException("OpAppDiscoveryController already initialized");
        }
    }

    public void dispose() {
        ThreadUtils.assertOnUiThread();
        // dispose() may only follow a successful init().
        ensureInitialized();
        // The host is cleared first. The session is cleared too, also when session.dispose()
        // throws a RemoteException, so init() works again once the browser is back.
        host = null;
        try {
            session.dispose();
            session = null;
        } catch (RemoteException e) {
            session = null;
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Starts discovery service.
     *
     * @param trustedOperatorList trusted operator list.
     * @param callback callback to get information about successful operation (true).
     */
    public void startDiscoveryService(
            OpAppOperator[] trustedOperatorList,
            X509Certificate terminalPackagingCertificate,
            PrivateKey terminalPackagingKey,
            final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            // Both the certificate and the key cross the process boundary as encoded bytes, not as
            // objects.
            host.startDiscoveryService(trustedOperatorList, terminalPackagingCertificate.getEncoded(),
                    terminalPackagingKey.getEncoded(), new SyncResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                            ThreadUtils.assertOnUiThread();
                            // Results arriving after dispose() are dropped, so the callback is
                            // never invoked in that case.
                            if (session != null) {
                                // Bundle.getBoolean returns false when the key is absent, so a
                                // reply without "success" reads as failure.
                                callback.onReceiveValue(resultData.getBoolean("success"));
                            }
                        }
                    });
        } catch (CertificateEncodingException e) {
            // Only the certificate's getEncoded() declares CertificateEncodingException; the
            // checked error is rethrown unchecked.
            throw new RuntimeException("Unable to get terminal packaging certificate and/or key in DER format.");
        } catch (RemoteException e) {
            // If the browser process is gone, no result arrives and the callback is never called.
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Starts discovery service without terminal packaging certificate and key,
     * allowing unencrypted packages.
     *
     * @see OpAppDiscoveryController#startDiscoveryService(OpAppOperator[], X509Certificate, PrivateKey, ValueCallback)
     */
    public void startDiscoveryServiceWithUnencryptedPackagesAllowed(
            OpAppOperator[] trustedOperatorList,
            final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            // Passing null for both the certificate and the key is how the host is told that no
            // terminal packaging key exists.
            host.startDiscoveryService(trustedOperatorList, null, null,
                    new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Stops discovery service.
     */
    public void stopDiscoveryService(final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            // Follows the same result handling as startDiscoveryService: the callback gets
            // "success" only while a session exists.
            host.stopDiscoveryService(new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Start broadband discovery
     * @param organisationsIds IDs of the organisations to discover.
     * @param callback callback to get information about successful operation (true).
     */
    public void startBroadbandDiscovery(
            int[] organisationsIds,
            final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            // The organisation IDs are passed through unchanged. Progress arrives later through
            // the onBroadbandDiscoveryStarted and onBroadbandDiscoveryPartiallyFinished events.
            host.startBroadbandDiscovery(organisationsIds, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Stop broadband discovery
     * @param callback callback to get information about successful operation (true).
     */
    public void stopBroadbandDiscovery(final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            // Uses the same success-flag pattern, dropped after dispose().
            host.stopBroadbandDiscovery(new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Notifies about new NIT or BAT download URIs.
     *
     * @param newUris      NIT or BAT download URIs
     * @param callback     callback to get information about successful operation (true).
     */
    public void notifyNewNitOrBat(String[] newUris, final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            // The URIs are passed to the host as given; the callback reports only whether the host
            // accepted them.
            host.notifyNewNitOrBat(newUris, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void uninstallApplication(final int appId, final int orgId, final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            // The application is identified by the pair of application ID and organisation ID.
            host.uninstallApplication(appId, orgId, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean("success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }
}
