/*
 * Routes work onto the main looper's thread, which the SDK treats as its view thread.
 * runOnUiThread runs a task inline when the caller is already on that thread and posts it
 * otherwise. runOnViewThread always posts, so the task waits for the current call to return.
 * runOnViewThreadSync wraps a Callable in a FutureTask and blocks the caller until the value is
 * ready.
 */
package com.norsavex.core.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Thread rules of the SDK. The view thread is the UI (main) thread: SDK state is read and written
 * there only, and calls arriving on binder threads are moved there first.
 */
final class ThreadUtils {
    private ThreadUtils() {}

    static boolean runningOnUiThread() {
        // Compares threads, not loopers, so a background thread that has its own looper still
        // counts as off the UI thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    static void assertOnUiThread() {
        if (!runningOnUiThread()) {
            throw new IllegalStateException("Must be called on the UI thread");
        }
    }

    /**
     * Runs r at once when called on the UI thread, otherwise posts it there.
     */
    static void runOnUiThread(Runnable r) {
        if (runningOnUiThread()) {
            r.run();
        } else {
            postOnUiThread(r);
        }
    }

    static void postOnUiThread(Runnable r) {
        // Each call creates a new Handler, but all of them share the main looper, so posted tasks
        // run there in the order they were posted.
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    /**
     * Reposts a call from the browser to the view thread; it runs after the current call returns.
     */
    static void runOnViewThread(Runnable r) {
        postOnUiThread(r);
    }

    /**
     * Runs c on the view thread and waits for its value. Called on the UI thread it runs at once,
     * as waiting for a post there would never end.
     */
    static Object runOnViewThreadSync(Callable<?> c) {
        // A FutureTask is a Runnable, so the same inline-or-post choice of runOnUiThread applies
        // to it.
        FutureTask<?> task = new FutureTask<>(c);
        runOnUiThread(task);
        try {
            // Off the UI thread this blocks until the posted task has run. On the UI thread the
            // task already ran inline, so get returns at once.
            return task.get();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            // Unwraps the ExecutionException so the caller sees the callable's own exception as
            // the cause.
            throw new RuntimeException(e.getCause());
        }
    }
}
