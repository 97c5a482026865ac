/*
 * Declares a parameter annotation kept at run time, holding one string name that is empty unless
 * given.
 */
package com.yixia.videoeditor.commom.net.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface NamedParam {

    String value() default "";

}
