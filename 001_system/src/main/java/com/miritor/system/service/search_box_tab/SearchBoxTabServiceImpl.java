/*
 * Spring service that forwards each SearchBoxTab operation to SearchBoxTabRepository without
 * changing any argument or result. Each list lookup goes through a repository method named with
 * OrderByOrdinalNumber. The injected repository is the only state the service holds.
 */
package com.miritor.system.service.search_box_tab;

import com.miritor.system.entity.SearchBoxTab;
import com.miritor.system.repository.SearchBoxTabRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SearchBoxTabServiceImpl implements SearchBoxTabService {

    /**
     * Field injection supplies the repository that each method here delegates to.
     */
    @Autowired
    SearchBoxTabRepository searchBoxTabRepository;

    @Override
    public SearchBoxTab saveAndUpdate(SearchBoxTab searchBoxtab) {
        return searchBoxTabRepository.save(searchBoxtab);
    }

    @Override
    public List<SearchBoxTab> getAllBySearchBoxId(Long searchBoxId) {
        // Returns the tabs attached to one search box, ordered by ordinalNumber according to the
        // derived repository query.
        return searchBoxTabRepository.findAllBySearchBoxIdOrderByOrdinalNumber(searchBoxId);
    }

    @Override
    public List<SearchBoxTab> getAllByTabId(Long tabId) {
        return searchBoxTabRepository.getAllByTabIdOrderByOrdinalNumber(tabId);
    }

    @Override
    public void deleteAll(List<SearchBoxTab> searchBoxTabs) {
        // Deletes exactly the entities in the given list, for example a list already loaded
        // through getAllByTabId or getAllByTabIdIn.
        searchBoxTabRepository.deleteAll(searchBoxTabs);
    }

    @Override
    public List<SearchBoxTab> getAllByTabIdIn(List<Long> tabIds) {
        // The id list goes to the repository as given; results for all listed tabs come back in
        // one list.
        return searchBoxTabRepository.findAllByTabIdInOrderByOrdinalNumber(tabIds);
    }

    @Override
    public void delete(SearchBoxTab searchBoxtab) {
        searchBoxTabRepository.delete(searchBoxtab);
    }
}
