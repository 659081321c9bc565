/*
 * Defines a Binder interface through which one side pushes channel and programme-guide metadata
 * events to a host and asks it for channels. Stub.asInterface returns either the same-process
 * object or a Proxy. The Proxy marshals each call's arguments into a Parcel after the interface
 * token and sends one of six numbered transactions, then rethrows any exception written into the
 * reply. Stub.onTransact reads the arguments back in the same order and calls the subclass
 * implementation. None of the methods returns a value, so replies carry only the exception status.
 * A process-wide default registered once through setDefaultImpl receives a call whenever transact
 * reports that the code was unhandled.
 */
package com.norsavex.core.shared;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITvMetadataTrackerHost extends IInterface
{
    public abstract class Stub extends Binder implements ITvMetadataTrackerHost
    {
        private static class Proxy implements ITvMetadataTrackerHost
        {
            public static ITvMetadataTrackerHost sDefaultImpl;
            /**
             * The binder every call is sent through; asBinder returns it so the Proxy can be
             * passed on or compared.
             */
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

            /**
             * The channels are not returned through the reply; the receiver travels inside the
             * request, and whatever it delivers is left to its own class.
             */
            public void getChannels(SyncResultReceiver resultReceiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Nullable objects are written with a leading presence marker: a non-null
                    // receiver goes out as 1 followed by its fields, and null as a lone 0.
                    // onTransact reads that int first and rebuilds the receiver only when it is
                    // non-zero.
                    if (resultReceiver != null) {
                        data.writeInt(1);
                        resultReceiver.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes the call wait for the host's reply even though nothing but the
                    // exception status comes back.
                    boolean status = mRemote.transact(TRANSACTION_getChannels, data, reply, 0);
                    // Falls back to the registered default only when transact returns false and a
                    // default exists; otherwise the reply is read, and any remote exception is
                    // rethrown.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().getChannels(resultReceiver);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void notifyEpgUpdated(String ccid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ccid);
                    boolean status = mRemote.transact(TRANSACTION_notifyEpgUpdated, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyEpgUpdated(ccid);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void notifyChannelsDeleted(String[] ids) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringArray records the length before the elements, so a null array
                    // arrives as null from createStringArray and an empty one as an empty array.
                    data.writeStringArray(ids);
                    boolean status = mRemote.transact(TRANSACTION_notifyChannelsDeleted, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyChannelsDeleted(ids);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void notifyChannelsChanged(Channel[] channels) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Each element is written by its own writeToParcel; onTransact rebuilds the
                    // array through Channel.CREATOR, so Channel must stay a Parcelable with a
                    // matching CREATOR.
                    data.writeTypedArray(channels, 0);
                    boolean status = mRemote.transact(TRANSACTION_notifyChannelsChanged, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyChannelsChanged(channels);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void notifyChannelChanged(Channel channel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The same 1/0 presence marker as in getChannels lets a null channel cross the
                    // call.
                    if (channel != null) {
                        data.writeInt(1);
                        channel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(TRANSACTION_notifyChannelChanged, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyChannelChanged(channel);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Five arrays are written in a fixed order, and onTransact must read them in exactly
             * that order. Their lengths are passed through unchecked, so any pairing by index,
             * such as ccids[0] with tableids[0] and versionNumbers[0], is left to the receiver.
             */
            public void setExportedTableIdVersionState(String[] ccids, int[] tableids, int[] versionNumbers, long[] least, long[] max) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(ccids);
                    data.writeIntArray(tableids);
                    data.writeIntArray(versionNumbers);
                    data.writeLongArray(least);
                    data.writeLongArray(max);
                    boolean status = mRemote.transact(TRANSACTION_setExportedTableIdVersionState, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().setExportedTableIdVersionState(ccids, tableids, versionNumbers, least, max);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Proxy and onTransact must agree on each code, so inserting or renumbering an entry on
         * one side only misroutes calls.
         */
        static final int TRANSACTION_getChannels = 1;
        static final int TRANSACTION_notifyEpgUpdated = 2;
        static final int TRANSACTION_notifyChannelsDeleted = 3;
        static final int TRANSACTION_notifyChannelsChanged = 4;
        static final int TRANSACTION_notifyChannelChanged = 5;
        static final int TRANSACTION_setExportedTableIdVersionState = 6;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object, so
            // same-process callers get it directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvMetadataTrackerHost asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            // A local interface that is not an ITvMetadataTrackerHost falls through to a new Proxy
            // around the same binder.
            if (localInterface != null && localInterface instanceof ITvMetadataTrackerHost) {
                return (ITvMetadataTrackerHost) localInterface;
            }
            return new Proxy(obj);
        }

        /**
         * Returns false and stores nothing for null, and returns true on the first non-null store;
         * after that, every call throws, whatever its argument.
         */
        public static boolean setDefaultImpl(ITvMetadataTrackerHost impl) {
            if (Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static ITvMetadataTrackerHost getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the caller's interface token, then unmarshals the arguments in
         * the order the Proxy wrote them, and writes a no-exception marker only after the call
         * returns. Unknown codes go to the Binder superclass.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query without checking any token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getChannels:
                    data.enforceInterface(DESCRIPTOR);
                    SyncResultReceiver receiver;
                    // A 0 marker means the caller passed null, so the implementation must accept a
                    // null receiver.
                    if (data.readInt() != 0) {
                        receiver = SyncResultReceiver.CREATOR.createFromParcel(data);
                    } else {
                        receiver = null;
                    }
                    getChannels(receiver);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyEpgUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    String ccid = data.readString();
                    notifyEpgUpdated(ccid);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyChannelsDeleted:
                    data.enforceInterface(DESCRIPTOR);
                    // A null array written by the caller comes back as null here, so
                    // implementations may receive null as well as an empty array.
                    String[] deletedCcids = data.createStringArray();
                    notifyChannelsDeleted(deletedCcids);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyChannelsChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // The array may be null if the caller passed null.
                    Channel[] channels = data.createTypedArray(Channel.CREATOR);
                    notifyChannelsChanged(channels);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_notifyChannelChanged:
                    data.enforceInterface(DESCRIPTOR);
                    Channel channel;
                    if (data.readInt() != 0) {
                        channel = Channel.CREATOR.createFromParcel(data);
                    } else {
                        channel = null;
                    }
                    notifyChannelChanged(channel);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setExportedTableIdVersionState:
                    data.enforceInterface(DESCRIPTOR);
                    // The reads mirror the Proxy's write order: ccids, then table ids, versions
                    // and the two long arrays; swapping any two reads would hand values to the
                    // wrong parameter without any error.
                    String[] exportedCcids = data.createStringArray();
                    int[] tableIds = data.createIntArray();
                    int[] versions = data.createIntArray();
                    long[] minStartTimes = data.createLongArray();
                    long[] maxEndTimes = data.createLongArray();
                    setExportedTableIdVersionState(exportedCcids, tableIds, versions, minStartTimes, maxEndTimes);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Every method ignores its arguments and asBinder returns null, so it can serve as the
     * fallback default without reaching any remote side.
     */
    class Default implements ITvMetadataTrackerHost {
        public void getChannels(SyncResultReceiver resultReceiver) throws RemoteException {
        }

        public void notifyEpgUpdated(String ccid) throws RemoteException {
        }

        public void notifyChannelsDeleted(String[] ids) throws RemoteException {
        }

        public void notifyChannelsChanged(Channel[] channels) throws RemoteException {
        }

        public void notifyChannelChanged(Channel channel) throws RemoteException {
        }

        public void setExportedTableIdVersionState(String[] ccids, int[] tableids, int[] versionNumbers, long[] least, long[] max) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    void getChannels(SyncResultReceiver resultReceiver) throws RemoteException;

    void notifyEpgUpdated(String ccid) throws RemoteException;

    void notifyChannelsDeleted(String[] ids) throws RemoteException;

    void notifyChannelsChanged(Channel[] channels) throws RemoteException;

    void notifyChannelChanged(Channel channel) throws RemoteException;

    void setExportedTableIdVersionState(String[] ccids, int[] tableids, int[] versionNumbers, long[] least,
            long[] max) throws RemoteException;

    String DESCRIPTOR = "com.norsavex.core.shared.ITvMetadataTrackerHost";
}
