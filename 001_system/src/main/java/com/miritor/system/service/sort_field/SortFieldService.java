/*
 * Declares the operations callers use on SortField records. Most of them save, delete or look up
 * records scoped to one company id and one service admin id. Others find a single record by id,
 * field number or title within a type, list records in pages, or filter them through a
 * specification.
 */
package com.miritor.system.service.sort_field;

import com.miritor.system.entity.SortField;

import java.util.List;

import org.springframework.data.domain.Page;

public interface SortFieldService {

    SortField saveAndUpdate(SortField sortField);

    List<SortField> saveAll(List<SortField> sortField);

    void delete(SortField sortField);

    SortField getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId);

    /**
     * Page numbers here start at 1, and isAsc picks the direction of the ordinalNumber sort.
     */
    Page<SortField> getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId, int page, int size, boolean isAsc);

    List<SortField> getSortFieldFilter(long companyId, long serviceAdminId, Integer type);

    List<SortField> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId);

    void deleteAll(List<SortField> sortFields);

    SortField getByFieldAndCompanyIdAndServiceAdminIdAndType(int field, Long companyId, Long serviceAdminId, int type);

    SortField getByTitleAndCompanyIdAndServiceAdminIdAndType(String title, Long companyId, Long serviceAdminId, int type);

    List<SortField> getAllByCompanyIdAndServiceAdminIdAndType(Long companyId, Long serviceAdminId, int type);

    /**
     * Unlike most lookups here, this one and the next are not limited to one service admin.
     */
    List<SortField> getAllByCompanyIdAndTypeAndField(Long companyId, int type, int field);

    List<SortField> getAllByCompanyIdInAndTypeAndField(List<Long> companyIds, int type, int field);

    void deleteByCompanyId(Long companyId);

    void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId);

    void updateServiceAdminId(Long companyId, Long serviceAdminId);
}
