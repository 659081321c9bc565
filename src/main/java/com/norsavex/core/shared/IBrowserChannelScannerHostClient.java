/*
 * Lets a scanning service report back to its client over Binder: scan started, progress as a
 * percentage with a channel count, completion, error, and a new MDS URL with a flag saying whether
 * the NIT was parsed. The client extends Stub and hands its binder to the service. The service
 * wraps that binder with Stub.asInterface and calls these methods; the Proxy packs each call into
 * a Parcel, and the client's onTransact unpacks it in the same order. Every call is sent with
 * flags 0, so the sender blocks until the client's method returns, and an exception written by the
 * client is rethrown to the sender. Calls the remote end leaves unhandled go to a default
 * implementation that can be set only once through setDefaultImpl.
 */
package com.norsavex.core.shared;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBrowserChannelScannerHostClient extends IInterface {
    /**
     * The Proxy writes this token first in every notification, and enforceInterface checks it on
     * arrival, so the sender and the client must agree on this exact string.
     */
    String DESCRIPTOR = "com.norsavex.core.shared.IBrowserChannelScannerHostClient";

    void onChannelScanStarted() throws RemoteException;

    /**
     * Both ints pass through unchanged in this order, and neither side of the transport checks
     * their range.
     */
    void onChannelScanProgressChanged(final int progressPercent, final int numberOfChannels) throws RemoteException;

    void onChannelScanCompleted() throws RemoteException;

    void onChannelScanError() throws RemoteException;

    /**
     * The boolean is sent as an int after the string: 1 for true, 0 for false.
     */
    void onMdsUrlChanged(final String mdsUrl, final boolean isNitParsed) throws RemoteException;

    /**
     * All callbacks are ignored. Since asBinder returns null, this object can only be used
     * in-process, for example as the fallback given to setDefaultImpl.
     */
    public static class Default implements com.norsavex.core.shared.IBrowserChannelScannerHostClient {
        @Override
        public void onChannelScanStarted() throws RemoteException {
        }

        @Override
        public void onChannelScanProgressChanged(final int progressPercent, final int numberOfChannels) throws RemoteException {
        }

        @Override
        public void onChannelScanCompleted() throws RemoteException {
        }

        @Override
        public void onChannelScanError() throws RemoteException {
        }

        @Override
        public void onMdsUrlChanged(final String mdsUrl, final boolean isNitParsed) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements com.norsavex.core.shared.IBrowserChannelScannerHostClient {
        /**
         * onTransact dispatches on these values and the Proxy sends them, so both ends must number
         * the five callbacks the same way or a notification would land in the wrong method.
         */
        static final int TRANSACTION_onChannelScanStarted = 1;
        static final int TRANSACTION_onChannelScanProgressChanged = 2;
        static final int TRANSACTION_onChannelScanCompleted = 3;
        static final int TRANSACTION_onChannelScanError = 4;
        static final int TRANSACTION_onMdsUrlChanged = 5;

        public Stub() {
            // After this registration, asInterface on this object's own binder finds it locally
            // and skips parceling.
            attachInterface(this, com.norsavex.core.shared.IBrowserChannelScannerHostClient.DESCRIPTOR);
        }

        public static com.norsavex.core.shared.IBrowserChannelScannerHostClient asInterface(final IBinder binder) {
            // A null binder maps to null, so a service that was never given a client binder gets
            // no object to call.
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface(com.norsavex.core.shared.IBrowserChannelScannerHostClient.DESCRIPTOR);
            // A local object under this descriptor is returned as is, and its methods run directly
            // on the calling thread. Anything else is treated as remote and wrapped in a Proxy.
            if (queryLocalInterface != null && queryLocalInterface instanceof com.norsavex.core.shared.IBrowserChannelScannerHostClient) {
                return (com.norsavex.core.shared.IBrowserChannelScannerHostClient) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        /**
         * Only the first non-null implementation is kept, and storing it returns true. Null
         * returns false without storing anything. After an implementation is stored, every later
         * call throws IllegalStateException.
         */
        public static boolean setDefaultImpl(final com.norsavex.core.shared.IBrowserChannelScannerHostClient impl) {
            if (Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static com.norsavex.core.shared.IBrowserChannelScannerHostClient getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Answers INTERFACE_TRANSACTION with the descriptor and passes unknown codes to
         * Binder.onTransact. For each known code, it checks the token, reads the arguments in the
         * Proxy's write order, calls the callback on this object, and marks the reply free of
         * errors.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    default: {
                        return super.onTransact(code, data, reply, flags);
                    }
                    case TRANSACTION_onMdsUrlChanged: {
                        data.enforceInterface(DESCRIPTOR);
                        // The arguments are evaluated left to right, so the string is read before
                        // the int, matching the Proxy. Any nonzero int reads back as true.
                        this.onMdsUrlChanged(data.readString(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onChannelScanError: {
                        data.enforceInterface(DESCRIPTOR);
                        this.onChannelScanError();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onChannelScanCompleted: {
                        data.enforceInterface(DESCRIPTOR);
                        this.onChannelScanCompleted();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onChannelScanProgressChanged: {
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the first readInt receives
                        // progressPercent and the second numberOfChannels. For example, a send of
                        // 40 and 12 arrives as 40 and 12, not swapped.
                        this.onChannelScanProgressChanged(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onChannelScanStarted: {
                        data.enforceInterface(DESCRIPTOR);
                        this.onChannelScanStarted();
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
         * Runs on the service side as the handle to the client. Each notification obtains two
         * parcels, writes the token and arguments, transacts, and then either reads the reply's
         * exception status or hands the call to the default implementation.
         */
        private static class Proxy implements com.norsavex.core.shared.IBrowserChannelScannerHostClient {
            /**
             * This fallback is shared by all Proxy instances of this interface in the process,
             * because the field is static.
             */
            public static com.norsavex.core.shared.IBrowserChannelScannerHostClient sDefaultImpl;
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return com.norsavex.core.shared.IBrowserChannelScannerHostClient.DESCRIPTOR;
            }

            @Override
            public void onChannelScanStarted() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(com.norsavex.core.shared.IBrowserChannelScannerHostClient.DESCRIPTOR);
                    // The default implementation is used only when transact returns false and one
                    // is registered. Otherwise readException runs and rethrows any exception the
                    // client wrote.
                    if (mRemote.transact(Stub.TRANSACTION_onChannelScanStarted, data, reply, 0) || com.norsavex.core.shared.IBrowserChannelScannerHostClient.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    com.norsavex.core.shared.IBrowserChannelScannerHostClient.Stub.getDefaultImpl().onChannelScanStarted();
                } finally {
                    // Recycling in finally returns both parcels to the pool even if transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onChannelScanProgressChanged(final int progressPercent, final int numberOfChannels) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(com.norsavex.core.shared.IBrowserChannelScannerHostClient.DESCRIPTOR);
                    // The write order here must match the two readInt calls in onTransact: the
                    // percentage first, then the channel count.
                    data.writeInt(progressPercent);
                    data.writeInt(numberOfChannels);
                    if (mRemote.transact(Stub.TRANSACTION_onChannelScanProgressChanged, data, reply, 0) || com.norsavex.core.shared.IBrowserChannelScannerHostClient.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    com.norsavex.core.shared.IBrowserChannelScannerHostClient.Stub.getDefaultImpl().onChannelScanProgressChanged(progressPercent, numberOfChannels);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onChannelScanCompleted() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(com.norsavex.core.shared.IBrowserChannelScannerHostClient.DESCRIPTOR);
                    if (mRemote.transact(Stub.TRANSACTION_onChannelScanCompleted, data, reply, 0) || com.norsavex.core.shared.IBrowserChannelScannerHostClient.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    com.norsavex.core.shared.IBrowserChannelScannerHostClient.Stub.getDefaultImpl().onChannelScanCompleted();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onChannelScanError() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(com.norsavex.core.shared.IBrowserChannelScannerHostClient.DESCRIPTOR);
                    if (mRemote.transact(Stub.TRANSACTION_onChannelScanError, data, reply, 0) || com.norsavex.core.shared.IBrowserChannelScannerHostClient.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    com.norsavex.core.shared.IBrowserChannelScannerHostClient.Stub.getDefaultImpl().onChannelScanError();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMdsUrlChanged(final String mdsUrl, final boolean isNitParsed) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(com.norsavex.core.shared.IBrowserChannelScannerHostClient.DESCRIPTOR);
                    data.writeString(mdsUrl);
                    // The int encoding is needed because the Stub reads this value with readInt
                    // and compares it with zero.
                    data.writeInt(isNitParsed ? 1 : 0);
                    if (mRemote.transact(Stub.TRANSACTION_onMdsUrlChanged, data, reply, 0) || com.norsavex.core.shared.IBrowserChannelScannerHostClient.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    com.norsavex.core.shared.IBrowserChannelScannerHostClient.Stub.getDefaultImpl().onMdsUrlChanged(mdsUrl, isNitParsed);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
