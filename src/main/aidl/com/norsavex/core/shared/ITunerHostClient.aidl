package com.norsavex.core.shared;

import android.media.tv.TvTrackInfo;
import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.Program;

interface ITunerHostClient {
    void onChannelChanged(in Channel channel, int quietMode, boolean successful, int errorState, in Channel replacedChannel);
    void onTeletextStatusChanged(int teletextStatus);
    void onPresentFollowingProgramsChanged(in Channel channel, in Program[] programs);
    void onParentalRatingChanged(in String[] ratings);
    void onSignalInfoChanged(int strength, int quality);
    void onTracksChanged(in TvTrackInfo[] tvTrackInfos, in String[] selectedTracksIds);
    void onVideoAvailable();
    void onVideoStopped(int reason);
    void onVideoConnecting(int reason);
    void onTunerStateChanged(int tunerState, int tunerError);
    void onTimelineEnabled(int operationStatus, String timelineSelector);
    void onPositionObtained(double timeSec, double rate, long timestampUs, double originalTimeSec, String timelineSelector);
    void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond, boolean hasUnitsPerSecond, double timelineOffset, boolean hasTimelineOffset, double accuracy, boolean hasAccuracy, String timelineSelector);
}
