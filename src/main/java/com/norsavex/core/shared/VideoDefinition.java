/*
 * Source-only annotation of video definition levels, from UNKNOWN at 0 through SD and HD to UHD at
 * 3.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VideoDefinition
{
    int UNKNOWN = 0;
    int SD = 1;
    int HD = 2;
    int UHD = 3;
}
