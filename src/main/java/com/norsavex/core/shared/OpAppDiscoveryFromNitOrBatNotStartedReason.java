/*
 * Two source-only int codes, 0 and 1, giving the reason discovery from the NIT or BAT did not
 * start.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OpAppDiscoveryFromNitOrBatNotStartedReason {
    int BAT_NOT_FOUND = 0;
    int URI_LINKAGE_DESCRIPTOR_NOT_FOUND = 1;
}
