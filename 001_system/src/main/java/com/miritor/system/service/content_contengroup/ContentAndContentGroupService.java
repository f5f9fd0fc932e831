/*
 * Declares the data-access operations for ContentAndContentGroup rows, which are keyed by company
 * id, service admin id, a String content id, a Long content group id and sometimes a user id. Most
 * operations narrow by some mix of these keys. Many variants separate rows whose user id is null
 * from rows that carry one. The rest save, delete, page, count or bulk-update.
 * ContentAndContentGroupServiceImpl in this package forwards each method to the repository, or to
 * a Specification built by a helper, so the exact filter behind a name is set there and can be
 * wider or narrower than the name says.
 */
package com.miritor.system.service.content_contengroup;

import com.miritor.system.common.util.Constant;
import com.miritor.system.controller.model.reponse.ContentResponse;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.repository.model.ResetContentContentGroupDTO;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ContentAndContentGroupService {
    /**
     * Callers should keep the returned entity; the implementation hands back whatever the
     * repository's save returns, which need not be the argument instance.
     */
    ContentAndContentGroup saveAndUpdate(ContentAndContentGroup contentAndContentGroup);

    void saveAndUpdateAll(List<ContentAndContentGroup> contentAndContentGroupList);

    /**
     * Matches only rows without a user id; the IsNotNull and UserIdIn variants below cover rows
     * that carry one.
     */
    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(Long companyId,
                                                                                               Long serviceAdminId,
                                                                                               String contentId);

    void deleteAll(List<ContentAndContentGroup> contentAndContentGroup);

    /**
     * The name mentions no user filter, but the implementation calls the repository finder ending
     * in UserIdIsNull, so rows tied to a user are left out.
     */
    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupId(Long companyId,
                                                                                     Long serviceAdminId, Long contentGroupId);

    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Like the single-group lookup above, the implementation also keeps only rows whose user id is
     * null.
     */
    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupIds(Long companyId,
                                                                                      Long serviceAdminId, List<Long> contentGroupIds);

    /**
     * Returns one row even if several share all five keys, because the implementation calls a
     * findFirst finder.
     */
    ContentAndContentGroup getByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(Long companyId,
                                                                                                 Long serviceAdminId, Long userId, String contentId, Long ContentGroupId);

    /**
     * Deletes on the same five keys the getter above matches on; it returns nothing, so callers
     * cannot tell how many rows went.
     */
    void deleteByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(Long companyId, Long serviceAdminId,
                                                                                  Long userId, String contentId, Long ContentGroupId);

    List<ContentAndContentGroup> getAllByCompanyIdAndContentId(Long companyId, String contentId);

    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(Long companyId,
                                                                                              Long serviceAdminId, Long userId, Long contentGroupId);

    void delete(ContentAndContentGroup contentAndContentGroup);

    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNotNull(Long companyId,
                                                                                                  Long serviceAdminId, String contentId);

    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIn(Long companyId,
                                                                                           Long serviceAdminId, String contentId, List<Long> userIds);

    /**
     * Not a pure read: the implementation keeps the first match and deletes every other match, and
     * returns null when nothing matches.
     */
    ContentAndContentGroup getByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupId(Long companyId,
                                                                                        Long serviceAdminId, String contentId, Long contentGroupId);

    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdInAndUserIdIsNull(Long companyId,
                                                                                                 Long serviceAdminId, List<String> contentIds);

    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdInAndUserIdIsNull(
            Long companyId, Long serviceAdminId, String contentId, List<Long> contentGroupIds);

    /**
     * page is 1-based, because the implementation passes page - 1 to PageRequest, so 0 or a
     * negative page is rejected there. Sort field and direction are passed as separate arguments,
     * not inside the Pageable.
     */
    Page<ContentAndContentGroup> getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(Long companyId,
                                                                                               Long serviceAdminId, Long userId, Long contentGroupId,
                                                                                               int page, int size, Constant.SortBy sortField, boolean ascSort,
                                                                                               Constant.TypeContentGroup typeContentGroup,
                                                                                               List<String> contentIdsAdminIdAndUs, boolean isMobileApp);

    List<ContentAndContentGroup> getAllByContentGroupIdInAndIsAddNewContent(List<Long> contentGroupIds,
                                                                            Boolean newContent);

    List<ContentAndContentGroup> getAllByCompanyIdAndContentGroupIdAndIsAddNewContent(Long companyId, Long contentGroupId, Boolean newContent);

    /**
     * Same keys as the paged query above but unpaged, with the group type as an int instead of
     * Constant.TypeContentGroup; the implementation filters through a Specification.
     */
    List<ContentAndContentGroup> getByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(Long companyId,
                                                                                           Long serviceAdminId, Long userId, Long contentGroupId, int typeContentGroup);

    /**
     * Takes no filter; which rows are counted and how the DTOs are filled is decided by the
     * repository query.
     */
    List<ResetContentContentGroupDTO> getCountContentContentGroup();

    /**
     * The implementation calls a repository finder whose name ends in OrderByCreatedDateDesc,
     * though this name promises no order.
     */
    List<ContentAndContentGroup> getAllByContentIdAndContentGroupIdAndUserIdIsNull(String contentId,
                                                                                   Long contentGroupId);

    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentId(Long companyId, Long serviceAdminId,
                                                                                String contentId);

    List<ContentAndContentGroup> getAllByCompanyId(Long companyId);

    List<ContentAndContentGroup> getAllByContentGroupIdIn(List<Long> contentGroupId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Yields a single row even when the content sits in several of the listed groups.
     */
    ContentAndContentGroup getFirstByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(Long companyId,
                                                                                                Long serviceAdminId, String contentId, List<Long> listContentGroupId);

    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdIn(Long companyId,
                                                                                                     Long serviceAdminId, List<String> contentId, List<Long> listContentGroupId);

    /**
     * Returns response objects rather than entities; the repository builds them from the content
     * ids and the given favourite group id.
     */
    List<ContentResponse> countTotalFavouriteByContentIdInAndCompanyIdAndServiceAdminId(List<String> contentId,
                                                                                        Long companyId, Long serviceAdminId, Long contentGroupIdFavourite);

    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdNotIn(Long companyId,
                                                                                                        Long serviceAdminId, List<String> contentId, List<Long> listContentGroupId);

    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupId(Long companyId,
                                                                                                   Long serviceAdminId, List<String> contentId, Long contentGroupId);

    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdAndUserId(
            Long companyId, Long serviceAdminId, List<String> contentId, Long contentGroupId, Long userId);

    List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(Long companyId,
                                                                                                    Long serviceAdminId, String contentId, List<Long> listContentGroupId);
}
