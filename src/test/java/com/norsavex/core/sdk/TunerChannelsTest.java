/*
 * Exercises Tuner, BrowserChannelScanner and TvMetadataTracker against the sessions that the host
 * from StandIn creates through its StubClientSessionFactory, which the tests inspect with
 * factory.last. Each test queues calls whose answers come back on the UI thread. StandIn.idle is
 * enough when the worker answers directly, while await loops on it for work that passes through
 * another thread. Results are caught in one-element arrays or in the events list and then compared
 * with what the stub sessions were given, including channels taken from the static
 * StubTvMetadataTrackerSession.channels list.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.tv.TvContract;
import android.media.tv.TvTrackInfo;
import android.os.Bundle;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChannelChangeQuietMode;
import com.norsavex.core.shared.EitTableVersion;
import com.norsavex.core.shared.Program;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TargetRegion;
import com.norsavex.core.stub.StubChannelScannerSession;
import com.norsavex.core.stub.StubClientSessionFactory;
import com.norsavex.core.stub.StubTvMetadataTrackerSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Tuner, BrowserChannelScanner, TvMetadataTracker against the browser-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TunerChannelsTest {
    /**
     * Factory of this test's host, used to reach the sessions created for the objects under test.
     */
    private StubClientSessionFactory factory;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        factory = StandIn.connect().factory;
        // The list is static, so it is emptied before each test; otherwise channels added by one
        // test would be seen by the next.
        StubTvMetadataTrackerSession.channels.clear();
    }

    @After
    public void tearDown() {
        StandIn.disconnect();
    }

    /** Runs the UI thread's tasks until done holds, for work that passes through another thread. */
    static void await(BooleanSupplier done) {
        // Five-second deadline; the assertion below fails the test instead of letting it loop
        // forever.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            StandIn.idle();
            // Gives the other thread a chance to make progress between polls.
            Thread.yield();
        }
    }

    static Channel channel(String ccid, String type) {
        // The display name is "Channel " plus the ccid, which the tracker test expects back as the
        // name of the pushed program.
        return new Channel.Builder().withCcid(ccid).withColumnDisplayName("Channel " + ccid).withBroadcastSystemType(type).build();
    }

    @Test
    public void tunerAnswersAndReportsTheTunedChannelAndGivenTracks() {
        // The input id given here is read back from getConfiguration under the key inputId.
        Tuner tuner = new Tuner("input-1");
        tuner.setTunerClient(new TunerClient() {
            @Override public void onChannelChanged(Channel channel, int quietMode, Channel replaced) {
                events.add("channel " + channel.getCcid() + " replacing " + (replaced == null ? null : replaced.getCcid()));
            }

            @Override public void onTracksChanged(TvTrackInfo[] tracks, String[] selected) {
                events.add("tracks " + tracks.length + " " + Arrays.toString(selected));
            }
        });
        tuner.init();
        List<Boolean> results = new ArrayList<>();
        tuner.tuneToChannel(channel("1", TvContract.Channels.TYPE_DVB_T), ChannelChangeQuietMode.NORMAL, results::add);
        // The second tune reports channel 1 as the channel it replaced; the first tune reports
        // none.
        tuner.tuneToChannel(channel("2", TvContract.Channels.TYPE_DVB_T), ChannelChangeQuietMode.NORMAL, results::add);
        tuner.createPrivateTrack(new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "a1").build(), results::add);
        // selectTrack takes no result callback, so only three results are expected; its effect
        // shows as the second tracks event, with a1 selected.
        tuner.selectTrack(TvTrackInfo.TYPE_AUDIO, "a1");
        StandIn.idle();

        assertEquals(Arrays.asList(true, true, true), results);
        assertEquals(Arrays.asList("channel 1 replacing null", "channel 2 replacing 1", "tracks 1 []", "tracks 1 [a1]"), events);
        assertEquals("input-1", tuner.getConfiguration().getString("inputId"));
        tuner.dispose();
    }

    @Test
    public void scannerScansTheHeldChannelsAndServesRegionsMdsUrlAndChannels() {
        // Two DVB-T channels and one DVB-C channel; the scan below is for DVB-T.
        StubTvMetadataTrackerSession.channels.addAll(Arrays.asList(channel("1", TvContract.Channels.TYPE_DVB_T),
                channel("2", TvContract.Channels.TYPE_DVB_C), channel("3", TvContract.Channels.TYPE_DVB_T)));
        BrowserChannelScanner scanner = new BrowserChannelScanner();
        scanner.setClient(new BrowserChannelScannerClient() {
            @Override public void onChannelScanStarted() { events.add("started"); }
            @Override public void onChannelScanProgressChanged(int percent, int found) { events.add(percent + "% " + found); }
            @Override public void onChannelScanCompleted() { events.add("completed"); }
            @Override public void onMdsUrlChanged(String mdsUrl, boolean isNitParsed) { events.add(mdsUrl); }
        });
        scanner.init();
        // The session that init created; regions and mdsUrl are set on it afterwards and still
        // reach the calls below.
        StubChannelScannerSession session = factory.last(StubChannelScannerSession.class);
        TargetRegion region = new TargetRegion("GBR", 1, "London", 1, null, null);
        session.regions.add(region);
        session.mdsUrl = "http://mds.example/";

        // One-element arrays let the lambdas and receivers store their results.
        Bundle[] mds = new Bundle[1];
        scanner.getMdsUrl(new SyncResultReceiver(null) {
            @Override protected void onReceiveResult(int resultCode, Bundle resultData) { mds[0] = resultData; }
        });
        // Walking the three held channels gives 33%, 66% and 100% with found counts 1, 1 and 2,
        // because the DVB-C channel at 66% does not raise the count; the MDS URL event follows
        // completion.
        scanner.startAutoScan(TvContract.Channels.TYPE_DVB_T);
        TargetRegion[][] regions = new TargetRegion[1][];
        scanner.getAvailableTargetRegions("en", r -> regions[0] = r);
        Channel[][] channels = new Channel[1][];
        scanner.getChannels(c -> channels[0] = c);
        // getChannels answers through another thread, so a single StandIn.idle may return before
        // the callback has run.
        await(() -> channels[0] != null);

        assertEquals(Arrays.asList("started", "33% 1", "66% 1", "100% 2", "completed", "http://mds.example/"), events);
        assertEquals("http://mds.example/", mds[0].getString("url"));
        assertArrayEquals(new TargetRegion[] {region}, regions[0]);
        // All three held channels are returned, whatever type was scanned.
        assertEquals(3, channels[0].length);
        scanner.dispose();
    }

    @Test
    public void scannerInitializedAgainWaitsForTheNewSessionsMdsUrl() {
        BrowserChannelScanner scanner = new BrowserChannelScanner();
        scanner.init();
        // Set on the first session, which is disposed before getMdsUrl is asked.
        factory.last(StubChannelScannerSession.class).mdsUrl = "http://old.example/";
        scanner.startAutoScan(TvContract.Channels.TYPE_DVB_T);
        scanner.dispose();
        scanner.init();
        List<String> urls = new ArrayList<>();
        scanner.getMdsUrl(new SyncResultReceiver(null) {
            @Override protected void onReceiveResult(int resultCode, Bundle resultData) { urls.add(resultData.getString("url")); }
        });
        // The URL is set on the session from the second init only while getMdsUrl is pending; the
        // scan then delivers it.
        factory.last(StubChannelScannerSession.class).mdsUrl = "http://new.example/";
        scanner.startAutoScan(TvContract.Channels.TYPE_DVB_T);

        // Exactly one URL, the new one: the pending request was not answered from the old session.
        assertEquals(Collections.singletonList("http://new.example/"), urls);
        scanner.dispose();
    }

    @Test
    public void trackerServesItsChannelsAndPushesProgramsForTheChangedOnes() {
        StubTvMetadataTrackerSession.channels.add(channel("1", TvContract.Channels.TYPE_DVB_T));
        TvMetadataTracker tracker = new TvMetadataTracker();
        tracker.setTvMetadataTrackerClient(new TvMetadataTrackerClient() {
            @Override public void onChannelsChanged(Channel[] channels) { events.add("channels " + channels.length); }

            @Override public void onProgramsChanged(Channel channel, Program[] programs, long from, long to, EpgUpdatedCallback callback) {
                events.add(channel.getCcid() + ": " + programs[0].getName());
                // Calls the default implementation so the callback gets handled; that leads to
                // ccid 2 being recorded in the session's epgUpdated list.
                TvMetadataTrackerClient.super.onProgramsChanged(channel, programs, from, to, callback);
            }
        });
        // Both calls wait for the session, which is created off the UI thread.
        tracker.init();
        // Sent before the session exists, so it must be held back and delivered once the session
        // arrives.
        tracker.notifyChannelChanged(channel("2", TvContract.Channels.TYPE_DVB_C));
        Channel[][] pulled = new Channel[1][];
        tracker.getChannels(c -> pulled[0] = c);
        await(() -> pulled[0] != null);

        // The held channel 1 plus the notified channel 2.
        assertEquals(2, pulled[0].length);
        assertEquals(Arrays.asList("channels 1", "2: Channel 2"), events);
        assertEquals(Collections.singletonList("2"), factory.last(StubTvMetadataTrackerSession.class).epgUpdated);
        tracker.dispose();
    }

    @Test
    public void largeChannelListIsSentInChunksAndReassembled() {
        TvMetadataTracker tracker = new TvMetadataTracker();
        Channel[][] pushed = new Channel[1][];
        tracker.setTvMetadataTrackerClient(new TvMetadataTrackerClient() {
            @Override public void onChannelsChanged(Channel[] channels) { pushed[0] = channels; }
        });
        tracker.init();
        Channel[] many = new Channel[500];
        for (int i = 0; i < many.length; i++) {
            // %0200d pads each index to 200 digits, so the 500 descriptions add up to 100,000
            // characters.
            many[i] = new Channel.Builder().withCcid("ccid" + i).withDescription(String.format("%0200d", i)).build();
        }
        tracker.notifyChannelsChanged(many);
        await(() -> pushed[0] != null);

        // The comparison goes element by element in order, so the chunks must be reassembled in
        // the order they were sent.
        assertArrayEquals(many, pushed[0]);
        tracker.dispose();
    }

    @Test
    public void postponedCallsRunOnlyOnTheFirstSession() {
        TvMetadataTracker tracker = new TvMetadataTracker();
        // Set before init, while no session exists, so the call is postponed until a session
        // arrives.
        tracker.setExportedTableIdVersionState(Collections.singletonMap("1",
                Collections.singletonList(new EitTableVersion(0x4e, 3, 0, 60))));
        tracker.init();
        // Waits until both the factory's session and the tracker's session field are set, so the
        // postponed call has had its chance to run before dispose.
        await(() -> factory.last(StubTvMetadataTrackerSession.class) != null && tracker.session != null);
        StubTvMetadataTrackerSession first = factory.last(StubTvMetadataTrackerSession.class);
        tracker.dispose();
        tracker.init();
        await(() -> tracker.session != null);

        StubTvMetadataTrackerSession second = factory.last(StubTvMetadataTrackerSession.class);
        assertTrue(first != second);
        // The postponed call reached the first session once and was not repeated for the second.
        assertEquals(1, first.exportedTables);
        assertEquals(0, second.exportedTables);
        tracker.dispose();
    }

    @Test
    public void trackerDisposedBeforeItsSessionArrivesDisposesThatSession() {
        TvMetadataTracker tracker = new TvMetadataTracker();
        tracker.init();
        // Disposed while the session is still being created off the UI thread.
        tracker.dispose();
        // Waits until that late session has been created and then disposed.
        await(() -> factory.last(StubTvMetadataTrackerSession.class) != null && factory.last(StubTvMetadataTrackerSession.class).disposed);

        // The late session is never stored on the tracker.
        assertNull(tracker.session);
    }
}
