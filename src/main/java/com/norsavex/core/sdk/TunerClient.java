/*
 * Receives the events that a Tuner forwards from its host. Every method has an empty default, so
 * an implementation overrides only the events it needs. Tuner calls these methods on the UI
 * thread, and only while its session is set.
 */
package com.norsavex.core.sdk;

import android.media.tv.TvContentRating;
import android.media.tv.TvTrackInfo;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.Program;
import com.norsavex.core.shared.annotation.UnstableApi;

@UnstableApi
public interface TunerClient {
  /**
   * Called when a channel change succeeds; a failed change goes to onChannelChangeError instead.
   */
  default void onChannelChanged(Channel channel, int quietMode, Channel replacedChannel) {}

  default void onChannelChangeError(Channel channel, int quietMode, int errorState,
  Channel replacedChannel) {}

  default void onTeletextStatusChanged(int teletextStatus) {}

  default void onPresentFollowingProgramsChanged(Channel channel, Program[] programs) {}

  /**
   * Tuner has already converted the ratings from flattened strings before passing them here.
   */
  default void onParentalRatingChanged(TvContentRating[] ratings) {}

  default void onSignalInfoChanged(int strength, int quality) {}

  default void onTracksChanged(TvTrackInfo[] tvTrackInfos, String[] selectedTracksIds) {}

  default void onVideoAvailable() {}

  default void onVideoStopped(int reason) {}

  default void onVideoConnecting(int reason) {}

  default void onTunerStateChanged(int tunerState, int tunerError) {}

  default void onTimelineEnabled(int operationStatus, String timelineSelector) {}

  default void onPositionObtained(double timeSec, double rate, long timestampUs,
  double originalTimeSec, String timelineSelector) {}

  default void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond,
  boolean hasUnitsPerSecond, double timelineOffset, boolean hasTimelineOffset, double accuracy,
  boolean hasAccuracy, String timelineSelector) {}
}
