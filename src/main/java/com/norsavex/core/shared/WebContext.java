/*
 * Wraps a single long id that cannot change once created and sends it through a Parcel as one long
 * value.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class WebContext implements Parcelable {

    private final long id;

    public WebContext(long id) {
        this.id = id;
    }

    /**
     * Reads back the single long that writeToParcel writes; the Parcel format holds nothing else.
     */
    protected WebContext(Parcel in) {
        this.id = in.readLong();
    }

    public long getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
    }

    public static final Creator<WebContext> CREATOR = new Creator<WebContext>() {
        @Override
        public WebContext createFromParcel(Parcel source) {
            return new WebContext(source);
        }

        @Override
        public WebContext[] newArray(int size) {
            return new WebContext[size];
        }
    };
}
