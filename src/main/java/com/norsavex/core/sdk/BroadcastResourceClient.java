package com.norsavex.core.sdk;

/**
 * Both callbacks run on the UI thread. A release request must be confirmed on that thread too.
 */
public interface BroadcastResourceClient {
    /**
     * Callback invoked when resource has been granted for this application.
     */
    void onResourceGranted();

    /**
     * Called when application is requested to release the resource it holds.
     * <p>
     * {@link BroadcastResourceReleaseRequest#confirm()} must be called to confirm the request.
     * @param request A request object for this release request.
     */
    void onResourceReleaseRequested(BroadcastResourceReleaseRequest request);
}
