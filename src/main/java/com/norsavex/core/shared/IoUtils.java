/*
 * Static helpers for streams and descriptors. closeSilently closes a resource and logs rather than
 * throws a close failure. writeToFileDescriptor drains a ByteBuffer into a raw descriptor through
 * a FileChannel. The buffer's position advances as bytes are written, so afterwards the caller can
 * see how much was consumed.
 */
package com.norsavex.core.shared;

import android.util.Log;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;

/**
 * Small I/O helpers for descriptors handed over by the browser.
 */
public class IoUtils {
    private static final String TAG = "tvsdk_IoUtils";

    private IoUtils() {}

    /**
     * Closes the resource and ignores a failure to close it.
     */
    public static void closeSilently(Closeable closeable) {
        // Null is accepted and ignored, so callers can close in a finally block without checking
        // first.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w(TAG, "close failed", e);
        }
    }

    /**
     * Writes all remaining bytes of data to fd, which stays open. A descriptor that is already
     * closed throws ClosedChannelException; other write errors are logged and the rest of the
     * data is dropped.
     */
    public static void writeToFileDescriptor(FileDescriptor fd, ByteBuffer data)
            throws ClosedChannelException {
        if (!fd.valid()) {
            throw new ClosedChannelException();
        }
        // The stream does not own fd, so it is left unclosed.
        FileChannel channel = new FileOutputStream(fd).getChannel();
        try {
            // A FileChannel write may write fewer bytes than remain, so it loops until the
            // buffer's position reaches its limit.
            while (data.hasRemaining()) {
                channel.write(data);
            }
        } catch (ClosedChannelException e) {
            throw e;
        } catch (IOException e) {
            Log.w(TAG, "write failed", e);
        }
    }
}
