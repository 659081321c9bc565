/*
 * Marks methods or fields in a way that is readable at runtime by reflection; mode holds one of
 * three constants and defaults to MODE_AUTO.
 */
package com.norsavex.core.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JavascriptInterface {
    int MODE_AUTO = 0;
    int MODE_ASYNC = 1;
    int MODE_SYNC = 2;

    int mode() default MODE_AUTO;
}
