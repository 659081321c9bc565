/*
 * Int constants 0 to 4 for an application's state. The private constructor keeps the class from
 * being instantiated.
 */
package com.norsavex.core.shared;

public class OpAppState {

    private OpAppState() {}

    public static final int BACKGROUND = 0;
    public static final int FOREGROUND = 1;
    public static final int TRANSIENT = 2;
    public static final int OVERLAID_FOREGROUND = 3;
    public static final int OVERLAID_TRANSIENT = 4;
}
