/*
 * Groups a service admin, its user and its payment setting into one response. The admin entity is
 * wrapped in ServiceAdminDetailResponse rather than exposed directly, and Lombok @Data adds
 * accessors, equals, hashCode and toString.
 */
package com.miritor.system.controller.model.reponse;

import com.miritor.system.entity.GakkenAwsPayment;
import com.miritor.system.entity.PaymentSetting;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import lombok.Data;

@Data
public class ServiceAdminResponse {

    private ServiceAdminDetailResponse serviceAdmin;
    private User user;
    private PaymentSetting paymentSetting;

    public ServiceAdminResponse(ServiceAdmin serviceAdmin, User user, PaymentSetting paymentSetting) {
        this.serviceAdmin = new ServiceAdminDetailResponse(serviceAdmin);
        this.user = user;
        this.paymentSetting = paymentSetting;
    }

    /**
     * Works like the three-argument form but also hands the payment record to the detail
     * response's two-argument constructor.
     */
    public ServiceAdminResponse(ServiceAdmin serviceAdmin, User user, PaymentSetting paymentSetting, GakkenAwsPayment gakkenAwsPayment) {
        this.serviceAdmin = new ServiceAdminDetailResponse(serviceAdmin, gakkenAwsPayment);
        this.user = user;
        this.paymentSetting = paymentSetting;
    }

}
