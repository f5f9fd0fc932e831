/*
 * Session record with session id, user id, expiry as a string, and a flag telling whether the
 * oldest session was deleted.
 */
package com.miritor.system.bookend.api.model;

public class BeSession {
	private String id;
	private String userId;
	private String expiryDate;
	/**
	 * Boxed Boolean, so the flag can be null, meaning not reported; getDeletedOldestSession
	 * returns it as is, and unboxing a null into a boolean throws NullPointerException.
	 */
	private Boolean deletedOldestSession;
	
	public String getId() {
		return id;
	}
	public String getUserId() {
		return userId;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public Boolean getDeletedOldestSession() {
		return deletedOldestSession;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public void setDeletedOldestSession(Boolean deletedOldestSession) {
		this.deletedOldestSession = deletedOldestSession;
	}
	
	
	public BeSession() {
	}
	public BeSession(String id, String userId, String expiryDate, Boolean deletedOldestSession) {
		this.id = id;
		this.userId = userId;
		this.expiryDate = expiryDate;
		this.deletedOldestSession = deletedOldestSession;
	}
	
}
