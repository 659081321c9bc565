/*
 * Gives a caller in another process a session for channel scanning over Binder: the caller can
 * dispose of the session or obtain the IBrowserChannelScannerHost that drives the scan. The host
 * is returned as a binder object inside the reply. A remote caller therefore gets a Proxy for the
 * host, and a caller in the same process gets the host object itself. The descriptor check, the
 * Stub and Proxy split, and the once-only default implementation work as in the host interface.
 */
package com.norsavex.core.shared;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBrowserChannelScannerSession extends IInterface {
    String DESCRIPTOR = "com.norsavex.core.shared.IBrowserChannelScannerSession";

    void dispose() throws RemoteException;

    IBrowserChannelScannerHost getBrowserChannelScannerHost() throws RemoteException;

    /**
     * dispose does nothing, and getBrowserChannelScannerHost returns null, so a caller that
     * reaches this fallback gets no host to control.
     */
    public static class Default implements com.norsavex.core.shared.IBrowserChannelScannerSession {
        @Override
        public void dispose() throws RemoteException {
        }

        @Override
        public IBrowserChannelScannerHost getBrowserChannelScannerHost() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements com.norsavex.core.shared.IBrowserChannelScannerSession {
        /**
         * The Proxy and onTransact must use the same two numbers, or a request for the host would
         * instead dispose of the session, or the reverse.
         */
        static final int TRANSACTION_dispose = 1;
        static final int TRANSACTION_getBrowserChannelScannerHost = 2;

        public Stub() {
            attachInterface(this, com.norsavex.core.shared.IBrowserChannelScannerSession.DESCRIPTOR);
        }

        public static com.norsavex.core.shared.IBrowserChannelScannerSession asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface(com.norsavex.core.shared.IBrowserChannelScannerSession.DESCRIPTOR);
            if (queryLocalInterface != null && queryLocalInterface instanceof com.norsavex.core.shared.IBrowserChannelScannerSession) {
                return (com.norsavex.core.shared.IBrowserChannelScannerSession) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        /**
         * Accepts one non-null fallback and returns true. Null returns false. A second call after
         * success throws.
         */
        public static boolean setDefaultImpl(final com.norsavex.core.shared.IBrowserChannelScannerSession impl) {
            if (Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static com.norsavex.core.shared.IBrowserChannelScannerSession getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Uses nested comparisons instead of a switch, with the same result: the descriptor for
         * INTERFACE_TRANSACTION, dispose for code 1, the host for code 2, and Binder.onTransact
         * for anything else.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                if (code != TRANSACTION_dispose) {
                    if (code != TRANSACTION_getBrowserChannelScannerHost) {
                        return super.onTransact(code, data, reply, flags);
                    } else {
                        data.enforceInterface(DESCRIPTOR);
                        final IBrowserChannelScannerHost browserChannelScannerHost = this.getBrowserChannelScannerHost();
                        // The error marker must come before the binder, because the Proxy calls
                        // readException before readStrongBinder.
                        reply.writeNoException();
                        // A null host is still written, as a null binder, so the Proxy always has
                        // an entry to read, and asInterface turns it back into null.
                        IBinder iBinder = null;
                        if (browserChannelScannerHost != null) {
                            iBinder = browserChannelScannerHost.asBinder();
                        }
                        reply.writeStrongBinder(iBinder);
                        return true;
                    }
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    this.dispose();
                    reply.writeNoException();
                    return true;
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements com.norsavex.core.shared.IBrowserChannelScannerSession {
            /**
             * Static, so one fallback serves every session Proxy in the process.
             */
            public static com.norsavex.core.shared.IBrowserChannelScannerSession sDefaultImpl;
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return com.norsavex.core.shared.IBrowserChannelScannerSession.DESCRIPTOR;
            }

            @Override
            public void dispose() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(com.norsavex.core.shared.IBrowserChannelScannerSession.DESCRIPTOR);
                    if (mRemote.transact(Stub.TRANSACTION_dispose, data, reply, 0) || com.norsavex.core.shared.IBrowserChannelScannerSession.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    com.norsavex.core.shared.IBrowserChannelScannerSession.Stub.getDefaultImpl().dispose();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBrowserChannelScannerHost getBrowserChannelScannerHost() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(com.norsavex.core.shared.IBrowserChannelScannerSession.DESCRIPTOR);
                    // Only an unhandled transaction with a registered default takes the fallback
                    // path. Otherwise the reply is read here.
                    if (mRemote.transact(Stub.TRANSACTION_getBrowserChannelScannerHost, data, reply, 0) || com.norsavex.core.shared.IBrowserChannelScannerSession.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // asInterface turns the received binder into a Proxy when the host is in
                        // another process, into the host object itself when it is in this process,
                        // and into null when the service sent no host.
                        return com.norsavex.core.shared.IBrowserChannelScannerHost.Stub.asInterface(reply.readStrongBinder());
                    }
                    return com.norsavex.core.shared.IBrowserChannelScannerSession.Stub.getDefaultImpl().getBrowserChannelScannerHost();
                } finally {
                    // The return value is fully computed before finally runs, so the binder is
                    // read out of the reply before the reply is recycled.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
