/*
 * Tests the Browser singleton's lifecycle: connecting, browser-wide calls, cookies, and the ways
 * initialization and remote calls fail. Each test either connects through StandIn.connect or calls
 * Browser.initialize after changing StandIn.map() settings. Asynchronous results are collected in
 * lists and checked after StandIn.idle(). tearDown disconnects so the next test starts without a
 * connection.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.ResultReceiver;

import com.norsavex.core.stub.BrowserService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Connecting, browser-wide calls, cookies and the connection rules, through Browser's public calls against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BrowserStandInTest {
    @After
    public void tearDown() {
        StandIn.disconnect();
    }

    @Test
    public void connectsThenDisposes() {
        BrowserService.Host host = StandIn.connect();
        // The host records the client PID on connect and on dispose; both are this process's PID,
        // matching isInOtherProcess being false.
        assertEquals(Process.myPid(), host.clientPid);
        assertFalse(Browser.getInstance().isInOtherProcess());

        Browser.getInstance().dispose();
        assertFalse(Browser.getInstance().isInitialized());
        assertEquals(Process.myPid(), host.disconnectedPid);
    }

    @Test
    public void browserWideCalls() {
        BrowserService.Host host = StandIn.connect();
        Browser browser = Browser.getInstance();
        assertTrue(browser.getBrowserInfo().isHbbtvCallReroutingEnabled());
        assertTrue(browser.getDefaultUserAgent().contains("Chrome/" + BrowserService.CHROMIUM_VERSION));
        List<String> mds = new ArrayList<>();
        // The result comes back on the main looper under the key result; the expected suffix shows
        // the HbbTV version, the integers joined by commas, then the vendor string: Vendor/1 with
        // 1 and 2 gives (1,2; Vendor/1).
        browser.requestMdsUserAgent("Vendor/1", new int[] {1, 2}, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                mds.add(data.getString("result"));
            }
        });
        browser.stopAllGlobalMedia();
        browser.clearBrowserContext("guest");
        StandIn.idle();

        assertTrue(mds.get(0).endsWith("HbbTV/1.6.1 (1,2; Vendor/1)"));
        assertEquals(1, host.mediaStops);
        assertEquals("guest", host.clearedContexts.get(0));
        assertEquals("", UserAgentUtils.getVendorUserAgentSuffix());
    }

    @Test
    public void cookiesOfABrowserContextAndOfAView() {
        StandIn.connect();
        CookieManager cookies = Browser.getInstance().getCookieManager("");
        List<Boolean> set = new ArrayList<>();
        // Each setCookie reports through its callback after idle; the first cookie has no Max-Age
        // and is a session cookie, the second has one and persists.
        cookies.setCookie("http://tv.example/a", "session=1", set::add);
        cookies.setCookie("http://tv.example/b", "kept=2; Max-Age=60", set::add);
        StandIn.idle();
        assertEquals(List.of(true, true), set);

        HbbTvView view = new HbbTvView(RuntimeEnvironment.getApplication());
        view.init();
        // The view's manager reads the cookies set through the browser-level manager above, joined
        // with semicolons in the order set.
        CookieManager viewCookies = view.getCookieManager();
        assertEquals("session=1; kept=2", viewCookies.getCookie("http://tv.example/"));
        // Removing session cookies drops session=1 and keeps kept=2; the browser-level manager
        // then sees only kept=2, and a host with no cookies gives null.
        viewCookies.removeSessionCookies(null);
        viewCookies.flush();
        assertEquals("kept=2", cookies.getCookie("http://tv.example/"));
        assertNull(cookies.getCookie("http://other.example/"));
    }

    /** Starts initializing the Browser; errors gets what its callback's onError is given. */
    private static void initialize(List<Exception> errors) {
        Browser.getInstance().initialize(RuntimeEnvironment.getApplication(), new Browser.InitializationCallback() {
            @Override
            public void onInitialized() {}

            @Override
            public void onError(Exception ex) {
                errors.add(ex);
            }
        });
    }

    @Test
    public void versionMismatchGivesOnError() {
        // The version mismatch reaches onError with the service's version in the message, and the
        // Browser stays uninitialized.
        StandIn.map().version = "1.0/x86";
        List<Exception> errors = new ArrayList<>();
        initialize(errors);
        StandIn.idle();

        assertTrue(errors.get(0).getMessage().contains("service: 1.0/x86"));
        assertFalse(Browser.getInstance().isInitialized());
    }

    @Test
    public void processGoneWhileInitializingGivesOnError() {
        // With the service dead, initialization fails through onError with
        // BrowserProcessGoneException.
        StandIn.map().dead = true;
        List<Exception> errors = new ArrayList<>();
        initialize(errors);
        StandIn.idle();

        assertTrue(errors.get(0) instanceof BrowserProcessGoneException);
        assertFalse(Browser.getInstance().isInitialized());
    }

    @Test
    public void failedBindIsTriedAgainByTheNextInitialize() {
        // With the service unbindable, initialize throws at once; the second call throwing the
        // same way shows a failed bind leaves nothing behind that would block a new attempt.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(BrowserService.COMPONENT);

        assertThrows(RuntimeException.class, () -> initialize(new ArrayList<>()));
        assertThrows(RuntimeException.class, () -> initialize(new ArrayList<>()));
    }

    @Test
    public void callBeforeInitThrows() {
        // Browser-wide calls throw until the Browser is initialized.
        assertThrows(IllegalStateException.class, () -> Browser.getInstance().getBrowserInfo());
    }

    @Test
    public void failedRemoteCallReportsProcessGone() {
        BrowserService.Host host = StandIn.connect();
        List<String> gone = new ArrayList<>();
        Browser.getInstance().setBrowserClient(() -> gone.add("gone"));
        // The call fails synchronously with BrowserProcessGoneException; the client's callback is
        // seen after idle, and by then the Browser is uninitialized.
        host.dead = true;

        assertThrows(BrowserProcessGoneException.class, () -> Browser.getInstance().stopAllGlobalMedia());
        StandIn.idle();
        assertEquals(List.of("gone"), gone);
        assertFalse(Browser.getInstance().isInitialized());
    }
}
