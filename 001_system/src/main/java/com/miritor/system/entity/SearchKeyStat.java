/*
 * Maps a row of the search_key_stat table, which holds a keyword, its count, and the company and
 * service admin it belongs to. Unlike the neighbouring entities, it has no dynamic insert or
 * update and no class-level JSON inclusion setting. As a result, Hibernate writes every column on
 * each insert and update.
 */
package com.miritor.system.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "search_key_stat")
public class SearchKeyStat extends AuditableDomain implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "keyword", nullable = false, columnDefinition = "TEXT")
    private String keyword;

    /**
     * Nothing in this entity changes count on its own, so callers compute the new total and pass
     * it to setCount.
     */
    @Column(name = "count", nullable = false)
    private int count;


    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    public Long getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getCount() {
        return count;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    /**
     * The argument order puts count before companyId, unlike the field order in the other entities
     * here. Pass a null id for a new row.
     */
    public SearchKeyStat(Long id, String keyword, int count, Long companyId, Long serviceAdminId) {
        this.id = id;
        this.keyword = keyword;
        this.count = count;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
    }

    public SearchKeyStat() {
    }
}
