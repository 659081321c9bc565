/*
 * Logs when the HbbTV view starts and finishes loading a page, and at finish also logs the
 * application status read from the AmlHbbTvClient passed in. Every other ViewClient callback keeps
 * its default.
 */
package com.eltavan.hbbtv.vewd;

import android.util.Log;

import com.norsavex.core.sdk.ViewBase;
import com.norsavex.core.sdk.ViewClient;

/**
 * Page events of the HbbTV view; the defaults of ViewClient answer the requests.
 */
public class AmlViewClient implements ViewClient {
    private static final String TAG = "AmlViewClient";
    private final AmlHbbTvClient mAmlHbbTvClient;

    public AmlViewClient(AmlHbbTvClient client) {
        mAmlHbbTvClient = client;
    }

    @Override
    public void onPageStarted(ViewBase view, String url) {
        Log.d(TAG, "onPageStarted url = " + url);
    }

    @Override
    public void onPageFinished(ViewBase view, String url) {
        Log.d(TAG, "onPageFinished url = " + url + " status = "
            + mAmlHbbTvClient.getApplicationStatus());
    }
}
