/*
 * Holds the profile int constants. PROFILE_OPAPP_1_1_1, with value 0, is the only one, and the
 * private constructor prevents instances.
 */
package com.norsavex.core.shared;

public class OpAppProfile {

    private OpAppProfile() {
    }

    public static final int PROFILE_OPAPP_1_1_1 = 0;
}
