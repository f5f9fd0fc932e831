/*
 * Maps the hash_tag_setting table: the font size and the selected and deselected background and
 * text colors used to style hashtags, for one company and service admin. Its key is a String
 * produced by a custom Hibernate generator, so it is filled in when the entity is persisted rather
 * than by a database identity column. All style fields use Integer or String types, so any of them
 * may be null, and dynamic insert then leaves it out of the INSERT.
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
@Table(name = "hash_tag_setting")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class HashTagSetting extends AuditableDomain implements Serializable {

    /**
     * The generator is registered under the name uuid and implemented by IDGenerator. The column
     * holds at most 32 characters and, being non-updatable, is never part of an UPDATE statement.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy =
            "com.miritor.system.common.util.IDGenerator")
    @Column(name = "id", length = 32, nullable = false, updatable = false)
    private String id;

    /**
     * Integer rather than int, so an unset size stays null instead of becoming 0.
     */
    @Column(name = "font_size")
    private Integer fontSize;

    @Column(name = "selected_background")
    private String selectedBackground;

    @Column(name = "deselected_background")
    private String deselectedBackground;

    @Column(name = "selected_text_color")
    private String selectedTextColor;

    @Column(name = "deselected_text_color")
    private String deselectedTextColor;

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

    public Integer getFontSize() {
        return this.fontSize;
    }

    public String getSelectedBackground() {
        return this.selectedBackground;
    }

    public String getDeselectedBackground() {
        return this.deselectedBackground;
    }

    public String getSelectedTextColor() {
        return this.selectedTextColor;
    }

    public String getDeselectedTextColor() {
        return this.deselectedTextColor;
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

    public void setFontSize(final Integer fontSize) {
        this.fontSize = fontSize;
    }

    public void setSelectedBackground(final String selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    public void setDeselectedBackground(final String deselectedBackground) {
        this.deselectedBackground = deselectedBackground;
    }

    public void setSelectedTextColor(final String selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setDeselectedTextColor(final String deselectedTextColor) {
        this.deselectedTextColor = deselectedTextColor;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }
}
