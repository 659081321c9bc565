/*
 * Parcelable wrapper around a single int handle. writeToParcel and CREATOR exchange only that int,
 * so a handle sent across a process boundary reads back unchanged.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ContextHandle is a passive, parcelable object wrapping an integer handle.
 */

public class ContextHandle implements Parcelable {

	public static final Creator<ContextHandle> CREATOR = new Creator<ContextHandle>() {
		@Override
		public ContextHandle createFromParcel(Parcel in) {
			return new ContextHandle(in);
		}

		@Override
		public ContextHandle[] newArray(int size) {
			return new ContextHandle[size];
		}
	};

	private int handle;


	public ContextHandle() {
		// -1 is the value used when no handle is given.
		handle = -1;
	}


	public ContextHandle(int handle) {
		this.handle = handle;
	}


	protected ContextHandle(Parcel in) {
		// Reads the one int that writeToParcel writes, so the two must stay in step.
		handle = in.readInt();
	}


	public int getHandle() {
		return handle;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(handle);
	}


	@Override
	public int describeContents() {
		return 0;
	}
}
