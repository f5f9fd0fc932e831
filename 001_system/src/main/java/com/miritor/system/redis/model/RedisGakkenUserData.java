/*
 * Holds one user record in Redis as a hash that expires 86400 seconds, or 24 hours, after it is
 * saved. No field is indexed, so a record can only be fetched by its id. RedisConfig gives this
 * class no keyspace setting, so its key prefix comes from the class itself.
 */
package com.miritor.system.redis.model;

import java.util.Date;

import javax.persistence.Id;

import org.springframework.data.redis.core.RedisHash;

/**
 * This class is not listed in MyKeyspaceConfiguration, so its keyspace follows the class name
 * rather than a configured property. A rename of the class therefore moves its keys.
 */
@RedisHash(timeToLive = 86400)
public class RedisGakkenUserData {
	@Id
	private String id;
	private String lastname;
	private String firstname;
	private String mailAddress;
	private Date createdDate;
	/**
	 * The three flags are plain ints with no range check. Any value is stored as given, and a flag
	 * that was never set is 0.
	 */
	private int memberFlg;
	private int dataUtilAgreeFlg;
	private int withdrawalFlg;
	
	public String getId() {
		return id;
	}
	
	public String getLastname() {
		return lastname;
	}

	public String getFirstname() {
		return firstname;
	}
	
	public String getMailAddress() {
		return mailAddress;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public int getMemberFlg() {
		return memberFlg;
	}

	public int getDataUtilAgreeFlg() {
		return dataUtilAgreeFlg;
	}

	public int getWithdrawalFlg() {
		return withdrawalFlg;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setMemberFlg(int memberFlg) {
		this.memberFlg = memberFlg;
	}

	public void setDataUtilAgreeFlg(int dataUtilAgreeFlg) {
		this.dataUtilAgreeFlg = dataUtilAgreeFlg;
	}

	public void setWithdrawalFlg(int withdrawalFlg) {
		this.withdrawalFlg = withdrawalFlg;
	}

	/**
	 * This class, like RedisSession, declares no toString. Printing an instance therefore shows
	 * only the default class name and hash code.
	 */
	public RedisGakkenUserData() {
		super();
	}

	public RedisGakkenUserData(String id, String lastname, String firstname, String mailAddress, Date createdDate,
			int memberFlg, int dataUtilAgreeFlg, int withdrawalFlg) {
		super();
		this.id = id;
		this.lastname = lastname;
		this.firstname = firstname;
		this.mailAddress = mailAddress;
		this.createdDate = createdDate;
		this.memberFlg = memberFlg;
		this.dataUtilAgreeFlg = dataUtilAgreeFlg;
		this.withdrawalFlg = withdrawalFlg;
	}

	

	

}
