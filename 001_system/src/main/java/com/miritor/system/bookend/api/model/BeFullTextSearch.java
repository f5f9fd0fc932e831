/*
 * One full-text search hit: the matched text, the title, id and description of its content, the
 * page it occurs on and an integer file type.
 */
package com.miritor.system.bookend.api.model;

public class BeFullTextSearch {
	private String text;
	private String title;
	private String contentId;
	/**
	 * The page is held as a string, not a number, so it must be parsed before any arithmetic.
	 */
	private String page;
	private String description;
	private int fileType;
	
	public String getText() {
		return text;
	}
	public String getTitle() {
		return title;
	}
	public String getContentId() {
		return contentId;
	}
	public String getPage() {
		return page;
	}
	public String getDescription() {
		return description;
	}
	public int getFileType() {
		return fileType;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	
	
	
	public BeFullTextSearch() {
	}
	/**
	 * Five string parameters precede fileType in the order text, title, contentId, page,
	 * description; the compiler cannot catch a mix-up among them.
	 */
	public BeFullTextSearch(String text, String title, String contentId, String page, String description,
			int fileType) {
		this.text = text;
		this.title = title;
		this.contentId = contentId;
		this.page = page;
		this.description = description;
		this.fileType = fileType;
	}
	
}
