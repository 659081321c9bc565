/*
 * Extends the base session parameters with a store view host client binder and a portal URL
 * string, passed together across a Parcel.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class TvStoreSessionParams extends BaseSessionParams {

    public ITvStoreViewHostClient tvStoreViewHostClient;
    public String portalUrl;

    public TvStoreSessionParams() { }

    /**
     * The base class reads its own fields first, then this class reads the binder and then the
     * URL; writeToParcel writes in the same order, and the two must stay aligned.
     */
    protected TvStoreSessionParams(Parcel in) {
        super(in);
        tvStoreViewHostClient = ITvStoreViewHostClient.Stub.asInterface(in.readStrongBinder());
        portalUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // tvStoreViewHostClient must be non-null here because asBinder is called on it directly.
        dest.writeStrongBinder(tvStoreViewHostClient.asBinder());
        dest.writeString(portalUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TvStoreSessionParams> CREATOR = new Parcelable.Creator<TvStoreSessionParams>() {
        @Override
        public TvStoreSessionParams createFromParcel(Parcel in) {
            return new TvStoreSessionParams(in);
        }

        @Override
        public TvStoreSessionParams[] newArray(int size) {
            return new TvStoreSessionParams[size];
        }
    };
}
