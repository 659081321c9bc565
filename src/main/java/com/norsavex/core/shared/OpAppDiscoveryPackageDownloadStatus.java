/*
 * Source-only int codes from 0 to 12 describing the outcome of fetching a discovered package. The
 * annotation groups the constants but leaves nothing behind at run time.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OpAppDiscoveryPackageDownloadStatus {
    int UNKNOWN = 0;
    int FAILED_ON_DNS_QUERY = 1;
    int FAILED_ON_XML_AIT_DOWNLOAD = 2;
    int FAILED_ON_XML_AIT_VALIDATION = 3;
    int FILTERED_OUT = 4;
    int FAILED_ON_PACKAGE_DOWNLOAD = 5;
    int FAILED_ON_PACKAGE_VALIDATION = 6;
    int FAILED_ON_INTEGRATION_APPROVAL = 7;
    int FAILED_ON_PACKAGE_RENAME = 8;
    int FAILED_BECAUSE_OF_DISCOVERY_ABORT = 9;
    int FAILED_BECAUSE_OF_DIFFERENT_VERSION_CHOICE = 10;
    /**
     * SUCCEED (11) and DOWNLOADED (12) are the only codes here that name neither a failure, an
     * unknown state nor a filtered-out package.
     */
    int SUCCEED = 11;
    int DOWNLOADED = 12;
}
