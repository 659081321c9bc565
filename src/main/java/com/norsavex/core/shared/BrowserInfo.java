package com.norsavex.core.shared;

import android.os.Bundle;

import com.norsavex.core.shared.annotation.UnstableApi;

/**
 * Stores and retrieves custom information for the browser.<br>
 * Used to pass different options to the browser/player to be used and
 * to retrieve data from underlying components
 */
public class BrowserInfo {
    /** Postpone disposing rendering target timeout, in ms **/
    public static final String RENDERING_TARGET_DISPOSE_DELAY = "rendering-target-dispose-delay";

    /** Key to enable broadcast player */
    public static final String BROADCAST_PLAYER = "broadcast-player";

    /** Key to enable managing broadcast resources by application */
    public static final String BROADCAST_RESOURCE_MANAGEMENT = "broadcast-resource-management";

    /** Enable rerouting HbbTV playback calls */
    public static final String HBBTV_CALL_REROUTING = "hbbtv-call-rerouting";

    /** Key to enable rerouting broadcast channel tuning/video rect */
    public static final String BROADCAST_RECT_REROUTING = "broadcast-rect-rerouting";

    /** Key to enable rerouting filtering broadcast channel stream to a pid */
    public static final String BROADCAST_PID_FILTER_REROUTING = "broadcast-pid-filter-rerouting";

    /** Enables the broadcast playback to manage events deletion based on the version/update feature */
    public static final String EPG_EVENTS_DELETION_BASED_ON_VERSION = "epg-events-deletion-based-on-version";

    /** Name of the tuner */
    public static final String TUNER_NAME = "tuner-name";

    /** Get used Chromium version value */
    public static final String CHROMIUM_VERSION = "chromium-version";

    /** Enables verbose EPG logging */
    public static final String VERBOSE_EPG_LOGGING = "verbose-epg-logging";

    /** Use Android TextureView
     *  for an integrated display mode (rendering target is a part of application layout)
     *  instead of SurfaceView (hole punching under application UI)
     */
    public static final String USE_TEXTURE_VIEW = "use-texture-view";

    /** Use Android TextureView only for playing video */
    public static final String USE_TEXTURE_VIEW_FOR_VIDEO = "use-texture-view-for-video";

    /** Enable MCP integration */
    public static final String MCP_INTEGRATION = "mcp-integration";

    /** Indicates the device supports offline images context */
    public static final String OFFLINE_IMAGE_CONTEXTS = "offline-image-contexts";

    /**
     * The bundle is kept by reference, not copied, so later changes to it are seen by every
     * getter. It must not be null, because each getter reads it directly.
     */
    private Bundle extras;

    public BrowserInfo(Bundle bundle) {
        extras = bundle;
    }

    /**
     * Retrieves disposing rendering target timeout, in ms.
     */
    public int getRenderingTargetDisposeDelay() {
        // An absent key gives 0, i.e. no postponed disposal.
        if (extras.containsKey(RENDERING_TARGET_DISPOSE_DELAY))
            return extras.getInt(RENDERING_TARGET_DISPOSE_DELAY);
        else
            return 0;
    }

    /**
     * Returns whether the broadcast player is enabled
     */
    public boolean isBroadcastPlayerEnabled() {
        // Bundle.getBoolean returns false for an absent key, so this flag and the other flag
        // getters are off unless the key is explicitly set to true.
        return extras.getBoolean(BROADCAST_PLAYER);
    }

    /**
     * Tells the browser whether to rely on host for resource management
     */
    public boolean isBroadcastResourceManagementEnabled() {
        return extras.getBoolean(BROADCAST_RESOURCE_MANAGEMENT);
    }

    /**
     * Returns whether HbbTV call rerouting is enabled
     */
    public boolean isHbbtvCallReroutingEnabled() {
        return extras.getBoolean(HBBTV_CALL_REROUTING);
    }

    /**
     * Returns whether broadcast rect rerouting is enabled
     */
    public boolean isBroadcastRectReroutingEnabled() {
        return extras.getBoolean(BROADCAST_RECT_REROUTING);
    }

    /**
     * Returns whether rerouting of the broadcast stream filtered to a PID is enabled
     */
    public boolean isPidFilterReroutingEnabled() {
        return extras.getBoolean(BROADCAST_PID_FILTER_REROUTING);
    }

    /**
     * Enables the broadcast playback to manage events deletion based on the version/update feature
     */
    public boolean isEpgEventsDeletionBasedOnVersionEnabled() {
        return extras.getBoolean(EPG_EVENTS_DELETION_BASED_ON_VERSION);
    }

    /**
     * Returns whether verbose EPG logging is enabled
     */
    public boolean isVerboseEpgLoggingEnabled() {
        return extras.getBoolean(VERBOSE_EPG_LOGGING);
    }

    /**
     * Enables Android TextureView usage
     */
    public boolean isUseTextureViewEnabled() {
        return extras.getBoolean(USE_TEXTURE_VIEW);
    }

    /**
     * Enables Android TextureView usage for video
     */
    public boolean isUseTextureViewForVideoEnabled() {
        return extras.getBoolean(USE_TEXTURE_VIEW_FOR_VIDEO);
    }

    /**
     * Returns whether MCP integration is enabled
     */
    public boolean isMcpEnabled() {
        return extras.getBoolean(MCP_INTEGRATION);
    }

    /**
     * Returns the tuner name, or "Unknown" if not set
     */
    public String getTunerName() {
        // The "Unknown" fallback applies only when the key is absent. A key that is present but
        // mapped to null returns null.
        if (extras.containsKey(TUNER_NAME)) {
            return extras.getString(TUNER_NAME);
        }
        return "Unknown";
    }

    /**
     * Returns the Chromium version
     */
    public String getChromiumVersion() {
        // Same rule as the tuner name: "Unknown" only when the key is absent, and null if it is
        // stored as null.
        if (extras.containsKey(CHROMIUM_VERSION)) {
            return extras.getString(CHROMIUM_VERSION);
        } else {
            return "Unknown";
        }
    }

    /**
     * Indicates the device is compatible with offline image contexts.
     */
    @UnstableApi
    public boolean getOfflineImageContexts() {
        // The explicit false matches the default, so an absent key reports no support.
        return extras.getBoolean(OFFLINE_IMAGE_CONTEXTS, false);
    }
}
