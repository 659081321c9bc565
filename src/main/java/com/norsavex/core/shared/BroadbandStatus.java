package com.norsavex.core.shared;

/**
 * Constants for broadband status
 */
public class BroadbandStatus {

    /** No broadband network is available */
    public static final int BROADBAND_STATUS_NOT_AVAILABLE = 0;

    /** A broadband network is available */
    public static final int BROADBAND_STATUS_AVAILABLE = 1;

    /** The availability of broadband network is detected automatically */
    public static final int BROADBAND_STATUS_AUTO_DETECT = 2;

    /**
     * Holds only constants and is never instantiated.
     */
    private BroadbandStatus() {}
}
