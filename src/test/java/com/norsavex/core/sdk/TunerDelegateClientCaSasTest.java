/*
 * Checks that TunerDelegateClient forwards CA system id and SAS session reports to its host
 * through Binder marshalling, not by a direct call. It also checks that nothing is forwarded once
 * the client is disposed. RemoteHost records each report it unmarshals, so the order and values of
 * its calls show exactly what crossed the Binder.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.IInterface;

import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.TunerDelegateEnabledFeatures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TunerDelegateClientCaSasTest {
    /** A host reached only through its Proxy, so every report is marshalled with codes 13 to 17. */
    static class RemoteHost extends ITunerDelegateHost.Stub {
        /**
         * One string per report, in the order the reports arrive.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Payload of the last SAS message received, compared byte by byte.
         */
        byte[] message;

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null makes asInterface wrap this stub in a Proxy instead of returning the
            // stub itself, so every call goes through transact and parcels.
            return null;
        }

        /**
         * Reports this test never sends are left empty.
         */
        @Override public void onChannelChanged(com.norsavex.core.shared.Channel c) {}
        @Override public void onChannelChangeError(com.norsavex.core.shared.Channel c, int e) {}
        @Override public void onChannelListChanged(com.norsavex.core.shared.ChunkedTransactionData d) {}
        @Override public void onVideoAvailable() {}
        @Override public void onVideoUnavailable(int reason) {}
        @Override public void onTracksChanged(List<android.media.tv.TvTrackInfo> t, List<String> s) {}
        @Override public void onTrackSelected(int type, String trackId) {}
        @Override public void onTunerStateChanged(int state, int error) {}
        @Override public void onTimelineEnabled(int status, String selector) {}
        @Override public void onPositionObtained(double t, double r, long ts, double o, String s) {}
        @Override public void onTimelineDetailsObtained(long a, boolean b, long c, boolean d, double e, boolean f, double g, boolean h, String s) {}
        @Override public void activateDelegate(int features, boolean pidFilters, boolean primary) {}

        @Override public void onCaSystemIdsUpdate(List<Integer> ids) { calls.add("ca" + ids); }
        @Override public void onSasSessionOpen(long id) { calls.add("open" + id); }
        @Override public void onSasSessionError(long id) { calls.add("error" + id); }
        @Override public void onSasSessionClose(long id) { calls.add("close" + id); }
        @Override public void onSasMessage(long id, byte[] msg) { calls.add("msg" + id); message = msg; }
    }

    @Test
    public void caAndSasReportsReachTheHostAcrossBinderAndStopAfterDispose() {
        RemoteHost remote = new RemoteHost();
        TunerDelegateClient client = new TunerDelegateClient();
        // Activated with all features enabled; the false flag is passed as it stands.
        client.activateHost(ITunerDelegateHost.Stub.asInterface(remote), TunerDelegateEnabledFeatures.ALL, false);

        // List.toString prints these values in decimal, which gives ca[2816, 19169] below.
        client.onCaSystemIdsUpdate(new ArrayList<>(Arrays.asList(0x0B00, 0x4AE1)));
        client.onSasSessionOpen(7L);
        client.onSasMessage(7L, new byte[] {1, 2, 3});
        client.onSasSessionError(7L);
        // 1L << 40 is 1099511627776, beyond int range, so this checks that the id is carried as a
        // full long.
        client.onSasSessionClose(1L << 40);
        client.dispose();
        // Sent after dispose, so it must not appear among the recorded calls.
        client.onSasSessionOpen(8L);

        assertEquals(Arrays.asList("ca[2816, 19169]", "open7", "msg7", "error7", "close" + (1L << 40)), remote.calls);
        // The payload's bytes survive marshalling unchanged.
        assertArrayEquals(new byte[] {1, 2, 3}, remote.message);
    }
}
