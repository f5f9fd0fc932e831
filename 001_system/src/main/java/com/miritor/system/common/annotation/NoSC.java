package com.miritor.system.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * No special characters: only letters, digits, spaces, underscores and hyphens (see SCValidator).
 */
@Documented
@Constraint(validatedBy = SCValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface NoSC {
    String message() default "{fieldName} must not contain special characters";
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};
}
