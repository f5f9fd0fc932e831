/*
 * Declares the operations on ContentGroup records: save and delete, plus lookups scoped by company
 * and service admin and narrowed by id lists, name, type, ref code, visibility, watermark flag or
 * search text. It also declares a bulk service-admin reassignment. Several methods take a numeric
 * type, and ContentGroupServiceImpl fixes some reads to the CONTENT_GROUP value of
 * Constant.TypeContentGroup and excludes that value in others. So the method name alone does not
 * tell which groups come back.
 */
package com.miritor.system.service.content_group;

import com.miritor.system.entity.ContentGroup;

import java.util.Date;
import java.util.List;

public interface ContentGroupService {
    ContentGroup saveAndUpdate(ContentGroup contentGroup);

    ContentGroup getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    ContentGroup getByNameAndCompanyIdAndServiceAdminId(String name, Long companyId, Long serviceAdminId);

    List<ContentGroup> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * Unlike the two-argument overload, the implementation also fixes the type to CONTENT_GROUP.
     * searchKey must not be null because it is trimmed.
     */
    List<ContentGroup> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId, String searchKey);

    void delete(ContentGroup contentGroup);

    List<ContentGroup> getAllByIdInAndCompanyIdAndServiceAdminIdAndTypeIsContentGroup(List<Long> ids, Long companyId, Long serviceAdminId);

    List<ContentGroup> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);

    void deleteAll(List<ContentGroup> contentGroups);

    void saveAll(List<ContentGroup> contentGroups);

    List<ContentGroup> getAllByCompanyIdAndServiceAdminIdAndType(Long companyId, Long serviceAdminId, int type);

    /**
     * The implementation passes true for isShow and asks for ordinalNumber order, so this method
     * cannot request hidden groups.
     */
    List<ContentGroup> getListByIdInAndCompanyIdAndServiceAdminId(List<Long> groupIds, Long companyId, Long serviceAdminId);

    /**
     * Here "GroupDefault" means any type other than CONTENT_GROUP, because the implementation
     * passes that value to a TypeIsNot query.
     */
    List<ContentGroup> getAllGroupDefaultByCompanyIdAndServiceAdminIdAndIsShow(Long companyId, Long serviceAdminId, boolean isShow);

    ContentGroup getByCompanyIdAndServiceAdminIdAndType(Long companyId, Long serviceAdminId, int type);

    /**
     * portalId is used as the company id, and the service admin is not filtered.
     */
    List<ContentGroup> getAllByCompanyIdAndType(Long portalId, int type);

    List<ContentGroup> getAllByCompanyIdInAndType(List<Long> companyIds, int type);

    List<ContentGroup> getAllByCompanyIdIn(List<Long> companyIds);

    List<ContentGroup> getAllByCompanyIdAndServiceAdminIdAndIdIn(Long companyId, Long serviceAdminId, List<Long> groupIds);

    List<ContentGroup> getAllByIdInAndCompanyIdAndServiceAdminIdAndIsEnableWatermark(List<Long> ids, Long companyId, Long serviceAdminId, boolean isEnableWatermark);

    List<ContentGroup> getAllContentGroup(Long companyId, Long serviceAdminId, List<Long> ids, int type, String keySearch);

    List<ContentGroup> getAllByRefCodeInAndCompanyIdAndServiceAdminIdAndType(List<String> refCodes, Long companyId, Long serviceAdminId, int type);

    List<ContentGroup> getAllByRefCodeInAndCompanyIdAndServiceAdminId(List<String> refCodes, Long companyId, Long serviceAdminId);

    List<ContentGroup> getAllByCompanyIdAndRefCodeIsNull(Long portalId);

    List<ContentGroup> getAllByCompanyIdInAndRefCodeIsNull(List<Long> portalIds);

    /**
     * Despite the getAll prefix, this returns a single ContentGroup.
     */
    ContentGroup getAllByRefCodeAndCompanyIdAndServiceAdminIdAndType(String refCode, Long companyId, Long serviceAdminId, int type);

    List<ContentGroup> getAllByIdIn(List<Long> ids);

    List<ContentGroup> getDefaultAllByCompanyIdAndServiceAdminId(Long portalId, Long serviceAdminId);

    List<ContentGroup> getByCompanyId(Long portalId);

    List<ContentGroup> getByCompanyIdAndServiceAdminIdInAndType(Long portalId, List<Long> serviceAdminIds, int type);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    /**
     * currentTime is forwarded unchanged, and any comparison against it happens in the repository
     * query.
     */
    List<ContentGroup> getAllByUserGroupIdOrUserIdAndTypeAndCompanyIdAndServiceAdminId(Long userGroupId, Long userId, int type, Long companyId, Long serviceAdminId, Date currentTime);

    List<ContentGroup> getAllByUserGroupIdAndCompanyIdAndServiceAdminId(Long userGroupId, Long companyId, Long serviceAdminId,Date publishedDate);

    List<ContentGroup> getAllByIdInAndCompanyIdAndServiceAdminIdAndType(List<Long> contentGroupIds, Long companyId, Long serviceAdminId, int type);

    List<ContentGroup> getAllByCompanyIdAndServiceAdminIdAndIdInAndTypeIn(Long companyId, Long serviceAdminId, List<Long> contentGroupIdList, List<Integer> cgTypeList);

    List<ContentGroup> getByCompanyIdAndServiceAdminIdAndTypeNotIn(Long companyId, Long serviceAdminId, List<Integer> listType);
}
