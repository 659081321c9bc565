/*
 * Integer priority levels as plain constants, ordered from 0 to 2.
 */
package com.norsavex.core.shared;

public class RendererPriority {
    public static final int WAIVED = 0;

    public static final int BOUND = 1;

    public static final int IMPORTANT = 2;
}
