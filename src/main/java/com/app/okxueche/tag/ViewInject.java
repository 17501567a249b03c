/*
 * Declares a field-only annotation that is kept at runtime so reflection can read its int value,
 * which defaults to 0.
 */
package com.app.okxueche.tag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View注入
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

    int value() default 0;

}
