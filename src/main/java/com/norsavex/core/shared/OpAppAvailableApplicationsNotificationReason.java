/*
 * Source-only int codes from 0 to 4 giving the reason a notification of available applications is
 * sent. Only the int values reach the compiled code.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OpAppAvailableApplicationsNotificationReason {
    int INIT = 0;

    int BROADBAND_DISCOVERY_FINISHED = 1;

    int DSMCC_DISCOVERY_FINISHED = 2;

    int NEWER_VERSION_LAUNCH_FAILED = 3;

    int UNINSTALLATION_FINISHED = 4;
}
