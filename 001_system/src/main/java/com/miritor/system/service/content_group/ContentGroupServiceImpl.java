/*
 * Implements ContentGroupService as a Spring bean in which each method is a single call to
 * ContentGroupRepository. Most calls pass their arguments straight through. The rest add fixed
 * values the caller cannot change: the CONTENT_GROUP type from Constant.TypeContentGroup, a
 * literal true, or a search key trimmed and wrapped in percent signs. The class holds no state
 * besides the injected repository, and it neither checks arguments nor turns empty results into
 * errors, so callers get exactly what the repository returns.
 */
package com.miritor.system.service.content_group;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.repository.ContentGroupRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContentGroupServiceImpl implements ContentGroupService {

    /**
     * Spring injects this field. It is the only collaborator and the target of every method in the
     * class.
     */
    @Autowired
    private ContentGroupRepository contentGroupRepository;

    @Override
    public ContentGroup saveAndUpdate(ContentGroup contentGroup) {
        // Callers should keep the returned entity instead of the argument, because Spring Data may
        // return a different, merged instance.
        return contentGroupRepository.save(contentGroup);
    }

    @Override
    public ContentGroup getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId) {
        return contentGroupRepository.findByIdAndCompanyIdAndServiceAdminId(id, companyId, serviceAdminId);
    }

    @Override
    public ContentGroup getByNameAndCompanyIdAndServiceAdminId(String name, Long companyId, Long serviceAdminId) {
        return contentGroupRepository.findByNameAndCompanyIdAndServiceAdminId(name, companyId, serviceAdminId);
    }

    @Override
    public List<ContentGroup> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // This overload adds no type filter and asks for ordinalNumber order, unlike the
        // three-argument overload below.
        return contentGroupRepository.findAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(companyId, serviceAdminId);
    }

    @Override
    public List<ContentGroup> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId, String searchKey) {
        // The key is trimmed and wrapped in percent signs, so " news " becomes "%news%". A null
        // searchKey throws NullPointerException here before any query runs. The CONTENT_GROUP type
        // value is passed alongside it, which the two-argument overload does not do.
        return contentGroupRepository.findAllByCompanyIdAndServiceAdminId(companyId, serviceAdminId,
                Constant.TypeContentGroup.CONTENT_GROUP.getValue(), "%" + searchKey.trim() + "%");
    }

    @Override
    public void delete(ContentGroup contentGroup) {
        contentGroupRepository.delete(contentGroup);
    }

    @Override
    public void deleteAll(List<ContentGroup> contentGroups) {
        contentGroupRepository.deleteAll(contentGroups);
    }

    @Override
    public void saveAll(List<ContentGroup> contentGroups) {
        // Unlike saveAndUpdate for a single group, this does not return the saved results to the
        // caller.
        contentGroupRepository.saveAll(contentGroups);
    }

    @Override
    public List<ContentGroup> getAllByCompanyIdAndServiceAdminIdAndType(Long companyId, Long serviceAdminId, int type) {
        return contentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndTypeOrderByOrdinalNumber(companyId, serviceAdminId, type);
    }

    @Override
    public List<ContentGroup> getListByIdInAndCompanyIdAndServiceAdminId(List<Long> groupIds, Long companyId, Long serviceAdminId) {
        // The literal true is the isShow argument, so this method never asks for hidden groups,
        // whatever the caller wants.
        return contentGroupRepository.findAllByIdInAndCompanyIdAndServiceAdminIdAndIsShowOrderByOrdinalNumber(groupIds, companyId, serviceAdminId, true);
    }

    @Override
    public List<ContentGroup> getAllGroupDefaultByCompanyIdAndServiceAdminIdAndIsShow(Long companyId, Long serviceAdminId, boolean isShow) {
        // The CONTENT_GROUP value goes to a TypeIsNot criterion, so this selects the other types.
        // The caller only chooses the isShow value.
        return contentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndTypeIsNotAndIsShow(companyId, serviceAdminId, Constant.TypeContentGroup.CONTENT_GROUP.getValue(), isShow);
    }

    @Override
    public ContentGroup getByCompanyIdAndServiceAdminIdAndType(Long companyId, Long serviceAdminId, int type) {
        return contentGroupRepository.findByCompanyIdAndServiceAdminIdAndType(companyId, serviceAdminId, type);
    }

    @Override
    public List<ContentGroup> getAllByCompanyIdAndType(Long companyId, int type) {
        return contentGroupRepository.findAllByCompanyIdAndType(companyId, type);
    }

    @Override
    public List<ContentGroup> getAllByCompanyIdInAndType(List<Long> companyIds, int type) {
        return contentGroupRepository.findAllByCompanyIdInAndType(companyIds, type);
    }

    @Override
    public List<ContentGroup> getAllByCompanyIdIn(List<Long> portalIds) {
        // The portal ids are passed as company ids, and there is no service-admin filter.
        return contentGroupRepository.findAllByCompanyIdIn(portalIds);
    }

    @Override
    public List<ContentGroup> getAllByCompanyIdAndServiceAdminIdAndIdIn(Long companyId, Long serviceAdminId, List<Long> groupIds) {
        return contentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndIdIn(companyId, serviceAdminId, groupIds);
    }

    @Override
    public List<ContentGroup> getAllByIdInAndCompanyIdAndServiceAdminIdAndIsEnableWatermark(List<Long> ids, Long companyId, Long serviceAdminId, boolean isEnableWatermark) {
        return contentGroupRepository.findAllByIdInAndCompanyIdAndServiceAdminIdAndIsEnableWatermark(ids, companyId, serviceAdminId, isEnableWatermark);
    }

    @Override
    public List<ContentGroup> getAllContentGroup(Long companyId, Long serviceAdminId, List<Long> ids, int type, String keySearch) {
        // The literal true is fixed as the fifth repository argument, between type and keySearch.
        // keySearch is passed as given, without the trimming or wildcards used in the searchKey
        // overload.
        return contentGroupRepository.findAllContentGroup(companyId,
                serviceAdminId,
                ids, type,
                true,
                keySearch);
    }

    @Override
    public List<ContentGroup> getAllByRefCodeInAndCompanyIdAndServiceAdminIdAndType(List<String> refCodes, Long companyId, Long serviceAdminId, int type) {
        return contentGroupRepository.findAllByRefCodeInAndCompanyIdAndServiceAdminIdAndType(refCodes, companyId, serviceAdminId, type);
    }

    @Override
    public List<ContentGroup> getAllByRefCodeInAndCompanyIdAndServiceAdminId(List<String> refCodes, Long companyId, Long serviceAdminId) {
        return contentGroupRepository.findAllByRefCodeInAndCompanyIdAndServiceAdminId(refCodes, companyId, serviceAdminId);
    }

    @Override
    public List<ContentGroup> getAllByCompanyIdAndRefCodeIsNull(Long portalId) {
        return contentGroupRepository.findAllByCompanyIdAndRefCodeIsNull(portalId);
    }

    @Override
    public List<ContentGroup> getAllByCompanyIdInAndRefCodeIsNull(List<Long> portalIds) {
        return contentGroupRepository.findAllByCompanyIdInAndRefCodeIsNull(portalIds);
    }

    @Override
    public ContentGroup getAllByRefCodeAndCompanyIdAndServiceAdminIdAndType(String refCode, Long companyId, Long serviceAdminId, int type) {
        // Although the name says getAll, this returns one group. The repository result is handed
        // back without a check, so a missing match reaches the caller exactly as the repository
        // reports it.
        return contentGroupRepository.findAllByRefCodeAndCompanyIdAndServiceAdminIdAndType(refCode, companyId, serviceAdminId, type);
    }

    @Override
    public List<ContentGroup> getAllByIdIn(List<Long> ids) {
        // The ids are forwarded with no company or service-admin filter, so this read is not
        // scoped the way most others here are.
        return contentGroupRepository.findByIdIn(ids);
    }

    @Override
    public List<ContentGroup> getDefaultAllByCompanyIdAndServiceAdminId(Long portalId, Long serviceAdminId) {
        // The caller cannot choose the type, because the CONTENT_GROUP value is always supplied to
        // the repository.
        return contentGroupRepository.findDefaultAllByCompanyIdAndServiceAdminId(portalId, serviceAdminId, Constant.TypeContentGroup.CONTENT_GROUP.getValue());
    }

    @Override
    public List<ContentGroup> getByCompanyId(Long portalId) {
        return contentGroupRepository.findByCompanyId(portalId);
    }

    @Override
    public List<ContentGroup> getByCompanyIdAndServiceAdminIdInAndType(Long portalId, List<Long> serviceAdminIds, int type) {
        return contentGroupRepository.findByCompanyIdAndServiceAdminIdInAndType(portalId, serviceAdminIds, type);
    }

    @Override
    public List<ContentGroup> getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(List<Long> ids, Long companyId, Long serviceAdminId) {
        // The type is fixed to CONTENT_GROUP and ordinalNumber order is requested, so ids in the
        // list that belong to other types are not matched.
        return contentGroupRepository.findAllByIdInAndCompanyIdAndServiceAdminIdAndTypeOrderByOrdinalNumber(ids, companyId, serviceAdminId, Constant.TypeContentGroup.CONTENT_GROUP.getValue());
    }

    @Override
    public List<ContentGroup> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId) {
        return contentGroupRepository.findAllByIdInAndCompanyIdAndServiceAdminId(ids,companyId, serviceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Both ids go straight to the repository update. Nothing is read or returned, so callers
        // cannot tell here how many rows changed.
        contentGroupRepository.updateServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public List<ContentGroup> getAllByUserGroupIdOrUserIdAndTypeAndCompanyIdAndServiceAdminId(Long userGroupId, Long userId, int type, Long companyId, Long serviceAdminId, Date currentTime) {
        // currentTime is forwarded unchanged along with every other argument, and any time
        // comparison happens in the repository query.
        return contentGroupRepository.findAllByUserGroupIdOrUserIdAndTypeAndCompanyIdAndServiceAdminId(userGroupId,userId,type,companyId,serviceAdminId,currentTime);
    }

    @Override
    public List<ContentGroup> getAllByUserGroupIdAndCompanyIdAndServiceAdminId(Long userGroupId, Long companyId, Long serviceAdminId,Date publishedDate) {
        return contentGroupRepository.findAllByUserGroupIdAndCompanyIdAndServiceAdminId(userGroupId,companyId,serviceAdminId,publishedDate);
    }

    @Override
    public List<ContentGroup> getAllByIdInAndCompanyIdAndServiceAdminIdAndType(List<Long> contentGroupIds, Long companyId, Long serviceAdminId, int type) {
        return contentGroupRepository.findAllByIdInAndCompanyIdAndServiceAdminIdAndType(contentGroupIds, companyId, serviceAdminId, type);
    }

    @Override
    public List<ContentGroup> getAllByCompanyIdAndServiceAdminIdAndIdInAndTypeIn(Long companyId, Long serviceAdminId, List<Long> contentGroupIdList, List<Integer> cgTypeList) {
        // Both the id list and the type list are passed as given, so the repository decides how an
        // empty or null list behaves.
        return contentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndIdInAndTypeIn(companyId, serviceAdminId, contentGroupIdList, cgTypeList);
    }

    @Override
    public List<ContentGroup> getByCompanyIdAndServiceAdminIdAndTypeNotIn(Long companyId, Long serviceAdminId, List<Integer> listType) {
        // listType holds the types to exclude, the list form of the single-value exclusion used in
        // getAllGroupDefaultByCompanyIdAndServiceAdminIdAndIsShow.
        return contentGroupRepository.findAllByCompanyIdAndServiceAdminIdAndTypeNotIn(companyId, serviceAdminId, listType);
    }
}
