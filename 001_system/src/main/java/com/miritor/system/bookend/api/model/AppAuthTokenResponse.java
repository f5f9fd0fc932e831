/*
 * Carries a token with an integer status and description, filled either in one step by the
 * three-argument constructor or field by field through setters.
 */
package com.miritor.system.bookend.api.model;

public class AppAuthTokenResponse {
	private String token;
	private int status;
	private String statusDescription;
	
	public AppAuthTokenResponse(String token, int status, String statusDescription) {
		this.token = token;
		this.status = status;
		this.statusDescription = statusDescription;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
	public String getToken() {
		return token;
	}
	public int getStatus() {
		return status;
	}
	public String getStatusDescription() {
		return statusDescription;
	}
	/**
	 * Leaves token and statusDescription null and status 0 until the setters are called.
	 */
	public AppAuthTokenResponse() {
	}
	
	
}
