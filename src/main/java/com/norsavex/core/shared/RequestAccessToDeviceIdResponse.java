package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RequestAccessToDeviceIdResponse {
    /**
     * Source-only marker with no members; it does not restrict which ints callers pass.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    public static final int DEVICE_ID_VAL_USER_APPROVAL_DENIED = 0;      // User denied permission
    public static final int DEVICE_ID_VAL_USER_SETTINGS_DENIED = 1;      // Permission denied by settings
    public static final int DEVICE_ID_VAL_MANUFACTURER_DENIED  = 2;      // Permission denied by manufacturer
}
