/*
 * Spring Data repository for ContentGroup rows scoped by company and service admin, filtered by
 * type, visibility, watermark flag, reference code and id lists. Two queries work out which groups
 * a user may reach: one goes through the user's group only, the other through either the user's
 * group or the user's own links, and each checks contract dates against a given date. Another
 * query joins through ContentAndContentGroup to limit groups to those holding a content.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.ContentGroup;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ContentGroupRepository extends PagingAndSortingRepository<ContentGroup, Long> {

    ContentGroup findByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    /**
     * The name match is exact, and the result is single, so several groups with the same name in
     * the scope make Spring throw.
     */
    ContentGroup findByNameAndCompanyIdAndServiceAdminId(String name, Long companyId, Long serviceAdminId);

    List<ContentGroup> findAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(Long companyId, Long serviceAdminId);

    @Query("select cg from ContentGroup cg  where cg.companyId = :companyId and cg.serviceAdminId = :serviceAdminId and cg.type = :type and " +
            "(cg.name like :searchKey ) order by cg.ordinalNumber asc ")
    List<ContentGroup> findAllByCompanyIdAndServiceAdminId(@Param(value = "companyId") Long companyId, @Param(value = "serviceAdminId") Long serviceAdminId,
                                                           @Param(value = "type") int type, @Param(value = "searchKey") String searchKey);

    List<ContentGroup> findAllByIdInAndCompanyIdAndServiceAdminIdAndTypeOrderByOrdinalNumber(
            List<Long> contentGroupIds, Long companyId, Long serviceAdminId, int type);

    List<ContentGroup> findAllByCompanyIdAndServiceAdminIdAndIdIn(Long companyId, Long serviceAdminId, List<Long> ids);

    List<ContentGroup> findAllByCompanyIdAndServiceAdminIdAndTypeOrderByOrdinalNumber(Long companyId, Long serviceAdminId, int type);

    /**
     * TypeIsNot excludes the given type, while isShow must equal the argument.
     */
    List<ContentGroup> findAllByCompanyIdAndServiceAdminIdAndTypeIsNotAndIsShow(Long companyId, Long serviceAdminId, int type, boolean isShow);

    ContentGroup findByCompanyIdAndServiceAdminIdAndType(Long companyId, Long serviceAdminId, int type);

    List<ContentGroup> findAllByCompanyIdAndType(Long companyId, int type);

    List<ContentGroup> findAllByCompanyIdInAndType(List<Long> companyIds, int type);

    List<ContentGroup> findAllByCompanyIdIn(List<Long> companyId);

    List<ContentGroup> findAllByIdInAndCompanyIdAndServiceAdminIdAndIsEnableWatermark(List<Long> ids, Long companyId, Long serviceAdminId, boolean isEnableWatermark);

    /**
     * The inner join through the link table keeps only groups linked to contentId. With no
     * DISTINCT, a group linked to that content by several link rows, for example one per user, is
     * returned once per row.
     */
    @Query(value = "select cg from ContentGroup cg ,ContentAndContentGroup ccg where ccg.contentId = :contentId  and ccg.contentGroupId = cg.id and cg.companyId = :companyId and cg.serviceAdminId = :serviceAdminId and cg.id in(:ids) and cg.isShow = :isShow and cg.type = :type")
    List<ContentGroup> findAllContentGroup(@Param(value = "companyId") Long companyId, @Param(value = "serviceAdminId") Long serviceAdminId, @Param(value = "ids") List<Long> ids,
                                           @Param(value = "type") int type, @Param(value = "isShow") boolean isShow, @Param(value = "contentId") String contentId);

    List<ContentGroup> findAllByRefCodeInAndCompanyIdAndServiceAdminIdAndType(List<String> refCode, Long companyId, Long serviceAdminId, int type);

    List<ContentGroup> findAllByRefCodeInAndCompanyIdAndServiceAdminId(List<String> refCode, Long companyId, Long serviceAdminId);

    List<ContentGroup> findAllByCompanyIdAndRefCodeIsNull(Long companyId);

    List<ContentGroup> findAllByCompanyIdInAndRefCodeIsNull(List<Long> companyIds);

    List<ContentGroup> findAllByIdInAndCompanyIdAndServiceAdminIdAndIsShowOrderByOrdinalNumber(List<Long> ids, Long companyId, Long serviceAdminId, boolean isShow);

    /**
     * Despite the findAll prefix it returns one entity: null on no match, and an exception if
     * several rows share the refCode, type and scope.
     */
    ContentGroup findAllByRefCodeAndCompanyIdAndServiceAdminIdAndType(String refCode, Long companyId, Long serviceAdminId, int type);

    List<ContentGroup> findByIdIn(List<Long> contentGroupIds);

    /**
     * Explicit JPQL with <> returns every group of the scope whose type differs from the argument.
     */
    @Query("select cg from ContentGroup cg  where cg.companyId = :companyId and cg.serviceAdminId = :serviceAdminId and cg.type <> :type")
    List<ContentGroup> findDefaultAllByCompanyIdAndServiceAdminId(@Param(value = "companyId") Long companyId, @Param(value = "serviceAdminId") Long serviceAdminId,
                                                                  @Param(value = "type") int type);

    List<ContentGroup> findByCompanyId(Long companyId);

    /**
     * serviceAdminId is a list here, so groups of several admins in one company are returned
     * together.
     */
    List<ContentGroup> findByCompanyIdAndServiceAdminIdInAndType(Long companyId, List<Long> serviceAdminId, int type);

    /**
     * Assigns the admin id only to the company's groups still holding serviceAdminId 0; entities
     * that are already loaded are not refreshed.
     */
    @Modifying
    @Transactional
    @Query("update ContentGroup b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param(value = "companyId") Long companyId, @Param(value = "serviceAdminId") Long serviceAdminId);

    /**
     * This is native SQL, so table and column names must match the schema. Each left join is
     * limited in its ON clause to the given user group or user. The WHERE clause keeps a group if
     * either link is active on date, and a null contract_start or contract_end leaves that side
     * open; for example, a link with contract_start null and contract_end before date fails. A
     * null userGroupId or userId means its side never matches. DISTINCT collapses groups reached
     * through both links.
     */
    @Query(value = "SELECT DISTINCT cg.* " +
            " FROM content_group cg " +
            " LEFT JOIN user_group_content_group ugacg" +
            "    ON cg.id = ugacg.content_group_id " +
            " AND ugacg.user_group_id = :userGroupId " +
            " LEFT JOIN user_content_group uacg " +
            "    ON cg.id = uacg.content_group_id " +
            " AND uacg.user_id = :userId " +
            " WHERE cg.type = :type AND cg.company_id = :companyId AND cg.service_admin_id = :serviceAdminId " +
            " AND (( " +
            "         ugacg.user_group_id = :userGroupId " +
            " AND ( ugacg.contract_start IS NULL OR ugacg.contract_start <= :date ) " +
            " AND ( ugacg.contract_end IS NULL OR ugacg.contract_end >= :date )) " +
            " OR ( " +
            "         uacg.user_id = :userId " +
            " AND ( uacg.contract_start IS NULL OR uacg.contract_start <= :date ) " +
            " AND ( uacg.contract_end IS NULL OR uacg.contract_end >= :date ))) ", nativeQuery = true)
    List<ContentGroup> findAllByUserGroupIdOrUserIdAndTypeAndCompanyIdAndServiceAdminId(@Param(value = "userGroupId") Long userGroupId,
                                                                                           @Param(value = "userId") Long userId, @Param(value = "type") int type,
                                                                                           @Param(value = "companyId") Long companyId, @Param(value = "serviceAdminId") Long serviceAdminId,
                                                                                           @Param(value = "date") Date date);

    /**
     * Only the user group's links count here. It uses the same open-ended contract check as above
     * but has no type filter and no DISTINCT, so a group linked several times appears once per
     * link.
     */
    @Query("select cg from ContentGroup cg, UserGroupAndContentGroup ugacg where cg.id = ugacg.contentGroupId and ugacg.userGroupId = :userGroupId and " +
            "(ugacg.contractStart is null or ugacg.contractStart <= :date) and " +
            "(ugacg.contractEnd is null or ugacg.contractEnd >= :date) and " +
            "cg.companyId = :companyId and cg.serviceAdminId = :serviceAdminId")
    List<ContentGroup> findAllByUserGroupIdAndCompanyIdAndServiceAdminId(@Param(value = "userGroupId") Long userGroupId,
                                                                            @Param(value = "companyId") Long companyId, @Param(value = "serviceAdminId") Long serviceAdminId,
                                                                            @Param(value = "date") Date date);

    List<ContentGroup> findAllByIdInAndCompanyIdAndServiceAdminIdAndType(List<Long> ids, Long companyId, Long serviceAdminId, int type);

    List<ContentGroup> findAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);

    /**
     * Both ids and types are In filters, so a group must be in the id list and have one of the
     * listed types.
     */
    List<ContentGroup> findAllByCompanyIdAndServiceAdminIdAndIdInAndTypeIn(Long companyId, Long serviceAdminId, List<Long> ids, List<Integer> types);

    /**
     * Keeps only groups whose type is not in the list.
     */
    List<ContentGroup> findAllByCompanyIdAndServiceAdminIdAndTypeNotIn(Long companyId, Long serviceAdminId, List<Integer> types);
}
