/*
 * Keeps one process-wide connection to a browser service and forwards calls to it over binder. The
 * service's package and class names come from the app's manifest meta-data. initialize() binds,
 * onServiceConnected() sends a handshake carrying a fixed version and hash, and the host's
 * onInitialized() reply either stores the session factory, browser info and PID or fails; state
 * moves NOT_BOUND, BINDING, INITIALIZING, INITIALIZED. Callbacks given to initialize() wait in a
 * queue until that reply. Each forwarding method requires INITIALIZED and turns a RemoteException
 * into handleBrowserProcessGone(), which resets to NOT_BOUND, tells registered BrowserClients and
 * throws BrowserProcessGoneException.
 */
package com.norsavex.core.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.norsavex.core.shared.BrowserInfo;
import com.norsavex.core.shared.IBrowserHost;
import com.norsavex.core.shared.IBrowserHostClient;
import com.norsavex.core.shared.IClientSessionFactory;
import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.TraceAdapter;
import com.norsavex.core.shared.annotation.HiddenApi;
import com.norsavex.core.shared.annotation.StableFvpApi;
import com.norsavex.core.shared.annotation.UnstableApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The class provides access to Browser service features.
 */
public class Browser {
    private static final String TAG = "tvsdk_Browser";

    /**
     * Created lazily by getInstance() with no locking, so all access must stay on the UI thread
     * that getInstance() asserts.
     */
    private static Browser instance;

    /**
     * dispose() returns to NOT_BOUND from any later state, and a failed lookup or bind in
     * initialize() returns there from BINDING; no other step goes backwards.
     */
    private enum State {
        NOT_BOUND,     // not bound to the service yet
        BINDING,       // in process of binding
        INITIALIZING,  // bound, execute IBrowserHost.initialize(), receive service IDs
        INITIALIZED    // ready to use, notify initialization callbacks
    }

    /**
     * Holds callbacks from initialize() calls made before the handshake reply; the list is emptied
     * after success or error, so each queued callback fires once.
     */
    private final ArrayList<InitializationCallback> initCallbacks = new ArrayList<>();

    /**
     * Held weakly so the singleton does not keep the caller's context alive; dispose() can unbind
     * only while the context is still reachable.
     */
    private WeakReference<Context> contextRef;
    private State state;

    // IBrowserHost.initialize(),IBrowserHostClient.onInitialized()
    private int browserPid;
    /**
     * Set only by a successful handshake and cleared by dispose(); callers such as
     * BrowserChannelScanner.init() open their sessions through it.
     */
    private IClientSessionFactory clientSessionFactory;
    private BrowserInfo browserInfo;
    /**
     * Assigned in onServiceConnected() before the handshake reply, so dispose() can still call
     * disconnect() during INITIALIZING.
     */
    private IBrowserHost browserHost;
    /**
     * A set, so adding the same client twice keeps one entry; each entry gets
     * onBrowserProcessGone() posted when the service is lost.
     */
    private final Set<BrowserClient> clients = new HashSet<>();

    /**
     * Gets the unique instance of the class.
     *
     * @return instance of {@link Browser}
     */
    @StableFvpApi
    public static Browser getInstance() {
        ThreadUtils.assertOnUiThread();
        if (instance == null) {
            instance = new Browser();
        }
        return instance;
    }


    private Browser() {
        ThreadUtils.assertOnUiThread();
        state = State.NOT_BOUND;
    }

    /**
     * A callback that calls initialize() from here sees INITIALIZED and gets a posted call rather
     * than being added to the list being iterated.
     */
    private void notifyInitializationCompleted() {
        for (InitializationCallback callback : initCallbacks) {
            TraceAdapter.beginSection("Browser.notifyInitializationCompleted");
            callback.onInitialized();
            TraceAdapter.endSection();
        }
        initCallbacks.clear();
    }

    /**
     * Only callbacks still queued are told; after INITIALIZED the list is already empty, so a
     * later loss reaches BrowserClients only.
     */
    private void notifyInitializationError(Exception exception) {
        for (InitializationCallback callback : initCallbacks) {
            callback.onError(exception);
        }
        initCallbacks.clear();
    }

    private void ensureInitialized() {
        if (state != State.INITIALIZED) {
            throwIllegalState();
        }
    }

    private void throwIllegalState() {
        throw new IllegalStateException("Illegal state: " + state);
    }

    /**
     * Binds to the browser service and registers a callback for the initialization result.
     *
     * @param context The application's context.
     * @param initCallback Interface definition for callbacks.
     *
     */
    @StableFvpApi
    public void initialize(Context context, InitializationCallback initCallback) {
        ThreadUtils.assertOnUiThread();
        TraceAdapter.beginSection("Browser.initialize");
        switch (state) {
            case NOT_BOUND:
                // Set before bindService() so that any initialize() call made before the
                // connection completes only queues its callback. A failed lookup or bind returns
                // to NOT_BOUND, so the next initialize() binds again.
                state = State.BINDING;
                // The context is kept so that dispose() can later call unbindService() on the same
                // context that bound.
                contextRef = new WeakReference<>(context);
                initCallbacks.add(initCallback);

                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo;

                try {
                    // GET_META_DATA is needed for appInfo.metaData to carry the two service-name
                    // entries read below.
                    appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    // Undo the queued state before rethrowing so a later initialize() can start
                    // over from NOT_BOUND.
                    state = State.NOT_BOUND;
                    initCallbacks.remove(initCallback);
                    TraceAdapter.endSection();
                    throw new RuntimeException(e);
                }

                String servicePackageName = appInfo.metaData.getString("com.norsavex.core.browser_service_package");
                String serviceClassName = appInfo.metaData.getString("com.norsavex.core.browser_service_class");

                Intent intent = new Intent();
                intent.setClassName(servicePackageName, serviceClassName);
                Log.i(TAG, "Establishing connection to " +
                        intent.getComponent().flattenToString());

                TraceAdapter.beginSection("Browser.bindToBrowserService");
                // BIND_AUTO_CREATE starts the service if it is not running; the result arrives
                // later in serviceConnection.onServiceConnected().
                boolean succeeded = context.bindService(
                        intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
                if (!succeeded) {
                    String errMessage = "Unable to bind to " +
                            intent.getComponent().flattenToShortString();
                    Log.e(TAG, errMessage);
                    state = State.NOT_BOUND;
                    initCallbacks.remove(initCallback);
                    // Two sections are open here, the bind section and the initialize section, and
                    // both are closed before throwing.
                    TraceAdapter.endSection();
                    TraceAdapter.endSection();
                    throw new RuntimeException(errMessage);
                }
                break;

            case BINDING: //fall through
            case INITIALIZING:
                initCallbacks.add(initCallback);
                break;

            case INITIALIZED:
                // Posted rather than called directly so onInitialized() always runs after
                // initialize() returns, as it does on the queued paths.
                ThreadUtils.postOnUiThread(() -> {
                    initCallback.onInitialized();
                });
                break;

            default:
                // The throw skips the endSection() after the switch, so the section is closed here
                // first.
                TraceAdapter.endSection();
                throwIllegalState();
                break;
        }
        TraceAdapter.endSection();
    }

    /**
     * Disposes initialized data.
     */
    public void dispose() {
        // A second dispose(), or one before any initialize(), throws IllegalStateException.
        if (state == State.NOT_BOUND) {
            throwIllegalState();
        }

        // Set first so notifyBrowserProcessGone() and onServiceDisconnected() arriving afterwards
        // see NOT_BOUND and do nothing.
        state = State.NOT_BOUND;
        if (browserHost != null) {
            try {
                // The host may already be dead; the exception is dropped because the fields are
                // cleared either way.
                browserHost.disconnect(android.os.Process.myPid());
            } catch (RemoteException ignored) {
            }
        }
        browserHost = null;
        browserPid = 0;
        clientSessionFactory = null;
        Context context = contextRef.get();
        if (context != null) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Checks the state of the component.
     *
     * @return {@code true} if initialized, otherwise return {@code false}
     */
    @StableFvpApi
    public boolean isInitialized() {
        ThreadUtils.assertOnUiThread();
        return state == State.INITIALIZED;
    }

    /**
     * Sets Browser client.
     *
     * @param browserClient Instance of {@link BrowserClient}. The listener would be notified during browser process lifecycle.
     *
     */
    @StableFvpApi
    public void setBrowserClient(BrowserClient browserClient) {
        ThreadUtils.assertOnUiThread();
        // Replaces every registered client; passing null leaves the set empty.
        clients.clear();
        if (browserClient != null) {
            clients.add(browserClient);
        }
    }

    /**
     * Adds Browser client to the listener set.
     *
     * @param browserClient Instance of {@link BrowserClient}. The listener that would be notified during browser process lifecycle.
     *
     */
    @StableFvpApi
    public void addBrowserClient(BrowserClient browserClient) {
        ThreadUtils.assertOnUiThread();
        if (browserClient != null) {
            clients.add(browserClient);
        } else {
            throw new NullPointerException("Cannot add null client");
        }
    }

    /**
     * Removes Browser client from the listener set.
     *
     * @param browserClient Instance of {@link BrowserClient} to remove.
     *
     * @return {@code true} if successfully removed, otherwise return {@code false}
     */
    @StableFvpApi
    public boolean removeBrowserClient(BrowserClient browserClient) {
        ThreadUtils.assertOnUiThread();
        // Returns false when the client was never added.
        return clients.remove(browserClient);
    }

    /**
     * Gets browser information.
     *
     * @return Object with the information.
     */
    @StableFvpApi
    public BrowserInfo getBrowserInfo() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        return browserInfo;
    }

    /**
     * Requests an MDS user agent string.
     *
     * @param vendorSuffix Vendor suffix.
     * @param platformProfiles Platform profiles.
     * @param receiver Result receiver.
     *
     */
    public void requestMdsUserAgent(String vendorSuffix, int[] platformProfiles, ResultReceiver receiver) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            browserHost.requestMdsUserAgent(vendorSuffix, platformProfiles, receiver);
        } catch (RemoteException ex) {
            // getInstance() returns this same object; handleBrowserProcessGone() always throws, so
            // the exception propagates to the caller.
            getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Gets a default user agent string.
     *
     * @return User agent string.
     */
    public String getDefaultUserAgent() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            return browserHost.getDefaultUserAgent();
        } catch (RemoteException ex) {
            getInstance().handleBrowserProcessGone(ex);
            // handleBrowserProcessGone() always throws, so this return is never reached and only
            // satisfies the compiler.
            return null;
        }
    }

    /**
     * Stops all global media sessions.
     */
    @StableFvpApi
    public void stopAllGlobalMedia() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            browserHost.stopAllGlobalMedia();
        } catch (RemoteException ex) {
            getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Clears a browser context in the browser service.
     *
     * @param browserContext Browser context.
     */
    public void clearBrowserContext(String browserContext) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            browserHost.clearBrowserContext(browserContext);
        } catch (RemoteException ex) {
            getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Gets a {@link CookieManager} for the browser context.
     *
     * @param browserContext Browser context.
     *
     * @return CookieManager instance.
     */
    @UnstableApi
    public CookieManager getCookieManager(String browserContext) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        ICookieManagerHost cookieManagerHost;
        try {
            cookieManagerHost = browserHost.getCookieManagerHost(browserContext);
        } catch (RemoteException ex) {
            getInstance().handleBrowserProcessGone(ex);
            return null;
        }
        // The cookie host comes from a new binder call each time, so every call returns a fresh
        // CookieManager.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setHost(cookieManagerHost);
        cookieManager.allowDispose();
        return cookieManager;
    }

    /**
     * Gets the SDID.
     *
     * @param resultReceiver Result receiver.
     */
    @HiddenApi
    void requestSdid(ResultReceiver resultReceiver) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            browserHost.requestSdid(resultReceiver);
        } catch (RemoteException ex) {
            getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Gets the DAID.
     *
     * @param resultReceiver Result receiver.
     */
    @HiddenApi
    void requestDaid(ResultReceiver resultReceiver) {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            browserHost.requestDaid(resultReceiver);
        } catch (RemoteException ex) {
            getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Gets JSON web token URL.
     */
    @HiddenApi
    String getJsonWebTokenUrl() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        try {
            return browserHost.getJsonWebTokenUrl();
        } catch (RemoteException ex) {
            getInstance().handleBrowserProcessGone(ex);
            return null;
        }
    }

    /**
     * Throws IllegalStateException before the handshake completes or after dispose().
     */
    IClientSessionFactory getClientSessionFactory() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();
        return clientSessionFactory;
    }

    boolean isInOtherProcess() {
        ThreadUtils.assertOnUiThread();
        // browserPid is 0 before the handshake and after dispose(), so the comparison is then made
        // against 0.
        return android.os.Process.myPid() != browserPid;
    }

    /**
     * Listeners are told before the throw, so they learn of the loss even if the caller catches
     * the exception.
     */
    void handleBrowserProcessGone(RemoteException ex) {
        ThreadUtils.assertOnUiThread();
        notifyBrowserProcessGone(ex);
        throw new BrowserProcessGoneException("Browser process terminated unexpectedly", ex);
    }

    void notifyBrowserProcessGone(RemoteException ex) {
        ThreadUtils.assertOnUiThread();
        // dispose() leaves NOT_BOUND, so only the first of several loss reports acts; later ones
        // are ignored.
        if (state != State.NOT_BOUND) {
            // Disposed before callbacks run, so a callback that retries initialize() starts from
            // NOT_BOUND and binds again.
            dispose();
            // Callbacks still queued by initialize() get the error; after INITIALIZED none are.
            notifyInitializationError(new BrowserProcessGoneException("Browser process terminated unexpectedly", ex));
            for (BrowserClient client : clients) {
                // Posted so client code runs after the current stack unwinds, including after
                // handleBrowserProcessGone() throws.
                ThreadUtils.postOnUiThread(() -> { client.onBrowserProcessGone(); });
            }
            Log.e(TAG, "Browser process terminated unexpectedly", ex);
        }
    }

    private IBrowserHostClient.Stub browserHostClient = new IBrowserHostClient.Stub() {
        @Override
        public void onInitialized(int browserPid, String serviceVersion, String serviceHash,
                                  IClientSessionFactory clientSessionFactory, Bundle info) {
            // Binder callbacks may arrive off the UI thread; the body is moved there because every
            // state field is confined to it.
            ThreadUtils.runOnUiThread(() -> {
                // A reply is accepted only while INITIALIZING, that is between
                // onServiceConnected() and dispose().
                if (state != State.INITIALIZING) {
                    throwIllegalState();
                }
                TraceAdapter.beginSection("Browser.mBrowserHostClient.onInitialized");
                final String ourVersion = "4.23/arm";
                final String ourHash = "26787c57f76be3e2f1e1824f355360319ad3e635615f9f904629926a3a0dc8a9";
                // Both strings must equal the ones sent in onServiceConnected(); a matching
                // version with a different hash still fails.
                if (!ourVersion.equals(serviceVersion)
                        || !ourHash.equals(serviceHash)) {
                    final String errMessage = "Peer version mismatch!\n" +
                            "client: " + ourVersion + " (" + ourHash + ")\n" +
                            "service: " + serviceVersion + " (" + serviceHash + ")";
                    Log.e(TAG, errMessage);
                    // Disposed before notifying, so a callback that retries initialize() finds
                    // NOT_BOUND and binds again.
                    dispose();
                    notifyInitializationError(new Exception(errMessage));
                } else {
                    Log.i(TAG, "Successfully connected to browser service at PID " + browserPid);
                    Browser.this.browserPid = browserPid;
                    Browser.this.clientSessionFactory = clientSessionFactory;
                    // Set before browserInfo and the callbacks so that methods guarded by
                    // ensureInitialized() work inside onInitialized().
                    state = State.INITIALIZED;
                    Browser.this.browserInfo = new BrowserInfo(info);
                    notifyInitializationCompleted();
                }
                TraceAdapter.endSection();
            });
        }

        @Override
        public void onError(String message) {
            ThreadUtils.runOnUiThread(() -> {
                if (state != State.INITIALIZING) {
                    throwIllegalState();
                }
                Log.e(TAG, message);
                // Same order as the mismatch case: reset to NOT_BOUND first, then fail the queued
                // callbacks.
                dispose();
                notifyInitializationError(new Exception(message));
            });
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ThreadUtils.assertOnUiThread();

            // Only a bind started by initialize() is expected; a connection arriving in any other
            // state throws.
            if (state != State.BINDING) {
                throwIllegalState();
            }

            TraceAdapter.beginSection("Browser.mServiceConnection.onServiceConnected");
            try {
                // Set before initialize() so the INITIALIZING check in onInitialized() or
                // onError() passes even if the reply comes during this call.
                state = State.INITIALIZING;
                browserHost = IBrowserHost.Stub.asInterface(service);

                browserHost.initialize(android.os.Process.myPid(),
                                       "4.23/arm",
                                       "26787c57f76be3e2f1e1824f355360319ad3e635615f9f904629926a3a0dc8a9",
                                       browserHostClient);
            } catch (IllegalArgumentException ex) {
                // An IllegalArgumentException from initialize() fails the handshake like a
                // reported error, without notifying BrowserClients.
                Log.e(TAG, "Initialization error", ex);
                dispose();
                notifyInitializationError(ex);
            } catch (RemoteException ex) {
                // A binder failure during the handshake is treated as the service process being
                // gone.
                notifyBrowserProcessGone(ex);
            } finally {
                TraceAdapter.endSection();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ThreadUtils.assertOnUiThread();

            // Skipped after dispose(), so a deliberate unbind is not reported as a lost process.
            if (state != State.NOT_BOUND) {
                notifyBrowserProcessGone(null);
            }
        }
    };

    /**
     * Callback interface for methods of initialize.
     *
     */
    @StableFvpApi
    public interface InitializationCallback {
        /**
         * This method is called when the library is initialized.
         */
        void onInitialized();

        /**
         * This method is called when initialization fails.
         *
         * @param ex Object with an {@link Exception} for error path
         */
        void onError(Exception ex);
    };
}
