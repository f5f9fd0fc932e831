/*
 * Maps one row of the notification table to a JPA entity that holds a title and a body for a
 * company and service admin. The id is assigned by the database on insert. Callers fill the other
 * fields through setters or the all-field constructor, and audit fields come from AuditableDomain.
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
 * With dynamic insert and update, Hibernate writes only non-null columns on insert and only
 * changed columns on update, so a null title is left out of the INSERT rather than written
 * explicitly.
 */
@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "notification")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class Notification extends AuditableDomain implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * MEDIUMTEXT is a MySQL column type, and this definition only takes effect when the schema is
     * generated from these mappings for MySQL or a compatible database.
     */
    @Column(name = "title", columnDefinition = "MEDIUMTEXT")
    private String title;

    @Column(name = "body", columnDefinition = "MEDIUMTEXT")
    private String body;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Notification() {
    }

    /**
     * Passing null as the id leaves the key for the database to assign when the entity is
     * persisted.
     */
    public Notification(Long id, Long companyId, Long serviceAdminId, String title, String body) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.title = title;
        this.body = body;
    }
}
