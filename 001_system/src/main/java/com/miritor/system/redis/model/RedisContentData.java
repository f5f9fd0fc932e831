/*
 * Holds one content record in Redis as a hash. No time-to-live is set on the annotation or in
 * RedisConfig, so records stay until deleted. A record is filled either field by field through the
 * setters or all at once through the 24-argument constructor. Only user id, importing id and
 * status are indexed, so finders can match on just these three. The other fields, including
 * company id, are stored without an index. The keyspace prefix comes from the content-data
 * property, and toString prints every field.
 */
package com.miritor.system.redis.model;

import java.util.Date;
import java.util.List;

import javax.persistence.Id;

import org.springframework.data.redis.core.RedisHash;
import org.springframework.data.redis.core.index.Indexed;

@RedisHash
public class RedisContentData{
	/**
	 * A String id that forms the part of the key after the configured prefix.
	 */
	@Id
	private String id;
	
	/**
	 * This field is a primitive, so a record saved without a user id is indexed under 0. A lookup
	 * for user 0 then matches it.
	 */
	@Indexed
	private long userId;
	
	/**
	 * Spring Data Redis does not write null properties. A record whose importing id is null is
	 * therefore missing from this index.
	 */
	@Indexed
	private String importingId;
	private String fileName;
	/**
	 * This field is not indexed, unlike companyId in RedisBulkGakkenUser and RedisSession, so
	 * records cannot be looked up by company.
	 */
	private long companyId;
	private String beContentsId;
	private String author;
	private String title;
	private String keywords;
	private String toc;
	private String distributorName;
	private String description;
	private String param1;
	private String param2;
	private String param3;
	private String param4;
	private String param5;
	/**
	 * Stored under the field name isView. The accessors setView and isView() drop the "is", so
	 * bean-based tools such as JSON mappers see a property named view instead.
	 */
	private boolean isView;
	private String errorMessages;
	/**
	 * An unset status is 0, so a new record matches a lookup for status 0 until setStatus gives it
	 * another value.
	 */
	@Indexed
	private int status;
	private int printableContent;
	private Date createdDate;
	/**
	 * Spring Data Redis flattens the list into hash entries such as serviceAdminIds.[0] and
	 * serviceAdminIds.[1]. The setter keeps the caller's list reference rather than copying it.
	 */
	private List<Long> serviceAdminIds;
	private String contentIdApp;
	
	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setImportingId(String importingId) {
		this.importingId = importingId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public void setBeContentsId(String beContentsId) {
		this.beContentsId = beContentsId;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setToc(String toc) {
		this.toc = toc;
	}

	public void setDistributorName(String distributorName) {
		this.distributorName = distributorName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public void setParam3(String param3) {
		this.param3 = param3;
	}

	public void setParam4(String param4) {
		this.param4 = param4;
	}

	public void setParam5(String param5) {
		this.param5 = param5;
	}

	/**
	 * The name follows the bean rule for a boolean property view, not the field name isView.
	 */
	public void setView(boolean isView) {
		this.isView = isView;
	}

	public void setErrorMessages(String errorMessages) {
		this.errorMessages = errorMessages;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPrintableContent(int printableContent) {
		this.printableContent = printableContent;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setServiceAdminIds(List<Long> serviceAdminIds) {
		this.serviceAdminIds = serviceAdminIds;
	}

	public void setContentIdApp(String contentIdApp) {
		this.contentIdApp = contentIdApp;
	}

	public String getId() {
		return id;
	}

	public long getUserId() {
		return userId;
	}

	public String getImportingId() {
		return importingId;
	}

	public String getFileName() {
		return fileName;
	}

	public long getCompanyId() {
		return companyId;
	}

	public String getBeContentsId() {
		return beContentsId;
	}

	public String getAuthor() {
		return author;
	}

	public String getTitle() {
		return title;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getToc() {
		return toc;
	}

	public String getDistributorName() {
		return distributorName;
	}

	public String getDescription() {
		return description;
	}

	public String getParam1() {
		return param1;
	}

	public String getParam2() {
		return param2;
	}

	public String getParam3() {
		return param3;
	}

	public String getParam4() {
		return param4;
	}

	public String getParam5() {
		return param5;
	}

	/**
	 * Because this getter follows the boolean rule, toString labels the value isView while bean
	 * tools call it view.
	 */
	public boolean isView() {
		return isView;
	}

	public String getErrorMessages() {
		return errorMessages;
	}

	public int getStatus() {
		return status;
	}

	public int getPrintableContent() {
		return printableContent;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public List<Long> getServiceAdminIds() {
		return serviceAdminIds;
	}

	public String getContentIdApp() {
		return contentIdApp;
	}

	/**
	 * When several constructors exist, Spring Data Redis prefers this no-argument one and then
	 * fills the fields when reading an entry back.
	 */
	public RedisContentData() {
		super();
	}


	/**
	 * The arguments follow the field order exactly. Many are adjacent Strings, so passing title
	 * where author belongs compiles without any error.
	 */
	public RedisContentData(String id, long userId, String importingId, String fileName, long companyId,
			String beContentsId, String author, String title, String keywords, String toc, String distributorName,
			String description, String param1, String param2, String param3, String param4, String param5,
			boolean isView, String errorMessages, int status, int printableContent, Date createdDate,
			List<Long> serviceAdminIds, String contentIdApp) {
		super();
		this.id = id;
		this.userId = userId;
		this.importingId = importingId;
		this.fileName = fileName;
		this.companyId = companyId;
		this.beContentsId = beContentsId;
		this.author = author;
		this.title = title;
		this.keywords = keywords;
		this.toc = toc;
		this.distributorName = distributorName;
		this.description = description;
		this.param1 = param1;
		this.param2 = param2;
		this.param3 = param3;
		this.param4 = param4;
		this.param5 = param5;
		this.isView = isView;
		this.errorMessages = errorMessages;
		this.status = status;
		this.printableContent = printableContent;
		this.createdDate = createdDate;
		this.serviceAdminIds = serviceAdminIds;
		this.contentIdApp = contentIdApp;
	}


	/**
	 * Reads each value through its getter. A null field prints as null, and the list prints with
	 * its own toString.
	 */
	@Override
	public String toString() {
		return "RedisContentData(id=" + this.getId() + ", userId=" + this.getUserId() + ", importingId=" + this.getImportingId() + ", fileName=" + this.getFileName() + ", companyId=" + this.getCompanyId() + ", beContentsId=" + this.getBeContentsId() + ", author=" + this.getAuthor() + ", title=" + this.getTitle() + ", keywords=" + this.getKeywords() + ", toc=" + this.getToc() + ", distributorName=" + this.getDistributorName() + ", description=" + this.getDescription() + ", param1=" + this.getParam1() + ", param2=" + this.getParam2() + ", param3=" + this.getParam3() + ", param4=" + this.getParam4() + ", param5=" + this.getParam5() + ", isView=" + this.isView() + ", errorMessages=" + this.getErrorMessages() + ", status=" + this.getStatus() + ", printableContent=" + this.getPrintableContent() + ", createdDate=" + this.getCreatedDate() + ", serviceAdminIds=" + this.getServiceAdminIds() + ", contentIdApp=" + this.getContentIdApp() + ")";
	}
}
