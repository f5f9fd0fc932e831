/*
 * Implements the content and admin link service by forwarding every call to
 * ContentServiceAdminRepository. The queries that return Content or ServiceAdmin entities also
 * pass the value of Constant.Status.ACTIVE, and the date-range query further passes
 * Constant.EncodeStatus.ENCODED. The link-row lookups, deletes and the admin reassignment pass no
 * status. The only state is the injected repository.
 */
package com.miritor.system.service.content_service_admin;

import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.Content;
import com.miritor.system.entity.ContentServiceAdmin;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.repository.ContentServiceAdminRepository;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContentServiceAdminServiceImpl implements ContentServiceAdminService {
    /**
     * Spring-injected repository shared by every method of this singleton.
     */
    @Autowired
    ContentServiceAdminRepository contentServiceAdminRepository;

    @Override
    public List<Content> getByAndCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // The active status value is sent as a third argument, so the status filter lives in the
        // repository query, not in this method.
        return contentServiceAdminRepository.findByCompanyIdAndServiceAdminId(companyId, serviceAdminId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void deleteByIdIn(List<Long> ids) {
        // Deletes link rows by primary key. This class opens no transaction of its own, so one
        // must come from the repository or the caller for these delete queries.
        contentServiceAdminRepository.deleteByIdIn(ids);
    }

    @Override
    public void delete(List<ContentServiceAdmin> contentServiceAdmins) {
        // Deletes the given link entities one by one through the repository's deleteAll.
        contentServiceAdminRepository.deleteAll(contentServiceAdmins);
    }

    @Override
    public void save(ContentServiceAdmin contentServiceAdmins) {
        contentServiceAdminRepository.save(contentServiceAdmins);
    }

    @Override
    public void saveAll(List<ContentServiceAdmin> contentServiceAdmins) {
        contentServiceAdminRepository.saveAll(contentServiceAdmins);
    }

    @Override
    public Content getContentByContentIdAndCompanyIdAndServiceAdminId(String contentId, Long companyId, Long serviceAdminId) {
        // Uses the repository's findFirst query with the active status, so a single Content is
        // returned even when several link rows match.
        return contentServiceAdminRepository.findFirstByContentIdAndCompanyIdAndServiceAdminId(contentId,companyId,serviceAdminId,Constant.Status.ACTIVE.getValue());
    }

    @Override
    public void deleteByContentIdAndServiceAdminIdNotIn(String contentId, List<Long> serviceAdminIds) {
        // Keeps the content's links to the listed admins and deletes all its other links, across
        // every company.
        contentServiceAdminRepository.deleteByContentIdAndServiceAdminIdNotIn(contentId,serviceAdminIds);
    }

    @Override
    public void deleteByServiceAdminIdInAndContentId(Set<Long> serviceAdminIds, String id) {
        // Deletes the content's links to the listed admins only. The Set argument keeps each admin
        // id once.
        contentServiceAdminRepository.deleteByServiceAdminIdInAndContentId(serviceAdminIds,id);
    }

    @Override
    public List<ContentServiceAdmin> getByContentIdAndServiceAdminIdIn(String contentId, List<Long> serviceAdminIds) {
        return contentServiceAdminRepository.findByContentIdAndServiceAdminIdIn(contentId,serviceAdminIds);
    }

    @Override
    public List<ContentServiceAdmin> getByContentId(String contentId) {
        // Matches on the content id alone, with no company, admin or status filter.
        return contentServiceAdminRepository.findByContentId(contentId);
    }

    @Override
    public List<ServiceAdmin> getServiceAdminsByContentIdAndCompanyId(Long companyId, String contentId) {
        // Forwards company id, content id and the active status value in that order to the
        // repository.
        return contentServiceAdminRepository.getServiceAdminsByContentIdAndCompanyId(companyId,contentId, Constant.Status.ACTIVE.getValue());
    }

    @Override
    public List<Content> getByCompanyIdAndServiceAdminIdDateBetween(Long companyId, Long serviceAdminId, Date fromDate, Date toDate) {
        // Sends both the active status and the ENCODED encode status values with the date bounds,
        // so only contents meeting both filters reach the caller.
        return contentServiceAdminRepository.findByCompanyIdAndServiceAdminIdDateBetween(companyId,serviceAdminId, Constant.Status.ACTIVE.getValue(), Constant.EncodeStatus.ENCODED.getValue(),fromDate,toDate);
    }


    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId){
        // Unlike the settings service's version, this reassignment passes no status value.
        contentServiceAdminRepository.updateServiceAdminId(companyId,serviceAdminId);
    }

    @Override
    public ContentServiceAdmin getByContentIdAndCompanyIdAndServiceAdminId(String contentId, Long companyId, Long serviceAdminId) {
        // Returns the link row rather than the Content, and applies no status filter, unlike the
        // content lookup above.
        return contentServiceAdminRepository.findByContentIdAndCompanyIdAndServiceAdminId(contentId,companyId,serviceAdminId);
    }

    @Override
    public ContentServiceAdmin getByDetailIdAndCompanyIdAndServiceAdminId(String detailId, Long companyId, Long serviceAdminId){
        // Looks up one link row by its detail id within the company and admin scope.
        return contentServiceAdminRepository.findByDetailIdAndCompanyIdAndServiceAdminId(detailId,companyId,serviceAdminId);
    }

    @Override
    public ContentServiceAdmin getByTokenIdAndCompanyIdAndServiceAdminId(String tokenId, Long companyId, Long serviceAdminId){
        // Looks up one link row by its token id within the company and admin scope.
        return contentServiceAdminRepository.findByTokenIdAndCompanyIdAndServiceAdminId(tokenId,companyId,serviceAdminId);
    }

    @Override
    public List<ContentServiceAdmin> getByContentIdInAndCompany(List<String> contentIds, Long companyId) {
        // Batch lookup of link rows for many content ids within one company, across all of its
        // service admins.
        return contentServiceAdminRepository.findByContentIdInAndCompanyId(contentIds,companyId);
    }
}
