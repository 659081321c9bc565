package com.norsavex.core.sdk;

import com.norsavex.core.shared.annotation.StableFvpApi;

/**
 * SslErrorHandler
 *
 * <p>Defines basic interface to inform {@link ViewBase} whether the next loading should continue.
 */
@StableFvpApi
public interface SslErrorHandler  {
  /**
   * Proceed with the load.
   */
  void proceed();

  /**
   * Cancels the current load.
   */
  void cancel();

    /**
     * Denies the current load. Does nothing by default.
     */
    default void deny() {
    }
}
