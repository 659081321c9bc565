/*
 * Each test builds a fresh browser-service host bound through the shadow application. It also uses
 * a reset glue client set to country 826 ("gbr") and a provider holding three DVB-T channels that
 * share onid 1 and tsid 2, with service ids 3, 4 and 5. Work posted to the main looper runs only
 * when idle() is called, so each step that hands work to the view thread is followed by idle()
 * before the asserts. tearDown releases the manager and disposes the browser singleton, so no test
 * sees another's browser.
 */
package com.eltavan.hbbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.tv.TvContract;
import android.media.tv.TvContract.Channels;
import android.media.tv.TvInputService;
import android.media.tv.TvTrackInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;

import com.eltavan.hbbtv.vewd.AmlTunerDelegate;
import com.norsavex.core.sdk.Browser;
import com.norsavex.core.shared.HbbTvApplication;
import com.norsavex.core.shared.MediaObjectInfo;
import com.norsavex.core.shared.MediaObjectTrack;
import com.norsavex.core.stub.BrowserService;
import com.norsavex.core.stub.StubBroadcastResourceSession;
import com.norsavex.core.stub.StubHbbTvSession;
import com.norsavex.core.stub.TunerDelegateHostStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.zenvarel.dtvkit.TvProviderStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * The app layer as the TV input runs it: HbbTvManager for a session, against the browser-service,
 * DTV-glue and TV-provider stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class HbbTvManagerTest {
    /**
     * Every channel row carries this input id.
     */
    static final String INPUT_ID = "com.eltavan.tv/.DtvInput";

    /** The TV input's session: it passes onTune on to the manager, as the TV input does. */
    static class InputSession extends TvInputService.Session {
        /**
         * Records each tune, track selection, private command and selection notice as a string,
         * for example "tune <uri>" or "selected 2 s1". Tests then search or count these entries.
         */
        final List<String> calls = new ArrayList<>();
        List<TvTrackInfo> tracks;
        /**
         * Set in setUp after the manager is built, because the manager's constructor needs this
         * session. Any onTune before that would throw a NullPointerException.
         */
        HbbTvManager manager;

        InputSession(Context context) {
            super(context);
        }

        @Override public boolean onTune(Uri uri) {
            calls.add("tune " + uri);
            // Each tune is both recorded and forwarded, so counting "tune" entries matches the
            // tunes the manager was given.
            manager.setTuneChannelUri(uri);
            return true;
        }
        @Override public boolean onSelectTrack(int type, String trackId) {
            calls.add("select " + type + " " + trackId);
            return true;
        }
        /**
         * Private commands are recorded by action name only, which is how tests detect
         * AmlTunerDelegate.ACTION_STOP.
         */
        @Override public void onAppPrivateCommand(String action, Bundle data) { calls.add(action); }
        /**
         * Keeps only the most recent track list the manager announced.
         */
        @Override public void notifyTracksChanged(List<TvTrackInfo> tracks) { this.tracks = tracks; }
        @Override public void notifyTrackSelected(int type, String trackId) {
            calls.add("selected " + type + " " + trackId);
        }
        @Override public void onRelease() {}
        @Override public boolean onSetSurface(Surface surface) { return true; }
        @Override public void onSetStreamVolume(float volume) {}
        @Override public void onSetCaptionEnabled(boolean enabled) {}
    }

    Application app;
    BrowserService.Host browser;
    DtvkitGlueClient glue;
    InputSession session;
    HbbTvManager manager;
    Uri ch1, ch2, ch3;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        browser = BrowserService.newHost();
        // From here on, binding to BrowserService.COMPONENT yields this host, so initBrowser
        // connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(BrowserService.COMPONENT, browser);
        // The glue client is a shared instance, so it is reset first to keep an earlier test's
        // state out.
        DtvkitGlueClient.reset();
        glue = DtvkitGlueClient.getInstance();
        // Country 826 is registered as "gbr", which the startup test expects to arrive as the
        // country_id preference.
        glue.addCountry(826, "gbr");
        glue.setCurrentCountryInfo(826, 0, 0, 0, 0);
        glue.setTrackingStatus(true);
        Robolectric.buildContentProvider(TvProviderStandIn.class).create(TvContract.AUTHORITY);
        // The channels are added in order of service id (3, 4, 5); the switching tests rely on
        // this. For example, offset 1 from ccid:3 wraps to ccid:1.
        ch1 = addChannel("ccid:1", 1, 2, 3);
        ch2 = addChannel("ccid:2", 1, 2, 4);
        ch3 = addChannel("ccid:3", 1, 2, 5);
        session = new InputSession(app);
        // The manager is built with the same session the tests inspect, so its private commands
        // and track notices land in session.calls.
        manager = new HbbTvManager(app, session, INPUT_ID);
        session.manager = manager;
    }

    /** Robolectric's AudioManager wants "key=value;"; the platform also takes it without ';'. */
    @Implements(AudioManager.class)
    public static class AudioParameters extends ShadowAudioManager {
        /**
         * Holds the exact parameter string the code under test passed, for direct comparison.
         */
        static String last;

        @Implementation
        protected void setParameters(String keyValuePairs) {
            last = keyValuePairs;
        }
    }

    @After
    public void tearDown() {
        try {
            // The manager is released first; the finally block still disposes the browser if the
            // release throws.
            manager.releaseHbbTvResource();
        } finally {
            try {
                // Browser is a process-wide singleton, so it is disposed after every test.
                Browser.getInstance().dispose();
            } catch (IllegalStateException notBound) {
                // the browser never bound
            }
        }
    }

    /**
     * Returns the inserted row's uri, which is what tests tune to. The ccid is stored as the
     * internal provider id, and the service id doubles as the display number.
     */
    Uri addChannel(String ccid, int onid, int tsid, int sid) {
        ContentValues v = new ContentValues();
        v.put(Channels.COLUMN_INPUT_ID, INPUT_ID);
        v.put(Channels.COLUMN_INTERNAL_PROVIDER_ID, ccid);
        v.put(Channels.COLUMN_DISPLAY_NUMBER, String.valueOf(sid));
        v.put(Channels.COLUMN_DISPLAY_NAME, "Channel " + sid);
        v.put(Channels.COLUMN_DESCRIPTION, "");
        v.put(Channels.COLUMN_SERVICE_TYPE, Channels.SERVICE_TYPE_AUDIO_VIDEO);
        v.put(Channels.COLUMN_TYPE, Channels.TYPE_DVB_T);
        v.put(Channels.COLUMN_LOCKED, 0);
        v.put(Channels.COLUMN_ORIGINAL_NETWORK_ID, onid);
        v.put(Channels.COLUMN_TRANSPORT_STREAM_ID, tsid);
        v.put(Channels.COLUMN_SERVICE_ID, sid);
        v.put(Channels.COLUMN_INTERNAL_PROVIDER_DATA, "{}");
        v.put(Channels.COLUMN_SEARCHABLE, 1);
        v.put(Channels.COLUMN_BROWSABLE, 1);
        v.put(Channels.COLUMN_INTERNAL_PROVIDER_FLAG1, 0);
        return app.getContentResolver().insert(Channels.CONTENT_URI, v);
    }

    static void idle() {
        // Runs every task currently due on the main looper; delayed posts that are not yet due
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The TV input's start: set up, browser, tune. */
    void start() {
        // The idle() after initBrowser lets the browser bind before the tune, so the tune reaches
        // a session that is already set up.
        manager.initHbbTvResource();
        manager.initBrowser();
        idle();
        session.onTune(ch1);
        idle();
    }

    StubHbbTvSession hbbTv() {
        // Always the session the host created most recently, so after a restart it is the new
        // session, not the first.
        return browser.factory.last(StubHbbTvSession.class);
    }

    TunerDelegateHostStandIn tuner() {
        return hbbTv().tunerDelegate;
    }

    void load(String url) {
        manager.loadUrlApplication(url);
        idle();
    }

    /**
     * Checks a complete start: the view initialised at 1920x1080, the tuner delegate active, one
     * broadcast-resource grant, the handset started, and preferences taken from the glue and the
     * locale.
     */
    @Test
    public void startBindsBrowserSetsUpViewAndPushesPreferences() {
        start();
        StubHbbTvSession s = hbbTv();
        assertTrue(manager.getHbbTvView().isInitialized());
        assertEquals(1920, s.view.contentWidth);
        assertEquals(1080, s.view.contentHeight);
        assertTrue(s.tunerDelegate.activated);
        // Exactly one grant after a single start.
        assertEquals(1, browser.factory.last(StubBroadcastResourceSession.class).grants);
        assertTrue(s.hbbTv.handsetStarted);
        assertEquals("gbr", s.view.prefs.get("country_id"));
        assertEquals("true", s.view.prefs.get("do_not_track"));
        // "eng" is the three-letter code of the default English locale.
        assertEquals("eng", s.view.prefs.get("preferred_ui_language"));
    }

    @Test
    public void failedBrowserInitTurnsHbbTvOff() {
        // A version string the SDK rejects makes browser setup fail.
        browser.version = "0.0-mismatch";
        start();
        // On failure, HbbTV is switched off in the glue and the manager keeps no view.
        assertEquals(Boolean.FALSE, glue.getStatus("Hbbtv.HBBSetHbbtvEnable"));
        assertNull(manager.getHbbTvView());
    }

    @Test
    public void tuneBeforeBrowserIsUpReportsChannelsAndBrowserRequestsReachTheSession() throws Exception {
        List<Rect> windows = new ArrayList<>();
        manager.initHbbTvResource();
        manager.initBrowser();
        // The tune is issued before any idle(), while the browser is still binding; the tuner must
        // still end up on ccid:1.
        session.onTune(ch1);
        idle();
        // Registered after start; it must still receive the later video-window change.
        manager.setHbbTvWindowSizeChangeCallback(windows::add);
        TunerDelegateHostStandIn t = tuner();
        assertEquals("ccid:1", t.channel.getCcid());
        // All three provider channels are reported to the tuner.
        assertEquals(3, t.channels.size());

        t.delegate.setChannel("ccid:2", 0);
        assertEquals("ccid:2", t.channel.getCcid());
        // Triplet 1.2.5 is the third channel, ccid:3.
        t.delegate.setChannelByTriplet(Channels.TYPE_DVB_T, 1, 2, 5);
        assertEquals("ccid:3", t.channel.getCcid());
        // Offset 1 from the last channel wraps around to the first.
        t.delegate.switchChannelByOffset(1);
        assertEquals("ccid:1", t.channel.getCcid());
        t.delegate.setVideoWindow(new Rect(0, 0, 640, 360));
        t.delegate.stop();
        assertEquals(new Rect(0, 0, 640, 360), windows.get(0));
        // The tuner's stop reaches the session as the ACTION_STOP private command.
        assertTrue(session.calls.contains(AmlTunerDelegate.ACTION_STOP));
    }

    @Test
    public void keysGoToTheViewAndSayIfConsumed() {
        start();
        KeyEvent red = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED);
        // With no app loaded, the key is not consumed, so the manager reports it as unhandled.
        assertFalse(manager.handleKeyDown(red.getKeyCode(), red));
        load("http://example.com/app.html");
        assertTrue(manager.handleKeyDown(red.getKeyCode(), red));
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_RED);
        assertTrue(manager.handleKeyUp(up.getKeyCode(), up));
    }

    @Test
    public void loadUrlApplicationStopsTunerAndStartsApp() {
        start();
        load("http://example.com/bi.html");
        assertEquals("http://example.com/bi.html", hbbTv().hbbTv.running.url);
        // Loading a broadband app clears the tuner's channel and sends the stop command to the
        // session.
        assertNull(tuner().channel);
        assertTrue(session.calls.contains(AmlTunerDelegate.ACTION_STOP));
        // The two-argument overload passes its flag on; the call log shows it as the second list
        // element.
        manager.loadUrlApplication("http://example.com/other.html", true);
        idle();
        assertEquals("http://example.com/other.html", hbbTv().hbbTv.running.url);
        assertTrue(hbbTv().hbbTv.calls.contains("loadUrlApplication [http://example.com/other.html, true]"));
    }

    @Test
    public void loadBeforeTheBrowserIsUpStopsTheTuner() {
        // No initBrowser here: the tuner stop must still be sent when no browser is bound.
        manager.initHbbTvResource();
        load("http://example.com/bi.html");
        assertTrue(session.calls.contains(AmlTunerDelegate.ACTION_STOP));
    }

    @Test
    public void emptyUrlIsIgnored() {
        start();
        // An empty url neither starts an app nor stops the tuner.
        load("");
        assertNull(hbbTv().hbbTv.running);
        assertFalse(session.calls.contains(AmlTunerDelegate.ACTION_STOP));
    }

    @Test
    public void controlTheRunningAppAndStartCallback() {
        List<String> started = new ArrayList<>();
        // Registered before start(); it must still fire once the view exists.
        manager.setHbbTvApplicationStartCallback(started::add);
        start();
        load("http://example.com/a.html");
        assertEquals("http://example.com/a.html", started.get(0));
        assertTrue(manager.isHbbTvApplicationRunning());
        // The running state is mirrored into the glue status, and it goes false after the app is
        // stopped.
        assertEquals(Boolean.TRUE, glue.getStatus("Hbbtv.HBBSetAppRunningStatus"));
        manager.setHbbTvApplication(false);
        idle();
        assertFalse(manager.isHbbTvApplicationRunning());
        assertEquals(Boolean.FALSE, glue.getStatus("Hbbtv.HBBSetAppRunningStatus"));
    }

    @Test
    public void noNetworkKeepsDvbAppsNoSignalEndsThem() throws Exception {
        start();
        StubHbbTvSession.HbbTvHost h = hbbTv().hbbTv;
        h.ait = List.of(new HbbTvApplication("carousel", 1, 2, new String[] {"dvb://1.2.3/index.html"},
            HbbTvApplication.CONTROL_CODE_AUTOSTART, 0));
        // Starts the AIT entry identified by the same two ids given to HbbTvApplication, 1 and 2.
        h.loadAitApplication(1, 2);
        idle();
        manager.terminateHbbTvApplicationWithoutNetwork();
        idle();
        // A broadcast-delivered app keeps running when the network drops.
        assertTrue(manager.isHbbTvApplicationRunning());
        manager.terminateHbbTvApplicationWithoutSignal();
        idle();
        assertFalse(manager.isHbbTvApplicationRunning());
    }

    @Test
    public void reloadOnlyAfterAnAppStopped() throws Exception {
        start();
        hbbTv().hbbTv.ait = List.of(new HbbTvApplication("auto", 1, 2,
            new String[] {"http://example.com/auto.html"}, HbbTvApplication.CONTROL_CODE_AUTOSTART, 0));
        // No app has stopped yet, so reloading starts nothing.
        manager.reloadApplication();
        idle();
        assertNull(hbbTv().hbbTv.running);
        load("http://example.com/a.html");
        manager.terminateApplication();
        idle();
        // After a terminate, reloading starts the autostart entry from the AIT.
        manager.reloadApplication();
        idle();
        assertEquals("http://example.com/auto.html", hbbTv().hbbTv.running.url);
    }

    @Test
    public void closeTeletextEndsOnlyTheTeletextApp() throws Exception {
        start();
        StubHbbTvSession.HbbTvHost h = hbbTv().hbbTv;
        h.ait = List.of(new HbbTvApplication("ttx", 7, 9, new String[] {"http://example.com/ttx"},
            HbbTvApplication.CONTROL_CODE_PRESENT, HbbTvApplication.USAGE_DIGITAL_TELETEXT_APP));
        // Announces the AIT, so the manager knows the teletext entry with ids 7 and 9.
        h.client.onAitUpdated(h.ait.toArray(new HbbTvApplication[0]));
        load("http://example.com/a.html");
        // The running app is the broadband one, not teletext, so closing teletext leaves it
        // running.
        manager.closeTeletextApplication();
        idle();
        assertTrue(manager.isHbbTvApplicationRunning());
        // Once the teletext entry itself is running, closing teletext ends it.
        h.loadAitApplication(7, 9);
        idle();
        manager.closeTeletextApplication();
        idle();
        assertFalse(manager.isHbbTvApplicationRunning());
    }

    @Test
    @Config(shadows = AudioParameters.class)
    public void firstGrantDoesNotTuneReleaseStopsAndConfirmsLaterGrantTunes() throws Exception {
        // The tune comes before initBrowser, and only one tune is recorded afterwards, so the
        // first grant of the broadcast resource does not tune again.
        manager.initHbbTvResource();
        session.onTune(ch1);
        manager.initBrowser();
        idle();
        assertEquals(1, session.calls.stream().filter(c -> c.startsWith("tune")).count());
        assertTrue(manager.isResourceOwnedByBr());
        StubBroadcastResourceSession.Arbiter arbiter = browser.factory.broadcastResources;

        // The browser takes the resource. The tuner stops, audio input switches to broadband, and
        // ownership turns false both in the glue and in the manager.
        arbiter.takeForBrowser();
        idle();
        assertEquals(StubBroadcastResourceSession.Arbiter.BROWSER, arbiter.holder);
        assertTrue(session.calls.contains(AmlTunerDelegate.ACTION_STOP));
        assertEquals("hal_param_tuner_in=broadband", AudioParameters.last);
        assertEquals(Boolean.FALSE, glue.getStatus("Hbbtv.HBBSetResourceOwnedByBr"));
        assertFalse(manager.isResourceOwnedByBr());
        load("http://example.com/a.html");
        assertFalse(manager.checkIsBroadcastOwnResource());
        manager.terminateApplication();
        idle();
        // Tunes counted so far, so the next check sees exactly one more caused by the release.
        long tunes = session.calls.stream().filter(c -> c.startsWith("tune")).count();

        // Releasing the resource back to broadcast retunes once and restores ownership.
        arbiter.releaseFromBrowser();
        idle();
        assertEquals(tunes + 1, session.calls.stream().filter(c -> c.startsWith("tune")).count());
        assertTrue(manager.isResourceOwnedByBr());
        assertTrue(manager.checkIsBroadcastOwnResource());
    }

    @Test
    public void preferencesReachTheBrowser() {
        // This is the key HbbtvPreferencesManager reads; 1 is the only value it treats as on.
        android.provider.Settings.Secure.putInt(app.getContentResolver(),
            "enabled_accessibility_audio_description_by_default", 1);
        start();
        manager.setHbbTVCountryID("deu");
        manager.setPreferredUILanguage("fra");
        manager.sendPrefDataToService("false");
        // The supplied number is what arrives as device_unique_number.
        manager.updateDeviceUniqueNumber(true, "DUN-42");
        manager.setAudioDescriptions();
        StubHbbTvSession s = hbbTv();
        assertEquals("deu", s.view.prefs.get("country_id"));
        assertEquals("fra", s.view.prefs.get("preferred_ui_language"));
        assertEquals("false", s.view.prefs.get("do_not_track"));
        assertEquals("DUN-42", s.view.prefs.get("device_unique_number"));
        assertTrue(s.view.prefs.containsKey("user_agent"));
        // Matches the start of the logged call: normal audio on, language list [eng], audio
        // description true.
        assertTrue(s.view.calls.stream().anyMatch(c -> c.startsWith("setMediaComponentsPreferences true [eng] true")));
    }

    @Test
    public void ciCamEventsFromTheGlueReachTheBrowser() throws Exception {
        start();
        // The two CA system ids in the result array reach the tuner as a list, in the same order.
        glue.raiseSignal(DtvkitGlueClient.SIGNAL_CA_SYSTEM_IDS,
            new JSONObject("{\"result\":[{\"id\":2816},{\"id\":19169}]}"));
        glue.raiseSignal(DtvkitGlueClient.SIGNAL_SAS_SESSION_OPEN, new JSONObject());
        glue.raiseSignal(DtvkitGlueClient.SIGNAL_SAS_MESSAGE, new JSONObject("{\"len\":3,\"msg\":\"AQID\"}"));
        // Of the four signals, three are expected as tuner events, while the CA ids go to
        // caSystemIds.
        glue.raiseSignal(DtvkitGlueClient.SIGNAL_SAS_SESSION_CLOSE, new JSONObject());
        idle();
        TunerDelegateHostStandIn t = tuner();
        assertEquals(List.of(2816, 19169), t.caSystemIds);
        assertEquals(3, t.events.size());
    }

    @Test
    public void ipChannelTunesAndStartsItsXmlAitApp() {
        start();
        // Plays ch2 with an XML AIT url: the tuner moves to ccid:2, and the url of the running app
        // is the AIT url.
        manager.playIpChannel(ch2, "http://example.com/ait.xml");
        idle();
        assertEquals("ccid:2", tuner().channel.getCcid());
        assertEquals("http://example.com/ait.xml", hbbTv().hbbTv.running.url);
    }

    /**
     * Callbacks set once must keep working across a release and a second start that uses a new
     * browser session.
     */
    @Test
    public void releaseAndStartAgainKeepsCallbacks() throws Exception {
        List<String> started = new ArrayList<>();
        List<Rect> windows = new ArrayList<>();
        manager.setHbbTvApplicationStartCallback(started::add);
        manager.setHbbTvWindowSizeChangeCallback(windows::add);
        start();
        StubHbbTvSession first = hbbTv();
        manager.releaseHbbTvResource();
        idle();
        // Release disposes the old session and sets the app-running status in the glue to false.
        assertTrue(first.disposed);
        assertEquals(Boolean.FALSE, glue.getStatus("Hbbtv.HBBSetAppRunningStatus"));
        start();
        assertTrue(hbbTv() != first);
        assertTrue(manager.getHbbTvView().isInitialized());
        assertEquals("ccid:1", tuner().channel.getCcid());
        load("http://example.com/a.html");
        tuner().delegate.setVideoWindow(new Rect(0, 0, 640, 360));
        assertEquals(List.of("http://example.com/a.html"), started);
        assertEquals(List.of(new Rect(0, 0, 640, 360)), windows);
    }

    @Test
    public void broadbandTracksGoToTheSessionAndSelectionsBothWays() throws Exception {
        start();
        // A media object with id 5 holding video, audio and two subtitle tracks; s1 starts active
        // and s2 does not.
        hbbTv().view.mediaObjects.add(new MediaObjectInfo(5, true, new MediaObjectTrack[] {
            new MediaObjectTrack("v1", 0, "eng", true, false, 0, "HD"),
            new MediaObjectTrack("a1", 1, "eng", true, false, 1, "", "E-AC3"),
            new MediaObjectTrack("s1", 2, "eng", true, false, 0, "English"),
            new MediaObjectTrack("s2", 2, "deu", false, false, 0, "Deutsch")}));
        manager.getBroadbandTracksAndNotify();
        idle();
        assertEquals(4, session.tracks.size());
        // The codec "E-AC3" is reported to the session as "EAC3", without the hyphen.
        assertEquals("EAC3", session.tracks.get(1).getExtra().getString("audio_codec"));
        // The subtitle already active in the view is announced to the session as selected.
        assertTrue(session.calls.contains("selected " + TvTrackInfo.TYPE_SUBTITLE + " s1"));

        // Selecting s2 activates the fourth track in the view and notifies the session.
        manager.selectBroadbandTracksAndNotify(TvTrackInfo.TYPE_SUBTITLE, "s2");
        idle();
        assertTrue(hbbTv().view.mediaObjects.get(0).getTracks()[3].isActive());
        assertTrue(session.calls.contains("selected " + TvTrackInfo.TYPE_SUBTITLE + " s2"));

        // From the session to the tuner: a selection made there is stored per track type.
        manager.notifyTrackSelectedToHbbtv(TvTrackInfo.TYPE_AUDIO, "a2");
        assertEquals("a2", tuner().selectedTracks.get(TvTrackInfo.TYPE_AUDIO));
        // From the tuner back to the session, arriving as onSelectTrack.
        tuner().delegate.selectTrack(TvTrackInfo.TYPE_AUDIO, "a3");
        assertTrue(session.calls.contains("select " + TvTrackInfo.TYPE_AUDIO + " a3"));
    }

    @Test
    public void systemBroadcastsReachTheReceiver() throws Exception {
        start();
        // With no app running, the load-url broadcast is ignored.
        app.sendBroadcast(new Intent(BroadcastReceiverImpl.ACTION_LOAD_URL_APP)
            .putExtra("url", "http://example.com/x.html"));
        idle();
        assertNull(hbbTv().hbbTv.running);
        load("http://example.com/a.html");
        app.sendBroadcast(new Intent(BroadcastReceiverImpl.ACTION_LOAD_URL_APP)
            .putExtra("url", "http://example.com/x.html"));
        idle();
        // Once an app runs, the same broadcast replaces it with the given url.
        assertEquals("http://example.com/x.html", hbbTv().hbbTv.running.url);

        hbbTv().hbbTv.ait = List.of(new HbbTvApplication("auto", 1, 2,
            new String[] {"http://example.com/auto.html"}, HbbTvApplication.CONTROL_CODE_AUTOSTART, 0));
        hbbTv().hbbTv.loadAitApplication(1, 2);
        idle();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // No active network: the broadband autostart app is ended, and reconnecting starts it
        // again.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(hbbTv().hbbTv.running);
        shadowOf(cm).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("http://example.com/auto.html", hbbTv().hbbTv.running.url);

        // Switching the locale to German and broadcasting the change resends the UI language as
        // "deu".
        RuntimeEnvironment.setQualifiers("de");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals("deu", hbbTv().view.prefs.get("preferred_ui_language"));
    }
}
