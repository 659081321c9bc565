/*
 * Sends a Bundle by marshalling it to bytes and handing consecutive ChunkedTransactionData pieces
 * to a Sender, and rebuilds it on the receiving side. sendBundle starts each chunk at the offset
 * where the previous one ended. It stops when a chunk reports no bytes remaining. Each helper
 * instance keeps at most one pending IncomingTransaction, sized from the first chunk's total.
 * receiveBundleChunk appends chunks in arrival order and parses the Bundle when the final chunk
 * arrives. Chunks carry no identifier, so they must arrive in order and for one Bundle at a time.
 */
package com.norsavex.core.shared;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends and receives a Bundle split into chunks.
 */

public class ChunkedTransactionHelper {

	/**
	 * Interface for transferring ChunkedTransactionData.
	 */
	public interface Sender {
		/**
		 * sendBundle closes the chunk as soon as this returns, so an implementation must finish
		 * with it inside the call.
		 */
		void send(ChunkedTransactionData data) throws RemoteException;
	}


	/**
	 * Collects the chunks of an incoming transaction.
	 */
	private static class IncomingTransaction {

		/**
		 * Sized once to the transaction's total size; filled is the next write position and the
		 * count of bytes received so far.
		 */
		private final byte[] bytes;
		private int filled;


		/**
		 * Creates a new {@code IncomingTransaction} object.
		 *
		 * @param totalSize Total size of the incoming transaction.
		 */
		private IncomingTransaction(int totalSize) {
			this.bytes = new byte[totalSize];
			this.filled = 0;
		}


		/**
		 * Appends received bytes.
		 *
		 * @param chunkBytes Bytes from a chunk that is received
		 */
		private void append(byte[] chunkBytes) {
			// A chunk that would run past the total size makes System.arraycopy throw
			// IndexOutOfBoundsException before filled changes.
			System.arraycopy(chunkBytes, 0, bytes, filled, chunkBytes.length);
			filled += chunkBytes.length;
		}


		/**
		 * Converts the bytes to a Bundle.
		 *
		 * @return Finished {@code Bundle} object
		 */
		private Bundle toBundle() {
			return parseBundle(bytes);
		}


		/**
		 * Parses the passed bytes as a {@code Bundle}.
		 *
		 * @param bytes Complete set of bytes describing a {@code Bundle} object.
		 * @return Parsed {@code Bundle}
		 */
		private static Bundle parseBundle(byte[] bytes) {
			// unmarshall leaves the position at the end of the data, so it is rewound to 0 before
			// the Bundle is read. The Parcel is recycled once the Bundle has been created.
			Parcel handlerData = Parcel.obtain();
			handlerData.unmarshall(bytes, 0, bytes.length);
			handlerData.setDataPosition(0);
			Bundle bundle = Bundle.CREATOR.createFromParcel(handlerData);
			handlerData.recycle();

			return bundle;
		}
	}



	private IncomingTransaction pendingTransaction;


	/**
	 * Sends a {@link Bundle} using a transaction made up of chunks.
	 *
	 * @param bundle Bundle to be send
	 * @param sender Sender used to pass chunks
	 * @throws RemoteException Thrown during chunk transfer
	 */
	public static void sendBundle(Bundle bundle, Sender sender) throws RemoteException {
		// marshall
		Parcel handlerData = Parcel.obtain();
		bundle.writeToParcel(handlerData, 0);
		byte[] data = handlerData.marshall();
		handlerData.recycle();

		int bytesRemaining = data.length;
		while (bytesRemaining > 0) {
			// The offset is the number of bytes already sent. For a 1000-byte array whose first
			// chunk reports 600 remaining, the next chunk starts at 400. An empty array sends
			// nothing. Each chunk is closed after sending, so a shared-memory region never
			// outlives its send call.
			try (ChunkedTransactionData chunkedTransactionData = ChunkedTransactionData.create(data, data.length - bytesRemaining)) {
				sender.send(chunkedTransactionData);
				bytesRemaining = chunkedTransactionData.getBytesRemaining();
			}
		}
	}


	/**
	 * Receives an incoming event. For a new event it's total size is specified. For all other events bytes returned by {@link ChunkedTransactionData#retrieveBytes()}
	 * will be appended to previous chunks received. When all bytes are received then the {@link Bundle} object is returned, otherwise {@code null}.
	 *
	 * This method disposes of the passed ChunkedTransactionData object.
	 *
	 * @param data Chunk to process
	 * @return Complete {@code Bundle} object if all chunks were received, {@code null} otherwise
	 */
	public Bundle receiveBundleChunk(ChunkedTransactionData data) {
		try {
			// determine if this is the last chunk
			boolean incomplete = data.getBytesRemaining() != 0;

			// With nothing pending, a chunk reporting zero remaining is a whole Bundle and is
			// parsed directly. Otherwise it starts a new buffer sized from its total.
			if (pendingTransaction == null) {
				if (!incomplete) {
					// no chunking for this Bundle
					return IncomingTransaction.parseBundle(data.retrieveBytes());
				} else {
					pendingTransaction = new IncomingTransaction(data.getTotalSize());
				}
			}

			// The first chunk of a multi-chunk transaction also reaches this append, right after
			// the buffer is created.
			pendingTransaction.append(data.retrieveBytes());

			if (incomplete) {
				return null;
			}

			// all chunks received
			Bundle bundle = pendingTransaction.toBundle();
			// Clearing the pending transaction makes the next incoming chunk start a new one.
			pendingTransaction = null;
			return bundle;

		} finally {
			// Runs on every exit, including the early returns and exceptions, so the helper always
			// disposes of the chunk it was given.
			data.close();
		}
	}

}
