/*
 * Describes a one-time token: the content it opens, viewer settings as string pairs, license
 * setting, owner, token type, access count and expiry, plus accessed, created and updated
 * timestamps as strings. Instances are filled either through the eleven-argument constructor or
 * through setters; nothing here validates or derives any value.
 */
package com.miritor.system.bookend.api.model;

import java.util.Map;

public class BeOneTimeToken {
	private String tokenID;
	private String contentsID;
	/**
	 * The map is stored and returned by reference, so a caller that mutates the result of
	 * getViewerSetting changes this token's settings too.
	 */
	private Map<String, String> viewerSetting;
	private String accessed;
	private String licenseSettingId;
	/**
	 * Primitive ints default to 0, so a token built with the no-argument constructor reports owner
	 * 0, type 0 and zero accesses until set.
	 */
	private int ownerID;
	private int tokenType;
	private int numOfAccess;
	private String expiryDate;
	private String updated;
	private String created;
	
	public String getTokenID() {
		return tokenID;
	}
	public String getContentsID() {
		return contentsID;
	}
	public Map<String, String> getViewerSetting() {
		return viewerSetting;
	}
	public String getAccessed() {
		return accessed;
	}
	public String getLicenseSettingId() {
		return licenseSettingId;
	}
	public int getOwnerID() {
		return ownerID;
	}
	public int getTokenType() {
		return tokenType;
	}
	public int getNumOfAccess() {
		return numOfAccess;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public String getUpdated() {
		return updated;
	}
	public String getCreated() {
		return created;
	}
	
	
	
	public void setTokenID(String tokenID) {
		this.tokenID = tokenID;
	}
	public void setContentsID(String contentsID) {
		this.contentsID = contentsID;
	}
	public void setViewerSetting(Map<String, String> viewerSetting) {
		this.viewerSetting = viewerSetting;
	}
	public void setAccessed(String accessed) {
		this.accessed = accessed;
	}
	public void setLicenseSettingId(String licenseSettingId) {
		this.licenseSettingId = licenseSettingId;
	}
	public void setOwnerID(int ownerID) {
		this.ownerID = ownerID;
	}
	public void setTokenType(int tokenType) {
		this.tokenType = tokenType;
	}
	public void setNumOfAccess(int numOfAccess) {
		this.numOfAccess = numOfAccess;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	
	
	public BeOneTimeToken() {
	}
	
	/**
	 * Parameters follow field order and end with expiryDate, updated, created, all strings like
	 * the leading ids, so a swap among them is not caught at compile time.
	 */
	public BeOneTimeToken(String tokenID, String contentsID, Map<String, String> viewerSetting, String accessed,
			String licenseSettingId, int ownerID, int tokenType, int numOfAccess, String expiryDate, String updated,
			String created) {
		this.tokenID = tokenID;
		this.contentsID = contentsID;
		this.viewerSetting = viewerSetting;
		this.accessed = accessed;
		this.licenseSettingId = licenseSettingId;
		this.ownerID = ownerID;
		this.tokenType = tokenType;
		this.numOfAccess = numOfAccess;
		this.expiryDate = expiryDate;
		this.updated = updated;
		this.created = created;
	}
	
}
