/*
 * Listing entry pairing a content title and id with an integer type code.
 */
package com.miritor.system.bookend.api.model;

public class BeContentList {
	private String contentsTitle;
	private String contentsID;
	private int type;
	
	public String getContentsTitle() {
		return contentsTitle;
	}
	public String getContentsID() {
		return contentsID;
	}
	public int getType() {
		return type;
	}
	
	public void setContentsTitle(String contentsTitle) {
		this.contentsTitle = contentsTitle;
	}
	public void setContentsID(String contentsID) {
		this.contentsID = contentsID;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
	
	public BeContentList() {
	}
	/**
	 * Parameters run title, id, type; the first two are both strings, so swapping them still
	 * compiles.
	 */
	public BeContentList(String contentsTitle, String contentsID, int type) {
		this.contentsTitle = contentsTitle;
		this.contentsID = contentsID;
		this.type = type;
	}
	
	
}
