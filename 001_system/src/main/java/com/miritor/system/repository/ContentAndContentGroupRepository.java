/*
 * Spring Data repository for link rows between a String contentId and a Long contentGroupId, each
 * scoped by company and service admin and optionally carrying a userId. Finders separate rows with
 * no userId from rows tied to users. JPQL projections count duplicate links and per-content
 * favourites, and a bulk delete and a bulk update change rows directly. It also accepts JPA
 * Specifications and extends CustomizedContentAndContentGroupRepository.
 */
package com.miritor.system.repository;

import com.miritor.system.controller.model.reponse.ContentResponse;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.repository.custom.CustomizedContentAndContentGroupRepository;
import com.miritor.system.repository.model.ResetContentContentGroupDTO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ContentAndContentGroupRepository extends PagingAndSortingRepository<ContentAndContentGroup, Long>,
        JpaSpecificationExecutor<ContentAndContentGroup>, CustomizedContentAndContentGroupRepository {

    /**
     * UserIdIsNull keeps only rows without a user, so user-specific links to the same content are
     * left out.
     */
    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(Long companyId, Long serviceAdminId, String contentId);

    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentGroupIdAndUserIdIsNull(Long companyId, Long serviceAdminId, Long contentGroupId);

    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentGroupIdInAndUserIdIsNull(Long companyId, Long serviceAdminId, List<Long> contentGroupIds);

    List<ContentAndContentGroup> findAllByCompanyIdAndContentId(Long companyId, String contentId);
    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentId(Long companyId, Long serviceAdminId, String contentId);

    /**
     * userId is a primitive long here, so a null Long from the caller fails with a
     * NullPointerException on unboxing before any query runs.
     */
    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(Long companyId, Long serviceAdminId, long userId, Long contentGroupId);

    /**
     * Despite the plain find prefix it returns a list, so duplicate links for the pair all come
     * back.
     */
    List<ContentAndContentGroup> findByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupId(Long companyId, Long serviceAdminId, String contentId, Long contentGroupId);

    List<ContentAndContentGroup> findAllByContentGroupIdInAndIsAddNewContent(List<Long> contentGroupId, Boolean isAddNewContent);

    List<ContentAndContentGroup> findAllByCompanyIdAndContentGroupIdAndIsAddNewContent(Long companyId, Long contentGroupId, Boolean isAddNewContent);

    /**
     * Counts link rows without a user for each contentId and contentGroupId pair, and keeps only
     * pairs seen more than once. For example, three rows for content a in group 5 yield one DTO
     * (a, 5, 3), while a single row yields nothing. The constructor expression needs a matching
     * ResetContentContentGroupDTO constructor.
     */
    @Query(value = "select new com.miritor.system.repository.model.ResetContentContentGroupDTO(contentId, contentGroupId, count(id)) " +
            " from ContentAndContentGroup where userId is null " +
            " group by contentId, contentGroupId " +
            " having count(id) > 1")
    List<ResetContentContentGroupDTO> getCountContentContentGroup();

    /**
     * There is no company filter, so it spans every company, like the pairs that
     * getCountContentContentGroup reports; rows come newest first by createdDate.
     */
    List<ContentAndContentGroup> findAllByContentIdAndContentGroupIdAndUserIdIsNullOrderByCreatedDateDesc(String contentId, Long contentGroupId);

    /**
     * Returns at most one row, or null; with no OrderBy, which row wins among several is up to the
     * database.
     */
    ContentAndContentGroup findFirstByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(Long companyId, Long serviceAdminId, Long userId, String contentId, Long contentGroupId);

    /**
     * The explicit JPQL delete runs as one bulk statement instead of loading and removing each
     * entity, so entity callbacks do not fire and loaded entities are not refreshed. Because it
     * compares userId = :userId, a null userId matches nothing, and rows without a user are never
     * deleted here.
     */
    @Query(value = "delete from ContentAndContentGroup where companyId = :companyId and serviceAdminId = :serviceAdminId and userId = :userId and contentId = :contentId and  contentGroupId = :contentGroupId")
    @Modifying
    @Transactional
    void deleteByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(@Param(value = "companyId") Long companyId,
                                                                                     @Param(value = "serviceAdminId") Long serviceAdminId,
                                                                                     @Param(value = "userId") Long userId,
                                                                                     @Param(value = "contentId") String contentId,
                                                                                     @Param(value = "contentGroupId") Long contentGroupId);

    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentIdInAndUserIdIsNull(Long companyId, Long serviceAdminId, List<String> contentId);

    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdInAndUserIdIsNull(Long companyId, Long serviceAdminId, String contentId, List<Long> contentGroupId);

    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNotNull(Long companyId, Long serviceAdminId, String contentId);

    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIn(Long companyId, Long serviceAdminId, String contentIds, List<Long> userIds);

    List<ContentAndContentGroup> findAllByCompanyId(Long companyId);

    List<ContentAndContentGroup> findAllByContentGroupIdIn(List<Long> contentGroupIds);

    /**
     * Assigns the admin id only to the company's links still holding serviceAdminId 0.
     */
    @Modifying
    @Transactional
    @Query("update ContentAndContentGroup b set b.serviceAdminId = :serviceAdminId where b.companyId = :companyId and b.serviceAdminId = 0")
    void updateServiceAdminId(@Param(value = "companyId") Long companyId, @Param(value = "serviceAdminId") Long serviceAdminId);

    ContentAndContentGroup findFirstByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(Long companyId,
                                                                                                Long serviceAdminId,
                                                                                                String contentId,
                                                                                                List<Long> contentGroupIds);

    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdIn(
            Long companyId,
            Long serviceAdminId,
            List<String> contentIds,
            List<Long> contentGroupIds);

    /**
     * For each listed content, counts the rows tied to a user in the given favourite group.
     * Contents with no such row are missing from the result instead of appearing with 0. For
     * example, if two users favourited a and none favourited b, input [a, b] yields just (a, 2).
     * ContentResponse needs a constructor taking the contentId and the count.
     */
    @Query(value = "select new com.miritor.system.controller.model.reponse.ContentResponse(ccg.contentId, count(*)) "
            + "from ContentAndContentGroup ccg "
            + "where ccg.companyId = :companyId and ccg.serviceAdminId = :serviceAdminId and ccg.contentId IN :contentIds and ccg.userId is not null and ccg.contentGroupId = :contentGroupIdFavourite "
            + "group by ccg.contentId")
    List<ContentResponse> countTotalFavouriteByContentIdInAndCompanyIdAndServiceAdminId(
            @Param("contentIds") List<String> contentIds,
            @Param("companyId") Long companyId,
            @Param("serviceAdminId") Long serviceAdminId,
            @Param("contentGroupIdFavourite") Long contentGroupIdFavourite);

    /**
     * There is no userId condition, so both user and non-user links in groups outside the list are
     * returned.
     */
    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdNotIn(
            Long companyId,
            Long serviceAdminId,
            List<String> contentIds,
            List<Long> contentGroupIds);

    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupId(
            Long companyId,
            Long serviceAdminId,
            List<String> contentIds,
            Long contentGroupId);

    /**
     * Unlike the finder above, this one also pins userId, so only that user's links in the group
     * are returned.
     */
    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdAndUserId(
            Long companyId,
            Long serviceAdminId,
            List<String> contentIds,
            Long contentGroupId,
            Long userId);

    List<ContentAndContentGroup> findAllByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(Long companyId,
                                                                                                Long serviceAdminId,
                                                                                                String contentId,
                                                                                                List<Long> contentGroupIds);
}
