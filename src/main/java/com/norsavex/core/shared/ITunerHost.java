/*
 * Carries commands for a TV tuner host across Android Binder: track selection, the output surface
 * and video rectangle, channel tuning, subtitles and teletext, audio preferences and volume,
 * timelines and private tracks. A caller turns an IBinder into an ITunerHost with
 * Stub.asInterface. In the same process it gets the implementing object itself; otherwise it gets
 * a Proxy that writes each call's arguments into a Parcel under a transaction code. On the
 * receiving side Stub.onTransact checks the interface token, reads the arguments back in the same
 * order and calls the subclass's method. Proxy and Stub must agree on codes and argument order,
 * and an optional process-wide default implementation takes calls the remote side reports as
 * unhandled.
 */
package com.norsavex.core.shared;

import android.media.tv.TvTrackInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Surface;

/**
 * Every method declares RemoteException because a call may cross a process boundary. Proxy runs
 * each call as a blocking transaction, and Stub dispatches incoming transactions to a local
 * implementation.
 */
public interface ITunerHost extends IInterface
{
    /**
     * Proxy writes this string as the leading token of every request, Stub's enforceInterface
     * compares it, and Stub returns it for the framework's descriptor query. Both ends must use
     * the identical string or every call fails the token check.
     */
    String DESCRIPTOR = "com.norsavex.core.shared.ITunerHost";

    /**
     * The result may be null. It crosses the boundary as a presence marker 0 with no Bundle data
     * after it.
     */
    Bundle getConfiguration() throws RemoteException;

    void selectTrack(int type, String trackId) throws RemoteException;

    void unselectTrack(int type) throws RemoteException;

    void setSurface(Surface surface) throws RemoteException;

    void setBroadcastRect(int left, int top, int right, int bottom) throws RemoteException;

    /**
     * The channel and the receiver are written with their own writeToParcel and rebuilt through
     * their CREATOR, so both types must be Parcelable. Either one may be null.
     */
    void tuneToChannel(Channel channel, int quietMode, SyncResultReceiver resultReceiver) throws RemoteException;

    void unbindFromChannel(SyncResultReceiver resultReceiver) throws RemoteException;

    void unblockSubtitles() throws RemoteException;

    void blockSubtitles() throws RemoteException;

    /**
     * Sends two string arrays and four flags. The six values go on the wire in exactly this
     * parameter order, and Stub reads them back in that order.
     */
    void setMediaComponentsPreferences(String[] preferredAudioLanguages, boolean enableAudioDescriptions, boolean enableSubtitles, String[] preferredSubtitleLanguages, boolean timeShiftSynchronized, boolean enableSpokenSubtitles) throws RemoteException;

    void setAudioDescriptionsVolume(float audioDescriptionsVolume) throws RemoteException;

    void setDialogueEnhancementLevel(int dialogueEnhancementLevel) throws RemoteException;

    void dispatchTeletextKeyEvent(KeyEvent keyEvent, SyncResultReceiver resultReceiver) throws RemoteException;

    void setTeletextActive(boolean active, SyncResultReceiver resultReceiver) throws RemoteException;

    void setVolume(float volume) throws RemoteException;

    void enableTimeline(String timelineSelector) throws RemoteException;

    void disableTimeline(String timelineSelector) throws RemoteException;

    /**
     * Returns nothing through this interface. The caller learns only whether the remote call
     * completed or threw.
     */
    void getTimelineDetails(String timelineSelector) throws RemoteException;

    void createPrivateTrack(TvTrackInfo privateTrack, SyncResultReceiver resultReceiver) throws RemoteException;

    /**
     * The id array may be null and then arrives as null on the receiving side.
     */
    void removePrivateTracks(String[] privateTrackIds) throws RemoteException;


    /**
     * Receiving-side base class. A subclass implements the ITunerHost methods, and this class
     * turns each incoming transaction into a call on them.
     */
    abstract class Stub extends Binder implements ITunerHost
    {
        /**
         * Each code is the wire identity of one method, starting at 1, which equals
         * IBinder.FIRST_CALL_TRANSACTION. Renumbering or reordering these breaks any peer built
         * with the old numbering, so a new method should take the next unused number.
         */
        static final int TRANSACTION_getConfiguration = 1;
        static final int TRANSACTION_selectTrack = 2;
        static final int TRANSACTION_unselectTrack = 3;
        static final int TRANSACTION_setSurface = 4;
        static final int TRANSACTION_setBroadcastRect = 5;
        static final int TRANSACTION_tuneToChannel = 6;
        static final int TRANSACTION_unbindFromChannel = 7;
        static final int TRANSACTION_unblockSubtitles = 8;
        static final int TRANSACTION_blockSubtitles = 9;
        static final int TRANSACTION_setMediaComponentsPreferences = 10;
        static final int TRANSACTION_setAudioDescriptionsVolume = 11;
        static final int TRANSACTION_setDialogueEnhancementLevel = 12;
        static final int TRANSACTION_dispatchTeletextKeyEvent = 13;
        static final int TRANSACTION_setTeletextActive = 14;
        static final int TRANSACTION_setVolume = 15;
        static final int TRANSACTION_enableTimeline = 16;
        static final int TRANSACTION_disableTimeline = 17;
        static final int TRANSACTION_getTimelineDetails = 18;
        static final int TRANSACTION_createPrivateTrack = 19;
        static final int TRANSACTION_removePrivateTracks = 20;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in the same process
         * find it, so asInterface can return it without any marshalling.
         */
        public Stub() {
            attachInterface(this, ITunerHost.DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder belongs to a local Stub, that object is returned
         * as is, so arguments are passed by reference and no Parcel is built. Otherwise every call
         * to this method wraps the binder in a fresh Proxy.
         */
        public static ITunerHost asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iface = obj.queryLocalInterface(ITunerHost.DESCRIPTOR);

            // The instanceof test rejects a local interface that was registered under this
            // descriptor but does not implement ITunerHost. Such a binder falls through to a Proxy
            // instead.
            if (iface != null && iface instanceof ITunerHost)
                return (ITunerHost) iface;

            return new Proxy(obj);
        }

        /**
         * Stores a process-wide fallback in the static Proxy.sDefaultImpl, which every Proxy
         * shares. The first non-null argument is kept and the method returns true. A null argument
         * returns false and leaves the slot empty, so a later call can still set it. Once the slot
         * is filled, any further call throws IllegalStateException, even with the same object.
         */
        public static boolean setDefaultImpl(ITunerHost impl) {
            if (Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        /**
         * Returns null until setDefaultImpl has succeeded. Each Proxy method consults it only
         * after a transact that reports the code as unhandled.
         */
        public static ITunerHost getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call. For each known code it checks the token, reads the
         * arguments in exactly the order Proxy wrote them, calls the implementation and then
         * writes writeNoException so the caller's readException succeeds. Returning true marks the
         * code as handled. For calls from another process this runs on a binder thread, so
         * implementations may be entered concurrently with the owner's own threads.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descr = ITunerHost.DESCRIPTOR;

            switch(code) {
                // This is the framework's descriptor query. It carries no token, so the reply is
                // written without calling enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descr);
                    return true;
                }
                case TRANSACTION_getConfiguration: {
                    // Checks that the leading token equals the descriptor and throws
                    // SecurityException if it does not. It also consumes the token, so the next
                    // read starts at the first argument.
                    data.enforceInterface(descr);
                    Bundle result = getConfiguration();
                    // The success header must come before the result, because the proxy reads the
                    // exception header first and the presence marker after it.
                    reply.writeNoException();
                    // A null Bundle is sent as marker 0 with nothing after it. A non-null Bundle
                    // is sent as marker 1 followed by its contents. The proxy decodes this the
                    // same way.
                    if (result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value being
                        // written into a reply.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_selectTrack: {
                    data.enforceInterface(descr);
                    // Java evaluates arguments left to right, so readInt runs before readString.
                    // That matches the proxy, which writes type first and trackId second.
                    this.selectTrack(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unselectTrack: {
                    data.enforceInterface(descr);
                    this.unselectTrack(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSurface: {
                    data.enforceInterface(descr);
                    Surface surface = null;
                    // The leading int is a presence marker. A nonzero value means a Surface
                    // follows; 0 means the caller passed null and the implementation receives
                    // null.
                    if (data.readInt() != 0) {
                        surface = Surface.CREATOR.createFromParcel(data);
                    }
                    this.setSurface(surface);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBroadcastRect: {
                    data.enforceInterface(descr);
                    // All four values are ints, so a wrong write order in the proxy would swap
                    // coordinates without any error. For setBroadcastRect(10, 20, 110, 80) the
                    // ints 10, 20, 110, 80 arrive and are passed as left 10, top 20, right 110,
                    // bottom 80.
                    this.setBroadcastRect(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_tuneToChannel: {
                    data.enforceInterface(descr);
                    // Example: tuneToChannel(null, 2, r) arrives as token, 0, 2, 1, then r's
                    // fields. Reading 0 leaves channel null, the next int gives quietMode 2, and
                    // marker 1 rebuilds the receiver from the remaining bytes. Each marker must be
                    // read even when its object is absent, or the later fields would be misread.
                    Channel channel = null;
                    if (data.readInt() != 0) {
                        channel = Channel.CREATOR.createFromParcel(data);
                    }
                    int quietMode = data.readInt();
                    SyncResultReceiver syncResultReceiver = null;
                    if (data.readInt() != 0) {
                        syncResultReceiver = SyncResultReceiver.CREATOR.createFromParcel(data);
                    }
                    this.tuneToChannel(channel, quietMode, syncResultReceiver);
                    reply.writeNoException();
                    return true;
                }
                // Only a receiver marker and the optional receiver follow the token.
                case TRANSACTION_unbindFromChannel: {
                    data.enforceInterface(descr);
                    SyncResultReceiver syncResultReceiver = null;
                    if (data.readInt() != 0) {
                        syncResultReceiver = SyncResultReceiver.CREATOR.createFromParcel(data);
                    }
                    this.unbindFromChannel(syncResultReceiver);
                    reply.writeNoException();
                    return true;
                }
                // A call with no arguments still carries and checks the token.
                case TRANSACTION_unblockSubtitles: {
                    data.enforceInterface(descr);
                    this.unblockSubtitles();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_blockSubtitles: {
                    data.enforceInterface(descr);
                    this.blockSubtitles();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMediaComponentsPreferences: {
                    data.enforceInterface(descr);
                    // Booleans travel as ints and are decoded as nonzero. String arrays come back
                    // through createStringArray, which yields null when the sender wrote a null
                    // array. Reading order: audio languages, two flags, subtitle languages, two
                    // flags.
                    String[] preferredAudioLanguages = data.createStringArray();
                    boolean enableAudioDescriptions = data.readInt() != 0;
                    boolean enableSubtitles = data.readInt() != 0;
                    String[] preferredSubtitleLanguages = data.createStringArray();
                    boolean timeShiftSynchronized = data.readInt() != 0;
                    boolean enableSpokenSubtitles = data.readInt() != 0;
                    this.setMediaComponentsPreferences(preferredAudioLanguages, enableAudioDescriptions, enableSubtitles,
                            preferredSubtitleLanguages, timeShiftSynchronized, enableSpokenSubtitles);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAudioDescriptionsVolume: {
                    data.enforceInterface(descr);
                    this.setAudioDescriptionsVolume(data.readFloat());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDialogueEnhancementLevel: {
                    data.enforceInterface(descr);
                    this.setDialogueEnhancementLevel(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // The key event and the receiver are both nullable, and each has its own marker.
                // The key event block comes first.
                case TRANSACTION_dispatchTeletextKeyEvent: {
                    data.enforceInterface(descr);
                    KeyEvent keyEvent = null;
                    if (data.readInt() != 0) {
                        keyEvent = KeyEvent.CREATOR.createFromParcel(data);
                    }
                    SyncResultReceiver syncResultReceiver = null;
                    if (data.readInt() != 0) {
                        syncResultReceiver = SyncResultReceiver.CREATOR.createFromParcel(data);
                    }
                    this.dispatchTeletextKeyEvent(keyEvent, syncResultReceiver);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTeletextActive: {
                    data.enforceInterface(descr);
                    // The flag is read before the receiver marker, matching the order in the
                    // proxy's setTeletextActive.
                    boolean active = data.readInt() != 0;
                    SyncResultReceiver syncResultReceiver = null;
                    if (data.readInt() != 0) {
                        syncResultReceiver = SyncResultReceiver.CREATOR.createFromParcel(data);
                    }
                    this.setTeletextActive(active, syncResultReceiver);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setVolume: {
                    data.enforceInterface(descr);
                    this.setVolume(data.readFloat());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableTimeline: {
                    data.enforceInterface(descr);
                    this.enableTimeline(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disableTimeline: {
                    data.enforceInterface(descr);
                    this.disableTimeline(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTimelineDetails: {
                    data.enforceInterface(descr);
                    this.getTimelineDetails(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createPrivateTrack: {
                    data.enforceInterface(descr);
                    TvTrackInfo privateTrack = null;
                    if (data.readInt() != 0) {
                        // TvTrackInfo is the platform Parcelable and is rebuilt through its own
                        // CREATOR.
                        privateTrack = TvTrackInfo.CREATOR.createFromParcel(data);
                    }
                    SyncResultReceiver syncResultReceiver = null;
                    if (data.readInt() != 0) {
                        syncResultReceiver = SyncResultReceiver.CREATOR.createFromParcel(data);
                    }
                    this.createPrivateTrack(privateTrack, syncResultReceiver);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removePrivateTracks: {
                    data.enforceInterface(descr);
                    // The array is read in one step and is null if the caller passed null.
                    this.removePrivateTracks(data.createStringArray());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest. A false result reaches the caller as
                    // an unhandled transact, which is the case where the proxy tries the default
                    // implementation.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }


        /**
         * Caller-side implementation. Each interface call becomes one synchronous transact on the
         * wrapped binder, followed by a read of the reply's exception header.
         */
        private static class Proxy implements ITunerHost
        {
            /**
             * Static and shared by every Proxy in the process. It is set only through
             * Stub.setDefaultImpl, and null means there is no fallback.
             */
            public static ITunerHost sDefaultImpl;

            /**
             * Every transaction from this proxy goes to this binder. It is set once, in the
             * constructor.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this proxy, so callers can compare identities
             * or register death notification on the underlying object.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of ITunerHost. It reports the same descriptor that each request carries as
             * its token.
             */
            public String getInterfaceDescriptor() {
                return ITunerHost.DESCRIPTOR;
            }

            /**
             * Both Parcels come from a pool and are recycled in the finally block, so they are
             * returned on exception paths too. The Bundle is fully built inside the try because
             * the reply cannot be read after it is recycled.
             */
            public Bundle getConfiguration() throws RemoteException {
                Bundle _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);

                    // The reply is read when the call was handled, or when there is no fallback at
                    // all. The fallback is asked only when the remote side reports the code as
                    // unhandled and a default implementation exists; this is the same rule as in
                    // the other methods, written with the test inverted.
                    if (this.mRemote.transact(Stub.TRANSACTION_getConfiguration, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception the remote side recorded. On success it consumes
                        // the header, so the presence marker is read next.
                        _reply.readException();

                        // Mirrors the stub's encoding: a nonzero marker means Bundle data follows,
                        // and 0 gives a null result.
                        if (_reply.readInt() != 0) {
                            _result = Bundle.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }
                    } else {
                        // The fallback runs in this process with no marshalling, and its result is
                        // returned directly.
                        _result = Stub.getDefaultImpl().getConfiguration();
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Writes the token, then type, then trackId. Flags 0 make the call two-way, so the
             * caller blocks until the remote onTransact has finished.
             */
            @Override
            public void selectTrack(int type, String trackId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(trackId);


                    // When the remote side reports the code as unhandled and a fallback exists,
                    // the fallback gets the original arguments. The method then returns without
                    // reading the reply, which holds nothing; the finally block still recycles
                    // both Parcels.
                    if (!this.mRemote.transact(Stub.TRANSACTION_selectTrack, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().selectTrack(type, trackId);
                        return;
                    }
                    // Even a void call reads the reply header, so an exception thrown by the
                    // remote implementation surfaces here.
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unselectTrack(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);
                    _data.writeInt(type);


                    // The same fallback rule applies: an unhandled code with a registered default
                    // implementation bypasses the reply.
                    if (!this.mRemote.transact(Stub.TRANSACTION_unselectTrack, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unselectTrack(type);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSurface(Surface surface) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);

                    // A nullable Parcelable is written as 1 followed by the object, or as 0 alone.
                    // The stub reads this marker in its setSurface case.
                    if (surface != null) {
                        _data.writeInt(1);
                        surface.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }


                    if (!this.mRemote.transact(Stub.TRANSACTION_setSurface, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setSurface(surface);
                        return;
                    }
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBroadcastRect(int left, int top, int right, int bottom) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);
                    // The coordinate order here must match the four reads in the stub's
                    // setBroadcastRect case.
                    _data.writeInt(left);
                    _data.writeInt(top);
                    _data.writeInt(right);
                    _data.writeInt(bottom);


                    if (!this.mRemote.transact(Stub.TRANSACTION_setBroadcastRect, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setBroadcastRect(left, top, right, bottom);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void tuneToChannel(Channel channel, int quietMode, SyncResultReceiver resultReceiver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);

                    // The tuneToChannel layout is the channel marker and data, then quietMode,
                    // then the receiver marker and data. It must mirror the reads in the stub's
                    // tuneToChannel case.
                    if (channel != null) {
                        _data.writeInt(1);
                        channel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // quietMode is passed through as a raw int, with no range check on either
                    // side.
                    _data.writeInt(quietMode);

                    // The receiver gets its own marker, so a null receiver costs a single 0.
                    if (resultReceiver != null) {
                        _data.writeInt(1);
                        resultReceiver.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }


                    // The fallback receives the same object references the caller passed, not
                    // copies read back from the Parcel.
                    if (!this.mRemote.transact(Stub.TRANSACTION_tuneToChannel, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().tuneToChannel(channel, quietMode, resultReceiver);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unbindFromChannel(SyncResultReceiver resultReceiver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);

                    // The receiver is the only payload after the token.
                    if (resultReceiver != null) {
                        _data.writeInt(1);
                        resultReceiver.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }


                    if (!this.mRemote.transact(Stub.TRANSACTION_unbindFromChannel, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unbindFromChannel(resultReceiver);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unblockSubtitles() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);

                    // No payload follows the token. The transaction still carries it so the stub's
                    // token check passes.
                    if (!this.mRemote.transact(Stub.TRANSACTION_unblockSubtitles, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unblockSubtitles();
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void blockSubtitles() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);


                    if (!this.mRemote.transact(Stub.TRANSACTION_blockSubtitles, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().blockSubtitles();
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMediaComponentsPreferences(String[] preferredAudioLanguages, boolean enableAudioDescriptions, boolean enableSubtitles, String[] preferredSubtitleLanguages, boolean timeShiftSynchronized, boolean enableSpokenSubtitles) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);

                    // Example: (["eng"], true, false, null, true, false) writes the array, 1, 0, a
                    // null array, 1, 0. The stub's setMediaComponentsPreferences case reads them
                    // back in that order.
                    _data.writeStringArray(preferredAudioLanguages);
                    _data.writeInt(enableAudioDescriptions ? 1 : 0);
                    _data.writeInt(enableSubtitles ? 1 : 0);
                    _data.writeStringArray(preferredSubtitleLanguages);
                    _data.writeInt(timeShiftSynchronized ? 1 : 0);
                    _data.writeInt(enableSpokenSubtitles ? 1 : 0);


                    if (!this.mRemote.transact(Stub.TRANSACTION_setMediaComponentsPreferences, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setMediaComponentsPreferences(preferredAudioLanguages, enableAudioDescriptions, enableSubtitles, preferredSubtitleLanguages, timeShiftSynchronized, enableSpokenSubtitles);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAudioDescriptionsVolume(float audioDescriptionsVolume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);
                    // The float is sent as is, and the stub reads it with readFloat. Neither side
                    // checks the range.
                    _data.writeFloat(audioDescriptionsVolume);


                    if (!this.mRemote.transact(Stub.TRANSACTION_setAudioDescriptionsVolume, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setAudioDescriptionsVolume(audioDescriptionsVolume);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDialogueEnhancementLevel(int dialogueEnhancementLevel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);
                    // The level is passed through as a raw int, with no range check on either
                    // side.
                    _data.writeInt(dialogueEnhancementLevel);


                    if (!this.mRemote.transact(Stub.TRANSACTION_setDialogueEnhancementLevel, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setDialogueEnhancementLevel(dialogueEnhancementLevel);
                        return;
                    }


                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void dispatchTeletextKeyEvent(KeyEvent keyEvent, SyncResultReceiver resultReceiver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);

                    // The key event marker and data precede the receiver marker, matching the
                    // stub's read order.
                    if (keyEvent != null) {
                        _data.writeInt(1);
                        keyEvent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (resultReceiver != null) {
                        _data.writeInt(1);
                        resultReceiver.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }


                    // The fallback gets the original key event object rather than the marshalled
                    // copy.
                    if (!this.mRemote.transact(Stub.TRANSACTION_dispatchTeletextKeyEvent, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().dispatchTeletextKeyEvent(keyEvent, resultReceiver);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setTeletextActive(boolean active, SyncResultReceiver resultReceiver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);
                    // The flag is written as 1 or 0, and the stub decodes it as nonzero.
                    _data.writeInt(active ? 1 : 0);

                    if (resultReceiver != null) {
                        _data.writeInt(1);
                        resultReceiver.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }


                    if (!this.mRemote.transact(Stub.TRANSACTION_setTeletextActive, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setTeletextActive(active, resultReceiver);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setVolume(float volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);
                    _data.writeFloat(volume);


                    // The volume float travels unchanged, and the reply carries only the exception
                    // header.
                    if (!this.mRemote.transact(Stub.TRANSACTION_setVolume, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setVolume(volume);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enableTimeline(String timelineSelector) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);
                    // The selector string may be null; writeString and readString carry null
                    // across.
                    _data.writeString(timelineSelector);


                    if (!this.mRemote.transact(Stub.TRANSACTION_enableTimeline, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().enableTimeline(timelineSelector);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disableTimeline(String timelineSelector) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);
                    _data.writeString(timelineSelector);


                    // This follows the same pattern as enableTimeline and differs only in its
                    // transaction code.
                    if (!this.mRemote.transact(Stub.TRANSACTION_disableTimeline, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().disableTimeline(timelineSelector);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getTimelineDetails(String timelineSelector) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);
                    _data.writeString(timelineSelector);


                    // Any outcome of the details request is not returned here; the reply carries
                    // only success or an exception.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getTimelineDetails, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getTimelineDetails(timelineSelector);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void createPrivateTrack(TvTrackInfo privateTrack, SyncResultReceiver resultReceiver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);

                    // The private track marker and data come first, then the receiver block, as
                    // the stub reads them.
                    if (privateTrack != null) {
                        _data.writeInt(1);
                        privateTrack.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (resultReceiver != null) {
                        _data.writeInt(1);
                        resultReceiver.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }


                    if (!this.mRemote.transact(Stub.TRANSACTION_createPrivateTrack, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().createPrivateTrack(privateTrack, resultReceiver);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removePrivateTracks(String[] privateTrackIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(ITunerHost.DESCRIPTOR);
                    // A null array is written as null and arrives as null through
                    // createStringArray.
                    _data.writeStringArray(privateTrackIds);


                    if (!this.mRemote.transact(Stub.TRANSACTION_removePrivateTracks, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().removePrivateTracks(privateTrackIds);
                        return;
                    }

                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
    /**
     * A no-op implementation: every void method does nothing and getConfiguration returns null. It
     * can be passed to setDefaultImpl or extended to override only a few methods. Its asBinder
     * returns null, so no binder backs it and asInterface never produces it.
     */
    class Default implements ITunerHost
    {
        @Override
        public Bundle getConfiguration() throws RemoteException {
            // Callers must already handle a null configuration, since the remote side may also
            // send marker 0.
            return null;
        }

        @Override
        public void selectTrack(int type, String trackId) throws RemoteException {

        }

        @Override
        public void unselectTrack(int type) throws RemoteException {

        }

        @Override
        public void setSurface(Surface surface) throws RemoteException {

        }

        @Override
        public void setBroadcastRect(int left, int top, int right, int bottom) throws RemoteException {

        }

        @Override
        public void tuneToChannel(Channel channel, int quietMode, SyncResultReceiver resultReceiver) throws RemoteException {

        }

        @Override
        public void unbindFromChannel(SyncResultReceiver resultReceiver) throws RemoteException {

        }

        @Override
        public void unblockSubtitles() throws RemoteException {

        }

        @Override
        public void blockSubtitles() throws RemoteException {

        }

        @Override
        public void setMediaComponentsPreferences(String[] preferredAudioLanguages, boolean enableAudioDescriptions, boolean enableSubtitles, String[] preferredSubtitleLanguages, boolean timeShiftSynchronized, boolean enableSpokenSubtitles) throws RemoteException {

        }

        @Override
        public void setAudioDescriptionsVolume(float audioDescriptionsVolume) throws RemoteException {

        }

        @Override
        public void setDialogueEnhancementLevel(int dialogueEnhancementLevel) throws RemoteException {

        }

        @Override
        public void dispatchTeletextKeyEvent(KeyEvent keyEvent, SyncResultReceiver resultReceiver) throws RemoteException {

        }

        @Override
        public void setTeletextActive(boolean active, SyncResultReceiver resultReceiver) throws RemoteException {

        }

        @Override
        public void setVolume(float volume) throws RemoteException {

        }

        @Override
        public void enableTimeline(String timelineSelector) throws RemoteException {

        }

        @Override
        public void disableTimeline(String timelineSelector) throws RemoteException {

        }

        @Override
        public void getTimelineDetails(String timelineSelector) throws RemoteException {

        }

        @Override
        public void createPrivateTrack(TvTrackInfo privateTrack, SyncResultReceiver resultReceiver) throws RemoteException {

        }

        @Override
        public void removePrivateTracks(String[] privateTrackIds) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // Returns null because no binder backs this object.
            return null;
        }
    }

}
