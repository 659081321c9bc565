package com.norsavex.core.sdk.tuner;

import android.media.tv.TvContentRating;
import android.media.tv.TvTrackInfo;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.Program;
import com.norsavex.core.shared.annotation.UnstableApi;

/**
 * TunerClient callbacks
 */
@UnstableApi
public interface TunerClient
{
    /**
     * Tuning to the channel has been completed
     *
     * @param channel Channel to which tuning has been completed.
     * @param inputCheckQuietPeriod Flag indicating how channel has been changed.
     * @param replacedChannel A Channel that has been replaced for the new one.
     */
    default void onChannelChanged(Channel channel, int inputCheckQuietPeriod, Channel replacedChannel) { }

    /**
     * Tuning to the channel has encountered an error.
     *
     * @param channel Channel to which tuning ended with an error.
     * @param inputCheckQuietPeriod Flag indicating how channel has been changed.
     * @param tunerError The tuner error.
     * @param replacedChannel A Channel that has been replaced for the new one.
     */
    default void onChannelChangeError(Channel channel, int inputCheckQuietPeriod, int tunerError, Channel replacedChannel)  { }

    /**
     * Teletext status changed.
     *
     * @param status The new teletext status.
     */
    default void onTeletextStatusChanged(int status)  { }

    /**
     * Program that is being broadcast and next one are returned.
     *
     * @param channel Currently tuned channel.
     * @param programs 0 entry represents current program, 1 entry represents next program.
     */
    default void onPresentFollowingProgramsChanged(Channel channel, Program[] programs) { }

    /**
     * Parental rating was changed.
     *
     * @param ratings The list of TvContentRatings.
     */
    default void onParentalRatingChanged(TvContentRating[] ratings) { }

    /**
     * Signal info changed.
     *
     * @param signalStrength The current signal strength.
     * @param signalQuality The current signal quality.
     */
    default void onSignalInfoChanged(int signalStrength, int signalQuality) { }

    /**
     * Tracks changed.
     *
     * @param tracks The tracks info list.
     * @param selectedTrackIds The list of selected trackIds.
     */
    default void onTracksChanged(TvTrackInfo[] tracks, String[] selectedTrackIds) { }

    /**
     * Channel decoding started.
     */
    default void onVideoAvailable() { }

    /**
     * Video was stopped.
     */
    default void onVideoStopped() { }

    /**
     * Video was stopped with an error.
     *
     * @param tunerError The tuner error code.
     */
    default void onVideoStoppedWithError(int tunerError) { }

    /**
     * Video is opening its connection.
     */
    default void onVideoConnecting() { }

    /**
     * Opening the video connection failed.
     *
     * @param tunerError The tuner error code.
     */
    default void onVideoConnectingWithError(int tunerError) { }

    /**
     * Tuner state was changed.
     *
     * @param tunerState The new tuner state.
     * @param tunerError The tuner error.
     */
    default void onTunerStateChanged(int tunerState, int tunerError) { }

    /**
     * Enabling of timeline was finished.
     *
     * @param status The operation status.
     * @param timelineSelector URI defining the timeline.
     */
    default void onTimelineEnabled(int status, String timelineSelector) { }

    /**
     * Position and speed info received for a timeline.
     *
     * @param timeSec Current timeline position (in boundaries defined for the timeline).
     * @param speed Current timeline speed.
     * @param syncTimestamp System time in microseconds when this information is true.
     * @param originalTimeSec Binary timeline position expressed as decimal number (in seconds).
     * @param timelineSelector URI defining the timeline.
     */
    default void onPositionObtained(double timeSec, double speed, long syncTimestamp, double originalTimeSec, String timelineSelector) { }

    /**
     * Timeline details received.
     *
     * @param unitsPerTick Number of units per tick of the associated timeline.
     * @param hasUnitsPerTick Indicates whether the value unitsPerTick is meaningful.
     * @param unitsPerSecond Number of accuracy units per second.
     * @param hasUnitsPerSecond Indicates whether the value unitsPerSecond is meaningful.
     * @param timelineOffset The origin of the media timeline.
     * @param hasTimelineOffset Indicates whether the value timelineOffset is meaningful.
     * @param accuracy Inaccuracy of the media timestamps carried by the timeline.
     * @param hasAccuracy Indicates whether the value accuracy is meaningful.
     * @param selector Timeline selector for which timeline details are received.
     */
    default void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond, boolean hasUnitsPerSecond,
                                           double timelineOffset, boolean hasTimelineOffset, double accuracy, boolean hasAccuracy,
                                           String selector) { }
}
