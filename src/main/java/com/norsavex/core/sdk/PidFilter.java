/*
 * Filters transport stream packets by packet identifier through a remote PID filter session. The
 * constructor creates the session, gets its host and hands it the data descriptor. startPidFilter
 * and stopPidFilter then act on that host until dispose releases the session. Remote failures go
 * to Browser's process-gone handling instead of being thrown.
 */
package com.norsavex.core.sdk;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.norsavex.core.shared.IPidFilterHost;
import com.norsavex.core.shared.IPidFilterSession;

public class PidFilter {
    private IPidFilterSession pidFilterSession;
    private IPidFilterHost pidFilterHost;

    /**
     * @param pidFilterDataFd Data descriptor of the pid filter. Pid filter delegate should use it
     *                        to transfer the TS stream contents of the
     *                        configured packet identifiers.
     */
    public PidFilter(final ParcelFileDescriptor pidFilterDataFd) {
        // All three steps share one try block, so a failure in any step skips the ones after it.
        try {
            pidFilterSession = Browser.getInstance().getClientSessionFactory().createPidFilterSession();
            pidFilterHost = pidFilterSession.getPidFilterHost();
            pidFilterHost.setPidFilterDataFd(pidFilterDataFd);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    public void dispose() {
        // The host comes from the session, so it is dropped first and the session is disposed
        // after it.
        pidFilterHost = null;

        try {
            pidFilterSession.dispose();
            pidFilterSession = null;
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Configures the TS Processor to start filtering the TS stream for the specified pid.
     * The filtered content must be written to the provided data descriptor.
     * @param pid The packet identifier to start filtering for.
     */
    public void startPidFilter(int pid) {
        try {
            pidFilterHost.startPidFilter(pid);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }

    /**
     * Stops filtering the TS stream for the specified pid.
     * @param pid The packet identifier to stop filtering for.
     */
    public void stopPidFilter(int pid) {
        try {
            pidFilterHost.stopPidFilter(pid);
        } catch (RemoteException e) {
            Browser.getInstance().handleBrowserProcessGone(e);
        }
    }
}
