/*
 * Response for adding web library content: a download id, an integer status and an optional status
 * description, read back through plain accessors.
 */
package com.miritor.system.bookend.api.model;

public class AddUserWebLibraryContentResponse {
	private String downloadId;
	private int status;
	private String statusDescription;
	
	/**
	 * Leaves statusDescription null; set it afterwards with setStatusDescription if needed.
	 */
	public AddUserWebLibraryContentResponse(String downloadId, int status) {
		this.downloadId = downloadId;
		this.status = status;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	/**
	 * Leaves downloadId null and status 0 until the setters run.
	 */
	public AddUserWebLibraryContentResponse() {
	}
	
	
}
