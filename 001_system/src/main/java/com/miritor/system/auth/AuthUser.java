/*
 * Holds the signed-in user's identity and settings as a Spring Security UserDetails.
 * UserDetailsServiceImpl builds it, and AuthSessionResolver reads it back as the security
 * principal. The identity fields are final and set once by the constructor. role, systemRole,
 * lang, cardNumber and isMobileApp are not final, but they have only getters. The account-expiry,
 * lock, credential-expiry and enabled checks all return true, so Spring Security never refuses
 * this user on those grounds.
 */
package com.miritor.system.auth;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.miritor.system.common.util.Constant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class AuthUser implements UserDetails {

    private final Long id;
    private final Long companyId;
    private final Long serviceAdminId;
    private final String email;
    private final String username;
    private final String password;
    private final String fullName;
    /**
     * Boxed Boolean, so it stays null if the constructor was given null.
     */
    private Boolean isMobileApp;

    private String role;

    private Constant.SystemRole systemRole;
    private String lang;
    private String cardNumber;

    public AuthUser(Long id, Long companyId, Long serviceAdminId, String email, String username, String password,
                    String fullName, String role, Constant.SystemRole systemRole, String lang, String cardNumber, Boolean isMobileApp) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.email = email;
        this.username = username;
        this.password = password;
        this.fullName = fullName;
        this.role = role;
        this.systemRole = systemRole;
        this.lang = lang;
        this.cardNumber = cardNumber;
        this.isMobileApp = isMobileApp;
    }

    /**
     * Username, password and the status flags are kept out of Jackson JSON output. getAuthorities
     * and the other getters are still serialized.
     */
    @JsonIgnore
    @Override
    public String getUsername() {
        return username;
    }

    @JsonIgnore
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @JsonIgnore
    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @JsonIgnore
    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @JsonIgnore
    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        List<GrantedAuthority> authorities = new ArrayList<>();
        // Gives exactly one authority, the role string as stored. SimpleGrantedAuthority throws
        // IllegalArgumentException for a null or empty role.
        authorities.add(new SimpleGrantedAuthority(role));
        return authorities;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public Boolean getIsMobileApp() {
        return isMobileApp;
    }

    public String getRole() {
        return role;
    }

    public Constant.SystemRole getSystemRole() {
        return systemRole;
    }

    public String getLang() {
        return lang;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
