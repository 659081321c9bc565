/*
 * Lets a client confirm a broadcast resource release request; construction and confirm() both must
 * run on the UI thread.
 */
package com.norsavex.core.sdk;

public class BroadcastResourceReleaseRequest {
    private final Callback callback;

    BroadcastResourceReleaseRequest(Callback callback) {

        ThreadUtils.assertOnUiThread();
        this.callback = callback;
    }

    /**
     * Confirm a request.
     */
    public void confirm() {

        ThreadUtils.assertOnUiThread();
        callback.confirm();
    }

    /**
     * Package-private, so only this package can supply the confirm action.
     */
    interface Callback {
        void confirm();
    }
}
