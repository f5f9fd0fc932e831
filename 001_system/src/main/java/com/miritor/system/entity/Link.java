/*
 * Maps one row of the link table. A link belongs to a company, a service admin and a footer
 * record. It carries integer status, link-type and position codes, an optional ordinal for
 * ordering, and display values: colour, URL, label and font size. Hibernate persists the annotated
 * fields, and Jackson reads and writes them through plain getters and setters.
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
 * Only non-null properties are inserted and only changed ones updated. A null ordinalNumber,
 * colour, URL, label or fontSize is therefore omitted from the insert.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "link")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class Link extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * The footerId field is a required reference held as a raw id, not a mapped association. No
     * join is performed, and any check that the footer exists happens in the database schema, if
     * anywhere.
     */
    @Column(name = "footer_id", nullable = false)
    private Long footerId;

    @Column(name = "status", nullable = false, length = 11)
    private int status;

    /**
     * The typeLink and positionLink fields are primitive ints. They default to 0 and are always
     * inserted. The length attribute does not constrain numeric columns.
     */
    @Column(name = "type_link", nullable = false, length = 11)
    private int typeLink;

    /**
     * An Integer, so a link can exist without an ordinal. Code that sorts by it must allow for
     * null.
     */
    @Column(name = "ordinal_number")
    private Integer ordinalNumber;

    @Column(name = "color")
    private String color;

    /**
     * No length is given, so Hibernate's generated schema uses its default string length of 255
     * characters for the URL column.
     */
    @Column(name = "url")
    private String url;

    @Column(name = "label")
    private String label;

    @Column(name = "font_size")
    private Integer fontSize;

    @Column(name = "position_link", nullable = false, length = 11)
    private int positionLink;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public Long getFooterId() {
        return footerId;
    }

    public int getStatus() {
        return status;
    }

    public int getTypeLink() {
        return typeLink;
    }

    public Integer getOrdinalNumber() {
        return ordinalNumber;
    }

    public String getColor() {
        return color;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public int getPositionLink() {
        return positionLink;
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

    public void setFooterId(final Long footerId) {
        this.footerId = footerId;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setTypeLink(final int typeLink) {
        this.typeLink = typeLink;
    }

    public void setOrdinalNumber(final Integer ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setFontSize(final Integer fontSize) {
        this.fontSize = fontSize;
    }

    public void setPositionLink(final int positionLink) {
        this.positionLink = positionLink;
    }
}
