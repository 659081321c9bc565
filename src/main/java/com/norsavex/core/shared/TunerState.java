/*
 * Source-only annotation of five tuner states, numbered from UNKNOWN at 0 to ERROR at 4.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TunerState {

    int UNKNOWN = 0;
    int TUNED = 1;
    int LOCKED = 2;
    int UNLOCKED = 3;
    int ERROR = 4;
}
