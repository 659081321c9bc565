/*
 * Reports connectivity through a one-method callback interface. It checks the current active
 * network once, then relies on a registered default-network callback for later changes.
 */
package com.eltavan.hbbtv.orb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.support.annotation.NonNull;

public class NetworkUtil {

    interface OnConnectionStatusChange {
        void onChange(boolean isConnected);
    }

    public static void checkNetworkInfo(Context context, OnConnectionStatusChange onConnectionStatusChange) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // When there is no active network, false is reported right away. Otherwise nothing is
        // reported here, and true arrives from onAvailable once the callback below is registered.
        if (networkCapabilities == null) {
            onConnectionStatusChange.onChange(false);
        }
        // onAvailable and onLost run on a ConnectivityManager thread, not necessarily the
        // caller's.
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                onConnectionStatusChange.onChange(true);

            }

            @Override
            public void onLost(@NonNull Network network) {
                onConnectionStatusChange.onChange(false);
            }
         });
    }
}
