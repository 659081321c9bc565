/*
 * Tests AsyncUtils under Robolectric through Joiner, a subclass whose callbacks append to the
 * shared calls list. Each entry records whether the work ran on the main looper, the joined
 * result, or a cancellation. Each test executes a task, then pumps the main looper with
 * idleMainLooperUntilCalled until the expected number of entries arrive. The pumping is needed
 * because the result callbacks are posted from a worker thread and run only when that looper is
 * drained.
 */
package com.eltavan.hbbtv.orb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncUtilsTest {
    /**
     * Filled from the worker thread and from main-looper callbacks; tests compare it as a whole
     * list, so both the content and the order of entries matter.
     */
    private final List<String> calls = new ArrayList<>();

    private class Joiner extends AsyncUtils<String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Logs false when the work runs off the main looper, which the first test expects.
            calls.add("work on main: " + (Looper.myLooper() == Looper.getMainLooper()));
            return String.join("+", params);
        }

        @Override
        protected void onPostExecute(String result) {
            calls.add("result " + result);
        }

        @Override
        protected void onCancelled(String result) {
            calls.add("cancelled " + result);
        }
    }

    // The result is posted to the main looper once the worker thread is done.
    private void idleMainLooperUntilCalled(int count) throws InterruptedException {
        // Gives up after five seconds so a missing callback fails the assertions that follow
        // instead of hanging the test.
        long end = System.currentTimeMillis() + 5000;
        while (calls.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            // Posted main-looper messages run only when the looper is idled, so each pass delivers
            // whatever the worker has posted so far.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void runsTheWorkAndHandsTheResultToTheCallback() throws Exception {
        new Joiner().execute("a", "b");
        idleMainLooperUntilCalled(2);
        assertEquals(List.of("work on main: false", "result a+b"), calls);
    }

    @Test
    public void workerThreadEndsAfterTheTask() throws Exception {
        List<Thread> workers = new ArrayList<>();
        new Joiner() {
            @Override
            protected String doInBackground(String... params) {
                workers.add(Thread.currentThread());
                return super.doInBackground(params);
            }
        }.execute("a");
        idleMainLooperUntilCalled(2);
        workers.get(0).join(5000);
        assertFalse(workers.get(0).isAlive());
    }

    @Test
    public void cancelledTaskSkipsTheWorkAndReportsCancelled() throws Exception {
        Joiner task = new Joiner();
        // Cancelling before execute succeeds; execute must then skip doInBackground and call
        // onCancelled with a null result, so exactly one entry is expected.
        assertTrue(task.cancel(false));
        task.execute("a");
        idleMainLooperUntilCalled(1);
        // The extra wait and drain give a late doInBackground or onPostExecute the chance to add
        // an entry, which the equality check would then catch.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        assertEquals(List.of("cancelled null"), calls);
    }
}
