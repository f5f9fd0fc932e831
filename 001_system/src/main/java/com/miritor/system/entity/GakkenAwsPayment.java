/*
 * Maps one row of a payment settings table: for one company and service admin it holds two key
 * strings, two bucket names (one for orders and one for results, by their column names) and a
 * region. The getters and setters pass these strings through unchanged and check nothing. The full
 * constructor fills every field at once, and the no-argument one serves JPA.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicUpdate
@DynamicInsert
@Entity
@Table(name="gakken_aws_payment")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class GakkenAwsPayment extends AuditableDomain implements Serializable {

    /**
     * Identity key: null until the database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * All five string settings allow null and, under dynamic insert, are left out of the INSERT
     * when null.
     */
    @Column(name = "access_key")
    private String accessKey;

    @Column(name = "secret_key")
    private String secretKey;

    @Column(name = "bucket_order")
    private String bucketOrder;

    @Column(name = "bucket_result")
    private String bucketResult;

    @Column(name = "region")
    private String region;

    /**
     * Both owner ids are required columns, so persisting this entity with either one null fails.
     */
    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    public Long getId() {
        return this.id;
    }

    public String getAccessKey() {
        return this.accessKey;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public String getBucketOrder() {return this.bucketOrder;}

    public String getBucketResult() {return this.bucketResult;  }

    public String getRegion() {
        return this.region;
    }

    public Long getServiceAdminId() {
        return this.serviceAdminId;
    }

    public Long getCompanyId() {
        return this.companyId;
    }

    public void setId(final Long id) { this.id = id; }

    public void setAccessKey(final String accessKey) {
        this.accessKey = accessKey;
    }

    public void setSecretKey(final String secretKey) {
        this.secretKey = secretKey;
    }

    public void setBucketOrder(final String bucketOrder) { this.bucketOrder = bucketOrder;}

    public void setBucketResult(final String bucketResult) { this.bucketResult = bucketResult; }

    public void setRegion(final String region) {
        this.region = region;
    }

    public void setServiceAdminId(final Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    /**
     * No-argument constructor that JPA needs to create instances when it loads rows.
     */
    public GakkenAwsPayment() { }

    /**
     * serviceAdminId comes before companyId here, and both are Long, so passing them in swapped
     * order still compiles and stores the wrong owners.
     */
    public GakkenAwsPayment(final Long id, final String accessKey, final String secretKey, final String bucketOrder, final String bucketResult, final String region, final Long serviceAdminId, final Long companyId) {
        this.id = id;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.bucketOrder = bucketOrder;
        this.bucketResult = bucketResult;
        this.region = region;
        this.serviceAdminId = serviceAdminId;
        this.companyId = companyId;
    }

}
