/*
 * Extends BaseSessionParams with session settings: two remote callback interfaces, profile ids, a
 * key mask, key descriptions, a user agent suffix and three flags, all carried across processes as
 * a Parcelable. The base class reads and writes its own part first and this class appends its
 * fields after that, in the same order on both sides.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class HbbTvSessionParams extends BaseSessionParams
{
    protected HbbTvSessionParams(Parcel in) {
        // The base part must be consumed first because writeToParcel writes it first.
        super(in);
        // readStrongBinder yields the live binder, and asInterface wraps it so calls reach the
        // object in the other process rather than a copy.
        hbbTvViewHostClient = IHbbTvViewHostClient.Stub.asInterface(in.readStrongBinder());
        tunerDelegateClient = ITunerDelegate.Stub.asInterface(in.readStrongBinder());
        platformProfiles = in.createIntArray();
        supportedKeyset = in.readInt();
        keyDescriptions = in.createTypedArray(KeyDescription.CREATOR);
        userAgentSuffix = in.readString();
        // The three flags travel as bytes 1 or 0 in the order aitBound, isHbbtvOnlyReceiver,
        // isInternalBroadcastAutoselectorEnabled.
        aitBound = in.readByte() != 0;
        isHbbtvOnlyReceiver = in.readByte() != 0;
        isInternalBroadcastAutoselectorEnabled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<HbbTvSessionParams> CREATOR = new Parcelable.Creator<HbbTvSessionParams>() {
        @Override
        public HbbTvSessionParams createFromParcel(Parcel in) {
            return new HbbTvSessionParams(in);
        }

        @Override
        public HbbTvSessionParams[] newArray(int size) {
            return new HbbTvSessionParams[size];
        }
    };

    public IHbbTvViewHostClient hbbTvViewHostClient;
    public ITunerDelegate tunerDelegateClient;
    public int[] platformProfiles;
    public int supportedKeyset;
    public KeyDescription[] keyDescriptions;
    public String userAgentSuffix;
    public boolean aitBound;
    public boolean isHbbtvOnlyReceiver;
    public boolean isInternalBroadcastAutoselectorEnabled;

    public HbbTvSessionParams()
    {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the base fields first so the layout matches the Parcel constructor's super(in)
        // call.
        super.writeToParcel(dest, flags);
        // Both callback fields must be set before writing, since asBinder is called on them
        // directly.
        dest.writeStrongBinder(hbbTvViewHostClient.asBinder());
        dest.writeStrongBinder(tunerDelegateClient.asBinder());
        dest.writeIntArray(platformProfiles);
        dest.writeInt(supportedKeyset);
        // Each KeyDescription is written with the same flags, and createTypedArray on the reading
        // side rebuilds them through KeyDescription.CREATOR.
        dest.writeTypedArray(keyDescriptions, flags);
        dest.writeString(userAgentSuffix);
        dest.writeByte((byte)(aitBound ? 1 : 0));
        dest.writeByte((byte)(isHbbtvOnlyReceiver ? 1 : 0));
        dest.writeByte((byte)(isInternalBroadcastAutoselectorEnabled ? 1 : 0));
    }
}
