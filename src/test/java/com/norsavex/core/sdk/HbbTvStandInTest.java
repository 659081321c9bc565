/*
 * Tests HbbTvView, RestrictedHbbTvView, tuner delegates, PidFilter and BroadcastResource against
 * the browser reached through StandIn. A shared HbbTvClient logs application events into events
 * and answers every browser request with a fixed reply. Tests can therefore check both the
 * callback order and, through the StubHbbTvSession hosts, what reached the browser side. Helpers
 * build an AIT section and channels; each test issues view calls, runs StandIn.idle() to deliver
 * callbacks, then compares the events with the recorded calls and answers.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Rect;
import android.media.tv.TvContract.Channels;
import android.media.tv.TvTrackInfo;
import android.net.http.SslError;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;

import com.norsavex.core.shared.BroadbandStatus;
import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChannelChangeQuietMode;
import com.norsavex.core.shared.DvbLocator;
import com.norsavex.core.shared.HandsetCapabilities;
import com.norsavex.core.shared.HbbTvApplication;
import com.norsavex.core.shared.ParcelableArrayOfByteArrays;
import com.norsavex.core.shared.SslErrorResult;
import com.norsavex.core.shared.TunerDelegateEnabledFeatures;
import com.norsavex.core.shared.TunerError;
import com.norsavex.core.shared.TunerState;
import com.norsavex.core.stub.BrowserService;
import com.norsavex.core.stub.StubBroadcastResourceSession;
import com.norsavex.core.stub.StubHbbTvSession;
import com.norsavex.core.stub.TunerDelegateHostStandIn;
import com.norsavex.core.stub.ViewHostStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** HbbTV, tuner delegates, PID filter and broadcast resource against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HbbTvStandInTest {
    private static final String URL = "http://tv.example/app.html";
    private final List<String> events = new ArrayList<>();
    /**
     * Host returned by StandIn.connect; its factory keeps the sessions the browser created, looked
     * up by session() and similar calls.
     */
    private BrowserService.Host browser;

    /** Records the application events and answers the requests an HbbTV app gets. */
    private final HbbTvClient client = new HbbTvClient() {
        @Override
        public void onAitUpdated(HbbTvApplication[] apps) {
            // Only the first application's name and first URL are logged, enough for the
            // single-application section ait() builds.
            events.add("ait " + apps[0].getName() + " " + apps[0].getUrls()[0]);
        }

        @Override
        public void onAitParsingError() {
            events.add("aitError");
        }

        @Override
        public void onApplicationStarted(int appId, int orgId, String url, boolean broadcastRelated, boolean autostart, boolean trusted, boolean active) {
            events.add("started " + appId + " " + url + " " + broadcastRelated);
        }

        @Override
        public void onApplicationStopped(int appId, int orgId, String url, boolean broadcastRelated, boolean willLoadNewApp) {
            events.add("stopped " + appId + " " + willLoadNewApp);
        }

        @Override
        public void onHandsetStarted(boolean success) {
            events.add("handset " + success);
        }

        @Override
        public void onApplicationRequestAccessToDistinctiveIdentifier(int appId, int orgId, String origin, HbbTvRequestAccessToDistinctiveIdentifierCallback callback) {
            // Always denies with reason 2; the distinctive identifier test expects the answer
            // recorded as deny followed by 2.
            callback.denyWithReason(2);
        }

        @Override
        public void onDsmccFileRequested(int appId, int orgId, DvbLocator locator, String path, String query, String origin, boolean inside, HbbTvFileCallback callback) {
            // Answers with the requested path's UTF-8 bytes, so the test can tell which file was
            // served.
            callback.notifySuccess(path.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void onCicamFileRequested(int appId, int orgId, String domain, String path, String origin, boolean inside, HbbTvFileCallback callback) {
            // CICAM requests are always answered not found, and the carousel check below always as
            // the same carousel; the tests read these back as notFound and sameCarousel.
            callback.notifyNotFound();
        }

        @Override
        public void onDsmccCarouselIdentificationRequested(DvbLocator current, DvbLocator next, DsmccCarouselIdentificationCallback callback) {
            callback.notifySameCarousel();
        }
    };

    /** An AIT section with one application: name, HTTP URL base and location. */
    static byte[] ait(int orgId, int appId, int controlCode, String name, String base, String path) {
        // d collects the descriptors, whose length bytes are all computed from the strings; each
        // length is written as a single byte, so a string long enough to push a length past 255
        // would wrap it.
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(0x01);
        // Counts the three language bytes, the name-length byte and the name: for Red this is 4 +
        // 3 = 7.
        d.write(4 + name.length());
        d.writeBytes("eng".getBytes());
        d.write(name.length());
        d.writeBytes(name.getBytes());
        d.writeBytes(new byte[] {0x02, (byte) (5 + base.length()), 0, 3, 0, (byte) base.length()});
        d.writeBytes(base.getBytes());
        d.write(0);
        d.write(0x15);
        // The third descriptor's length is the path length alone, since only the path follows it:
        // red/index.html gives 14.
        d.write(path.length());
        d.writeBytes(path.getBytes());
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        // The last header byte is 9 plus the descriptor bytes, counting the nine-byte application
        // entry written next; with the broadcastSignalling strings d holds 9 + 25 + 16 = 50 bytes,
        // giving 59.
        s.writeBytes(new byte[] {0x74, (byte) 0xb0, 0, 0, 0x10, (byte) 0xc1, 0, 0, (byte) 0xf0, 0, (byte) 0xf0, (byte) (9 + d.size())});
        // orgId is split into high and low bytes, so 0x17 gives 0 then 0x17; appId and controlCode
        // take one byte each, and the last byte repeats the descriptor length.
        s.writeBytes(new byte[] {0, 0, (byte) (orgId >> 8), (byte) orgId, 0, (byte) appId, (byte) controlCode, (byte) 0xf0, (byte) d.size()});
        s.writeBytes(d.toByteArray());
        s.writeBytes(new byte[4]);
        return s.toByteArray();
    }

    static Channel channel(int serviceId, String name) {
        // Every column in Channel.PROJECTION is present and null unless set below; only the
        // service id, display name and an empty JSON object for provider data get values.
        ContentValues values = new ContentValues();
        for (String key : Channel.PROJECTION) {
            values.putNull(key);
        }
        values.put(Channels.COLUMN_SERVICE_ID, serviceId);
        values.put(Channels.COLUMN_DISPLAY_NAME, name);
        values.put(Channels.COLUMN_INTERNAL_PROVIDER_DATA, "{}");
        return new Channel(values);
    }

    @Before
    public void setUp() {
        browser = StandIn.connect();
    }

    @After
    public void tearDown() {
        StandIn.disconnect();
    }

    /**
     * The tuner delegate is set before init; the rerouting test expects the browser's delegate
     * host already active once this returns.
     */
    private HbbTvView hbbTvView(TunerDelegate delegate) {
        HbbTvView view = new HbbTvView(RuntimeEnvironment.getApplication());
        view.setHbbTvClient(client);
        view.setTunerDelegate(delegate);
        view.init();
        return view;
    }

    /**
     * The most recent HbbTV session the browser created, holding the hbbTv, view and tunerDelegate
     * hosts the tests inspect.
     */
    private StubHbbTvSession session() {
        return browser.factory.last(StubHbbTvSession.class);
    }

    @Test
    public void urlApplicationRunsUntilTerminated() {
        HbbTvView view = hbbTvView(new NullTunerDelegate());
        // A URL application starts as app 0, broadcast-independent and visible; terminating it
        // logs a stop with willLoadNewApp false.
        view.loadUrlApplication(URL);
        StandIn.idle();
        assertTrue(view.isApplicationRunning());
        assertTrue(view.isBroadcastIndependentApplicationRunning());
        assertEquals(URL, view.getMainApplicationInfo().getUrl());
        assertTrue(view.getMainApplicationInfo().isVisible());

        view.terminateApplication();
        StandIn.idle();
        assertFalse(view.isApplicationRunning());
        assertEquals(List.of("started 0 " + URL + " false", "stopped 0 false"), events);
    }

    @Test
    public void keyInTheRunningAppsKeysetIsConsumedAndNotDispatched() {
        HbbTvView view = hbbTvView(new NullTunerDelegate());
        view.loadUrlApplication(URL);
        StandIn.idle();

        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED)));
        assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_BLUE)));
        // PROG_RED, in the running app's keyset, goes to the HbbTV host as a key call and is
        // consumed, while PROG_BLUE returns false and reaches the view host as a plain key; the
        // key call is the host's second entry because the application load is its first.
        assertEquals(List.of("key [0, " + KeyEvent.KEYCODE_PROG_RED + "]"), session().hbbTv.calls.subList(1, 2));
        assertEquals(1, session().view.keys.size());
        assertEquals(KeyEvent.KEYCODE_PROG_BLUE, session().view.keys.get(0).getKeyCode());
    }

    @Test
    public void broadcastSignalling() {
        HbbTvView view = hbbTvView(new NullTunerDelegate());
        // The three-byte section cannot be parsed and gives aitError; the section from ait() then
        // gives an AIT update and, with the autostart control code, starts app 5 as
        // broadcast-related.
        view.parseAit(1, 2, 3, "ccid:3", new byte[] {1, 2, 3});
        view.parseAit(1, 2, 3, "ccid:3", ait(0x17, 5, HbbTvApplication.CONTROL_CODE_AUTOSTART, "Red", "http://tv.example/", "red/index.html"));
        StandIn.idle();
        assertTrue(view.isApplicationRunning());
        assertFalse(view.isBroadcastIndependentApplicationRunning());

        // Terminating and relaunching autostart stops app 5 with willLoadNewApp true and starts it
        // again from the same AIT; the other calls are checked through the HbbTV host and the
        // view's getters.
        view.terminateApplicationAndLaunchAutostart();
        view.channelChanged(1, 2, 4, "ccid:4");
        view.setBroadbandStatus(BroadbandStatus.BROADBAND_STATUS_AVAILABLE);
        view.setCicamStatus(true);
        view.enableTimeShiftMode();
        view.setHttpLoadTimeout(30);
        view.setDvbLoadTimeout(40);
        StandIn.idle();

        String red = "http://tv.example/red/index.html";
        assertEquals(List.of("aitError", "ait Red " + red, "started 5 " + red + " true", "stopped 5 true", "started 5 " + red + " true"), events);
        StubHbbTvSession.HbbTvHost hbbTv = session().hbbTv;
        // The channel change is recorded as the three numbers joined with dots, then the ccid: 1,
        // 2, 4 and ccid:4 give 1.2.4 ccid:4.
        assertEquals("1.2.4 ccid:4", hbbTv.channel);
        assertTrue(hbbTv.cicamAvailable && hbbTv.timeShift && hbbTv.broadbandStatus == BroadbandStatus.BROADBAND_STATUS_AVAILABLE);
        assertEquals(30, view.getHttpLoadTimeout());
        assertEquals(40, view.getDvbLoadTimeout());
    }

    @Test
    public void fileRequestsCarouselAndStreamEvents() throws Exception {
        HbbTvView view = hbbTvView(new NullTunerDelegate());
        // Requests enter through the HbbTV host's client as the browser would send them, each with
        // its own id; the view's answers, keyed by those ids, are read from the view host.
        StubHbbTvSession.HbbTvHost hbbTv = session().hbbTv;
        long dsmcc = 101, cicam = 102, carousel = 103;
        DvbLocator locator = new DvbLocator(1, 2, 3, 4);
        hbbTv.client.onDsmccFileRequested(5, 0x17, locator, "/img.png", "", "dvb://1.2.3", true, dsmcc);
        hbbTv.client.onCicamFileRequested(5, 0x17, "ci", "/file", "ci://", true, cicam);
        hbbTv.client.onDsmccCarouselIdentificationRequested(locator, new DvbLocator(1, 2, 3, 5), carousel);
        view.raiseDsmccStreamEvent(7, "go", "00", "text", "trigger");
        StandIn.idle();

        Map<Long, List<Object>> answers = session().view.answers;
        // Index 1 of the DSMCC answer holds the served bytes, which are the requested path echoed
        // by the shared client.
        assertArrayEquals("/img.png".getBytes(StandardCharsets.UTF_8), (byte[]) answers.get(dsmcc).get(1));
        assertEquals(List.of("notFound"), answers.get(cicam));
        assertEquals(List.of("sameCarousel"), answers.get(carousel));
        assertEquals("raiseDsmccStreamEvent [7, go, 00, text, trigger]", hbbTv.calls.get(0));
    }

    @Test
    public void distinctiveIdentifierHandsetAndContextHandle() throws Exception {
        HbbTvView view = hbbTvView(new NullTunerDelegate());
        view.loadUrlApplication(URL);
        StandIn.idle();
        // The id returned here keys the answer, which the shared client gives as a denial with
        // reason 2.
        int request = session().hbbTv.requestDistinctiveIdentifier("http://tv.example");
        assertTrue(view.startHandset(new HandsetCapabilities()));
        StandIn.idle();

        assertEquals(Arrays.asList("deny", 2), session().view.answers.get((long) request));
        // Index 1, because the URL application's start is logged first.
        assertEquals("handset true", events.get(1));
        // The context handle is expected to equal the HbbTV host's window id.
        assertEquals(session().hbbTv.windowId, view.getContextHandle().getHandle());
    }

    @Test
    public void restrictedHbbTvView() throws Exception {
        RestrictedHbbTvView view = new RestrictedHbbTvView(RuntimeEnvironment.getApplication());
        view.setRestrictedHbbTvClient(new RestrictedHbbTvClient() {
            @Override
            public void onPageFinished(String url) {
                events.add("finished " + url);
            }

            @Override
            public void onApplicationStarted(int appId, int orgId, String url, boolean broadcastRelated, boolean autostart, boolean signed, boolean visible) {
                events.add("started " + url);
            }
        });
        view.init();
        // A restricted load reaches the HbbTV host as loadUrlApplication with false as its second
        // argument, and the session is created with aitBound false.
        view.loadRestrictedUrlApplication(URL);
        long query = session().view.nextRequestId();
        // This client overrides no parental control handler, and the query is expected to be
        // answered false.
        session().view.client.onParentalControlQuery(query, URL, "q1", new String[] {"com.android.tv/DVB/DVB_12"});
        StandIn.idle();

        assertEquals(List.of("finished " + URL, "started " + URL), events);
        assertEquals("loadUrlApplication [" + URL + ", false]", session().hbbTv.calls.get(0));
        assertFalse(session().params.aitBound);
        assertEquals(List.of(false), session().view.answers.get(query));
    }

    @Test
    public void restrictedHbbTvViewHandsSecurityPromptsToItsClient() throws Exception {
        // The certificate bytes from ViewStandInTest are parsed so the client can return a chain;
        // the key pair is freshly generated and only its private key is used.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(ViewStandInTest.CERT));
        PrivateKey key = KeyPairGenerator.getInstance("EC").generateKeyPair().getPrivate();
        RestrictedHbbTvView view = new RestrictedHbbTvView(RuntimeEnvironment.getApplication());
        view.setRestrictedHbbTvClient(new RestrictedHbbTvClient() {
            @Override
            public void onReceivedSslError(SslErrorHandler handler, SslError error) {
                handler.proceed();
            }

            @Override
            public void onReceivedClientCertRequest(com.norsavex.core.shared.ClientCertRequest request) {
                request.proceed(key, new X509Certificate[] {cert});
            }
        });
        view.init();
        ViewHostStandIn host = session().view;
        // Separate request ids let each prompt's answer be looked up on its own.
        long ssl = host.nextRequestId(), certificate = host.nextRequestId();
        // proceed() on the SSL handler is expected to be recorded as SslErrorResult.CONTINUE, and
        // the certificate answer's first entry as the key algorithm EC.
        host.client.onReceivedSslError(ssl, -200, ViewStandInTest.CERT, "https://tv.example/");
        host.client.onReceivedClientCertRequest(certificate, new String[] {"EC"},
                new ParcelableArrayOfByteArrays(new byte[0][]), "tv.example", 443);
        StandIn.idle();

        assertEquals(List.of(SslErrorResult.CONTINUE), host.answers.get(ssl));
        assertEquals("EC", host.answers.get(certificate).get(0));
    }

    /** An app's tuner that records what the browser asks of it and keeps its client. */
    static class Tuner implements TunerDelegate {
        /**
         * One entry per request from the browser, so order and content are compared as a list.
         */
        final List<String> asked = new ArrayList<>();
        /**
         * Set through setClient; tests push tuner updates to the browser through it.
         */
        TunerDelegateClient client;

        @Override
        public void setClient(TunerDelegateClient client) {
            this.client = client;
        }

        @Override
        public void setChannel(String ccid) {
            asked.add("channel " + ccid);
        }

        @Override
        public void setVideoWindow(Rect rect) {
            // Only the width is logged: a 960 by 540 window gives window 960.
            asked.add("window " + rect.width());
        }

        @Override
        public void stop() {
            asked.add("stop");
        }

        @Override
        public void createPrivateTrack(TvTrackInfo track) {
            asked.add("private " + track.getId());
        }
    }

    @Test
    public void tunerDelegateRerouting() throws Exception {
        Tuner tuner = new Tuner();
        hbbTvView(tuner);
        TunerDelegateHostStandIn host = session().tunerDelegate;
        // Attaching a TunerDelegate to the view activates the browser's delegate host with all
        // features enabled.
        assertTrue(host.activated);
        assertEquals(TunerDelegateEnabledFeatures.ALL, host.enabledFeatures);

        // The two-argument call from the browser side reaches the Tuner as setChannel with only
        // the ccid.
        host.delegate.setChannel("ccid:9", ChannelChangeQuietMode.NORMAL);
        host.delegate.setVideoWindow(new Rect(0, 0, 960, 540));
        host.delegate.stop();
        // Before the tuner has reported any tracks.
        host.delegate.createPrivateTrack(new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, "p1").build());
        StandIn.idle();
        assertEquals(List.of("channel ccid:9", "window 960", "stop", "private p1"), tuner.asked);

        // Updates sent through the tuner's client reach the host without StandIn.idle(), as the
        // assertions right after them show.
        tuner.client.onChannelChanged(channel(9, "Nine"));
        tuner.client.onTracksChanged(List.of(new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "a1").build()), Map.of(TvTrackInfo.TYPE_AUDIO, "a1"));
        tuner.client.onVideoAvailable();
        assertEquals("Nine", host.channel.getName());
        assertEquals(List.of("a1"), host.selectedTrackIds);
        assertTrue(host.videoAvailable);
    }

    @Test
    public void primaryTunerDelegate() {
        Tuner tuner = new Tuner();
        // Setting a primary tuner delegate creates a windowless session whose host is marked
        // primary.
        PrimaryTunerDelegate.getInstance().setPrimaryTunerDelegate(tuner);
        TunerDelegateHostStandIn.WindowlessSession session = browser.factory.last(TunerDelegateHostStandIn.WindowlessSession.class);
        assertTrue(session.host.primary);

        // Each list replaces the previous one rather than adding to it: after One and Two, then
        // Two and Three, the host holds Two and Three.
        tuner.client.onChannelListChanged(List.of(channel(1, "One"), channel(2, "Two")));
        tuner.client.onChannelListChanged(List.of(channel(2, "Two"), channel(3, "Three")));
        tuner.client.onTunerStateChanged(TunerState.TUNED, TunerError.NO_ERROR);
        assertEquals(List.of("Two", "Three"), Arrays.asList(session.host.channels.get(0).getName(), session.host.channels.get(1).getName()));
        assertEquals(TunerState.TUNED, session.host.tunerState);
        // A tuner that keeps one list, edits it and passes it again.
        ArrayList<Channel> kept = new ArrayList<>(List.of(channel(4, "Four")));
        // Passing the same list object again after adding Five must still update the host, which
        // then holds two channels.
        tuner.client.onChannelListChanged(kept);
        kept.add(channel(5, "Five"));
        tuner.client.onChannelListChanged(kept);
        assertEquals(2, session.host.channels.size());

        // Unsetting the primary delegate disposes its windowless session.
        PrimaryTunerDelegate.getInstance().unsetPrimaryTunerDelegate();
        assertTrue(session.disposed);
    }

    @Test
    public void pidFilterWritesTheStartedPidsSections() throws Exception {
        File file = File.createTempFile("pid", ".ts");
        // The filter writes into the temporary file through this descriptor; the file is read back
        // after dispose.
        PidFilter filter = new PidFilter(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE));
        StubBroadcastResourceSession.PidFilterSession session = browser.factory.last(StubBroadcastResourceSession.PidFilterSession.class);
        // Only sections for started PIDs are written: delivery succeeds for 0x12, fails for 0x13
        // and fails for 0x12 once stopped, so the file holds only the first section.
        filter.startPidFilter(0x12);

        assertTrue(session.deliver(0x12, new byte[] {0x47, 1}));
        assertFalse(session.deliver(0x13, new byte[] {0x47, 2}));
        filter.stopPidFilter(0x12);
        assertFalse(session.deliver(0x12, new byte[] {0x47, 3}));
        filter.dispose();
        assertTrue(session.disposed);
        assertArrayEquals(new byte[] {0x47, 1}, Files.readAllBytes(file.toPath()));
    }

    /**
     * Each resource logs grants and release requests under its name and confirms every release
     * request at once, so the resource can pass to the other registrant.
     */
    private BroadcastResource resource(String name) {
        BroadcastResource resource = new BroadcastResource();
        resource.setBroadcastResourceClient(new BroadcastResourceClient() {
            @Override
            public void onResourceGranted() {
                events.add("granted " + name);
            }

            @Override
            public void onResourceReleaseRequested(BroadcastResourceReleaseRequest request) {
                events.add("release " + name);
                request.confirm();
            }
        });
        return resource;
    }

    @Test
    public void broadcastResourceMovesBetweenRegistrants() {
        BroadcastResource first = resource("first");
        BroadcastResource second = resource("second");
        // first is granted on init; second's init asks first to release, first confirms and second
        // is granted; once second no longer needs it, first is granted again.
        first.init();
        StandIn.idle();
        second.init();
        StandIn.idle();
        second.setResourceNotNeeded();
        StandIn.idle();

        assertEquals(List.of("granted first", "release first", "granted second", "granted first"), events);
        first.dispose();
        second.dispose();
    }
}
