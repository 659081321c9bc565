package com.norsavex.core.shared;

import android.graphics.Rect;
import android.media.tv.TvTrackInfo;
import android.os.ParcelFileDescriptor;

interface ITunerDelegate {
    void switchChannelByOffset(int offset);
    void setChannel(String ccid, int quietMode);
    void setChannelByDsd(in byte[] dsd, int serviceId);
    void setChannelByTriplet(String broadcastSystemType, int originalNetworkId, int transportStreamId, int serviceId);
    void selectTrack(int type, String trackId);
    void createPrivateTrack(in TvTrackInfo track);
    void removePrivateTracks(in List<String> trackIds);
    void setVideoWindow(in Rect boundaries);
    void videoBroadcastObjectReleased();
    void setVisibility(boolean visible);
    void stop();
    void setPidFilterDataFd(in ParcelFileDescriptor fd);
    void startPidFilter(int pid);
    void stopPidFilter(int pid);
    void enableTimeline(String timelineSelector);
    void disableTimeline(String timelineSelector);
    void getTimelineDetails(String timelineSelector);
}
