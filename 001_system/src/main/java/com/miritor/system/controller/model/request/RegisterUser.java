/*
 * Carries the authorization value and domain of a registration call. Both fields must be non-blank
 * under Bean Validation, which is checked only when a validator runs on the object.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.NotBlank;

/**
 * RegisterUser model.
 */
public class RegisterUser {
    /**
     * A whitespace-only value fails as well and is reported as "empty", not "null".
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String authorization;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String domain;

    /**
     * GetAuthorization.
     *
     * @return
     */
    public String getAuthorization() {
        return authorization;
    }

    /**
     * Get domain.
     *
     * @return
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Set authorization.
     *
     * @param authorization
     */
    public void setAuthorization(final String authorization) {
        this.authorization = authorization;
    }

    /**
     * Set domain.
     *
     * @param domain
     */
    public void setDomain(final String domain) {
        this.domain = domain;
    }

    /**
     * Leaves both fields null, so both NotBlank checks fail until the setters fill them.
     */
    public RegisterUser() {
    }

    /**
     * Constructor
     *
     * @param authorization
     */
    public RegisterUser(final String authorization, final String domain) {
        // Stores the arguments as given, without validating them.
        this.authorization = authorization;
        this.domain = domain;
    }
}
