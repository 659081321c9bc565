package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Set of parameters which is the same for all session types.<br>
 * This is base class for specific session parameters.<br/>
 * Implements {@link Parcelable} to be able to pass the parameters on
 * cross-process calls
 */
public abstract class BaseSessionParams implements Parcelable {
    /** Width of content */
    public int contentWidth;
    /** Height of content */
    public int contentHeight;
    /** IPC interface to send callbacks from core service to the host (application) */
    public IViewBaseHostClient viewBaseHostClient;
    /** IPC interface to provide input method related actions */
    public IInputMethodManagerProxy inputMethodManagerProxy;
    /** Defines whether to download favicons for websites */
    public boolean faviconsEnabled;

    /**
     * Creates empty parameters to be filled field by field before they are written to a parcel.
     */
    public BaseSessionParams() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: width, height, host client
     * binder, input method binder, favicons flag. Subclasses read their own fields only after
     * this.
     */
    protected BaseSessionParams(Parcel in) {
        contentWidth = in.readInt();
        contentHeight = in.readInt();
        viewBaseHostClient = IViewBaseHostClient.Stub.asInterface(in.readStrongBinder());
        inputMethodManagerProxy = IInputMethodManagerProxy.Stub.asInterface(in.readStrongBinder());
        // The boolean travels as an int; any nonzero value reads as true.
        faviconsEnabled = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contentWidth);
        dest.writeInt(contentHeight);
        dest.writeStrongBinder(viewBaseHostClient.asBinder());
        dest.writeStrongBinder(inputMethodManagerProxy.asBinder());
        dest.writeInt(faviconsEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no CONTENTS_FILE_DESCRIPTOR bit is reported.
        return 0;
    }

}
