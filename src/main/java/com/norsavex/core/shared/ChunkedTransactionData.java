package com.norsavex.core.shared;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Interface for retrieving data in chunks.
 *
 * Chunked transaction was introduced in order to overcome large data transfer issues
 * caused by the limitations imposed by various Android versions.
 */
public interface ChunkedTransactionData extends AutoCloseable, Parcelable {

    /**
     * The first byte of the parcel selects the reader: 0 means inline chunks and 1 means shared
     * memory.
     */
    byte FLAG_CHUNKS = 0;
    byte FLAG_SHARED_MEMORY = 1;

    // Maximum size of a parcel's chunk of data.
    //
    // If possible, the algorithm will prefer using Android shared memory
    // transaction. It doesn't work on Android versions below 8.1.
    int MAX_PARCEL_CHUNK_SIZE = 0x19000;  // 100kB = 1024 * 100

    /** Factory function that creates derived instance based on the data's size. */
    static ChunkedTransactionData create(byte[] data, int numBytes) {
        // Check if we can use shared memory; if not fall back to chunks
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
            && data.length > MAX_PARCEL_CHUNK_SIZE) {

            // Shared memory is used only on 8.1 or later for arrays over 0x19000 (102400) bytes.
            // If the instance reports invalid, the data falls back to inline chunks.
            ChunkedTransactionData sharedMem = new ChunkedTransactionDataSharedMem(data, numBytes);
            if (sharedMem.isValid()) {
                return sharedMem;
            }
        }
        return new ChunkedTransactionDataInline(data, numBytes);
    }

    /** Factory function that creates derived instances from a parcel. */
    static ChunkedTransactionData create(Parcel in) {
        // The flag byte is read before any payload, so writers must put it first. Any value other
        // than FLAG_SHARED_MEMORY is read as inline.
        byte flags = in.readByte();
        if (flags == FLAG_SHARED_MEMORY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                return new ChunkedTransactionDataSharedMem(in);
            }
            // A shared-memory parcel cannot be read below 8.1, so this throws rather than reading
            // it as inline.
            throw new RuntimeException("Unexpected API level.");
        }
        return new ChunkedTransactionDataInline(in);
    }

    boolean isValid();

    byte[] retrieveBytes();

    int getTotalSize();

    int getBytesRemaining();

    /**
     * Redeclared without a throws clause, so callers of close() do not have to catch Exception.
     */
    @Override
    void close();

    Creator<ChunkedTransactionData> CREATOR = new Creator<ChunkedTransactionData>() {
        @Override
        public ChunkedTransactionData createFromParcel(Parcel source) {
            return ChunkedTransactionData.create(source);
        }

        @Override
        public ChunkedTransactionData[] newArray(int size) {
            return new ChunkedTransactionData[size];
        }
    };
}
