/*
 * Maps a row of tab_setting: text colour, font size and background colour, plus a separate colour
 * pair for the inactive state, with a status, scoped to a company and service admin. All styling
 * columns are nullable and unchecked strings or numbers, so each may be null. DynamicInsert then
 * leaves a null column out of the INSERT.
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
 * With DynamicUpdate, changing one colour issues an UPDATE that sets only that column.
 * DynamicInsert omits any styling field left null.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "tab_setting")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class TabSetting extends AuditableDomain implements Serializable {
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

    /**
     * A primitive with no column default, so a new setting is stored with status 0 unless status
     * is set.
     */
    @Column(name = "status", nullable = false)
    private int status;

    /**
     * No length or format is given, so JPA's default length of 255 applies and any string is
     * accepted.
     */
    @Column(name = "color")
    private String color;

    /**
     * Boxed so that it can be null when no size is set. No unit or range is stored with it.
     */
    @Column(name = "font_size")
    private Integer fontSize;

    @Column(name = "background_color")
    private String backgroundColor;

    /**
     * The inactive pair mirrors color and backgroundColor. Each of the four colours is set
     * independently, so setting one leaves the others unchanged.
     */
    @Column(name = "color_inactive")
    private String colorInactive;

    @Column(name = "background_color_inactive")
    private String backgroundColorInactive;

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

    public String getColor() {
        return this.color;
    }

    public Integer getFontSize() {
        return this.fontSize;
    }

    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    public String getColorInactive() {
        return this.colorInactive;
    }

    public String getBackgroundColorInactive() {
        return this.backgroundColorInactive;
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

    public void setColor(final String color) {
        this.color = color;
    }

    public void setFontSize(final Integer fontSize) {
        this.fontSize = fontSize;
    }

    public void setBackgroundColor(final String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setColorInactive(final String colorInactive) {
        this.colorInactive = colorInactive;
    }

    public void setBackgroundColorInactive(final String backgroundColorInactive) {
        this.backgroundColorInactive = backgroundColorInactive;
    }

    public TabSetting() {
    }

    /**
     * Arguments follow column order. Several adjacent String parameters (backgroundColor,
     * colorInactive, backgroundColorInactive) can be swapped without a compile error, so check the
     * order when calling.
     */
    public TabSetting(final Long id, final Long companyId, final Long serviceAdminId, final int status, final String color, final Integer fontSize, final String backgroundColor, final String colorInactive, final String backgroundColorInactive) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.status = status;
        this.color = color;
        this.fontSize = fontSize;
        this.backgroundColor = backgroundColor;
        this.colorInactive = colorInactive;
        this.backgroundColorInactive = backgroundColorInactive;
    }
}
