/*
 * Sends one binder interface, the discovery controller host client, across a Parcel. writeToParcel
 * writes its binder with writeStrongBinder. The Parcel constructor turns the received binder back
 * into the interface through Stub.asInterface, which gives the local object within the same
 * process and a proxy otherwise.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class OpAppDiscoverySessionParams implements Parcelable {

    /**
     * This field must be set before writeToParcel runs, because that method calls asBinder on it.
     */
    public IOpAppDiscoveryControllerHostClient opAppDiscoveryControllerHostClient;

    public OpAppDiscoverySessionParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(opAppDiscoveryControllerHostClient.asBinder());
    }

    protected OpAppDiscoverySessionParams(Parcel in) {
        this.opAppDiscoveryControllerHostClient = IOpAppDiscoveryControllerHostClient.Stub.asInterface(in.readStrongBinder());
    }

    public static final Creator<OpAppDiscoverySessionParams> CREATOR = new Creator<OpAppDiscoverySessionParams>() {
        @Override
        public OpAppDiscoverySessionParams createFromParcel(Parcel in) {
            return new OpAppDiscoverySessionParams(in);
        }

        @Override
        public OpAppDiscoverySessionParams[] newArray(int size) {
            return new OpAppDiscoverySessionParams[size];
        }
    };
}
