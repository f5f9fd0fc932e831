/*
 * Repository for the rows linking user groups to content groups; each query filters on company,
 * and most also on service admin. The class-level @Transactional runs every method, reads
 * included, inside a transaction, joining the caller's when one is open. Finders return link rows
 * by one or many group ids. getListSubscription joins each link to its ContentGroup for display.
 * The two bulk statements delete chosen links or assign unowned rows to a service admin.
 */
package com.miritor.system.repository;

import com.miritor.system.controller.model.reponse.ContentGroupRe;
import com.miritor.system.entity.UserGroupAndContentGroup;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface UserGroupAndContentGroupRepository extends PagingAndSortingRepository<UserGroupAndContentGroup, Long>,
        JpaSpecificationExecutor<UserGroupAndContentGroup> {


    List<UserGroupAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndUserGroupId(Long companyId, Long serviceAdminId, Long userGroupId);
    List<UserGroupAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndUserGroupIdIn(Long companyId, Long serviceAdminId, List<Long> userGroupIds);
    List<UserGroupAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentGroupId(Long companyId, Long serviceAdminId, Long contentGroupId);
    List<UserGroupAndContentGroup> findAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);
    List<UserGroupAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentGroupIdInAndUserGroupId(Long companyId, Long serviceAdminId, List<Long> contentGroupIds, Long userGroupId);
    List<UserGroupAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentGroupIdIn(Long companyId, Long serviceAdminId, List<Long> contentGroupIds);

    /**
     * The inner join drops any link whose contentGroupId has no ContentGroup row. Each result
     * wraps the link and its content group together.
     */
    @Query("SELECT new com.miritor.system.controller.model.reponse.ContentGroupRe(ugcg, cg) " +
            "From UserGroupAndContentGroup ugcg, ContentGroup cg " +
            "Where  ugcg.userGroupId = :userGroupId and ugcg.contentGroupId = cg.id " +
            "and ugcg.companyId = :companyId and ugcg.serviceAdminId = :serviceAdminId")
    List<ContentGroupRe> getListSubscription(@Param("userGroupId") long userGroupId, @Param("companyId") long companyId, @Param("serviceAdminId")Long serviceAdminId);

    /**
     * A bulk JPQL delete that removes only the listed content groups for one user group, without
     * loading entities, so lifecycle callbacks and cascades do not run.
     */
    @Modifying
    @Transactional
    @Query("delete from UserGroupAndContentGroup  " +
            "where companyId = :companyId and serviceAdminId = :serviceAdminId and userGroupId = :userGroupId and contentGroupId in (:contentGroupIds)")
    void deleteAllUserGroupAndContentGroup(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId,
                                           @Param("userGroupId") Long userGroupId, @Param("contentGroupIds") List<Long> contentGroupIds);

    List<UserGroupAndContentGroup> findAllByCompanyId(Long companyId);

    /**
     * Assigns the admin only to links whose serviceAdminId is still 0, across the whole company.
     */
    @Modifying
    @Transactional
    @Query("update UserGroupAndContentGroup b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param("companyId") Long companyId, @Param("serviceAdminId") Long serviceAdminId);
}
