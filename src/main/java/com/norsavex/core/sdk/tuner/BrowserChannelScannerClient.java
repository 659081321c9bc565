/*
 * Receives channel scan events, which BrowserChannelScanner delivers on the UI thread. Every
 * method has an empty default, so implementers override only the events they need.
 */
package com.norsavex.core.sdk.tuner;

import com.norsavex.core.shared.annotation.UnstableApi;

@UnstableApi
public interface BrowserChannelScannerClient
{
    default void onChannelScanStarted()
    {
    }

    default void onChannelScanProgressChanged(int progressPercent, int numberOfChannels)
    {
    }

    default void onChannelScanCompleted()
    {
    }

    default void onChannelScanError()
    {
    }
}
