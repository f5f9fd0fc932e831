/*
 * Implements the NoSC constraint by matching the whole string against a precompiled pattern. Null
 * is accepted without matching, and because the pattern uses *, an empty string also passes.
 */
package com.miritor.system.common.annotation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * Validates that a value contains only letters, digits, spaces, underscores and hyphens
 */
public class SCValidator implements ConstraintValidator<NoSC, String> {

	private static final Pattern VALID_SC = Pattern.compile("^[A-Za-z0-9 _-]*$");
	
    @Override
    public void initialize(NoSC constraintAnnotation) {
    }
    
    @Override
    public boolean isValid(String phoneField, ConstraintValidatorContext cxt) {
    	
    	if ( phoneField== null) {
			return true;
		}
    	
    	Matcher matcher = VALID_SC.matcher(phoneField);
    	return matcher.matches();
    }

}
