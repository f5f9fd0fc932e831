/*
 * Maps one row of the content_most_popular table, which records a view count for a content id
 * under a company and a service admin, together with the date the count was recorded. Hibernate
 * reads and writes the fields directly through the JPA annotations, and the accessors and
 * constructors copy values in and out without checks. Because of dynamic insert and update,
 * Hibernate builds each insert from the non-null columns only and each update from the changed
 * columns only, so a null field is left out of an insert rather than written as null.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "content_most_popular")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class ContentMostPopular extends AuditableDomain implements Serializable {

    /**
     * The database assigns the key when the row is inserted, so a new instance keeps a null id
     * until it is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * company ID
     */
    @Column(name = "company_id", nullable = false)
    private Long companyId;

    /**
     * service_admin ID
     */
    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    /**
     * content id
     */
    @Column(name = "content_id", nullable = false)
    private String contentId;

    /**
     * so luot xem
     */
    @Column(name = "number_of_views", nullable = false)
    private int numberOfViews;

    /**
     * ngay ghi nhan
     */
    @Column(name = "date_view")
    private Date dateView;

    /**
     * getters
     *
     * @return
     */
    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getNumberOfViews() {
        return numberOfViews;
    }

    public Date getDateView() {
        return dateView;
    }

    /**
     * setters
     *
     * @param id
     */
    public void setId(final Long id) {
        this.id = id;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setContentId(final String contentId) {
        this.contentId = contentId;
    }

    /**
     * The count is a primitive int and can never be null, so dynamic insert always sends it, and a
     * row whose count was never set is written with 0.
     */
    public void setNumberOfViews(final int numberOfViews) {
        this.numberOfViews = numberOfViews;
    }

    public void setDateView(final Date dateView) {
        this.dateView = dateView;
    }

    /**
     * JPA uses this no-argument constructor to create instances when it loads rows.
     */
    public ContentMostPopular() {
        // constructor
    }

    /**
     * constructor
     *
     * @param id
     * @param companyId
     * @param serviceAdminId
     * @param contentId
     * @param numberOfViews
     * @param dateView
     */
    public ContentMostPopular(Long id, Long companyId, Long serviceAdminId, String contentId, int numberOfViews,
                              Date dateView) {
        // Each argument is copied as given, with no check. Passing a null id leaves the key to the
        // database on insert.
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.contentId = contentId;
        this.numberOfViews = numberOfViews;
        this.dateView = dateView;
    }

}
