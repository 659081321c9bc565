/*
 * String constants naming the locations an application can start at. The private constructor
 * prevents instances.
 */
package com.norsavex.core.shared;

public class OpAppStartupLocation {

    private OpAppStartupLocation() {
    }

    public static final String TV = "";
    public static final String EPG = "opapp-epg";
    public static final String PVR = "opapp-pvr";
    public static final String SETTINGS = "opapp-settings";
}
