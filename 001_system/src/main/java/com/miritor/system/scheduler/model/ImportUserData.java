/*
 * Plain Lombok @Data bean carrying user fields, with generated getters, setters, equals, hashCode
 * and toString and no logic of its own.
 */
package com.miritor.system.scheduler.model;

import java.util.Date;

import lombok.Data;

@Data
public class ImportUserData {
	private String fullName;
	private String email;
	private String password;
	private String param01;
	private String param02;
	private String param03;
	private String param04;
	private String param05;
	private String userGroupRefCode;
	private int subscriptionType;
	private Date subscriptionStart;
	private Date subscriptionEnd;
	private String contentGroupRefCode;
	/**
	 * Unlike the Date subscription bounds, these content group bounds stay as text, and this class
	 * does no parsing of them.
	 */
	private String contentGroupStart;
	private String contentGroupEnd;

	private String deleteUser;

	private String beUserId;
}
