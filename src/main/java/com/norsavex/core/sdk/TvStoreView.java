/*
 * Shows a tv store portal and its apps inside a ViewBase, backed by a session in the browser
 * process. ViewBase calls createHost, which builds that session synchronously from the view's
 * size, input proxy, favicon setting and optional portal URL. The session's view host is kept for
 * startApp and startPortal, and its cookie host is handed to a CookieManager. Status events arrive
 * on a binder stub and are forwarded to the TvStoreClient on the UI thread while a session exists.
 * Key events are remapped before normal dispatch, and onDispose releases the cookie host and the
 * session.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.ITvStoreSession;
import com.norsavex.core.shared.ITvStoreViewHost;
import com.norsavex.core.shared.ITvStoreViewHostClient;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.TvStoreSessionParams;

public class TvStoreView extends ViewBase {
    // default client implementation: should not do anything
    private TvStoreClient storeClient = new TvStoreClient() {};
    /**
     * Read only when createHost fills the session params, so a value set after initialization has
     * no effect.
     */
    private String portalUrl;

    private CookieManager cookieManager;
    /**
     * Play/pause toggle state, flipped on each ACTION_DOWN of the play/pause key.
     */
    private boolean playPaused;

    private ITvStoreSession session;
    private ITvStoreViewHost viewHost;

    /**
     * The session calls this stub on binder threads. Each event is posted to the UI thread and
     * dropped once onDispose has cleared session.
     */
    private final ITvStoreViewHostClient tvStoreViewHostClient =
            new ITvStoreViewHostClient.Stub() {
        @Override
        public void onAppStartError(@NonNull String errorMessage) {
            ThreadUtils.runOnUiThread(() -> {
                if (null != session) {
                    storeClient.onAppStartError(errorMessage);
                }
            });
        }

        @Override
        public void onAppClosed() {
            ThreadUtils.runOnUiThread(() -> {
                if (null != session) {
                    storeClient.onAppClosed();
                }
            });
        }

        @Override
        public void onPortalClosed() {
            ThreadUtils.runOnUiThread(() -> {
                if (null != session) {
                    storeClient.onPortalClosed();
                }
            });
        }
    };

    public TvStoreView(Context context) {
        this(context, null);
    }

    public TvStoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvStoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    IViewBaseHost createHost(int contentWidth, int contentHeight,
                             boolean privateBrowsingEnabled,
                             @NonNull String browserContext,
                             @NonNull IViewBaseHostClient viewBaseHostClient,
                             @NonNull IInputMethodManagerProxy inputMethodManagerProxy) {
        ThreadUtils.assertOnUiThread();

        // Only one session per view; a second call throws instead of replacing it.
        if (null == session) {
            // Only the default, non-private browser context is accepted.
            if (privateBrowsingEnabled || !browserContext.isEmpty()) {
                throw new IllegalArgumentException("Unsupported browser context configuration");
            }

            cookieManager = new CookieManager();
            try {
                final TvStoreSessionParams params = new TvStoreSessionParams();
                params.contentWidth = contentWidth;
                params.contentHeight = contentHeight;
                params.viewBaseHostClient = viewBaseHostClient;
                params.inputMethodManagerProxy = inputMethodManagerProxy;
                params.faviconsEnabled = getFaviconsEnabled();
                params.tvStoreViewHostClient = tvStoreViewHostClient;
                params.portalUrl = portalUrl;

                // A blocking cross-process call on the UI thread. On RemoteException the
                // browser-gone handler runs and ViewBase receives null.
                session = Browser.getInstance().getClientSessionFactory().createTvStoreSession(params);
                if (null != session) {
                    cookieManager.setHost(session.getCookieManagerHost());
                    viewHost = session.getTvStoreViewHost();
                    return session.getViewBaseHost();
                } else {
                    throw new RuntimeException("Unable to initialize TvStoreView");
                }
            } catch (final RemoteException ex) {
                Browser.getInstance().handleBrowserProcessGone(ex);
            }
        } else {
            throw new IllegalStateException("TvStoreView already initialized");
        }
        return null;
    }

    @Override
    void onDispose() {
        ThreadUtils.assertOnUiThread();

        // The cookie host is released before the remote session is disposed. session is nulled
        // only after a successful dispose, which also stops status callbacks.
        viewHost = null;
        cookieManager.releaseHost();
        try {
            session.dispose();
            session = null;
        } catch (final RemoteException ex) {
            Browser.getInstance().notifyBrowserProcessGone(ex);
        }
    }

    /**
     * Overrides the default portal URL for TV store application.
     *
     * @see TvStoreView#startApp(String)
     */
    public void overridePortalUrl(@NonNull String url) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();

        portalUrl = url;
    }

    /**
     * Starts the tv store application.
     * <p>
     * Note: This method starts the tv store application only.
     *
     * @param appUrl application URL pointing to the portal
     */
    public void startApp(@NonNull String appUrl) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            viewHost.startApp(appUrl);
        } catch (final RemoteException ex) {
            Browser.getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Starts the tv store portal.
     * <p>
     * Note: This method starts the tv store application only.
     */
    public void startPortal() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            viewHost.startPortal();
        } catch (final RemoteException ex) {
            Browser.getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Sets the tv store client which will be notified about tv store application status.
     * <p>
     * Note: This method is related to the tv store application only.
     *
     * @param tvStoreClient tv store client to be notified about TV Store portal status
     */
    public void setTvStoreClient(@NonNull TvStoreClient tvStoreClient) {
        ThreadUtils.assertOnUiThread();
        throwIfNull(tvStoreClient);

        storeClient = tvStoreClient;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        ThreadUtils.assertOnUiThread();

        // BACK and ESCAPE become DEL, F1 to F4 become the red, green, yellow and blue program
        // keys, and DPAD_CENTER becomes ENTER. The remapped event then goes through ViewBase's
        // normal dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                event = changeKeyEventCode(event, KeyEvent.KEYCODE_DEL);
                break;
            case KeyEvent.KEYCODE_F1:
                event = changeKeyEventCode(event, KeyEvent.KEYCODE_PROG_RED);
                break;
            case KeyEvent.KEYCODE_F2:
                event = changeKeyEventCode(event, KeyEvent.KEYCODE_PROG_GREEN);
                break;
            case KeyEvent.KEYCODE_F3:
                event = changeKeyEventCode(event, KeyEvent.KEYCODE_PROG_YELLOW);
                break;
            case KeyEvent.KEYCODE_F4:
                event = changeKeyEventCode(event, KeyEvent.KEYCODE_PROG_BLUE);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    event = changeKeyEventCode(event, KeyEvent.KEYCODE_ENTER);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Toggling only on DOWN gives a press's DOWN and UP the same code. The first press
                // sends PLAY for both, and the next sends PAUSE.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    playPaused = !playPaused;
                }
                final int keyCode = playPaused
                        ? KeyEvent.KEYCODE_MEDIA_PLAY
                        : KeyEvent.KEYCODE_MEDIA_PAUSE;
                event = changeKeyEventCode(event, keyCode);
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public CookieManager getCookieManager() {
        // cookieManager is created in createHost, so it exists only after initialization.
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        return cookieManager;
    }
}
