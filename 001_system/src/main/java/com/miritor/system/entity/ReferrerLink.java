/*
 * Maps a row of the referrer_url table, which holds a link string for a company and service admin,
 * tagged with a ReferrerPage value and an optional contentId string. The class has only the
 * implicit default constructor, so rows are built through setters before being persisted. Audit
 * fields come from AuditableDomain.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.enumManage.ReferrerPage;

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
@Table(name = "referrer_url")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class ReferrerLink extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    @Column(name = "link")
    private String link;

    @Enumerated(EnumType.STRING)
    private ReferrerPage referrerPage;

    @Column(name = "content_id")
    private String contentId;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public String getLink() {
        return link;
    }

    public ReferrerPage getReferrerPage() {
        return referrerPage;
    }

    public String getContentId() {
        return contentId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setReferrerPage(ReferrerPage referrerPage) {
        this.referrerPage = referrerPage;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
