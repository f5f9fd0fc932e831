/*
 * Declares the operations the rest of the program uses to read, save, reassign and remove
 * subscription plans, each scoped by company and service admin. SubscriptionPlanServiceImpl below
 * carries out each one by calling SubscriptionPlanRepository. Most lookups there also fix the
 * status to the active value, even where no status is passed in here.
 */
package com.miritor.system.service.subscription_plan;

import com.miritor.system.entity.SubscriptionPlan;

import java.util.List;

import org.springframework.data.domain.Page;

public interface SubscriptionPlanService {
    List<SubscriptionPlan> getAllActive();

    SubscriptionPlan save(SubscriptionPlan subscriptionPlan);

    void saveAll(List<SubscriptionPlan> subscriptionPlans);

    SubscriptionPlan getByIdAndCompanyIdAndServiceAdminId(String id, Long companyId, Long serviceAdminId);

    /**
     * Although the name ends in Status, no status is taken; the implementation always looks up the
     * active plan with this reference code.
     */
    SubscriptionPlan getBySubscriptionPlanRefCodeAndCompanyIdAndServiceAdminIdAndStatus(
            String subscriptionPlanRefCode, Long companyId, Long serviceAdminId
    );

    /**
     * page counts from 1 and searchKey must not be null, because the implementation subtracts one
     * from page and trims the key.
     */
    Page<SubscriptionPlan> getSubscriptionPlanPaging(Long companyId,
                                                     Long serviceAdminId,
                                                     int page,
                                                     int size,
                                                     boolean isAsc,
                                                     String searchKey);

    /**
     * Same filter as getAllByCompanyIdAndServiceAdminIdAndStatus, but paged, sorted by creation
     * date and narrowed by searchKey.
     */
    Page<SubscriptionPlan> getPageUserByCompanyIdAndServiceAdminIdAndStatus(List<String> ids,
                                                                            Long companyId,
                                                                            Long serviceAdminId,
                                                                            Long contentGroupId,
                                                                            int page, int size, boolean isAsc, String searchKey);

    List<SubscriptionPlan> getAllByCompanyIdAndServiceAdminIdAndStatus(List<String> ids, Long companyId,
                                                                       Long serviceAdminId, Long contentGroupId);

    List<SubscriptionPlan> getAllByIdInAndCompanyIdAndServiceAdminId(List<String> idIn,
                                                                     Long companyId,
                                                                     Long serviceAdminId);

    SubscriptionPlan getByNameAndCompanyIdAndServiceAdminId(String name, Long companyId, Long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long reProviderServiceAdminId);

    /**
     * The implementation hands the inactive status value to the repository rather than an active
     * one, as deleteByCompanyIdAndServiceAdminId also does.
     */
    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    SubscriptionPlan getFirstByCompanyIdAndServiceAdminIdOrderByCreatedDateAsc(Long companyId, Long serviceAdminId);

    List<SubscriptionPlan> getByItemIdInAndServiceAdminId(List<String> itemIds, Long serviceAdminId);

    List<SubscriptionPlan> getByServiceAdminIdInAndItemIdIsNull(List<Long> serviceAdminId);

    List<SubscriptionPlan> getByServiceAdminIdInAndSubscriptionPlanRefCodeIsNull(
            List<Long> serviceAdminId
    );

    List<SubscriptionPlan> getByIdNotInAndCompanyIdAndServiceAdminId(
            List<String> ids, Long companyId, Long serviceAdminId
    );

    /**
     * Unlike the other lookups, the implementation applies no status condition here.
     */
    List<SubscriptionPlan> getBySubscriptionPlanRefCodeIsNull();
}
