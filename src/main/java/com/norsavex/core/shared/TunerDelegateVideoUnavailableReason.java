/*
 * Source-only annotation of reasons video is unavailable, each the previous value plus 1, running
 * from UNKNOWN at 0 to ENCRYPTED_CHANNEL at 7; reordering the lines renumbers them.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TunerDelegateVideoUnavailableReason
{
    int UNKNOWN = 0;
    int TUNING = UNKNOWN + 1;
    int WEAK_SIGNAL = TUNING + 1;
    int BUFFERING = WEAK_SIGNAL + 1;
    int AUDIO_ONLY = BUFFERING + 1;
    int NO_RESOURCES = AUDIO_ONLY + 1;
    int PARENTAL_RATING_LOCK = NO_RESOURCES + 1;
    int ENCRYPTED_CHANNEL = PARENTAL_RATING_LOCK + 1;
}
