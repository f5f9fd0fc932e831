package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * <pre>
 *
 * id
 * companyId
 * serviceAdminId
 * contentId
 * contentGroupId
 * userId
 * recentlyReadDate
 * isAddNewContent
 * */
@Entity
@DynamicUpdate
@DynamicInsert
@Table(name = "content_content_group")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class ContentAndContentGroup extends AuditableDomain implements Serializable{

	/**
	 * IDENTITY lets the database assign the id, so Hibernate runs the INSERT as soon as the entity
	 * is persisted to learn it. getId returns null before that.
	 */
	@Id
    @GeneratedValue(strategy= GenerationType.IDENTITY)
    private Long id;

    @Column(name="company_id", nullable = false)
    private Long companyId;

    @Column(name="service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * Holds a Content id as a plain String column with no mapped association. Nothing in this
     * entity checks that the Content row exists, and the link is not removed with it.
     */
    @Column(name="content_id", nullable = false)
    private String contentId;

	@Column(name="content_group_id", nullable = false)
    private Long contentGroupId;
    
    /**
     * This is the only nullable id here. companyId, serviceAdminId, contentId and contentGroupId
     * must all be set before insert.
     */
    @Column(name="user_id")
    private Long userId;

    /**
     * Uses the same yyyy/MM/dd HH:mm:ss JSON pattern as Content.publishDate, with the mapper's
     * default time zone.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="recently_read_date")
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy/MM/dd HH:mm:ss")
	private Date recentlyReadDate;

	@Column(name="is_add_new_content", nullable = false, columnDefinition = "tinyint(1) default 0")
	@JsonProperty("is_add_new_content")
	private boolean isAddNewContent;

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @return the companyId
	 */
	public Long getCompanyId() {
		return companyId;
	}

	/**
	 * @return the serviceAdminId
	 */
	public Long getServiceAdminId() {
		return serviceAdminId;
	}

	/**
	 * @return the contentId
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * @return the contentGroupId
	 */
	public Long getContentGroupId() {
		return contentGroupId;
	}

	/**
	 * @return the userId
	 */
	public Long getUserId() {
		return userId;
	}

	/**
	 * @return the recentlyReadDate
	 */
	public Date getRecentlyReadDate() {
		return recentlyReadDate;
	}

	/**
	 * @return the isAddNewContent
	 */
	public boolean isAddNewContent() {
		return isAddNewContent;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @param companyId the companyId to set
	 */
	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	/**
	 * @param serviceAdminId the serviceAdminId to set
	 */
	public void setServiceAdminId(Long serviceAdminId) {
		this.serviceAdminId = serviceAdminId;
	}

	/**
	 * @param contentId the contentId to set
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * @param contentGroupId the contentGroupId to set
	 */
	public void setContentGroupId(Long contentGroupId) {
		this.contentGroupId = contentGroupId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(Long userId) {
		this.userId = userId;
	}

	/**
	 * @param recentlyReadDate the recentlyReadDate to set
	 */
	public void setRecentlyReadDate(Date recentlyReadDate) {
		this.recentlyReadDate = recentlyReadDate;
	}

	/**
	 * @param isAddNewContent the isAddNewContent to set
	 */
	@JsonProperty("is_add_new_content")
	public void setAddNewContent(boolean isAddNewContent) {
		this.isAddNewContent = isAddNewContent;
	}

	/**
     * Default constructor
     */
    public ContentAndContentGroup() {
    }

    /**
	* Arguments constructor
	*/
	public ContentAndContentGroup(Long id, Long companyId, Long serviceAdminId, String contentId, Long contentGroupId,
			Long userId, Date recentlyReadDate, boolean isAddNewContent) {
                this.id = id;
                this.companyId = companyId;
                this.serviceAdminId = serviceAdminId;
				this.contentId = contentId;
				this.contentGroupId = contentGroupId;
				this.userId = userId;
				this.recentlyReadDate = recentlyReadDate;
				this.isAddNewContent = isAddNewContent;
	}

    
}
