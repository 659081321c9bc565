package com.norsavex.core.sdk;

import androidx.annotation.NonNull;

/**
 * An interface to be implemented (possibly partially)
 * to receive callbacks about tv store application status.
 *
 * @see TvStoreView#setTvStoreClient(TvStoreClient)
 */
public interface TvStoreClient {
    /**
     * Called when tv store app portal cannot be started.
     */
    default void onAppStartError(@NonNull String errorMessage) {}

    /**
     * Called when the tv store portal has been closed.
     * <p>
     * Note: This method is related to the TV store application only.
     */
    default void onPortalClosed() {}

    /**
     * Called when the tv store app has been closed.
     * <p>
     * Note: This method is related to the TV store application only.
     */
    default void onAppClosed() {}

}
