/*
 * Hosts an OpApp inside a ViewBase by creating a remote OpApp session when the base class asks for
 * a host, then relaying control calls out and events back in. The configuration setters for
 * profile, keyset, user agent suffix and tuner delegate must run before initialization, because
 * createHost copies their values into OpAppSessionParams only once. Outgoing calls go through
 * opAppViewHost and report back via SyncResultReceiver callbacks. Incoming events arrive on the
 * IOpAppViewHostClient stub and are forwarded to opAppClient on the UI thread. The session field
 * serves as the alive flag that onDispose clears and every callback tests. A RemoteException is
 * routed to the Browser singleton's process-gone handling throughout.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.ContextHandle;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IOpAppSession;
import com.norsavex.core.shared.IOpAppViewHost;
import com.norsavex.core.shared.IOpAppViewHostClient;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.OpAppOperator;
import com.norsavex.core.shared.OpAppSessionParams;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TunerDelegateEnabledFeatures;

/**
 * View component which is capable of loading OpApps.
 */
public class OpAppView extends ViewBase {
    public static final OpAppOperator[] DEFAULT_OPERATORS = {};
    public static final int DEFAULT_PROFILE = 0;
    /**
     * Keyset value put into the session parameters when setSupportedKeyset is never called; it is
     * passed through unchanged.
     */
    public static final int DEFAULT_SUPPORTED_KEYSET = 2047;
    public static final String DEFAULT_USER_AGENT_SUFFIX = "";

    /**
     * Holds this view's tuner delegate; createHost refuses to run without one, then passes its
     * stub into the session and links it to the session's tuner host.
     */
    private final TunerDelegateClient tunerDelegateClient = new TunerDelegateClient();
    /**
     * An empty anonymous OpAppClient, so forwarded events have a non-null receiver even if
     * setOpAppClient is never called.
     */
    OpAppClient opAppClient = new OpAppClient() {};

    private int profile = DEFAULT_PROFILE;
    private int supportedKeyset = DEFAULT_SUPPORTED_KEYSET;
    /**
     * Sent next to supportedKeyset in the session parameters; setSupportedKeyset stores the
     * caller's array by reference, without copying it.
     */
    private int[] supportedOtherKeys = {};
    private String userAgentSuffix = DEFAULT_USER_AGENT_SUFFIX;

    /**
     * Assigned in createHost and cleared in onDispose; every event relay and result callback
     * checks it, so nothing reaches the client once it is null.
     */
    IOpAppSession session;
    /**
     * Remote interface for outgoing OpApp commands, taken from the session. onDispose nulls it
     * first, so distinctive-identifier answers given after disposal return without a remote call.
     */
    IOpAppViewHost opAppViewHost;
    private CookieManager cookieManager;

    /**
     * Stub handed to the session through OpAppSessionParams. Each method passes its work to
     * ThreadUtils.runOnUiThread and tests session inside that block. The test therefore sees the
     * state at delivery time, and events that land after onDispose are dropped.
     */
    private final IOpAppViewHostClient opAppViewHostClient = new IOpAppViewHostClient.Stub() {
        @Override
        public void onApplicationStartResult(final int appId, final int orgId, final boolean started) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    opAppClient.onApplicationStartResult(appId, orgId, started);
                }
            });
        }

        @Override
        public void onApplicationStopped() {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    opAppClient.onApplicationStopped();
                }
            });
        }

        @Override
        public void onApplicationKeysetChanged(final int appId, final int orgId, final int keyset,
                                               final int[] otherKeys) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    opAppClient.onApplicationKeysetChanged(appId, orgId, keyset, otherKeys);
                }
            });
        }

        @Override
        public void onApplicationUpdateFinished(final int appId, final int orgId, final boolean immediate) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    opAppClient.onApplicationUpdateFinished(appId, orgId, immediate);
                }
            });
        }

        @Override
        public void onApplicationStateChanged(final int previousState,
                                              final int currentState) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    opAppClient.onApplicationStateChanged(previousState, currentState);
                }
            });
        }

        @Override
        public void onApplicationInputActivated(final boolean gainFocus) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    opAppClient.onApplicationInputActivated(gainFocus);
                }
            });
        }

        @Override
        public void onApplicationInputDeactivated() {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    opAppClient.onApplicationInputDeactivated();
                }
            });
        }

        @Override
        public void onReplaceUiElements(final int[] toReplace,
                                        final SyncResultReceiver resultCallback) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    // The raw SyncResultReceiver is wrapped in a ReplaceUiElementsResultCallback,
                    // so the client answers with a plain int array. The answer is packed into a
                    // Bundle under the key "value" and sent with result code 0.
                    opAppClient.onReplaceUiElements(toReplace, new ReplaceUiElementsResultCallback() {
                        @Override
                        public void onUiElementsReplaced(int[] replaced) {
                            ThreadUtils.assertOnUiThread();
                            // Checked on every answer, because the client may keep the callback
                            // and reply later, after the view was disposed.
                            throwIfNotInitialized();

                            Bundle resultData = new Bundle();
                            resultData.putIntArray("value", replaced);
                            resultCallback.send(0, resultData);
                        }
                    });
                }
            });
        }

        @Override
        public void onVideoBroadcastActivated(final int videoBroadcastId) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    opAppClient.onVideoBroadcastActivated(videoBroadcastId);
                }
            });
        }

        @Override
        public void onVideoBroadcastDeactivated(final int videoBroadcastId) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    opAppClient.onVideoBroadcastDeactivated(videoBroadcastId);
                }
            });
        }

        /**
         * Called when OpApp asks for access to the Distinctive Identifier.
         */
        @Override
        public void onApplicationRequestAccessToDistinctiveIdentifier(final int appId, final int orgId,
                final String origin, final int requestId) {
            // Each reply carries the requestId captured from this call. The callback is built on
            // the calling thread, but it is given to the client only on the UI thread.
            HbbTvRequestAccessToDistinctiveIdentifierCallback callback = new HbbTvRequestAccessToDistinctiveIdentifierCallback() {
                @Override
                public void allow() {
                    // opAppViewHost becomes null in onDispose, so a decision made after disposal
                    // is dropped without calling a released host.
                    if (opAppViewHost == null) {
                        return;
                    }
                    try {
                        opAppViewHost.requestToAccessDistinctiveIdentifierAllow(requestId);
                    } catch (RemoteException e) {
                        Browser.getInstance().handleBrowserProcessGone(e);
                    }
                }

                @Override
                public void denyWithReason(int reason) {
                    if (opAppViewHost == null) {
                        return;
                    }
                    try {
                        opAppViewHost.requestToAccessDistinctiveIdentifierDenyWithReason(requestId, reason);
                    } catch (RemoteException e) {
                        Browser.getInstance().handleBrowserProcessGone(e);
                    }
                }

                @Override
                public void deny() {
                    // A plain deny is sent as denyWithReason with reason 0, so it shares the same
                    // null check and error handling.
                    denyWithReason(0);
                }

                @Override
                public void handleInternally() {
                    if (opAppViewHost == null) {
                        return;
                    }
                    try {
                        opAppViewHost.requestToAccessDistinctiveIdentifierHandleInternally(requestId);
                    } catch (RemoteException e) {
                        Browser.getInstance().handleBrowserProcessGone(e);
                    }
                }
            };

            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    opAppClient.onApplicationRequestAccessToDistinctiveIdentifier(appId, orgId, origin, callback);
                }
            });
        }
    };

    /**
     * Delegates through the two-argument constructor to the three-argument one, ending with no
     * attributes and defStyle 0.
     */
    public OpAppView(final Context context) {
        this(context, null);
    }

    public OpAppView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public OpAppView(final Context context, final AttributeSet attributeSet,
                     final int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Checks run in order: not already initialized, then only the default non-private browser
     * context, then a tuner delegate present. It then copies the current configuration fields into
     * OpAppSessionParams. On success it wires the cookie manager, the OpApp host and the tuner
     * host from the session and returns the session's ViewBaseHost. On RemoteException it reports
     * the process loss and returns null.
     */
    @Override
    IViewBaseHost createHost(final int initialWidth, final int initialHeight,
                             final boolean browsingInPrivateMode, final String browserContext,
                             final IViewBaseHostClient callback,
                             final IInputMethodManagerProxy manager) {
        ThreadUtils.assertOnUiThread();
        if (session != null) {
            throw new IllegalStateException("OpAppView already initialized");
        }

        // Only the default context is accepted; private mode or any non-empty browserContext name
        // throws.
        if (browsingInPrivateMode || !browserContext.isEmpty()) {
            throw new IllegalArgumentException("Unsupported browser context configuration");
        }

        // setTunerDelegate must run before initialization; otherwise initialization stops here
        // with an exception.
        if (tunerDelegateClient.isNullDelegate()) {
            throw new RuntimeException("TunerDelegate is not set");
        }

        // Created per initialization; it is given its remote host only after the session exists.
        cookieManager = new CookieManager();

        try {
            OpAppSessionParams opSessionParams = new OpAppSessionParams();
            opSessionParams.contentWidth = initialWidth;
            opSessionParams.contentHeight = initialHeight;
            opSessionParams.faviconsEnabled = getFaviconsEnabled();
            opSessionParams.viewBaseHostClient = callback;
            opSessionParams.inputMethodManagerProxy = manager;
            opSessionParams.tunerDelegate = tunerDelegateClient.getStub();
            opSessionParams.opAppViewHostClient = opAppViewHostClient;
            opSessionParams.profile = profile;
            opSessionParams.supportedKeyset = supportedKeyset;
            opSessionParams.supportedOtherKeys = supportedOtherKeys;
            opSessionParams.userAgentSuffix = userAgentSuffix;

            // A null session counts as failure and is thrown as a RuntimeException instead of
            // returning a null host.
            session = Browser.getInstance().getClientSessionFactory().
                    createOpAppSession(opSessionParams);
            if (session == null) {
                throw new RuntimeException("Unable to initialize OpAppView");
            }

            cookieManager.setHost(session.getCookieManagerHost());
            opAppViewHost = session.getOpAppViewHost();
            // Activated with all features and false as the last argument; PrimaryTunerDelegate
            // passes true at the same place.
            tunerDelegateClient.activateHost(session.getTunerDelegateHost(), TunerDelegateEnabledFeatures.ALL, false);

            return session.getViewBaseHost();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
            return null;
        }
    }

    /**
     * Teardown order: first opAppViewHost is cleared so pending distinctive-identifier answers
     * stop, then the tuner and cookie links are released, and last the session is disposed.
     */
    @Override
    void onDispose() {
        ThreadUtils.assertOnUiThread();

        opAppViewHost = null;
        tunerDelegateClient.dispose();
        cookieManager.releaseHost();
        try {
            session.dispose();
            session = null;
        } catch (RemoteException e) {
            // Uses notifyBrowserProcessGone, whereas every other remote failure in this class goes
            // through handleBrowserProcessGone.
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    /**
     * Returns OpAppView's CookieManager.
     * @return Current CookieManager.
     */
    @Override
    public CookieManager getCookieManager() {
        ThreadUtils.assertOnUiThread();
        // The cookie manager is created in createHost, so reading it requires an initialized view.
        throwIfNotInitialized();

        return cookieManager;
    }

    /**
     * Set OpApp's profile.
     * @param profile OpApp profile.
     */
    public void setProfile(final int profile) {
        ThreadUtils.assertOnUiThread();
        // The profile is read only once, by createHost, which is why setters of session parameters
        // are guarded against use after initialization.
        throwIfAlreadyInitialized();

        this.profile = profile;
    }

    /**
     * Set OpApp's supported keysets.
     * @param supportedKeyset Supported keys.
     * @param supportedOtherKeys Other supported keyset values.
     */
    public void setSupportedKeyset(final int supportedKeyset, final int[] supportedOtherKeys) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();

        this.supportedKeyset = supportedKeyset;
        this.supportedOtherKeys = supportedOtherKeys;
    }

    /**
     * Set the suffix for the user agent.
     * @param userAgentSuffix User agent suffix.
     */
    public void setUserAgentSuffix(final String userAgentSuffix) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();

        this.userAgentSuffix = userAgentSuffix;
    }

    /**
     * Replaces the receiver of all forwarded events and refuses null. Unlike the configuration
     * setters it has no initialization check, because each event reads opAppClient at delivery
     * time.
     */
    public void setOpAppClient(final OpAppClient opAppClient) {
        ThreadUtils.assertOnUiThread();
        throwIfNull(opAppClient);

        this.opAppClient = opAppClient;
    }

    /**
     * Sets the delegate for this {@link OpAppView} to handle tuner requests.
     *
     * @param tunerDelegate Delegate implementation for tuner requests.
     */
    public void setTunerDelegate(final TunerDelegate tunerDelegate) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();

        // Must run before initialization, because createHost checks for a delegate and passes
        // tunerDelegateClient's stub into the session.
        this.tunerDelegateClient.setDelegate(tunerDelegate);
    }

    /**
     * Sends the start request and passes a receiver whose result is read as the "success" boolean
     * of the Bundle. The client callback is skipped if session was cleared before the result
     * arrived, and on RemoteException it is never called.
     */
    public void startApplication(final int appId, final int orgId, final String startupLocation,
                                    final String launchLocation, final int appType,
                                    final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            opAppViewHost.startApplication(appId, orgId, startupLocation, launchLocation, appType,
                    new SyncResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(final int resultCode,
                                                       final Bundle resultData) {
                            ThreadUtils.assertOnUiThread();
                            if (session != null) {
                                callback.onReceiveValue(resultData.getBoolean(
                                        "success"));
                            }
                        }
                    });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Same pattern as startApplication: the "success" boolean is forwarded only while session is
     * still set.
     */
    public void stopApplication(final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            opAppViewHost.stopApplication(new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean(
                                "success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Same result pattern: the state value goes to the remote host, and the "success" boolean
     * comes back to the callback only while session is set.
     */
    public void setApplicationState(final int state, final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            opAppViewHost.setApplicationState(state, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean(
                                "success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Passes the three strings unchanged and reports "success" through the same session-guarded
     * receiver.
     */
    public void setApplicationContext(final String startupLocation, final String launchLocation,
                                      final String reason, final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            opAppViewHost.setApplicationContext(startupLocation, launchLocation, reason,
                    new SyncResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(final int resultCode,
                                                       final Bundle resultData) {
                            ThreadUtils.assertOnUiThread();
                            if (session != null) {
                                callback.onReceiveValue(resultData.getBoolean(
                                        "success"));
                            }
                        }
                    });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * A synchronous remote query. If it throws RemoteException, handleBrowserProcessGone is called
     * and, once that returns, the method falls through to return OpAppApplicationId(0, 0).
     */
    public OpAppApplicationId getRunningApplicationAppIdOrgId(final int hbbtvAppOrgId) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            return opAppViewHost.getRunningApplicationAppIdOrgId(hbbtvAppOrgId);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }

        return new OpAppApplicationId(0, 0);
    }

    public void attachHbbTvWindow(final ContextHandle window,
                                   final ValueCallback<Boolean> callback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        // Only the integer handle of the ContextHandle is sent across the process boundary.
        int handle = window.getHandle();
        try {
            opAppViewHost.attachHbbTvWindow(handle, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    ThreadUtils.assertOnUiThread();
                    if (session != null) {
                        callback.onReceiveValue(resultData.getBoolean(
                                "success"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }
}
