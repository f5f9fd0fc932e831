/*
 * Represents one entry of an encode queue, stored in Redis as a hash with no expiry. It is indexed
 * by content id, status and created date, so entries for one content item or in one state can be
 * found. RedisConfig sets its keyspace prefix from the encode-queue property.
 */
package com.miritor.system.redis.model;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.data.redis.core.RedisHash;
import org.springframework.data.redis.core.index.Indexed;

@RedisHash
public class RedisEncodeQueue {
	@Id
	private String id;
	/**
	 * An exact-match index, so all queue entries for one content id can be listed together.
	 */
	@Indexed
	private String contentId;
	private String filePath;
	private String realPath;
	private String oldBeContentId;
	/**
	 * This field is a primitive int, so an entry saved without a status is indexed as 0.
	 */
	@Indexed
	private int status;
	@Indexed
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdDate;

	public void setId(String id) {
		this.id = id;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}
	
	public void setOldBeContentId(String oldBeContentId) {
		this.oldBeContentId = oldBeContentId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getId() {
		return id;
	}

	public String getContentId() {
		return contentId;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getRealPath() {
		return realPath;
	}
	
	public String getOldBeContentId() {
		return oldBeContentId;
	}

	public int getStatus() {
		return status;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public RedisEncodeQueue() {
		super();
	}

	/**
	 * The parameters follow the field order. filePath, realPath and oldBeContentId are adjacent
	 * Strings, so swapping two of them would not be caught by the compiler.
	 */
	public RedisEncodeQueue(String id, String contentId, String filePath, String realPath, String oldBeContentId, int status,
			Date createdDate) {
		super();
		this.id = id;
		this.contentId = contentId;
		this.filePath = filePath;
		this.realPath = realPath;
		this.oldBeContentId = oldBeContentId;
		this.status = status;
		this.createdDate = createdDate;
	}

	@Override
	public String toString() {
		return "RedisEncodeQueue(id=" + this.getId() + ", contentId=" + this.getContentId() + ", filePath=" + this.getFilePath() + ", realPath=" + this.getRealPath() + ", oldBeContentId=" + this.getOldBeContentId() + ", status=" + this.getStatus() + ", createdDate=" + this.getCreatedDate() + ")";
	}	
}
