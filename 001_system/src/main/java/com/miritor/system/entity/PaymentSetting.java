/*
 * Maps a row of the payment_setting table, which holds the credentials and switches for a company
 * and service admin. The paymentGateway enum selects the gateway. clientId and clientSecret are
 * required, while draritoTokenApi, gmoShopId and gmoShopPass are optional columns. Unlike the
 * other entities here, it neither extends AuditableDomain nor implements Serializable, so it has
 * no inherited audit fields.
 */
package com.miritor.system.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.miritor.system.common.enumManage.PaymentGateway;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "payment_setting")
@JsonInclude(JsonInclude.Include.USE_DEFAULTS)
public class PaymentSetting {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "company_id", nullable = false)
    private Long companyId;

    @Column(name = "service_admin_id", nullable = false)
    private Long serviceAdminId;

    @Column(name = "client_id", nullable = false)
    private String clientId;

    @Column(name = "client_secret", nullable = false)
    private String clientSecret;

    @Column(name = "drarito_token_api")
    private String draritoTokenApi;

    @Column(name = "gmo_shop_id")
    private String gmoShopId;

    @Column(name = "gmo_shop_pass")
    private String gmoShopPass;

    /**
     * A primitive boolean is never null, so dynamic insert always writes this column, and a new
     * setting is stored inactive unless setActive(true) is called first. Jackson derives the
     * property name active from isActive() and setActive().
     */
    @Column(name = "is_active")
    private boolean isActive = false;

    /**
     * The value is stored as the enum constant's name. Renaming a PaymentGateway constant makes
     * existing rows with the old name fail to load, while reordering the constants has no effect.
     */
    @Column(name = "payment_gateway", nullable = false)
    @Enumerated(EnumType.STRING)
    private PaymentGateway paymentGateway;

    /**
     * The tinyint(1) default 0 only applies to rows inserted outside this entity, because the
     * field is a primitive initialised to false and Hibernate always sends a value for it. Jackson
     * names this property decrypt.
     */
    @Column(name = "is_decrypt", columnDefinition = "tinyint(1) default 0")
    private boolean isDecrypt = false;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getServiceAdminId() {
        return serviceAdminId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getDraritoTokenApi() {
        return draritoTokenApi;
    }

    public String getGmoShopId() {
        return gmoShopId;
    }

    public String getGmoShopPass() {
        return gmoShopPass;
    }

    public boolean isActive() {
        return isActive;
    }

    public PaymentGateway getPaymentGateway() {
        return paymentGateway;
    }

    public boolean isDecrypt() {
        return isDecrypt;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setServiceAdminId(Long serviceAdminId) {
        this.serviceAdminId = serviceAdminId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setDraritoTokenApi(String draritoTokenApi) {
        this.draritoTokenApi = draritoTokenApi;
    }

    public void setGmoShopId(String gmoShopId) {
        this.gmoShopId = gmoShopId;
    }

    public void setGmoShopPass(String gmoShopPass) {
        this.gmoShopPass = gmoShopPass;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setPaymentGateway(PaymentGateway paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

    public void setDecrypt(boolean decrypt) {
        isDecrypt = decrypt;
    }
}
