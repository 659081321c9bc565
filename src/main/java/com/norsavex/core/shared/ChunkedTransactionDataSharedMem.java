/*
 * Carries everything from an offset to the end of a marshalled byte array in an Android
 * SharedMemory region rather than in the parcel body. Because of that it always reports zero bytes
 * remaining, and its total size is the region size. The sending constructor copies the bytes into
 * a new region. The Parcel constructor rebuilds the region from what writeToParcel writes after
 * its flag byte. If the region cannot be created or mapped, the object is invalid. close releases
 * the region.
 */
package com.norsavex.core.shared;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcel;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * ChunkedTransactionData backed by a shared memory.
 */
@TargetApi(Build.VERSION_CODES.O_MR1)
class ChunkedTransactionDataSharedMem implements ChunkedTransactionData {

	private static final String logTag = "tvsdk_" + ChunkedTransactionDataSharedMem.class.getSimpleName();

	private final SharedMemory sharedMemory;


	public ChunkedTransactionDataSharedMem(byte[] data, int offset) {
		SharedMemory tmpSharedMemory;

		try {
			// The region is sized to the tail from offset. It is mapped, filled and unmapped at
			// once, so afterwards only the SharedMemory object refers to it. An ErrnoException
			// leaves the field null, and isValid then reports false.
			tmpSharedMemory = SharedMemory.create("ChunkedTransactionData", data.length - offset);
			ByteBuffer byteBuffer = tmpSharedMemory.mapReadWrite();
			byteBuffer.put(data, offset, data.length - offset);
			SharedMemory.unmap(byteBuffer);

		} catch (ErrnoException e) {
			Log.w(logTag, "Error creating / mapping shared memory", e);
			tmpSharedMemory = null;
		}

		sharedMemory = tmpSharedMemory;
	}


	public ChunkedTransactionDataSharedMem(Parcel in) {
		sharedMemory = SharedMemory.CREATOR.createFromParcel(in);
	}


	@Override
	public boolean isValid() {
		return sharedMemory != null;
	}


	@Override
	public byte[] retrieveBytes() {
		ByteBuffer byteBuffer;
		try {
			// Each call maps the region read-only, copies all of it into a new array and unmaps
			// it, so every call returns a fresh copy. A mapping failure is rethrown unchecked.
			byteBuffer = sharedMemory.mapReadOnly();
		} catch (ErrnoException e) {
			throw new RuntimeException(e);
		}

		byte[] data = new byte[sharedMemory.getSize()];
		byteBuffer.get(data);

		SharedMemory.unmap(byteBuffer);
		return data;
	}

	@Override
	public int getTotalSize() {
		return sharedMemory.getSize();
	}

	@Override
	public int getBytesRemaining() {
		// The region always holds the whole tail, so this chunk is the last one and sendBundle's
		// loop stops after sending it.
		return 0;
	}


	@Override
	public void close() {
		if (sharedMemory != null) {
			sharedMemory.close();
		}
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(FLAG_SHARED_MEMORY);
		sharedMemory.writeToParcel(dest, flags);
	}

}
