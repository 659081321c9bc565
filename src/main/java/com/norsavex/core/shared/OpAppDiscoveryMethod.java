/*
 * Defines discovery methods as single-bit flags, from 1 up to 32, plus masks that OR several of
 * those flags together. The private constructor prevents instances.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OpAppDiscoveryMethod {

    private OpAppDiscoveryMethod() {
    }

    /**
     * Type has no members and no constants are attached to it, so it can only tag int values in
     * source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }

    public static final int FQDN_IN_BROADCAST_NIT_OR_BAT = 1;

    public static final int URI_IN_BROADCAST_NIT_OR_BAT = 1 << 1;

    public static final int URI_IN_CICAM_NIT = 1 << 2;

    public static final int DIRECT_FQDN = 1 << 3;

    public static final int DIRECT_URI = 1 << 4;

    public static final int DEFAULT_FQDN = 1 << 5;

    /**
     * DEFAULT_MASK is 1 | 2 | 32, which is 35.
     */
    public static final int DEFAULT_MASK = FQDN_IN_BROADCAST_NIT_OR_BAT |
            URI_IN_BROADCAST_NIT_OR_BAT | DEFAULT_FQDN;

    public static final int BINARY_AIT_MASK = URI_IN_BROADCAST_NIT_OR_BAT;

    /**
     * XML_AIT_MASK contains every flag except URI_IN_BROADCAST_NIT_OR_BAT: 1 | 4 | 8 | 16 | 32 is
     * 61. Together with BINARY_AIT_MASK, which is 2, it splits the six flags with no overlap.
     */
    public static final int XML_AIT_MASK = FQDN_IN_BROADCAST_NIT_OR_BAT | URI_IN_CICAM_NIT
            | DIRECT_FQDN | DIRECT_URI | DEFAULT_FQDN;
}
