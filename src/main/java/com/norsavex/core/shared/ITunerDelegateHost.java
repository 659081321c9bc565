/*
 * Defines a cross-process callback contract through which channel, video, track, tuner-state,
 * timeline, CA system id and SAS session events reach a host, carried over Android Binder. A
 * sender holds a Proxy, which writes the interface token and each argument into a Parcel and calls
 * transact on the remote IBinder. The receiver subclasses Stub, whose onTransact checks the token,
 * reads the arguments back in the same order and calls the matching method. Stub.asInterface picks
 * either the local object or a new Proxy. When transact reports a code as unhandled, Proxy falls
 * back to one static default implementation registered through setDefaultImpl.
 */
package com.norsavex.core.shared;

import android.media.tv.TvTrackInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method declares RemoteException because a call through Proxy crosses a process boundary and
 * can fail there or rethrow an exception written by the receiving side.
 */
public interface ITunerDelegateHost extends IInterface {

    /**
     * Serves as the interface token Proxy writes first in every request and Stub checks with
     * enforceInterface, as the key for queryLocalInterface and as the reply to
     * INTERFACE_TRANSACTION. Both peers must hold the same string.
     */
    String DESCRIPTOR = "com.norsavex.core.shared.ITunerDelegateHost";

    void onChannelChanged(Channel channel) throws RemoteException;

    void onChannelChangeError(Channel channel, int errorState) throws RemoteException;

    /**
     * A null data is allowed: it travels as a 0 presence flag and arrives as null.
     */
    void onChannelListChanged(ChunkedTransactionData data) throws RemoteException;

    void onVideoAvailable() throws RemoteException;

    void onVideoUnavailable(int reason) throws RemoteException;

    /**
     * Either list may be null; a null list is written with a negative length and is rebuilt on the
     * receiving side as null rather than as an empty list.
     */
    void onTracksChanged(List<TvTrackInfo> tvTracks, List<String> selectedIds) throws RemoteException;

    void onTrackSelected(int type, String trackId) throws RemoteException;

    void onTunerStateChanged(int tunerState, int tunerError) throws RemoteException;

    void onTimelineEnabled(int operationStatus, String timelineSelector) throws RemoteException;

    void onPositionObtained(double timeSec, double rate, long timestampUs, double originalTimeSec, String timelineSelector) throws RemoteException;

    /**
     * Each numeric value travels with its boolean partner directly after it, the boolean encoded
     * as an int, in the exact order of the parameters.
     */
    void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond, boolean hasUnitsPerSecond, double timelineOffset, boolean hasTimelineOffset, double accuracy, boolean hasAccuracy, String timelineSelector) throws RemoteException;

    void activateDelegate(int enabledFeatures, boolean supportsPidFilters, boolean asPrimaryTunerDelegate) throws RemoteException;

    void onCaSystemIdsUpdate(List<Integer> caSystemIds) throws RemoteException;

    void onSasSessionOpen(long privateHostApplicationId) throws RemoteException;

    void onSasSessionError(long privateHostApplicationId) throws RemoteException;

    void onSasSessionClose(long privateHostApplicationId) throws RemoteException;

    void onSasMessage(long privateHostApplicationId, byte[] message) throws RemoteException;

    /**
     * A do-nothing implementation whose methods all return without effect. It can be passed to
     * setDefaultImpl so that unhandled transactions are silently absorbed.
     */
    class Default implements ITunerDelegateHost {
        @Override
        public void onChannelChanged(Channel channel) throws RemoteException {}

        @Override
        public void onChannelChangeError(Channel channel, int errorState) throws RemoteException {}

        @Override
        public void onChannelListChanged(ChunkedTransactionData data) throws RemoteException {}

        @Override
        public void onVideoAvailable() throws RemoteException {}

        @Override
        public void onVideoUnavailable(int reason) throws RemoteException {}

        @Override
        public void onTracksChanged(List<TvTrackInfo> tvTracks, List<String> selectedIds) throws RemoteException {}

        @Override
        public void onTrackSelected(int type, String trackId) throws RemoteException {}

        @Override
        public void onTunerStateChanged(int tunerState, int tunerError) throws RemoteException {}

        @Override
        public void onTimelineEnabled(int operationStatus, String timelineSelector) throws RemoteException {}

        @Override
        public void onPositionObtained(double timeSec, double rate, long timestampUs, double originalTimeSec, String timelineSelector) throws RemoteException {}

        @Override
        public void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond, boolean hasUnitsPerSecond, double timelineOffset, boolean hasTimelineOffset, double accuracy, boolean hasAccuracy, String timelineSelector) throws RemoteException {}

        @Override
        public void activateDelegate(int enabledFeatures, boolean supportsPidFilters, boolean asPrimaryTunerDelegate) throws RemoteException {}

        @Override
        public void onCaSystemIdsUpdate(List<Integer> caSystemIds) throws RemoteException {}

        @Override
        public void onSasSessionOpen(long privateHostApplicationId) throws RemoteException {}

        @Override
        public void onSasSessionError(long privateHostApplicationId) throws RemoteException {}

        @Override
        public void onSasSessionClose(long privateHostApplicationId) throws RemoteException {}

        @Override
        public void onSasMessage(long privateHostApplicationId, byte[] message) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            // A Default object has no binder behind it, so a caller that needs a binder from
            // asBinder has to handle null here.
            return null;
        }
    }

    /**
     * The receiving side: a concrete subclass supplies the interface methods and onTransact turns
     * each incoming transaction into one of those calls.
     */
    public static abstract class Stub extends Binder implements ITunerDelegateHost {
        /**
         * The codes 1 to 17 form the wire protocol shared with Proxy, which sends them by these
         * names. Renumbering or reusing a code breaks any peer built against the current
         * numbering.
         */
        static final int TRANSACTION_activateDelegate = 12;

        static final int TRANSACTION_onChannelChangeError = 2;

        static final int TRANSACTION_onChannelChanged = 1;

        static final int TRANSACTION_onChannelListChanged = 3;

        static final int TRANSACTION_onPositionObtained = 10;

        static final int TRANSACTION_onTimelineDetailsObtained = 11;

        static final int TRANSACTION_onTimelineEnabled = 9;

        static final int TRANSACTION_onTrackSelected = 7;

        static final int TRANSACTION_onTracksChanged = 6;

        static final int TRANSACTION_onTunerStateChanged = 8;

        static final int TRANSACTION_onVideoAvailable = 4;

        static final int TRANSACTION_onVideoUnavailable = 5;

        static final int TRANSACTION_onCaSystemIdsUpdate = 13;

        static final int TRANSACTION_onSasSessionOpen = 14;

        static final int TRANSACTION_onSasSessionError = 15;

        static final int TRANSACTION_onSasSessionClose = 16;

        static final int TRANSACTION_onSasMessage = 17;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it to
            // callers in the same process, so asInterface hands them the object itself and no
            // Parcel is written at all.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder belongs to this
         * process and implements the interface, and otherwise a new Proxy that marshals every
         * call.
         */
        public static ITunerDelegateHost asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ITunerDelegateHost)
                return (ITunerDelegateHost) iInterface;
            // A new Proxy is built on each call; callers get no shared instance from this method.
            return new Proxy(obj);
        }

        /**
         * One-shot registration shared by all Proxy instances. A null impl returns false and
         * leaves the slot empty, so a later call can still succeed; any call once the slot holds a
         * value throws, even with a null argument.
         */
        public static boolean setDefaultImpl(ITunerDelegateHost impl) {
            if (ITunerDelegateHost.Stub.Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        public static ITunerDelegateHost getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The stub is itself the binder, so passing it to another process sends this object's
         * identity.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Handles one incoming transaction. Known codes each check the token, read arguments in
         * the order Proxy wrote them, call the method, write a no-exception marker and return
         * true; unknown codes go to Binder.onTransact, whose false result makes the sending Proxy
         * try its default implementation.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // INTERFACE_TRANSACTION skips the switch and is answered at the end with the
            // descriptor string.
            if (code != INTERFACE_TRANSACTION) {
                Channel channel;
                boolean secondFlag;
                boolean firstFlag;
                ChunkedTransactionData chunkedTransactionData;
                // Within the cases the parameters code and flags are overwritten with values read
                // from the Parcel, because the transaction code is no longer needed once the case
                // has been chosen.
                switch (code) {
                    // Unknown codes, such as a number from a peer with a newer protocol, are left
                    // to the superclass.
                    default:
                        return super.onTransact(code, data, reply, flags);
                    case TRANSACTION_onSasMessage:
                        // enforceInterface throws SecurityException when the token at the head of
                        // the Parcel is not DESCRIPTOR, so a foreign request never reaches the
                        // method.
                        data.enforceInterface(descriptor);
                        // Java evaluates arguments left to right, so readLong runs before
                        // createByteArray, matching Proxy's order of long then byte array. A null
                        // array sent by Proxy comes back as null.
                        onSasMessage(data.readLong(), data.createByteArray());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onSasSessionClose:
                        data.enforceInterface(descriptor);
                        onSasSessionClose(data.readLong());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onSasSessionError:
                        data.enforceInterface(descriptor);
                        onSasSessionError(data.readLong());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onSasSessionOpen:
                        data.enforceInterface(descriptor);
                        onSasSessionOpen(data.readLong());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onCaSystemIdsUpdate:
                        data.enforceInterface(descriptor);
                        // The list was written with writeList, which tags each Integer with its
                        // type, so reading needs no class loader and null is passed. A null list
                        // arrives as null.
                        onCaSystemIdsUpdate(data.readArrayList(null));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_activateDelegate:
                        data.enforceInterface(descriptor);
                        // code now holds enabledFeatures, read before the two flags.
                        code = data.readInt();
                        // Any nonzero int counts as true; Proxy only ever writes 1 or 0 here.
                        if (data.readInt() != 0) {
                            firstFlag = true;
                        } else {
                            firstFlag = false;
                        }
                        if (data.readInt() != 0) {
                            secondFlag = true;
                        } else {
                            secondFlag = false;
                        }
                        activateDelegate(code, firstFlag, secondFlag);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onTimelineDetailsObtained:
                        data.enforceInterface(descriptor);
                        // The nine values arrive as long, flag, long, flag, double, flag, double,
                        // flag, string, the exact order Proxy writes them; reading one out of
                        // order would shift every later field.
                        long unitsPerTick = data.readLong();
                        if (data.readInt() != 0) {
                            firstFlag = true;
                        } else {
                            firstFlag = false;
                        }
                        long unitsPerSecond = data.readLong();
                        if (data.readInt() != 0) {
                            secondFlag = true;
                        } else {
                            secondFlag = false;
                        }
                        double timelineOffset = data.readDouble();
                        boolean hasTimelineOffset;
                        if (data.readInt() != 0) {
                            hasTimelineOffset = true;
                        } else {
                            hasTimelineOffset = false;
                        }
                        double accuracy = data.readDouble();
                        // code now holds the hasAccuracy flag: a sender passing hasAccuracy true
                        // writes 1, so code is 1 and code != 0 yields true.
                        code = data.readInt();
                        // readString is evaluated last among the arguments, after the flag above,
                        // so the selector string is read from the end of the Parcel as written.
                        onTimelineDetailsObtained(unitsPerTick, firstFlag, unitsPerSecond, secondFlag, timelineOffset, hasTimelineOffset, accuracy, (code != 0), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onPositionObtained:
                        data.enforceInterface(descriptor);
                        // Left-to-right evaluation reads double, double, long, double, string,
                        // matching the writes in the Proxy version; reordering these arguments
                        // would read a long's bytes as a double.
                        onPositionObtained(data.readDouble(), data.readDouble(), data.readLong(), data.readDouble(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onTimelineEnabled:
                        data.enforceInterface(descriptor);
                        // The status int must be read before the string that follows it.
                        code = data.readInt();
                        onTimelineEnabled(code, data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onTunerStateChanged:
                        data.enforceInterface(descriptor);
                        code = data.readInt();
                        // flags is reused for tunerError; the transaction flags are not needed
                        // after this point.
                        flags = data.readInt();
                        onTunerStateChanged(code, flags);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onTrackSelected:
                        data.enforceInterface(descriptor);
                        code = data.readInt();
                        onTrackSelected(code, data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onTracksChanged:
                        data.enforceInterface(descriptor);
                        // The track list is read first, then the selected-id list, as Proxy wrote
                        // them; each comes back null when the sender passed null.
                        onTracksChanged(data.createTypedArrayList(TvTrackInfo.CREATOR), data.createStringArrayList());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onVideoUnavailable:
                        data.enforceInterface(descriptor);
                        code = data.readInt();
                        onVideoUnavailable(code);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onVideoAvailable:
                        data.enforceInterface(descriptor);
                        onVideoAvailable();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onChannelListChanged:
                        data.enforceInterface(descriptor);
                        // A presence flag precedes the parcelable: 0 means the sender passed null,
                        // nonzero means the ChunkedTransactionData body follows and its CREATOR
                        // reads what writeToParcel wrote.
                        if (data.readInt() != 0) {
                            chunkedTransactionData = ChunkedTransactionData.CREATOR.createFromParcel(data);
                        } else {
                            chunkedTransactionData = null;
                        }
                        onChannelListChanged(chunkedTransactionData);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onChannelChangeError:
                        data.enforceInterface(descriptor);
                        // The optional channel comes before errorState, so the flag and channel
                        // body have to be consumed first to reach the int.
                        if (data.readInt() != 0) {
                            channel = Channel.CREATOR.createFromParcel(data);
                        } else {
                            channel = null;
                        }
                        code = data.readInt();
                        onChannelChangeError(channel, code);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onChannelChanged:
                        // onChannelChanged breaks out of the switch and is handled by the shared
                        // code that follows it.
                        break;
                }
                // Reads the same presence-flag-then-Channel layout used for onChannelChangeError,
                // minus the error int.
                data.enforceInterface(descriptor);
                if (data.readInt() != 0) {
                    channel = Channel.CREATOR.createFromParcel(data);
                } else {
                    channel = null;
                }
                onChannelChanged(channel);
                reply.writeNoException();
                return true;
            }
            // Replies with the descriptor so a peer can ask which interface this binder
            // implements.
            reply.writeString(descriptor);
            return true;
        }

        /**
         * The sending side. Each method obtains two Parcels, writes the token and its arguments,
         * calls transact with flags 0 so the call blocks until the receiver returns, reads any
         * exception from the reply and recycles both Parcels in finally.
         */
        private static class Proxy implements ITunerDelegateHost {
            /**
             * Static, so one fallback serves every Proxy in the process; it is set only through
             * Stub.setDefaultImpl and stays null until then.
             */
            public static ITunerDelegateHost sDefaultImpl;

            /**
             * The remote binder every call is sent through; asBinder exposes it so comparisons and
             * death handling target the remote object rather than this wrapper.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor the Stub side checks with enforceInterface.
             */
            public String getInterfaceDescriptor() {
                return ITunerDelegateHost.DESCRIPTOR;
            }

            public void onChannelChanged(Channel channel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written before any argument because enforceInterface reads
                    // it first on the other side.
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    // Writes 1 and then the channel body, or 0 alone for null; the Stub reads this
                    // flag to decide whether a Channel follows.
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // transact returns false when the receiver did not handle the code; in that
                    // case, if a default implementation is registered, it receives the original
                    // arguments locally and the reply is not read. Otherwise execution falls
                    // through to readException.
                    if (!this.mRemote.transact(TRANSACTION_onChannelChanged, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onChannelChanged(channel);
                        return;
                    }
                    // Rethrows an exception that the receiving side wrote into the reply; after a
                    // normal call the Stub wrote a no-exception marker and this returns quietly.
                    _reply.readException();
                    return;
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws; neither may be used after this.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onChannelChangeError(Channel channel, int errorState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // errorState goes after the optional channel, the order the Stub case reads
                    // them.
                    _data.writeInt(errorState);
                    if (!this.mRemote.transact(TRANSACTION_onChannelChangeError, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onChannelChangeError(channel, errorState);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onChannelListChanged(ChunkedTransactionData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    // Same presence-flag scheme as for Channel, so a null data is delivered as
                    // null.
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_onChannelListChanged, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onChannelListChanged(data);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onVideoAvailable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Only the token is sent; the Stub case reads nothing more.
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_onVideoAvailable, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onVideoAvailable();
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onVideoUnavailable(int reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    // The single int is what the Stub reads back into code for onVideoUnavailable.
                    _data.writeInt(reason);
                    if (!this.mRemote.transact(TRANSACTION_onVideoUnavailable, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onVideoUnavailable(reason);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onTracksChanged(List<TvTrackInfo> tvTracks, List<String> selectedIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    // Writes the list length then each TvTrackInfo; a null list is written as
                    // length -1 and the Stub's createTypedArrayList rebuilds it as null.
                    _data.writeTypedList(tvTracks);
                    _data.writeStringList(selectedIds);
                    if (!this.mRemote.transact(TRANSACTION_onTracksChanged, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onTracksChanged(tvTracks, selectedIds);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onTrackSelected(int type, String trackId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    _data.writeInt(type);
                    // writeString accepts null, and readString on the Stub side returns null for
                    // it.
                    _data.writeString(trackId);
                    if (!this.mRemote.transact(TRANSACTION_onTrackSelected, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onTrackSelected(type, trackId);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onTunerStateChanged(int tunerState, int tunerError) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    // State then error, read back on the Stub side into code and flags
                    // respectively.
                    _data.writeInt(tunerState);
                    _data.writeInt(tunerError);
                    if (!this.mRemote.transact(TRANSACTION_onTunerStateChanged, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onTunerStateChanged(tunerState, tunerError);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onTimelineEnabled(int operationStatus, String timelineSelector) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    // Int before string, matching the Stub's read of code followed by readString.
                    _data.writeInt(operationStatus);
                    _data.writeString(timelineSelector);
                    if (!this.mRemote.transact(TRANSACTION_onTimelineEnabled, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onTimelineEnabled(operationStatus, timelineSelector);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onPositionObtained(double timeSec, double rate, long timestampUs, double originalTimeSec, String timelineSelector) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    // Three doubles and a long are interleaved exactly as the parameters are
                    // ordered; the Stub reads them with matching typed calls, so the type of each
                    // slot must not change.
                    _data.writeDouble(timeSec);
                    _data.writeDouble(rate);
                    _data.writeLong(timestampUs);
                    _data.writeDouble(originalTimeSec);
                    _data.writeString(timelineSelector);
                    if (!this.mRemote.transact(TRANSACTION_onPositionObtained, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onPositionObtained(timeSec, rate, timestampUs, originalTimeSec, timelineSelector);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond, boolean hasUnitsPerSecond, double timelineOffset, boolean hasTimelineOffset, double accuracy, boolean hasAccuracy, String timelineSelector) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    // Each boolean follows its value as 1 or 0. For example, unitsPerTick 90000
                    // with hasUnitsPerTick true becomes the long 90000 then the int 1, which the
                    // Stub reads back into unitsPerTick and firstFlag.
                    _data.writeLong(unitsPerTick);
                    _data.writeInt(hasUnitsPerTick ? 1 : 0);
                    _data.writeLong(unitsPerSecond);
                    _data.writeInt(hasUnitsPerSecond ? 1 : 0);
                    _data.writeDouble(timelineOffset);
                    _data.writeInt(hasTimelineOffset ? 1 : 0);
                    _data.writeDouble(accuracy);
                    _data.writeInt(hasAccuracy ? 1 : 0);
                    _data.writeString(timelineSelector);
                    if (!this.mRemote.transact(TRANSACTION_onTimelineDetailsObtained, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onTimelineDetailsObtained(unitsPerTick, hasUnitsPerTick, unitsPerSecond, hasUnitsPerSecond, timelineOffset, hasTimelineOffset, accuracy, hasAccuracy, timelineSelector);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The two booleans are encoded as ints, 1 for true and 0 for false, after
             * enabledFeatures. This order must match what onTransact reads for this code.
             */
            public void activateDelegate(int enabledFeatures, boolean supportsPidFilters, boolean asPrimaryTunerDelegate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    _data.writeInt(enabledFeatures);
                    _data.writeInt(supportsPidFilters ? 1 : 0);
                    _data.writeInt(asPrimaryTunerDelegate ? 1 : 0);
                    // Uses the same fallback rule as the other methods: a false transact result
                    // with a registered default implementation hands the original, unencoded
                    // arguments to it.
                    if (!this.mRemote.transact(TRANSACTION_activateDelegate, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().activateDelegate(enabledFeatures, supportsPidFilters, asPrimaryTunerDelegate);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onCaSystemIdsUpdate(List<Integer> caSystemIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    // writeList tags each element with its type, which lets the Stub read the
                    // Integers back with no class loader.
                    _data.writeList(caSystemIds);
                    if (!this.mRemote.transact(TRANSACTION_onCaSystemIdsUpdate, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onCaSystemIdsUpdate(caSystemIds);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onSasSessionOpen(long privateHostApplicationId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    // The id is the only argument; the three session methods share this one-long
                    // layout and differ only in transaction code.
                    _data.writeLong(privateHostApplicationId);
                    if (!this.mRemote.transact(TRANSACTION_onSasSessionOpen, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onSasSessionOpen(privateHostApplicationId);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onSasSessionError(long privateHostApplicationId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    _data.writeLong(privateHostApplicationId);
                    if (!this.mRemote.transact(TRANSACTION_onSasSessionError, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onSasSessionError(privateHostApplicationId);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onSasSessionClose(long privateHostApplicationId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    _data.writeLong(privateHostApplicationId);
                    if (!this.mRemote.transact(TRANSACTION_onSasSessionClose, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onSasSessionClose(privateHostApplicationId);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onSasMessage(long privateHostApplicationId, byte[] message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerDelegateHost.DESCRIPTOR);
                    _data.writeLong(privateHostApplicationId);
                    // The byte array follows the id; a null array is written as length -1 and
                    // arrives as null.
                    _data.writeByteArray(message);
                    if (!this.mRemote.transact(TRANSACTION_onSasMessage, _data, _reply, 0) && ITunerDelegateHost.Stub.getDefaultImpl() != null) {
                        ITunerDelegateHost.Stub.getDefaultImpl().onSasMessage(privateHostApplicationId, message);
                        return;
                    }
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
