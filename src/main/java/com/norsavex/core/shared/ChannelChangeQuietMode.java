/*
 * Three int modes for channel changes; the annotation is kept only at source level.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChannelChangeQuietMode {
    int NORMAL = 0;
    int NORMAL_NO_UI_DISPLAY = 1;
    int QUIET = 2;
}
