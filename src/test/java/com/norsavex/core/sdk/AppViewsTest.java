/*
 * Exercises the SDK's view classes and NativeAppLoader under Robolectric at SDK 35, connecting
 * through StandIn before each test and disconnecting after. Each test builds a view, installs
 * clients that append to the shared events list, calls init and then drives the view. Callbacks
 * are delivered during StandIn.idle(), so assertions follow it. Browser-side effects are read from
 * the connected BrowserService.Host or from the view's host cast to ViewHostStandIn, and each view
 * and loader is disposed at the end.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.norsavex.core.shared.WebContext;
import com.norsavex.core.stub.BrowserService;
import com.norsavex.core.stub.StubWebSession;
import com.norsavex.core.stub.ViewHostStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** WebView, SmartTvView, TvStoreView, BrowserUiView, NativeAppLoader against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Shared by several tests; logs each finished URL so the navigation order shows in events.
     */
    private final ViewClient pages = new ViewClient() {
        @Override public void onPageFinished(ViewBase view, String url) { events.add("finished " + url); }
    };
    private BrowserService.Host browser;

    @Before
    public void setUp() {
        // The returned host is kept to read browser-side records, such as the windows cancelled in
        // the WebView test.
        browser = StandIn.connect();
    }

    @After
    public void tearDown() {
        StandIn.disconnect();
    }

    @Test
    public void webViewLoadsKeepsHistoryAndZoomAndOffersNewWindows() {
        WebView web = new WebView(app);
        web.setViewClient(pages);
        web.setChromeClient(new ChromeClient() {
            @Override public boolean onCreateWindow(ViewBase view, boolean isDialog, boolean isUserGesture, WebContext context) {
                events.add("new window, user gesture " + isUserGesture);
                // Declining the window here is what the browser side records as a cancelled
                // window, checked after the assertions on events.
                return false;
            }
        });
        web.init(new WebContext(1));
        // All calls are queued before StandIn.idle(), so the assertions see their combined result:
        // after loading one, posting two and going back, the current page is one again with a
        // forward entry, and three page finishes are logged.
        web.loadUrl("http://a.example/one");
        web.postUrl("http://a.example/two", new byte[] {1});
        web.goBack();
        web.setPageZoom(1.5);
        // A middle click follows a link into a new window.
        web.clickVirtualCursor(MotionEvent.BUTTON_TERTIARY, 10, 10);
        StandIn.idle();

        assertEquals("http://a.example/one", web.getUrl());
        assertEquals("one", web.getTitle());
        assertFalse(web.canGoBack());
        assertTrue(web.canGoForward());
        assertEquals(1.5, web.getPageZoom(), 0);
        // The new-window report is expected first, ahead of the three finishes, even though the
        // click is issued last.
        assertEquals(Arrays.asList("new window, user gesture true", "finished http://a.example/one",
                "finished http://a.example/two", "finished http://a.example/one"), events);
        // The declined window is cancelled on the browser's side.
        assertEquals(1, browser.factory.last(StubWebSession.class).cancelledWindows.size());
        web.dispose();
    }

    @Test
    public void smartTvReportsApplicationEvents() {
        SmartTvView view = new SmartTvView(app);
        view.setSmartTvClient(new SmartTvClient() {
            @Override public void onApplicationStarted(int id, int parentId, String url) { events.add("started " + id + " of " + parentId + " " + url); }
            @Override public void onApplicationActivated(int id, int parentId, boolean gainedFocus) { events.add("activated " + id + " " + gainedFocus); }
            @Override public void onApplicationStopped(int id, int parentId) { events.add("stopped " + id); }
            @Override public void onError(String description) { events.add(description); }
        });
        view.init();
        // The new application is reported as id 1 with parent 0, and the later calls address it by
        // that id.
        view.createApplication(0, "http://tv.example/app");
        view.activateApplication(1, true);
        view.destroyApplication(1);
        // Destroying id 1 a second time, after it has stopped, is reported through onError as No
        // application 1 rather than as another stop.
        view.destroyApplication(1);
        StandIn.idle();

        assertEquals(Arrays.asList("started 1 of 0 http://tv.example/app", "activated 1 true", "stopped 1", "No application 1"), events);
        view.dispose();
    }

    @Test
    public void tvStoreShowsPortalOrAppAndReportsTheOneClosed() {
        TvStoreView view = new TvStoreView(app);
        // Set before init; after the last startPortal the host is expected to hold this URL.
        view.overridePortalUrl("http://store.example/portal");
        view.setTvStoreClient(new TvStoreClient() {
            @Override public void onPortalClosed() { events.add("portal closed"); }
            @Override public void onAppClosed() { events.add("app closed"); }
        });
        view.init();
        // Only switches are reported: portal to app logs portal closed, app back to portal logs
        // app closed, and the first start logs nothing.
        view.startPortal();
        view.startApp("http://store.example/app");
        view.startPortal();
        StandIn.idle();

        assertEquals(Arrays.asList("portal closed", "app closed"), events);
        assertEquals("http://store.example/portal", ((ViewHostStandIn) view.host).url);
        view.dispose();
    }

    @Test
    public void tvStoreRemapsKeysBeforeThePage() {
        TvStoreView view = new TvStoreView(app);
        view.init();
        // The expected codes show each key remapped before the page: BACK to DEL, F1 to PROG_RED,
        // DPAD_CENTER to ENTER, the two PLAY_PAUSE presses alternating to PLAY then PAUSE, and A
        // passed unchanged.
        int[] pressed = {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_A};
        for (int code : pressed) {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }

        List<Integer> seen = new ArrayList<>();
        // The host lists the keys it received, so these codes are the ones after remapping.
        for (KeyEvent key : ((ViewHostStandIn) view.host).keys) {
            seen.add(key.getKeyCode());
        }
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_PROG_RED, KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_A), seen);
        view.dispose();
    }

    @Test
    public void browserUiLoadsItsStartUrlThenReportsReady() {
        BrowserUiView view = new BrowserUiView(app);
        // Set before init, which loads it; onUiReady follows that first page's finish, and the
        // later new-tab load logs its own finish.
        view.setStartUrl("http://ui.example/start");
        view.setViewClient(pages);
        view.setBrowserUiClient(new BrowserUiClient() {
            @Override public void onUiReady() { events.add("ready"); }
        });
        view.init();
        StandIn.idle();
        view.loadUrlInNewTab("http://ui.example/tab");
        StandIn.idle();

        assertEquals(Arrays.asList("finished http://ui.example/start", "ready", "finished http://ui.example/tab"), events);
        // The reported UI renderer PID is expected to be this test process's own.
        assertEquals(Process.myPid(), view.getUiRendererPID());
        view.dispose();
    }

    @Test
    public void extensionBindingLaunchesTheInstalledAppWithTheContentUri() throws Exception {
        ShadowBuild.setModel("AFTT");
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");
        // A MAIN/LAUNCHER filter on the registered activity lets the loader resolve the package
        // name to this component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, launcher);
        NativeAppLoader loader = new NativeAppLoader(app);
        WebView web = new WebView(app);
        web.init(new WebContext(1));
        // The binding forwards the page's call straight to the loader.
        web.addJavascriptInterface(new HbbTvExtensionBinding() {
            @JavascriptInterface
            @Override public void createNativeApplication(String packageName, String contentUrl) {
                loader.launchApplication(packageName, contentUrl);
            }
        }, HbbTvExtensionBinding.NAME);
        // The page calls HbbTvExtension.createNativeApplication(...).
        ((ViewHostStandIn) web.host).callJavascriptInterface("", HbbTvExtensionBinding.NAME, "createNativeApplication",
                "com.example.player", "http://content.example/video");
        StandIn.idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(player, started.getComponent());
        assertEquals(Uri.parse("http://content.example/video"), started.getData());
        loader.dispose();
        web.dispose();
    }

    @Test
    public void resumeAfterAFailedInstallWithoutTheFallbackPlayerKeepsRunning() {
        ShadowBuild.setModel("AFTT");
        NativeAppLoader loader = new NativeAppLoader(app);
        loader.launchApplication("com.example.missing", "http://content.example/video");
        loader.resume();

        // getNextStartedActivity removes activities in start order: the first carries a URI naming
        // the missing package, and null on the second call shows resume() launched nothing after
        // it.
        assertEquals(Uri.parse("amzn://apps/android?p=com.example.missing"), shadowOf(app).getNextStartedActivity().getData());
        assertNull(shadowOf(app).getNextStartedActivity());
        loader.dispose();
    }
}
