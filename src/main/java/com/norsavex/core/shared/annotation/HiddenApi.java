package com.norsavex.core.shared.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the following method as not being public API. The method can be
 * removed or changed in any moment. Public API can not call the marked
 * method. The method is designed for internal use only.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface HiddenApi {

}
