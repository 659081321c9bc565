/*
 * Runs doInBackground on a fresh single worker thread and then reports the outcome on the main
 * looper. execute stores the parameters in the worker, which a FutureTask wraps. When the future
 * completes or is cancelled, done() calls postResult. postResult then chooses between
 * onPostExecute and onCancelled by checking the shared mCancelled flag at the moment of delivery.
 */
package com.eltavan.hbbtv.orb;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A simple async class
 *
 * <p>This class provides helpful callback abstraction</p>
 *
 * @param <Result> Data type of the task result, consumed by post task methods
 * @param <Params> Data type of the parameters passed to the task
 */
public abstract class AsyncUtils<Result, Params> {

    /**
     * Log tag
     */
    private static final String TAG = "AsyncUtils";

    /**
     * Flag to store whether current task has be cancelled
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();

    /**
     * Handler object to notify the main UI thread on task object change.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Worker to run the task
     */
    private final AsyncWorker<Result, Params> mWorker;

    /**
     * Future task. This serves an extended {@link FutureTask} functionality
     */
    private final FutureTask<Result> mFuture;

    /**
     * Defines the behaviour of a task
     *
     * @param params Parameters passed to execute
     * @return A task result object
     */
    @WorkerThread
    protected abstract Result doInBackground(Params... params);

    /**
     * This is callback to notify that the background task that has run was successfully completed
     * @param result the result object
     */
    @MainThread
    protected void onPostExecute(Result result) { }

    /**
     * This is a callback to notify when the background task has been cancelled
     *
     * @param result A potential unfinished result object
     */
    @MainThread
    protected void onCancelled(Result result) { onCancelled(); }

    /**
     * This is a callback to notify when the background task has been cancelled
     */
    @MainThread
    protected void onCancelled() { }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * The flag is set before the future is cancelled. If the task has already finished, cancel
     * returns false, but a result still waiting in the main queue is delivered to onCancelled
     * instead of onPostExecute.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        Log.i(TAG, "cancelling");
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * The simple class constructor
     */
    public AsyncUtils() {
        // mParams is read here on the worker thread and is assigned by execute before the future
        // is submitted.
        mWorker = new AsyncWorker<Result, Params>() {
            @Override
            public Result call() throws Exception {
                Log.i(TAG, "starting");
                return doInBackground(mParams);
            }
        };
        // done() runs on the worker thread after a normal finish, or on the thread that called
        // cancel.
        mFuture = new FutureTask<Result>(mWorker) {
            @Override
            protected void done() {
                Log.i(TAG, "finishing");
                try {
                    postResult(get());
                } catch (InterruptedException e) {
                    Log.w(TAG, e);
                } catch (ExecutionException e) {
                    // When doInBackground throws, the cause is rethrown here and postResult is
                    // never reached, so no main-thread callback fires.
                    throw new RuntimeException("Error: while executing doInBackground() ",
                            e.getCause());
                } catch (CancellationException e) {
                    // For a cancelled future, get() throws. The flag is set again so that a
                    // cancellation coming from outside cancel() still routes null to onCancelled.
                    mCancelled.set(true);
                    postResult(null);
                }
            }
        };
    }

    /**
     * Main entry point for task execution
     *
     * @param params Variable length array (VARARGS)
     * @return An asyncUtilities object
     */
    @SafeVarargs
    @MainThread
    public final AsyncUtils<Result, Params> execute(Params... params) {
        // A new executor is created on every call. shutdown lets the submitted task run and then
        // lets the thread end. A FutureTask runs only once, so calling execute again on the same
        // object does not rerun the work.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        mWorker.mParams = params;
        executor.execute(mFuture);
        executor.shutdown();
        return this;
    }

    /**
     * A helper class
     *
     * @param <Result> data type of the task result
     * @param <Params> data type of the parameters passed to the task
     */
    private abstract static class AsyncWorker<Result, Params> implements Callable<Result> {
        Params[] mParams;
    }

    /**
     * Posts the result to the main thread
     * @param result Result object to be consumed by post-task methods
     */
    private void postResult(final Result result) {
        // The cancelled-or-finished check happens when the main thread runs this, not when the
        // task completes.
        mHandler.post(() -> {
            if (isCancelled()) {
                onCancelled(result);
                Log.i(TAG, "cancelled");
            } else {
                onPostExecute(result);
                Log.i(TAG, "finished");
            }
        });
    }
}
