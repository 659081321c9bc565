package com.norsavex.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Base64;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.MediaObjectInfo;
import com.norsavex.core.shared.MediaObjectTrack;
import com.norsavex.core.shared.ParcelableArrayOfByteArrays;
import com.norsavex.core.shared.SslErrorResult;
import com.norsavex.core.stub.BrowserService;
import com.norsavex.core.stub.StubHbbTvSession;
import com.norsavex.core.stub.ViewHostStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A browser-rendered view (here an HbbTvView) against the stand-in's view host. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ViewStandInTest {
    /** A self-signed certificate for CN=tv.example, DER. */
    static final byte[] CERT = Base64.decode("MIIBQTCB56ADAgECAgg9lZZ4k26iVDAKBggqhkjOPQQDAjAVMRMwEQYDVQQDEwp0di5leGFtcGxlMB4XDTI2MTIxNjAzMjkwMFoXDTM2MTIxMzAzMjkwMFowFTETMBEGA1UEAxMKdHYuZXhhbXBsZTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABG6Fn0F5R06sf7tzwIXgKeQTqW9681bLwb8ngZ9ALojfJiqQw4ddQwXDocI93wT+6rHr1Dx8LDzISATPBOsDua+jITAfMB0GA1UdDgQWBBQbcoXkmiG9S6dvFch1fSWn0dlD2zAKBggqhkjOPQQDAgNJADBGAiEAveQvTsZN7haoVKeT7aK2tC/63zKultlsmCpNl/D/5BoCIQDJVVot+tsPp1mLyk9MLsbxD3wV72lJa35lqoUr03bQkQ==", Base64.DEFAULT);

    /**
     * Client callbacks are stored here as short strings in the order they arrive, so one list
     * assertion checks both which callbacks fired and their order.
     */
    private final List<String> events = new ArrayList<>();
    private HbbTvView view;
    private StubHbbTvSession session;
    private ViewHostStandIn host;

    @Before
    public void setUp() {
        BrowserService.Host browser = StandIn.connect();
        view = new HbbTvView(RuntimeEnvironment.getApplication());
        view.init();
        // The session that init() opened is the latest StubHbbTvSession the factory made, and its
        // view field is the host that receives this view's calls.
        session = browser.factory.last(StubHbbTvSession.class);
        host = session.view;
    }

    @After
    public void tearDown() {
        // Disconnecting after every test keeps one test's browser, sessions and recorded calls
        // from reaching the next test.
        StandIn.disconnect();
    }

    @Test
    public void viewLife() {
        // init() alone has already sent activate and resumeJavascript, so those two lead the list,
        // and later checks skip them with subList(2, ...).
        assertEquals(List.of("activate", "resumeJavascript"), host.calls);
        // Laying the view out is forwarded to the host as a Rect of the new bounds, here 640x360
        // at the origin.
        view.layout(0, 0, 640, 360);
        assertEquals(new Rect(0, 0, 640, 360), host.size);
        view.pause();
        view.resume();
        view.setFrozen(true);
        Surface surface = new Surface(new SurfaceTexture(false));
        view.setExternalSurface(surface, PixelFormat.RGBA_8888, 640, 360);
        assertEquals(surface, host.surface);

        view.dispose();
        assertFalse(view.isInitialized());
        assertTrue(session.disposed);
        // pause, resume and setFrozen go straight through in call order, and dispose() then adds a
        // second pause followed by pauseJavascript.
        assertEquals(List.of("pause", "resume", "setFrozen true", "setSurface 1 640 360", "pause", "pauseJavascript"),
                host.calls.subList(2, host.calls.size()));
    }

    @Test
    public void disposeAfterTheBrowserProcessDied() {
        // This host throws DeadObjectException from pause, as a dead browser process would, while
        // the session itself stays reachable.
        view.host = new IViewBaseHost.Default() {
            @Override
            public void pause() throws RemoteException {
                throw new DeadObjectException();
            }
        };
        // disposeQuietly must still finish the teardown despite the failing pause: the view ends
        // uninitialised and the session is disposed.
        view.disposeQuietly();
        assertFalse(view.isInitialized());
        assertTrue(session.disposed);
    }

    @Test
    public void inputKeysTouchMotionFocus() {
        List<InputEvent> unhandled = new ArrayList<>();
        view.setViewClient(new ViewClient() {
            @Override
            public void onUnhandledInputEvent(ViewBase v, InputEvent event) {
                unhandled.add(event);
            }
        });
        // The host reports the keys in consumedKeys as handled, which makes DPAD_CENTER handled
        // and KEYCODE_1 not.
        host.consumedKeys.add(KeyEvent.KEYCODE_DPAD_CENTER);
        // dispatchKeyEvent returns the host's verdict at once: true for the consumed key and false
        // for KEYCODE_1.
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1)));
        // The unhandled key reaches onUnhandledInputEvent only after queued work runs, and it
        // arrives once, so the list holds exactly KEYCODE_1.
        StandIn.idle();
        assertEquals(KeyEvent.KEYCODE_1, ((KeyEvent) unhandled.get(0)).getKeyCode());
        assertEquals(1, unhandled.size());

        // With 1280x720 bounds, the touch at (100,100) lies inside the view and the hover at
        // x=5000 lies outside it.
        view.layout(0, 0, 1280, 720);
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertFalse(view.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 5000, 100, 0)));
        // The hover is not reported as handled, yet the host still records it alongside the touch,
        // so two motions arrive.
        assertEquals(2, host.motions.size());

        // Once focus tracking is on, host.focused follows the view's focus, and it stays false
        // until requestFocus() runs.
        view.setFocusTrackingEnabled(true);
        assertFalse(host.focused);
        view.requestFocus();
        assertTrue(host.focused);
    }

    @Test
    public void textInputAndSoftKeyboard() throws Exception {
        // The view is not a text editor until the page focuses a text field.
        assertFalse(view.onCheckIsTextEditor());
        // This plays the page focusing a field that holds "ab". After idle, the soft keyboard is
        // shown and the view counts as a text editor.
        host.focusTextField("ab");
        StandIn.idle();
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(view.onCheckIsTextEditor());

        EditorInfo info = new EditorInfo();
        // The editor info starts with the caret at 2, the end of "ab", and carries the app's own
        // package name.
        InputConnection connection = view.onCreateInputConnection(info);
        assertEquals(2, info.initialSelStart);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), info.packageName);
        // Trace: "ab" plus the committed "c" gives "abc" with the caret at 3. Deleting two
        // characters before the caret leaves "a", and the host's copy of the text must match.
        connection.commitText("c", 1);
        connection.deleteSurroundingText(2, 0);
        assertEquals("a", connection.getTextBeforeCursor(10, 0).toString());
        assertEquals("a", host.input.text.toString());
    }

    @Test
    public void pageAndChromeNotifications() throws Exception {
        view.setViewClient(new ViewClient() {
            @Override
            public void onPageStarted(ViewBase v, String url) { events.add("started " + url); }
            @Override
            public void onTitleSet(ViewBase v, String title) { events.add("title " + title); }
            @Override
            public void onPageFinished(ViewBase v, String url) { events.add("finished " + url); }
            @Override
            public void onReceivedError(ViewBase v, int code, String description, String url) { events.add("error " + code); }
        });
        view.setChromeClient(new ChromeClient() {
            @Override
            public void onConsoleMessage(ConsoleMessage message) { events.add(message.messageLevel() + " " + message.message()); }
        });
        // A single load yields started, then a title equal to the last path segment, then
        // finished, in that order.
        host.load("http://tv.example/app/index.html");
        // The browser's console level 9 is expected to reach the ChromeClient as a ConsoleMessage
        // of level DEBUG.
        host.client.onConsoleMessage(9, "ready", host.url, 1);
        // The error code -105 is passed to onReceivedError unchanged, after the console message.
        host.client.onReceivedError(-105, host.url);
        StandIn.idle();
        assertEquals(List.of("started http://tv.example/app/index.html", "title index.html",
                "finished http://tv.example/app/index.html", "DEBUG ready", "error -105"), events);
    }

    @Test
    public void securityPrompts() throws Exception {
        view.setViewClient(new ViewClient() {
            @Override
            public void onReceivedSslError(ViewBase v, SslErrorHandler handler, SslError error) {
                events.add(error.getPrimaryError() + " " + error.getCertificate().getIssuedTo().getCName());
                handler.proceed();
            }
            @Override
            public void onReceivedHttpAuthRequest(ViewBase v, HttpAuthHandler handler, String h, String realm) {
                handler.proceed("user", realm);
            }
        });
        // Four ids, one for each prompt, key the host's answers map.
        long ssl = host.nextRequestId(), badCert = host.nextRequestId(), auth = host.nextRequestId(), cert = host.nextRequestId();
        // The browser's code -200 is expected to reach the client as SSL_IDMISMATCH, with the
        // certificate parsed from CERT so that the client can read its common name.
        host.client.onReceivedSslError(ssl, -200, CERT, "https://tv.example/");
        // Two bytes do not parse as a certificate. The client is never called for this prompt and
        // the view answers CANCEL itself, which is why events holds one entry.
        host.client.onReceivedSslError(badCert, -200, new byte[] {1, 2}, "https://tv.example/");
        host.client.onReceivedHttpAuthRequest(auth, "tv.example", "realm", true);
        // No client-certificate callback is overridden, and an empty certificate list is offered,
        // so the request is answered with null.
        host.client.onReceivedClientCertRequest(cert, new String[] {"EC"}, new ParcelableArrayOfByteArrays(new byte[0][]), "tv.example", 443);
        StandIn.idle();

        assertEquals(List.of(SslError.SSL_IDMISMATCH + " tv.example"), events);
        assertEquals(List.of(SslErrorResult.CONTINUE), host.answers.get(ssl));
        assertEquals(List.of(SslErrorResult.CANCEL), host.answers.get(badCert));
        // The auth answer lists the username and the password exactly as the client passed them,
        // here "user" and the realm.
        assertEquals(List.of("user", "realm"), host.answers.get(auth));
        assertNull(host.answers.get(cert).get(0));
    }

    @Test
    public void pagePrompts() throws Exception {
        view.setChromeClient(new ChromeClient() {
            @Override
            public boolean onJsConfirm(ViewBase v, String origin, String message, JsResult result) {
                result.confirm();
                return true;
            }
            @Override
            public boolean onJsPrompt(ViewBase v, String origin, String message, String value, JsPromptResult result) {
                result.confirm(value + "!");
                return true;
            }
            @Override
            public void onPermissionRequest(ViewBase v, PermissionRequest request) {
                request.grant();
            }
            @Override
            public void onRequestPersistentStorageQuotaPermission(String origin, long size, PersistentStorageQuotaRequestHandler handler) {
                handler.deny();
            }
        });
        view.setViewClient(new ViewClient() {
            @Override
            public void onBeforeUrlRequest(String url, ValueCallback<String> callback) {
                callback.onReceiveValue(url.replace("http:", "https:"));
            }
        });
        long[] id = new long[7];
        for (int i = 0; i < id.length; i++) {
            id[i] = host.nextRequestId();
        }
        // onJsConfirm and onJsPrompt return true at once, while the client's decision reaches
        // host.answers only after idle.
        assertTrue(host.client.onJsConfirm(id[0], "http://tv.example", "sure?"));
        assertTrue(host.client.onJsPrompt(id[1], "http://tv.example", "name?", "tv"));
        host.client.onPermissionRequest(id[2], "http://tv.example", true, false);
        // 1 << 20 asks for 1,048,576 bytes of persistent storage, and the client denies it, so the
        // answer is false.
        host.client.onRequestPersistentStorageQuotaPermission(id[3], "http://tv.example", 1 << 20);
        // The app overrides nothing for parental-control queries, yet the test expects this one
        // answered with true.
        host.client.onParentalControlQuery(id[4], "http://tv.example", "q1", new String[] {"com.android.tv/DVB/DVB_12"});
        // The answer to a URL request lists the original URL followed by the one the callback
        // returned, so the second element has http replaced by https.
        host.client.onBeforeUrlRequest(id[5], "http://tv.example/a.js");
        StandIn.idle();

        // A confirm answers [true, null] and a prompt answers [true, value], where the default
        // "tv" comes back as "tv!".
        assertEquals(Arrays.asList(true, null), host.answers.get(id[0]));
        assertEquals(Arrays.asList(true, "tv!"), host.answers.get(id[1]));
        assertEquals(List.of(true), host.answers.get(id[2]));
        assertEquals(List.of(false), host.answers.get(id[3]));
        assertEquals(List.of(true), host.answers.get(id[4]));
        assertEquals(List.of("http://tv.example/a.js", "https://tv.example/a.js"), host.answers.get(id[5]));
    }

    @Test
    public void permissionRequestIsDeniedByDefault() throws Exception {
        // With no ChromeClient to grant it, a permission request is answered false.
        long id = host.nextRequestId();
        host.client.onPermissionRequest(id, "http://tv.example", true, false);
        StandIn.idle();
        assertEquals(List.of(false), host.answers.get(id));
    }

    /** A JavaScript interface as an app exports it. */
    public static class Tv {
        /**
         * An annotated constant names an event that the app can raise, and its value "ready" ends
         * the event key that the host records.
         */
        @JavascriptInterface
        public static final String READY = "ready";

        @JavascriptInterface
        public int add(int a, int b) {
            return a + b;
        }
    }

    @Test
    public void javascript() throws Exception {
        List<String> results = new ArrayList<>();
        view.evaluateJavascript("42", results::add);
        view.evaluateJavascript("document.title", results::add);
        view.addJavascriptInterface(new Tv(), "tv");
        // callJavascriptInterface returns a transaction number under which the host files the
        // method's result, so add(2, 3) shows up as 5 in the "value" key.
        int transaction = host.callJavascriptInterface("", "tv", "add", 2, 3);
        view.raiseJavascriptInterfaceEvent("tv", Tv.READY, new Bundle());
        // An empty bundle, sent in chunks as a value-method call with transaction 99, gets an
        // empty result bundle filed under 99.
        ChunkedTransactionHelper.sendBundle(new Bundle(),
                data -> host.client.onJavascriptInterfaceValueMethodCall("", "tv", "toString", data, 99));
        StandIn.idle();

        assertEquals(List.of("42", "null"), results);
        assertEquals(5, host.javascriptResults.get(transaction).getInt("value"));
        assertTrue(host.javascriptResults.get(99).isEmpty());
        // Raising READY on the interface named "tv" is recorded as ".tv.ready".
        assertEquals(List.of(".tv.ready"), host.javascriptEvents);
        view.removeJavascriptInterface("tv");
        // Removing the interface takes it out of the host's registry, which addJavascriptInterface
        // had filled.
        assertTrue(host.javascriptInterfaces.isEmpty());
    }

    @Test
    public void videoSurfaces() throws Exception {
        // The browser creates video surface 5 and positions it. After idle the view holds one
        // rendering target, shown as one child of its container.
        host.client.createVideoSurface(5);
        host.client.setVideoSurfacePosition(5, 10, 20, 320, 180);
        StandIn.idle();
        assertEquals(1, view.renderingTargets.size());
        assertEquals(1, view.container.getChildCount());

        host.client.removeVideoSurface(5);
        StandIn.idle();
        assertTrue(view.renderingTargets.isEmpty());
        assertTrue(view.idleRenderingTargets.isEmpty());
    }

    @Test
    public void textureTargetGivesALateClientTheSize() {
        // The target starts with no client, and its texture becomes available at 640x360 before a
        // client is set.
        TextureViewRenderingTarget target = new TextureViewRenderingTarget(view.container, null);
        TextureView texture = (TextureView) target.getView();
        SurfaceTexture surface = new SurfaceTexture(false);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 360);
        List<String> sizes = new ArrayList<>();
        // A client set after the texture is available must still learn the size once queued work
        // runs, so exactly one "640x360" arrives.
        target.setClient((s, format, width, height) -> sizes.add(width + "x" + height));
        StandIn.idle();
        assertEquals(List.of("640x360"), sizes);
    }

    @Test
    public void mediaInAView() {
        // The accepted call is forwarded with its six arguments in order, and the recorded line
        // ends with two further 0 fields.
        view.setMediaComponentsPreferences(true, new String[] {"deu"}, false, true, new String[] {"eng"}, false);
        // With both kinds switched off and empty language arrays, the call throws
        // IllegalArgumentException and nothing reaches the host, since only one preferences call
        // is recorded.
        assertThrows(IllegalArgumentException.class,
                () -> view.setMediaComponentsPreferences(false, new String[0], false, false, new String[0], false));
        MediaObjectTrack audio = new MediaObjectTrack("a1", 0, "deu", false, false, 0, "Deutsch");
        host.mediaObjects.add(new MediaObjectInfo(3, true, new MediaObjectTrack[] {audio}));
        List<Object> results = new ArrayList<>();
        view.getMediaObjectInfo(results::add);
        view.switchMediaObjectTrack(3, audio, true, results::add);
        view.setVolume(0.5f);
        // A volume of 1.5 throws and is not forwarded, so only the 0.5 call appears in the host's
        // list.
        assertThrows(IllegalArgumentException.class, () -> view.setVolume(1.5f));
        view.setAudioDescriptionsVolume(0.25f);
        view.setRendererPriorityPolicy(2);
        // setPref is kept on the view side: it appears in no host call, and getPref reads "deu"
        // back.
        view.setPref("lang", "deu");
        StandIn.idle();

        assertEquals(3, ((MediaObjectInfo[]) results.get(0))[0].getId());
        // switchMediaObjectTrack reports true, and the host marks the chosen track active.
        assertEquals(true, results.get(1));
        assertTrue(host.mediaObjects.get(0).getTracks()[0].isActive());
        assertEquals("deu", view.getPref("lang"));
        assertEquals(List.of("setMediaComponentsPreferences true [deu] false true [eng] false 0 0",
                "setVolume 0.5", "setAudioDescriptionsVolume 0.25", "setRendererPriorityPolicy 2"),
                host.calls.subList(2, host.calls.size()));
    }

    @Test
    public void virtualCursor() throws Exception {
        host.client.showVirtualCursor();
        host.client.updateVirtualCursorPosition(100, 50);
        StandIn.idle();
        assertTrue(view.getVirtualCursor().isVisible());

        // Hiding and then showing again within one idle pass leaves the cursor visible, because
        // the later call wins.
        host.client.hideVirtualCursor();
        host.client.showVirtualCursor();
        StandIn.idle();
        assertTrue(view.getVirtualCursor().isVisible());
    }

    @Test
    public void invertedCursorMirrorsANewBitmapAboutItsCentre() {
        // Inversion is set before the bitmap, so the new 64x64 bitmap is mirrored about its centre
        // and its corner (0,0) maps to x=64.
        view.setCursorInversion(true, false);
        view.setCursorBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), 0, 0);
        // The cursor image is the view's last child.
        ImageView image = (ImageView) view.getChildAt(view.getChildCount() - 1);
        image.layout(0, 0, 64, 64);
        float[] corner = {0, 0};
        image.getImageMatrix().mapPoints(corner);
        assertEquals(64f, corner[0], 0f);
    }

    @Test
    public void autofillAndSelectPopups() throws Exception {
        long autofill = host.nextRequestId(), select = host.nextRequestId();
        // An autofill popup with two entries, ids 1 and 2. BACK dismisses it, counts as a handled
        // key and sends "cancel" to the browser.
        host.client.showAutofillUi(autofill, 10, 10, 200, 40, false, 2, new String[] {"anna", "anton"}, new int[] {1, 2});
        StandIn.idle();
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("cancel"), host.answers.get(autofill));

        // In a window, as on a TV, the list is out of touch mode and keeps a key selection.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        long accept = host.nextRequestId();
        // In the activity's window, DPAD_DOWN on key up moves the selection from the first entry
        // to the second. ENTER then accepts it, and the answer carries that entry's id, 9.
        host.client.showAutofillUi(accept, 10, 10, 200, 40, false, 2, new String[] {"anna", "anton"}, new int[] {7, 9});
        StandIn.idle();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(List.of("accept", 9), host.answers.get(accept));

        host.client.showSelectPopup(select, new String[] {"one", "two"}, new int[] {0, 0}, new int[] {1}, false, false);
        StandIn.idle();
        // Cancelling the select dialog answers the browser with null rather than a chosen index.
        ShadowDialog.getLatestDialog().cancel();
        StandIn.idle();
        assertNull(host.answers.get(select).get(0));
    }

    @Test
    public void accessibility() throws Exception {
        host.load("http://tv.example/");
        // Virtual node 0 carries the loaded URL as its text. A click performed on it is forwarded
        // to the host as ACTION_CLICK.
        assertEquals("http://tv.example/", view.getAccessibilityNodeProvider().createAccessibilityNodeInfo(0).getText().toString());
        assertTrue(view.getAccessibilityNodeProvider().performAction(0, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), host.accessibilityActions);
    }
}
