/*
 * Defines a binder session contract with two calls, one that disposes of the session and one that
 * fetches an ITvMetadataTrackerHost, together with its Stub and Proxy. As with the client
 * interface above, asInterface returns the local object in-process or a Proxy otherwise, the Proxy
 * sends each call under a numbered code, and the Stub's onTransact dispatches it to the subclass.
 * Neither call sends anything besides the interface token, and only getTvMetadataTrackerHost
 * returns data, as a strong binder that the caller turns back into an interface.
 */
package com.norsavex.core.shared;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITvMetadataTrackerSession extends IInterface {
    String DESCRIPTOR = "com.norsavex.core.shared.ITvMetadataTrackerSession";

    /**
     * Because getTvMetadataTrackerHost returns null here, a caller that falls back on this class
     * gets no host and must handle null.
     */
    class Default implements ITvMetadataTrackerSession {
        @Override
        public void dispose() throws RemoteException {}

        @Override
        public ITvMetadataTrackerHost getTvMetadataTrackerHost() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ITvMetadataTrackerSession {

        private static class Proxy implements ITvMetadataTrackerSession {
            /**
             * This fallback is separate from the one kept by the client interface, so each
             * interface needs its own setDefaultImpl call.
             */
            public static ITvMetadataTrackerSession sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void dispose() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Only the token is sent; if transact reports the code as unhandled and a
                    // default is set, dispose runs on that default instead.
                    if (!this.mRemote.transact(TRANSACTION_dispose, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().dispose();
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ITvMetadataTrackerHost getTvMetadataTrackerHost() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getTvMetadataTrackerHost, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // With a fallback, the default's result is returned directly and the reply
                        // is never read; the finally block still recycles both parcels.
                        return Stub.getDefaultImpl().getTvMetadataTrackerHost();
                    }
                    _reply.readException();
                    // readException runs first, so a receiver-side exception surfaces before the
                    // binder is read; a null binder becomes null through asInterface, and a host
                    // living in this process comes back as the local object rather than a Proxy.
                    return ITvMetadataTrackerHost.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_dispose = 1;
        static final int TRANSACTION_getTvMetadataTrackerHost = 2;

        public Stub() {
            attachInterface(this, Stub.DESCRIPTOR);
        }

        public static ITvMetadataTrackerSession asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(Stub.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof ITvMetadataTrackerSession)) {
                return (ITvMetadataTrackerSession) queryLocalInterface;
            }
            return new Stub.Proxy(iBinder);
        }

        /**
         * Follows the same rules as the client's version: the first non-null call wins, null
         * before that returns false, and any later call throws.
         */
        public static boolean setDefaultImpl(ITvMetadataTrackerSession defaultImpl) {
            if (Stub.Proxy.sDefaultImpl == null) {
                if (defaultImpl == null) {
                    return false;
                }
                Stub.Proxy.sDefaultImpl = defaultImpl;
                return true;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static ITvMetadataTrackerSession getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_dispose /*1*/:
                        data.enforceInterface(DESCRIPTOR);
                        dispose();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getTvMetadataTrackerHost /*2*/:
                        data.enforceInterface(DESCRIPTOR);
                        ITvMetadataTrackerHost tvMetadataTrackerHost = getTvMetadataTrackerHost();
                        reply.writeNoException();
                        // A null host is sent as a null binder, which the Proxy maps back to null;
                        // otherwise the host's own binder is sent, so the caller can call the host
                        // directly.
                        reply.writeStrongBinder(tvMetadataTrackerHost != null ? tvMetadataTrackerHost.asBinder() : null);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // Answers an INTERFACE_TRANSACTION query with the descriptor, without checking a
            // token.
            reply.writeString(DESCRIPTOR);
            return true;
        }
    }

    void dispose() throws RemoteException;

    ITvMetadataTrackerHost getTvMetadataTrackerHost() throws RemoteException;

}
