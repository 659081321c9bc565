package com.norsavex.core.sdk;

import android.content.Context;
import android.graphics.Point;
import android.os.RemoteException;
import android.util.AttributeSet;

import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.IWebSession;
import com.norsavex.core.shared.IWebViewHost;
import com.norsavex.core.shared.IWebViewHostClient;
import com.norsavex.core.shared.ParcelableArrayOfByteArrays;
import com.norsavex.core.shared.WebContext;
import com.norsavex.core.shared.WebResourceRequest;
import com.norsavex.core.shared.WebResourceResponse;
import com.norsavex.core.shared.WebSessionParams;
import com.norsavex.core.shared.annotation.UnstableApi;

import java.util.Map;

/**
 * A View that displays web pages.
 */
public class WebView extends ViewBase {
    private static final String TAG = "tvsdk_WebView";

    private IWebSession webSession;
    private IWebViewHost webViewHost;
    /**
     * This is held only from init until createHost builds the session, and is cleared once the
     * session exists.
     */
    private WebContext pendingWebContext;
    private CookieManager cookieManager;
    /**
     * Only createHost reads this, so changing it after initialization has no effect.
     */
    private boolean addDeviceModelSuffixToUaString = true;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public WebView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * @param webContext WebContext used by created WebView.
     *
     * Initializes WebView.
     *
     */
    public final void init(WebContext webContext) {
        ThreadUtils.assertOnUiThread();
        pendingWebContext = webContext;
        // The default content size is 1280 by 720.
        init(DEFAULT_CONTENT_WIDTH, DEFAULT_CONTENT_HEIGHT, webContext);
    }

    /**
     * @param width Initial WebView width.
     * @param height Initial WebView height.
     * @param webContext WebContext used by created WebView.
     *
     * Initializes WebView.
     *
     */
    public final void init(int width, int height, WebContext webContext) {
        ThreadUtils.assertOnUiThread();
        // createHost reads this field when it builds WebSessionParams.
        pendingWebContext = webContext;
        super.init(width, height);
    }

    /**
     * Builds the remote web session from the pending settings and returns its view host. It throws
     * if a session already exists or the factory returns none, and returns null if the browser
     * process is gone.
     */
    @Override
    IViewBaseHost createHost(int width, int height, boolean privateBrowsing, String browserContext, IViewBaseHostClient viewBaseHostClient, IInputMethodManagerProxy inputMethodManagerProxy) {
        ThreadUtils.assertOnUiThread();
        // A second host creation on the same view is refused.
        if (webSession != null) {
            throw new IllegalStateException("WebView already initialized");
        }
        // This is created before the remote call, so it exists even when session creation fails.
        // Its host is attached only after success.
        cookieManager = new CookieManager();
        try {
            WebSessionParams params = new WebSessionParams();
            params.addDeviceModelSuffixToUaString = addDeviceModelSuffixToUaString;
            params.contentWidth = width;
            params.contentHeight = height;
            params.viewBaseHostClient = viewBaseHostClient;
            params.inputMethodManagerProxy = inputMethodManagerProxy;
            params.faviconsEnabled = getFaviconsEnabled();
            params.privateBrowsing = privateBrowsing;
            params.browserContext = browserContext;
            params.webViewHostClient = webViewHostClient;
            params.webContext = pendingWebContext;
            // Every session setting, including the WebContext and the UA suffix flag, is fixed at
            // this point.
            webSession = Browser.getInstance().getClientSessionFactory().createWebSession(params);
            if (webSession == null) {
                throw new RuntimeException("Unable to initialize WebView");
            }
            // This is cleared only on success, so a failed attempt keeps the context.
            pendingWebContext = null;
            cookieManager.setHost(webSession.getCookieManagerHost());
            webViewHost = webSession.getWebViewHost();
            return webSession.getViewBaseHost();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
            // After a lost browser process no host is returned, and webSession stays null.
            return null;
        }
    }

    @Override
    void onDispose() {
        ThreadUtils.assertOnUiThread();
        webViewHost = null;
        cookieManager.releaseHost();
        try {
            webSession.dispose();
            // This is cleared only when dispose returns. If dispose throws, webSession keeps its
            // value and the client callbacks below still pass their null check.
            webSession = null;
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

    public String getTitle() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // Each remote call here hands a lost browser process to Browser and then returns a neutral
        // value: null, false or 1.0.
        try {
            return webViewHost.getTitle();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
            return null;
        }
    }

    public String getUrl() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            return webViewHost.getUrl();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
            return null;
        }
    }

    public void loadUrl(String url) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // Same as the two-argument form with no header map.
            webViewHost.loadUrl(url, null);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Loads the given URL with additional HTTP headers.
     *
     * @param url URL to load.
     * @param additionalHttpHeaders Additional HTTP headers for the request.
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.loadUrl(url, additionalHttpHeaders);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Posts the specified data to the given URL.
     *
     * @param url       URL to post.
     * @param postData  Post data.
     */
    public void postUrl(String url, byte[] postData) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.postUrl(url, postData);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Reloads the current URL.
     */
    public void reload() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.reload();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Stops the current document loading.
     */
    public void stopLoading() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.stopLoading();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Sets Virtual Cursor position.
     *
     * @param x position in x coordinate.
     * @param y position in y coordinate.
     */
    public void setVirtualCursorPosition(final int x, final int y) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.setVirtualCursorPosition(x, y);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Sends a mouse click with the given mouse button at position (x,y)
     *
     * @param button Button type.
     * @param x position in x coordinate.
     * @param y position in y coordinate.
     */
    public void clickVirtualCursor(final int button, final int x, final int y) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.clickVirtualCursor(button, x, y);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * @param steps goes forwards in navigation when steps > 0 , backwards in
     * navigation when steps < 0
     * @return true if there is a navigation history entry the given number of steps away, false otherwise.
     */
    public boolean canGoBackOrForward(int steps) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            return webViewHost.canGoBackOrForward(steps);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
            return false;
        }
    }

    /**
     * @return true if there is a navigation bidirection list entry for the currently displayed page.
     */
    public boolean canGoBack() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // Same as canGoBackOrForward(-1).
            return webViewHost.canGoBackOrForward(-1);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
            return false;
        }
    }

    /**
     * @return true if there is a forward navigation bidirection list entry for the currently displayed page.
     */
    public boolean canGoForward() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // Same as canGoBackOrForward(1).
            return webViewHost.canGoBackOrForward(1);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
            return false;
        }
    }

    /**
     * @param steps Number of steps
     *              Goes to next page when step > 0 , to previous page when steps < 0.
     */
    public void goBackOrForward(int steps) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.goBackOrForward(steps);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Goes to previous page.
     */
    public void goBack() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // Same as goBackOrForward(-1).
            webViewHost.goBackOrForward(-1);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Goes to next page.
     */
    public void goForward() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.goBackOrForward(1);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Deletes the entire bidirection list.
     * Current page is kept.
     */
    public void clearHistory() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.clearHistory();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Deletes the cache.
     *
     * @param includeDiskFiles if set disk files should be cleared too.
     */
    public void clearCache(boolean includeDiskFiles) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.clearCache(includeDiskFiles);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Clears SSL preferences table.
     */
    public void clearSslPreferences() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.clearSslPreferences();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Get the SSL certificate for the main top-level page or null if there is no certificate (the site is not secure).
     *
     * @return the SSL certificate for the currently viewed page.
     */
    public SslCertificate getCertificate() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // The certificate crosses the process boundary as DER-encoded bytes.
            return SslCertificate.fromDerBytes(webViewHost.getCertificate());
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
            return null;
        }
    }

    /**
     * Get text zoom factor (zoom level) of page.
     *
     * @return
     * zoom level of rendered page.
     */
    public double getPageZoom() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            return webViewHost.getPageZoom();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
            // Unit zoom is returned when the browser process is gone.
            return 1.0;
        }
    }

    /**
     * Set text zoom factor (zoom level) of page.
     *
     * @param zoomFactor Text zoom factor (zoom level).
     */
    public void setPageZoom(double zoomFactor) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.setPageZoom(zoomFactor);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Set default page zoom factor (zoom level).
     *
     * @param zoomFactor Page zoom factor (zoom level).
     */
    @UnstableApi
    public void setDefaultPageZoom(double zoomFactor) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            webViewHost.setDefaultPageZoom(zoomFactor);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Get the chain of SSL certificates.
     *
     * @return the chain of SSL certificates or null if there is none.
     */
    public SslCertificate[] getCertificateChain() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            ParcelableArrayOfByteArrays certificateChain = webViewHost.getCertificateChain();
            // A null payload means there is no chain and gives null. An empty payload gives an
            // empty array.
            if (certificateChain.getPayload() == null) {
                return null;
            }
            SslCertificate[] result = new SslCertificate[certificateChain.getPayload().length];
            for (int i = 0; i < certificateChain.getPayload().length; i++) {
                // The host's chain order is kept.
                result[i] = SslCertificate.fromDerBytes(certificateChain.getPayload()[i]);
            }
            return result;
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
            return null;
        }
    }

    /**
     * Check if the current scroll offset is at the top
     *
     * @return true if current scroll offset is at the top, false otherwise
     */
    public boolean isScrollOffsetAtTop() {
        // Unlike the calls above, this method and the three below make neither the thread check
        // nor the initialization check. They use webViewHost as it stands.
        try {
            return webViewHost.isScrollOffsetAtTop();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
            return false;
        }
    }

    /**
     * Asks the browser engine to scroll the page by the given amount.
     *
     * @param newX horizontal scroll amount.
     * @param newY vertical scroll amount.
     */
    @UnstableApi
    public void internalScrollBy(int newX, int newY) {
        try {
            webViewHost.scrollBy(newX, newY);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Exit fullscreen mode, if currently in fullscreen mode.
     */
    public void exitFullscreen() {
        try {
            webViewHost.exitFullscreen();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Sets process priority of rendering process
     *
     * @param important whether to set process as important
     */
    @UnstableApi
    public void setProcessAsImportant(boolean important) {
        try {
            webViewHost.setProcessAsImportant(important);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Decides whether to add device model as uaString suffix.
     * Setting is applied when the WebView is initialized.
     *
     * @param value whether to add device model as ua string suffix
     */
    @UnstableApi
    public void setAddDeviceModelSuffixToUaString(boolean value) {
        addDeviceModelSuffixToUaString = value;
    }

    /**
     * Receives callbacks from the browser process. Each one goes through ThreadUtils.runOnUiThread and drops
     * the event while webSession is null, whether before the session exists or after a successful
     * disposal.
     */
    private final IWebViewHostClient webViewHostClient = new IWebViewHostClient.Stub() {
        @Override
        public void onReceivedHttpError(final WebResourceRequest webResourceRequest, final WebResourceResponse webResourceResponse) {
            ThreadUtils.runOnUiThread(() -> {
                if (webSession == null) {
                    return;
                }
                getViewClient().onReceivedHttpError(WebView.this, webResourceRequest, webResourceResponse);
            });
        }

        @Override
        public void onCreateWindow(final boolean isDialog, final boolean isUserGesture, final WebContext webContext) {
            ThreadUtils.runOnUiThread(() -> {
                if (webSession == null || webViewHost == null) {
                    return;
                }
                // When the chrome client declines the new window, the browser side is told the
                // request was cancelled.
                if (!getChromeClient().onCreateWindow(WebView.this, isDialog, isUserGesture, webContext)) {
                    try {
                        webViewHost.onCreateWindowCancelled(webContext);
                    } catch (RemoteException e) {
                        Browser.getInstance().handleBrowserProcessGone(e);
                    }
                }
            });
        }

        @Override
        public void onVisibleSSLStateChanged(final int securityLevelId) {
            ThreadUtils.runOnUiThread(() -> {
                if (webSession == null) {
                    return;
                }
                getViewClient().onVisibleSSLStateChanged(securityLevelId);
            });
        }

        @Override
        public void onHandleContextMenu(final int x, final int y, final String link) {
            ThreadUtils.runOnUiThread(() -> {
                if (webSession == null) {
                    return;
                }
                // Coordinates are wrapped into a Point for the view client.
                getViewClient().onHandleContextMenu(new Point(x, y), link);
            });
        }
    };
}
