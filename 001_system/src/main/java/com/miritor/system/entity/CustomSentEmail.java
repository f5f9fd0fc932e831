/*
 * Maps one row of custom_sent_email, which holds an email template for one company and service
 * admin in English and Japanese. The template parts are subject, body, sender, terms, inquiry form
 * and privacy policy, each with an En field and a Ja field, plus an int type and a default flag.
 * Hibernate fills the fields directly, the accessors copy values without checks, and there is only
 * the implicit no-argument constructor. Dynamic insert leaves null text columns out of an insert.
 * Dynamic update sends only the columns that changed, so editing one field does not rewrite the
 * TEXT bodies.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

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
@Table(name = "custom_sent_email")
@JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
public class CustomSentEmail extends AuditableDomain implements Serializable {
    /**
     * The database assigns this key on insert, so it stays null until the row is saved.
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
     * tiêu đề mail
     */
    @Column(name = "subject_en", columnDefinition = "TEXT")
    private String subjectEn;

    /**
     * tiêu đề mail
     */
    @Column(name = "subject_ja", columnDefinition = "TEXT")
    private String subjectJa;

    /**
     * body tiếng anh
     */
    @Column(name = "body_en", columnDefinition = "TEXT")
    private String bodyEn;

    /**
     * body tiếng nhật
     */
    @Column(name = "body_ja", columnDefinition = "TEXT")
    private String bodyJa;

    /**
     * type
     */
    @Column(name = "type", nullable = false)
    private int type;

    /**
     * có để mặc định ko
     */
    @JsonProperty("is_default")
    @Column(name = "is_default", nullable = false, columnDefinition = "tinyint(1) default 1")
    private boolean isDefault;

    /**
     * Tên người gửi dưới dạng tiếng Anh
     */
    @Column(name = "sender_en", columnDefinition = "TEXT")
    private String senderEn;

    /**
     * Tên điều khoản dưới dạng tiếng Anh
     */
    @Column(name = "terms_en", columnDefinition = "TEXT")
    private String termsEn;

    /**
     * Tên đường dẫn mẫu đơn hỏi đáp dưới dạng tiếng Anh
     */
    @Column(name = "inquiry_form_en")
    private String inquiryFormEn;

    /**
     * Tên đường dẫn chính sách bảo mật dưới tiếng Anh
     */
    @Column(name = "privacy_policy_en")
    private String privacyPolicyEn;

    /**
     * Tên người gửi dưới dạng tiếng Nhật
     */
    @Column(name = "sender_ja", columnDefinition = "TEXT")
    private String senderJa;

    /**
     * Tên điều khoản dưới dạng tiếng Nhật
     */
    @Column(name = "terms_ja", columnDefinition = "TEXT")
    private String termsJa;

    /**
     * Tên đường dẫn mẫu đơn yêu cầu thông tin dưới dạng tiếng Nhật
     */
    @Column(name = "inquiry_form_ja")
    private String inquiryFormJa;

    /**
     * Tên đường dẫn chính sách bảo mật dưới dạng tiếng Nhật
     */
    @Column(name = "privacy_policy_ja")
    private String privacyPolicyJa;

    /*
     * getter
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

    public String getSubjectEn() {
        return subjectEn;
    }

    public String getSubjectJa() {
        return subjectJa;
    }

    public String getBodyEn() {
        return bodyEn;
    }

    public String getBodyJa() {
        return bodyJa;
    }

    /**
     * The type column is NOT NULL and primitive, so an unset type is written as 0. The meaning of
     * its values is not defined in this class.
     */
    public int getType() {
        return type;
    }

    /**
     * The flag is primitive, so a new instance writes false unless setDefault(true) is called. The
     * schema default of 1 applies only to rows inserted without this column.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public String getSenderEn() {
        return senderEn;
    }

    public String getTermsEn() {
        return termsEn;
    }

    public String getInquiryFormEn() {
        return inquiryFormEn;
    }

    public String getPrivacyPolicyEn() {
        return privacyPolicyEn;
    }

    public String getSenderJa() {
        return senderJa;
    }

    public String getTermsJa() {
        return termsJa;
    }

    public String getInquiryFormJa() {
        return inquiryFormJa;
    }

    public String getPrivacyPolicyJa() {
        return privacyPolicyJa;
    }

    /*
     * setter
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

    /**
     * Every localized column is nullable, so a template may hold text in only one language, and
     * readers must expect null for the other.
     */
    public void setSubjectEn(final String subjectEn) {
        this.subjectEn = subjectEn;
    }

    public void setSubjectJa(final String subjectJa) {
        this.subjectJa = subjectJa;
    }

    public void setBodyEn(final String bodyEn) {
        this.bodyEn = bodyEn;
    }

    public void setBodyJa(final String bodyJa) {
        this.bodyJa = bodyJa;
    }

    public void setType(final int type) {
        this.type = type;
    }

    /**
     * Pairs this setter with the field's JSON key is_default. Without it, the setter's name alone
     * would imply the key default.
     */
    @JsonProperty("is_default")
    public void setDefault(final boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setSenderEn(final String senderEn) {
        this.senderEn = senderEn;
    }

    public void setTermsEn(final String termsEn) {
        this.termsEn = termsEn;
    }

    public void setInquiryFormEn(final String inquiryFormEn) {
        this.inquiryFormEn = inquiryFormEn;
    }

    /**
     * Like the inquiry form, this value is bounded by the default column length in generated
     * schemas, and a longer text fails on save.
     */
    public void setPrivacyPolicyEn(final String privacyPolicyEn) {
        this.privacyPolicyEn = privacyPolicyEn;
    }

    public void setSenderJa(final String senderJa) {
        this.senderJa = senderJa;
    }

    public void setTermsJa(final String termsJa) {
        this.termsJa = termsJa;
    }

    public void setInquiryFormJa(final String inquiryFormJa) {
        this.inquiryFormJa = inquiryFormJa;
    }

    public void setPrivacyPolicyJa(final String privacyPolicyJa) {
        this.privacyPolicyJa = privacyPolicyJa;
    }

}
