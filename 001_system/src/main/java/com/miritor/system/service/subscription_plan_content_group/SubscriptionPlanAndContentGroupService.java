/*
 * Declares the operations on the links between subscription plans and content groups, each scoped
 * by company and service admin. SubscriptionPlanAndContentGroupServiceImpl below forwards every
 * one to SubscriptionPlanAndContentGroupRepository. Link rows can be saved and deleted in bulk,
 * looked up by plan ids or content group ids, reassigned to a new service admin, or removed by
 * company.
 */
package com.miritor.system.service.subscription_plan_content_group;

import com.miritor.system.controller.model.reponse.SubscriptionContentGroup;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;

import java.util.List;

public interface SubscriptionPlanAndContentGroupService {
    void saveAll(List<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroups);

    void deleteAll(List<SubscriptionPlanAndContentGroup> subscriptionPlanAndContentGroups);

    List<SubscriptionPlanAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanId(
            Long companyId, Long serviceAdminId, String subscriptionPlanId
    );

    /**
     * Returns SubscriptionContentGroup response models rather than link entities, as
     * getSubscriptionContentGroups does for a single plan.
     */
    List<SubscriptionContentGroup> getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdIn(
            Long companyId, Long serviceAdminId, List<String> subscriptionPlanIdIn
    );

    List<SubscriptionContentGroup> getSubscriptionContentGroups(
            String subscriptionPlanId, Long companyId, Long serviceAdminId
    );

    List<SubscriptionPlanAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(
            Long companyId, Long serviceAdminId, List<Long> contentGroupIdIn
    );

    List<SubscriptionPlanAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupId(
            Long companyId, Long serviceAdminId, Long contentGroupId
    );

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<SubscriptionPlanAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdInAndContentGroupIdIn(
            Long companyId, Long serviceAdminId, List<String> subscriptionPlanIds, List<Long> contentGroupIds
    );

    /**
     * Finds links whose content group is not among the given ids.
     */
    List<SubscriptionPlanAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupIdNotIn(
            Long companyId, Long serviceAdminId, List<Long> getContentGroupIdNotIn
    );
}
