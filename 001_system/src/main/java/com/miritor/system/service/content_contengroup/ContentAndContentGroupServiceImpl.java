/*
 * Implements ContentAndContentGroupService as a Spring service that forwards each call to
 * ContentAndContentGroupRepository, mostly one to one with the argument order kept. A few methods
 * add work of their own. One four-key lookup deletes surplus matches so only one row stays. The
 * paged query turns a 1-based page number into a zero-based PageRequest. The int-typed group
 * lookup builds a Specification through ContentAndContentGroupSpecification before running it.
 * Several methods call a repository finder whose name adds a null-user filter, a findFirst limit
 * or a created-date order, so the repository call, not the service method name, defines each
 * result; no state is held beyond the two injected beans.
 */
package com.miritor.system.service.content_contengroup;

import com.miritor.system.common.util.Constant;
import com.miritor.system.controller.model.reponse.ContentResponse;
import com.miritor.system.entity.ContentAndContentGroup;
import com.miritor.system.repository.ContentAndContentGroupRepository;
import com.miritor.system.repository.model.ResetContentContentGroupDTO;
import com.miritor.system.repository.specification.ContentAndContentGroupSpecification;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class ContentAndContentGroupServiceImpl implements ContentAndContentGroupService {


    /**
     * Injected by field, not by constructor; every method in this class goes through it, so a test
     * that builds the class by hand must set it first.
     */
    @Autowired
    ContentAndContentGroupRepository contentAndContentGroupRepository;

    /**
     * Only the int-typed group lookup uses this bean, to build its filter.
     */
    @Autowired
    ContentAndContentGroupSpecification contentAndContentGroupSpecification;

    @Override
    public ContentAndContentGroup saveAndUpdate(ContentAndContentGroup contentAndContentGroup) {
        return contentAndContentGroupRepository.save(contentAndContentGroup);
    }

    @Override
    public void saveAndUpdateAll(List<ContentAndContentGroup> contentAndContentGroupList) {
        // The saved instances that saveAll returns are dropped, so callers only hold the objects
        // they passed in.
        contentAndContentGroupRepository.saveAll(contentAndContentGroupList);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(Long companyId,
                                                                                                      Long serviceAdminId, String contentId) {
        return contentAndContentGroupRepository
                .findAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNull(companyId, serviceAdminId, contentId);
    }

    @Override
    public void deleteAll(List<ContentAndContentGroup> contentAndContentGroup) {
        contentAndContentGroupRepository.deleteAll(contentAndContentGroup);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupId(Long companyId,
                                                                                            Long serviceAdminId, Long contentGroupId) {
        // Adds a null user id filter the service method name does not mention, so rows in the
        // group that belong to a user are excluded.
        return contentAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndContentGroupIdAndUserIdIsNull(companyId, serviceAdminId, contentGroupId);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return contentAndContentGroupRepository.findAllByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentGroupIds(Long companyId,
                                                                                             Long serviceAdminId, List<Long> contentGroupIds) {
        // Same hidden null user id filter as the single-group lookup, applied across the list of
        // group ids.
        return contentAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndContentGroupIdInAndUserIdIsNull(companyId, serviceAdminId, contentGroupIds);
    }

    @Override
    public ContentAndContentGroup getByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(
            Long companyId, Long serviceAdminId, Long userId, String contentId, Long ContentGroupId) {
        // A findFirst finder with no order in its name, so if duplicates exist for the five keys
        // one of them comes back instead of an error.
        return contentAndContentGroupRepository
                .findFirstByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(companyId, serviceAdminId, userId, contentId, ContentGroupId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(Long companyId, Long serviceAdminId, Long userId,
                                                                                         String contentId, Long ContentGroupId) {
        contentAndContentGroupRepository
                .deleteByCompanyIdAndServiceAdminIdAndUserIdAndContentIdAndContentGroupId(companyId, serviceAdminId, userId, contentId, ContentGroupId);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndContentId(Long companyId, String contentId) {
        return contentAndContentGroupRepository.findAllByCompanyIdAndContentId(companyId, contentId);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(Long companyId, Long serviceAdminId, Long userId,
                                                                                                     Long contentGroupId) {
        return contentAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(companyId, serviceAdminId, userId, contentGroupId);
    }

    @Override
    public void delete(ContentAndContentGroup contentAndContentGroup) {
        contentAndContentGroupRepository.delete(contentAndContentGroup);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNotNull(Long companyId,
                                                                                                         Long serviceAdminId, String contentId) {
        return contentAndContentGroupRepository
                .findAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIsNotNull(companyId, serviceAdminId, contentId);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIn(Long companyId,
                                                                                                  Long serviceAdminId,
                                                                                                  String contentId, List<Long> userIds) {
        return contentAndContentGroupRepository.
                findAllByCompanyIdAndServiceAdminIdAndContentIdAndUserIdIn(companyId, serviceAdminId, contentId, userIds);
    }

    @Override
    public ContentAndContentGroup getByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupId(Long companyId,
                                                                                               Long serviceAdminId, String contentId, Long contentGroupId) {
        // Fetches every match for the four keys, not just the first, so that duplicate rows can be
        // seen and removed below.
        List<ContentAndContentGroup> contentAndContentGroups = contentAndContentGroupRepository
                .findByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupId(companyId, serviceAdminId, contentId, contentGroupId);
        // Index 0 is the row kept; on an empty result the method returns null and deletes nothing.
        ContentAndContentGroup contentAndContentGroup = contentAndContentGroups.isEmpty() ? null : contentAndContentGroups.get(0);
        // Keep the first match and remove duplicate rows
        if (contentAndContentGroups.size() > 1) {
            // Takes the kept row out of the list before the bulk delete, so only the extras are
            // removed. Example: matches [A, B, C] return A and delete B and C, while a single
            // match [A] skips this block entirely.
            contentAndContentGroups.remove(contentAndContentGroup);
            contentAndContentGroupRepository.deleteAll(contentAndContentGroups);
        }
        return contentAndContentGroup;
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdInAndUserIdIsNull(Long companyId,
                                                                                                         Long serviceAdminId, List<String> contentIds) {
        return contentAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndContentIdInAndUserIdIsNull(companyId, serviceAdminId, contentIds);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdInAndUserIdIsNull(
            Long companyId, Long serviceAdminId, String contentId,
            List<Long> contentGroupIds) {
        return contentAndContentGroupRepository
                .findAllByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdInAndUserIdIsNull(companyId,
                        serviceAdminId, contentId, contentGroupIds);
    }

    @Override
    public Page<ContentAndContentGroup> getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(
            Long companyId, Long serviceAdminId, Long userId, Long contentGroupId, int page, int size,
            Constant.SortBy sortField, boolean ascSort, Constant.TypeContentGroup typeContentGroup, List<String> contentIdsAdminIdAndUs, boolean isMobileApp) {
        // Turns the caller's 1-based page into Spring's zero-based index: page 1 becomes index 0,
        // and page 3 with size 20 starts at row 40. Page 0 gives -1, which PageRequest.of rejects
        // with IllegalArgumentException, as it does a size below 1. The Pageable carries no Sort;
        // ordering rests on sortField and ascSort, passed separately.
        Pageable pageable = PageRequest.of((page - 1), size);
        return contentAndContentGroupRepository
                .getListByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(companyId,
                        serviceAdminId, userId, contentGroupId, sortField, ascSort, typeContentGroup, contentIdsAdminIdAndUs, isMobileApp, pageable);
    }

    @Override
    public List<ContentAndContentGroup> getAllByContentGroupIdInAndIsAddNewContent(List<Long> contentGroupIds,
                                                                                   Boolean newContent) {
        return contentAndContentGroupRepository
                .findAllByContentGroupIdInAndIsAddNewContent(contentGroupIds, newContent);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndContentGroupIdAndIsAddNewContent(Long companyId, Long contentGroupId, Boolean newContent) {
        return contentAndContentGroupRepository.findAllByCompanyIdAndContentGroupIdAndIsAddNewContent(companyId, contentGroupId, newContent);
    }

    @Override
    public List<ContentAndContentGroup> getByCompanyIdAndServiceAdminIdAndUserIdAndContentGroupId(Long companyId, Long serviceAdminId, Long userId,
                                                                                                  Long contentGroupId, int typeContentGroup) {
        // typeContentGroup arrives here as an int, unlike the enum the paged query takes; the
        // helper turns the five arguments into one filter.
        Specification specification =contentAndContentGroupSpecification.doFilterContentGroup(companyId,serviceAdminId,userId,contentGroupId,typeContentGroup);
        // findAll with a Specification returns every match in one list; nothing here pages or
        // sorts it.
        return contentAndContentGroupRepository.findAll(specification);
    }

    @Override
    public List<ResetContentContentGroupDTO> getCountContentContentGroup() {
        return contentAndContentGroupRepository.getCountContentContentGroup();
    }

    @Override
    public List<ContentAndContentGroup> getAllByContentIdAndContentGroupIdAndUserIdIsNull(String contentId,
                                                                                          Long contentGroupId) {
        // Calls the finder whose name ends in OrderByCreatedDateDesc, so the order comes from the
        // repository, not from this service's method name.
        return contentAndContentGroupRepository
                .findAllByContentIdAndContentGroupIdAndUserIdIsNullOrderByCreatedDateDesc(contentId, contentGroupId);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentId(Long companyId,
                                                                                       Long serviceAdminId, String contentId) {
        return contentAndContentGroupRepository
                .findAllByCompanyIdAndServiceAdminIdAndContentId(companyId, serviceAdminId, contentId);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyId(Long companyId) {
        return contentAndContentGroupRepository.findAllByCompanyId(companyId);
    }

    @Override
    public List<ContentAndContentGroup> getAllByContentGroupIdIn(List<Long> contentGroupId) {
        return contentAndContentGroupRepository.findAllByContentGroupIdIn(contentGroupId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Forwards the bulk change for the company; nothing is returned, so the count of changed
        // rows is not reported to callers.
        contentAndContentGroupRepository.updateServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public ContentAndContentGroup getFirstByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(
            Long companyId, Long serviceAdminId, String contentId, List<Long> listContentGroupId) {
        // A findFirst finder combined with an In clause, so one row is returned even when the
        // content appears in several of the listed groups.
        return contentAndContentGroupRepository
                .findFirstByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(companyId, serviceAdminId, contentId, listContentGroupId);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdIn(
            Long companyId, Long serviceAdminId, List<String> contentId, List<Long> listContentGroupId) {
        return contentAndContentGroupRepository
                .findAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdIn(companyId, serviceAdminId, contentId, listContentGroupId);
    }

    @Override
    public List<ContentResponse> countTotalFavouriteByContentIdInAndCompanyIdAndServiceAdminId(List<String> contentIds, Long companyId,
                                                                                               Long serviceAdminId,
                                                                                               Long contentGroupIdFavourite) {
        // Passes the repository's ContentResponse list back unchanged; no mapping or counting
        // happens in this class.
        return contentAndContentGroupRepository
                .countTotalFavouriteByContentIdInAndCompanyIdAndServiceAdminId(contentIds, companyId, serviceAdminId,contentGroupIdFavourite);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdNotIn(
            Long companyId, Long serviceAdminId, List<String> contentId, List<Long> listContentGroupId) {
        // The opposite of the In variant above: keeps rows for the listed contents whose group is
        // not in listContentGroupId.
        return contentAndContentGroupRepository
                .findAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdNotIn(companyId, serviceAdminId, contentId, listContentGroupId);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupId(
            Long companyId, Long serviceAdminId, List<String> contentIds, Long contentGroupId) {
        return contentAndContentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupId(companyId, serviceAdminId, contentIds, contentGroupId);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdAndUserId(
            Long companyId, Long serviceAdminId, List<String> contentId, Long contentGroupId, Long userId) {
        // The only lookup here that pairs a list of content ids with both a single group and a
        // user id.
        return contentAndContentGroupRepository
                .findAllByCompanyIdAndServiceAdminIdAndContentIdInAndContentGroupIdAndUserId(companyId, serviceAdminId, contentId, contentGroupId, userId);
    }

    @Override
    public List<ContentAndContentGroup> getAllByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(
            Long companyId, Long serviceAdminId, String contentId, List<Long> listContentGroupId) {
        // The single-content form of the two-list In lookup above: one content id checked against
        // several groups.
        return contentAndContentGroupRepository
                .findAllByCompanyIdAndServiceAdminIdAndContentIdAndContentGroupIdIn(companyId, serviceAdminId, contentId, listContentGroupId);
    }


}
