/*
 * Checks ThreadUtils.runOnViewThreadSync in two cases. Called from the main looper thread, it must
 * run the work at once. Called from another thread, it must hand the work to the UI thread and
 * wait for its value.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ThreadUtilsTest {
    // Robolectric interrupts the test thread on timeout, so a wait on itself fails instead of hanging.
    @Test(timeout = 5000)
    public void runOnViewThreadSyncOnUiThreadRunsAtOnceAndReturnsTheValue() {
        // The test itself runs on the main looper thread, so waiting for the UI thread here would
        // never return.
        assertEquals(42, ThreadUtils.runOnViewThreadSync(() -> 42));
    }

    @Test(timeout = 5000)
    public void runOnViewThreadSyncFromBinderThreadWaitsForTheUiThread() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // The supplier reports whether it ran on the UI thread, so true proves the work did not
        // run on the calling thread.
        Thread binder = new Thread(() -> result.set(ThreadUtils.runOnViewThreadSync(ThreadUtils::runningOnUiThread)));
        binder.start();
        while (binder.isAlive()) {
            // Running the main looper's tasks lets the posted work execute; join(10) then polls
            // until the waiting thread has its value and exits.
            shadowOf(Looper.getMainLooper()).idle();
            binder.join(10);
        }
        assertEquals(true, result.get());
    }
}
