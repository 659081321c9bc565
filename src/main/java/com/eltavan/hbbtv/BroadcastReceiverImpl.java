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
        HbbTvManager mhbbtvManager = HbbTvManager.getInstance();
        Log.d(TAG, "the action = " + action);
        switch (action) {
            case ACTION_LOAD_URL_APP: {
                String url = intent.getStringExtra("url");
                Log.d(TAG, "the load url = " + url);
                if (mhbbtvManager != null) {
                    boolean hbbtvrunningst = mhbbtvManager.isHbbTvApplicationRunning();
                    Log.d(TAG, "the hbbtvrunningst = " + hbbtvrunningst);
                    if (hbbtvrunningst) {
                        mhbbtvManager.terminateApplication();
                        mhbbtvManager.loadUrlApplication(url, false);
                    } else {
                        mhbbtvManager.reloadApplication();
                    }
                }
            } break;
            case ConnectivityManager.CONNECTIVITY_ACTION: {
                ConnectivityManager nw = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
                NetworkInfo netWorkInfo = nw.getActiveNetworkInfo();
                if (netWorkInfo == null) {
                   Log.d(TAG, "network disconnected");
                   mhbbtvManager.terminateHbbTvApplicationWithoutNetwork();
                } else if (netWorkInfo.isAvailable()) {
                   Log.d(TAG, "network connected");
                   mhbbtvManager.reloadApplication();
                }
            } break;

            case Intent.ACTION_CONFIGURATION_CHANGED: {
                Locale loc = Resources.getSystem().getConfiguration().getLocales().get(0);
                String preferred_ui_language = loc.getISO3Language();

                Log.i(TAG, "preferred_ui_language:" + preferred_ui_language);
                mhbbtvManager.setPreferredUILanguage(preferred_ui_language);
            } break;

            default:
            break;
        }
    }
}
