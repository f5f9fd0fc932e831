/*
 * Implements SortFieldService by handing each call to SortFieldRepository, with
 * SortFieldSpecification building the query for the filter method. Only the paged listing and the
 * saveAll batch add logic of their own. The paged listing turns a 1-based page into Spring's
 * 0-based index and fixes the sort property; saveAll casts the saved batch to a List.
 */
package com.miritor.system.service.sort_field;

import com.miritor.system.entity.SortField;
import com.miritor.system.repository.SortFieldRepository;
import com.miritor.system.repository.specification.SortFieldSpecification;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class SortFieldServiceImpl implements SortFieldService {

    @Autowired
    SortFieldRepository sortFieldRepository;
    @Autowired
    SortFieldSpecification sortFieldSpecification;

    @Override
    public SortField saveAndUpdate(SortField sortField) {
        return sortFieldRepository.save(sortField);
    }

    @Override
    public List<SortField> saveAll(List<SortField> sortField) {
        // CrudRepository.saveAll is declared to return an Iterable, so this cast relies on the
        // repository handing back a List.
        return (List<SortField>) sortFieldRepository.saveAll(sortField);
    }

    @Override
    public void delete(SortField sortField) {
        sortFieldRepository.delete(sortField);
    }

    @Override
    public SortField getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId) {
        return sortFieldRepository.findByIdAndCompanyIdAndServiceAdminId(id, companyId, serviceAdminId);
    }

    @Override
    public Page<SortField> getByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId, int page, int size, boolean isAsc) {
        // isAsc true sorts ascending and false sorts descending; there is no unsorted option.
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        String sort = "ordinalNumber";
        // Spring pages are 0-based, so page 1 becomes index 0, and page 3 with size 20 skips 40
        // rows. A page below 1 or a size below 1 makes PageRequest.of throw
        // IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, size, direction, sort);
        return sortFieldRepository.findAllByCompanyIdAndServiceAdminId(companyId, serviceAdminId, pageable);
    }

    @Override
    public List<SortField> getSortFieldFilter(long companyId, long serviceAdminId, Integer type) {
        // This method takes primitive ids, so a caller passing null Long values fails on unboxing
        // before it runs. type is passed on as given, possibly null, and the specification decides
        // how it narrows the query.
        Specification<SortField> specification = sortFieldSpecification.doFilterSortField(companyId, serviceAdminId, type);
        return sortFieldRepository.findAll(specification);
    }

    @Override
    public List<SortField> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId) {
        return sortFieldRepository.findAllByIdInAndCompanyIdAndServiceAdminId(ids, companyId, serviceAdminId);
    }

    @Override
    public void deleteAll(List<SortField> sortFields) {
        sortFieldRepository.deleteAll(sortFields);
    }

    @Override
    public SortField getByFieldAndCompanyIdAndServiceAdminIdAndType(int field, Long companyId, Long serviceAdminId, int type) {
        return sortFieldRepository.findByFieldAndCompanyIdAndServiceAdminIdAndType(field, companyId, serviceAdminId, type);
    }

    @Override
    public SortField getByTitleAndCompanyIdAndServiceAdminIdAndType(String title, Long companyId, Long serviceAdminId, int type) {
        return sortFieldRepository.findByTitleAndCompanyIdAndServiceAdminIdAndType(title, companyId, serviceAdminId, type);
    }

    @Override
    public List<SortField> getAllByCompanyIdAndServiceAdminIdAndType(Long companyId, Long serviceAdminId, int type) {
        // The result order comes from the repository method, which names ordinalNumber as its sort
        // key, not from a direction the caller chooses.
        return sortFieldRepository.findAllByCompanyIdAndServiceAdminIdAndTypeOrderByOrdinalNumber(companyId, serviceAdminId, type);
    }

    @Override
    public List<SortField> getAllByCompanyIdAndTypeAndField(Long companyId, int type, int field) {
        // This matches across every service admin of the company, not just one.
        return sortFieldRepository.findAllByCompanyIdAndTypeAndField(companyId, type, field);
    }

    @Override
    public List<SortField> getAllByCompanyIdInAndTypeAndField(List<Long> companyIds, int type, int field) {
        // Same match as above, widened to a list of company ids.
        return sortFieldRepository.findAllByCompanyIdInAndTypeAndField(companyIds, type, field);
    }

    @Override
    public void deleteByCompanyId(Long companyId) {
        sortFieldRepository.deleteByCompanyId(companyId);
    }

    @Override
    public void deleteByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        sortFieldRepository.deleteByCompanyIdAndServiceAdminId(companyId, serviceAdminId);
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // Both ids go to the repository's bulk update unchanged; nothing is loaded or returned
        // here.
        sortFieldRepository.updateServiceAdminId(companyId, serviceAdminId);
    }
}
