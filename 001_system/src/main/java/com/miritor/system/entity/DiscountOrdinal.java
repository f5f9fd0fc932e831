/*
 * Maps one row of the discount_ordinal table, pairing a discount value with an ordinal position
 * for one company and service admin, plus a status code. Hibernate reads and writes the private
 * fields through the JPA annotations. The getters and setters only copy values in and out with no
 * checks, so any range rule for discount or ordinal has to be kept by callers. Dynamic insert and
 * update make Hibernate write only non-null columns on insert and only changed columns on update.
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
@Table(name = "discount_ordinal")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class DiscountOrdinal extends AuditableDomain implements Serializable {

    /**
     * The database assigns this key on insert (identity column), so it stays null on a new object
     * until the row is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * discount, ordinal and status are primitive ints: an unset value is 0, never null, so dynamic
     * insert always includes them.
     */
    @Column(name = "discount", nullable = false)
    private int discount;

    @Column(name = "ordinal", nullable = false)
    private int ordinal;

    @Column(name = "status", nullable = false)
    private int status;

    public Long getId() {
        return this.id;
    }

    public Long getCompanyId() {
        return this.companyId;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }

    public int getDiscount() {
        return this.discount;
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    public int getStatus() {
        return this.status;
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

    public void setDiscount(final int discount) {
        this.discount = discount;
    }

    public void setOrdinal(final int ordinal) {
        this.ordinal = ordinal;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    /**
     * No-argument constructor that JPA needs to create instances when it loads rows.
     */
    public DiscountOrdinal() { }

    /**
     * Sets every field at once; for a new row pass a null id, since the database generates it on
     * insert.
     */
    public DiscountOrdinal(final Long id, final Long companyId, final Long serviceAdminId, final int discount, final int ordinal, final int status) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.discount = discount;
        this.ordinal = ordinal;
        this.status = status;
    }

}
