/*
 * Maps one row of content_service_admin, which ties a content id to a company and service admin
 * with an optional token id, an optional detail id and two enable flags. Unlike the other entities
 * here, it does not extend AuditableDomain and declares no constructor, so JPA and callers use the
 * implicit no-argument one. The accessors copy values without checks, and the two flags are bound
 * to JSON under is_enable_url and is_enable_detail.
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

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "content_service_admin")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class ContentServiceAdmin implements Serializable {
    /**
     * The database assigns this key on insert, so it stays null until the row is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "content_id", nullable = false)
    private String contentId;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * This column is nullable, and a null token id is left out of the insert under dynamic insert.
     */
    @Column(name = "token_id")
    private String tokenId;

    /**
     * The flag is primitive, so it is always written on insert and new rows get false unless it is
     * set. The column default of 0 matches that value.
     */
    @JsonProperty("is_enable_url")
    @Column(name = "is_enable_url", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean isEnableUrl;

    @Column(name = "detail_id")
    private String detailId;

    @JsonProperty("is_enable_detail")
    @Column(name = "is_enable_detail", nullable = false, columnDefinition = "tinyint(1) default 0")
    private boolean isEnableDetail;

    public Long getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public boolean isEnableUrl() {
        return isEnableUrl;
    }

    public String getDetailId() {
        return detailId;
    }

    public boolean isEnableDetail() {
        return isEnableDetail;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setContentId(final String contentId) {
        this.contentId = contentId;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setTokenId(final String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * Binds this setter to the same JSON key as the field. Without it, the setter's name alone
     * would imply the key enableUrl.
     */
    @JsonProperty("is_enable_url")
    public void setEnableUrl(final boolean isEnableUrl) {
        this.isEnableUrl = isEnableUrl;
    }

    public void setDetailId(final String detailId) {
        this.detailId = detailId;
    }

    /**
     * Pairs the setter with the field's is_enable_detail key in the same way as the URL flag.
     */
    @JsonProperty("is_enable_detail")
    public void setEnableDetail(final boolean isEnableDetail) {
        this.isEnableDetail = isEnableDetail;
    }

}
