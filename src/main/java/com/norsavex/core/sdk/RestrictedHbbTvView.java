/*
 * Hosts a single HbbTvView child that fills this FrameLayout and exposes a reduced surface over
 * it: init configures the child as not bound to the AIT, installs three internal adapter clients,
 * and then starts it at the given content size. Each adapter forwards selected callbacks to
 * restrictedClient, dropping the ViewBase argument (and, for load errors, the description). Input,
 * IME and accessibility requests go to the child first, falling back to FrameLayout behaviour
 * where the child does not consume them. Most other public methods delegate straight to the child.
 * init asserts the UI thread, and so does changing the client, which can happen before or after
 * init because adapters read the field on every event.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.norsavex.core.shared.MediaComponentsPreferences;
import com.norsavex.core.shared.annotation.StableFvpApi;

/**
 * RestrictedHbbTvView
 *
 * <p> A HbbTV view that is not bound to the AIT and forwards its events to a {@link RestrictedHbbTvClient}.
 */
@StableFvpApi
public class RestrictedHbbTvView extends FrameLayout {
    /**
     * Content size used by the no-argument init(), which calls init(1280, 720).
     */
    public static final int DEFAULT_CONTENT_WIDTH = 1280;
    public static final int DEFAULT_CONTENT_HEIGHT = 720;
    /**
     * Shared by every instance and has no overrides, so each callback does whatever
     * RestrictedHbbTvClient's own defaults do; it stands in whenever no client is set.
     */
    private static final RestrictedHbbTvClient noOpClient = new RestrictedHbbTvClient() {
    };
    /**
     * Never null and read at the moment each event is forwarded, so a client swapped in later
     * receives the next event without re-running init.
     */
    private RestrictedHbbTvClient restrictedClient = noOpClient;
    private final ViewClient viewClient = new ViewClient() {
        @Override
        public void onPageStarted(ViewBase view, String url) {
            restrictedClient.onPageStarted(url);
        }

        @Override
        public void onPageFinished(ViewBase view, String url) {
            restrictedClient.onPageFinished(url);
        }

        @Override
        public void onReceivedError(ViewBase view, int errorCode, String description, String failingUrl) {
            // Only the error code and failing URL reach the restricted client; the description
            // string is not forwarded.
            restrictedClient.onReceivedError(errorCode, failingUrl);
        }

        @Override
        public void onParentalControlQuery(ViewBase view, ParentalControlQuery query) {
            restrictedClient.onParentalControlQuery(query);
        }

        @Override
        public void onReceivedClientCertRequest(ViewBase view, ClientCertRequest request) {
            restrictedClient.onReceivedClientCertRequest(request);
        }

        @Override
        public void onReceivedSslError(ViewBase view, SslErrorHandler handler, SslError error) {
            restrictedClient.onReceivedSslError(handler, error);
        }

        @Override
        public void onRendererProcessGone(ViewBase view) {
            restrictedClient.onRendererProcessGone();
        }
    };
    /**
     * Only console messages and focused-area visibility changes are passed on from the chrome
     * callbacks.
     */
    private final ChromeClient chromeClient = new ChromeClient() {
        @Override
        public void onConsoleMessage(ConsoleMessage message) {
            restrictedClient.onConsoleMessage(message);
        }

        @Override
        public void onFocusedAreaVisibilityChanged(ViewBase view, Rect viewBounds, Rect focusArea) {
            restrictedClient.onFocusedAreaVisibilityChanged(viewBounds, focusArea);
        }
    };
    private final HbbTvClient hbbTvClient = new HbbTvClient() {
        @Override
        public void onAitApplicationNotStarted() {
            restrictedClient.onAitApplicationNotStarted();
        }

        @Override
        public void onApplicationNotStarted() {
            restrictedClient.onApplicationNotStarted();
        }

        @Override
        public void onApplicationStarted(int applicationId, int organisationId, String applicationUrl, boolean isBroadcastRelated, boolean isStartedAutomatically, boolean isTrusted, boolean isActive) {
            restrictedClient.onApplicationStarted(applicationId, organisationId, applicationUrl, isBroadcastRelated, isStartedAutomatically, isTrusted, isActive);
        }

        @Override
        public void onApplicationStopped(int applicationId, int organisationId, String applicationUrl, boolean isBroadcastRelated, boolean willLoadNewApp) {
            restrictedClient.onApplicationStopped(applicationId, organisationId, applicationUrl, isBroadcastRelated, willLoadNewApp);
        }

        @Override
        public void onApplicationVisibilityChanged(int applicationId, int organisationId, String applicationUrl, boolean isBroadcastRelated, boolean isVisible) {
            restrictedClient.onApplicationVisibilityChanged(applicationId, organisationId, applicationUrl, isBroadcastRelated, isVisible);
        }

        @Override
        public void onApplicationKeysetChanged(int applicationId, int organisationId, String applicationUrl, boolean isBroadcastRelated, int keySet, int[] registeredKeyCode) {
            restrictedClient.onApplicationKeysetChanged(applicationId, organisationId, applicationUrl, isBroadcastRelated, keySet, registeredKeyCode);
        }

        @Override
        public void onApplicationLoadTimedOut(int applicationId, int organisationId, String applicationUrl, boolean isBroadcastRelated, HbbTvApplicationLoadTimedOutCallback callback) {
            // The timeout callback is handed through unchanged, so the restricted client is what
            // answers the child's load-timeout decision.
            restrictedClient.onApplicationLoadTimedOut(applicationId, organisationId, applicationUrl, isBroadcastRelated, callback);
        }
    };

    /**
     * Created in the constructor, so it is non-null for the view's whole lifetime; every
     * delegating method relies on that.
     */
    private HbbTvView hbbTvView;

    public RestrictedHbbTvView(Context context) {
        this(context, null);
    }

    public RestrictedHbbTvView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RestrictedHbbTvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The wrapped HbbTvView fills this layout
        hbbTvView = new HbbTvView(context, attrs, defStyleAttr);
        addView(hbbTvView);
        // Making the wrapper focusable in both modes lets it take focus and receive key events,
        // which dispatchKeyEvent then offers to the child.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // The child sees the event first; returning true here stops FrameLayout's default dispatch
        // from running at all.
        if (hbbTvView.dispatchGenericMotionEvent(event))
            return true;
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (hbbTvView.dispatchTouchEvent(event))
            return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (hbbTvView.dispatchKeyEvent(event))
            return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The input connection always comes from the child, with no fallback to FrameLayout, so
        // IME text goes straight to the web content.
        return hbbTvView.onCreateInputConnection(outAttrs);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reports being a text editor if either the child or FrameLayout's default says so.
        if (hbbTvView.onCheckIsTextEditor())
            return true;
        return super.onCheckIsTextEditor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setVisibility(int visibility) {
        // The child's visibility is set along with the wrapper's so both always change together.
        hbbTvView.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        // Accessibility nodes come from the child, so services see its content tree instead of
        // this wrapper's.
        return hbbTvView.getAccessibilityNodeProvider();
    }

    public boolean isInitialized() {
        return hbbTvView.isInitialized();
    }

    public void init() {
        init(DEFAULT_CONTENT_WIDTH, DEFAULT_CONTENT_HEIGHT);
    }

    public void init(int contentWidth, int contentHeight) {
        ThreadUtils.assertOnUiThread();
        // AIT binding and all three clients are set before the child's init, so the child starts
        // already unbound and with its adapters in place.
        hbbTvView.setAitBound(false);
        hbbTvView.setViewClient(viewClient);
        hbbTvView.setChromeClient(chromeClient);
        hbbTvView.setHbbTvClient(hbbTvClient);
        hbbTvView.init(contentWidth, contentHeight);
    }

    public void dispose() {
        hbbTvView.dispose();
    }

    public void pause() {
        hbbTvView.pause();
    }

    public void resume() {
        hbbTvView.resume();
    }

    public void pauseJavascript() {
        hbbTvView.pauseJavascript();
    }

    public void resumeJavascript() {
        hbbTvView.resumeJavascript();
    }

    public void setVolume(float volume) {
        hbbTvView.setVolume(volume);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        hbbTvView.evaluateJavascript(script, resultCallback);
    }

    public void addJavascriptInterface(Object object, String name) {
        hbbTvView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        hbbTvView.removeJavascriptInterface(name);
    }

    public void setRestrictedHbbTvClient(RestrictedHbbTvClient client) {
        ThreadUtils.assertOnUiThread();
        // A null client is replaced by the shared no-op client, which is why the adapters never
        // check restrictedClient for null.
        if (client != null) {
            restrictedClient = client;
        } else {
            restrictedClient = noOpClient;
        }
    }

    public void setUserAgentSuffix(String userAgentSuffix) {
        hbbTvView.setUserAgentSuffix(userAgentSuffix);
    }

    public void loadRestrictedUrlApplication(String applicationUrl) {
        // The child's URL loader is called with its flag fixed to false; callers of this wrapper
        // cannot choose a different value.
        hbbTvView.loadUrlApplication(applicationUrl, false);
    }

    public void terminateApplication() {
        hbbTvView.terminateApplication();
    }

    public HbbTvApplicationInfo getMainApplicationInfo() {
        return hbbTvView.getMainApplicationInfo();
    }

    public void setMediaComponentsPreferences(MediaComponentsPreferences mediaComponentsPreferences) {
        hbbTvView.setMediaComponentsPreferences(mediaComponentsPreferences);
    }
}
