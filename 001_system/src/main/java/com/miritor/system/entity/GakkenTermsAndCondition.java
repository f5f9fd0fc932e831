/*
 * Maps a terms-and-conditions record: one text body plus a status code for one company and service
 * admin. The body column is declared TEXT, so when the schema is generated from this mapping it is
 * not held to the default varchar length that Hibernate gives other String columns.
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
@Table(name = "gakken_terms_and_condition")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class GakkenTermsAndCondition extends AuditableDomain implements Serializable {

    /**
     * Identity key: null until the database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * Primitive, so it is never null and always written on insert; an unset status is 0.
     */
    @Column(name = "status", length = 11, nullable = false)
    private int status;

    @Column(name = "terms_and_condition", columnDefinition="TEXT")
    private String termsAndCondition;

    public Long getId() {
        return this.id;
    }

    public Long getCompanyId() {
        return this.companyId;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }

    public int getStatus() {
        return this.status;
    }

    public String getTermsAndCondition() {
        return this.termsAndCondition;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    /**
     * Stored as given. A null body is left out of a new row's insert, and on an existing row it
     * writes NULL if it changed.
     */
    public void setTermsAndCondition(final String termsAndCondition) {
        this.termsAndCondition = termsAndCondition;
    }
}
