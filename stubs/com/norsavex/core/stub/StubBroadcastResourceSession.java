// Stand-in of the browser service's broadcast resource session and PID filter session. The
// browser would share the one broadcast tuner between the app and its own player; here Arbiter
// grants it to the active registrant, asks the holder to release it through the
// SyncResultReceiver and grants it on once the release is confirmed. The PID filter writes the
// sections it is given for a started PID into the app's fd.
package com.norsavex.core.stub;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.norsavex.core.shared.IBroadcastResourceHost;
import com.norsavex.core.shared.IBroadcastResourceHostClient;
import com.norsavex.core.shared.IBroadcastResourceSession;
import com.norsavex.core.shared.IPidFilterHost;
import com.norsavex.core.shared.IPidFilterSession;
import com.norsavex.core.shared.SyncResultReceiver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StubBroadcastResourceSession extends IBroadcastResourceSession.Stub {
    public final Arbiter arbiter;
    public final IBroadcastResourceHostClient client;
    public final Host host = new Host();
    public boolean registered;
    public boolean needed;
    public int[] candidateIds = new int[0];
    public int grants;
    public boolean disposed;

    public StubBroadcastResourceSession(Arbiter arbiter, IBroadcastResourceHostClient client) {
        this.arbiter = arbiter;
        this.client = client;
    }

    @Override
    public IBroadcastResourceHost getBroadcastResourceHost() {
        return host;
    }

    @Override
    public void dispose() {
        disposed = true;
    }

    /** Shares the broadcast resource; holder is a session, BROWSER (the browser's player) or null. */
    public static class Arbiter {
        public static final Object BROWSER = "browser";
        public final List<StubBroadcastResourceSession> registrants = new ArrayList<>();
        public Object holder;
        /** A release asked of the holder and not confirmed yet, and who gets the resource then. */
        public Object waiting;

        void grant(StubBroadcastResourceSession session) throws RemoteException {
            holder = session;
            session.grants++;
            session.client.onResourceGranted(session.candidateIds.length > 0 ? session.candidateIds[0] : 0);
        }

        /** Gives the resource to next: at once if free, else once the holder confirms a release. */
        void request(Object next) throws RemoteException {
            if (holder == next || waiting != null) {
                return;
            }
            if (holder == null) {
                take(next);
            } else if (holder == BROWSER) {
                holder = null;
                take(next);
            } else {
                waiting = next;
                ((StubBroadcastResourceSession) holder).client.onResourceReleaseRequested(new SyncResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        Object to = waiting;
                        waiting = null;
                        holder = null;
                        try {
                            take(to);
                        } catch (RemoteException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }

        private void take(Object next) throws RemoteException {
            if (next instanceof StubBroadcastResourceSession) {
                grant((StubBroadcastResourceSession) next);
            } else {
                holder = next;
            }
        }

        /** The resource is free again: the active (latest) registrant that needs it gets it. */
        void free() throws RemoteException {
            holder = null;
            for (int i = registrants.size() - 1; i >= 0; i--) {
                if (registrants.get(i).needed) {
                    grant(registrants.get(i));
                    return;
                }
            }
        }

        /** The browser's own player takes the resource (e.g. a broadband video needs the decoder). */
        public void takeForBrowser() throws RemoteException {
            request(BROWSER);
        }

        /** The browser's player is done with the resource. */
        public void releaseFromBrowser() throws RemoteException {
            if (holder == BROWSER) {
                free();
            }
        }
    }

    /** The host of one registrant. */
    public class Host extends IBroadcastResourceHost.Stub {
        /** usedResourceId 0 means the app already owns the resource, -1 that it has none. */
        @Override
        public void register(int usedResourceId, int[] candidateIds) throws RemoteException {
            StubBroadcastResourceSession self = StubBroadcastResourceSession.this;
            registered = true;
            needed = true;
            StubBroadcastResourceSession.this.candidateIds = candidateIds;
            arbiter.registrants.add(self);
            if (usedResourceId >= 0) {
                arbiter.holder = self;
            } else {
                arbiter.request(self);
            }
        }

        @Override
        public void unregister() throws RemoteException {
            registered = false;
            needed = false;
            arbiter.registrants.remove(StubBroadcastResourceSession.this);
            if (arbiter.holder == StubBroadcastResourceSession.this) {
                arbiter.free();
            }
        }

        @Override
        public void setResourceNeeded() throws RemoteException {
            needed = true;
            if (arbiter.holder == null) {
                arbiter.request(StubBroadcastResourceSession.this);
            }
        }

        @Override
        public void setResourceNotNeeded() throws RemoteException {
            needed = false;
            if (arbiter.holder == StubBroadcastResourceSession.this) {
                arbiter.free();
            }
        }

        @Override
        public void forceRequestBroadcastResource() throws RemoteException {
            needed = true;
            arbiter.request(StubBroadcastResourceSession.this);
        }
    }

    /** PID filter: sections handed to deliver() for a started PID are written into the app's fd. */
    public static class PidFilterSession extends IPidFilterSession.Stub {
        public ParcelFileDescriptor fd;
        public final Set<Integer> started = new HashSet<>();
        public boolean disposed;
        public final IPidFilterHost host = new IPidFilterHost.Stub() {
            @Override
            public void setPidFilterDataFd(ParcelFileDescriptor pidFilterDataFd) {
                fd = pidFilterDataFd;
            }

            @Override
            public void startPidFilter(int pid) {
                started.add(pid);
            }

            @Override
            public void stopPidFilter(int pid) {
                started.remove(pid);
            }
        };

        /** The demux hands over a section of pid; returns whether it was written. */
        public boolean deliver(int pid, byte[] section) throws IOException {
            if (disposed || fd == null || !started.contains(pid)) {
                return false;
            }
            new FileOutputStream(fd.getFileDescriptor()).write(section);
            return true;
        }

        @Override
        public IPidFilterHost getPidFilterHost() {
            return host;
        }

        @Override
        public void dispose() {
            disposed = true;
        }
    }
}
