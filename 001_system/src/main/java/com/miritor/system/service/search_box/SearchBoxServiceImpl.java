/*
 * Spring service that implements SearchBoxService by handing each call to SearchBoxRepository.
 * Every lookup except the hashtag one passes Status.ACTIVE's value as its status argument. The two
 * paged searches first turn a one-based page number into a zero-based PageRequest sorted by
 * createdDate. They also wrap the trimmed search key in % wildcards. The injected repository is
 * its only state.
 */
package com.miritor.system.service.search_box;

import com.miritor.system.common.util.Constant.Status;
import com.miritor.system.entity.SearchBox;
import com.miritor.system.repository.SearchBoxRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class SearchBoxServiceImpl implements SearchBoxService {

    /**
     * Field injection supplies the repository that every method of this service shares.
     */
    @Autowired
    SearchBoxRepository searchBoxRepository;

    @Override
    public SearchBox saveAndUpdate(SearchBox searchBox) {
        return searchBoxRepository.save(searchBox);
    }

    @Override
    public void delete(SearchBox searchBox) {
        searchBoxRepository.delete(searchBox);
    }

    @Override
    public SearchBox getByIdAndCompanyIdAndServiceAdminId(Long id, Long companyId, Long serviceAdminId) {
        return searchBoxRepository.findByIdAndCompanyIdAndServiceAdminIdAndStatus(id, companyId, serviceAdminId, Status.ACTIVE.getValue());
    }

    @Override
    public Page<SearchBox> getListByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId, int page, int limit, String searchKey, boolean isAsc) {
        // isAsc only chooses the direction; the sort is always on createdDate, whatever searchKey
        // is.
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        Sort sort = Sort.by(direction, "createdDate");
        // Callers pass a one-based page: page 1 with limit 20 becomes PageRequest.of(0, 20),
        // covering rows 0 to 19. Page 0 gives index -1, and a limit below 1 is also rejected; in
        // both cases PageRequest throws IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, limit, sort);

        // Trimming, then wrapping in %, turns a key of "  box " into "%box%" for a contains-style
        // match. A null searchKey throws NullPointerException at trim, before the repository is
        // reached.
        return searchBoxRepository.findAllByCompanyIdAndServiceAdminIdAndStatus(companyId, serviceAdminId, Status.ACTIVE.getValue(), "%" + searchKey.trim() + "%", pageable);
    }

    @Override
    public Page<SearchBox> getListByCompanyIdAndServiceAdminIdAndIsForHashTag(Long companyId, Long serviceAdminId, int page, int limit, String searchKey, boolean isAsc, boolean isForHashTag) {
        // Builds the same paging and createdDate sort as getListByCompanyIdAndServiceAdminId, then
        // passes isForHashTag to the repository as an extra filter.
        Sort.Direction direction = isAsc ? Sort.Direction.ASC : Sort.Direction.DESC;
        Sort sort = Sort.by(direction, "createdDate");
        Pageable pageable = PageRequest.of(page - 1, limit, sort);

        return searchBoxRepository.findAllByCompanyIdAndServiceAdminIdAndStatusAndIsForHashTag(companyId, serviceAdminId, Status.ACTIVE.getValue(), "%" + searchKey.trim() + "%",isForHashTag, pageable);
    }

    @Override
    public List<SearchBox> getAllByIdInAndCompanyIdAndServiceAdminId(List<Long> ids, Long companyId, Long serviceAdminId) {
        return searchBoxRepository.findAllByIdInAndCompanyIdAndServiceAdminIdAndStatus(ids, companyId, serviceAdminId, Status.ACTIVE.getValue());
    }

    @Override
    public List<SearchBox> getAllByCompanyIdAndServiceAdminId(Long companyId, Long serviceAdminId) {
        return searchBoxRepository.findAllByCompanyIdAndServiceAdminIdAndStatus(companyId, serviceAdminId, Status.ACTIVE.getValue());
    }

    @Override
    public List<SearchBox> getAllByCompanyIdAndServiceAdminIdAndIsForHashTag(Long companyId, Long serviceAdminId,boolean isForHashTag) {
        return searchBoxRepository.findAllByCompanyIdAndServiceAdminIdAndStatusAndIsForHashTag(companyId, serviceAdminId, Status.ACTIVE.getValue(),isForHashTag);
    }

    @Override
    public List<SearchBox> getAllByCompanyId(Long companyId) {
        return searchBoxRepository.findAllByCompanyIdAndStatus(companyId, Status.ACTIVE.getValue());
    }

    @Override
    public SearchBox getByLabelAndCompanyIdAndServiceAdminId(String label, Long companyId, Long serviceAdminId) {
        return searchBoxRepository.findByLabelAndCompanyIdAndServiceAdminIdAndStatus(label, companyId, serviceAdminId, Status.ACTIVE.getValue());
    }

    @Override
    public List<SearchBox> saveAll(List<SearchBox> objectTypes) {
        // The cast needs the repository's saveAll to return a List; any other Iterable would raise
        // ClassCastException here.
        return (List<SearchBox>) searchBoxRepository.saveAll(objectTypes);
    }

    @Override
    public List<SearchBox> getAllByCompanyIdAndServiceAdminIdAndType(Long companyId, Long serviceAdminId, int Type) {
        return searchBoxRepository.findAllByCompanyIdAndServiceAdminIdAndTypeAndStatus(companyId, serviceAdminId, Type, Status.ACTIVE.getValue());
    }

    @Override
    public void updateServiceAdminId(Long companyId, Long serviceAdminId) {
        // The active status value goes to the repository as a third argument that the caller never
        // supplies.
        searchBoxRepository.updateServiceAdminId(companyId, serviceAdminId, Status.ACTIVE.getValue());
    }

    @Override
    public SearchBox getByCompanyIdAndServiceAdminIdAndIsHashTagAndStatus(Long companyId, Long serviceAdminId, boolean isHashTag,int status) {
        // This is the only lookup in this class whose status is not fixed to Status.ACTIVE: the
        // caller's status and isHashTag go through unchanged.
        return searchBoxRepository.findOneByCompanyIdAndServiceAdminIdAndIsForHashTagAndStatus(companyId,serviceAdminId,isHashTag,status);
    }
}
