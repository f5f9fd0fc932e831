/*
 * Flattens a content-group assignment, made either to a user group or to a single user, into one
 * response object that also carries the content group's name. Each link constructor copies the ids
 * and contract dates from its link entity and takes the name from the ContentGroup passed with it.
 * As a result, only one of userGroupId or userId is set and the other stays null. The all-field
 * constructor, the no-arg constructor and the setters let callers or a serializer fill the object
 * field by field instead.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.ContentGroup;
import com.miritor.system.entity.UserAndContentGroup;
import com.miritor.system.entity.UserGroupAndContentGroup;

import java.util.Date;

public class ContentGroupRe {

	/**
	 * Holds the id of the link row it was built from, not the content group's id, which is kept
	 * separately in contentGroupId.
	 */
	private Long id;
	private Long companyId;
	/**
	 * Set only by the user-group constructor, so it stays null when the object is built from a
	 * user link.
	 */
	private Long userGroupId;
	/**
	 * Set only by the user-link constructor, so it stays null when the object is built from a
	 * user-group link.
	 */
	private Long userId;
	private Long contentGroupId;
	/**
	 * The only field taken from the ContentGroup argument; every other field comes from the link
	 * entity.
	 */
	private String nameContentGroup;
	private Date contractStart;
	private Date contractEnd;

	/**
	 * Both arguments must be non-null, because a getter is called on each of them.
	 */
	public ContentGroupRe(UserGroupAndContentGroup userGroupAndContentGroup, ContentGroup contentGroup) {
		this.id = userGroupAndContentGroup.getId();
		this.companyId = userGroupAndContentGroup.getCompanyId();
		this.contentGroupId = userGroupAndContentGroup.getContentGroupId();
		this.userGroupId = userGroupAndContentGroup.getUserGroupId();
		this.nameContentGroup = contentGroup.getName();
		this.contractStart = userGroupAndContentGroup.getContractStart();
		this.contractEnd = userGroupAndContentGroup.getContractEnd();
	}

	/**
	 * Mirrors the user-group constructor, but fills userId instead of userGroupId; both arguments
	 * must be non-null.
	 */
	public ContentGroupRe(UserAndContentGroup userAndContentGroup, ContentGroup contentGroup) {
		this.id = userAndContentGroup.getId();
		this.companyId = userAndContentGroup.getCompanyId();
		this.userId = userAndContentGroup.getUserId();
		this.contentGroupId = userAndContentGroup.getContentGroupId();
		this.nameContentGroup = contentGroup.getName();
		this.contractStart = userAndContentGroup.getContractStart();
		this.contractEnd = userAndContentGroup.getContractEnd();
	}

	public Long getId() {
		return id;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public Long getUserGroupId() {
		return userGroupId;
	}

	public Long getUserId() {
		return userId;
	}

	public Long getContentGroupId() {
		return contentGroupId;
	}

	public String getNameContentGroup() {
		return nameContentGroup;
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

	public void setUserGroupId(final Long userGroupId) {
		this.userGroupId = userGroupId;
	}

	public void setUserId(final Long userId) {
		this.userId = userId;
	}

	public void setContentGroupId(final Long contentGroupId) {
		this.contentGroupId = contentGroupId;
	}

	public void setNameContentGroup(final String nameContentGroup) {
		this.nameContentGroup = nameContentGroup;
	}

	public void setContractStart(final Date contractStart) {
		this.contractStart = contractStart;
	}

	public void setContractEnd(final Date contractEnd) {
		this.contractEnd = contractEnd;
	}

	/**
	 * Accepts userGroupId and userId together, so unlike the link constructors it can set both or
	 * neither.
	 */
	public ContentGroupRe(Long id, Long companyId, Long userGroupId, Long userId, Long contentGroupId, String nameContentGroup, Date contractStart, Date contractEnd) {
        this.id = id;
        this.companyId = companyId;
        this.userGroupId = userGroupId;
        this.userId = userId;
        this.contentGroupId = contentGroupId;
        this.nameContentGroup = nameContentGroup;
        this.contractStart = contractStart;
        this.contractEnd = contractEnd;
	}

	/**
	 * Leaves every field null, ready for setters or deserialization.
	 */
	public ContentGroupRe() {

	}
}
