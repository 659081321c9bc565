package com.norsavex.core.sdk;

/**
 * Interface used to pass channel scan events to the client.
 *
 */
public interface BrowserChannelScannerClient {

    /**
     * Notifies the client that channels scanning is started.
     */
    default void onChannelScanStarted() {
    }

    /**
     * Notifies the client of the progress on channels scanning.
     *
     * @param completionPercents % of completion.
     * @param numberChannels Number of found channels.
     */
    default void onChannelScanProgressChanged(int completionPercents, int numberChannels) {
    }

    /**
     * Notifies the client that channels scanning is completed.
     */
    default void onChannelScanCompleted() {
    }

    /**
     * Notifies the client that an error occurred during the channel scanning.
     */
    default void onChannelScanError() {
    }


    /**
     * Notifies the client that the MDS URL has changed.
     *
     * @param mdsUrl MDS URL.
     * @param isNitParsed Whether the NIT has been parsed.
     */
    default void onMdsUrlChanged(String mdsUrl, boolean isNitParsed) {
    }
}
