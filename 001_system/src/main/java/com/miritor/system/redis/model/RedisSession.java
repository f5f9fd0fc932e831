/*
 * Holds one login session in Redis as a hash with no time-to-live. Stored sessions stay until
 * deleted, and Redis does nothing with expireDate because it is only a data field. Sessions can be
 * found by access token, user, service admin, company, user group or expire date. The AuthUser
 * object is stored nested in the same hash. RedisConfig sets the keyspace prefix from the
 * urss-session property.
 */
package com.miritor.system.redis.model;

import com.miritor.system.auth.AuthUser;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.data.redis.core.RedisHash;
import org.springframework.data.redis.core.index.Indexed;

@RedisHash
public class RedisSession {
	/**
	 * A Long id, unlike the String ids of the content and queue entities.
	 */
	@Id
	private Long id;
	/**
	 * Indexed so that a request's token can be matched to its session with an exact-value lookup.
	 */
	@Indexed
	private String accessToken;
	/**
	 * These four ids are indexed primitives. An id that was never set is indexed as 0, so a lookup
	 * by 0 matches every session without that id.
	 */
	@Indexed
	private long userId;
	@Indexed
	private long serviceAdminId;
	@Indexed
	private long companyId;
	@Indexed
	private long userGroupId;
	private String ipAddress;
	/**
	 * Not indexed. Its fields are flattened into this hash under an authUser. prefix, so AuthUser
	 * must be a type that Spring Data Redis can map.
	 */
	private AuthUser authUser;
	/**
	 * Exact-value index only, so it can find sessions with one precise expire timestamp but not
	 * all sessions expiring before a given time.
	 */
	@Indexed
	@Temporal(TemporalType.TIMESTAMP)
	private Date expireDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date loginDate;
	private String beSession;
	/**
	 * A boxed Long, so it may be null. A null value is left out of the hash, unlike the primitive
	 * fields.
	 */
	private Long lastDateCheck;
	/**
	 * The accessors are isMobileApp() and setMobileApp, so bean tools see a property named
	 * mobileApp.
	 */
	private boolean isMobileApp;
	/**
	 * This field and the two below are stored but not indexed. They can be read only after the
	 * session has been loaded by some other key.
	 */
	private String accessTokenGakken;
	private String refreshTokenGakken;
	private Date expiredDateGakken;

	public Long getId() {
		return id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getUserId() {
		return userId;
	}

	public long getServiceAdminId() {
		return serviceAdminId;
	}

	public long getCompanyId() {
		return companyId;
	}

	public long getUserGroupId() {
		return userGroupId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public AuthUser getAuthUser() {
		return authUser;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public Date getLoginDate() {
		return loginDate;
	}

	public String getBeSession() {
		return beSession;
	}

	public Long getLastDateCheck() {
		return lastDateCheck;
	}

	public boolean isMobileApp() {
		return isMobileApp;
	}

	public String getAccessTokenGakken() {
		return accessTokenGakken;
	}

	public String getRefreshTokenGakken() {
		return refreshTokenGakken;
	}

	public Date getExpiredDateGakken() {
		return expiredDateGakken;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setServiceAdminId(long serviceAdminId) {
		this.serviceAdminId = serviceAdminId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public void setUserGroupId(long userGroupId) {
		this.userGroupId = userGroupId;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setAuthUser(AuthUser authUser) {
		this.authUser = authUser;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

	public void setBeSession(String beSession) {
		this.beSession = beSession;
	}

	public void setLastDateCheck(Long lastDateCheck) {
		this.lastDateCheck = lastDateCheck;
	}

	public void setMobileApp(boolean isMobileApp) {
		this.isMobileApp = isMobileApp;
	}

	public void setAccessTokenGakken(String accessTokenGakken) {
		this.accessTokenGakken = accessTokenGakken;
	}

	public void setRefreshTokenGakken(String refreshTokenGakken) {
		this.refreshTokenGakken = refreshTokenGakken;
	}

	public void setExpiredDateGakken(Date expiredDateGakken) {
		this.expiredDateGakken = expiredDateGakken;
	}

	/**
	 * When several constructors exist, Spring Data Redis builds sessions read back from Redis
	 * through this one and then sets their fields.
	 */
	public RedisSession() {
		super();
	}

	/**
	 * Takes all 16 fields in declaration order. The Date arguments are kept by reference, so a
	 * caller that later changes one also changes this session.
	 */
	public RedisSession(Long id, String accessToken, long userId, long serviceAdminId, long companyId, long userGroupId,
			String ipAddress, AuthUser authUser, Date expireDate, Date loginDate, String beSession, Long lastDateCheck,
			boolean isMobileApp, String accessTokenGakken, String refreshTokenGakken, Date expiredDateGakken) {
		super();
		this.id = id;
		this.accessToken = accessToken;
		this.userId = userId;
		this.serviceAdminId = serviceAdminId;
		this.companyId = companyId;
		this.userGroupId = userGroupId;
		this.ipAddress = ipAddress;
		this.authUser = authUser;
		this.expireDate = expireDate;
		this.loginDate = loginDate;
		this.beSession = beSession;
		this.lastDateCheck = lastDateCheck;
		this.isMobileApp = isMobileApp;
		this.accessTokenGakken = accessTokenGakken;
		this.refreshTokenGakken = refreshTokenGakken;
		this.expiredDateGakken = expiredDateGakken;
	}

}
