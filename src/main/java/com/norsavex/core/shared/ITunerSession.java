/*
 * Defines a Binder interface for a session with two remote calls: disposing it and fetching its
 * ITunerHost. Stub.asInterface gives a caller either the object living in its own process or a
 * Proxy. The Proxy writes the interface token into a Parcel, sends a numbered transaction and
 * reads back any exception and the result. On the receiving side, Stub.onTransact checks the
 * token, calls the matching method on the concrete subclass and writes the reply. When transact
 * reports that the code was not handled, the Proxy hands the call to a process-wide default
 * registered once through setDefaultImpl.
 */
package com.norsavex.core.shared;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITunerSession extends IInterface
{
    public abstract class Stub extends Binder implements ITunerSession
    {
        private static class Proxy implements ITunerSession
        {
            /**
             * Shared by every Proxy in the process; it is set at most once through
             * Stub.setDefaultImpl and read only after transact returns false.
             */
            public static ITunerSession sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void dispose() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that waits for the reply; a false return
                    // means the remote side did not handle the code, and only then, and only if a
                    // default exists, is the call redirected instead of reading the reply.
                    boolean status = mRemote.transact(TRANSACTION_dispose, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().dispose();
                        return;
                    }
                    // Rethrows on the calling thread an exception that onTransact marshalled into
                    // the reply, so remote failures surface as exceptions here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ITunerHost getTunerHost() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(TRANSACTION_getTunerHost, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().getTunerHost();
                    }
                    reply.readException();
                    // A null binder in the reply yields null, matching onTransact writing null for
                    // a null result; a non-null one passes through asInterface, so a same-process
                    // host is returned directly.
                    return ITunerHost.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Proxy and onTransact must agree on these codes, so renumbering one side breaks callers
         * built against the other.
         */
        static final int TRANSACTION_dispose = 1;
        static final int TRANSACTION_getTunerHost = 2;

        public Stub() {
            // Registering the descriptor makes queryLocalInterface on this Binder return this
            // object, which is how asInterface avoids wrapping a same-process object in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITunerSession asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof ITunerSession) {
                return (ITunerSession) localInterface;
            }
            return new Proxy(obj);
        }

        /**
         * Returns false and stores nothing for null, and returns true on the first non-null store;
         * once a default is stored, any further call throws, even with null.
         */
        public static boolean setDefaultImpl(ITunerSession impl) {
            if (Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static ITunerSession getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_dispose:
                    // Throws before the method runs if the caller's interface token does not match
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    dispose();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getTunerHost:
                    data.enforceInterface(DESCRIPTOR);
                    ITunerHost _result = getTunerHost();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Does nothing on dispose and returns null from both getters, so it can be registered as the
     * fallback default.
     */
    class Default implements ITunerSession {
        public void dispose() throws RemoteException {
        }

        public ITunerHost getTunerHost() throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    void dispose() throws RemoteException;

    ITunerHost getTunerHost() throws RemoteException;

    String DESCRIPTOR = "com.norsavex.core.shared.ITunerSession";
}
