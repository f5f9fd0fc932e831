/*
 * Looks up subscription plans for a company and service admin, nearly always filtered by a status
 * value the caller supplies, and changes them through bulk JPQL updates. Removal here writes a
 * status rather than deleting rows. The deleteBy methods therefore keep plans in the table, and
 * later finders skip them only when the caller passes the matching status. Dynamic filters can
 * also run through JpaSpecificationExecutor, and each method joins or opens a Spring transaction
 * from the interface annotation.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.SubscriptionPlan;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface SubscriptionPlanRepository extends PagingAndSortingRepository<SubscriptionPlan, Long>, JpaSpecificationExecutor<SubscriptionPlan> {

    List<SubscriptionPlan> findAllByStatus(int status);

    /**
     * Single-result finder: if more than one plan matches, Spring Data throws
     * IncorrectResultSizeDataAccessException. So this and
     * findByNameAndCompanyIdAndServiceAdminIdAndStatus work only while names are unique per
     * company, admin and status. Both return null when nothing matches.
     */
    SubscriptionPlan findByCompanyIdAndServiceAdminIdAndNameAndStatus(Long companyId, Long serviceAdminId, String name, int status);

    SubscriptionPlan findByIdAndCompanyIdAndServiceAdminIdAndStatus(String id, Long companyId, Long serviceAdminId, int status);

    SubscriptionPlan findBySubscriptionPlanRefCodeAndCompanyIdAndServiceAdminIdAndStatus(String subscriptionPlanRefCode, Long companyId, Long serviceAdminId, int status);

    /**
     * searchKey goes to LIKE unchanged, so the caller must add the wildcards, e.g. "%gold%".
     * Without them this is an exact name match.
     */
    @Query("select sp from SubscriptionPlan sp  where sp.status = :status and sp.companyId = :companyId and sp.serviceAdminId = :serviceAdminId and sp.name like :searchKey")
    Page<SubscriptionPlan> findSubscriptionPlanPaging(@Param("status") int status, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("searchKey") String searchKey, Pageable page);

    List<SubscriptionPlan> getAllByIdInAndCompanyIdAndServiceAdminIdAndStatus(List<String> ids, Long companyId, Long serviceAdminId, int actived);

    SubscriptionPlan findByNameAndCompanyIdAndServiceAdminIdAndStatus(String name, Long companyId, Long serviceAdminId, int active);

    @Transactional
    @Modifying
    @Query("update SubscriptionPlan b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0 and b.status = :status")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    /**
     * Despite the name this is an update: every plan of the company gets the given status,
     * whatever its service admin or current status. As a bulk query it bypasses the persistence
     * context, so plans already loaded still show their old status.
     */
    @Transactional
    @Modifying
    @Query("update SubscriptionPlan d set d.status = :status where d.companyId = :companyId")
    void deleteByCompanyId(@Param("companyId") Long companyId,@Param("status") int status);

    @Transactional
    @Modifying
    @Query("update SubscriptionPlan d set d.status = :status where d.companyId = :companyId and d.serviceAdminId = :serviceAdminId")
    void deleteByCompanyIdAndServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status") int status);

    /**
     * Returns the earliest-created plan in the scope with that status, or null when none match.
     */
    SubscriptionPlan findFirstByCompanyIdAndServiceAdminIdAndStatusOrderByCreatedDateAsc(Long companyId, Long serviceAdminId, int deleted);

    /**
     * Not scoped by company: matches plans of the admin whose itemId is in the list and whose
     * status equals the value given.
     */
    List<SubscriptionPlan> findByItemIdInAndServiceAdminIdAndStatus(List<String> itemIds,Long serviceAdminId, int actived);

    List<SubscriptionPlan> findByServiceAdminIdInAndStatusAndItemIdIsNull(List<Long> serviceAdminIds, int deleted);

    List<SubscriptionPlan> findByServiceAdminIdInAndStatusAndSubscriptionPlanRefCodeIsNull(List<Long> serviceAdminIds, int delete);

    /**
     * The scope's plans whose id is outside ids, the complement of
     * getAllByIdInAndCompanyIdAndServiceAdminIdAndStatus.
     */
    List<SubscriptionPlan> findByIdNotInAndCompanyIdAndServiceAdminIdAndStatus(@Param("ids") List<String> ids, @Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("status")int status);

    /**
     * Scans every plan of every company, with no status filter, for those lacking a reference
     * code.
     */
    List<SubscriptionPlan> findBySubscriptionPlanRefCodeIsNull();
}
