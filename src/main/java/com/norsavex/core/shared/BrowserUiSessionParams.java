/*
 * Adds a browser UI host callback interface and a start URL to the common session parameters, and
 * carries them across processes as a Parcelable. Writing appends the two fields after the base
 * fields. The parcel constructor reads them back in that same order, after the base constructor
 * has read its own fields.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Browser UI specific session parameters
 */
public class BrowserUiSessionParams extends BaseSessionParams {

    public IBrowserUiViewHostClient browserUiViewHostClient;
    public String startUrl;

    public BrowserUiSessionParams() {
        super();
    }

    protected BrowserUiSessionParams(Parcel in) {
        super(in);
        browserUiViewHostClient = IBrowserUiViewHostClient.Stub.asInterface(in.readStrongBinder());
        startUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The client must be non-null here, or asBinder() throws a NullPointerException.
        dest.writeStrongBinder(browserUiViewHostClient.asBinder());
        dest.writeString(startUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BrowserUiSessionParams> CREATOR = new Parcelable.Creator<BrowserUiSessionParams>() {
        @Override
        public BrowserUiSessionParams createFromParcel(Parcel in) {
            return new BrowserUiSessionParams(in);
        }

        @Override
        public BrowserUiSessionParams[] newArray(int size) {
            return new BrowserUiSessionParams[size];
        }
    };
}
