/*
 * Lets one process control a channel scan in another over Binder: it can start and stop an
 * automatic scan for a broadcast system type, ask for the target regions for a language, and
 * choose a TargetRegion. Region results do not come back as a return value; they go to a
 * SyncResultReceiver that travels with the request. A caller turns an IBinder into this interface
 * with Stub.asInterface. That gives the local object when the service is in the same process, and
 * otherwise a Proxy that packs each call into a Parcel. The service extends Stub, whose onTransact
 * reads the Parcel in the order the Proxy wrote it and calls the matching method. When the remote
 * end does not handle a call, the Proxy falls back to a process-wide default set once through
 * setDefaultImpl.
 */
package com.norsavex.core.shared;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBrowserChannelScannerHost extends IInterface {
    /**
     * Every request starts with this string as its token, and the receiver checks it with
     * enforceInterface, so both ends must use exactly this value. asInterface also uses it to look
     * up a local implementation.
     */
    String DESCRIPTOR = "com.norsavex.core.shared.IBrowserChannelScannerHost";

    void startAutoScan(final String broadcastSystemType) throws RemoteException;

    void stopAutoScan() throws RemoteException;

    /**
     * The receiver crosses the process boundary as a Parcelable and may be null; the method itself
     * returns nothing.
     */
    void getAvailableTargetRegions(final String languageCode, final SyncResultReceiver resultReceiver) throws RemoteException;

    void setTargetRegion(final TargetRegion region) throws RemoteException;

    /**
     * Every method is a no-op, and asBinder returns null, so this object can serve as a local
     * placeholder but cannot be sent to another process.
     */
    public static class Default implements com.norsavex.core.shared.IBrowserChannelScannerHost {
        @Override
        public void startAutoScan(final String broadcastSystemType) throws RemoteException {
        }

        @Override
        public void stopAutoScan() throws RemoteException {
        }

        @Override
        public void getAvailableTargetRegions(final String languageCode, final SyncResultReceiver resultReceiver) throws RemoteException {
        }

        @Override
        public void setTargetRegion(final TargetRegion region) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements com.norsavex.core.shared.IBrowserChannelScannerHost {
        /**
         * On the wire, these numbers identify the method being called. The Proxy sends them and
         * onTransact switches on them, so a peer that numbers them differently would run the wrong
         * method.
         */
        static final int TRANSACTION_startAutoScan = 1;
        static final int TRANSACTION_stopAutoScan = 2;
        static final int TRANSACTION_getAvailableTargetRegions = 3;
        static final int TRANSACTION_setTargetRegion = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it for callers in the same process.
            attachInterface(this, com.norsavex.core.shared.IBrowserChannelScannerHost.DESCRIPTOR);
        }

        public static com.norsavex.core.shared.IBrowserChannelScannerHost asInterface(final IBinder binder) {
            // A null binder gives null, not a Proxy, so callers must check the result before use.
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface(com.norsavex.core.shared.IBrowserChannelScannerHost.DESCRIPTOR);
            // In the same process, queryLocalInterface returns the Stub itself and calls become
            // plain Java calls with no Parcel. A null or unrelated result means the object is
            // remote, so it is wrapped in a Proxy.
            if (queryLocalInterface != null && queryLocalInterface instanceof com.norsavex.core.shared.IBrowserChannelScannerHost) {
                return (com.norsavex.core.shared.IBrowserChannelScannerHost) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        /**
         * Sets the fallback that every Proxy of this interface uses when a transaction goes
         * unhandled. The first non-null argument is stored and true is returned. A null argument
         * returns false and stores nothing. Any call after a successful one throws, even with the
         * same object.
         */
        public static boolean setDefaultImpl(final com.norsavex.core.shared.IBrowserChannelScannerHost impl) {
            if (Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static com.norsavex.core.shared.IBrowserChannelScannerHost getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * INTERFACE_TRANSACTION is answered with the descriptor, and codes this class does not
         * know go to Binder.onTransact. For each known code, the reads must follow the Proxy's
         * write order exactly. writeNoException marks the reply so the Proxy's readException finds
         * no error.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    default: {
                        return super.onTransact(code, data, reply, flags);
                    }
                    case TRANSACTION_setTargetRegion: {
                        data.enforceInterface(DESCRIPTOR);
                        TargetRegion region;
                        // The int written by the Proxy tells whether an object follows. Zero means
                        // null with nothing more to read; any other value means a TargetRegion
                        // comes next.
                        if (data.readInt() != 0) {
                            region = TargetRegion.CREATOR.createFromParcel(data);
                        } else {
                            region = null;
                        }
                        this.setTargetRegion(region);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getAvailableTargetRegions: {
                        data.enforceInterface(DESCRIPTOR);
                        // The language code is read before the receiver flag because the Proxy
                        // writes them in that order.
                        final String languageCode = data.readString();
                        SyncResultReceiver receiver;
                        if (data.readInt() != 0) {
                            receiver = SyncResultReceiver.CREATOR.createFromParcel(data);
                        } else {
                            receiver = null;
                        }
                        this.getAvailableTargetRegions(languageCode, receiver);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_stopAutoScan: {
                        data.enforceInterface(DESCRIPTOR);
                        this.stopAutoScan();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_startAutoScan: {
                        data.enforceInterface(DESCRIPTOR);
                        this.startAutoScan(data.readString());
                        reply.writeNoException();
                        return true;
                    }
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Stands in for a remote object on the client side. Each method packs its arguments into a
         * Parcel and sends it with flags 0, so the caller waits for the reply, then checks the
         * reply for an exception from the service.
         */
        private static class Proxy implements com.norsavex.core.shared.IBrowserChannelScannerHost {
            /**
             * This field is static, so all Proxy instances of this interface in the process share
             * one fallback.
             */
            public static com.norsavex.core.shared.IBrowserChannelScannerHost sDefaultImpl;
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return com.norsavex.core.shared.IBrowserChannelScannerHost.DESCRIPTOR;
            }

            @Override
            public void startAutoScan(final String broadcastSystemType) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(com.norsavex.core.shared.IBrowserChannelScannerHost.DESCRIPTOR);
                    data.writeString(broadcastSystemType);
                    // A false result from transact means the call went unhandled. Only then, and
                    // only when a default is registered, is the call passed to the default
                    // implementation. In every other case, readException rethrows any exception
                    // the service wrote into the reply.
                    if (mRemote.transact(Stub.TRANSACTION_startAutoScan, data, reply, 0) || com.norsavex.core.shared.IBrowserChannelScannerHost.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    com.norsavex.core.shared.IBrowserChannelScannerHost.Stub.getDefaultImpl().startAutoScan(broadcastSystemType);
                } finally {
                    // Because this is in finally, both parcels go back to the pool on every path,
                    // including when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopAutoScan() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(com.norsavex.core.shared.IBrowserChannelScannerHost.DESCRIPTOR);
                    if (mRemote.transact(Stub.TRANSACTION_stopAutoScan, data, reply, 0) || com.norsavex.core.shared.IBrowserChannelScannerHost.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    com.norsavex.core.shared.IBrowserChannelScannerHost.Stub.getDefaultImpl().stopAutoScan();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getAvailableTargetRegions(final String languageCode, final SyncResultReceiver resultReceiver) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(com.norsavex.core.shared.IBrowserChannelScannerHost.DESCRIPTOR);
                    data.writeString(languageCode);
                    // A leading 1 or 0 tells the Stub whether a receiver object follows. Without
                    // it, the Stub could not tell a null receiver from one that is present.
                    if (resultReceiver != null) {
                        data.writeInt(1);
                        resultReceiver.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (mRemote.transact(Stub.TRANSACTION_getAvailableTargetRegions, data, reply, 0) || com.norsavex.core.shared.IBrowserChannelScannerHost.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    com.norsavex.core.shared.IBrowserChannelScannerHost.Stub.getDefaultImpl().getAvailableTargetRegions(languageCode, resultReceiver);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTargetRegion(final TargetRegion targetRegion) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(com.norsavex.core.shared.IBrowserChannelScannerHost.DESCRIPTOR);
                    if (targetRegion != null) {
                        data.writeInt(1);
                        targetRegion.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (mRemote.transact(Stub.TRANSACTION_setTargetRegion, data, reply, 0) || com.norsavex.core.shared.IBrowserChannelScannerHost.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    com.norsavex.core.shared.IBrowserChannelScannerHost.Stub.getDefaultImpl().setTargetRegion(targetRegion);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
