/*
 * Declares the storage operations for SubscriptionDiscount records: save, and lookup and deletion
 * scoped to a company and service admin. It also covers lookups by lists of subscription ids and
 * bulk update or deletion by company.
 */
package com.miritor.system.service.subscription_discount;

import com.miritor.system.entity.SubscriptionDiscount;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SubscriptionDiscountService {

    SubscriptionDiscount save(SubscriptionDiscount subscriptionDiscount);

    void saveAll(List<SubscriptionDiscount> subscriptionDiscount);

    List<SubscriptionDiscount> getBySubscriptionIdAndCompanyIdAndServiceAdminId(String id, Long companyId, Long serviceAdminId);

    /**
     * Returns a list of SubscriptionDiscount from the deletion rather than a count.
     */
    List<SubscriptionDiscount> deleteBySubscriptionIdAndCompanyIdAndServiceAdminId(String id, Long companyId, Long serviceAdminId);

    List<SubscriptionDiscount> getAllDiscount(List<String> subscriptionId);

    /**
     * Yields at most one discount, or null when none matches.
     */
    SubscriptionDiscount getSubscriptionDiscount(List<String> subscriptionIdList, String subscriptionId);

    void deleteByIdInAndCompanyIdAndServiceAdminId(List<Long> subscriptionDiscountIds, Long companyId, Long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
}
