/*
 * Maps one row of the seo_settings table to a JPA entity that holds a title and meta description
 * for a page type, linked to a company id and a service admin id. Hibernate sets the String id
 * through the custom generator on insert. Dynamic insert and update make the SQL list only
 * non-null columns on insert and only changed columns on update. The getters and setters are plain
 * field access, so no call order is needed.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.util.Constant;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "seo_settings")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class SeoSettings extends AuditableDomain implements Serializable {

	/**
	 * Filled by the generator registered as "uuid" when Hibernate persists the row; updatable
	 * false keeps it out of every UPDATE, so a later setId never reaches the database.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "com.miritor.system.common.util.IDGenerator")
	@Column(name = "id", nullable = false, length = 32, updatable = false)
	private String id;
	
	@Column(name = "company_id", nullable = false)
	private Long companyId;
	
	@Column(name = "service_admin_id", nullable = false)
	private Long serviceAdminId;
	
	/**
	 * length applies only to string columns in generated DDL, so it has no effect on this int; a
	 * new object holds 0, and as a primitive that 0 is always written on insert.
	 */
	@Column(name = "status", nullable = false, length = 11)
	private int status;
	
	/**
	 * A null typePage is left out of the INSERT, so a schema built from this columnDefinition
	 * stores DEFAULT; the constant name is stored, so renaming a constant breaks reading existing
	 * rows.
	 */
	@Column(name = "type_page", columnDefinition = "varchar(250) default 'DEFAULT' ")
	@Enumerated(EnumType.STRING)
	private Constant.PageType typePage;
	
	@Column(name = "title")
	private String title;
	
	@Column(name = "meta_description")
	private String metaDescription;

	public String getId() {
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

	public Constant.PageType getTypePage() {
		return typePage;
	}

	public String getTitle() {
		return title;
	}

	public String getMetaDescription() {
		return metaDescription;
	}

	public void setId(final String id) {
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

	public void setTypePage(final Constant.PageType typePage) {
		this.typePage = typePage;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setMetaDescription(final String metaDescription) {
		this.metaDescription = metaDescription;
	}

}
