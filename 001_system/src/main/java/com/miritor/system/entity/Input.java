/*
 * Maps one row of the input table. The row holds a company and service admin owner, an integer
 * status, and optional styling values: border colour, height and font size. Hibernate persists it
 * and Jackson converts it through the plain getters and setters.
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
 * Only non-null columns are inserted and only changed columns are updated. Null height, fontSize
 * or borderColor values are therefore left to the column defaults.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "input")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class Input extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * A primitive int, so it is 0 until set and always inserted. The length attribute has no
     * effect on a numeric column.
     */
    @Column(name = "status", nullable = false, length = 11)
    private int status;

    @Column(name = "border_color")
    private String borderColor;

    /**
     * The height and fontSize fields are Integer wrappers, so they may be null to mean "not set".
     * The int fields above cannot be null.
     */
    @Column(name = "height")
    private Integer height;

    @Column(name = "font_size")
    private Integer fontSize;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public int getStatus() {
        return status;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getFontSize() {
        return fontSize;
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

    public void setBorderColor(final String borderColor) {
        this.borderColor = borderColor;
    }

    public void setHeight(final Integer height) {
        this.height = height;
    }

    public void setFontSize(final Integer fontSize) {
        this.fontSize = fontSize;
    }
}
