/*
 * Implements ContentDetailParamService as a Spring bean that hands each call to
 * ContentDetailParamRepository and passes arguments through unchanged, except in the paged read.
 * There the 1-based page number and the boolean sort flag become a Spring Data PageRequest ordered
 * by ordinalNumber. No method checks its arguments or the results, so nulls and empty lists go
 * straight to the repository.
 */
package com.miritor.system.service.content_detail_param;

import com.miritor.system.entity.ContentDetailParam;
import com.miritor.system.repository.ContentDetailParamRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class ContentDetailParamServiceImpl implements ContentDetailParamService {

    /**
     * Spring injects this field. It is the only state in the class, and every method goes through
     * it.
     */
    @Autowired
    ContentDetailParamRepository contentDetailParamRepository;

    @Override
    public ContentDetailParam saveAndUpdate(ContentDetailParam contentDetailParam) {
        return contentDetailParamRepository.save(contentDetailParam);
    }

    /**
     * Callers should keep the returned list rather than their input, because Spring Data's save
     * may hand back different, merged instances.
     */
    @Override
    public List<ContentDetailParam> saveAndUpdate(List<ContentDetailParam> contentDetailParams) {
        return (List<ContentDetailParam>) contentDetailParamRepository.saveAll(contentDetailParams);
    }

    @Override
    public void delete(ContentDetailParam contentDetailParam) {
        contentDetailParamRepository.delete(contentDetailParam);
    }

    @Override
    public ContentDetailParam getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId) {
        return contentDetailParamRepository.findByIdAndCompanyIdAndServiceAdminId(id, companyId, serviceAdminId);
    }

    @Override
    public ContentDetailParam getByFieldAndCompanyIdAndServiceAdminId(int field, Long companyId, Long serviceAdminId) {
        return contentDetailParamRepository.findByFieldAndCompanyIdAndServiceAdminId(field, companyId, serviceAdminId);
    }

    @Override
    public Page<ContentDetailParam> getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId, int page, int pageSize, boolean sort) {
        // The flag only picks the direction: true gives descending and false gives ascending.
        Sort.Direction sortDirection = sort ? Sort.Direction.DESC : Sort.Direction.ASC;
        String sortValue = "ordinalNumber";
        // Spring Data pages start at 0, so page 1 becomes index 0. For example, page 2 with
        // pageSize 10 and sort false asks for the 11th to 20th rows by ascending ordinalNumber. A
        // page below 1 or a pageSize below 1 makes PageRequest.of throw IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, pageSize, sortDirection, sortValue);
        return contentDetailParamRepository.findAllByCompanyIdAndServiceAdminId(companyId, serviceAdminId, pageable);
    }

    @Override
    public List<ContentDetailParam> getListByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        // Unlike the paged read, this returns the whole matching set in one list, in the order the
        // repository's OrderByOrdinalNumber method gives.
        return contentDetailParamRepository.findAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber(companyId,serviceAdminId);
    }

    @Override
    public List<ContentDetailParam> getAllByCompanyId(Long companyId) {
        return contentDetailParamRepository.findAllByCompanyId(companyId);
    }

    @Override
    public ContentDetailParam getByTitleAndCompanyIdAndServiceAdminId(String title, Long companyId, Long serviceAdminId) {
        return contentDetailParamRepository.findByTitleAndCompanyIdAndServiceAdminId(title, companyId, serviceAdminId);
    }

    @Override
    public List<ContentDetailParam> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId) {
        return contentDetailParamRepository.findAllByIdInAndCompanyIdAndServiceAdminId(ids,companyId, serviceAdminId);
    }

    @Override
    public void deleteAll(List<ContentDetailParam> contentDetailParams) {
        contentDetailParamRepository.deleteAll(contentDetailParams);
    }

    @Override
    public void updateServiceAdminId(Long portalId, Long newServiceAdminId) {
        // portalId is passed in the company-id position, and the method returns nothing, so
        // callers cannot see here how many rows changed.
        contentDetailParamRepository.updateServiceAdminId(portalId, newServiceAdminId);
    }
}
