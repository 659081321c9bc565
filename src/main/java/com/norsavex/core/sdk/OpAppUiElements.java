package com.norsavex.core.sdk;

/**
 * Definition of client UI element flags.
 */

public class OpAppUiElements  {
    // empty set of the settings.
    public static final int UI_TVMODE = 0x00;
    // epg.
    public static final int UI_EPG = 0x40;

    /**
     * Holds flag constants only. The private constructor prevents instances.
     */
    private OpAppUiElements() {
    }
}
