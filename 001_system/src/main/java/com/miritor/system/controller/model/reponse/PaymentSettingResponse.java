/*
 * Carries one company's payment gateway settings: the chosen PaymentGateway, client and shop
 * credential fields, and an active flag. Lombok generates a getter and a setter for each field.
 * The constructors allow either positional building or empty creation followed by setters.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.common.enumManage.PaymentGateway;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PaymentSettingResponse {
    private Long id;

    private Long companyId;

    private Long serviceAdminId;

    private String clientId;

    private String clientSecret;

    private String draritoTokenApi;

    private String gmoShopId;

    private String gmoShopPass;

    /**
     * For this boolean, Lombok names the accessors isActive() and setActive().
     */
    private boolean isActive;

    private PaymentGateway paymentGateway;

    public PaymentSettingResponse(Long id, Long companyId, Long serviceAdminId, String clientId, String clientSecret, String draritoTokenApi, String gmoShopId, String gmoShopPass, boolean isActive, PaymentGateway paymentGateway) {
        this.id = id;
        this.companyId = companyId;
        this.serviceAdminId = serviceAdminId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.draritoTokenApi = draritoTokenApi;
        this.gmoShopId = gmoShopId;
        this.gmoShopPass = gmoShopPass;
        this.isActive = isActive;
        this.paymentGateway = paymentGateway;
    }
    public PaymentSettingResponse() {
    }
}
