/*
 * Describes a capture permission request for an origin. The subclass supplies grant and deny, and
 * the constructor derives the resource list once from two flags.
 */
package com.norsavex.core.sdk;

import java.util.ArrayList;

public abstract class PermissionRequest {
    /**
     * Resource belonging to VIDEO CAPTURE.
     */
    public static final String RESOURCE_VIDEO_CAPTURE = "com.norsavex.core.resource.VIDEO_CAPTURE";

    /**
     * Resource belonging to AUDIO CAPTURE.
     */
    public static final String RESOURCE_AUDIO_CAPTURE = "com.norsavex.core.resource.AUDIO_CAPTURE";

    private String origin;
    private String[] resources;

    PermissionRequest(String origin, boolean withVideo, boolean withMicrophone) {
        this.origin = origin;
        ArrayList<String> list = new ArrayList<>();
        if (withVideo) list.add(RESOURCE_VIDEO_CAPTURE);
        if (withMicrophone) list.add(RESOURCE_AUDIO_CAPTURE);
        // Order is video then audio. Both flags give {VIDEO_CAPTURE, AUDIO_CAPTURE}, only the
        // microphone gives {AUDIO_CAPTURE}, and neither gives an empty array.
        resources = list.toArray(new String[list.size()]); 
    }

    public String getOrigin() {
        return origin;
    }

    public String[] getResources() {
        return resources;
    }

    /**
    * Call this method to grant access to the resource(resources). 
    */
    public abstract void grant();

    /** Call this method to deny access to the resource(resources). */
    public abstract void deny();
}
