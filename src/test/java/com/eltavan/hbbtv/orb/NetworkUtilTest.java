/*
 * Tests NetworkUtil.checkNetworkInfo, which registers a network callback with the
 * ConnectivityManager and reports connectivity as booleans to the consumer, here collected in
 * reports. The tests fire the registered callbacks directly through the shadow manager.
 */
package com.eltavan.hbbtv.orb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final List<Boolean> reports = new ArrayList<>();

    @Test
    public void reportsConnectionChangesThroughTheCallback() {
        NetworkUtil.checkNetworkInfo(context, reports::add);
        // With an active network present, nothing is reported at registration, unlike the null
        // case below.
        assertEquals(0, reports.size());

        Network network = ShadowNetwork.newInstance(1);
        // A loss then an availability on each callback must give false then true, in that order.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
            callback.onAvailable(network);
        }
        assertEquals(Arrays.asList(false, true), reports);
    }

    @Test
    public void reportsNoConnectionAtOnceWithoutActiveNetwork() {
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkUtil.checkNetworkInfo(context, reports::add);
        assertEquals(Arrays.asList(false), reports);
        // The immediate false does not replace registration: one callback is still registered for
        // later changes.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
    }
}
