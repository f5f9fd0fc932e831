/*
 * Implements SubscriptionPlanAndContentGroupService as a thin layer over
 * SubscriptionPlanAndContentGroupRepository. Every method makes exactly one repository call and
 * returns its result where there is one. Unlike SubscriptionPlanServiceImpl, none of these calls
 * adds a status value, so the arguments passed are only company, service admin and the given ids
 * or entities.
 */
package com.miritor.system.service.subscription_plan_content_group;

import com.miritor.system.controller.model.reponse.SubscriptionContentGroup;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;
import com.miritor.system.repository.SubscriptionPlanAndContentGroupRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered with Spring, so the interface can be injected.
 */
@Service
public class SubscriptionPlanAndContentGroupServiceImpl implements SubscriptionPlanAndContentGroupService {
    /**
     * This is the only dependency; the class holds no other state.
     */
    @Autowired
    private SubscriptionPlanAndContentGroupRepository subscriptionPlanAndContentGroupRepository;

    @Override
    public void saveAll(List<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroups) {
        subscriptionPlanAndContentGroupRepository.saveAll(subscriptionPlanAndContentGroups);
    }

    @Override
    public void deleteAll(List<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroups) {
        // Deletes exactly the given entity instances, whereas deleteByCompanyId and
        // deleteByCompanyIdAndServiceAdminId select rows by key.
        subscriptionPlanAndContentGroupRepository.deleteAll(subscriptionPlanAndContentGroups);
    }

    @Override
    public List<SubscriptionPlanAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanId(
            Long companyId, Long serviceAdminId, String subscriptionPlanId
    ) {
        return subscriptionPlanAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanId(
                companyId, serviceAdminId, subscriptionPlanId
        );
    }

    @Override
    public List<SubscriptionContentGroup> getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(
            Long companyId, Long serviceAdminId, List<String> subscriptionPlanIdIn
    ) {
        // The repository query takes the plan id list first and then company and service admin, so
        // its argument order differs from this method's parameters.
        return subscriptionPlanAndContentGroupRepository.getSubscriptionContentGroup(
                subscriptionPlanIdIn, companyId, serviceAdminId
        );
    }

    @Override
    public List<SubscriptionContentGroup> getSubscriptionContentGroups(String subscriptionPlanId, Long companyId, Long serviceAdminId) {
        // Single-plan form of the query above, also returning response models.
        return subscriptionPlanAndContentGroupRepository.getSubscriptionContentGroups(subscriptionPlanId, companyId, serviceAdminId);
    }

    @Override
    public List<SubscriptionPlanAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(Long companyId, Long serviceAdminId, List<Long> contentGroupIdIn) {
        return subscriptionPlanAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(companyId, serviceAdminId, contentGroupIdIn);
    }

    @Override
    public List<SubscriptionPlanAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupId(Long companyId, Long serviceAdminId, Long contentGroupId) {
        return subscriptionPlanAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndContentGroupId(companyId, serviceAdminId, contentGroupId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // No status value is passed here, unlike the matching method in
        // SubscriptionPlanServiceImpl.
        subscriptionPlanAndContentGroupRepository.updateServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        // No status value goes with this delete, whereas the plan service passes the inactive
        // value in its delete for the same company.
        subscriptionPlanAndContentGroupRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        subscriptionPlanAndContentGroupRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public List<SubscriptionPlanAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdInAndContentGroupIdIn(
            Long companyId, Long serviceAdminId, List<String> subscriptionPlanIds, List<Long> contentGroupIds
    ) {
        return subscriptionPlanAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdInAndContentGroupIdIn(
                companyId, serviceAdminId, subscriptionPlanIds, contentGroupIds
        );
    }

    @Override
    public List<SubscriptionPlanAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupIdNotIn(
            Long companyId, Long serviceAdminId, List<Long> contentGroupIds
    ) {
        // The list given here is the set of content group ids to leave out.
        return subscriptionPlanAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndContentGroupIdNotIn(
                companyId, serviceAdminId, contentGroupIds
        );
    }
}
