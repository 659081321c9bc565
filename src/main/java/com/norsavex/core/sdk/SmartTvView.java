package com.norsavex.core.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;

import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.ISmartTvSession;
import com.norsavex.core.shared.ISmartTvViewHost;
import com.norsavex.core.shared.ISmartTvViewHostClient;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.SmartTvSessionParams;
import com.norsavex.core.shared.TunerDelegateEnabledFeatures;

import java.util.Map;

/**
 * SmartTvView
 *
 * <p>View hosting SmartTV applications.
 *
 */
public class SmartTvView extends ViewBase {
    private final static String logTag = "tvsdk_SmartTvView";
    /**
     * Default for windowName and for the name in createApplication(int, String).
     */
    private final static String emptyString = "";

    /**
     * Default value for supported platform profiles array.
     */
    public final static int[] DEFAULT_PLATFORM_PROFILES = {100};

    /**
     * Default user agent suffix value.
     */
    public static final String DEFAULT_USER_AGENT_SUFFIX = "";

    /**
     * Non-null only from a successful createHost until onDispose. Host callbacks test it inside
     * their deferred blocks, so events that run after disposal reach no client.
     */
    private ISmartTvSession smartTvSession;
    private ISmartTvViewHost smartTvViewHost;
    private CookieManager cookieManager;
    private String windowName = emptyString;
    private int[] platformProfiles = DEFAULT_PLATFORM_PROFILES;
    private String userAgentSuffix = DEFAULT_USER_AGENT_SUFFIX;

    /**
     * Each callback hands its work to ThreadUtils.runOnUiThread and checks smartTvSession only inside that
     * block. The check reflects the state when the block runs, not when the call arrived.
     */
    private final ISmartTvViewHostClient smartTvViewHostClient = new ISmartTvViewHostClient.Stub() {
        @Override
        public void onApplicationStarted(int id, int parentId, String url) {
            ThreadUtils.runOnUiThread(() -> {
                if (smartTvSession != null ) {
                    smartTvClient.onApplicationStarted(id, parentId, url);
                }
            });
        }

        @Override
        public void onApplicationStartFailed(int id, int parentId, String url, int errorCode, String description, int httpStatusCode) {
            ThreadUtils.runOnUiThread(() -> {
                if (smartTvSession != null ) {
                    smartTvClient.onApplicationStartFailed(id, parentId, url, errorCode, description, httpStatusCode);
                }
            });
        }

        @Override
        public void onApplicationStopped(int id, int parentId) {
            ThreadUtils.runOnUiThread(() -> {
                if (smartTvSession != null ) {
                    smartTvClient.onApplicationStopped(id, parentId);
                }
            });
        }

        @Override
        public void onApplicationActivated(int id, int parentId, boolean gainedFocus) {
            ThreadUtils.runOnUiThread(() -> {
                if (smartTvSession != null ) {
                    smartTvClient.onApplicationActivated(id, parentId, gainedFocus);
                }
            });
        }

        @Override
        public void onApplicationDeactivated(int id, int parentId) {
            ThreadUtils.runOnUiThread(() -> {
                if (smartTvSession != null ) {
                    smartTvClient.onApplicationDeactivated(id, parentId);
                }
            });
        }

        @Override
        public void onError(String description) {
            ThreadUtils.runOnUiThread(() -> {
                if (smartTvSession != null ) {
                    smartTvClient.onError(description);
                }
            });
        }

        @Override
        public void onExternalNativeApplicationStartRequest(String action, String pkg, String className, Uri data, Bundle extras) {
            ThreadUtils.runOnUiThread(() -> {
                if (smartTvSession != null ) {
                    smartTvClient.onExternalNativeApplicationStartRequest(action, pkg, className, data, extras);
                }
            });
        }

        @Override
        public void onExternalWebApplicationStartRequest(String callerId, int type, String label, Bitmap icon, Uri data, int contentWidth, int contentHeight, boolean virtualKeyboard, Map prefs) {
            ThreadUtils.runOnUiThread(() -> {
                // Parameters are copied into locals because the lambda can only capture
                // effectively final values, and these may be replaced.
                int width = contentWidth;
                int height = contentHeight;
                if (smartTvSession != null ) {
                    // Fall back to the default content size if either dimension is not positive
                    if (width <= 0 || height <= 0) {
                        // Both values are replaced together. For example, 1920 x 0 becomes 1280 x
                        // 720, not 1920 x 720.
                        height = DEFAULT_CONTENT_HEIGHT;
                        width = DEFAULT_CONTENT_WIDTH;
                    }
                    smartTvClient.onExternalWebApplicationStartRequest(
                            callerId,
                            type,
                            label,
                            icon,
                            data,
                            width,
                            height,
                            virtualKeyboard,
                            prefs);
                }
            });
        }

        @Override
        public void onExternalNativeApplicationUninstallRequest(String pkg) {
            // The request is logged before the session check, so it is recorded even when it is
            // then ignored.
            Log.i(logTag, "Received the request to uninstall " + pkg);

            ThreadUtils.runOnUiThread(() -> {
                if (smartTvSession != null) {
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    // The target is given as a "package:<name>" URI, so a request for
                    // "com.example.app" becomes "package:com.example.app".
                    intent.setData(Uri.parse("package:" + pkg));
                    getContext().startActivity(intent);
                }
            });
        }

        @Override
        public void onPlatformAppLoaded() {
            // Unlike the other callbacks, these two are not gated on smartTvSession.
            ThreadUtils.runOnUiThread(() -> smartTvClient.onPlatformAppLoaded());
        }

        @Override
        public void onPlatformAppCompletedSuccessfully() {
            ThreadUtils.runOnUiThread(() -> smartTvClient.onPlatformAppCompletedSuccessfully());
        }
    };

    /**
     * RectChangedCallback
     * <p>This interface provides callback for "to broadcast" rectangle change requests.
     */
    public interface RectChangedCallback {
        /**
         * Called on requested video rectangle change.
         *
         * @param rect caller supplied rectangle or {@code null} in case of video broadcast object release.
         */
        void onRectChanged(Rect rect);
    }
    /**
     * Never null: the constructor installs an empty client, and setSmartTvClient rejects null.
     */
    private SmartTvClient smartTvClient;
    private RectChangedCallback rectChangedCallback;

    private TunerDelegate tunerDelegate = new TunerDelegate() {
        @Override
        public void setVideoWindow(Rect rect) {
            // rectChangedCallback is assigned in setOnBroadcastVideoRectChangedListener before
            // this delegate is activated there.
            rectChangedCallback.onRectChanged(rect);
        }

        @Override
        public void videoBroadcastObjectReleased() {
            // A null rectangle tells the callback that the video broadcast object was released.
            rectChangedCallback.onRectChanged(null);
        }
    };

    private TunerDelegateClient tunerDelegateClient = new TunerDelegateClient();

    public SmartTvView(Context context) {
        this(context, null);
    }

    public SmartTvView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        smartTvClient = new SmartTvClient() {
        };
    }

    private Bundle intentToBundle(Intent intent) {
        Bundle bundle = new Bundle();
        // Extras are copied first. The "action" and "data" entries written after them replace any
        // extras with those names.
        if (intent.getExtras()!=null )
            bundle.putAll(intent.getExtras());

        bundle.putString("action", intent.getAction());
        bundle.putString("data", intent.getDataString());
        return bundle;
    }

    @Override
    IViewBaseHost createHost(int surfaceWidth, int surfaceHeight, boolean privateBrowsing, String browserContextId, IViewBaseHostClient viewBaseClient, IInputMethodManagerProxy imProxy) {
        ThreadUtils.assertOnUiThread();
        // A view can be initialised only once. A second createHost is rejected before any state
        // changes.
        if (smartTvSession != null ) {
            throw new IllegalStateException("SmartTvView already initialized");
        }

        // Only non-private browsing with an empty context id is accepted. browserContextId must be
        // non-null.
        if (privateBrowsing || !browserContextId.isEmpty()) {
            throw new IllegalArgumentException("Unsupported browser context configuration");
        }

        // The cookie manager exists before the session. Its host is attached only once the session
        // has been created.
        cookieManager = new CookieManager();

        try {
            SmartTvSessionParams smartTvParams = new SmartTvSessionParams();

            smartTvParams.contentWidth = surfaceWidth;
            smartTvParams.contentHeight = surfaceHeight;
            smartTvParams.viewBaseHostClient = viewBaseClient;
            smartTvParams.inputMethodManagerProxy = imProxy;
            smartTvParams.faviconsEnabled = getFaviconsEnabled();
            smartTvParams.smartTvViewHostClient = smartTvViewHostClient;
            smartTvParams.tunerDelegateClient = tunerDelegateClient.getStub();
            smartTvParams.windowName = windowName;
            smartTvParams.platformProfiles = platformProfiles;
            smartTvParams.userAgentSuffix = userAgentSuffix;

            smartTvSession = Browser.getInstance().getClientSessionFactory().createSmartTvSession(smartTvParams);
            // A null session from the factory is treated as fatal, not as a remote failure.
            if (smartTvSession == null) {
                throw new RuntimeException("Unable to initialize SmartTvView");
            }

            cookieManager.setHost(smartTvSession.getCookieManagerHost());
            smartTvViewHost = smartTvSession.getSmartTvViewHost();
            return smartTvSession.getViewBaseHost();
        } catch (RemoteException e) {
            // After a remote failure, the host is returned as null and smartTvSession stays unset.
            Browser.getInstance().handleBrowserProcessGone(e);
        }
        return null;
    }

    @Override
    void onDispose() {
        ThreadUtils.assertOnUiThread();

        // Teardown order: tuner client, view host, cookie host, then the session. smartTvSession
        // is cleared only if the session's dispose returns normally.
        tunerDelegateClient.dispose();

        smartTvViewHost = null;

        cookieManager.releaseHost();

        try {
            smartTvSession.dispose();
            smartTvSession = null;
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    @Override
    public CookieManager getCookieManager() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        return cookieManager;
    }

    /**
     * Sets listener for {@link SmartTvClient}.
     *
     * @param smartTvClient {@link SmartTvClient} that should be set.
     */
    public void setSmartTvClient(SmartTvClient smartTvClient) {
        ThreadUtils.assertOnUiThread();

        throwIfNull(smartTvClient);

        this.smartTvClient = smartTvClient;
    }

    /**
     * Sets the supported platform profiles. It should be called before {@code init()}
     *
     * @param platformProfiles array of platform profile identifiers
     */
    public void setSupportedProfiles(int[] platformProfiles) {
        ThreadUtils.assertOnUiThread();

        // Profiles, user agent suffix and window name are read only in createHost, so changing
        // them after init is rejected.
        throwIfAlreadyInitialized();

        this.platformProfiles = platformProfiles;
    }


    /**
     * Sets SmartTvView User Agent suffix. It should be called before {@code init()}
     *
     * @param userAgentSuffix user agent suffix
     */
    public void setUserAgentSuffix(String userAgentSuffix) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        this.userAgentSuffix = userAgentSuffix;
    }

    /**
     * Sets the window name. It should be called before {@code init()}
     * @param windowName window
     */
    public void setWindowName(String windowName) {
        ThreadUtils.assertOnUiThread();

        throwIfAlreadyInitialized();

        this.windowName = windowName;
    }


    /**
     * Provides Intent that should be used to lookup start parameters by the platform application.
     *
     * @param intent {@link Intent}.
     */
    public void setCurrentStartParameters(Intent intent) {
        ThreadUtils.assertOnUiThread();

        throwIfNotInitialized();

        try {
            smartTvViewHost.setCurrentStartParameters(intentToBundle(intent));
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Creates new application with parent id equal {@code parentId} and id automatically assigned by view.
     * <p>The appId of created application is the application id passed to
     * {@link SmartTvClient#onApplicationStarted(int, int, String)}
     *
     * @param parentId of the application being created.
     * @param url application url.
     */
    public void createApplication(int parentId, String url) {
        ThreadUtils.assertOnUiThread();

        throwIfNotInitialized();

        // This overload always uses an empty application name.
        createApplication(parentId, emptyString, url);
    }

    /**
     * Creates new application with parent id equal {@code parentId} and id automatically assigned by view.
     * <p>The appId of created application is the application id passed to
     * {@link SmartTvClient#onApplicationStarted(int, int, String)}
     *
     * @param parentId of the application being created.
     * @param name application name.
     * @param url application url.
     */
    public void createApplication(int parentId, String name, String url) {
        ThreadUtils.assertOnUiThread();

        throwIfNotInitialized();

        try {
            smartTvViewHost.createApplication(parentId, name, url);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Request application shutdown.
     *
     * @param appId application identifier.
     */
    public void destroyApplication(int appId) {
        ThreadUtils.assertOnUiThread();

        throwIfNotInitialized();

        try {
            smartTvViewHost.destroyApplication(appId);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Request application activation.
     *
     * @param appId application identifier.
     * @param gainFocus whether the application should gain focus.
     */
    public void activateApplication(int appId, boolean gainFocus) {
        ThreadUtils.assertOnUiThread();

        throwIfNotInitialized();

        try {
            smartTvViewHost.activateApplication(appId, gainFocus);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Request application deactivation.
     *
     * @param appId application identifier.
     */
    public void deactivateApplication(int appId) {
        ThreadUtils.assertOnUiThread();

        throwIfNotInitialized();

        try {
            smartTvViewHost.deactivateApplication(appId);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Sets callback that should be used to notify application about requested video rectangle changes.
     *
     * @param cb {@link RectChangedCallback}.
     */
    public void setOnBroadcastVideoRectChangedListener(RectChangedCallback cb) {
        throwIfNotInitialized();
        // The callback is stored before the delegate is activated, so the first rectangle report
        // finds it. This needs an initialised view, because the tuner host comes from
        // smartTvSession.
        rectChangedCallback = cb;
        try {
            ITunerDelegateHost tunerDelegateHost = smartTvSession.getTunerDelegateHost();
            tunerDelegateClient.setDelegate(tunerDelegate);
            tunerDelegateClient.activateHost(tunerDelegateHost, TunerDelegateEnabledFeatures.BROADCAST_RECT_ONLY_WITHOUT_TUNER_CONTROL, false);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }
}
