/*
 * Implements SubscriptionDiscountService as a thin layer over SubscriptionDiscountRepository,
 * forwarding each argument unchanged. The one method with its own logic is
 * getSubscriptionDiscount, which limits the repository query to a single row and turns an empty
 * result into null. Every other method returns or discards exactly what the repository gives.
 */
package com.miritor.system.service.subscription_discount;

import com.miritor.system.entity.SubscriptionDiscount;
import com.miritor.system.repository.SubscriptionDiscountRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class SubscriptionDiscountServiceImpl implements SubscriptionDiscountService {
    @Autowired
    SubscriptionDiscountRepository subscriptionDiscountRepository;

    @Override
    public SubscriptionDiscount save(SubscriptionDiscount subscriptionDiscount) {
        return subscriptionDiscountRepository.save(subscriptionDiscount);
    }

    @Override
    public void saveAll(List<SubscriptionDiscount> subscriptionDiscount) {
        // Unlike save, this does not return the saved entities to the caller.
        subscriptionDiscountRepository.saveAll(subscriptionDiscount);
    }

    @Override
    public List<SubscriptionDiscount> getBySubscriptionIdAndCompanyIdAndServiceAdminId(String id, Long companyId, Long serviceAdminId) {
        return subscriptionDiscountRepository.findBySubscriptionIdAndCompanyIdAndServiceAdminId(id, companyId, serviceAdminId);
    }

    @Override
    public List<SubscriptionDiscount> deleteBySubscriptionIdAndCompanyIdAndServiceAdminId(String id, Long companyId, Long serviceAdminId) {
        return subscriptionDiscountRepository.deleteBySubscriptionIdAndCompanyIdAndServiceAdminId(id, companyId, serviceAdminId);
    }

    @Override
    public List<SubscriptionDiscount> getAllDiscount(List<String> subscriptionId) {
        return subscriptionDiscountRepository.getAllDiscount(subscriptionId);
    }

    @Override
    public SubscriptionDiscount getSubscriptionDiscount(List<String> subscriptionIdList, String subscriptionId) {
        // PageRequest.of(0, 1) asks for only the first row of the first page, so at most one match
        // is loaded. Which row comes first is set by the repository query's ordering.
        List<SubscriptionDiscount> subscriptionDiscounts = subscriptionDiscountRepository.getSubscriptionDiscount(subscriptionIdList, subscriptionId, PageRequest.of(0, 1));
        // An empty list maps to null, so callers must null-check; with one or more rows, the first
        // is returned.
        return subscriptionDiscounts.isEmpty() ? null : subscriptionDiscounts.get(0);
    }

    @Override
    public void deleteByIdInAndCompanyIdAndServiceAdminId(List<Long> subscriptionDiscountIds, Long companyId, Long serviceAdminId) {
        subscriptionDiscountRepository.deleteByIdInAndCompanyIdAndServiceAdminId(subscriptionDiscountIds, companyId, serviceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Passes both ids on unchanged for the repository's bulk update.
        subscriptionDiscountRepository.updateServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        subscriptionDiscountRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        subscriptionDiscountRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }
}
