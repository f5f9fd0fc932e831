/*
 * User record with id, staff id, login name, display name and an updated timestamp, all held as
 * strings.
 */
package com.miritor.system.bookend.api.model;

public class BeUserInfo {
	private String id;
	private String staffId;
	private String loginName;
	private String displayName;
	private String updated;
	public String getId() {
		return id;
	}
	public String getStaffId() {
		return staffId;
	}
	public String getLoginName() {
		return loginName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getUpdated() {
		return updated;
	}
	
	
	
	public void setId(String id) {
		this.id = id;
	}
	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	
	
	public BeUserInfo() {
	}
	/**
	 * All five parameters are strings in field order, so the compiler cannot detect transposed
	 * arguments; the no-argument constructor leaves every field null.
	 */
	public BeUserInfo(String id, String staffId, String loginName, String displayName, String updated) {
		this.id = id;
		this.staffId = staffId;
		this.loginName = loginName;
		this.displayName = displayName;
		this.updated = updated;
	}

	
}
