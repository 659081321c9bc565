/*
 * Carries one slice of a marshalled byte array directly inside the parcel, at most
 * MAX_PARCEL_CHUNK_SIZE bytes long, and records the full array length and how many bytes follow
 * the slice so a receiver can reassemble the array. The byte-array constructor cuts the slice
 * starting at an offset. The Parcel constructor reads back the three ints and the bytes that
 * writeToParcel writes after its flag byte. It marks the object invalid when that header is
 * inconsistent.
 */
package com.norsavex.core.shared;

import android.os.Parcel;

import java.util.Arrays;

/**
 * ChunkedTransactionData backed by an array of bytes
 */

class ChunkedTransactionDataInline implements ChunkedTransactionData {

	private final byte[] data;
	private final int totalSize;
	private final int bytesRemaining;


	public ChunkedTransactionDataInline(byte[] originalData, int offset) {
		int bytesAvailable = originalData.length - offset;
		// Suppose the cap were 400 and the array 1000 bytes long: offset 0 gives chunkSize 400 and
		// bytesRemaining 600, while offset 800 gives chunkSize 200 and bytesRemaining 0.
		int chunkSize = Math.min(bytesAvailable, MAX_PARCEL_CHUNK_SIZE);
		this.totalSize = originalData.length;
		this.bytesRemaining = bytesAvailable - chunkSize;

		// The array is reused without copying only when one chunk covers all of it; any partial
		// slice is copied.
		if (offset == 0 && bytesRemaining == 0) {
			data = originalData;
		} else {
			data = Arrays.copyOfRange(originalData, offset, offset + chunkSize);
		}
	}


	public ChunkedTransactionDataInline(Parcel in) {
		totalSize = in.readInt();
		bytesRemaining = in.readInt();

		int length = in.readInt();
		// The long cast keeps length plus bytesRemaining from overflowing int. Negative counts, a
		// length beyond the parcel's unread bytes, or a slice plus remainder larger than the total
		// leave data null, so isValid reports false.
		if (totalSize < 0 || bytesRemaining < 0 || length < 0 || length > in.dataAvail()
				|| (long) length + bytesRemaining > totalSize) {
			data = null;
		} else {
			data = new byte[length];
			in.readByteArray(data);
		}
	}


	@Override
	public boolean isValid() {
		return data != null;
	}

	@Override
	public byte[] retrieveBytes() {
		return data;
	}

	@Override
	public int getTotalSize() {
		return totalSize;
	}

	@Override
	public int getBytesRemaining() {
		return bytesRemaining;
	}


	@Override
	public void close() { }


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor begins reading at totalSize, so this flag byte has to be consumed
		// before that constructor is called.
		dest.writeByte(FLAG_CHUNKS);

		dest.writeInt(totalSize);
		dest.writeInt(bytesRemaining);
		dest.writeInt(data.length);
		dest.writeByteArray(data);
	}

}
