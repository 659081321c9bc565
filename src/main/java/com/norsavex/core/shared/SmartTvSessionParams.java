/*
 * Session parameters that extend BaseSessionParams with two binder callbacks, a window name,
 * integer profiles and a user agent suffix, and move them through a Parcel. The superclass fields
 * go first, then the fields here. The Parcel constructor must read them in exactly the order
 * writeToParcel writes them.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class SmartTvSessionParams extends BaseSessionParams
{
    public SmartTvSessionParams()
    {
    }

    public ISmartTvViewHostClient smartTvViewHostClient;
    public ITunerDelegate tunerDelegateClient;
    public String windowName;
    public int[] platformProfiles;
    public String userAgentSuffix;

    protected SmartTvSessionParams(Parcel source)
    {
        super(source);
        // Binders arrive as raw IBinder objects and are wrapped back into their interface with
        // Stub.asInterface, which gives a proxy when they come from another process.
        smartTvViewHostClient = ISmartTvViewHostClient.Stub.asInterface(source.readStrongBinder());
        tunerDelegateClient = ITunerDelegate.Stub.asInterface(source.readStrongBinder());
        windowName = source.readString();
        platformProfiles = source.createIntArray();
        userAgentSuffix = source.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeStrongBinder(smartTvViewHostClient.asBinder());
        dest.writeStrongBinder(tunerDelegateClient.asBinder());
        dest.writeString(windowName);
        dest.writeIntArray(platformProfiles);
        dest.writeString(userAgentSuffix);
    }

    public static final Parcelable.Creator<SmartTvSessionParams> CREATOR
            = new Parcelable.Creator<SmartTvSessionParams>()
    {
        public SmartTvSessionParams createFromParcel(Parcel in)
        {
            return new SmartTvSessionParams(in);
        }

        public SmartTvSessionParams[] newArray(int size)
        {
            return new SmartTvSessionParams[size];
        }
    };
}
