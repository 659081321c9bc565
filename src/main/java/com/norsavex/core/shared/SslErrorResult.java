/*
 * Source-only annotation whose three int constants name outcomes for handling an SSL error.
 */
package com.norsavex.core.shared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SslErrorResult {
    int CANCEL = 0;
    int CONTINUE = 1;
    int DENY = 2;
}
