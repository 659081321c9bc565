/*
 * Wraps a single ITunerDelegate callback so it can be sent through a Parcel as a strong binder.
 * The Parcel constructor and writeToParcel read and write that one binder symmetrically, so they
 * must stay in step.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class WindowlessTunerDelegateSessionParams implements Parcelable {

    public ITunerDelegate tunerDelegateClient;

    public WindowlessTunerDelegateSessionParams() {
    }

    protected WindowlessTunerDelegateSessionParams(Parcel in) {
        tunerDelegateClient = ITunerDelegate.Stub.asInterface(in.readStrongBinder());
    }

    public static final Creator<WindowlessTunerDelegateSessionParams> CREATOR = new Creator<WindowlessTunerDelegateSessionParams>() {
        @Override
        public WindowlessTunerDelegateSessionParams createFromParcel(Parcel in) {
            return new WindowlessTunerDelegateSessionParams(in);
        }

        @Override
        public WindowlessTunerDelegateSessionParams[] newArray(int size) {
            return new WindowlessTunerDelegateSessionParams[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // tunerDelegateClient must be non-null here, because asBinder is called on it without a
        // check.
        dest.writeStrongBinder(tunerDelegateClient.asBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
