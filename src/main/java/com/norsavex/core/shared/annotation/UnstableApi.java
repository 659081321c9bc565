package com.norsavex.core.shared.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Classes and methods marked with this annotation may change in any moment.
 *
 * Methods marked UnstableApi can be removed or behavior may change in any
 * moment.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface UnstableApi {

}
