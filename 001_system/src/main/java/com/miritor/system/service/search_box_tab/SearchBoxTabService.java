/*
 * Declares persistence operations for SearchBoxTab entries: saving, single and bulk deletion, and
 * list lookups by search box id, by tab id or by several tab ids.
 */
package com.miritor.system.service.search_box_tab;

import com.miritor.system.entity.SearchBoxTab;

import java.util.List;

public interface SearchBoxTabService {
    SearchBoxTab saveAndUpdate(SearchBoxTab searchBoxtab);
    List<SearchBoxTab> getAllBySearchBoxId(Long searchBoxId);
    void delete(SearchBoxTab searchBoxtab);
    List<SearchBoxTab> getAllByTabId(Long tabId);
    void deleteAll(List<SearchBoxTab> searchBoxTabs);

    List<SearchBoxTab> getAllByTabIdIn(List<Long> tabIds);
}
