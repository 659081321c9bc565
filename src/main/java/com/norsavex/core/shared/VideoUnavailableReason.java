/*
 * Holds int codes for reasons video is unavailable, numbered from 1000 upward; the private
 * constructor keeps the class from being instantiated.
 */
package com.norsavex.core.shared;

public class VideoUnavailableReason {
    private VideoUnavailableReason() {}

    /**
     * Additional values of video unavailable reason
     */
    public static final int VIDEO_UNAVAILABLE_REASON_CHANNEL_NOT_SUPPORTED = 1000;
    /**
     * No constant takes the value 1001; the codes continue from 1002 through 1013, where
     * UNIDENTIFIED ends the range.
     */
    public static final int VIDEO_UNAVAILABLE_REASON_LOCKED_BY_OTHER = 1002;
    public static final int VIDEO_UNAVAILABLE_REASON_PARENTAL_CHANNEL_LOCK = 1003;
    public static final int VIDEO_UNAVAILABLE_REASON_ENCRYPTED_CHANNEL = 1004;
    public static final int VIDEO_UNAVAILABLE_REASON_UNKNOWN_CHANNEL = 1005;
    public static final int VIDEO_UNAVAILABLE_REASON_CHANNEL_SWITCH_INTERRUPTED = 1006;
    public static final int VIDEO_UNAVAILABLE_REASON_CANNOT_CHANGE_BEING_RECORDED = 1007;
    public static final int VIDEO_UNAVAILABLE_REASON_CANNOT_RESOLVE_URI = 1008;
    public static final int VIDEO_UNAVAILABLE_REASON_INSUFICIENT_BANDWIDTH = 1009;
    public static final int VIDEO_UNAVAILABLE_REASON_CANNOT_NEXT_PREV = 1010;
    public static final int VIDEO_UNAVAILABLE_REASON_INSUFICIENT_RESOURCES = 1011;
    public static final int VIDEO_UNAVAILABLE_REASON_CHANNEL_NOT_FOUND = 1012;
    public static final int VIDEO_UNAVAILABLE_REASON_UNIDENTIFIED = 1013;
}
