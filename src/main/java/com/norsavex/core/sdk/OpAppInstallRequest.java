/*
 * Wraps the callback built by OpAppDiscoveryController so a client answers one install request on
 * the UI thread; allow() and deny() just forward to it.
 */
package com.norsavex.core.sdk;

public class OpAppInstallRequest {
    private final Callback callback;

    OpAppInstallRequest(Callback callback) {
        ThreadUtils.assertOnUiThread();
        this.callback = callback;
    }

    public void allow() {
        ThreadUtils.assertOnUiThread();
        callback.allow();
    }

    public void deny() {
        ThreadUtils.assertOnUiThread();
        callback.deny();
    }

    interface Callback {
        void allow();

        void deny();
    }
}
