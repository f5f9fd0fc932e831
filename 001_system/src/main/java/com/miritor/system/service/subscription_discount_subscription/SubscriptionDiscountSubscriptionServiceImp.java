/*
 * Implements SubscriptionDiscountSubscriptionService by forwarding every call to
 * SubscriptionDiscountSubscriptionRepository with its arguments unchanged. No method adds logic,
 * caching or checks, so behaviour on null or empty lists is whatever the repository queries do.
 */
package com.miritor.system.service.subscription_discount_subscription;

import com.miritor.system.entity.SubscriptionDiscountSubscription;
import com.miritor.system.repository.SubscriptionDiscountSubscriptionRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubscriptionDiscountSubscriptionServiceImp implements SubscriptionDiscountSubscriptionService {
    @Autowired
    SubscriptionDiscountSubscriptionRepository subscriptionDiscountSubscriptionRepository;

    @Override
    public void saveAll(List<SubscriptionDiscountSubscription> subscriptionDiscountSubscriptions) {
        subscriptionDiscountSubscriptionRepository.saveAll(subscriptionDiscountSubscriptions);
    }

    @Override
    public List<SubscriptionDiscountSubscription> getBySubscriptionDiscountIdInAndCompanyIdAndServiceAdminId(List<Long> discountIds, Long companyId, Long serviceAdminId) {
        return subscriptionDiscountSubscriptionRepository.findBySubscriptionDiscountIdInAndCompanyIdAndServiceAdminId(discountIds, companyId, serviceAdminId);
    }

    @Override
    public void deleteBySubscriptionDiscountIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId) {
        // The interface calls this list discountIds and here it is ids. It holds the same
        // subscription discount ids and is passed to the repository's deleteAll variant.
        subscriptionDiscountSubscriptionRepository.deleteAllBySubscriptionDiscountIdInAndCompanyIdAndServiceAdminId(ids, companyId, serviceAdminId);
    }

    @Override
    public List<SubscriptionDiscountSubscription> getBySubscriptionDiscountIdAndCompanyIdAndServiceAdminId(Long subscriptionDiscountId, Long companyId, Long serviceAdminId) {
        // Single-id form of the lookup above; it still returns a list, so several rows may match
        // one discount id.
        return subscriptionDiscountSubscriptionRepository.findBySubscriptionDiscountIdAndCompanyIdAndServiceAdminId(subscriptionDiscountId, companyId, serviceAdminId);
    }

    @Override
    public List<SubscriptionDiscountSubscription> deleteBySubscriptionIdAndCompanyIdAndServiceAdminId(String subscriptionId, Long companyId, Long serviceAdminId) {
        return subscriptionDiscountSubscriptionRepository.deleteBySubscriptionIdAndCompanyIdAndServiceAdminId(subscriptionId, companyId, serviceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Both ids go to the repository's bulk update as given.
        subscriptionDiscountSubscriptionRepository.updateServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        subscriptionDiscountSubscriptionRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // Narrower than deleteByCompanyId: only rows of this service admin within the company are
        // targeted.
        subscriptionDiscountSubscriptionRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }
}
