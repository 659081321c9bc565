/*
 * Supplies the HbbTV view's ChromeClient; its single override writes each console message's text
 * to the debug log under this tag, so page script output shows in logcat.
 */
package com.eltavan.hbbtv.vewd;

import android.util.Log;
import android.webkit.ConsoleMessage;

import com.norsavex.core.sdk.ChromeClient;

/**
 * Chrome events of the HbbTV view: console messages are logged, the rest keep ChromeClient's
 * defaults.
 */
public class AmlChromeClient implements ChromeClient {
    private static final String TAG = "AmlChromeClient";

    @Override
    public void onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d(TAG, "console: " + consoleMessage.message());
    }
}
