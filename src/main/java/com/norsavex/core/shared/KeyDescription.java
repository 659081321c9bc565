/*
 * Immutable pair of a key code and its label, sent between processes as a Parcelable.
 * writeToParcel and the Parcel constructor must write and read in the same order, and Android
 * rebuilds instances through CREATOR.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description of one remote-control key for HbbTV applications: its Android key code and the text
 * shown for it. Sent over a parcel as the key code followed by the description.
 */
public class KeyDescription implements Parcelable {

    private final int keyCode;
    private final String description;

    public KeyDescription(int keyCode, String description) {
        this.keyCode = keyCode;
        this.description = description;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keyCode);
        // writeString accepts null, so a null description arrives as null.
        dest.writeString(description);
    }

    protected KeyDescription(Parcel in) {
        this.keyCode = in.readInt();
        // Reads must follow the write order: the int first, then the string.
        this.description = in.readString();
    }

    /**
     * The Parcelable contract requires a public static field with this exact name.
     */
    public static final Creator<KeyDescription> CREATOR = new Creator<KeyDescription>() {
        @Override
        public KeyDescription createFromParcel(Parcel in) {
            return new KeyDescription(in);
        }

        @Override
        public KeyDescription[] newArray(int size) {
            return new KeyDescription[size];
        }
    };
}
