/*
 * Three int constants, 0 to 2, for application types. The class cannot be instantiated.
 */
package com.norsavex.core.shared;

public class OpAppType {

    private OpAppType() {}

    public static final int PRIVILEGED = 0;
    public static final int OPERATOR_SPECIFIC = 1;
    public static final int HD_PLUS = 2;
}
