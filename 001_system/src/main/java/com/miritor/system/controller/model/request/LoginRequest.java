/*
 * Holds the inputs of a login call as a mutable bean, filled either through the no-argument
 * constructor and setters or through the all-field constructor. Its Bean Validation annotations
 * reject a blank email or password hash and a login type outside 1 to 4, but only when a validator
 * is run on the object. The class itself checks nothing, and its getters and setters only store
 * and return values.
 */
package com.miritor.system.controller.model.request;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

/**
 * Login request model.
 */
public class LoginRequest {
    /**
     * NotBlank fails on null, empty or whitespace-only text; for a value of "  " the validated
     * value is not null, so the message reads "email is empty".
     */
    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String email;

    @NotBlank(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
    private String passwordHash;

    /**
     * Defaults to false when the request never sets it.
     */
    private boolean keepLogin;

    /**
     * Min and Max are inclusive, so 1, 2, 3 and 4 pass while 0 or 5 fail; since an int defaults to
     * 0, a request that never sets loginType fails the Min check.
     */
    @Min(value = 1, message = "{fieldName} min is {value}")
    @Max(value = 4, message = "{fieldName} max is {value}")
    private int loginType;

    /**
     * The domain and path fields carry no constraints and stay null unless set.
     */
    private String domain;

    private String path;

    /**
     * setEmail
     *
     * @param email
     */
    public void setEmail(final String email) {
        this.email = email;
    }

    /**
     * setPasswordHash
     *
     * @param passwordHash
     */
    public void setPasswordHash(final String passwordHash) {
        this.passwordHash = passwordHash;
    }

    /**
     * setKeepLogin
     *
     * @param keepLogin
     */
    public void setKeepLogin(final boolean keepLogin) {
        this.keepLogin = keepLogin;
    }

    /**
     * setLoginType
     *
     * @param loginType
     */
    public void setLoginType(final int loginType) {
        this.loginType = loginType;
    }

    /**
     * set domain
     *
     * @param domain
     */
    public void setDomain(final String domain) {
        this.domain = domain;
    }

    /**
     * set path.
     *
     * @param path
     */
    public void setPath(final String path) {
        this.path = path;
    }

    /**
     * Get email.
     *
     * @return
     */
    public String getEmail() {
        return email;
    }

    /**
     * Get password hash.
     *
     * @return
     */
    public String getPasswordHash() {
        return passwordHash;
    }

    /**
     * Get keep login information.
     *
     * @return
     */
    public boolean isKeepLogin() {
        return keepLogin;
    }

    /**
     * Get login type.
     *
     * @return
     */
    public int getLoginType() {
        return loginType;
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
     * get path.
     *
     * @return
     */
    public String getPath() {
        return path;
    }

    /**
     * Leaves every string null and loginType at 0, so the object fails validation until the
     * setters fill it.
     */
    public LoginRequest() {
    }

    /**
     * Constructor
     *
     * @param email
     * @param passwordHash
     * @param keepLogin
     */
    public LoginRequest(final String email, final String passwordHash, final boolean keepLogin, final int loginType,
                        final String domain, final String path) {
        // Stores the arguments as given, with no check against the field constraints.
        this.email = email;
        this.passwordHash = passwordHash;
        this.keepLogin = keepLogin;
        this.loginType = loginType;
        this.domain = domain;
        this.path = path;
    }
}
