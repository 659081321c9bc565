package com.norsavex.core.shared.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Components marked with this annotation guarantee backward compatibility.
 * Methods marked StableFvpApi can not be removed, behavior can not be changed
 * in an incompatible way.
 *
 * Methods marked StableFvpApi can be called only from FVP.
 *
 * Classes marked StableFvpApi can be created only from FVP instances.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface StableFvpApi {

}
