/*
 * Declares the operations on SubscriptionDiscountSubscription records. They look up and delete
 * records by one or many subscription discount ids, or by subscription id, each within a company
 * and service admin. The interface also offers bulk update and deletion by company.
 */
package com.miritor.system.service.subscription_discount_subscription;

import com.miritor.system.entity.SubscriptionDiscountSubscription;

import java.util.List;

public interface SubscriptionDiscountSubscriptionService {
    void saveAll(List<SubscriptionDiscountSubscription> subscriptionDiscountSubscriptions);

    List<SubscriptionDiscountSubscription> getBySubscriptionDiscountIdInAndCompanyIdAndServiceAdminId(List<Long> discountIds, Long companyId, Long serviceAdminId);

    void deleteBySubscriptionDiscountIdInAndCompanyIdAndServiceAdminId(List<Long> discountIds, Long companyId, Long serviceAdminId);

    List<SubscriptionDiscountSubscription> getBySubscriptionDiscountIdAndCompanyIdAndServiceAdminId(Long subscriptionDiscountId, Long companyId, Long serviceAdminId);

    /**
     * Keyed by subscription id as a String, unlike the Long discount ids above, and returns the
     * list from the deletion.
     */
    List<SubscriptionDiscountSubscription> deleteBySubscriptionIdAndCompanyIdAndServiceAdminId(String subscriptionId, Long companyId, Long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
}
