/*
 * Declares payment setting operations: saving one or many, fetching the active setting for a
 * company and service admin, and bulk lookups by service admin ids or by gateway and company ids.
 */
package com.miritor.system.service.payment_setting;

import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.entity.PaymentSetting;

import java.util.List;

public interface PaymentSettingService {
    void save(PaymentSetting paymentSetting);
    PaymentSetting getActiveByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
    List<PaymentSetting> getByServiceAdminIdIn(List<Long> serviceAdminIds);
    List<PaymentSetting> getByPaymentGatewayAndCompanyIdIn(PaymentGateway paymentGateway, List<Long> companyIds);
    void saveAll(List<PaymentSetting> paymentSettings);
}
