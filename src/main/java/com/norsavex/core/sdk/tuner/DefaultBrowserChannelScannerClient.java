package com.norsavex.core.sdk.tuner;

/**
 * Default implementation of {@link BrowserChannelScannerClient} interface intended to help user to handle only
 * needed callbacks.
 *
 * @deprecated Use {@link BrowserChannelScannerClient} interface instead.
 */
@Deprecated
public class DefaultBrowserChannelScannerClient implements BrowserChannelScannerClient
{
}
