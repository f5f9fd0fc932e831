/*
 * Maps one row of sort_field, scoped to a company and a service admin, with a position, an int
 * field code, a title, a type code and three default flags. Hibernate persists it and Jackson
 * reads and writes it as JSON. Two of the flags travel under explicit snake_case JSON keys. Every
 * int and boolean column is primitive, so an instance never holds null in them.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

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
 * DynamicInsert leaves null properties out of the INSERT, and DynamicUpdate lists only changed
 * columns in the UPDATE. Primitive fields are never null, so they are always written.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "sort_field")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class SortField extends AuditableDomain implements Serializable {
    /**
     * The database assigns the key during insert, so id stays null on a new instance until it is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * As a primitive int, an unset position is stored as 0 rather than failing the NOT NULL rule.
     */
    @Column(name = "ordinal_number", nullable = false)
    private int ordinalNumber;

    /**
     * A plain int code; no range or meaning is checked in this class.
     */
    @Column(name = "field", nullable = false)
    private int field;

    @Column(name = "title", nullable = false)
    private String title;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * columnDefinition only shapes generated DDL. Because the field is primitive and therefore
     * always inserted, an unset type is written as 0, and the default of 1 applies only to rows
     * inserted some other way.
     */
    @Column(name = "type", nullable = false, columnDefinition = "integer default 1")
    private int type; // 1: cmp, 2: cmp group

    /**
     * It has no JsonProperty, unlike the two flags below, so Jackson takes its JSON name from the
     * isDefault and setDefault accessors.
     */
    @Column(name = "is_default", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean isDefault;

    /**
     * The snake_case key is declared on this field and on setSortFieldDefault, so JSON input under
     * is_sort_field_default reaches the setter.
     */
    @JsonProperty("is_sort_field_default")
    @Column(name = "is_sort_field_default", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean isSortFieldDefault;

    @JsonProperty("is_acs_default")
    @Column(name = "is_acs_default", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean isAcsDefault;

    public Long getId() {
        return this.id;
    }

    public int getOrdinalNumber() {
        return this.ordinalNumber;
    }

    public int getField() {
        return this.field;
    }

    public String getTitle() {
        return this.title;
    }

    public Long getCompanyId() {
        return this.companyId;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }

    public int getType() {
        return this.type;
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    public boolean isSortFieldDefault() {
        return this.isSortFieldDefault;
    }

    public boolean isAcsDefault() {
        return this.isAcsDefault;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setOrdinalNumber(final int ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public void setField(final int field) {
        this.field = field;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setDefault(final boolean isDefault) {
        this.isDefault = isDefault;
    }

    @JsonProperty("is_sort_field_default")
    public void setSortFieldDefault(final boolean isSortFieldDefault) {
        this.isSortFieldDefault = isSortFieldDefault;
    }

    @JsonProperty("is_acs_default")
    public void setAcsDefault(final boolean isAcsDefault) {
        this.isAcsDefault = isAcsDefault;
    }

    public SortField() {
    }

    /**
     * The three trailing booleans are positional (isDefault, isSortFieldDefault, isAcsDefault), so
     * swapping two of them still compiles. Pass null as id for a row not yet stored, because the
     * key comes from the database.
     */
    public SortField(final Long id, final int ordinalNumber, final int field, final String title, final Long companyId, final Long serviceAdminId, final int type, final boolean isDefault, final boolean isSortFieldDefault, final boolean isAcsDefault) {
        this.id = id;
        this.ordinalNumber = ordinalNumber;
        this.field = field;
        this.title = title;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.type = type;
        this.isDefault = isDefault;
        this.isSortFieldDefault = isSortFieldDefault;
        this.isAcsDefault = isAcsDefault;
    }
}
