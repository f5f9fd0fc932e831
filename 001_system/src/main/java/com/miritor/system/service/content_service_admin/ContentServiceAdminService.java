/*
 * Declares operations on the links between content items and service admins. It covers reading
 * contents, linked admins or link rows by company, admin, content id, detail id, token id or a
 * date range, and saving and deleting links by id, by content or by admin set. It also covers
 * reassigning the service admin across a company.
 */
package com.miritor.system.service.content_service_admin;

import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ServiceAdmin;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface ContentServiceAdminService {
    /**
     * Returns Content entities reached through the links, not the link rows themselves.
     */
    List<Content> getByAndCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void deleteByIdIn(List<Long> ids);

    void delete(List<ContentServiceAdmin> contentServiceAdmins);

    void save(ContentServiceAdmin contentServiceAdmins);

    void saveAll(List<ContentServiceAdmin> contentServiceAdmins);

    /**
     * Returns one Content for the given content id within the company and admin scope.
     */
    Content getContentByContentIdAndCompanyIdAndServiceAdminId(String contentId,Long companyId, Long serviceAdminId);

    /**
     * Removes the content's links to every admin missing from the list, so only the listed admins
     * stay linked.
     */
    void deleteByContentIdAndServiceAdminIdNotIn(String contentId, List<Long> serviceAdminIds);

    /**
     * The reverse of the method above: removes the content's links only for the listed admins.
     * Here id is the content id.
     */
    void deleteByServiceAdminIdInAndContentId(Set<Long> serviceAdminIds, String id);

    List<ContentServiceAdmin> getByContentIdAndServiceAdminIdIn(String contentId, List<Long> importedServiceAdminIds);

    List<ContentServiceAdmin> getByContentId(String contentId);

    /**
     * Takes the company id first and the content id second.
     */
    List<ServiceAdmin> getServiceAdminsByContentIdAndCompanyId(Long companyId, String contentId);

    /**
     * Returns contents for the company and admin whose dates fall between fromDate and toDate.
     */
    List<Content> getByCompanyIdAndServiceAdminIdDateBetween(Long companyId, Long serviceAdminId, Date fromDate, Date toDate);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);

    ContentServiceAdmin getByContentIdAndCompanyIdAndServiceAdminId(String contentId,Long companyId, Long serviceAdminId);

    ContentServiceAdmin getByDetailIdAndCompanyIdAndServiceAdminId(String detailId, Long companyId, Long serviceAdminId);

    ContentServiceAdmin getByTokenIdAndCompanyIdAndServiceAdminId(String tokenId, Long companyId, Long serviceAdminId);

    List<ContentServiceAdmin> getByContentIdInAndCompany(List<String> contentIds, Long companyId);
}
