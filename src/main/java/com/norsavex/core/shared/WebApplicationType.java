/*
 * Lists three web application types as int constants, with 0 meaning undefined; the class cannot
 * be instantiated.
 */
package com.norsavex.core.shared;

public class WebApplicationType {

    public static final int WEB_APPLICATION_TYPE_UNDEFINED = 0;
    public static final int WEB_APPLICATION_TYPE_CSP = 1;
    public static final int WEB_APPLICATION_TYPE_HBBTV = 2;

    private WebApplicationType() {}
}
