/*
 * Maps a row of the company table: name, email, logo, favicon and domain, an owner id, a status
 * code, an API key, a login name, password and two hosts under be-prefixed columns, a staff role
 * id, a time zone, a mobile-app flag and a company type. Hibernate leaves null properties out of
 * inserts, which lets the time_zone column default take effect, while primitive fields are always
 * written. The email is checked against a pattern wherever the entity passes through Bean
 * Validation.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miritor.system.common.enumManage.CompanyType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.Pattern;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "company")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class Company extends AuditableDomain implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "owner_id", nullable = false)
    private String ownerId;

    @Column(name = "name", nullable = false)
    private String name;

    @Pattern(regexp = "^[a-zA-Z0-9.!#$%&'*+\\/=?^_`{|}~-]+@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")
    @Column(name = "email", nullable = false)
    private String email;

    @Column(name = "logo")
    private String logo;

    @Column(name = "domain")
    private String domain;

    /**
     * Primitive, so an unset status is written as 0 on insert.
     */
    @Column(name = "status", nullable = false, length = 11)
    private int status;

    @Column(name = "favicon")
    private String favicon;

    @Column(name = "api_key")
    private String apiKey;

    @Column(name = "be_login_name")
    private String beLoginName;

    @Column(name = "be_password")
    private String bePassword;

    @Column(name = "be_website_host")
    private String beWebsiteHost;

    @Column(name = "be_viewer_host")
    private String beViewerHost;

    @Column(name = "staff_role_id")
    private String staffRoleId;

    /**
     * As a String it may be null, and dynamic insert then omits the column so the database default
     * zone is stored; any value set here overrides that default.
     */
    @Column(name = "time_zone", columnDefinition = "varchar(255) default 'Asia/Tokyo' ")
    private String timeZone;

    /**
     * Primitive boolean, always written on insert; JSON uses the key is_support_mobile_app,
     * matching the setter's annotation.
     */
    @Column(name = "is_support_mobile_app", columnDefinition = "tinyint(1) default 0")
    @JsonProperty("is_support_mobile_app")
    private boolean isSupportMobileApp;

    /**
     * Stored by constant name, so CompanyType constants cannot be renamed without migrating
     * existing rows; a null type is left out of inserts.
     */
    @Column(name = "company_type")
    @Enumerated(EnumType.STRING)
    private CompanyType companyType;

    public Long getId() {
        return id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getLogo() {
        return logo;
    }

    public String getDomain() {
        return domain;
    }

    public int getStatus() {
        return status;
    }

    public String getFavicon() {
        return favicon;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getBeLoginName() {
        return beLoginName;
    }

    public String getBePassword() {
        return bePassword;
    }

    public String getBeWebsiteHost() {
        return beWebsiteHost;
    }

    public String getBeViewerHost() {
        return beViewerHost;
    }

    public String getStaffRoleId() {
        return staffRoleId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean isSupportMobileApp() {
        return isSupportMobileApp;
    }


    public CompanyType getCompanyType() {
        return companyType;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setOwnerId(final String ownerId) {
        this.ownerId = ownerId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setLogo(final String logo) {
        this.logo = logo;
    }

    public void setDomain(final String domain) {
        this.domain = domain;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setFavicon(final String favicon) {
        this.favicon = favicon;
    }

    public void setApiKey(final String apiKey) {
        this.apiKey = apiKey;
    }

    public void setBeLoginName(final String beLoginName) {
        this.beLoginName = beLoginName;
    }

    public void setBePassword(final String bePassword) {
        this.bePassword = bePassword;
    }

    public void setBeWebsiteHost(final String beWebsiteHost) {
        this.beWebsiteHost = beWebsiteHost;
    }

    public void setBeViewerHost(final String beViewerHost) {
        this.beViewerHost = beViewerHost;
    }

    public void setStaffRoleId(final String staffRoleId) {
        this.staffRoleId = staffRoleId;
    }

    public void setTimeZone(final String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Without this annotation Jackson would bind the setter to a property named supportMobileApp
     * instead of is_support_mobile_app.
     */
    @JsonProperty("is_support_mobile_app")
    public void setSupportMobileApp(final boolean isSupportMobileApp) {
        this.isSupportMobileApp = isSupportMobileApp;
    }

    public void setCompanyType(final CompanyType companyType) {
        this.companyType = companyType;
    }
}
