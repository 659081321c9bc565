/*
 * Forwards trace sections to android.os.Trace and adds async sections that fall back to
 * zero-length marker sections on API level 28 and below, where Trace has no async methods.
 * AsyncTraceToken pairs a name with a cookie so that the end call repeats exactly the values the
 * begin call used.
 */
package com.norsavex.core.shared;

import android.os.Build;
import android.os.Trace;

public class TraceAdapter {

    private TraceAdapter() {}

    /**
     * beginSection and endSection must be called in matching pairs on the same thread, as
     * android.os.Trace requires.
     */
    public static void beginSection(String name) {
        Trace.beginSection(name);
    }

    public static void endSection() {
        Trace.endSection();
    }

    public static void beginAsyncSection(String methodName, int cookie) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // No async trace API here; emit a short marker section instead.
            Trace.beginSection(methodName + "AsyncSectionBegin");
            Trace.endSection();
        } else {
            Trace.beginAsyncSection(methodName, cookie);
        }
    }

    public static void endAsyncSection(String methodName, int cookie) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // No async trace API here; emit a short marker section instead.
            Trace.beginSection(methodName + "AsyncSectionEnd");
            Trace.endSection();
        } else {
            Trace.endAsyncSection(methodName, cookie);
        }
    }

    public static class AsyncTraceToken {

        private final String name;
        private final int cookie;

        private AsyncTraceToken(final String name) {
            this.name = name;
            // The cookie is the token's own hashCode, which AsyncTraceToken does not override, so
            // the value comes from Object.
            this.cookie = hashCode();
        }

        public void end() {
            endAsyncSection(name, cookie);
        }
    }

    public static AsyncTraceToken beginAsyncSection(final String name) {
        final AsyncTraceToken token = new AsyncTraceToken(name);
        beginAsyncSection(token.name, token.cookie);
        return token;
    }

    /**
     * Has the same effect as calling token.end().
     */
    public static void endAsyncSection(final AsyncTraceToken token) {
        endAsyncSection(token.name, token.cookie);
    }
}
