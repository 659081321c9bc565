package com.norsavex.core.shared;

/**
 * Error identificators for errors of onApplicationLaunchError
 */
public @interface ApplicationLaunchError {

    /** Any other reason an application launch error occurs */
    int GENERIC = 0;

    /** There was an error parsing AIT data */
    int AIT_PARSING = 1;

    /** The application is not available */
    int NOT_AVAILABLE = 2;

    /** The user aborted the channel change */
    int USER_ABORT = 3;
}
