package com.norsavex.core.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.IAccessibilityNodeProviderHost;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.MediaComponentsPreferences;
import com.norsavex.core.shared.MediaObjectInfo;
import com.norsavex.core.shared.MediaObjectTrack;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TraceAdapter;
import com.norsavex.core.shared.annotation.UnstableApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A view which displays web content rendered by an underlying browser instance, exposing APIs and UI
 * callbacks similar to {@link android.webkit.WebView}.
 */
abstract public class ViewBase extends FrameLayout {
    //==================================================================================================================
    // Public constants

    /**
     * The default width of the viewport.
     */
    final static public int DEFAULT_CONTENT_WIDTH = 1280;

    /**
     * The default height of the viewport.
     */
    final static public int DEFAULT_CONTENT_HEIGHT = 720;

    //==================================================================================================================
    // Constants

    private static final String LOG_TAG = "tvsdk_ViewBase";

    //==================================================================================================================
    // Listeners

    public abstract CookieManager getCookieManager();

    /**
     * Routes generic motion input. Joystick events are refused, the autofill UI gets the first
     * chance, and the browser host gets the rest. If the browser process is gone, the event counts
     * as unhandled.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        ThreadUtils.assertOnUiThread();

        // Ignore joystick events to allow them to be intercepted at a higher level.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) > 0) {
            return false;
        }

        // If the host is already dead, just pass the event to the base class.
        if (null == host) {
            return super.dispatchGenericMotionEvent(event);
        }

        // Host is non-null here, so init has already created autofillUi. The autofill UI is
        // checked before the host so an open suggestion list consumes the input.
        if (getAutoFillUiEnabled() && autofillUi.dispatchGenericMotionEvent(event)) {
            return true;
        }
        try {
            return host.dispatchGenericMotionEvent(event);
        } catch (RemoteException e) {
            // The lost process is only reported here. The method then returns false, so the event
            // stays unconsumed.
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
        return false;
    }

    /**
     * Same routing as dispatchGenericMotionEvent. The difference is that a remote failure falls
     * back to the FrameLayout handling instead of returning false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ThreadUtils.assertOnUiThread();

        // Ignore joystick events to allow them to be intercepted at a higher level.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) > 0) {
            return false;
        }

        // If the host is already dead, just pass the event to the base class.
        if (null == host) {
            return super.dispatchTouchEvent(event);
        }

        if (getAutoFillUiEnabled() && autofillUi.dispatchTouchEvent(event)) {
            return true;
        }
        try {
            return host.dispatchTouchEvent(event);
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
        // After a remote failure the touch is still offered to this layout's children rather than
        // dropped.
        return super.dispatchTouchEvent(event);
    }

    /**
     * The Unicode character is taken from the event itself. Callers that need a different
     * character use dispatchKeyEventWithUnicode directly.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ThreadUtils.assertOnUiThread();
        final int unicodeChar = event.getUnicodeChar();
        return dispatchKeyEventWithUnicode(event, unicodeChar);
    }

    /**
     * Lets a caller pass a character that differs from event.getUnicodeChar(). The host receives
     * both the event and this character.
     */
    boolean dispatchKeyEventWithUnicode(KeyEvent event, int unicodeChar) {
        ThreadUtils.assertOnUiThread();

        // If the host is already dead, just pass the event to the base class.
        if (null == host) {
            return super.dispatchKeyEvent(event);
        }

        if (getAutoFillUiEnabled() && autofillUi.dispatchKeyEvent(event)) {
            return true;
        }
        try {
            return host.dispatchKeyEvent(event, unicodeChar);
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * While initialized, text input goes through the proxy factory bound to the host in init.
     * Before init or after dispose, the FrameLayout default applies.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        ThreadUtils.assertOnUiThread();
        if (host == null) {
            return super.onCreateInputConnection(outAttrs);
        }
        return inputConnectionProxyFactory.onCreateInputConnection(getContext(), outAttrs);
    }

    /**
     * Valid only between init and dispose. The factory is bound to the host that was current at
     * init.
     */
    public InputConnectionProxyFactory getInputConnectionProxyFactory() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        return inputConnectionProxyFactory;
    }

    /**
     * Asks the browser whether its focused element accepts text. The FrameLayout answer is used
     * when there is no host or the call fails.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        ThreadUtils.assertOnUiThread();
        if (host != null) {
            try {
                return host.onCheckIsTextEditor();
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
            }
        }
        return super.onCheckIsTextEditor();
    }

    /**
     * Works out how much of this view lies inside the window's visible frame. The host gets a clip
     * rectangle in view coordinates, or null when fully visible, and only when the clip changes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ThreadUtils.assertOnUiThread();

        getWindowVisibleDisplayFrame(windowVisibleRect);
        getGlobalVisibleRect(globalVisibleRect);
        // getGlobalVisibleRect clips to the parents. Resetting right and bottom from the view size
        // makes the rect cover the whole view from its visible top-left, so contains() below can
        // detect overflow.
        globalVisibleRect.right = globalVisibleRect.left + getWidth();
        globalVisibleRect.bottom = globalVisibleRect.top + getHeight();

        boolean clipRectChanged = false;
        if (!windowVisibleRect.contains(globalVisibleRect)) {
            // The view is partially outside of the window - clip it, in view coordinates.
            int left = globalVisibleRect.left;
            int top = globalVisibleRect.top;
            // Example: window frame (0,0,1920,1080) and a 1280x720 view at (1600,900) give a
            // global rect (1600,900,2880,1620). The intersection is (1600,900,1920,1080), which
            // after offsetting becomes the clip (0,0,320,180).
            if (globalVisibleRect.intersect(windowVisibleRect)) {
                globalVisibleRect.offset(-left, -top);
            }
            // Only a real change is flagged, so updateClipRect is not sent on every measure pass.
            if (!rectsEqual(clipRect, globalVisibleRect)) {
                clipRect.set(globalVisibleRect);
                clipRectChanged = true;
            }
        } else if (!clipRect.isEmpty()) {
            // The view fits again, so the old clip is cleared and that change is reported once.
            clipRect.setEmpty();
            clipRectChanged = true;
        }

        if (clipRectChanged && host != null) {
            try {
                // An empty clip is sent as null, meaning no clipping.
                host.updateClipRect(!clipRect.isEmpty() ? clipRect : null);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
            }
        }
    }

    /**
     * Reports the view's screen-space bounds to the browser, but only when the size changes. A
     * move without a size change is not reported here.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ThreadUtils.assertOnUiThread();
        updateScreenOffset();
        // width and height hold the last size sent to the host. Example: offset (100,50) with a
        // 1280x720 layout sends Rect(100,50,1380,770).
        if (host != null && (right - left != width || bottom - top != height)) {
            width = right - left;
            height = bottom - top;
            try {
                host.updateSize(new Rect(
                        screenOffset.x,
                        screenOffset.y,
                        screenOffset.x + width,
                        screenOffset.y + height));
                if (renderingTarget != null) {
                    // The main rendering target always fills the view from its own origin,
                    // whatever the screen offset.
                    renderingTarget.setBounds(0, 0, width, height);
                }
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
            }
        }
    }

    /**
     * Focus is forwarded to the browser only after setFocusTrackingEnabled(true) and while
     * initialized.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        ThreadUtils.assertOnUiThread();
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (focusTrackingEnabled && host != null) {
            try {
                host.setClientFocus(gainFocus);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
            }
        }
    }

    /**
     * The main rendering target mirrors this view's visibility. It is null before init and while
     * an external surface is in use.
     */
    @Override
    public void setVisibility(int visibility) {
        ThreadUtils.assertOnUiThread();
        if (renderingTarget != null) {
            renderingTarget.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        ThreadUtils.assertOnUiThread();
        return accessibilityNodeProvider;
    }

    /**
     * Replaces the proxy installed by init. A provider set before init is overwritten by init, and
     * dispose clears it.
     */
    public void setAccessibilityNodeProvider(AccessibilityNodeProvider provider) {
        ThreadUtils.assertOnUiThread();
        accessibilityNodeProvider = provider;
    }

    //==================================================================================================================
    // Fields

    private int getAccessibilityNodeWindowId() {
        // The window id is read from a temporary AccessibilityNodeInfo, which is recycled at once
        // to return it to the pool.
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(this);
        int windowId = info.getWindowId();
        info.recycle();
        return windowId;
    }

    private int getAccessibilityViewIdCompat() {
        try {
            // The method is resolved by reflection on each call. Any lookup or invocation failure
            // is logged and yields View.NO_ID.
            Method getAccessibilityViewIdMethod = View.class.getMethod("getAccessibilityViewId");
            return (Integer) getAccessibilityViewIdMethod.invoke(this);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.e(LOG_TAG, "Failed to get accessibility view id", e);
        }
        return View.NO_ID;
    }

    /**
     * Lets the accessibility proxy fetch the browser's node provider on demand. Returns null when
     * the view is not initialized or the remote call fails.
     */
    private final AccessibilityNodeProviderProxy.Client accessibilityNodeProviderClient = new AccessibilityNodeProviderProxy.Client() {
        @Override
        public IAccessibilityNodeProviderHost getAccessibilityNodeProviderHost() {
            if (null != host) {
                try {
                    return host.getAccessibilityNodeProviderHost(getAccessibilityNodeWindowId(), getAccessibilityViewIdCompat());
                } catch (RemoteException e) {
                    Browser.getInstance().notifyBrowserProcessGone(e);
                }
            }
            return null;
        }

        @Override
        public ViewGroup getView() {
            return ViewBase.this;
        }
    };

    /**
     * Created once per view and passed to createHost. It is reused if the view is initialized
     * again after dispose.
     */
    private final IViewBaseHostClient hostClient = new ViewBaseHostClient(this);

    /**
     * Reused buffer for getLocationOnScreen, avoiding an allocation on every layout.
     */
    private final int[] locationOnScreen = new int[2];

    /**
     * Interface of the underlying browser instance; null when not initialized
     */
    IViewBaseHost host;

    /**
     * Custom InputConnection
     */
    private InputConnectionProxyFactory inputConnectionProxyFactory;

    /**
     * Keeps the client's accessibility node provider
     */
    private AccessibilityNodeProvider accessibilityNodeProvider;

    /**
     * Container for the rendering targets of video surfaces
     */
    FrameLayout container;

    /**
     * Client of the rendering target associated with the main stream.
     */
    private RenderingTarget.Client surfaceClient;

    /**
     * Rendering target associated with main stream (or null if external surface is set)
     */
    private RenderingTarget renderingTarget;

    /**
     * Active rendering targets associated with video surfaces.
     * The keys are surface ids.
     */
    final HashMap<Long, RenderingTarget> renderingTargets = new HashMap<>();

    /**
     * Idle rendering targets associated with video surfaces that can be reused.
     */
    final HashSet<RenderingTarget> idleRenderingTargets = new HashSet<>();

    /**
     * Responsible for the autofill.
     */
    ViewBaseAutofillUi autofillUi;

    /**
     * Used mainly to handle  <code>&lt;select&gt;</code>.
     */
    ViewBaseSelectPopup selectPopup;

    /**
     * Implementation of the custom cursor support
     */
    VirtualCursor virtualCursor;

    /**
     * Generates wrappers for Java object exported to Javascript
     */
    JavascriptInterfaceHandler javascriptInterfaceHandler;

    private IInputMethodManagerProxy inputMethodManagerProxy;

    /**
     * View client callbacks
     */
    ViewClient viewClient = new ViewClient() {};

    /**
     * Chrome client callbacks
     */
    ChromeClient chromeClient = new ChromeClient() {};

    /**
     * Temporarily stores application window visible area coordinates in onMeasure
     */
    private final Rect windowVisibleRect = new Rect();
    /**
     * Temporarily stores viewport visible area coordinates in onMeasure
     */
    private final Rect globalVisibleRect = new Rect();
    /**
     * Stores the calculated clipping rectangle; empty when no clipping is needed
     */
    private final Rect clipRect = new Rect();

    /**
     * Used to check whether the size was really changed in onLayout
     */
    private int width, height;

    /**
     * Position of this view on screen - see {@link #updateScreenOffset}
     */
    private Point screenOffset = new Point();

    /**
     * Read whenever a SurfaceView target is created for the main stream, in init and in
     * setExternalSurface(null). It can only be set before init.
     */
    private boolean zOrderOnTop;

    /**
     * Used to check that interleaved api calls are not generated by the browser
     */
    Integer pendingTransactionId;
    /**
     * Reassembles JavaScript interface arguments that arrive split across several host calls. It
     * yields a Bundle only when the last chunk arrives.
     */
    final ChunkedTransactionHelper chunkedTransactionHelper = new ChunkedTransactionHelper();

    /**
     * Delay before releasing video rendering targets which are not used anymore.
     */
    int renderingTargetDisposeDelay;

    /**
     * Last window visible frame seen by the global layout listener. It is created in init.
     */
    private Rect lastDisplayFrame;

    /**
     * The global layout listener added by init and removed by dispose.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Determines whether favicons will be reported in {@link ChromeClient#onReceivedIcon}
     */
    private boolean faviconsEnabled;

    /**
     * Null means the Browser-wide defaults from BrowserInfo apply. Both overrides can only be set
     * before init.
     */
    private Boolean useTextureViewOverride;
    private Boolean useTextureViewForVideoOverride;

    /**
     * Off by default. While off, focus changes are not sent to the host.
     */
    private boolean focusTrackingEnabled;

    /**
     * Set to true by the constructor. It is read on every input dispatch and when the host asks to
     * show autofill suggestions.
     */
    private boolean autoFillUiEnabled;

    /**
     * Must be set before init, because it is handed to createVirtualCursor only there.
     */
    private VirtualCursor.Client virtualCursorClient;

    //==================================================================================================================
    // Initialization

    public ViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ThreadUtils.assertOnUiThread();

        // Focusable with and without touch mode so the view can take focus and receive key events
        // either way.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The autofill UI is enabled by default. Callers can turn it off at any time.
        setAutoFillUiEnabled(true);
    }

    public boolean isInitialized() {
        ThreadUtils.assertOnUiThread();
        return host != null;
    }

    /**
     * Sets a custom {@link InputMethodManagerProxy} implementation to be used by this ViewBase.
     * @param handle {@link InputMethodManagerProxy.RemoteHandle} to the remote object.
     *               If null, a default implementation will be used.
     */
    public final void setInputMethodManagerProxy(InputMethodManagerProxy.RemoteHandle handle) {
        // Can be called before or after init. A null handle, or a handle whose proxy is null,
        // installs a default proxy that drives the on-screen keyboard through this view and the
        // ChromeClient.
        ThreadUtils.assertOnUiThread();
        inputMethodManagerProxy = handle != null ? handle.getProxy() : null;
        if (inputMethodManagerProxy == null) {
            inputMethodManagerProxy = new InputMethodManagerProxy(new InputMethodManagerProxy.InputManagerProxyDelegate() {
                @Override
                public View getView() {
                    // The default proxy only exposes this view while a host exists.
                    if (host == null) {
                        return null;
                    }
                    return ViewBase.this;
                }

                @Override
                public boolean shouldSuppressOnScreenKeyboard(View view) {
                    return ViewBase.this.chromeClient.shouldSuppressOnScreenKeyboard(ViewBase.this);
                }
            }).getProxy();
        }
        // Before init the proxy is only stored, and createHost receives it in init.
        if (host != null) {
            try {
                host.setInputMethodManagerProxy(inputMethodManagerProxy);
            } catch (RemoteException e) {
                Browser.getInstance().handleBrowserProcessGone(e);
            }
        }
    }

    /**
     * Initializes the underlying browser instance using the default viewport dimensions (specified with {@link ViewBase#DEFAULT_CONTENT_WIDTH} and {@link ViewBase#DEFAULT_CONTENT_HEIGHT}).
     *
     * @throws IllegalStateException If Browser instance was already initialized for this object
     *
     * @see ViewBase#DEFAULT_CONTENT_WIDTH
     * @see ViewBase#DEFAULT_CONTENT_HEIGHT
     */
    final public void init() {
        ThreadUtils.assertOnUiThread();
        init(DEFAULT_CONTENT_WIDTH, DEFAULT_CONTENT_HEIGHT, false, "");
    }

    /**
     * Initializes the underlying browser instance using the default viewport dimensions (specified with {@link ViewBase#DEFAULT_CONTENT_WIDTH} and {@link ViewBase#DEFAULT_CONTENT_HEIGHT}).
     *
     * @param isPrivateMode whether the browser should be in a private mode.
     * @param browserContext identifies the data partition to be used.
     * @throws IllegalStateException If Browser instance was already initialized for this object
     *
     * @see ViewBase#DEFAULT_CONTENT_WIDTH
     * @see ViewBase#DEFAULT_CONTENT_HEIGHT
     */
    final public void init(boolean isPrivateMode, String browserContext) {
        ThreadUtils.assertOnUiThread();
        init(DEFAULT_CONTENT_WIDTH, DEFAULT_CONTENT_HEIGHT, isPrivateMode, browserContext);
    }

    /**
     * Initializes the underlying browser instance using the given viewport dimensions.
     *
     * @param contentWidth desired viewport width; must be greater than zero
     * @param contentHeight desired viewport height; must be greater than zero
     *
     * @throws IllegalArgumentException In case viewport dimensions are non-positive and could not be applied
     * @throws IllegalStateException If Browser instance was already initialized for this object
     */
    final public void init(int contentWidth, int contentHeight) {
        ThreadUtils.assertOnUiThread();
        init(contentWidth, contentHeight, false, "");
    }


    /**
     * Initializes the underlying browser instance using the given viewport dimensions.
     *
     * @param contentWidth desired viewport width; must be greater than zero
     * @param contentHeight desired viewport height; must be greater than zero
     * @param isPrivateMode whether the browser should be in a private mode.
     * @param browserContext identifies the data partition to be used.
     * @throws IllegalArgumentException In case viewport dimensions are non-positive and could not be applied
     * @throws IllegalStateException If Browser instance was already initialized for this object
     */
    final public void init(int contentWidth, int contentHeight, boolean isPrivateMode, String browserContext) {
        ThreadUtils.assertOnUiThread();

        // Checked first, so a second init fails before argument validation or any resource is
        // created.
        throwIfAlreadyInitialized();

        if (contentWidth <= 0) {
            throw new IllegalArgumentException("contentWidth must be greater than zero");
        }
        if (contentHeight <= 0) {
            throw new IllegalArgumentException("contentHeight must be greater than zero");
        }

        // createHost needs a proxy. The default is installed unless the caller already set one.
        if (inputMethodManagerProxy == null) {
            setInputMethodManagerProxy(null);
        }

        TraceAdapter.beginSection("ViewBase.initHost");
        this.host = createHost(contentWidth, contentHeight, isPrivateMode, browserContext, hostClient, inputMethodManagerProxy);

        TraceAdapter.endSection();

        if (this.host == null) {
            // No host was created. Don't create any other resources.
            return;
        }

        TraceAdapter.beginSection("ViewBase.init");

        // These wrappers are bound to the new host. They are created only once createHost has
        // returned one.
        inputConnectionProxyFactory = new InputConnectionProxyFactory(this.host);
        accessibilityNodeProvider = new AccessibilityNodeProviderProxy(accessibilityNodeProviderClient);
        javascriptInterfaceHandler = new JavascriptInterfaceHandler(this.host);

        // Holds the rendering targets of video surfaces.
        container = new FrameLayout(getContext());
        // container is added before autofillUi. FrameLayout draws later children on top, so
        // autofill suggestions appear above video surfaces.
        addView(container);

        // Read once per init. removeVideoSurface releases targets immediately when this is 0.
        renderingTargetDisposeDelay = getDisposeDelay();

        this.surfaceClient = new RenderingTarget.Client() {
            @Override
            public void onSurfaceChanged(Surface surface, int format, int width, int height) {
                try {
                    ViewBase.this.host.setSurface(surface, format, width, height);
                } catch (RemoteException e) {
                    Browser.getInstance().notifyBrowserProcessGone(e);
                }
            }
        };

        // The TextureView or SurfaceView choice is fixed here. This is why the override setters
        // reject calls after init.
        if (isTextureViewEnabled()) {
            renderingTarget = new TextureViewRenderingTarget(this, surfaceClient);
        } else {
            renderingTarget = new SurfaceViewRenderingTarget(this, surfaceClient,
                    zOrderOnTop ? SurfaceViewRenderingTarget.zOrderOnTop : SurfaceViewRenderingTarget.zOrderMediaOverlay, false);
        }

        // Handles autofill ui
        autofillUi = new ViewBaseAutofillUi(getContext(), ViewBase.this.host);
        addView(autofillUi, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        selectPopup = new ViewBaseSelectPopup(getContext(), ViewBase.this.host);

        // Seeds the last-sent size, so the first onLayout with the same size does not resend it.
        // The size is sent explicitly below.
        width = getWidth();
        height = getHeight();

        updateScreenOffset();

        try {
            // Created inside the remote try block because the cursor image and hotspot come from
            // the host.
            virtualCursor = createVirtualCursor(
                    this,
                    virtualCursorClient,
                    ViewBase.this.host.getVirtualCursorBitmap(),
                    ViewBase.this.host.getVirtualCursorHotspot(),
                    contentWidth,
                    contentHeight);

            this.host.updateSize(new Rect(
                    screenOffset.x,
                    screenOffset.y,
                    screenOffset.x + width,
                    screenOffset.y + height));
            // Activation and JavaScript resume come last, after the host knows the view size.
            this.host.activate();
            this.host.resumeJavascript();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        } finally {
            TraceAdapter.endSection();
        }

        lastDisplayFrame = new Rect();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Re-layout whenever the visible display frame of the window changes.
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A fresh Rect is needed each time because the reference is kept as
                    // lastDisplayFrame.
                    Rect newDisplayFrame = new Rect();
                    ViewBase.this.getWindowVisibleDisplayFrame(newDisplayFrame);
                    if (!lastDisplayFrame.equals(newDisplayFrame)) {
                        lastDisplayFrame = newDisplayFrame;
                        requestLayout();
                    }
                }
            };
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }

    }

    /**
     * Called from init.
     * @param isPrivateMode Whether the browser should be in a private mode.
     */
    abstract IViewBaseHost createHost(int contentWidth, int contentHeight, boolean isPrivateMode, String browserContext, IViewBaseHostClient hostClient, IInputMethodManagerProxy inputMethodManagerProxy);

    /**
     * Releases the underlying Browser instance and its associated resources for this
     * object.
     *
     * @throws IllegalStateException If Browser instance was not initialized for this object
     *
     * @see ViewBase#init
     */
    final public void dispose() {
        // Teardown order matters. Pause the browser, let the subclass clean up, clear host, then
        // release local views and surfaces.
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        Log.d(LOG_TAG, "dispose()");
        try {
            // The browser is paused first so it stops producing content before local resources are
            // torn down.
            this.host.pause();
            this.host.pauseJavascript();
        } catch (RemoteException e) {
            // A lost browser process is reported without throwing, so the teardown below still
            // runs.
            Browser.getInstance().notifyBrowserProcessGone(e);
        }

        // Subclasses release their resources while host is still set.
        onDispose();

        inputMethodManagerProxy = null;
        accessibilityNodeProvider = null;
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);

        // From now on, ignore all requests from the browser.
        host = null;

        if (javascriptInterfaceHandler != null) {
            javascriptInterfaceHandler.detach();
        }

        // Callbacks already queued by ViewBaseHostClient check host first, so they skip the
        // objects released below.
        virtualCursor.dispose();
        virtualCursor = null;

        selectPopup.hide();
        removeView(autofillUi);

        if (renderingTarget != null) {
            renderingTarget.release();
            renderingTarget = null;
        }

        // Active and idle video targets are both released. A pending delayed release then finds
        // nothing in the idle set and does nothing.
        for (RenderingTarget renderingTarget : renderingTargets.values()) {
            renderingTarget.release();
        }
        renderingTargets.clear();

        for (RenderingTarget renderingTarget : idleRenderingTargets) {
            renderingTarget.release();
        }
        idleRenderingTargets.clear();

        // A later init creates a new container.
        removeView(container);
        container = null;
    }

    /**
     * Calls {@link #dispose()}, ignoring {@link BrowserProcessGoneException}.
     *
     * @throws IllegalStateException If Browser instance was not initialized for this object
     */
    public void disposeQuietly() {
        // Still throws IllegalStateException when the view is not initialized. Only
        // BrowserProcessGoneException is swallowed.
        try {
            dispose();
        } catch (BrowserProcessGoneException e) {
            Log.w(LOG_TAG, "Caught BrowserProcessGoneException in dispose()");
        }
    }

    /**
     * Override this to free up type-specific resources.
     */
    abstract void onDispose();

    /**
     * @hide
     */
    @UnstableApi
    public void onCursorTypeChanged(int cursorType) {
        viewClient.onCursorTypeChanged(cursorType);
    }

    /**
     * Returns the callback object that provides various event handlers for this object
     *
     * @return the associated {@link ViewClient} object; returns a dummy object if no client was set.
     */
    public ViewClient getViewClient() {
        ThreadUtils.assertOnUiThread();
        return viewClient;
    }

    /**
     * Defines a callback object that provides various event handlers for this object
     *
     * @param viewClient the new {@link ViewClient} object to set.
     *
     * @throws NullPointerException If the given argument is null
     */
    public void setViewClient(ViewClient viewClient) {
        ThreadUtils.assertOnUiThread();
        throwIfNull(viewClient);
        this.viewClient = viewClient;
    }

    /**
     * Returns the callback object that provides various event handlers for this object
     *
     * @return the associated {@link ChromeClient} object; returns a dummy object if no client was set.
     */
    public ChromeClient getChromeClient() {
        ThreadUtils.assertOnUiThread();
        return chromeClient;
    }

    /**
     * Defines a callback object that provides various event handlers for this object.
     *
     * @param chromeClient the new {@link ChromeClient} object to set
     *
     * @throws NullPointerException If the given argument is null
     */
    public void setChromeClient(ChromeClient chromeClient) {
        ThreadUtils.assertOnUiThread();
        throwIfNull(chromeClient);
        this.chromeClient = chromeClient;
    }

    /**
     * Sets the cursor image and hotspot.
     *
     * @param cursor Cursor image.
     * @param hotSpotX Cursor hotspot position (in pixels) in the horizontal axis.
     * @param hotSpotY Cursor hotspot position (in pixels) in the vertical axis.
     *
     * @hide
     */
    @UnstableApi
    public void setCursorBitmap(Bitmap cursor, int hotSpotX, int hotSpotY) {
        // Throws IllegalStateException through getVirtualCursor when the view is not initialized.
        getVirtualCursor().setBitmap(cursor, hotSpotX, hotSpotY);
    }

    //==================================================================================================================
    // API

    /**
     * Pauses the underlying Browser instance for this object.
     *
     * @throws IllegalStateException If Browser instance was not initialized for this object
     *
     * @see ViewBase#resume
     */
    public void pause() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.pause();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Resumes the Browser instance for this object.
     *
     * @throws IllegalStateException If Browser instance was not initialized for this object
     *
     * @see ViewBase#pause
     */
    public void resume() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.resume();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Disables running JavaScript for the Browser instance associated with this object.
     *
     * @throws IllegalStateException If Browser instance was not initialized for this object
     *
     * @see ViewBase#resumeJavascript
     */
    public void pauseJavascript() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.pauseJavascript();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Enables running JavaScript for the Browser instance associated with this object.
     *
     * @throws IllegalStateException If Browser instance was not initialized for this object
     *
     * @see ViewBase#pauseJavascript()
     */
    public void resumeJavascript() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.resumeJavascript();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Sets whether the hosting ViewBase should be in a frozen mode.
     *
     * @throws IllegalStateException If Browser instance was not initialized for this object
     */
    public void setFrozen(boolean frozen) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.setFrozen(frozen);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Must be called before this object is initialized.
     *
     * @throws IllegalStateException if called when this object is already initialized
     * @see ViewBase#init()
     */
    public void setZOrderOnTop(boolean onTop) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        zOrderOnTop = onTop;
    }

    /**
     * Sets an external surface instead of the default one.
     *
     * Calling  setExternalSurface(null, ...) disables the feature
     *
     * @param surface An external surface.
     * @param format The surface's pixel format.
     * @param width The surface's width in pixels.
     * @param height The surface's height in pixels.
     *
     * @throws IllegalStateException If Browser instance was not yet initialized for this object
     */
    public void setExternalSurface(Surface surface, int format, int width, int height) {
        // Requires an initialized view. A non-null surface replaces the view's own rendering
        // target, and a null surface restores one.
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // The built-in target is released before the host is pointed at the external surface.
        if (surface != null) {
            if (renderingTarget != null) {
                renderingTarget.release();
                renderingTarget = null;
            }

            Log.i(LOG_TAG, "Activating external surface " + surface);

            try {
                host.setSurface(surface, format, width, height);
            } catch (RemoteException e) {
                Browser.getInstance().handleBrowserProcessGone(e);
            }
        } else if (renderingTarget == null) {
            Log.i(LOG_TAG, "Deactivating external surface");
            try {
                // The host is detached from the external surface before the new target is created.
                // The new target later delivers its surface through surfaceClient.
                host.setSurface(null, 0, 0, 0);
            } catch (RemoteException e) {
                Browser.getInstance().handleBrowserProcessGone(e);
            }

            // Uses the same TextureView or SurfaceView choice as init.
            if (isTextureViewEnabled()) {
                renderingTarget = new TextureViewRenderingTarget(this, surfaceClient);
            } else {
                renderingTarget = new SurfaceViewRenderingTarget(this, surfaceClient,
                        zOrderOnTop ? SurfaceViewRenderingTarget.zOrderOnTop : SurfaceViewRenderingTarget.zOrderMediaOverlay, false);
            }
        }
    }

    /**
     * Overrides the default choice between SurfaceView and TextureView
     * @param useTextureViewEnabled new value if it should be overriden, null if default value from Browser should be used
     * @throws IllegalStateException if called when this object is already initialized
     */
    public void setUseTextureViewOverride(Boolean useTextureViewEnabled) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        this.useTextureViewOverride = useTextureViewEnabled;
    }

    /**
     * Overrides the default choice between SurfaceView and TextureView for video
     * @param useTextureViewForVideoEnabled new value if it should be overriden, null if default value from Browser should be used
     * @throws IllegalStateException if called when this object is already initialized
     */
    public void setUseTextureViewForVideoOverride(Boolean useTextureViewForVideoEnabled) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        this.useTextureViewForVideoOverride = useTextureViewForVideoEnabled;
    }

    /**
     * Obtains renderer processes' process IDs.
     *
     * @throws IllegalStateException If Browser instance was not initialized for this object
     *
     * @return a list with renderer processes IDs
     */
    public List<Integer> getRendererProcessesPIDs() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // The host's int array is boxed into a new list. The null return is reached only if
            // handleBrowserProcessGone returns.
            final int[] array = host.getRendererProcessesPIDs();
            final List<Integer> list = new ArrayList<Integer>();
            for (int item: array) {
                list.add(item);
            }
            return list;
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
        return null;
    }

    /**
     * Gets a value of a preference.
     *
     * @param key preference key
     * @throws IllegalStateException if Browser instance was not initialized for this object
     * @return value for the given key
     */
    public String getPref(String key) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            return host.getPref(key);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
        return null;
    }

    /**
     * Sets a value of a preference.
     *
     * @param key preference key
     * @param value preference value
     * @throws IllegalStateException if Browser instance was not initialized for this object
     */
    public void setPref(String key, String value) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.setPref(key, value);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Update media components preferences, for example preferred audio languages.
     * @param normalAudioEnabled whether normal audio track should be played. At least one -- normal audio or audio description -- must enabled.
     * @param preferredAudioLanguages the preferred audio languages.
     * @param audioDescriptionsEnabled whether audio descriptions should be enabled. At least one -- normal audio or audio description -- must enabled.
     * @param subtitlesEnabled whether subtitles will be enabled
     * @param preferredSubtitlesLanguages the preferred subtitles languages.
     * @param timeShiftSynchronized whether time-shifted content playback should be synchronized with the live content.
     * @throws IllegalStateException if Browser instance was not initialized for this object
     * @throws IllegalArgumentException if neither normal audio nor audio descriptions are enabled
     */
    public void setMediaComponentsPreferences(
                                              final boolean normalAudioEnabled,
                                              final String[] preferredAudioLanguages,
                                              final boolean audioDescriptionsEnabled,
                                              final boolean subtitlesEnabled,
                                              final String[] preferredSubtitlesLanguages,
                                              final boolean timeShiftSynchronized) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // Checked before any remote call, so nothing is sent when both audio kinds are disabled.
        if (!normalAudioEnabled && !audioDescriptionsEnabled) {
            throw new IllegalArgumentException("Either enableNormalAudio or enableAudioDescriptions must be true");
        }
        try {
            // This overload passes the associated audio service type as UNSPECIFIED and the mix
            // level as 0 dB.
            host.setMediaComponentsPreferences(normalAudioEnabled,
                    preferredAudioLanguages,
                    audioDescriptionsEnabled,
                    subtitlesEnabled,
                    preferredSubtitlesLanguages,
                    timeShiftSynchronized,
                    MediaComponentsPreferences.AssociatedAudioServiceType.UNSPECIFIED.getValue(),
                    0);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Update media components preferences, for example preferred audio languages.
     * @param preferences new preferences.
     * @throws IllegalStateException if Browser instance was not initialized for this object
     */
    public void setMediaComponentsPreferences(MediaComponentsPreferences preferences) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // The audio selection set is flattened into the two booleans the host call takes. The
            // language lists are turned into arrays.
            final boolean normalAudioEnabled = preferences.audioSelection.contains(MediaComponentsPreferences.AudioSelection.NORMAL_AUDIO);
            final boolean audioDescriptionsEnabled = preferences.audioSelection.contains(MediaComponentsPreferences.AudioSelection.AUDIO_DESCRIPTIONS);
            host.setMediaComponentsPreferences(normalAudioEnabled,
                    preferences.preferredAudioLanguages.toArray(new String[0]),
                    audioDescriptionsEnabled,
                    preferences.enableSubtitles,
                    preferences.preferredSubtitlesLanguages.toArray(new String[0]),
                    preferences.timeShiftSynchronized,
                    preferences.associatedAudioServiceType.getValue(),
                    preferences.associatedAudioMixLeveldB);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /** Get information about the tracks in currently played media objects.
     * The callback is called with null if no result array was received.
     * @param resultCallback Function which will be called with the results.
     * @throws IllegalStateException if Browser instance was not initialized for this object
     */
    public void getMediaObjectInfo(final ValueCallback<MediaObjectInfo[]> resultCallback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // new Handler() binds to the calling thread's Looper. The result is therefore
            // delivered on the view thread.
            host.getMediaObjectInfo(new SyncResultReceiver(new Handler() ) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (null == resultCallback) {
                        return;
                    }

                    // The class loader must be set before unparceling, or MediaObjectInfo cannot
                    // be resolved from the Bundle.
                    resultData.setClassLoader(MediaObjectInfo.class.getClassLoader());
                    Parcelable[] parcelables = resultData.getParcelableArray("result");

                    MediaObjectInfo[] ret = null;

                    if (parcelables != null) {
                        ret = new MediaObjectInfo[parcelables.length];
                        // A Parcelable[] cannot be cast to MediaObjectInfo[] as a whole, so each
                        // element is cast individually.
                        for (int i = 0; i < parcelables.length; i++) {
                            ret[i] = (MediaObjectInfo) parcelables[i];
                        }
                    }

                    resultCallback.onReceiveValue(ret);
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /** Switch or disable one of currently played media tracks.
     * @param mediaObjectId Identifier of the media the track belongs to.
     * @param track Track which should be switched/disabled.
     * @param enabled Whether the track should be enabled or disabled.
     * @param resultCallback Function which will be called with the results. The argument will be
     *                       true if the operation was successful.
     * @throws IllegalStateException if Browser instance was not initialized for this object
     */
    public void switchMediaObjectTrack(final int mediaObjectId, final MediaObjectTrack track, final boolean enabled, final ValueCallback<Boolean> resultCallback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.switchMediaObjectTrack(mediaObjectId, track.getId(), track.getTrackType(), enabled, new SyncResultReceiver(new Handler() ) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (null == resultCallback) {
                        return;
                    }

                    // Bundle.getBoolean yields false when "status" is missing.
                    resultCallback.onReceiveValue(resultData.getBoolean("status"));
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /** Set the relative volume of the audio description
     * @param volume A value between 0 and 1
     * @throws IllegalStateException if Browser instance was not initialized for this object
     */
    public void setAudioDescriptionsVolume(float volume) {
        throwIfNotInitialized();
        try {
            host.setAudioDescriptionsVolume(volume);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /** Sets volume for all media.
    * @param volume A value between 0 and 1
    * @throws IllegalStateException if Browser instance was not initialized for this object
    * @throws IllegalArgumentException If the volume is not between 0 and 1
    */
    public void setVolume(float volume)
    {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // Both bounds are inclusive, so 0.0 and 1.0 are accepted.
        if (volume < 0.0 || volume > 1.0) {
            throw new IllegalArgumentException("Invalid volume: " + volume + " (must be between 0.0 and 1.0)");
        }        
        try {
            host.setVolume(volume);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /** Enables or disables favicon tracking
     * <p>
     * Must be called before this object is initialized.
     *
     * @param enabled true to enable, false to disable. The default is disabled.
     *
     * @throws IllegalStateException if called after the underlying Browser instance was initialized
     */
    public void setFaviconsEnabled(boolean enabled) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        faviconsEnabled = enabled;
    }

    /**
     * Controls whether focus changes of this view should be reported to the browser.
     *
     * Enabling focus tracking also reports the current focus once.
     *
     * @param enabled true to enable, false to disable. The default is disabled.
     * @throws IllegalStateException if Browser instance was not initialized for this object
     */
    public void setFocusTrackingEnabled(boolean enabled) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        focusTrackingEnabled = enabled;
        // Enabling sends the current focus state right away. Disabling sends nothing and only
        // stops further reports.
        if (enabled) {
            try {
                host.setClientFocus(isFocused());
            } catch (RemoteException e) {
                Browser.getInstance().handleBrowserProcessGone(e);
            }
        }
    }

    /**
     * Runs JavaScript code in the web content
     *
     * @param script a string with the supplied script
     * @param resultCallback a callback which will be notified about completion of the operation
     * @throws IllegalStateException If Browser instance was not initialized for this object
     */
    public void evaluateJavascript(final String script, final ValueCallback<String> resultCallback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.evaluateJavascript(script, new SyncResultReceiver(new Handler() ) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (null == resultCallback) {
                        return;
                    }
                    // The result is null if the host put no "result" string in the Bundle.
                    String result = resultData.getString("result");
                    resultCallback.onReceiveValue(result);
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Exports a given Java object to the JavaScript context.
     *
     * @throws IllegalStateException If Browser instance was not initialized for this object
     *
     * @param object Java object to pass to JavaScript.
     * @param namespace if not empty, will add specified object to a custom namespace object
     * @param name name to refer this object in JavaScript
     */
    public void addJavascriptInterface(Object object, String namespace, String name) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        javascriptInterfaceHandler.addObject(object, namespace, name);
    }

    /**
     * Exports a given Java object to the JavaScript context, putting it in the global namespace.
     *
     * @throws IllegalStateException If Browser instance was not initialized for this object
     *
     * @param object Java object to pass to JavaScript.
     * @param name name to refer this object in JavaScript
     */
    public void addJavascriptInterface(Object object, String name) {
        // An empty namespace places the object in the global namespace.
        addJavascriptInterface(object, "", name);
    }

    /**
     * Removes object from the JavaScript context.
     *
     * @throws IllegalStateException If Browser instance was not initialized for this object
     *
     * @param namespace the namespace passed to {@link ViewBase#addJavascriptInterface(Object, String, String) addJavascriptInterface}.
     * @param name the name of this object passed to {@link ViewBase#addJavascriptInterface(Object, String, String) addJavascriptInterface}.
     */
    public void removeJavascriptInterface(String namespace, String name) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        javascriptInterfaceHandler.removeObject(namespace, name);
    }

    /**
     * Removes object from the global namespace of the JavaScript context.
     *
     * @throws IllegalStateException If Browser instance was not initialized for this object
     *
     * @param name the name of this object passed to {@link ViewBase#addJavascriptInterface(Object, String) addJavascriptInterface}.
     */
    public void removeJavascriptInterface(String name) {
        removeJavascriptInterface("", name);
    }

    /**
     * Send a custom event to the JavaScript embedder.
     *
     * @param namespace the namespace passed to {@link ViewBase#addJavascriptInterface(Object, String, String) addJavascriptInterface}
     * @param name The name of an object previously added as an JavaScript interface
     * @param eventName The event type.
     * @param data The event data passed as a parameter to JavaScript interface event listeners.
     */
    public void raiseJavascriptInterfaceEvent(String namespace, String name, String eventName, Bundle data) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        javascriptInterfaceHandler.raiseEvent(namespace, name, eventName, data);
    }

    /**
     * Send a custom event to the JavaScript embedder, not set within a specified namespace.
     *
     * @param name The name of an object previously added using {@link ViewBase#addJavascriptInterface(Object, String) addJavascriptInterface}
     * @param eventName The event type.
     * @param data The event data passed as a parameter to JavaScript interface event listeners.
     */
    public void raiseJavascriptInterfaceEvent(String name, String eventName, Bundle data) {
        raiseJavascriptInterfaceEvent("", name, eventName, data);
    }

    public void setRendererPriorityPolicy(int rendererRequestedPriority) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.setRendererPriorityPolicy(rendererRequestedPriority);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public String getConnectionInfoDisplayString() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            return host.getConnectionInfoDisplayString();
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
        return null;
    }

    /**
     * Not tied to initialization. It takes effect on the next input event or autofill request.
     */
    public void setAutoFillUiEnabled(boolean enabled) {
        autoFillUiEnabled = enabled;
    }

    public boolean getAutoFillUiEnabled() {
        return autoFillUiEnabled;
    }

    //==================================================================================================================
    // Protected members

    // Helpers to be used by the derived classes

    protected void throwIfNull(Object param) {
        // Throws without a message. Used by the client setters so a client is never null.
        if (param == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Sets an object to receive callbacks of the virtual cursor created on initialization
     * @hide
     */
    protected void setVirtualCursorClient(VirtualCursor.Client client) {
        // Only read by init, so it must be set before init.
        this.virtualCursorClient = client;
    }

    /**
     * @return The {@link VirtualCursor} associated with this {@link ViewBase}.
     * @hide
     */
    protected VirtualCursor getVirtualCursor() {
        // Throws IllegalStateException before init and after dispose.
        throwIfNotInitialized();
        return virtualCursor;
    }

    protected void setCursorInversion(Boolean invertX, Boolean invertY)
    {
        virtualCursor.setCursorInversion(invertX, invertY);
    }

    /**
     * Update the position of the virtual cursor.
     * @param x Horizontal position in px.
     * @param y Vertical position in px.
     */
    protected void updateVirtualCursorPosition(int x, int y) {
        // Only called from the host client after its host check, while virtualCursor exists.
        virtualCursor.setPosition(x, y);
    }

    /**
     * The initialized state is defined solely by host being non-null.
     */
    protected void throwIfNotInitialized() throws IllegalStateException {
        if (host == null) {
            throw new IllegalStateException("View not initialized");
        }
    }

    protected void throwIfAlreadyInitialized() throws IllegalStateException {
        if (host != null) {
            throw new IllegalStateException("View already initialized");
        }
    }

    /**
     * Creates KeyEvent with a new keyCode, based on original event.
     */
    protected KeyEvent changeKeyEventCode(KeyEvent e, int newCode) {
        // Copies every field of the event except the key code, including times, repeat count, meta
        // state and source.
        return new KeyEvent(e.getDownTime(), e.getEventTime(), e.getAction(), newCode, e.getRepeatCount(),
                e.getMetaState(), e.getDeviceId(), e.getScanCode(), e.getFlags(), e.getSource());
    }

    protected final boolean getFaviconsEnabled() {
        return faviconsEnabled;
    }

    /**
     * @return delay before releasing video rendering targets which are not used anymore
     */
    private int getDisposeDelay() {
        // Queried from BrowserInfo on each call. init stores the value in
        // renderingTargetDisposeDelay.
        return Browser.getInstance().getBrowserInfo().getRenderingTargetDisposeDelay();
    }

    /**
     * Creates a VirtualCursor. Subclasses may override it to provide special implementations of VirtualCursor.
     */
    protected VirtualCursor createVirtualCursor(FrameLayout container, VirtualCursor.Client client, Bitmap cursorImage, Point relativeHotspot, int contentWidth, int contentHeight) {
        return new VirtualCursor(container, client, cursorImage, relativeHotspot, contentWidth, contentHeight);
    }

    /**
     * @return if current preferences signal that texture view should be used for rendering
     */
    private boolean isTextureViewEnabled() {
        // A non-null override wins. For example, passing false to setUseTextureViewOverride
        // selects SurfaceView even if BrowserInfo enables TextureView.
        return (useTextureViewOverride == null) ? Browser.getInstance().getBrowserInfo().isUseTextureViewEnabled() : useTextureViewOverride;
    }

    /**
     * @return if current preferences signal that texture view should be used for rendering video
     */
    final boolean isTextureViewForVideoEnabled() {
        return (useTextureViewForVideoOverride == null) ? Browser.getInstance().getBrowserInfo().isUseTextureViewForVideoEnabled() : useTextureViewForVideoOverride;
    }

    /**
     * Null-tolerant equality in which two nulls count as equal.
     */
    private static boolean rectsEqual(Rect r1, Rect r2) {
        if (null != r1) {
            return r1.equals(r2);
        }
        return (null == r2);
    }

    /**
     * Refreshes screenOffset, which is the top-left used in every size Rect sent to the host.
     */
    private void updateScreenOffset() {
        ThreadUtils.assertOnUiThread();
        this.getLocationOnScreen(locationOnScreen);
        screenOffset.x = locationOnScreen[0];
        screenOffset.y = locationOnScreen[1];
    }
}
