/*
 * Extends BaseSessionParams with two binder interfaces, a profile, a key set, an array of extra
 * keys and a user agent suffix, and sends them all through a Parcel. writeToParcel calls the
 * superclass writer first and then appends this class's fields. The Parcel constructor calls
 * super(in) before reading, so both sides walk the stream in the same order.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class OpAppSessionParams extends BaseSessionParams {

    public IOpAppViewHostClient opAppViewHostClient;
    public ITunerDelegate tunerDelegate;
    public int profile;
    public int supportedKeyset;
    public int[] supportedOtherKeys;
    public String userAgentSuffix;

    public OpAppSessionParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Both interfaces must be non-null here because asBinder is called on each of them. On the
        // receiving side Stub.asInterface turns each binder back into its interface.
        dest.writeStrongBinder(opAppViewHostClient.asBinder());
        dest.writeStrongBinder(tunerDelegate.asBinder());
        dest.writeInt(profile);
        dest.writeInt(supportedKeyset);
        // writeIntArray accepts null and createIntArray returns null for it, so supportedOtherKeys
        // may be null.
        dest.writeIntArray(supportedOtherKeys);
        // userAgentSuffix is written last and read last, and writeString and readString carry a
        // null value through unchanged.
        dest.writeString(userAgentSuffix);
    }

    protected OpAppSessionParams(Parcel in) {
        super(in);
        this.opAppViewHostClient = IOpAppViewHostClient.Stub.asInterface(in.readStrongBinder());
        this.tunerDelegate = ITunerDelegate.Stub.asInterface(in.readStrongBinder());
        this.profile = in.readInt();
        this.supportedKeyset = in.readInt();
        this.supportedOtherKeys = in.createIntArray();
        this.userAgentSuffix = in.readString();
    }

    public static final Parcelable.Creator<OpAppSessionParams> CREATOR = new Parcelable.Creator<OpAppSessionParams>() {
        @Override
        public OpAppSessionParams createFromParcel(Parcel in) {
            return new OpAppSessionParams(in);
        }

        @Override
        public OpAppSessionParams[] newArray(int size) {
            return new OpAppSessionParams[size];
        }
    };
}
