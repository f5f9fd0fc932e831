/*
 * Tag record with a string id, integer type, display name, integer owner id, created and updated
 * timestamps kept as strings, and the id of its content group.
 */
package com.miritor.system.bookend.api.model;

public class BeNpTag {
	private String id;
	private int type;
	private String displayName;
	/**
	 * ownerId is a primitive int, so an unset owner reads as 0 rather than null.
	 */
	private int ownerId;
	/**
	 * Timestamps are stored as unparsed strings; no date checking happens here.
	 */
	private String created;
	private String updated;
	private String contentGroupId;
	public String getId() {
		return id;
	}
	public int getType() {
		return type;
	}
	public String getDisplayName() {
		return displayName;
	}
	public int getOwnerId() {
		return ownerId;
	}
	public String getCreated() {
		return created;
	}
	public String getUpdated() {
		return updated;
	}
	public String getContentGroupId() {
		return contentGroupId;
	}
	
	
	
	public void setId(String id) {
		this.id = id;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public void setUpdated(String updated) {
		this.updated = updated;
	}
	public void setContentGroupId(String contentGroupId) {
		this.contentGroupId = contentGroupId;
	}
	
	
	public BeNpTag() {
	}
	/**
	 * Arguments follow field order; created comes before updated, and both are strings, so
	 * transposing them goes unnoticed by the compiler.
	 */
	public BeNpTag(String id, int type, String displayName, int ownerId, String created, String updated,
			String contentGroupId) {
		this.id = id;
		this.type = type;
		this.displayName = displayName;
		this.ownerId = ownerId;
		this.created = created;
		this.updated = updated;
		this.contentGroupId = contentGroupId;
	}
	
}
