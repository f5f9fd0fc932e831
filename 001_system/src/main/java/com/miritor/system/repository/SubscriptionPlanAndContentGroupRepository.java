/*
 * Reads and maintains link rows that tie a subscription plan (string id) to a content group
 * (numeric id). Most methods are scoped by a company id and a service admin id. Plain finders
 * return the link entities. The two JPQL queries join each link to its SubscriptionPlan and
 * ContentGroup and build SubscriptionContentGroup pairs through a constructor expression. The
 * interface-level Spring annotation makes each method run in a transaction, joining one the caller
 * already has.
 */
package com.miritor.system.repository;

import com.miritor.system.controller.model.reponse.SubscriptionContentGroup;
import com.miritor.system.entity.SubscriptionPlanAndContentGroup;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface SubscriptionPlanAndContentGroupRepository extends PagingAndSortingRepository<SubscriptionPlanAndContentGroup, Long> {

    List<SubscriptionPlanAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanId(Long companyId, Long serviceAdminId, String subscriptionPlanId);

    /**
     * The comma-separated FROM with equality conditions acts as an inner join, so a link whose
     * plan or content group row is gone drops out of the result. The plan's status is not tested,
     * so plans whose status was rewritten by SubscriptionPlanRepository's deleteBy updates still
     * come back.
     */
    @Query("SELECT new com.miritor.system.controller.model.reponse.SubscriptionContentGroup(sp, sg) from SubscriptionPlan sp, SubscriptionPlanAndContentGroup spcg, ContentGroup sg where spcg.subscriptionPlanId in(:subscriptionPlanIds) and spcg.contentGroupId = sg.id and spcg.subscriptionPlanId = sp.id and spcg.companyId = :companyId and spcg.serviceAdminId = :serviceAdminId")
    List<SubscriptionContentGroup> getSubscriptionContentGroup(@Param("subscriptionPlanIds") List<String> subscriptionPlanIds, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

    /**
     * Same join for a single plan id. For example, plan "A" linked to content groups 3 and 5
     * yields two pairs: A with 3 and A with 5.
     */
    @Query("SELECT new com.miritor.system.controller.model.reponse.SubscriptionContentGroup(sp, sg) from SubscriptionPlan sp, SubscriptionPlanAndContentGroup spcg, ContentGroup sg where spcg.subscriptionPlanId = :subscriptionPlanId and spcg.contentGroupId = sg.id and spcg.subscriptionPlanId = sp.id and spcg.companyId = :companyId and spcg.serviceAdminId = :serviceAdminId")
    List<SubscriptionContentGroup> getSubscriptionContentGroups(@Param("subscriptionPlanId") String subscriptionPlanId, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

    List<SubscriptionPlanAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(Long companyId, Long serviceAdminId, List<Long> contentGroupIds);

    List<SubscriptionPlanAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentGroupId(Long companyId, Long serviceAdminId, Long contentGroupId);

    /**
     * Bulk JPQL update that moves a company's links with serviceAdminId 0 onto the given admin. It
     * skips the persistence context, so link entities already loaded there keep their old
     * serviceAdminId until reloaded.
     */
    @Modifying
    @Transactional
    @Query("update SubscriptionPlanAndContentGroup b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

    /**
     * Derived delete: Spring Data loads the matching links and removes them one by one, so entity
     * callbacks and cascades run, unlike the bulk update above.
     */
    @Transactional
    void deleteByCompanyId(Long companyId);

    @Transactional
    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<SubscriptionPlanAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndSubscriptionPlanIdInAndContentGroupIdIn(
            Long companyId, Long serviceAdminId, List<String> subscriptionPlanId, List<Long> contentGroupIds);

    /**
     * Returns the scope's links whose content group is outside the list, the complement of
     * findAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn.
     */
    List<SubscriptionPlanAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentGroupIdNotIn(
            Long companyId, Long serviceAdminId,List<Long> contentGroupIds);
}
