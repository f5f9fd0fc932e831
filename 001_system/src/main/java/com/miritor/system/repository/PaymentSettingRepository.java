/*
 * Finds payment settings for a list of service admins, by gateway across companies, or the active
 * one of a company and admin.
 */
package com.miritor.system.repository;

import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.entity.PaymentSetting;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;

public interface PaymentSettingRepository extends PagingAndSortingRepository<PaymentSetting, Long> {
    List<PaymentSetting> findByServiceAdminIdIn (List<Long> serviceAdminIds);
    /**
     * The list argument is matched against companyId, since derived query parameters bind by
     * position.
     */
    List<PaymentSetting> findByPaymentGatewayAndCompanyIdInAndIsActive(PaymentGateway paymentGateway, List<Long> serviceAdminIds, boolean isActive);
    PaymentSetting findOneByCompanyIdAndServiceAdminIdAndIsActive(Long companyId, Long serviceAdminId, boolean isActive);
}
