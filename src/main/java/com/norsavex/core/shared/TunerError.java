/*
 * Source-only annotation of three tuner error codes, where 0 means no error.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TunerError {

    int NO_ERROR = 0;
    int UNKNOWN_ERROR = 1;
    int TUNER_OVERCURRENT = 2 ;
}
