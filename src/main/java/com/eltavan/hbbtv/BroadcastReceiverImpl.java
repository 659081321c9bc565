/*
 * Reacts to three system broadcasts by driving the HbbTvManager singleton. A load-URL intent
 * restarts the HbbTV application. A connectivity change stops or reloads the application depending
 * on the active network. A configuration change passes the system's first locale to the manager as
 * a three-letter language code.
 */
package com.eltavan.hbbtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Locale;

public class BroadcastReceiverImpl extends BroadcastReceiver {

    private static final String TAG = "BroadcastReceiverImpl";
    public static final String ACTION_LOAD_URL_APP = "com.eltavan.hbbtv.LOAD_URL_APP";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
           return;
        }
        String action = intent.getAction();
        HbbTvManager hbbTvManager = HbbTvManager.getInstance();
        Log.d(TAG, "the action = " + action);
        switch (action) {
            case ACTION_LOAD_URL_APP: {
                String url = intent.getStringExtra("url");
                Log.d(TAG, "the load url = " + url);
                if (hbbTvManager != null) {
                    boolean appRunning = hbbTvManager.isHbbTvApplicationRunning();
                    Log.d(TAG, "the hbbtvrunningst = " + appRunning);
                    // A running application is terminated before the new URL is loaded. When
                    // nothing is running, the "url" extra goes unused and the application is only
                    // reloaded.
                    if (appRunning) {
                        hbbTvManager.terminateApplication();
                        hbbTvManager.loadUrlApplication(url, false);
                    } else {
                        hbbTvManager.reloadApplication();
                    }
                }
            } break;
            case ConnectivityManager.CONNECTIVITY_ACTION: {
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
                NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
                // A null active network means there is no connection, so the application is
                // terminated. A network that exists but reports not available falls through, and
                // nothing happens.
                if (netWorkInfo == null) {
                   Log.d(TAG, "network disconnected");
                   hbbTvManager.terminateHbbTvApplicationWithoutNetwork();
                } else if (netWorkInfo.isAvailable()) {
                   Log.d(TAG, "network connected");
                   hbbTvManager.reloadApplication();
                }
            } break;

            case Intent.ACTION_CONFIGURATION_CHANGED: {
                // Only the first locale in the system configuration is used. getISO3Language turns
                // it into a three-letter code, for example English becomes "eng".
                Locale loc = Resources.getSystem().getConfiguration().getLocales().get(0);
                String preferred_ui_language = loc.getISO3Language();

                Log.i(TAG, "preferred_ui_language:" + preferred_ui_language);
                hbbTvManager.setPreferredUILanguage(preferred_ui_language);
            } break;

            default:
            break;
        }
    }
}
