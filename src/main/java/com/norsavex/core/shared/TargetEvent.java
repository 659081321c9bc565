/*
 * Holds the identifiers of one target event, which cannot change after construction, and converts
 * it to and from a JSON object keyed onid, tsid, sid, event_id, video_type and is_simulcast. The
 * JSON constructor and toJson are package-private, so only code in this package converts it.
 */
package com.norsavex.core.shared;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetEvent {

    private final int onid;
    private final int tsid;
    private final int sid;
    private final int eventId;
    private final int videoType;
    private final boolean isSimulcast;

    public TargetEvent(int onid, int tsid, int sid, int eventId, int videoType, boolean isSimulcast) {
        this.onid = onid;
        this.tsid = tsid;
        this.sid = sid;
        this.eventId = eventId;
        this.videoType = videoType;
        this.isSimulcast = isSimulcast;
    }

    /**
     * The three network ids use optInt, so a missing key reads as 0, while event_id, video_type
     * and is_simulcast use getters that throw JSONException when their key is absent.
     */
    TargetEvent(final JSONObject jsonTargetEvent) throws JSONException {
        onid = jsonTargetEvent.optInt("onid");
        tsid = jsonTargetEvent.optInt("tsid");
        sid = jsonTargetEvent.optInt("sid");
        eventId = jsonTargetEvent.getInt("event_id");
        videoType = jsonTargetEvent.getInt("video_type");
        isSimulcast = jsonTargetEvent.getBoolean("is_simulcast");
    }

    JSONObject toJson() throws JSONException {
        JSONObject jsonTargetEvent = new JSONObject();
        // Ids of 0 or below are left out, and reading that output back yields 0, so an event with
        // sid 0 survives a round trip unchanged.
        if (onid > 0) jsonTargetEvent.put("onid", onid);
        if (tsid > 0) jsonTargetEvent.put("tsid", tsid);
        if (sid > 0) jsonTargetEvent.put("sid", sid);
        jsonTargetEvent.put("event_id", eventId);
        jsonTargetEvent.put("video_type", videoType);
        jsonTargetEvent.put("is_simulcast", isSimulcast);

        return jsonTargetEvent;
    }

    public int getOnid() {
        return onid;
    }

    public int getTsid() {
        return tsid;
    }

    public int getSid() {
        return sid;
    }

    public int getEventId() {
        return eventId;
    }

    public int getVideoType() {
        return videoType;
    }

    public boolean getIsSimulcast() {
        return isSimulcast;
    }

}
