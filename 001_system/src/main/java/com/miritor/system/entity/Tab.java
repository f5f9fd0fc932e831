/*
 * Maps a row of search_tab: a titled tab with a status, a position and a type code, scoped to a
 * company and service admin. The entity name and table name differ, so JPQL queries use Tab while
 * native SQL uses search_tab. Hibernate writes only non-null or changed columns.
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

/**
 * DynamicInsert omits null properties, which here can only be id and title. DynamicUpdate lists
 * only changed columns.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "search_tab")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class Tab extends AuditableDomain implements Serializable {
    /**
     * The database assigns the key during insert, so id is null until the row is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    @Column(name = "title")
    private String title;

    /**
     * A primitive with no column default, so a new tab is stored with status 0 unless status is
     * set.
     */
    @Column(name = "status", nullable = false)
    private int status;

    /**
     * No unique constraint is declared here, so two tabs of one company may share a position. Any
     * ordering by it must break ties separately.
     */
    @Column(name = "ordinal_number", nullable = false)
    private int ordinalNumber;

    /**
     * columnDefinition only affects generated DDL. The primitive is always inserted, so an unset
     * type is stored as 0, not 1.
     */
    @Column(name = "type", nullable = false, columnDefinition = "integer default 1")
    private int type; // 1: cmp, 2: cmp group

    public Long getId() {
        return this.id;
    }

    public Long getCompanyId() {
        return this.companyId;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }

    public String getTitle() {
        return this.title;
    }

    public int getStatus() {
        return this.status;
    }

    public int getOrdinalNumber() {
        return this.ordinalNumber;
    }

    public int getType() {
        return this.type;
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

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setOrdinalNumber(final int ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public Tab() {
    }

    /**
     * Sets all seven columns in declaration order. Pass null as id for a new tab.
     */
    public Tab(final Long id, final Long companyId, final Long serviceAdminId, final String title, final int status, final int ordinalNumber, final int type) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.title = title;
        this.status = status;
        this.ordinalNumber = ordinalNumber;
        this.type = type;
    }
}
