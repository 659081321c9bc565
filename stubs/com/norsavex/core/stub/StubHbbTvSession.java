// Stand-in of the browser service's HbbTV session: its view host (ViewHostStandIn), the HbbTV view
// host below, the default browser context's cookies and a tuner delegate host. It runs no real
// application: it keeps the AIT it was given (parsed from the section bytes), the running
// application, its keyset and what the SDK reports, and tells the SDK's IHbbTvViewHostClient of
// application starts and stops as an HbbTV browser would.
package com.norsavex.core.stub;

import android.os.RemoteException;
import android.view.KeyEvent;

import com.norsavex.core.shared.ApplicationLaunchError;
import com.norsavex.core.shared.HandsetCapabilities;
import com.norsavex.core.shared.HbbTvApplication;
import com.norsavex.core.shared.HbbTvKeyset;
import com.norsavex.core.shared.HbbTvSessionParams;
import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IHbbTvSession;
import com.norsavex.core.shared.IHbbTvViewHost;
import com.norsavex.core.shared.IHbbTvViewHostClient;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IViewBaseHost;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StubHbbTvSession extends IHbbTvSession.Stub {
    private static final AtomicInteger nextWindowId = new AtomicInteger(1);

    public final HbbTvSessionParams params;
    public final ViewHostStandIn view;
    public final HbbTvHost hbbTv;
    public final TunerDelegateHostStandIn tunerDelegate;
    public boolean disposed;

    public StubHbbTvSession(HbbTvSessionParams params) {
        this.params = params;
        view = new ViewHostStandIn(params);
        hbbTv = new HbbTvHost();
        tunerDelegate = new TunerDelegateHostStandIn(params.tunerDelegateClient);
    }

    @Override
    public IViewBaseHost getViewBaseHost() {
        return view;
    }

    @Override
    public IHbbTvViewHost getHbbTvViewHost() {
        return hbbTv;
    }

    @Override
    public ICookieManagerHost getCookieManagerHost() {
        return BrowserService.host().cookies("");
    }

    @Override
    public ITunerDelegateHost getTunerDelegateHost() {
        return tunerDelegate;
    }

    @Override
    public void dispose() {
        disposed = true;
    }

    /** An HbbTV application as the stand-in runs it. */
    public static class App {
        public final int appId;
        public final int orgId;
        public final String url;
        public final boolean broadcastRelated;
        public int keyset;
        public int[] otherKeys = new int[0];

        App(int appId, int orgId, String url, boolean broadcastRelated) {
            this.appId = appId;
            this.orgId = orgId;
            this.url = url;
            this.broadcastRelated = broadcastRelated;
        }
    }

    /**
     * Parses the applications of an AIT section (ETSI TS 102 809): organisation and application
     * ids, control code, name, usage and the URL from the HTTP transport protocol and simple
     * application location descriptors. Returns null when the bytes are not an AIT section.
     */
    public static List<HbbTvApplication> parseAitSection(byte[] data) {
        if (data == null || data.length < 16 || (data[0] & 0xff) != 0x74) {
            return null;
        }
        try {
            // Reading starts past the 8 fixed header bytes. The section_length, version_number,
            // section numbering and the CRC_32 that ends every AIT section are never checked here.
            // A section with a bad CRC or a stale version is therefore still accepted, as far as
            // its loop lengths reach.
            ByteBuffer in = ByteBuffer.wrap(data, 8, data.length - 8);
            String[] common = descriptors(in, in.getShort() & 0xfff);
            int loopEnd = (in.getShort() & 0xfff) + in.position();
            List<HbbTvApplication> apps = new ArrayList<>();
            while (in.position() < loopEnd) {
                int orgId = in.getInt();
                int appId = in.getShort() & 0xffff;
                int controlCode = in.get() & 0xff;
                String[] d = descriptors(in, in.getShort() & 0xfff);
                // Transport labels are not matched. An application's own HTTP transport descriptor
                // wins over a common one. The application_descriptor (tag 0x00) is never read,
                // although the standard lists the transport labels there along with profiles,
                // visibility and priority.
                String base = d[1] != null ? d[1] : common[1];
                apps.add(new HbbTvApplication(d[0], appId, orgId, new String[] {(base == null ? "" : base) + (d[2] == null ? "" : d[2])},
                        controlCode, d[3] == null ? HbbTvApplication.USAGE_RESERVED : Integer.parseInt(d[3])));
            }
            return apps;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reads a descriptor loop into {name, URL base, location, usage type}. */
    private static String[] descriptors(ByteBuffer in, int length) {
        String[] found = new String[4];
        int end = in.position() + length;
        while (in.position() < end) {
            int tag = in.get() & 0xff;
            byte[] body = new byte[in.get() & 0xff];
            in.get(body);
            if (tag == 0x01 && body.length > 4) {
                // The application name descriptor may hold one name per language. Only its first
                // entry is read, after the 3-byte ISO 639 code and the 1-byte length. A later name
                // descriptor in the same loop overwrites an earlier one.
                found[0] = new String(body, 4, body[3] & 0xff, StandardCharsets.ISO_8859_1);
            } else if (tag == 0x02 && body.length > 4 && ((body[0] & 0xff) << 8 | body[1] & 0xff) == 3) {
                // Only the HTTP selector (protocol_id 3) is taken, and from it only the URL base.
                // The URL extensions that follow the base in the selector are ignored. Object
                // carousel and other transports are ignored too.
                found[1] = new String(body, 4, body[3] & 0xff, StandardCharsets.ISO_8859_1);
            } else if (tag == 0x15) {
                found[2] = new String(body, StandardCharsets.ISO_8859_1);
            } else if (tag == 0x16 && body.length > 0) {
                found[3] = Integer.toString(body[0] & 0xff);
            }
        }
        return found;
    }

    /** The HbbTV side of the session. Fields hold what the SDK told it. */
    public class HbbTvHost extends IHbbTvViewHost.Default {
        public final IHbbTvViewHostClient client = params.hbbTvViewHostClient;
        /** Calls that only change state, in order, as "name arg...". */
        public final List<String> calls = new ArrayList<>();
        public List<HbbTvApplication> ait;
        public String channel;
        public App running;
        /** The application waiting for the app's answer to a load request. */
        public App pending;
        /** Keyset a started application asks for (within the supported keyset). */
        public int startKeyset = HbbTvKeyset.HBBTV_KEY_RED | HbbTvKeyset.HBBTV_KEY_NAVIGATION;
        public int broadbandStatus;
        public boolean cicamAvailable;
        public boolean timeShift;
        public boolean videoBroadcastBlocked;
        public boolean handsetStarted;
        public HandsetCapabilities handsetCapabilities;
        public int httpLoadTimeout = 10;
        public int dvbLoadTimeout = 10;
        public int cicamLoadTimeout = 10;
        public final int windowId = nextWindowId.getAndIncrement();

        private void record(String name, Object... args) {
            calls.add(name + (args.length > 0 ? " " + Arrays.toString(args) : ""));
        }

        /** Starts app: its page loads, then start, visibility and keyset are reported. */
        public void start(App app, boolean autostart, boolean trusted) throws RemoteException {
            stop(true);
            running = app;
            app.keyset = startKeyset & params.supportedKeyset;
            view.load(app.url);
            client.onApplicationStarted(app.appId, app.orgId, app.url, app.broadcastRelated, autostart, trusted, true);
            client.onApplicationVisibilityChanged(app.appId, app.orgId, app.url, app.broadcastRelated, true);
            client.onApplicationKeysetChanged(app.appId, app.orgId, app.url, app.broadcastRelated, app.keyset, app.otherKeys);
        }

        /** Stops the running application, if any. */
        public void stop(boolean willLoadNewApp) throws RemoteException {
            App app = running;
            if (app != null) {
                running = null;
                client.onApplicationStopped(app.appId, app.orgId, app.url, app.broadcastRelated, willLoadNewApp);
            }
        }

        /** The running application asks for another keyset. */
        public void setKeyset(int keyset, int[] otherKeys) throws RemoteException {
            App app = running;
            app.keyset = keyset & params.supportedKeyset;
            app.otherKeys = otherKeys;
            client.onApplicationKeysetChanged(app.appId, app.orgId, app.url, app.broadcastRelated, app.keyset, otherKeys);
        }

        private HbbTvApplication find(int appId, int orgId, int controlCode) {
            for (HbbTvApplication a : ait == null ? new ArrayList<HbbTvApplication>() : ait) {
                if ((a.getId() == appId && a.getOrgId() == orgId) || a.getControlCode() == controlCode) {
                    return a;
                }
            }
            return null;
        }

        private App app(HbbTvApplication a) {
            return new App(a.getId(), a.getOrgId(), a.getUrls()[0], true);
        }

        @Override
        public void parseAit(int originalNetworkId, int transportStreamId, int serviceId, String ccId, byte[] aitData) throws RemoteException {
            List<HbbTvApplication> apps = parseAitSection(aitData);
            if (apps == null) {
                client.onAitParsingError();
                return;
            }
            ait = apps;
            channel = originalNetworkId + "." + transportStreamId + "." + serviceId + " " + ccId;
            client.onAitUpdated(apps.toArray(new HbbTvApplication[0]));
            client.onAitParsingCompleted();
            HbbTvApplication auto = find(-1, -1, HbbTvApplication.CONTROL_CODE_AUTOSTART);
            if (auto != null && (running == null || running.broadcastRelated) && params.aitBound) {
                pending = app(auto);
                client.onAitAppLoadRequest(auto.getId(), auto.getOrgId(), pending.url, true,
                        0, true, new String[0], pending.url);
            }
        }

        @Override
        public void invalidateAit() throws RemoteException {
            ait = null;
            client.onAitInvalidated();
        }

        @Override
        public void loadUrlApplication(String appUrl, boolean allowAutoTransit) throws RemoteException {
            record("loadUrlApplication", appUrl, allowAutoTransit);
            start(new App(0, 0, appUrl, false), false, false);
        }

        @Override
        public void loadAitApplication(int appId, int orgId) throws RemoteException {
            HbbTvApplication a = find(appId, orgId, -1);
            if (a == null) {
                client.onAitApplicationNotStarted(ApplicationLaunchError.NOT_AVAILABLE, appId, orgId, "", true);
                return;
            }
            start(app(a), false, false);
        }

        @Override
        public void terminateApplication() throws RemoteException {
            stop(false);
        }

        @Override
        public void terminateApplicationAndLaunchAutostart() throws RemoteException {
            HbbTvApplication auto = find(-1, -1, HbbTvApplication.CONTROL_CODE_AUTOSTART);
            stop(auto != null);
            if (auto != null) {
                start(app(auto), true, false);
            }
        }

        @Override
        public void raiseDsmccStreamEvent(int listenerId, String eventName, String eventData, String eventText, String eventStatus) {
            record("raiseDsmccStreamEvent", listenerId, eventName, eventData, eventText, eventStatus);
        }

        @Override
        public void channelChanged(int originalNetworkId, int transportStreamId, int serviceId, String ccid) {
            channel = originalNetworkId + "." + transportStreamId + "." + serviceId + " " + ccid;
        }

        @Override
        public void setBroadbandStatus(int status) {
            broadbandStatus = status;
        }

        @Override
        public void setCicamStatus(boolean isAvailable) {
            cicamAvailable = isAvailable;
        }

        @Override
        public void enableTimeShiftMode() {
            timeShift = true;
        }

        @Override
        public void disableTimeShiftMode() {
            timeShift = false;
        }

        @Override
        public void clearFsaDiskCache() {
            record("clearFsaDiskCache");
        }

        @Override
        public int getHttpLoadTimeout() {
            return httpLoadTimeout;
        }

        @Override
        public void setHttpLoadTimeout(int seconds) {
            httpLoadTimeout = seconds;
        }

        @Override
        public int getDvbLoadTimeout() {
            return dvbLoadTimeout;
        }

        @Override
        public void setDvbLoadTimeout(int seconds) {
            dvbLoadTimeout = seconds;
        }

        @Override
        public int getCicamLoadTimeout() {
            return cicamLoadTimeout;
        }

        @Override
        public void setCicamLoadTimeout(int seconds) {
            cicamLoadTimeout = seconds;
        }

        @Override
        public boolean startHandset(HandsetCapabilities handsetCapabilities) throws RemoteException {
            this.handsetCapabilities = handsetCapabilities;
            handsetStarted = true;
            client.onHandsetStarted(true);
            return true;
        }

        @Override
        public void stopHandset() {
            handsetStarted = false;
        }

        @Override
        public void notifyVideoBroadcastBlocked() {
            videoBroadcastBlocked = true;
        }

        @Override
        public void notifyVideoBroadcastUnblocked() {
            videoBroadcastBlocked = false;
        }

        @Override
        public int getHbbTvWindowId() {
            return windowId;
        }

        /** -1 (consumed) for a key in the running application's keyset, else its character. */
        @Override
        public int preHandleKeyEvent(KeyEvent event) {
            App app = running;
            if (app != null && HbbTvKeyset.isKeyInKeyset(event.getKeyCode(), app.keyset, app.otherKeys)) {
                record("key", event.getAction(), event.getKeyCode());
                return -1;
            }
            return event.getUnicodeChar();
        }

        /** Asks the app whether url may load as a broadcast-independent application. */
        public void requestAppUrlLoad(String url, int appOrigin) throws RemoteException {
            pending = new App(0, 0, url, false);
            client.onAppUrlLoadRequest(url, appOrigin);
        }

        private void answerLoad(String answer, boolean trusted) throws RemoteException {
            record(answer);
            App app = pending;
            pending = null;
            if (app != null && answer.startsWith("allow")) {
                start(app, app.broadcastRelated, trusted);
            }
        }

        @Override
        public void appUrlLoadRequestCallbackAllow() throws RemoteException {
            answerLoad("allow", false);
        }

        @Override
        public void appUrlLoadRequestCallbackDeny() throws RemoteException {
            answerLoad("deny", false);
        }

        @Override
        public void appUrlLoadRequestCallbackDenyUser() throws RemoteException {
            answerLoad("denyUser", false);
        }

        @Override
        public void aitAppLoadRequestCallbackAllow() throws RemoteException {
            answerLoad("allow", false);
        }

        @Override
        public void aitAppLoadRequestCallbackAllowAndOverrideSecPolicy(boolean trusted) throws RemoteException {
            answerLoad("allowAndOverrideSecPolicy", trusted);
        }

        @Override
        public void aitAppLoadRequestCallbackAllowAsTivuPrivileged() throws RemoteException {
            answerLoad("allowAsTivuPrivileged", true);
        }

        @Override
        public void aitAppLoadRequestCallbackDeny(boolean showDialog, boolean exit) throws RemoteException {
            answerLoad("deny " + showDialog + " " + exit, false);
        }

        /** The running application asks for the distinctive identifier; returns the request id. */
        public int requestDistinctiveIdentifier(String origin) throws RemoteException {
            int requestId = (int) view.nextRequestId();
            client.onApplicationRequestAccessToDistinctiveIdentifier(running.appId, running.orgId, origin, requestId);
            return requestId;
        }

        @Override
        public void requestToAccessDistinctiveIdentifierAllow(int requestId) {
            view.answers.put((long) requestId, Arrays.asList("allow"));
        }

        @Override
        public void requestToAccessDistinctiveIdentifierDenyWithReason(int requestId, int reason) {
            view.answers.put((long) requestId, Arrays.asList("deny", reason));
        }

        @Override
        public void requestToAccessDistinctiveIdentifierHandleInternally(int requestId) {
            view.answers.put((long) requestId, Arrays.asList("internal"));
        }

        @Override
        public void cicamFileRequestCallbackSuccess(long requestId, byte[] content) {
            view.answers.put(requestId, Arrays.asList("success", content));
        }

        @Override
        public void cicamFileRequestCallbackNotFound(long requestId) {
            view.answers.put(requestId, Arrays.asList("notFound"));
        }

        @Override
        public void cicamFileRequestCallbackFailure(long requestId) {
            view.answers.put(requestId, Arrays.asList("failure"));
        }

        @Override
        public void dsmccFileRequestCallbackSuccess(long requestId, byte[] content) {
            view.answers.put(requestId, Arrays.asList("success", content));
        }

        @Override
        public void dsmccFileRequestCallbackNotFound(long requestId) {
            view.answers.put(requestId, Arrays.asList("notFound"));
        }

        @Override
        public void dsmccFileRequestCallbackFailure(long requestId) {
            view.answers.put(requestId, Arrays.asList("failure"));
        }

        @Override
        public void dsmccCarouselIdentificationCallbackSameCarousel(long requestId) {
            view.answers.put(requestId, Arrays.asList("sameCarousel"));
        }

        @Override
        public void dsmccCarouselIdentificationCallbackOtherCarousel(long requestId) {
            view.answers.put(requestId, Arrays.asList("otherCarousel"));
        }

        @Override
        public void applicationLoadTimedOutCallbackContinueWaiting(long windowId, long viewId) {
            record("continueWaiting", windowId, viewId);
        }

        @Override
        public void applicationLoadTimedOutCallbackAbort(long windowId, long viewId) throws RemoteException {
            record("abort", windowId, viewId);
            stop(false);
        }
    }
}
