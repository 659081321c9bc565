package com.norsavex.core.sdk;

/**
 * Carries the outcome of a CICAM or DSM-CC file request.
 */
public interface HbbTvFileCallback {
    /**
     * @param data The raw data.
     */
    public  void notifySuccess(final byte[] data);

    public void notifyNotFound();
    public void notifyFailure();
}
