/*
 * Begins a trace section on construction and ends it in close, for use in try-with-resources on a
 * single thread.
 */
package com.norsavex.core.shared;

public class TraceAdapterWrapper implements AutoCloseable {

    public TraceAdapterWrapper(String methodName) {
        TraceAdapter.beginSection(methodName);
    }

    @Override
    public void close() throws Exception {
        TraceAdapter.endSection();
    }
}
