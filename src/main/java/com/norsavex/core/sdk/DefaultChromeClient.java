package com.norsavex.core.sdk;

/**
 * A default implementation of {@link ChromeClient}.
 *
 * @deprecated Please use {@link ChromeClient} directly, {@link DefaultChromeClient} does nothing.
 */
@Deprecated
public class DefaultChromeClient implements ChromeClient {}
