/*
 * Hosts a browser user interface inside an Android view by opening a remote session through the
 * shared Browser client session factory when the base view asks for a host. createHost builds the
 * session, binds two cookie managers to the session's cookie hosts, and keeps the view host that
 * the URL-loading and PID methods use; onDispose releases all of them. Callbacks from the remote
 * side arrive on binder threads, are reposted to the UI thread, and reach the BrowserUiClient only
 * while a session exists. setStartUrl must come before initialization, and the tab, cursor, PID
 * and cookie methods require it; a RemoteException is reported to Browser instead of thrown.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.norsavex.core.shared.BrowserUiSessionParams;
import com.norsavex.core.shared.IBrowserUiSession;
import com.norsavex.core.shared.IBrowserUiViewHost;
import com.norsavex.core.shared.IBrowserUiViewHostClient;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;

/**
 * An Android View for displaying the Browser UI.
 *
 * URLs can be loaded into the Browser UI via loadUrlInNewTab/loadUrlInCurrentTab methods.
 *
 * <p><b>Thread Safety:</b> Unless otherwise noted, all methods require the caller to be on the
 * application's UI thread.</p>
 */
public class BrowserUiView extends ViewBase {
    public static final String DEFAULT_START_URL = "about:blank";

    /**
     * Default client that overrides nothing; it is used until setBrowserUiClient replaces it, so
     * the forwarding callbacks below never need a null check on the client.
     */
    private BrowserUiClient browserUiClient = new BrowserUiClient() {
    };
    /**
     * Read only when createHost builds the session params, so a change after initialization would
     * have no effect; setStartUrl rejects such calls for that reason.
     */
    private String startUrl = DEFAULT_START_URL;

    /**
     * Non-null from a successful createHost until onDispose succeeds; createHost uses it to reject
     * a second initialization, and the callbacks below use it to tell whether the view is still
     * live.
     */
    private IBrowserUiSession session;
    private IBrowserUiViewHost viewHost;
    private CookieManager cookieManager;
    private CookieManager privateBrowsingCookieManager;

    /**
     * AIDL stub passed to the session in the params; each callback hops to the UI thread because
     * incoming remote calls run on a binder thread, and it rechecks session there so events that
     * arrive after onDispose are dropped.
     */
    private final IBrowserUiViewHostClient viewHostClient = new IBrowserUiViewHostClient.Stub() {
        @Override
        public void onExit() {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    browserUiClient.onExit();
                }
            });
        }

        @Override
        public void onVoiceSearch() {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    browserUiClient.onVoiceSearch();
                }
            });
        }

        @Override
        public void onUiReady() {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    browserUiClient.onUiReady();
                }
            });
        }
    };

    public BrowserUiView(Context context) {
        this(context, null);
    }

    public BrowserUiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowserUiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the window token of this view; flags 0 asks for no special hide conditions, and the
     * null ResultReceiver means no result is reported back.
     */
    private void hideKeyboard() {
        getInputMethodManager().hideSoftInputFromWindow(this.getWindowToken(), 0, null);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    // BEGIN package

    @Override
    IViewBaseHost createHost(int width, int height, boolean privateBrowsing,
            String browserContext, IViewBaseHostClient viewBaseHostClient,
            IInputMethodManagerProxy inputMethodManagerProxy) {
        // Called by ViewBase with the layout size, the host-side client and the IME proxy. The
        // order matters: the cookie managers must exist before their hosts are set, and viewHost
        // must be captured before any loadUrl or PID call.
        ThreadUtils.assertOnUiThread();

        if (session != null) {
            throw new IllegalStateException("BrowserUiView already initialized");
        }

        // Only a non-private view with an empty browser context is accepted; for example,
        // privateBrowsing=true or browserContext="x" both end in IllegalArgumentException before
        // any session is created.
        if (!privateBrowsing && browserContext.isEmpty()) {
            cookieManager = new CookieManager();
            privateBrowsingCookieManager = new CookieManager();
        } else {
            throw new IllegalArgumentException("Unsupported browser context configuration");
        }

        try {
            // Every session input, including the start URL and the callback stub above, travels in
            // one params object, so the remote side receives them in a single call.
            BrowserUiSessionParams params = new BrowserUiSessionParams();
            params.contentWidth = width;
            params.contentHeight = height;
            params.viewBaseHostClient = viewBaseHostClient;
            params.inputMethodManagerProxy = inputMethodManagerProxy;
            params.faviconsEnabled = getFaviconsEnabled();
            params.browserUiViewHostClient = viewHostClient;
            params.startUrl = startUrl;
            session = Browser.getInstance().getClientSessionFactory()
                    .createBrowserUiSession(params);
            // A null session from the factory is treated as fatal, so the view is never left with
            // cookie managers but no session.
            if (session == null) {
                throw new RuntimeException("Unable to initialize BrowserUiView");
            }

            // Each cookie manager is bound to its own host from the same session, so the regular
            // and private-browsing cookie stores are reached separately.
            cookieManager.setHost(session.getCookieManagerHost());
            privateBrowsingCookieManager.setHost(
                    session.getPrivateBrowsingCookieManagerHost());
            viewHost = session.getBrowserUiViewHost();

            return session.getViewBaseHost();
        } catch (RemoteException ex) {
            // A lost browser process is reported to Browser, and control falls through to return
            // null, so the caller gets no host.
            Browser.getInstance().handleBrowserProcessGone(ex);
        }

        return null;
    }

    @Override
    void onDispose() {
        // Cookie managers are detached first, which makes their pending async callbacks drop
        // results because those callbacks check host; the view host reference is then cleared
        // before the remote session is disposed.
        ThreadUtils.assertOnUiThread();

        cookieManager.releaseHost();
        privateBrowsingCookieManager.releaseHost();

        viewHost = null;
        try {
            session.dispose();
            // Cleared only after dispose succeeds; once this is null, the callbacks in
            // viewHostClient stop forwarding to browserUiClient.
            session = null;
        } catch (RemoteException ex) {
            // On failure the exception goes to notifyBrowserProcessGone and session keeps its
            // previous value.
            Browser.getInstance().notifyBrowserProcessGone(ex);
        }
    }

    // END package

    /**
     * Sets the URL loaded when the UI starts. Must be called before the view is initialized.<br>
     * Default is {@link #DEFAULT_START_URL}
     *
     * @param url URL to be loaded.
     * @throws IllegalStateException if BrowserUiView is already initialized.
     */
    public void setStartUrl(String url) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        startUrl = url;
    }

    /**
     * Set a BrowserUiClient which will receive callbacks for browser UI related
     * events.
     *
     * @param client A BrowserUiClient. Cannot be null. If not set,
     * BrowserUiView will provide a default implementation.
     */
    public void setBrowserUiClient(BrowserUiClient client) {
        ThreadUtils.assertOnUiThread();

        // Null is rejected so browserUiClient always holds a client for the forwarding callbacks;
        // unlike setStartUrl, this may be called before or after initialization.
        throwIfNull(client);
        this.browserUiClient = client;
    }

    /**
     * Shows virtual mouse cursor.
     *
     * @throws IllegalStateException if not yet initialized.
     */
    public void showVirtualCursor() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        getVirtualCursor().show();
    }

    /**
     * Hides virtual mouse cursor.
     *
     * @throws IllegalStateException if not yet initialized.
     */
    public void hideVirtualCursor() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        getVirtualCursor().hide();
    }

    /**
     * @return True if the virtual cursor is visible, false otherwise.
     * @throws IllegalStateException if not yet initialized.
     */
    public boolean isVirtualCursorVisible() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        return getVirtualCursor().isVisible();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ThreadUtils.assertOnUiThread();

        // Hide the soft keyboard when a touch is released.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            hideKeyboard();
        }

        // The event always reaches the base class. ACTION_UP from getActionMasked is sent only
        // when the last pointer lifts, so a second finger leaving during multi-touch does not
        // close the keyboard.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Load a URL into the current tab.
     *
     * @param url The URL to load.
     * @throws IllegalStateException if BrowserUiView is not yet initialized.
     */
    public void loadUrlInCurrentTab(String url) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // Uses the view host captured in createHost; if the browser process is gone, the
            // failure is reported and the URL is not loaded.
            viewHost.loadUrlInCurrentTab(url);
        } catch (RemoteException ex) {
            Browser.getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Load a URL into the new tab.
     *
     * @param url The URL to load.
     * @throws IllegalStateException if BrowserUiView is not yet initialized.
     */
    public void loadUrlInNewTab(String url) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            viewHost.loadUrlInNewTab(url);
        } catch (RemoteException ex) {
            Browser.getInstance().handleBrowserProcessGone(ex);
        }
    }

    /**
     * Returns UI Renderer process PID
     */
    public int getUiRendererPID() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            // 0 is returned only after a RemoteException has been reported; 0 is never the PID of
            // an app process, so it marks a failed query.
            return viewHost.getUiRendererPID();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }

        return 0;
    }

    /**
     * Returns currently active tab renderer PID.
     */
    public int getActiveTabRendererPID() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            return viewHost.getActiveTabRendererPID();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }

        return 0;
    }

    /**
     * Return the CookieManager of this view instance.
     *
     * @return the CookieManager of this view instance.
     * @throws IllegalStateException if BrowserUiView is not yet initialized.
     */
    @Override
    public CookieManager getCookieManager() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // Returns the manager bound to the session's regular cookie host; this view never calls
        // allowDispose, so a caller's dispose() on it throws UnsupportedOperationException.
        return cookieManager;
    }

    /**
     * Return the "private" CookieManager of this view instance.
     *
     * @return the private browsing CookieManager of this view instance.
     * @throws IllegalStateException if BrowserUiView is not yet initialized.
     */
    public CookieManager getPrivateBrowsingCookieManager() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // Bound to the session's private-browsing cookie host, a store separate from
        // getCookieManager's, and likewise not disposable by callers.
        return privateBrowsingCookieManager;
    }
}
