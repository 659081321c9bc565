/*
 * Carries a two-dimensional byte array across a Parcel. writeToParcel emits the outer count, then
 * each inner array's length and bytes. The private Parcel constructor, reached through CREATOR,
 * reads the same sequence back in the same order.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A null payload is written as the element count -1 and reads back as null; so does an empty
 * parcel.
 */
public class ParcelableArrayOfByteArrays implements Parcelable
{
    private final byte [][] payload;

    public ParcelableArrayOfByteArrays(final byte [][] payload)
    {
        this.payload = payload;
    }

    private ParcelableArrayOfByteArrays(Parcel source)
    {
        // dataSize counts the whole parcel, not what remains after the read position, so this only
        // separates a parcel with no data at all from one that has something in it.
        if (source.dataSize() > 0) {
            final int count = source.readInt();
            payload = count < 0 ? null : new byte[count][];
            for (int i = 0; i < count; ++i) {
                // Allocating from the written length gives readByteArray an array of exactly the
                // written size; an inner array of three bytes is written as 3 followed by its
                // data.
                payload[i] = new byte[source.readInt()];    // length of array first
                source.readByteArray(payload[i]);           // array data second
            }
        } else {
            payload = null;
        }
    }

    public byte[][] getPayload() {
        return payload;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        if (payload != null) {
            dest.writeInt(payload.length);                  // length of array first
            // Inner arrays must be non-null, since p.length is read for each one.
            for (byte[] p : payload) {
                dest.writeInt(p.length);                    // length of subarray next
                dest.writeByteArray(p);                     // subarray data last
            }
        } else {
            dest.writeInt(-1);
        }
    }

    public static final Parcelable.Creator<ParcelableArrayOfByteArrays> CREATOR = new
            Parcelable.Creator<ParcelableArrayOfByteArrays>()
            {
                public ParcelableArrayOfByteArrays createFromParcel(Parcel source)
                {
                    return new ParcelableArrayOfByteArrays(source);
                }

                public ParcelableArrayOfByteArrays[] newArray(int size)
                {
                    return new ParcelableArrayOfByteArrays[size];
                }
            };
}
