/*
 * Maps the header table: a status code plus text and background colors for one company and service
 * admin. Dynamic insert writes only non-null columns and dynamic update writes only changed ones,
 * so leaving a color null on a new header lets any database default for that column apply.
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
@Table(name = "header")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class Header extends AuditableDomain implements Serializable {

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

    /**
     * Both colors are free strings with no format check here, stored exactly as set.
     */
    @Column(name = "background_color")
    private String backgroundColor;

    @Column(name = "color")
    private String color;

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

    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    public String getColor() {
        return this.color;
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

    public void setBackgroundColor(final String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setColor(final String color) {
        this.color = color;
    }
}
