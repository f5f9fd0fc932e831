/*
 * A data holder saved by Spring Data Redis as a hash that expires 1800 seconds after each save. It
 * is indexed on the Gidpk string, the company id and the service admin id, and RedisConfig sets
 * its keyspace prefix.
 */
package com.miritor.system.redis.model;

import javax.persistence.Id;

import org.springframework.data.redis.core.RedisHash;
import org.springframework.data.redis.core.index.Indexed;

/**
 * 1800 seconds is 30 minutes. Saving the entry again starts the countdown over.
 */
@RedisHash(timeToLive = 1800)
public class RedisBulkGakkenUser {
	@Id
	private Long id;

	/**
	 * This field is indexed, so repository finders can match its exact value. jsonUserResponse has
	 * no index and can only be read after an entry is loaded.
	 */
	@Indexed
	private String stringBase64Gidpk;
	private String jsonUserResponse;

	/**
	 * This field is a primitive long, so a company id that was never set is stored and indexed as
	 * 0.
	 */
	@Indexed
	private long companyId;

	@Indexed
	private long serviceAdminId;

	public Long getId() {
		return id;
	}

	public String getStringBase64Gidpk() {
		return stringBase64Gidpk;
	}

	public String getJsonUserResponse() {
		return jsonUserResponse;
	}

	public long getCompanyId() {
		return companyId;
	}

	public long getServiceAdminId() {
		return serviceAdminId;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setStringBase64Gidpk(final String stringBase64Gidpk) {
		this.stringBase64Gidpk = stringBase64Gidpk;
	}

	public void setJsonUserResponse(final String jsonUserResponse) {
		this.jsonUserResponse = jsonUserResponse;
	}

	public void setCompanyId(final long companyId) {
		this.companyId = companyId;
	}

	public void setServiceAdminId(final long serviceAdminId) {
		this.serviceAdminId = serviceAdminId;
	}

	public RedisBulkGakkenUser() {
		super();
	}

	public RedisBulkGakkenUser(final Long id, final String stringBase64Gidpk, final String jsonUserResponse,
			final long companyId, final long serviceAdminId) {
		super();
		this.id = id;
		this.stringBase64Gidpk = stringBase64Gidpk;
		this.jsonUserResponse = jsonUserResponse;
		this.companyId = companyId;
		this.serviceAdminId = serviceAdminId;
	}

	

}
