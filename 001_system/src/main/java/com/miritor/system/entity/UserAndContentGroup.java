/*
 * Maps one row of the user_content_group table, which ties a user to a content group under a
 * company and service admin, with an optional contract start and end. The entity is a plain field
 * holder: its getters and setters read and write the columns, and Hibernate fills or persists it
 * through the same fields.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * With DynamicInsert, Hibernate leaves null fields out of the generated INSERT, and with
 * DynamicUpdate it writes only changed columns on UPDATE.
 */
@DynamicUpdate
@DynamicInsert
@Entity
@Table(name = "user_content_group")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class UserAndContentGroup {
	/**
	 * The database assigns the id on insert under IDENTITY, so a new row should carry a null id
	 * until it is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@Column(name = "company_id", nullable=false)
	private Long companyId;
	@Column(name = "service_admin_id", nullable=false)
	private Long serviceAdminId;
	@Column(name = "user_id", nullable=false)
	private Long userId;
	@Column(name = "content_group_id", nullable=false)
	private Long contentGroupId;
	/**
	 * The contract start and end columns are nullable, so either date may be missing and callers
	 * must allow for null.
	 */
	@Column(name = "contract_start")
	private Date contractStart;
	@Column(name = "contract_end")
	private Date contractEnd;
	public Long getId() {
		return id;
	}
	public Long getCompanyId() {
		return companyId;
	}
	public Long getServiceAdminId() {
		return serviceAdminId;
	}
	public Long getUserId() {
		return userId;
	}
	public Long getContentGroupId() {
		return contentGroupId;
	}
	public Date getContractStart() {
		return contractStart;
	}
	public Date getContractEnd() {
		return contractEnd;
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
	public void setUserId(final Long userId) {
		this.userId = userId;
	}
	public void setContentGroupId(final Long contentGroupId) {
		this.contentGroupId = contentGroupId;
	}
	public void setContractStart(final Date contractStart) {
		this.contractStart = contractStart;
	}
	public void setContractEnd(final Date contractEnd) {
		this.contractEnd = contractEnd;
	}
	public UserAndContentGroup() {
		super();
	}
	/**
	 * This constructor sets every column at once, the id included; pass null as the id when
	 * creating a row so the database generates it.
	 */
	public UserAndContentGroup(final Long id, final Long companyId, final Long serviceAdminId, final Long userId,
			final Long contentGroupId, final Date contractStart, final Date contractEnd) {
		super();
		this.id = id;
		this.companyId = companyId;
		this.serviceAdminId = serviceAdminId;
		this.userId = userId;
		this.contentGroupId = contentGroupId;
		this.contractStart = contractStart;
		this.contractEnd = contractEnd;
	}
}
