/*
 * Maps a row of the page_title table, which holds a single titlePage string for a company and
 * service admin, with a database-generated id and audit fields inherited from AuditableDomain. It
 * uses the same persistence settings as Notification but has no body, and it is filled through
 * setters or the all-field constructor.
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
@Table(name = "page_title")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class PageTitle extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * No length is given, so the JPA default of 255 characters applies when the schema is
     * generated from this mapping.
     */
    @Column(name = "title_page")
    private String titlePage;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public String getTitlePage() {
        return titlePage;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setTitlePage(String titlePage) {
        this.titlePage = titlePage;
    }

    public PageTitle() {
    }

    /**
     * A null id marks a row that has not been saved yet, and the IDENTITY strategy fills it from
     * the database on insert.
     */
    public PageTitle(Long id, Long companyId, Long serviceAdminId, String titlePage) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.titlePage = titlePage;
    }
}
