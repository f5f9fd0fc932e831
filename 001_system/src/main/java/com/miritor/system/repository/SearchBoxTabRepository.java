/*
 * Looks up SearchBoxTab rows by search box or by tab, with each result list sorted ascending by
 * ordinalNumber.
 */
package com.miritor.system.repository;

import com.miritor.system.entity.SearchBoxTab;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SearchBoxTabRepository extends PagingAndSortingRepository<SearchBoxTab, Long> {
	List<SearchBoxTab> findAllBySearchBoxIdOrderByOrdinalNumber(Long searchBoxId);
	/**
	 * The get prefix derives the same query as find.
	 */
	List<SearchBoxTab> getAllByTabIdOrderByOrdinalNumber(Long tabId);
	List<SearchBoxTab> findAllByTabIdInOrderByOrdinalNumber(List<Long> tabIds);
}
