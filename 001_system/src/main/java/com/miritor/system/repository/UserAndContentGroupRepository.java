/*
 * Manages links between users and content groups inside a company and service admin scope. It
 * offers finders by user, by content group or by lists of either, plus a joined projection into
 * ContentGroupRe. It has two kinds of delete: a bulk one and a derived one. Transactions come from
 * javax.transaction.Transactional, which Spring also honours, placed on the modifying methods
 * only.
 */
package com.miritor.system.repository;

import com.miritor.system.controller.model.reponse.ContentGroupRe;
import com.miritor.system.entity.UserAndContentGroup;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface UserAndContentGroupRepository extends PagingAndSortingRepository<UserAndContentGroup, Long>, JpaSpecificationExecutor<UserAndContentGroup> {

    List<UserAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndUserId(Long companyId, Long serviceAdminId, Long userId);

    List<UserAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndUserIdIn(Long companyId, Long serviceAdminId, List<Long> userIds);

    List<UserAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentGroupId(Long companyId, Long serviceAdminId, Long contentGroupId);

    /**
     * Bulk JPQL delete of one user's links to the listed content groups. It runs as one statement
     * without loading entities, so no entity callbacks or cascades fire, and instances already
     * loaded stay in the persistence context.
     */
    @Transactional
    @Modifying
    @Query("delete from UserAndContentGroup where companyId = :companyId and serviceAdminId = :serviceAdminId and userId = :userId and contentGroupId in (:contentGroupIds)")
    void deleteAllUserAndContentGroup(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId, @Param("userId") Long userId, @Param("contentGroupIds") List<Long> contentGroupIds);

    List<UserAndContentGroup> findAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Inner join of each link to its ContentGroup, so links whose group is gone are left out.
     * userId and companyId are primitive long, so a null Long from the caller fails on unboxing
     * before the query runs.
     */
    @Query("SELECT new com.miritor.system.controller.model.reponse.ContentGroupRe(ucg, cg) From UserAndContentGroup ucg, ContentGroup cg Where  ucg.userId = :userId and ucg.contentGroupId = cg.id and ucg.companyId = :companyId and ucg.serviceAdminId = :serviceAdminId")
    List<ContentGroupRe> getListSubscription(@Param("userId") long userId,
                                             @Param("companyId") long companyId,
                                             @Param("serviceAdminId") Long serviceAdminId);
    /**
     * Returns null if the user is not linked to that group, and throws
     * IncorrectResultSizeDataAccessException if the link exists more than once.
     */
    UserAndContentGroup findByCompanyIdAndServiceAdminIdAndContentGroupIdAndUserId(Long companyId, Long serviceAdminId, Long contentGroupId, Long userId);

    List<UserAndContentGroup> findByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupIdIn(Long companyId, Long serviceAdminId, Long userId, List<Long> contentGroupIds);

    List<UserAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(Long companyId, Long serviceAdminId, List<Long> contentGroupIds);

    List<UserAndContentGroup> findAllByCompanyId(Long companyId);

    @Modifying
    @Transactional
    @Query("update UserAndContentGroup b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);

    /**
     * Derived delete across all companies: Spring Data loads each link of the listed users and
     * removes it through the persistence context, unlike deleteAllUserAndContentGroup.
     */
    @Transactional
    void deleteByUserIdIn(List<Long> userIds);
}
