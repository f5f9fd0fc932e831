/*
 * Maps one row of custom_login, storing the titles for the email field and the password field for
 * one company and service admin. It has only the implicit no-argument constructor, so instances
 * are built through setters or by JPA when loading. Hibernate's dynamic insert and update send
 * only non-null columns on insert and only changed columns on update.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "custom_login")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class CustomLogin extends AuditableDomain implements Serializable {
    /**
     * The database assigns this key on insert, so it is null on a new instance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * company ID
     */
    @Column(name = "company_id", nullable = false)
    private Long companyId;

    /**
     * service_admin ID
     */
    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * Tên trường Email
     */
    @Column(name = "title_of_email_field", nullable = false)
    private String titleOfEmailField;

    /**
     * Tên trường password
     */
    @Column(name = "title_of_password_field", nullable = false)
    private String titleOfPasswordField;

    /*
     * getter
     */
    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public String getTitleOfEmailField() {
        return titleOfEmailField;
    }

    public String getTitleOfPasswordField() {
        return titleOfPasswordField;
    }

    /*
     * setter
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    /**
     * Both titles are NOT NULL columns with no declared default, so each must be set before a new
     * row is saved. A null title is left out of the insert and the database then rejects the row.
     */
    public void setTitleOfEmailField(final String titleOfEmailField) {
        this.titleOfEmailField = titleOfEmailField;
    }

    public void setTitleOfPasswordField(final String titleOfPasswordField) {
        this.titleOfPasswordField = titleOfPasswordField;
    }

}
