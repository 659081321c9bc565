package com.norsavex.core.sdk;

/**
 * @deprecated Please use {@link BrowserChannelScannerClient} directly,
 * as {@link DefaultBrowserChannelScannerClient} does nothing.
 */
@Deprecated
public class DefaultBrowserChannelScannerClient implements BrowserChannelScannerClient {}
