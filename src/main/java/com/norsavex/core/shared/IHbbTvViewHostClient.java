/*
 * Carries thirty void callbacks (about AIT data, application lifecycle, DSM-CC and CICAM file
 * requests, stream events and video broadcast state) between processes over Binder. A caller turns
 * an IBinder into this interface with Stub.asInterface: inside the same process it gets the Stub
 * subclass itself, otherwise it gets a Proxy. The Proxy writes the interface token and each
 * argument into a Parcel and calls transact with a fixed transaction code. Stub.onTransact checks
 * the token, reads the arguments back in the same order, invokes the matching method and writes a
 * success reply. When transact returns false, the Proxy falls back to a single process-wide
 * default implementation registered through setDefaultImpl.
 */
package com.norsavex.core.shared;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every callback returns void and declares RemoteException, because a call made through a Proxy
 * can fail in the Binder layer or carry back an exception raised by the remote implementation.
 */
@SuppressWarnings("HiddenAbstractMethod")
public interface IHbbTvViewHostClient extends IInterface {
    /**
     * Token that each Proxy writes first into every request and that each onTransact case checks
     * with enforceInterface; it is also the key used by attachInterface and queryLocalInterface.
     * Both processes must use the same string, or every call is rejected before any argument is
     * read.
     */
    String DESCRIPTOR = "com.norsavex.core.shared.IHbbTvViewHostClient";

    /**
     * Implementation that ignores every callback.
     */
    class Default implements IHbbTvViewHostClient {
        /**
         * Each override here has an empty body, so an instance can be registered with
         * setDefaultImpl or subclassed to handle only a few callbacks while the rest are dropped
         * without error.
         */
        @Override
        public void onAitUpdated(HbbTvApplication[] hbbTvApplications) throws RemoteException {}

        @Override
        public void onAitParsingCompleted() throws RemoteException {}

        @Override
        public void onAitParsingError() throws RemoteException {}

        @Override
        public void onAitInvalidated() throws RemoteException {}

        @Override
        public void onMheg5ApplicationStatusChanged(int originalNetworkId, int transportStreamId, int serviceId,
                boolean mheg5ApplicationPresent) throws RemoteException {}

        @Override
        public void onAitApplicationNotStarted(int error, int appId, int orgId, String appUrl,
                boolean isBroadcastRelated) throws RemoteException {}

        @Override
        public void onApplicationNotStarted(int error, int appId, int orgId, String appUrl, boolean isBroadcastRelated)
                throws RemoteException {}

        @Override
        public void onApplicationStarted(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                boolean isStartedAutomatically, boolean isTrusted, boolean isActive) throws RemoteException {}

        @Override
        public void onApplicationStopped(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                boolean willLoadNewApp) throws RemoteException {}

        @Override
        public void onAppUrlLoadRequest(String appUrl, int appOrigin) throws RemoteException {}

        @Override
        public void onAitAppLoadRequest(int appId, int orgId, String appUrl, boolean isBroadcastRelated, int appOrigin,
                boolean autostartLaunching, String[] ratings, String baseUrl) throws RemoteException {}

        @Override
        public void onApplicationVisibilityChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                boolean visible) throws RemoteException {}

        @Override
        public void onApplicationStatusChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated)
                throws RemoteException {}

        /**
         * otherKeys may arrive as null when the sender passed null, since writeIntArray and
         * createIntArray carry a null array as well as an empty one.
         */
        @Override
        public void onApplicationKeysetChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                int keyset, int[] otherKeys) throws RemoteException {}

        @Override
        public void onApplicationActiveStateChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                boolean isActive) throws RemoteException {}

        @Override
        public void onApplicationRequestAccessToDistinctiveIdentifier(int appId, int orgId, String origin,
                int requestId) throws RemoteException {}

        @Override
        public void onCicamFileRequested(int appId, int orgId, String domain, String path, String origin,
                boolean isInsideBoundary, long requestId) throws RemoteException {}

        @Override
        public void onDsmccSetApplicationProfile(int applicationProfile) throws RemoteException {}

        @Override
        public void onDsmccSetPlatformProfile(int major, int minor, int micro) throws RemoteException {}

        @Override
        public void onDsmccSetFsaCacheLimit(int fsaCacheLimit) throws RemoteException {}

        /**
         * dvbLocator can be null here: on the wire it is preceded by a presence flag, and a zero
         * flag is decoded as null rather than as an empty locator.
         */
        @Override
        public void onDsmccFileRequested(int appId, int orgId, DvbLocator dvbLocator, String path, String queryString,
                String origin, boolean isInsideBoundary, long requestId) throws RemoteException {}

        /**
         * Either locator may independently be null, because each one carries its own presence flag
         * on the wire.
         */
        @Override
        public void onDsmccCarouselIdentificationRequested(DvbLocator dvbLocator1, DvbLocator dvbLocator2,
                long requestId) throws RemoteException {}

        /**
         * eventId, the network and stream identifiers, componentTag, videoId and listenerId travel
         * as plain ints in the order declared here.
         */
        @Override
        public void onDsmcccSubscribeStreamEvent(boolean isXmlRegistration, String path, String eventName, int eventId,
                int originalNetworkId, int transportStreamId, int serviceId, int componentTag, int videoId,
                int listenerId) throws RemoteException {}

        @Override
        public void onDsmccUnsubscribeStreamEvent(int originalNetworkId, int transportStreamId, int serviceId,
                int componentTag, String path, String eventName, int listenerId) throws RemoteException {}

        @Override
        public void onDsmccUnsubscribeAllStreamEvents(int videoId) throws RemoteException {}

        @Override
        public void onApplicationLoadTimedOut(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                long windowId, long viewId) throws RemoteException {}

        @Override
        public void onSetHarnessTestCode(String code) throws RemoteException {}

        @Override
        public void onVideoBroadcastActivated(int videoBroadcastId, int appId, int orgId, String appUrl,
                boolean isBroadcastRelated) throws RemoteException {}

        @Override
        public void onVideoBroadcastDeactivated(int videoBroadcastId, int appId, int orgId, String appUrl)
                throws RemoteException {}

        @Override
        public void onHandsetStarted(boolean success) throws RemoteException {}

        /**
         * There is no Binder behind this object, so asBinder returns null and the instance cannot
         * be sent to another process; asInterface on that null would also return null.
         */
        @Override
        public IBinder asBinder() {
            // Callers that need a transferable object must use a Stub subclass instead of this
            // class.
            return null;
        }
    }

    /**
     * Base class for the receiving side: a subclass implements the callbacks, and Binder delivers
     * incoming transactions for this object to onTransact, which decodes them and calls those
     * methods on a Binder thread of the receiving process.
     */
    public static abstract class Stub extends Binder implements IHbbTvViewHostClient {
        /**
         * Transaction codes are consecutive offsets from FIRST_CALL_TRANSACTION, which is 1, so
         * onAitUpdated is sent as code 1 and onHandsetStarted as code 30. Sender and receiver must
         * agree on every value, so inserting a code in the middle shifts every later one.
         */
        static final int TRANSACTION_onAitUpdated = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onAitParsingCompleted = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onAitParsingError = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onAitInvalidated = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onMheg5ApplicationStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onAitApplicationNotStarted = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onApplicationNotStarted = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onApplicationStarted = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onApplicationStopped = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onAppUrlLoadRequest = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onAitAppLoadRequest = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onApplicationVisibilityChanged = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onApplicationStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_onApplicationKeysetChanged = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_onApplicationActiveStateChanged = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_onApplicationRequestAccessToDistinctiveIdentifier = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_onCicamFileRequested = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_onDsmccSetApplicationProfile = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_onDsmccSetPlatformProfile = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_onDsmccSetFsaCacheLimit = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_onDsmccFileRequested = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_onDsmccCarouselIdentificationRequested = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_onDsmcccSubscribeStreamEvent = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_onDsmccUnsubscribeStreamEvent = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_onDsmccUnsubscribeAllStreamEvents = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_onApplicationLoadTimedOut = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_onSetHarnessTestCode = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_onVideoBroadcastActivated = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_onVideoBroadcastDeactivated = IBinder.FIRST_CALL_TRANSACTION + 28;
        /**
         * A new callback needs the next offset, 30, plus a matching case in onTransact and a Proxy
         * method that writes its arguments in the order that case reads them.
         */
        static final int TRANSACTION_onHandsetStarted = IBinder.FIRST_CALL_TRANSACTION + 29;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it, which
            // lets asInterface in the same process skip the Proxy and call the implementation
            // directly without marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.norsavex.core.shared.IHbbTvViewHostClient interface,
         * generating a proxy if needed.
         */
        public static IHbbTvViewHostClient asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            // Returns non-null only when the binder lives in this process and was attached under
            // DESCRIPTOR by the Stub constructor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards the cast, so a local object attached under the same
            // descriptor but implementing some other interface falls through to the Proxy path.
            if (((iin!=null)&&(iin instanceof IHbbTvViewHostClient))) {
                return ((IHbbTvViewHostClient)iin);
            }
            // Any other binder is wrapped, so each method call is marshalled into a Parcel and
            // sent across processes; a new Proxy is created on every call that reaches this line.
            return new Proxy(obj);
        }

        /**
         * Returning the Stub itself is what lets this object be written into a Parcel and received
         * by another process as a remote binder.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Every case follows the same steps: verify the token, read the arguments in exactly the
         * order the matching Proxy method wrote them, call the method, write an empty no-exception
         * reply and return true. The reads sit inline in the argument list, and Java evaluates
         * arguments left to right, which keeps the read order equal to the parameter order.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This standard code only returns the descriptor and skips enforceInterface,
                // because the request carries no token; it lets the other side learn which
                // interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAitUpdated: {
                    // If the first value in the request is not DESCRIPTOR, enforceInterface throws
                    // SecurityException and the callback is never invoked.
                    data.enforceInterface(DESCRIPTOR);
                    // The array is rebuilt element by element through HbbTvApplication.CREATOR,
                    // mirroring writeTypedArray on the Proxy side.
                    this.onAitUpdated(data.createTypedArray(HbbTvApplication.CREATOR));
                    // The reply holds only a success marker; if the callback throws a
                    // RuntimeException instead, this line is never reached.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAitParsingCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAitParsingCompleted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAitParsingError: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAitParsingError();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAitInvalidated: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAitInvalidated();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMheg5ApplicationStatusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints, and any nonzero value reads as true, so a sender
                    // writing 1 for true and 0 for false maps back exactly. For example, the
                    // values 10, 20, 30, 1 become network 10, stream 20, service 30 and present
                    // true.
                    this.onMheg5ApplicationStatusChanged(data.readInt(), data.readInt(), data.readInt(), (data.readInt() != 0));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAitApplicationNotStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    // The error code comes first, ahead of appId and orgId, matching the Proxy's
                    // write order; swapping any two int reads would silently mix up values instead
                    // of failing.
                    this.onAitApplicationNotStarted(data.readInt(), data.readInt(), data.readInt(), data.readString(), (data.readInt() != 0));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onApplicationNotStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onApplicationNotStarted(data.readInt(), data.readInt(), data.readInt(), data.readString(), (data.readInt() != 0));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onApplicationStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    // Seven values in order: appId, orgId, appUrl, then four flags for
                    // broadcast-related, started automatically, trusted and active.
                    this.onApplicationStarted(data.readInt(), data.readInt(), data.readString(), (data.readInt() != 0), (data.readInt() != 0), (data.readInt() != 0), (data.readInt() != 0));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onApplicationStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    // The last flag is willLoadNewApp, read after the broadcast-related flag.
                    this.onApplicationStopped(data.readInt(), data.readInt(), data.readString(), (data.readInt() != 0), (data.readInt() != 0));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppUrlLoadRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    // The URL string is read before the origin int, as onAppUrlLoadRequest writes
                    // them.
                    this.onAppUrlLoadRequest(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAitAppLoadRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    // The order is two ints, the URL, the broadcast flag, the origin int, the
                    // autostart flag, the ratings array from createStringArray, and finally
                    // baseUrl.
                    this.onAitAppLoadRequest(data.readInt(), data.readInt(), data.readString(), (data.readInt() != 0), data.readInt(), (data.readInt() != 0), data.createStringArray(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onApplicationVisibilityChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onApplicationVisibilityChanged(data.readInt(), data.readInt(), data.readString(), (data.readInt() != 0), (data.readInt() != 0));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onApplicationStatusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only four values are sent here, with no trailing state flag.
                    this.onApplicationStatusChanged(data.readInt(), data.readInt(), data.readString(), (data.readInt() != 0));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onApplicationKeysetChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // keyset is a single int read before the otherKeys array, which createIntArray
                    // rebuilds from its length-prefixed form.
                    this.onApplicationKeysetChanged(data.readInt(), data.readInt(), data.readString(),(data.readInt()!= 0),data.readInt(),data.createIntArray());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onApplicationActiveStateChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The trailing flag is the active state, read after the broadcast-related
                    // flag.
                    this.onApplicationActiveStateChanged(data.readInt(), data.readInt(), data.readString(),(data.readInt()!= 0),(data.readInt()!= 0));
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onApplicationRequestAccessToDistinctiveIdentifier:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // requestId travels as an int here, unlike the file-request callbacks, which
                    // use a long; the reader must use the matching width, or every value after it
                    // is misread.
                    this.onApplicationRequestAccessToDistinctiveIdentifier(data.readInt(), data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onCicamFileRequested:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Three strings follow the two ids in domain, path and origin order, then the
                    // boundary flag and a long requestId read with readLong.
                    this.onCicamFileRequested(data.readInt(),data.readInt(),data.readString(),data.readString(),
                            data.readString(),(data.readInt()!= 0),data.readLong());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onDsmccSetApplicationProfile:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // One int is the whole payload.
                    this.onDsmccSetApplicationProfile(data.readInt());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onDsmccSetPlatformProfile:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The three version parts are read as major, minor, micro in that order.
                    this.onDsmccSetPlatformProfile(data.readInt(),data.readInt(),data.readInt());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onDsmccSetFsaCacheLimit:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDsmccSetFsaCacheLimit(data.readInt());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onDsmccFileRequested:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The locator is preceded by a presence int: nonzero means a DvbLocator body
                    // follows and is decoded by its CREATOR; zero means the body is absent and
                    // null is passed. For a null locator the Proxy writes only 0, so the next read
                    // is already the path string.
                    this.onDsmccFileRequested(data.readInt(),data.readInt(),data.readInt()!=0?DvbLocator.CREATOR.createFromParcel(data) : null,
                            data.readString(),data.readString(),
                            data.readString(),(data.readInt()!= 0),data.readLong());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onDsmccCarouselIdentificationRequested:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Each locator has its own presence int followed by an optional body, so the
                    // second flag is read only after the first body, if any, has been consumed.
                    // The long requestId comes last.
                    this.onDsmccCarouselIdentificationRequested(data.readInt() != 0 ? DvbLocator.CREATOR.createFromParcel(data) : null,
                            data.readInt() != 0 ? DvbLocator.CREATOR.createFromParcel(data) : null,data.readLong());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onDsmcccSubscribeStreamEvent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Ten values: the XML-registration flag, the path and event name strings, then
                    // seven ints from eventId through listenerId.
                    this.onDsmcccSubscribeStreamEvent((data.readInt()!= 0), data.readString(), data.readString(),
                            data.readInt(), data.readInt(), data.readInt(),data.readInt(),
                            data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onDsmccUnsubscribeStreamEvent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Four ints (network, stream, service, componentTag) come before the two
                    // strings here, the reverse of the subscribe layout, and listenerId is last.
                    this.onDsmccUnsubscribeStreamEvent(data.readInt(),data.readInt(),data.readInt()
                            ,data.readInt(),data.readString(),data.readString(),data.readInt());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onDsmccUnsubscribeAllStreamEvents:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // videoId is the only argument.
                    this.onDsmccUnsubscribeAllStreamEvents(data.readInt());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onApplicationLoadTimedOut:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // After the flag come two longs, windowId first and then viewId; reversing
                    // them would swap the values without any error.
                    this.onApplicationLoadTimedOut(data.readInt(), data.readInt(),data.readString(),data.readInt() != 0,
                            data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onSetHarnessTestCode:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // A single string, which may be null.
                    this.onSetHarnessTestCode(data.readString());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onVideoBroadcastActivated:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // videoBroadcastId leads, ahead of appId and orgId, and the broadcast flag
                    // closes the payload.
                    this.onVideoBroadcastActivated(data.readInt(),data.readInt(), data.readInt(), data.readString(),(data.readInt()!= 0));
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onVideoBroadcastDeactivated:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as activation but without the trailing flag.
                    this.onVideoBroadcastDeactivated(data.readInt(),data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onHandsetStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    // The only payload is one boolean encoded as an int.
                    this.onHandsetStarted(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder's own handling, which answers the standard system
            // transactions and returns false for unknown ones; on the calling side that false
            // triggers the Proxy's default-implementation fallback.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * For internal use only, the implementation is private to the com.norsavex.core.shared.IHbbTvViewHostClient interface at Android level.
         */
        @SuppressWarnings("SynchronizeOnNonFinalField")
        private static class Proxy implements IHbbTvViewHostClient {

            /**
             * Binder of the remote object; assigned only in the constructor and used as the target
             * of every transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder, so passing a Proxy on to another process hands
             * over the original object, not this wrapper.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Answers from the local constant without a round trip to the remote object.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Every Proxy method follows this shape: take two pooled Parcels, write the token and
             * arguments, call transact with flags 0 so the caller blocks until the remote returns,
             * then either use the default implementation or check the reply for an exception. The
             * finally block recycles both Parcels on every path, including the early return and
             * any throw.
             */
            public void onAitUpdated(HbbTvApplication[] hbbTvApplications) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 writes each element with its own writeToParcel; the receiving case
                    // rebuilds the elements with createTypedArray.
                    _data.writeTypedArray(hbbTvApplications, 0);
                    // transact returns false when the remote side did not handle the code, for
                    // example when it knows no such transaction.
                    boolean res = mRemote.transact(TRANSACTION_onAitUpdated, _data, _reply, 0);
                    // The fallback applies only when transact reports the code was unhandled and a
                    // default implementation is registered; otherwise execution continues to
                    // readException.
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAitUpdated(hbbTvApplications);
                        return;
                    }
                    // Rethrows any exception that the remote onTransact recorded in the reply;
                    // after a normal reply it reads the success marker and returns.
                    _reply.readException();
                } finally {
                    // Recycled Parcels go back to a shared pool and must not be touched
                    // afterwards, which is why no code after the finally block uses them.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onAitParsingCompleted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean res = mRemote.transact(TRANSACTION_onAitParsingCompleted, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAitParsingCompleted();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onAitParsingError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean res = mRemote.transact(TRANSACTION_onAitParsingError, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAitParsingError();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onAitInvalidated() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean res = mRemote.transact(TRANSACTION_onAitInvalidated, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAitInvalidated();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onMheg5ApplicationStatusChanged(int originalNetworkId, int transportStreamId, int serviceId, boolean mheg5ApplicationPresent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(originalNetworkId);
                    _data.writeInt(transportStreamId);
                    _data.writeInt(serviceId);
                    // true is written as 1 and false as 0; the receiver treats any nonzero int as
                    // true.
                    _data.writeInt((mheg5ApplicationPresent ? 1 : 0));
                    boolean res = mRemote.transact(TRANSACTION_onMheg5ApplicationStatusChanged, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMheg5ApplicationStatusChanged(originalNetworkId, transportStreamId, serviceId, mheg5ApplicationPresent);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void onAitApplicationNotStarted(int error, int appId, int orgId, java.lang.String appUrl, boolean isBroadcastRelated) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // error is written first, matching the first readInt in the receiving case.
                    _data.writeInt(error);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(appUrl);
                    _data.writeInt((isBroadcastRelated ? 1 : 0));
                    boolean res = mRemote.transact(TRANSACTION_onAitApplicationNotStarted, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAitApplicationNotStarted(error, appId, orgId, appUrl, isBroadcastRelated);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onApplicationNotStarted(int error, int appId, int orgId, String appUrl, boolean isBroadcastRelated) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(error);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(appUrl);
                    _data.writeInt((isBroadcastRelated ? 1 : 0));
                    boolean res = mRemote.transact(TRANSACTION_onApplicationNotStarted, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onApplicationNotStarted(error, appId, orgId, appUrl, isBroadcastRelated);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onApplicationStarted(int appId, int orgId, String appUrl, boolean isBroadcastRelated, boolean isStartedAutomatically, boolean isTrusted, boolean isActive) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(appUrl);
                    // The four flags are written in the same order as the parameters, which is the
                    // order onTransact reads them.
                    _data.writeInt((isBroadcastRelated ? 1 : 0));
                    _data.writeInt((isStartedAutomatically ? 1 : 0));
                    _data.writeInt((isTrusted ? 1 : 0));
                    _data.writeInt((isActive ? 1 : 0));
                    boolean res = mRemote.transact(TRANSACTION_onApplicationStarted, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onApplicationStarted(appId, orgId, appUrl, isBroadcastRelated, isStartedAutomatically, isTrusted, isActive);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onApplicationStopped(int appId, int orgId, String appUrl, boolean isBroadcastRelated, boolean willLoadNewApp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(appUrl);
                    _data.writeInt((isBroadcastRelated ? 1 : 0));
                    _data.writeInt((willLoadNewApp ? 1 : 0));
                    boolean res = mRemote.transact(TRANSACTION_onApplicationStopped, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onApplicationStopped(appId, orgId, appUrl, isBroadcastRelated, willLoadNewApp);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onAppUrlLoadRequest(String appUrl, int appOrigin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUrl);
                    _data.writeInt(appOrigin);
                    boolean res = mRemote.transact(TRANSACTION_onAppUrlLoadRequest, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAppUrlLoadRequest(appUrl, appOrigin);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onAitAppLoadRequest(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
                    int appOrigin, boolean autostartLaunching, java.lang.String[] ratings, String baseUrl) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(appUrl);
                    _data.writeInt((isBroadcastRelated ? 1 : 0));
                    _data.writeInt(appOrigin);
                    _data.writeInt(autostartLaunching ? 1 : 0);
                    // The ratings array is written with its length prefix, and a null array is
                    // carried as null, not as empty.
                    _data.writeStringArray(ratings);
                    // baseUrl is written last, after the ratings array, to match the receiving
                    // read order.
                    _data.writeString(baseUrl);
                    boolean res = mRemote.transact(TRANSACTION_onAitAppLoadRequest, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAitAppLoadRequest(appId, orgId, appUrl, isBroadcastRelated, appOrigin, autostartLaunching, ratings, baseUrl);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onApplicationVisibilityChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated, boolean visible) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(appUrl);
                    _data.writeInt((isBroadcastRelated ? 1 : 0));
                    _data.writeInt((visible ? 1 : 0));
                    boolean res = mRemote.transact(TRANSACTION_onApplicationVisibilityChanged, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onApplicationVisibilityChanged(appId, orgId, appUrl, isBroadcastRelated, visible);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onApplicationStatusChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(appUrl);
                    _data.writeInt((isBroadcastRelated ? 1 : 0));
                    boolean res = mRemote.transact(TRANSACTION_onApplicationStatusChanged, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onApplicationStatusChanged(appId, orgId, appUrl, isBroadcastRelated);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void onApplicationKeysetChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated,int keyset,int[] otherKeys) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(appUrl);
                    _data.writeInt((isBroadcastRelated ? 1 : 0));
                    _data.writeInt(keyset);
                    // The int array is written after keyset; the receiver reads keyset with
                    // readInt and the array with createIntArray.
                    _data.writeIntArray(otherKeys);

                    boolean res = mRemote.transact(TRANSACTION_onApplicationKeysetChanged, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onApplicationKeysetChanged(appId, orgId, appUrl, isBroadcastRelated,keyset,otherKeys);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onApplicationActiveStateChanged(int appId, int orgId, String appUrl, boolean isBroadcastRelated,boolean isActive) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(appUrl);
                    _data.writeInt((isBroadcastRelated ? 1 : 0));
                    _data.writeInt((isActive ? 1 : 0));
                    boolean res = mRemote.transact(TRANSACTION_onApplicationActiveStateChanged, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onApplicationActiveStateChanged(appId, orgId, appUrl, isBroadcastRelated,isActive);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onApplicationRequestAccessToDistinctiveIdentifier(int appId, int orgId, String origin,int requestId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(origin);
                    // Written as an int, so the receiver must read it with readInt, not readLong.
                    _data.writeInt(requestId);
                    boolean res = mRemote.transact(TRANSACTION_onApplicationRequestAccessToDistinctiveIdentifier, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onApplicationRequestAccessToDistinctiveIdentifier(appId, orgId, origin,requestId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onCicamFileRequested(int appId, int orgId,String domain,
                                             String path, String origin, boolean isInsideBoundary, long requestId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(domain);
                    _data.writeString(path);
                    _data.writeString(origin);
                    _data.writeInt(isInsideBoundary ? 1 : 0);
                    // requestId is a 64-bit value here, written with writeLong and read back with
                    // readLong.
                    _data.writeLong(requestId);
                    boolean res = mRemote.transact(TRANSACTION_onCicamFileRequested,_data,_reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCicamFileRequested(appId,orgId,domain, path, origin, isInsideBoundary,requestId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDsmccSetApplicationProfile(int applicationProfile) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(applicationProfile);
                    boolean res = mRemote.transact(TRANSACTION_onDsmccSetApplicationProfile, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDsmccSetApplicationProfile(applicationProfile);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDsmccSetPlatformProfile(int major, int minor, int micro) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(major);
                    _data.writeInt(minor);
                    _data.writeInt(micro);
                    boolean res = mRemote.transact(TRANSACTION_onDsmccSetPlatformProfile, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDsmccSetPlatformProfile(major,minor,micro);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDsmccSetFsaCacheLimit(int fsaCacheLimit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(fsaCacheLimit);
                    boolean res = mRemote.transact(TRANSACTION_onDsmccSetFsaCacheLimit, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDsmccSetFsaCacheLimit(fsaCacheLimit);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDsmccFileRequested(int appId,int orgId,DvbLocator dvbLocator,
                                             String path, String queryString,String origin, boolean isInsideBoundary, long requestId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    // A presence flag precedes the locator so a null can be sent: 1 plus the
                    // locator's fields, or only 0. The receiving case reads this flag first and
                    // calls CREATOR only when it is nonzero.
                    if(dvbLocator!=null) {
                        _data.writeInt(1);
                        // The locator writes its own fields straight into this Parcel, between the
                        // flag and the path string.
                        dvbLocator.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);

                    _data.writeString(path);
                    _data.writeString(queryString);
                    _data.writeString(origin);
                    _data.writeInt(isInsideBoundary ? 1 : 0);
                    _data.writeLong(requestId);
                    boolean res = mRemote.transact(TRANSACTION_onDsmccFileRequested, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDsmccFileRequested(appId,orgId,dvbLocator,path,queryString,origin, isInsideBoundary, requestId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDsmccCarouselIdentificationRequested(DvbLocator dvbLocator1, DvbLocator dvbLocator2,long requestId) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // Each locator gets its own flag and optional body in turn, so a null first
                    // locator still lets the second one be decoded correctly.
                    if(dvbLocator1!=null) {
                        _data.writeInt(1);
                        dvbLocator1.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);

                    if(dvbLocator2!=null) {
                        _data.writeInt(1);
                        dvbLocator2.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);

                    // The long requestId follows both locator sections.
                    _data.writeLong(requestId);
                    boolean res = mRemote.transact(TRANSACTION_onDsmccCarouselIdentificationRequested, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDsmccCarouselIdentificationRequested(dvbLocator1,dvbLocator2, requestId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDsmcccSubscribeStreamEvent(boolean isXmlRegistration, String path, String eventName, int eventId,
                                                     int originalNetworkId, int transportStreamId,int serviceId, int componentTag, int videoId,
                                                     int listenerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Ten values written in the order onDsmcccSubscribeStreamEvent's case reads
                    // them: the flag, two strings and seven ints.
                    _data.writeInt(isXmlRegistration ? 1 : 0);
                    _data.writeString(path);
                    _data.writeString(eventName);
                    _data.writeInt(eventId);
                    _data.writeInt(originalNetworkId);
                    _data.writeInt(transportStreamId);
                    _data.writeInt(serviceId);
                    _data.writeInt(componentTag);
                    _data.writeInt(videoId);
                    _data.writeInt(listenerId);

                    boolean res = mRemote.transact(TRANSACTION_onDsmcccSubscribeStreamEvent, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDsmcccSubscribeStreamEvent(isXmlRegistration, path,eventName,eventId,originalNetworkId, transportStreamId, serviceId, componentTag,videoId, listenerId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onDsmccUnsubscribeStreamEvent(int originalNetworkId, int transportStreamId, int serviceId,
                                                      int componentTag, String path, String eventName, int listenerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Here the ints precede the strings, unlike the subscribe layout, so the two
                    // layouts are not interchangeable.
                    _data.writeInt(originalNetworkId);
                    _data.writeInt(transportStreamId);
                    _data.writeInt(serviceId);
                    _data.writeInt(componentTag);
                    _data.writeString(path);
                    _data.writeString(eventName);
                    _data.writeInt(listenerId);

                    boolean res = mRemote.transact(TRANSACTION_onDsmccUnsubscribeStreamEvent, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDsmccUnsubscribeStreamEvent(originalNetworkId,transportStreamId,serviceId,componentTag, path,eventName, listenerId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDsmccUnsubscribeAllStreamEvents(int videoId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(videoId);
                    boolean res = mRemote.transact(TRANSACTION_onDsmccUnsubscribeAllStreamEvents, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDsmccUnsubscribeAllStreamEvents(videoId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onApplicationLoadTimedOut(int appId, int orgId,String appUrl,boolean isBroadcastRelated,
                                                  long windowId, long viewId)throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(appUrl);
                    _data.writeInt(isBroadcastRelated ? 1 : 0);
                    // The two longs are written windowId first, then viewId, matching the two
                    // readLong calls in the receiving case.
                    _data.writeLong(windowId);
                    _data.writeLong(viewId);
                    boolean res = mRemote.transact(TRANSACTION_onApplicationLoadTimedOut,_data,_reply,0);
                    if(!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onApplicationLoadTimedOut(appId,orgId,appUrl,isBroadcastRelated,windowId,viewId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onSetHarnessTestCode(String code)throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The single string payload, which may be null.
                    _data.writeString(code);
                    boolean res = mRemote.transact(TRANSACTION_onSetHarnessTestCode,_data,_reply,0);
                    if(!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSetHarnessTestCode(code);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onVideoBroadcastActivated(int videoBroadcastId, int appId,int orgId,String appUrl,boolean isBroadcastRelated) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // videoBroadcastId is written first, ahead of appId and orgId.
                    _data.writeInt(videoBroadcastId);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(appUrl);
                    _data.writeInt(isBroadcastRelated ? 1 : 0);
                    boolean res = mRemote.transact(TRANSACTION_onVideoBroadcastActivated, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onVideoBroadcastActivated(videoBroadcastId,appId, orgId , appUrl, isBroadcastRelated);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onVideoBroadcastDeactivated(int videoBroadcastId, int appId, int orgId, String appUrl) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeInt(videoBroadcastId);
                    _data.writeInt(appId);
                    _data.writeInt(orgId);
                    _data.writeString(appUrl);

                    boolean res = mRemote.transact(TRANSACTION_onVideoBroadcastDeactivated, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onVideoBroadcastDeactivated(videoBroadcastId,appId, orgId , appUrl);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onHandsetStarted(boolean success) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The outcome travels as 1 or 0.
                    _data.writeInt((success ? 1 : 0));
                    boolean res = mRemote.transact(TRANSACTION_onHandsetStarted, _data, _reply, 0);
                    if (!res && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onHandsetStarted(success);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One static slot shared by every Proxy in the process; each Proxy method reads it
             * through getDefaultImpl when transact returns false.
             */
            public static IHbbTvViewHostClient sDefaultImpl;
        }

        /**
         * Stores impl only when no default is set yet. With none set, a non-null impl is stored
         * and true is returned, while null leaves the slot empty and returns false. With one
         * already set, any call throws IllegalStateException, even for the same object or null.
         */
        public static boolean setDefaultImpl(IHbbTvViewHostClient impl) {
            if ((Proxy.sDefaultImpl == null)) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
            } else
                throw new IllegalStateException("setDefaultImpl() called twice");
            return false;
        }

        /**
         * Returns null until setDefaultImpl has stored an implementation.
         */
        public static IHbbTvViewHostClient getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * The array may be null, since the typed-array encoding carries null as well as empty arrays.
     */
    public void onAitUpdated(HbbTvApplication[] hbbTvApplications) throws RemoteException;

    public void onAitParsingCompleted() throws RemoteException;

    public void onAitParsingError() throws RemoteException;

    public void onAitInvalidated() throws RemoteException;

    /**
     * Called through a Proxy, each of these methods blocks the caller until the remote
     * implementation returns, because every transact uses flags 0.
     */
    public void onMheg5ApplicationStatusChanged(int originalNetworkId, int transportStreamId, int serviceId, boolean mheg5ApplicationPresent) throws RemoteException;

    public void onAitApplicationNotStarted(int error, int appId, int orgId, java.lang.String appUrl, boolean isBroadcastRelated) throws RemoteException;

    public void onApplicationNotStarted(int error, int appId, int orgId, java.lang.String appUrl, boolean isBroadcastRelated) throws RemoteException;

    public void onApplicationStarted(int appId, int orgId, java.lang.String appUrl,
            boolean isBroadcastRelated, boolean isStartedAutomatically, boolean isTrusted, boolean isActive) throws RemoteException;

    public void onApplicationStopped(int appId, int orgId, java.lang.String appUrl,
            boolean isBroadcastRelated, boolean willLoadNewApp) throws RemoteException;

    public void onAppUrlLoadRequest(String appUrl,int appOrigin) throws RemoteException;

    /**
     * ratings is a string array that may be null; baseUrl travels separately from appUrl, after
     * the ratings.
     */
    public void onAitAppLoadRequest(int appId, int orgId,
            java.lang.String appUrl, boolean isBroadcastRelated, int appOrigin,
            boolean autostartLaunching, java.lang.String[] ratings,String baseUrl) throws RemoteException;

    public void onApplicationVisibilityChanged(int appId,int orgId,String appUrl, boolean isBroadcastRelated, boolean visible) throws RemoteException;

    public void onApplicationStatusChanged(int appId,int orgId, String appUrl,boolean isBroadcastRelated) throws RemoteException;

    public void onApplicationKeysetChanged(int appId, int orgId,java.lang.String appUrl,boolean isBroadcastRelated,int keyset, int[] otherKeys) throws RemoteException;

    public void onApplicationActiveStateChanged(int appId, int orgId,java.lang.String appUrl,boolean isBroadcastRelated, boolean isActive) throws RemoteException;

    /**
     * requestId is an int in this method, while the two file-request methods use a long.
     */
    public void onApplicationRequestAccessToDistinctiveIdentifier(int appId, int orgId, java.lang.String origin, int requestId) throws RemoteException;

    public void onCicamFileRequested(int appId,int orgId,java.lang.String domain,java.lang.String path,java.lang.String origin,boolean isInsideBoundary,long requestId) throws RemoteException;

    public void onDsmccSetApplicationProfile(int applicationProfile) throws RemoteException;

    public void onDsmccSetPlatformProfile(int major, int minor, int micro) throws RemoteException;

    public void onDsmccSetFsaCacheLimit(int fsaCacheLimit) throws RemoteException;

    /**
     * dvbLocator may be null; the Proxy and Stub encode that case with a presence flag.
     */
    public void onDsmccFileRequested(int appId, int orgId, DvbLocator dvbLocator, java.lang.String path, java.lang.String queryString,java.lang.String origin, boolean isInsideBoundary, long requestId) throws RemoteException;

    /**
     * Both locators may be null independently of each other.
     */
    public void onDsmccCarouselIdentificationRequested(DvbLocator dvbLocator1, DvbLocator dvbLocator2, long requestId) throws RemoteException;

    public void onDsmcccSubscribeStreamEvent(boolean isXmlRegistration, java.lang.String path,
            java.lang.String eventName, int eventId, int originalNetworkId, int transportStreamId,
            int serviceId, int componentTag, int videoId, int listenerId) throws RemoteException;

    public void onDsmccUnsubscribeStreamEvent(int originalNetworkId, int transportStreamId, int serviceId,
            int componentTag, java.lang.String path, java.lang.String eventName,
            int listenerId) throws RemoteException;

    public void onDsmccUnsubscribeAllStreamEvents(int videoId) throws RemoteException;

    /**
     * windowId and viewId are 64-bit values, kept in this order on the wire.
     */
    public void onApplicationLoadTimedOut(int appId, int orgId, String appUrl, boolean isBroadcastRelated,
            long windowId, long viewId) throws RemoteException;

    public void onSetHarnessTestCode(String code) throws RemoteException;

    public void onVideoBroadcastActivated(int videoBroadcastId, int appId, int orgId,
            java.lang.String appUrl, boolean isBroadcastRelated) throws RemoteException;

    public void onVideoBroadcastDeactivated(int videoBroadcastId, int appId, int orgId,
            java.lang.String appUrl) throws RemoteException;

    /**
     * Called with the single boolean outcome.
     */
    public void onHandsetStarted(boolean success) throws RemoteException;
}
