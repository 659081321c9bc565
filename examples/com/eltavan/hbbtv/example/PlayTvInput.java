/*
 * Runs ExampleTvInputService under Robolectric as one scripted scenario and prints what each step
 * produced instead of asserting. It binds the BrowserService host, fills the DtvkitGlueClient with
 * countries, and registers TvProviderStandIn as the TV provider with three channels. It then
 * creates a session, tunes, selects audio, and presses red before and after loading an application
 * by URL. Next it gives the browser a broadband media object, selects its English subtitle and
 * releases everything. Shared state is the process-wide glue, HbbTvManager.getInstance() and the
 * factory's last StubHbbTvSession; posted work runs only at each idle().
 */
package com.eltavan.hbbtv.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.media.AudioManager;
import android.media.tv.ITvInputSessionCallback;
import android.media.tv.TvContract;
import android.media.tv.TvContract.Channels;
import android.media.tv.TvInputService;
import android.media.tv.TvTrackInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.eltavan.hbbtv.HbbTvManager;
import com.norsavex.core.sdk.Browser;
import com.norsavex.core.shared.MediaObjectInfo;
import com.norsavex.core.shared.MediaObjectTrack;
import com.norsavex.core.shared.MediaObjectTrack.AudioServiceType;
import com.norsavex.core.shared.MediaObjectTrack.TrackType;
import com.norsavex.core.stub.BrowserService;
import com.norsavex.core.stub.StubHbbTvSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.zenvarel.dtvkit.TvProviderStandIn;

import java.util.List;

/**
 * Plays the TV input framework, the TV app and the platform around ExampleTvInputService, with the
 * stand-ins as browser service, DTV glue and TV provider. Run (url defaults to 127.0.0.1):
 * mvn -q test -Dtest=PlayTvInput -Durl=http://127.0.0.1/hbbtv.html
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayTvInput.AudioParameters.class)
public class PlayTvInput {
    /**
     * The same id names the session's input and fills COLUMN_INPUT_ID of every channel, so a
     * channel query for this input finds the three rows added below.
     */
    static final String INPUT_ID = "com.eltavan.hbbtv.example/.ExampleTvInputService";

    /** Robolectric's AudioManager wants "key=value;"; the platform also takes it without ';'. */
    @Implements(AudioManager.class)
    public static class AudioParameters extends ShadowAudioManager {
        /**
         * The empty body accepts any parameter string and drops it, so calls without the trailing
         * ';' pass.
         */
        @Implementation
        protected void setParameters(String keyValuePairs) {}
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering the host for BrowserService.COMPONENT makes any bindService to that
        // component connect to this host.
        BrowserService.Host browser = BrowserService.newHost();
        shadowOf(app).setComponentNameAndServiceForBindService(BrowserService.COMPONENT, browser);
        // Reset before getInstance, so the glue starts without state left by an earlier test in
        // the same process.
        DtvkitGlueClient.reset();
        DtvkitGlueClient glue = DtvkitGlueClient.getInstance();
        glue.addCountry(826, "gbr");
        glue.addCountry(276, "deu");
        // Makes 276, added just above as "deu", the current country; the later print of the view's
        // country_id preference shows what reached the browser.
        glue.setCurrentCountryInfo(276, 0, 1, 0, 1);
        glue.setTrackingStatus(true);
        // Registering under TvContract.AUTHORITY routes the resolver's channel inserts and queries
        // to this provider, so it must come before addChannel.
        Robolectric.buildContentProvider(TvProviderStandIn.class).create(TvContract.AUTHORITY);
        Uri first = addChannel(app, 1, "Das Erste");
        addChannel(app, 2, "ZDF");
        addChannel(app, 3, "arte");

        // The framework creates the session through the service and gives it its callback; the TV
        // app tunes at once, before the browser is up.
        TvInputService.Session session = Robolectric.setupService(ExampleTvInputService.class).onCreateSession(INPUT_ID);
        session.onTune(first);
        // Session.initialize is not public API, so the framework's step of attaching the callback
        // is done by reflection; the callback only prints the tracks and selections the session
        // reports.
        ReflectionHelpers.callInstanceMethod(session, "initialize", ClassParameter.from(ITvInputSessionCallback.class,
            new ITvInputSessionCallback.Default() {
                @Override public void onTracksChanged(List<TvTrackInfo> tracks) {
                    tracks.forEach(t -> System.out.println("track notified to the session: " + t.getId() + " " + t.getLanguage()));
                }
                @Override public void onTrackSelected(int type, String trackId) {
                    System.out.println("track selection notified to the session: type " + type + " " + trackId);
                }
            }));
        // Returns the manager the session's constructor created, because each HbbTvManager records
        // itself as the instance.
        HbbTvManager manager = HbbTvManager.getInstance();
        manager.setHbbTvApplicationStartCallback(url -> System.out.println("application started: " + url));
        // Runs everything posted to the main looper so far.
        idle();
        // Takes the factory's most recently made StubHbbTvSession; its view and tunerDelegate
        // fields are what the prints below read.
        StubHbbTvSession hbbTv = browser.factory.last(StubHbbTvSession.class);
        System.out.println("browser initialized: " + Browser.getInstance().isInitialized() + ", HbbTV view initialized: "
            + manager.getHbbTvView().isInitialized() + ", country " + hbbTv.view.prefs.get("country_id"));

        // This goes through the session's isResourceOwnedByBr branch, and the print after it reads
        // which audio track the browser's tuner delegate recorded.
        session.onSelectTrack(TvTrackInfo.TYPE_AUDIO, "dvb-audio-2");
        System.out.println("tuned: the browser has " + hbbTv.tunerDelegate.channel.getName() + " of " + hbbTv.tunerDelegate.channels.size()
            + " channels, broadcast audio " + hbbTv.tunerDelegate.selectedTracks.get(TvTrackInfo.TYPE_AUDIO));
        // Red is pressed once before and once after the URL application is loaded, so the two
        // consumed results can be compared.
        pressRed(session);
        manager.loadUrlApplication(System.getProperty("url", "http://127.0.0.1/app.html"));
        idle();
        pressRed(session);

        // The application plays broadband media and the browser takes the broadcast resource; the
        // TV input reads the media's tracks, then the TV app picks the English subtitles.
        hbbTv.view.mediaObjects.add(new MediaObjectInfo(1, true, new MediaObjectTrack[] {
            new MediaObjectTrack("v1", TrackType.VIDEO, "", true, false, AudioServiceType.STANDARD, "HD"),
            new MediaObjectTrack("s1", TrackType.SUBTITLE, "deu", true, false, AudioServiceType.STANDARD, "Deutsch"),
            new MediaObjectTrack("s2", TrackType.SUBTITLE, "eng", false, false, AudioServiceType.STANDARD, "English")}));
        // Hands the broadcast resource to the browser; the idle() after it lets the resulting
        // callbacks run before the tracks are read.
        browser.factory.broadcastResources.takeForBrowser();
        idle();
        // With the callback attached above, the tracks notified here appear as the printed track
        // lines.
        manager.getBroadbandTracksAndNotify();
        idle();
        session.onSelectTrack(TvTrackInfo.TYPE_SUBTITLE, "s2");
        idle();
        // Track index 2 is s2, so this prints whether the English subtitle choice reached the
        // media object.
        System.out.println("browser plays subtitles s2: " + hbbTv.view.mediaObjects.get(0).getTracks()[2].isActive());
        // Releasing the session unregisters the manager's receiver before the shared Browser is
        // disposed.
        session.onRelease();
        Browser.getInstance().dispose();
    }

    /**
     * onKeyUp is the left operand of &&, so the up event is always delivered even when the down
     * was not consumed; the line prints true only if both were consumed.
     */
    static void pressRed(TvInputService.Session session) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_RED);
        boolean consumed = session.onKeyDown(down.getKeyCode(), down);
        System.out.println("red key consumed: " + (session.onKeyUp(up.getKeyCode(), up) && consumed));
    }

    /**
     * All channels share original network 8468 and transport stream 257, so they differ only by
     * service id, and the internal provider id becomes, for example, "ccid:2" for ZDF. Returns the
     * new row's uri.
     */
    static Uri addChannel(Application app, int serviceId, String name) {
        ContentValues v = new ContentValues();
        v.put(Channels.COLUMN_INPUT_ID, INPUT_ID);
        v.put(Channels.COLUMN_INTERNAL_PROVIDER_ID, "ccid:" + serviceId);
        v.put(Channels.COLUMN_DISPLAY_NAME, name);
        v.put(Channels.COLUMN_ORIGINAL_NETWORK_ID, 8468);
        v.put(Channels.COLUMN_TRANSPORT_STREAM_ID, 257);
        v.put(Channels.COLUMN_SERVICE_ID, serviceId);
        return app.getContentResolver().insert(Channels.CONTENT_URI, v);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
