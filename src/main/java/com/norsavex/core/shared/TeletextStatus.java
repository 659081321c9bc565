/*
 * Defines three int constants for teletext state, from unavailable (0) to active (2); the private
 * constructor blocks instantiation.
 */
package com.norsavex.core.shared;

public class TeletextStatus {
    private TeletextStatus() {}

    /*
     * Defines states of teletext status
     */

    public static final int TELETEXT_STATUS_UNAVAILABLE = 0;
    public static final int TELETEXT_STATUS_AVAILABLE = 1;
    public static final int TELETEXT_STATUS_ACTIVE = 2;
}
