/*
 * Declares tuner operations and client registration, all with default bodies, so an implementation
 * overrides only what it supports. Most defaults do nothing. supportsPidFilters reports false, and
 * the two-argument setChannel forwards to the one-argument form.
 */
package com.norsavex.core.sdk;

import android.graphics.Rect;
import android.media.tv.TvTrackInfo;
import android.os.ParcelFileDescriptor;

import java.util.List;

public interface TunerDelegate {
  default void setClient(TunerDelegateClient client) {}

  default void addClient(TunerDelegateClient client) {}

  default void removeClient(TunerDelegateClient client) {}

  default void switchChannelByOffset(int offset) {}

  default void setChannel(String ccid) {}

  /**
   * By default quietMode is dropped. For example, setChannel(id, 1) becomes setChannel(id), which
   * itself does nothing unless it is overridden.
   */
  default void setChannel(String ccid, int quietMode) {
    this.setChannel(ccid);
  }

  default void setChannelByDsd(byte[] dsd, int serviceId) {}

  default void setChannelByTriplet(String broadcastSystemType,
  int originalNetworkId, int transportStreamId, int serviceId) {}

  default void selectTrack(int type, String trackId) {}

  default void createPrivateTrack(TvTrackInfo tvTrack) {}

  default void removePrivateTracks(List<String> tvTrackIds) {}

  default void setVideoWindow(Rect rect) {}

  default void videoBroadcastObjectReleased() {}

  default void setVisibility(boolean visible) {}

  default void stop() {}

  /**
   * Defaults to false, and by default the PID filter start and stop methods do nothing either.
   */
  default boolean supportsPidFilters() {
    return false;
  }

  default void startPidFilter(int pid) {}

  default void stopPidFilter(int pid) {}

  default void enableTimeline(String timelineSelector) {}

  default void disableTimeline(String timelineSelector) {}

  default void getTimelineDetails(String timelineSelector) {}

  default void onNewPidFilterDataFd(ParcelFileDescriptor fd) {}
}
