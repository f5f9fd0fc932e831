/*
 * Declares storage operations for ContentDetailParam records: single and batch save and delete,
 * reads that are all scoped by company id and mostly by service admin id too, and a bulk
 * reassignment of the service admin. ContentDetailParamServiceImpl implements each method by
 * delegating to ContentDetailParamRepository.
 */
package com.miritor.system.service.content_detail_param;

import com.miritor.system.entity.ContentDetailParam;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ContentDetailParamService {
    ContentDetailParam saveAndUpdate(ContentDetailParam contentDetailParam);

    List<ContentDetailParam> saveAndUpdate(List<ContentDetailParam> contentDetailParams);

    void delete(ContentDetailParam contentDetailParam);

    ContentDetailParam getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    ContentDetailParam getByFieldAndCompanyIdAndServiceAdminId(int field, Long companyId, Long serviceAdminId);

    /**
     * page counts from 1, and sort true orders descending by ordinal number while false orders
     * ascending.
     */
    Page<ContentDetailParam> getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId, int page, int pageSize, boolean sort);

    List<ContentDetailParam> getListByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    List<ContentDetailParam> getAllByCompanyId(Long companyId);

    ContentDetailParam getByTitleAndCompanyIdAndServiceAdminId(String title, Long companyId, Long serviceAdminId);

    List<ContentDetailParam> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);

    void deleteAll(List<ContentDetailParam> contentDetailParams);

    /**
     * portalId is passed in the position that the other methods use for the company id.
     */
    void updateServiceAdminId(Long portalId, Long newServiceAdminId);
}
