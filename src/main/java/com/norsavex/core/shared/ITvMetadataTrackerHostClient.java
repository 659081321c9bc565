/*
 * Defines a binder callback contract through which a process receives channel, program and EIT
 * table version updates, together with the local Stub and the remote Proxy that carry those calls
 * between processes. A caller wraps a binder with Stub.asInterface and gets either the local
 * object, when the binder lives in the same process, or a Proxy. Each Proxy method writes its
 * arguments into a Parcel in a fixed order and sends it under a numbered transaction code.
 * Stub.onTransact checks the interface token, reads the arguments back in that same order and
 * calls the matching abstract method on the subclass. When the binder reports a code as unhandled,
 * the Proxy can fall back to a process-wide default implementation.
 */
package com.norsavex.core.shared;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every callback returns void, and each Proxy call waits for the reply because it passes flags 0,
 * so an exception that the receiver writes into the reply is rethrown to the caller through
 * readException.
 */
public interface ITvMetadataTrackerHostClient extends IInterface {
    /**
     * Written at the start of every call and checked by enforceInterface on receipt, so both sides
     * must use exactly this string or the receiver rejects the call.
     */
    String DESCRIPTOR = "com.norsavex.core.shared.ITvMetadataTrackerHostClient";

    /**
     * No-op implementation in which every callback ignores its arguments and asBinder returns
     * null, so it is tied to no binder object; it can be handed to Stub.setDefaultImpl as a
     * fallback.
     */
    class Default implements ITvMetadataTrackerHostClient {
        @Override
        public void onChannelsChanged(ChunkedTransactionData transactionData) throws RemoteException {}

        @Override
        public void onProgramsChanged(ChunkedTransactionData transactionData, long fromTime, long toTime) throws RemoteException {}

        @Override
        public void onProgramChanged(Channel channel, Program program) throws RemoteException {}

        @Override
        public void onPresentFollowingProgramsChanged(Channel channel, Program[] programs) throws RemoteException {}

        @Override
        public void onPresentProgramsChanged(Program[] programs, long timestamp) throws RemoteException {}

        @Override
        public void onEitTablesVersionsUpdated(Channel channel, int[] tableIds, int[] versions,
                long[] startTimes, long[] endTimes) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Base class for the receiving side: a subclass implements the six callbacks, and Binder
     * delivers incoming transactions to onTransact, which decodes them and calls those methods.
     */
    public static abstract class Stub extends Binder implements ITvMetadataTrackerHostClient {

        /**
         * Used when the binder lives in another process; it keeps no state apart from the remote
         * binder, and every call obtains two fresh Parcels and recycles both in finally, even when
         * transact throws.
         */
        private static class Proxy implements ITvMetadataTrackerHostClient {
            /**
             * Shared by all Proxy instances in the process; it is written only through
             * Stub.setDefaultImpl and read through Stub.getDefaultImpl.
             */
            public static ITvMetadataTrackerHostClient sDefaultImpl;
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
            public void onChannelsChanged(ChunkedTransactionData transactionData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A nullable parcelable is sent as a presence int, 1 or 0, followed by its own
                    // fields only when the int is 1; onTransact reads the int first to decide
                    // whether to rebuild the object or pass null.
                    if (transactionData != null) {
                        _data.writeInt(1);
                        transactionData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // transact returns false when the receiver does not handle the code; only
                    // then, and only if a default implementation exists, the call runs locally
                    // with the original arguments and no reply is read. In every other case
                    // readException rethrows any exception the receiver wrote.
                    if (!this.mRemote.transact(TRANSACTION_onChannelsChanged, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onChannelsChanged(transactionData);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgramsChanged(ChunkedTransactionData transactionData, long fromTime, long toTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (transactionData != null) {
                        _data.writeInt(1);
                        transactionData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The two times follow the optional data in from-then-to order; onTransact
                    // reads them with two readLong calls written as arguments, which Java
                    // evaluates left to right, so swapping the order on either side would swap the
                    // range.
                    _data.writeLong(fromTime);
                    _data.writeLong(toTime);
                    if (!this.mRemote.transact(TRANSACTION_onProgramsChanged, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onProgramsChanged(transactionData, fromTime, toTime);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgramChanged(Channel channel, Program program) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Each parcelable gets its own presence flag, so either may be null on its
                    // own; for example, a set channel with a null program writes 1, the channel
                    // fields, then 0.
                    if (program != null) {
                        _data.writeInt(1);
                        program.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_onProgramChanged, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onProgramChanged(channel, program);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPresentFollowingProgramsChanged(Channel channel, Program[] programs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // writeTypedArray puts the length before the elements, with a null array
                    // written as length -1, and createTypedArray on the receiving side rebuilds it
                    // from that length, so this argument needs no separate presence flag.
                    _data.writeTypedArray(programs, 0);
                    if (!this.mRemote.transact(TRANSACTION_onPresentFollowingProgramsChanged, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPresentFollowingProgramsChanged(channel, programs);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPresentProgramsChanged(Program[] programs, long timestamp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The array goes before the timestamp, and onTransact reads it first for the
                    // same reason.
                    _data.writeTypedArray(programs, 0);
                    _data.writeLong(timestamp);
                    if (!this.mRemote.transact(TRANSACTION_onPresentProgramsChanged, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPresentProgramsChanged(programs, timestamp);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onEitTablesVersionsUpdated(
                    Channel channel,
                    int[] tableIds,
                    int[] versions,
                    long[] startTimes,
                    long[] endTimes
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The four arrays are sent as separate length-prefixed blocks in exactly this
                    // order, matching the four create calls in onTransact; each is passed through
                    // as sent, and the code places no rule linking their lengths.
                    _data.writeIntArray(tableIds);
                    _data.writeIntArray(versions);
                    _data.writeLongArray(startTimes);
                    _data.writeLongArray(endTimes);
                    if (!this.mRemote.transact(TRANSACTION_onEitTablesVersionsUpdated, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onEitTablesVersionsUpdated(channel, tableIds, versions, startTimes, endTimes);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * These codes must be identical on the Proxy and onTransact sides; they run from 1 to 6
         * and are dispatched by value, so the order in which they are declared here has no effect.
         */
        static final int TRANSACTION_onChannelsChanged = 1;
        static final int TRANSACTION_onEitTablesVersionsUpdated = 6;
        static final int TRANSACTION_onPresentFollowingProgramsChanged = 4;
        static final int TRANSACTION_onPresentProgramsChanged = 5;
        static final int TRANSACTION_onProgramChanged = 3;
        static final int TRANSACTION_onProgramsChanged = 2;

        /**
         * Registers this object as the local implementation for DESCRIPTOR, which is what lets
         * asInterface find it through queryLocalInterface within the same process.
         */
        public Stub() {
            attachInterface(this, Stub.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, returns the object itself when the binder belongs to a
         * Stub in this process, so calls are made directly with no parceling, and otherwise wraps
         * the binder in a new Proxy on each call.
         */
        public static ITvMetadataTrackerHostClient asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(Stub.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof ITvMetadataTrackerHostClient)) {
                return (ITvMetadataTrackerHostClient) queryLocalInterface;
            }
            return new Stub.Proxy(iBinder);
        }

        /**
         * The first non-null call stores the fallback and returns true. A null argument before
         * that returns false and stores nothing, and any call after a fallback is stored throws
         * IllegalStateException, even a call with null.
         */
        public static boolean setDefaultImpl(ITvMetadataTrackerHostClient defaultImpl) {
            if (Stub.Proxy.sDefaultImpl == null) {
                if (defaultImpl == null) {
                    return false;
                }
                Stub.Proxy.sDefaultImpl = defaultImpl;
                return true;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static ITvMetadataTrackerHostClient getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each of the six known codes checks the token, reads the arguments in the order the Proxy
         * wrote them, calls the subclass method and then writes a no-exception header; any other
         * code, apart from INTERFACE_TRANSACTION, is passed to Binder.onTransact.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ChunkedTransactionData transactionData;
            Channel channel;
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_onChannelsChanged /*1*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            transactionData = ChunkedTransactionData.CREATOR.createFromParcel(data);
                        } else {
                            transactionData = null;
                        }
                        onChannelsChanged(transactionData);
                        // The header is written only after the callback returns normally, and it
                        // is what the Proxy's readException consumes.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onProgramsChanged /*2*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            transactionData = ChunkedTransactionData.CREATOR.createFromParcel(data);
                        } else {
                            transactionData = null;
                        }
                        onProgramsChanged(transactionData, data.readLong(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onProgramChanged /*3*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            channel = Channel.CREATOR.createFromParcel(data);
                        } else {
                            channel = null;
                        }
                        // Channel is read before Program, mirroring the Proxy's write order, and
                        // each one has its own presence flag.
                        Program program = data.readInt() != 0 ? Program.CREATOR.createFromParcel(data) : null;
                        onProgramChanged(channel, program);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onPresentFollowingProgramsChanged /*4*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            channel = Channel.CREATOR.createFromParcel(data);
                        } else {
                            channel = null;
                        }
                        onPresentFollowingProgramsChanged(channel, data.createTypedArray(Program.CREATOR));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onPresentProgramsChanged /*5*/:
                        data.enforceInterface(DESCRIPTOR);
                        onPresentProgramsChanged(data.createTypedArray(Program.CREATOR), data.readLong());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onEitTablesVersionsUpdated /*6*/:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            channel = Channel.CREATOR.createFromParcel(data);
                        } else {
                            channel = null;
                        }
                        onEitTablesVersionsUpdated(channel, data.createIntArray(), data.createIntArray(), data.createLongArray(), data.createLongArray());
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // Reached only for INTERFACE_TRANSACTION, which asks the binder for the interface it
            // implements; this path writes the descriptor and performs no token check.
            reply.writeString(DESCRIPTOR);
            return true;
        }
    }

    void onChannelsChanged(ChunkedTransactionData transactionData) throws RemoteException;

    void onProgramsChanged(ChunkedTransactionData transactionData, long fromTime, long toTime) throws RemoteException;

    void onProgramChanged(Channel channel, Program program) throws RemoteException;

    void onPresentFollowingProgramsChanged(Channel channel, Program[] programs) throws RemoteException;

    void onPresentProgramsChanged(Program[] programs, long timestamp) throws RemoteException;

    void onEitTablesVersionsUpdated(Channel ch, int[] ids, int[] versions, long[] start, long[] end) throws RemoteException;

}
