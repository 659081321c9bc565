/*
 * Gives access to a browser cookie store through a remote host that the owning view binds with
 * setHost and clears with releaseHost. Lookups and flushes block the UI thread on a private
 * receiver until the remote side answers. Set and remove calls return at once and deliver their
 * result on the UI thread through a Handler-backed receiver; results are skipped once the host is
 * released. Only a manager whose owner called allowDispose may be disposed; any other caller gets
 * UnsupportedOperationException.
 */
package com.norsavex.core.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.ICookieManagerHost;

/**
 * CookieManager gives access to the cookies held by the browser.
 */
public class CookieManager {
    /**
     * Turns an asynchronous ResultReceiver reply into a blocking call. With the null Handler,
     * onReceiveResult runs directly on the incoming binder thread instead of a looper, which is
     * what lets it wake the UI thread parked in awaitResult.
     */
    private static class BlockingResultReceiver extends ResultReceiver {
        private Bundle result;
        private boolean received;

        public BlockingResultReceiver() {
            super(null);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // The UI thread is the one waiting, so a reply delivered on it could never wake the
            // waiter; delivery there is rejected.
            if (ThreadUtils.runningOnUiThread()) {
                throw new RuntimeException("Method must not be called from UI thread");
            }
            // The result and the flag are written under the same monitor that awaitResult waits
            // on, so the waiter sees both once it is notified.
            synchronized (this) {
                this.result = resultData;
                this.received = true;
                notify();
            }
        }

        public synchronized Bundle awaitResult() {
            ThreadUtils.assertOnUiThread();
            // Loops on received so spurious wakeups and interrupts simply wait again; wait()
            // releases the monitor so onReceiveResult can enter. A null Bundle is returned
            // unchanged.
            while (!received) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
            return result;
        }
    }

    /**
     * Set only by allowDispose; it decides whether the public dispose is permitted.
     */
    private boolean disposableByOwner;
    /**
     * Null before setHost and after releaseHost; the async callbacks test it to drop results that
     * arrive after release.
     */
    private ICookieManagerHost host;

    CookieManager() {
        ThreadUtils.assertOnUiThread();
    }

    void allowDispose() {
        ThreadUtils.assertOnUiThread();
        this.disposableByOwner = true;
    }

    void releaseHost() {
        ThreadUtils.assertOnUiThread();
        this.host = null;
    }

    /**
     * Dispose of the Cookie Manager.
     * <p>
     * Cookie Manager can be disposed only by its owner.
     *
     * @throws UnsupportedOperationException if a non-owner attempts to dispose Cookie Manager.
     */
    public void dispose() {
        ThreadUtils.assertOnUiThread();
        // An owner-disposable manager only drops its host here; no remote call is made.
        if (disposableByOwner) {
            releaseHost();
        } else {
            throw new UnsupportedOperationException(
                    "This object can only be disposed by its owner");
        }
    }

    void setHost(ICookieManagerHost host) {
        ThreadUtils.assertOnUiThread();
        this.host = host;
    }

    /**
     * Get the Cookie for the given url.
     *
     * @param url The url which the cookie corresponds to.
     * @return Cookie as a String.
     * Returns null if there are no Cookies for the given url.
     */
    public String getCookie(String url) {
        ThreadUtils.assertOnUiThread();
        // Example: if the host answers with a Bundle whose "result" is "  ", trim() makes it
        // empty, so null is returned, the same as for a missing key or a null Bundle.
        BlockingResultReceiver resultReceiver = new BlockingResultReceiver();
        try {
            this.host.getCookie(url, resultReceiver);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }

        // Blocks the UI thread until the host replies.
        Bundle result = resultReceiver.awaitResult();
        if (result == null) {
            return null;
        }

        String cookie = result.getString("result");
        if (cookie != null && cookie.trim().isEmpty()) {
            return null;
        }
        return cookie;
    }

    /**
     * Set Cookie for a given url.
     *
     * @param url The url which the cookie corresponds to.
     * @param value The cookie value to be added.
     * @param cb The callback which is invoked asynchronously
     * with the result of the operation. Can be null.
     */
    public void setCookie(String url, String value, final ValueCallback<Boolean> cb) {
        ThreadUtils.assertOnUiThread();

        try {
            // new Handler() is built on the UI thread, as asserted above, so the callback runs on
            // the UI thread; the same pattern is used by the two remove methods.
            this.host.setCookie(url, value, new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // A result is dropped if it arrives after releaseHost or if no callback was
                    // given.
                    if (host != null && cb != null) {
                        cb.onReceiveValue(resultData.getBoolean("result"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Remove all cookies.
     *
     * @param cb callback, can be null.
     */
    public void removeAllCookies(final ValueCallback<Boolean> cb) {
        ThreadUtils.assertOnUiThread();

        try {
            this.host.removeAllCookies(new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (host != null && cb != null) {
                        cb.onReceiveValue(resultData.getBoolean("result"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Remove all session cookies.
     *
     * @param cb callback, can be null.
     */
    public void removeSessionCookies(final ValueCallback<Boolean> cb) {
        ThreadUtils.assertOnUiThread();

        try {
            this.host.removeSessionCookies(new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (host != null && cb != null) {
                        cb.onReceiveValue(resultData.getBoolean("result"));
                    }
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Flush all cookies managed by this CookieManager and wait until it is done.
     */
    public void flush() {
        ThreadUtils.assertOnUiThread();
        BlockingResultReceiver resultReceiver = new BlockingResultReceiver();
        try {
            this.host.flush(resultReceiver);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
        // The returned Bundle is ignored; the wait alone makes flush finish before it returns.
        resultReceiver.awaitResult();
    }
}
