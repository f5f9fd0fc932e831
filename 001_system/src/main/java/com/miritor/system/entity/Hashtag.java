/*
 * Maps one hashtag in the hash_tag table: its text value and an ordinal number for one company and
 * service admin. It is keyed by a String id from the same custom generator that HashTagSetting
 * uses, and dynamic insert and update limit the SQL to non-null and changed columns.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "hash_tag")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class Hashtag extends AuditableDomain implements Serializable {

    /**
     * Assigned by IDGenerator when the entity is persisted; at most 32 characters long and never
     * part of an UPDATE statement.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy =
            "com.miritor.system.common.util.IDGenerator")
    @Column(name = "id", length = 32, nullable = false, updatable = false)
    private String id;

    /**
     * Nullable, so a hashtag row may be saved with no text.
     */
    @Column(name = "value")
    private String value;

    /**
     * Primitive int, so a hashtag whose position was never set is stored with ordinal 0 and the
     * column is always written on insert.
     */
    @Column(name = "ordinal_number", nullable = false)
    private int ordinalNumber;

    /**
     * Both owner ids are required columns, so persisting this entity with either one null fails.
     */
    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    public String getId() {
        return this.id;
    }

    public String getValue() {
        return this.value;
    }

    public int getOrdinalNumber() {
        return this.ordinalNumber;
    }

    public Long getCompanyId() {
        return this.companyId;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public void setOrdinalNumber(final int ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }
}
