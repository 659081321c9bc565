/*
 * Source-only annotation of feature levels numbered 0 to 3 in declaration order, each one the
 * previous value plus 1.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TunerDelegateEnabledFeatures {

    int NONE = 0;
    int BROADCAST_RECT_ONLY = NONE + 1;
    int BROADCAST_RECT_ONLY_WITHOUT_TUNER_CONTROL = BROADCAST_RECT_ONLY + 1;
    int ALL = BROADCAST_RECT_ONLY_WITHOUT_TUNER_CONTROL + 1;
}
