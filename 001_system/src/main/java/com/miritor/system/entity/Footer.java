package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.util.Constant;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "footer")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class Footer extends AuditableDomain implements Serializable {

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

    @Column(name = "color")
    private String color;

    @Column(name = "copy_right")
    private String copyRight;

    @Column(name = "background_image")
    private String backgroundImage;

    @Column(name = "background_color")
    private String backgroundColor;

    /**
     * fontSize and the two position fields are Integer rather than int, so a missing value stays
     * null instead of becoming 0.
     */
    @Column(name = "font_size")
    private Integer fontSize;

    @Column(name = "position_internal")
    private Integer positionInternal;

    @Column(name = "position_external")
    private Integer positionExternal;

    /**
     * Stored through EnumType.STRING as the constant's name, so reordering the constants does not
     * affect stored rows, but renaming one makes rows holding the old name fail to load. When the
     * schema is generated from this mapping the column defaults to 'CENTER'. Because dynamic
     * insert omits null columns, saving a new footer with this field null lets that default apply
     * in the row, while the in-memory object keeps null until reloaded.
     */
    @Column(name = "horizontal_link_position", columnDefinition="varchar(250) default 'CENTER' ")
    @Enumerated(EnumType.STRING)
    private Constant.HorizontalLinkPosition horizontalLinkPosition;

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

    public String getCopyRight() {
        return this.copyRight;
    }

    public String getBackgroundImage() {
        return this.backgroundImage;
    }

    public String getBackgroundColor() {return this.backgroundColor; }

    public Integer getFontSize() {
        return this.fontSize;
    }

    public Integer getPositionInternal() {
        return this.positionInternal;
    }

    public Integer getPositionExternal() {
        return this.positionExternal;
    }

    public Constant.HorizontalLinkPosition getHorizontalLinkPosition() {
        return horizontalLinkPosition;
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

    public void setCopyRight(final String copyRight) {
        this.copyRight = copyRight;
    }

    public void setBackgroundImage(final String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setBackgroundColor(final String backgroundColor) {this.backgroundColor = backgroundColor;}

    public void setFontSize(final Integer fontSize) {
        this.fontSize = fontSize;
    }

    public void setPositionInternal(final Integer positionInternal) {
        this.positionInternal = positionInternal;
    }

    public void setPositionExternal(final Integer positionExternal) {
        this.positionExternal = positionExternal;
    }

    /**
     * On an existing row, setting null writes NULL on the next update if the value changed; it
     * does not bring back the 'CENTER' default.
     */
    public void setHorizontalLinkPosition(final Constant.HorizontalLinkPosition horizontalLinkPosition) {
        this.horizontalLinkPosition = horizontalLinkPosition;
    }
}
