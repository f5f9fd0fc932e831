/*
 * Implements payment setting access by forwarding each call to the injected repository. Two of the
 * lookups fix the active flag to true, so only settings stored as active match them. The
 * service-admin-id lookup passes no such flag and returns settings whatever their active state.
 */
package com.miritor.system.service.payment_setting;

import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.entity.PaymentSetting;
import com.miritor.system.repository.PaymentSettingRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PaymentSettingServiceImp implements PaymentSettingService {
    @Autowired
    private PaymentSettingRepository paymentSettingRepository;

    @Override
    public void save(PaymentSetting paymentSetting) {
        // The method is void, so the entity returned by the repository's save is dropped and
        // callers keep only the object they passed in.
        paymentSettingRepository.save(paymentSetting);
    }

    @Override
    public PaymentSetting getActiveByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return paymentSettingRepository.findOneByCompanyIdAndServiceAdminIdAndIsActive(companyId, serviceAdminId, true);
    }

    @Override
    public List<PaymentSetting> getByServiceAdminIdIn(List<Long> serviceAdminIds) {
        return paymentSettingRepository.findByServiceAdminIdIn(serviceAdminIds);
    }

    @Override
    public List<PaymentSetting> getByPaymentGatewayAndCompanyIdIn(PaymentGateway paymentGateway, List<Long> companyIds) {
        // The method name leaves out the active filter, but true is passed here as well, so
        // inactive settings for the gateway are excluded.
        return paymentSettingRepository.findByPaymentGatewayAndCompanyIdInAndIsActive(paymentGateway, companyIds, true);
    }

    @Override
    public void saveAll(List<PaymentSetting> paymentSettings) {
        paymentSettingRepository.saveAll(paymentSettings);
    }
}
