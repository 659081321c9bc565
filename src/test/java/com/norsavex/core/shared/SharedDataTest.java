/*
 * Checks three pieces of the shared data: a chunk created at an offset carries only the bytes
 * after that offset, a null array of byte arrays keeps the parcel aligned for what follows it, and
 * programs read from rows that differ only in poster art are equal.
 */
package com.norsavex.core.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The data that the browser and the SDK pass each other: chunks, byte arrays, programs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SharedDataTest {
    @Test
    public void aLaterChunkInSharedMemoryCarriesOnlyTheRest() {
        // The data spans three chunk sizes: the first chunk is all zeros and the rest are 7s. A
        // chunk created at offset MAX_PARCEL_CHUNK_SIZE must therefore hold only 7s and leave
        // nothing remaining.
        byte[] data = new byte[3 * ChunkedTransactionData.MAX_PARCEL_CHUNK_SIZE];
        Arrays.fill(data, ChunkedTransactionData.MAX_PARCEL_CHUNK_SIZE, data.length, (byte) 7);
        try (ChunkedTransactionData chunk = ChunkedTransactionData.create(data, ChunkedTransactionData.MAX_PARCEL_CHUNK_SIZE)) {
            assertArrayEquals(Arrays.copyOfRange(data, ChunkedTransactionData.MAX_PARCEL_CHUNK_SIZE, data.length), chunk.retrieveBytes());
            assertEquals(0, chunk.getBytesRemaining());
        }
    }

    @Test
    public void aNullArrayOfByteArraysLeavesWhatFollowsInTheParcelReadable() {
        Parcel parcel = Parcel.obtain();
        // Writing a null payload must consume exactly what createFromParcel reads back, otherwise
        // the string written after it would be read from the wrong position.
        new ParcelableArrayOfByteArrays(null).writeToParcel(parcel, 0);
        parcel.writeString("tv.example");
        parcel.setDataPosition(0);

        assertNull(ParcelableArrayOfByteArrays.CREATOR.createFromParcel(parcel).getPayload());
        assertEquals("tv.example", parcel.readString());
        parcel.recycle();
    }

    @Test
    public void programsWithAnEmptyRatingColumnAndOnlyOtherArtAreEqualWithTheSameHash() {
        ContentValues row = new Program("News", "short", "long", 1000, 2000, null,
                1, "ccid1", Program.EIT_PRESENT_FOLLOWING_ACTUAL_TABLE_ID, 3, 0, null, 0, null, null, null, null).toContentValues();
        // An empty content_rating gives no ratings at all, not one empty rating. Poster art, added
        // only to the second row, takes part in neither equality nor the hash.
        row.put("content_rating", "");
        Program program = new Program(row);
        row.put("poster_art_uri", "content://poster/1");
        Program other = new Program(row);

        assertEquals(0, program.getRatings().length);
        assertEquals(program, other);
        assertEquals(program.hashCode(), other.hashCode());
    }
}
