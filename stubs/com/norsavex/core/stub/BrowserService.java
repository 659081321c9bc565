// Stand-in of the browser service: a plain android.app.Service in place of the separate browser
// process (a renderer that is not rebuilt here). It answers the SDK's IBrowserHost calls and keeps
// what it was told, for a test or the example to read. Robolectric does not create bound services
// by itself: the host side maps COMPONENT to host() once with
// shadowOf(application).setComponentNameAndServiceForBindService(...).
package com.norsavex.core.stub;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.DeadObjectException;
import android.os.Process;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.norsavex.core.shared.BrowserInfo;
import com.norsavex.core.shared.IBrowserHost;
import com.norsavex.core.shared.IBrowserHostClient;
import com.norsavex.core.shared.ICookieManagerHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrowserService extends Service {
    public static final ComponentName COMPONENT =
            new ComponentName("com.eltavan.hbbtv", "com.norsavex.core.stub.BrowserService");
    public static final String CHROMIUM_VERSION = "108.0.5359.220";

    /** One worker thread answers the cookie calls, as the browser process answers off the UI thread. */
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private static Host host = new Host();

    /** The browser host the service binds to. */
    public static Host host() {
        return host;
    }

    /** Starts over with a fresh browser host (a new browser process) and returns it. */
    public static Host newHost() {
        host = new Host();
        return host;
    }

    /** Waits until the worker has answered everything queued so far. */
    public static void awaitWorker() {
        try {
            WORKER.submit(() -> { }).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return host;
    }

    /** The browser-wide host. Fields are what the SDK told it; the public setters steer it. */
    public static class Host extends IBrowserHost.Stub {
        public final StubClientSessionFactory factory = new StubClientSessionFactory(this);
        public final Bundle info = new Bundle();
        public final Map<String, CookieHost> cookieHosts = new HashMap<>();
        public final List<String> clearedContexts = new ArrayList<>();
        /** Sent back instead of the client's version when non-null (a mismatching service). */
        public String version;
        public int clientPid;
        public int disconnectedPid;
        public int mediaStops;
        /** Once set, every call fails as when the browser process has died. */
        public boolean dead;

        Host() {
            info.putBoolean(BrowserInfo.HBBTV_CALL_REROUTING, true);
            info.putInt(BrowserInfo.RENDERING_TARGET_DISPOSE_DELAY, 0);
            info.putString(BrowserInfo.TUNER_NAME, "stand-in");
            info.putString(BrowserInfo.CHROMIUM_VERSION, CHROMIUM_VERSION);
        }

        private void check() throws RemoteException {
            if (dead) {
                throw new DeadObjectException();
            }
        }

        @Override
        public void initialize(int clientPid, String clientVersion, String clientHash, IBrowserHostClient client) throws RemoteException {
            check();
            this.clientPid = clientPid;
            client.onInitialized(Process.myPid(), version != null ? version : clientVersion, clientHash, factory, info);
        }

        @Override
        public void disconnect(int clientPid) throws RemoteException {
            check();
            disconnectedPid = clientPid;
        }

        @Override
        public void requestMdsUserAgent(String vendorSuffix, int[] platformProfiles, ResultReceiver receiver) throws RemoteException {
            check();
            StringBuilder profiles = new StringBuilder();
            for (int profile : platformProfiles) {
                profiles.append(profiles.length() > 0 ? "," : "").append(profile);
            }
            Bundle result = new Bundle();
            result.putString("result", getDefaultUserAgent() + " HbbTV/1.6.1 (" + profiles + "; " + vendorSuffix + ")");
            receiver.send(0, result);
        }

        @Override
        public String getDefaultUserAgent() throws RemoteException {
            check();
            return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/"
                    + info.getString(BrowserInfo.CHROMIUM_VERSION) + " Safari/537.36";
        }

        @Override
        public void stopAllGlobalMedia() throws RemoteException {
            check();
            mediaStops++;
        }

        @Override
        public void clearBrowserContext(String browserContext) throws RemoteException {
            check();
            clearedContexts.add(browserContext);
            CookieHost cookies = cookieHosts.get(browserContext);
            if (cookies != null) {
                cookies.jar.clear();
            }
        }

        @Override
        public ICookieManagerHost getCookieManagerHost(String browserContext) throws RemoteException {
            check();
            return cookies(browserContext);
        }

        /** The cookie store of a browser context ("" is the default one, used by the views). */
        public CookieHost cookies(String browserContext) {
            return cookieHosts.computeIfAbsent(browserContext, c -> new CookieHost());
        }

        @Override
        public void requestSdid(ResultReceiver resultReceiver) throws RemoteException {
            check();
            resultReceiver.send(0, id("sdid"));
        }

        @Override
        public void requestDaid(ResultReceiver resultReceiver) throws RemoteException {
            check();
            resultReceiver.send(0, id("daid"));
        }

        private Bundle id(String kind) {
            Bundle result = new Bundle();
            result.putString("result", UUID.nameUUIDFromBytes((kind + ":" + Build.FINGERPRINT).getBytes()).toString());
            return result;
        }

        @Override
        public String getJsonWebTokenUrl() throws RemoteException {
            check();
            return "http://127.0.0.1/jwt/" + clientPid;
        }
    }

    /**
     * Cookies of one browser context, keyed by the URL's host then by cookie name. A cookie set
     * without Expires or Max-Age is a session cookie. Answers come from the worker thread.
     */
    public static class CookieHost extends ICookieManagerHost.Stub {
        public final Map<String, Map<String, String[]>> jar = new HashMap<>();
        public int flushes;

        private static String hostOf(String url) {
            String rest = url.contains("://") ? url.substring(url.indexOf("://") + 3) : url;
            return rest.split("[/:?#]", 2)[0];
        }

        private static void answer(ResultReceiver receiver, Bundle result) {
            WORKER.execute(() -> receiver.send(0, result));
        }

        private static Bundle result(boolean value) {
            Bundle result = new Bundle();
            result.putBoolean("result", value);
            return result;
        }

        @Override
        public synchronized void getCookie(String url, ResultReceiver resultReceiver) {
            StringBuilder cookie = new StringBuilder();
            for (Map.Entry<String, String[]> entry : jar.getOrDefault(hostOf(url), new HashMap<>()).entrySet()) {
                cookie.append(cookie.length() > 0 ? "; " : "").append(entry.getKey()).append('=').append(entry.getValue()[0]);
            }
            Bundle result = new Bundle();
            result.putString("result", cookie.toString());
            answer(resultReceiver, result);
        }

        @Override
        public synchronized void setCookie(String url, String value, ResultReceiver resultReceiver) {
            String[] parts = value.split(";");
            int eq = parts[0].indexOf('=');
            if (eq > 0) {
                String attributes = String.join(";", Arrays.asList(parts).subList(1, parts.length)).toLowerCase();
                boolean session = !attributes.contains("expires=") && !attributes.contains("max-age=");
                jar.computeIfAbsent(hostOf(url), h -> new LinkedHashMap<>())
                        .put(parts[0].substring(0, eq).trim(), new String[] {parts[0].substring(eq + 1).trim(), session ? "session" : ""});
            }
            answer(resultReceiver, result(eq > 0));
        }

        @Override
        public synchronized void removeAllCookies(ResultReceiver resultReceiver) {
            boolean any = !jar.isEmpty();
            jar.clear();
            answer(resultReceiver, result(any));
        }

        @Override
        public synchronized void removeSessionCookies(ResultReceiver resultReceiver) {
            boolean any = false;
            for (Map<String, String[]> cookies : jar.values()) {
                for (Iterator<String[]> it = cookies.values().iterator(); it.hasNext(); ) {
                    if (!it.next()[1].isEmpty()) {
                        it.remove();
                        any = true;
                    }
                }
            }
            answer(resultReceiver, result(any));
        }

        @Override
        public synchronized void flush(ResultReceiver resultReceiver) {
            flushes++;
            answer(resultReceiver, new Bundle());
        }
    }
}
