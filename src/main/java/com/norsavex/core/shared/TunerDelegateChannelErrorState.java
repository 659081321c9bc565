/*
 * Lists channel error codes in a source-only annotation whose int constants run from 0 to 12 in
 * declaration order, plus UNIDENTIFIED at 100.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TunerDelegateChannelErrorState {

    int CHANNEL_NOT_SUPPORTED = 0;
    /**
     * Each value is the previous one plus 1, so inserting a constant shifts every later code;
     * CHANNEL_NOT_FOUND, twelve steps after 0, equals 12.
     */
    int CANNOT_TUNE_TO_STREAM = CHANNEL_NOT_SUPPORTED + 1;
    int LOCKED_BY_OTHER_OBJECT = CANNOT_TUNE_TO_STREAM + 1;
    int PARENTAL_LOCK_ON_CHANNEL = LOCKED_BY_OTHER_OBJECT + 1;
    int ENCRYPTED_CHANNEL = PARENTAL_LOCK_ON_CHANNEL + 1;
    int UNKNOWN_CHANNEL = ENCRYPTED_CHANNEL + 1;
    int CHANNEL_SWITCH_INTERRUPTED = UNKNOWN_CHANNEL + 1;
    int CANNOT_CHANGE_BECAUSE_OF_RECORDING = CHANNEL_SWITCH_INTERRUPTED + 1;
    int CANNOT_RESOLVE_URI = CANNOT_CHANGE_BECAUSE_OF_RECORDING + 1;
    int INSUFFICIENT_BANDWIDTH = CANNOT_RESOLVE_URI + 1;
    int CANNOT_NEXT_OR_PREV = INSUFFICIENT_BANDWIDTH + 1;
    int INSUFFICIENT_RESOURCES = CANNOT_NEXT_OR_PREV + 1;
    int CHANNEL_NOT_FOUND = INSUFFICIENT_RESOURCES + 1;
    int UNIDENTIFIED = 100;
}
