/*
 * Creates and persists the tab and search-box records that define a company's search screen, plus
 * the link rows that place a box on a tab at a given position and width. Tabs and boxes are built
 * first and saved through their services, then joined by SearchBoxTab rows carrying the tab id,
 * box id, ordinal number and a size from 1 to 12. createTab(Company, long) seeds a default layout
 * by chaining these builders through the self-injected bean. The list overload of
 * createSearchBoxTab instead links existing boxes from request data, clamping size and ordinal
 * first.
 */
package com.miritor.system.helper;

import com.miritor.system.common.util.Constant;
import com.miritor.system.controller.model.request.SearchBoxTabRequest;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.SearchBox;
import com.miritor.system.entity.SearchBoxTab;
import com.miritor.system.entity.Tab;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.search_box.SearchBoxService;
import com.miritor.system.service.search_box_tab.SearchBoxTabService;
import com.miritor.system.service.tab.TabService;
import com.miritor.system.service.user.UserService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchBoxTabHelper {
    @Autowired
    SearchBoxTabService searchBoxTabService;
    @Autowired
    TabService tabService;
    @Autowired
    CompanyService companyService;
    @Autowired
    UserService userService;
    /**
     * Self-reference resolved by Spring, so the default-layout builder calls its helpers through
     * the container-managed bean rather than plain `this`.
     */
    @Autowired
    SearchBoxTabHelper searchBoxTabHelper;
    @Autowired
    SearchBoxService searchBoxService;

    /**
     * Builds an ACTIVE tab with the given order and type, saves it through TabService and returns
     * the same instance so callers can link boxes to it.
     */
    public Tab createTab(Long companyId, long serviceAdminId, String title, int ordinalNumber, int type) {
        Tab tab = new Tab();
        tab.setCompanyId(companyId);
        tab.setServiceAdminId(serviceAdminId);
        tab.setTitle(title);
        tab.setStatus(Constant.Status.ACTIVE.getValue());
        tab.setType(type);
        tab.setOrdinalNumber(ordinalNumber);
        tabService.saveAndUpdate(tab);
        return tab;
    }

    /**
     * Builds an ACTIVE search box; operation, matchValue and searchFields decide how it matches,
     * with matchValue holding comma-separated choices for choice operations (e.g. "a,b,c") and
     * null otherwise.
     */
    public SearchBox createSearchBox(long companyId, long serviceAdminId, String label, Integer operation, String matchValue, String searchFields, int type, Boolean isShowLabel, String matchContentGroupIds) {
        SearchBox newSearchBox = new SearchBox();
        newSearchBox.setCompanyId(companyId);
        newSearchBox.setServiceAdminId(serviceAdminId);
        newSearchBox.setLabel(label);
        newSearchBox.setOperation(operation);
        newSearchBox.setMatchValue(matchValue);
        newSearchBox.setSearchFields(searchFields);
        newSearchBox.setType(type);
        newSearchBox.setStatus(Constant.Status.ACTIVE.getValue());
        newSearchBox.setShowLabel(isShowLabel);
        newSearchBox.setMatchContentGroupIds(matchContentGroupIds);
        searchBoxService.saveAndUpdate(newSearchBox);
        return newSearchBox;
    }

    /**
     * Uses the ids held by the passed tab and box, so both must already have been created and
     * saved, as createTab(Company, long) does before each call.
     */
    public void addSearchBoxTab(Tab tab, SearchBox searchBox, int ordinalNumber, int size) {
        SearchBoxTab newSearchBoxTab = new SearchBoxTab();
        newSearchBoxTab.setTabId(tab.getId());
        newSearchBoxTab.setSearchBoxId(searchBox.getId());
        newSearchBoxTab.setOrdinalNumber(ordinalNumber);
        newSearchBoxTab.setSize(size);
        searchBoxTabService.saveAndUpdate(newSearchBoxTab);
    }

    /**
     * Seeds one company's default layout. The first tab holds a single size-12 full-text box over
     * every search field, and the second holds six single-field boxes at ordinals 1 to 6 with
     * sizes 12, 6, 6, 6, 6 and 6.
     */
    public void createTab(Company company, long serviceAdminId) {
        Tab tab1 = searchBoxTabHelper.createTab(company.getId(), serviceAdminId, "キーワード検索", 1, Constant.SearchBoxType.FULL_TEXT_SEARCH.getValue());
        SearchBox searchAllBox = searchBoxTabHelper.createSearchBox(company.getId(), serviceAdminId, "キーワード", Constant.Operation.PARTIAL_MATCH.getValue(), null, Constant.SearchField.toCommaSeparatedString(), Constant.SearchBoxType.FULL_TEXT_SEARCH.getValue(), true, null);
        searchBoxTabHelper.addSearchBoxTab(tab1, searchAllBox, 1, 12);

        //パラメータ検索
        Tab tab2 = searchBoxTabHelper.createTab(company.getId(), serviceAdminId, "詳細検索", 2, Constant.TabType.PARAM_SEARCH.getValue());
        // Each single-field box stores one field value as a string, so `+ ""` turns the constant
        // into its text form for searchFields.
        SearchBox searchTitleBox = searchBoxTabHelper.createSearchBox(company.getId(), serviceAdminId, "書名", Constant.Operation.PARTIAL_MATCH.getValue(), null, Constant.SearchField.TITLE.getValue() + "", Constant.SearchBoxType.COMMON_SEARCH.getValue(), true, null);
        searchBoxTabHelper.addSearchBoxTab(tab2, searchTitleBox, 1, 12);
        SearchBox searchAuthorBox = searchBoxTabHelper.createSearchBox(company.getId(), serviceAdminId, "著者名", Constant.Operation.PARTIAL_MATCH.getValue(), null, Constant.SearchField.AUTHOR.getValue() + "", Constant.SearchBoxType.COMMON_SEARCH.getValue(), true, null);
        searchBoxTabHelper.addSearchBoxTab(tab2, searchAuthorBox, 2, 6);
        SearchBox searchParam2Box = searchBoxTabHelper.createSearchBox(company.getId(), serviceAdminId, "所属", Constant.Operation.SINGLE_CHOICE.getValue(), "化学,歴史,物理", Constant.SearchField.PARAM_2.getValue() + "", Constant.SearchBoxType.COMMON_SEARCH.getValue(), true, null);
        searchBoxTabHelper.addSearchBoxTab(tab2, searchParam2Box, 3, 6);
        SearchBox searchDistributorBox = searchBoxTabHelper.createSearchBox(company.getId(), serviceAdminId, "出版社", Constant.Operation.PARTIAL_MATCH.getValue(), null, Constant.SearchField.DISTRIBUTOR_NAME.getValue() + "", Constant.SearchBoxType.COMMON_SEARCH.getValue(), true, null);
        searchBoxTabHelper.addSearchBoxTab(tab2, searchDistributorBox, 4, 6);
        SearchBox searchParam3Box = searchBoxTabHelper.createSearchBox(company.getId(), serviceAdminId, "ジャンル", Constant.Operation.MULTIPART_CHOICE.getValue(), "小説,学術書,ノンフィクション,その他", Constant.SearchField.PARAM_3.getValue() + "", Constant.SearchBoxType.COMMON_SEARCH.getValue(), true, null);
        searchBoxTabHelper.addSearchBoxTab(tab2, searchParam3Box, 5, 6);
        SearchBox searchParam1Box = searchBoxTabHelper.createSearchBox(company.getId(), serviceAdminId, "出版年月", Constant.Operation.PARTIAL_MATCH.getValue(), null, Constant.SearchField.PARAM_1.getValue() + "", Constant.SearchBoxType.COMMON_SEARCH.getValue(), true, null);
        searchBoxTabHelper.addSearchBoxTab(tab2, searchParam1Box, 6, 6);

        // The hashtag box covers every search field but is saved without a SearchBoxTab row, so it
        // appears on neither tab.
        searchBoxTabHelper.createSearchBoxHashTag(company.getId(), serviceAdminId, "HashTag", Constant.Operation.PARTIAL_MATCH.getValue(), null, Constant.SearchField.toCommaSeparatedString(), Constant.SearchBoxType.COMMON_SEARCH.getValue());

    }

    /**
     * Saves one link row from raw ids without checking that the tab or box exists; size and
     * ordinal are stored exactly as given.
     */
    public SearchBoxTab createSearchBoxTab(long tabId, long searchBoxId, int ordinalNumber, int size) {
        SearchBoxTab searchBoxTab = new SearchBoxTab();
        searchBoxTab.setTabId(tabId);
        searchBoxTab.setSearchBoxId(searchBoxId);
        searchBoxTab.setOrdinalNumber(ordinalNumber);
        searchBoxTab.setSize(size);
        searchBoxTabService.saveAndUpdate(searchBoxTab);
        return searchBoxTab;
    }

    /**
     * Turns each request into a saved link row on the same tab, keeping request order in the
     * returned list; an empty request list saves nothing and returns an empty list.
     */
    public List<SearchBoxTab> createSearchBoxTab(List<SearchBoxTabRequest> searchBoxTabRequests,
                                                 Long tabId) {
        List<SearchBoxTab> searchBoxTabList = new ArrayList<>();

        for (SearchBoxTabRequest searchBoxTabRequest : searchBoxTabRequests) {
            int size;
            // Size is kept within 1 to 12: a request size of 0 becomes 1, 20 becomes 12, and 7
            // stays 7.
            if(searchBoxTabRequest.getSize() < 1){
                //Sizes below 1 default to 1
                size = 1;
            }else {
                //Sizes above 12 are capped at 12
                size = Math.min(searchBoxTabRequest.getSize(), 12);
            }

            // Ordinals below 1 become 1 (e.g. -3 becomes 1), so several requests can end up
            // sharing ordinal 1.
            int ordinalNumber = searchBoxTabRequest.getOrdinalNumber() < 1 ? 1 : searchBoxTabRequest.getOrdinalNumber();

            SearchBoxTab newSearchBoxTab = this.createSearchBoxTab(tabId,
                    searchBoxTabRequest.getSearchBoxId(), ordinalNumber, size);

            searchBoxTabList.add(newSearchBoxTab);
        }
        return searchBoxTabList;
    }

    /**
     * Differs from createSearchBox in setting forHashTag and leaving the show-label flag unset.
     */
    public SearchBox createSearchBoxHashTag(long companyId, Long serviceAdminId, String label, Integer operation, String matchValue, String searchFields, int type) {
        SearchBox newSearchBox = new SearchBox();
        newSearchBox.setCompanyId(companyId);
        newSearchBox.setLabel(label);
        newSearchBox.setOperation(operation);
        newSearchBox.setMatchValue(matchValue);
        newSearchBox.setSearchFields(searchFields);
        newSearchBox.setType(type);
        newSearchBox.setStatus(Constant.Status.ACTIVE.getValue());
        newSearchBox.setServiceAdminId(serviceAdminId);
        newSearchBox.setForHashTag(true);
        searchBoxService.saveAndUpdate(newSearchBox);
        return newSearchBox;
    }

}
