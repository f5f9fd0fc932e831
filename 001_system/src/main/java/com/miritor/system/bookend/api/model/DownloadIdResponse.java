/*
 * Pairs a download id with the date of that download.
 */
package com.miritor.system.bookend.api.model;

import java.util.Date;

public class DownloadIdResponse {
	private String downloadId;
	private Date downloadDate;

	/**
	 * The Date is mutable and kept by reference, so later changes to the caller's Date also change
	 * this response.
	 */
	public DownloadIdResponse(String downloadId, Date downloadDate) {
		this.downloadId = downloadId;
		this.downloadDate = downloadDate;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public void setDownloadDate(Date downloadDate) {
		this.downloadDate = downloadDate;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public Date getDownloadDate() {
		return downloadDate;
	}

	public DownloadIdResponse() {
	}

}
