/*
 * Carries an input id and a tuner host client binder across a Parcel; the fields are public and
 * set directly by callers.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

public class TunerSessionParams implements Parcelable {

    public String inputId;
    public ITunerHostClient tunerHostClient;

    public TunerSessionParams() { }

    /**
     * Reads the string and then the binder, in the order writeToParcel writes them, and wraps the
     * binder back into an ITunerHostClient through its Stub.
     */
    protected TunerSessionParams(Parcel in) {
        inputId = in.readString();
        tunerHostClient = ITunerHostClient.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(inputId);
        // tunerHostClient must be set before writing, since asBinder is called on it directly.
        dest.writeStrongBinder(tunerHostClient.asBinder());
    }

    public static final Creator<TunerSessionParams> CREATOR = new Creator<TunerSessionParams>() {
        @Override
        public TunerSessionParams createFromParcel(Parcel in) {
            return new TunerSessionParams(in);
        }

        @Override
        public TunerSessionParams[] newArray(int size) {
            return new TunerSessionParams[size];
        }
    };
}
