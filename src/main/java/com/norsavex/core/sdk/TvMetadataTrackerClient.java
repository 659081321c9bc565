package com.norsavex.core.sdk;

import androidx.annotation.NonNull;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.EitTableVersion;
import com.norsavex.core.shared.Program;
import com.norsavex.core.shared.annotation.UnstableApi;

import java.util.List;

/**
 * The TvMetadataTrackerClient interface allows you to receive notifications about
 * TV channels information and their corresponding EPG data changes.
 */
@UnstableApi
public interface TvMetadataTrackerClient {
    /**
     * Notifies user interface that some channels were changed and/or added.
     */
    default void onChannelsChanged(@NonNull Channel[] channels) {
    }

    /**
     * Notifies user interface that EPG data changed.
     * The default implementation calls {@code callback} immediately.
     * @param channel The channel for which EPG data changed.
     * @param programs List of programs which have to be updated.
     * Common update logic is applied to the programs
     * which fall into the specified interval [timeFromInSeconds; timeToInSeconds].
     * In other words, to avoid possible discrepancies, the application has to
     * remove the old programs in the specified interval and add the new programs.
     * @param timeFromInSeconds The start of interval to update.
     * It's equal to minimal start time of programs in list if the program list is not empty.
     * @param timeToInSeconds The end of interval to update.
     * It's equal to maximal end time of programs in list if the program list is not empty.
     * @param callback The callback object which should be called to update
     * the cached EIT table versions.
     */
    default void onProgramsChanged(@NonNull Channel channel,
                                   @NonNull Program[] programs,
                                   long timeFromInSeconds, long timeToInSeconds,
                                   @NonNull EpgUpdatedCallback callback) {
        // Calls the callback immediately with the channel's CCID. A client that overrides this
        // method must call callback.onUpdateCompleted itself once its store is updated, or the
        // host is never told the EPG update finished. The call must be made on the UI thread while
        // the tracker is still initialized, or it throws.
        callback.onUpdateCompleted(channel.getCcid());
    }

    /**
     * Notifies user interface that EPG data changed.
     * @param channel The channel for which EPG data changed.
     * @param program The program which updated.
     */
    default void onProgramChanged(@NonNull Channel channel, @NonNull Program program) {
    }

    /**
     * Notifies user interface that EPG data changed.
     * Note that we pass all present and following programs in the value of
     * the {@code programs} parameter.
     * @param channel The channel for which EPG data changed.
     * @param programs The list of present (the first element of list) and following programs.
     * List size is 0 (no present and no following program),
     * 1 (no present program), or 2 (both present and following programs exist).
     */
    default void onPresentFollowingProgramsChanged(@NonNull Channel channel,
                                                   @NonNull Program[] programs) {
    }

    /**
     * Notifies user interface that EPG data changed.
     * @param programs The programs which updated.
     * @param queryTimestampSeconds The time stamp when data was calculated in seconds.
     */
    default void onPresentProgramsChanged(@NonNull Program[] programs,
                                          long queryTimestampSeconds) {
    }

    /**
     * Notifies user interface that EIT tables versions changed for the channel.
     * @param channel The channel for which EPG data changed.
     * @param tableVersions List of EIT table summaries which have to be taken into account.
     */
    default void onEitTablesVersionsUpdated(@NonNull Channel channel,
                                            @NonNull List<EitTableVersion> tableVersions) {
    }
}
