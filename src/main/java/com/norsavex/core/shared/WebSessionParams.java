/*
 * Carries the settings for a web session across a Parcel, on top of the fields that
 * BaseSessionParams handles. The Parcel constructor and writeToParcel must handle the base fields
 * first, then the same five fields in the same order. Booleans travel as a single byte.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class WebSessionParams extends BaseSessionParams {

    public boolean privateBrowsing;

    public String browserContext;

    public IWebViewHostClient webViewHostClient;
    public WebContext webContext;
    public boolean addDeviceModelSuffixToUaString;

    public WebSessionParams() {
    }

    /**
     * The read order must match writeToParcel field for field, because a Parcel has no field names
     * and any mismatch shifts every later value.
     */
    protected WebSessionParams(Parcel in) {
        super(in);
        privateBrowsing = in.readByte() != 0;
        browserContext = in.readString();
        webViewHostClient = IWebViewHostClient.Stub.asInterface(in.readStrongBinder());
        webContext = in.readParcelable(WebContext.class.getClassLoader());
        addDeviceModelSuffixToUaString = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WebSessionParams> CREATOR = new Parcelable.Creator<WebSessionParams>() {
        @Override
        public WebSessionParams createFromParcel(Parcel in) {
            return new WebSessionParams(in);
        }

        @Override
        public WebSessionParams[] newArray(int size) {
            return new WebSessionParams[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (privateBrowsing ? 1 : 0));
        dest.writeString(browserContext);
        // webViewHostClient must be set before writing, since asBinder is called on it directly;
        // the reading side rebuilds a proxy with Stub.asInterface.
        dest.writeStrongBinder(webViewHostClient.asBinder());
        dest.writeParcelable(webContext, flags);
        dest.writeByte((byte) (addDeviceModelSuffixToUaString ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
