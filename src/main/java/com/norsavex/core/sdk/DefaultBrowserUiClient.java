package com.norsavex.core.sdk;

/**
 * A default implementation of {@link BrowserUiClient}.
 *
 * @deprecated Please use {@link BrowserUiClient} directly, {@link DefaultBrowserUiClient} does nothing.
 */
@Deprecated
public class DefaultBrowserUiClient implements BrowserUiClient {}
