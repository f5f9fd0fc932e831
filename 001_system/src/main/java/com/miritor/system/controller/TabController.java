/*
 * Serves REST endpoints under /api/v1/tab that create, read, update, reorder and delete tabs for
 * the caller's company and service admin, where each tab is linked to search boxes through
 * SearchBoxTab records. Every handler first loads the caller's company with active status, fails
 * if it is absent, and runs the company helper's role check before it touches any tab. A full-text
 * tab gets one link to a shared full-text search box, which is reused if one exists and created
 * otherwise. A param-search tab gets links built from the request's search box entries. Ordinal
 * numbers form a 1-based sequence: creation appends at count plus one, deletion renumbers the tabs
 * that remain, and reordering checks each value against the tab count.
 */
package com.miritor.system.controller;

import com.miritor.system.auth.AuthSession;
import com.miritor.system.auth.AuthUser;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.model.reponse.SearchBoxResponse;
import com.miritor.system.controller.model.reponse.SearchBoxTabResponse;
import com.miritor.system.controller.model.reponse.SearchTabResponse;
import com.miritor.system.controller.model.request.SearchBoxTabRequest;
import com.miritor.system.controller.model.request.TabRequest;
import com.miritor.system.controller.model.request.UpdateOrdinalNumber;
import com.miritor.system.controller.model.request.UpdateTabRequest;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.controller.response.RestAPIResponse;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.SearchBox;
import com.miritor.system.entity.SearchBoxTab;
import com.miritor.system.entity.Tab;
import com.miritor.system.helper.CompanyHelper;
import com.miritor.system.helper.SearchBoxHelper;
import com.miritor.system.helper.SearchBoxTabHelper;
import com.miritor.system.service.company.CompanyService;
import com.miritor.system.service.content_group.ContentGroupService;
import com.miritor.system.service.search_box.SearchBoxService;
import com.miritor.system.service.search_box_tab.SearchBoxTabService;
import com.miritor.system.service.tab.TabService;
import com.miritor.system.service.tab_setting.TabSettingService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/tab")
public class TabController extends AbstractBaseController {
    @Autowired
    TabService tabService;
    @Autowired
    SearchBoxTabHelper searchBoxTabHelper;
    @Autowired
    SearchBoxService searchBoxService;
    @Autowired
    SearchBoxTabService searchBoxTabService;
    @Autowired
    TabSettingService tabSettingService;
    @Autowired
    ContentGroupService contentGroupService;
    /**
     * Used to count "special content group" search boxes; a param-search tab may be linked to at
     * most one of them, in both create and update.
     */
    @Autowired
    SearchBoxHelper searchBoxHelper;
    @Autowired
    private CompanyService companyService;
    @Autowired
    private CompanyHelper companyHelper;

    /**
     * Creates a tab and its search box links in one of two ways, chosen by the requested type, and
     * returns the tab together with the links it created.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/add", method = RequestMethod.POST)
    public ResponseEntity<RestAPIResponse> createTab(@Valid @RequestBody TabRequest tabRequest,
                                                     @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        Constant.TabType type = Constant.TabType.getEnum(tabRequest.getType());
        // The trimmed title must be unique within the caller's company and service admin scope,
        // and the trimmed form is also what gets stored.
        Tab titleExisted = tabService.getByTitleAndCompanyIdAndServiceAdminId
                (tabRequest.getTitle().trim(), authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.mustNull(titleExisted, APIStatus.ERR_TITLE_ALREADY_EXISTED);
        List<Tab> tabList = tabService.getListByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        // The new tab goes at the end of the order, so with three existing tabs it gets ordinal
        // number 4.
        int ordinalNumber = tabList.size() + 1;
        List<SearchBoxTab> searchBoxTabList = new ArrayList<>();
        Tab tab;
        // Full-text branch: no search box entries are needed from the request, because the tab is
        // always bound to a full-text search box.
        if (type.getValue() == Constant.TabType.FULL_TEXT_SEARCH.getValue()) {
            SearchBox searchBox;
            List<SearchBox> searchBoxList = searchBoxService.getAllByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(),
                    authUser.getServiceAdminId(), Constant.SearchBoxType.FULL_TEXT_SEARCH.getValue());
            // The first full-text box found in scope is shared by all full-text tabs. Only when
            // none exists is one created, and it takes this tab's title as its label argument.
            if (!searchBoxList.isEmpty()) {
                searchBox = searchBoxList.get(0);
            } else {
                searchBox = searchBoxTabHelper.createSearchBox(authUser.getCompanyId(), authUser.getServiceAdminId(), tabRequest.getTitle().trim(),
                        null, null, null, Constant.SearchBoxType.FULL_TEXT_SEARCH.getValue(), true, null);
            }
            // The tab is created before its link because the link needs the new tab's id.
            tab = searchBoxTabHelper.createTab(authUser.getCompanyId(), Long.valueOf(authUser.getServiceAdminId()),
                    tabRequest.getTitle().trim(), ordinalNumber, type.getValue());
            // The single link uses the fixed arguments 1 and 12, the same values that updateTab
            // uses when it switches a tab to full-text.
            SearchBoxTab searchBoxTab = searchBoxTabHelper.createSearchBoxTab(tab.getId(), searchBox.getId(), 1, 12);
            searchBoxTabList.add(searchBoxTab);
        } else {
            // Any other type must name at least one search box, otherwise the request fails with a
            // bad-request error.
            if (tabRequest.getSearchBoxTabRequests() == null || tabRequest.getSearchBoxTabRequests().isEmpty()) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Search Box Requests");
            }
            // Ids are made distinct only for the lookup. The size check below compares against the
            // raw entry count.
            List<Long> idRequests = tabRequest.getSearchBoxTabRequests().stream()
                    .map(SearchBoxTabRequest::getSearchBoxId).distinct().collect(Collectors.toList());
            List<SearchBox> searchBoxList = searchBoxService.getAllByIdInAndCompanyIdAndServiceAdminId(idRequests, authUser.getCompanyId(),
                    authUser.getServiceAdminId());
            // Fails when any id is missing or outside the caller's scope, and also when an id
            // repeats. For example, entries [5, 5] collapse to one id, so one box is found against
            // two entries and the request is rejected.
            if (searchBoxList.size() != tabRequest.getSearchBoxTabRequests().size()) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
            }
            // Full-text boxes belong only to full-text tabs, so attaching one here is rejected.
            for (SearchBox searchBox : searchBoxList) {
                if (searchBox.getType() == Constant.SearchBoxType.FULL_TEXT_SEARCH.getValue()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Invalid Search Box");
                }
            }
            // Because the count runs over the distinct boxes found, two special boxes anywhere in
            // the request are enough to reject it.
            long amountOfSpecialContentGroupSearchBox = searchBoxList.stream().filter(searchBoxHelper::isSpecialContentGroupSearchBox).count();
            if (amountOfSpecialContentGroupSearchBox > 1) {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "One search tab only have a special content group search box");
            }
            tab = searchBoxTabHelper.createTab(authUser.getCompanyId(), Long.valueOf(authUser.getServiceAdminId()),
                    tabRequest.getTitle().trim(), ordinalNumber, type.getValue());
            // All validation runs before this point, so a rejected request creates neither the tab
            // nor any links.
            searchBoxTabList = searchBoxTabHelper.createSearchBoxTab(tabRequest.getSearchBoxTabRequests(), tab.getId());
        }
        return responseUtil.successResponse(new SearchBoxTabResponse(tab, searchBoxTabList));
    }

    /**
     * Returns one tab and its current links. A tab id outside the caller's company and service
     * admin scope is reported as not found.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/detail/{id}", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getTabDetail(@PathVariable("id") Long id, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        Tab tab = tabService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(tab, APIStatus.ERR_TAB_NOT_FOUND);
        List<SearchBoxTab> searchBoxTabList = searchBoxTabService.getAllByTabId(tab.getId());
        return responseUtil.successResponse(new SearchBoxTabResponse(tab, searchBoxTabList));
    }

    /**
     * Applies the title, type and search box changes that are present in the request, then saves
     * the tab and returns it with the resulting links.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update/{id}", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateTab(@PathVariable("id") Long id,
                                                     @Valid @RequestBody UpdateTabRequest updateTabRequest,
                                                     @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        Tab tab = tabService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(tab, APIStatus.ERR_TAB_NOT_FOUND);
        // Current links are loaded up front so that either branch below can delete and replace
        // them.
        List<SearchBoxTab> searchBoxTabList = searchBoxTabService.getAllByTabId(tab.getId());
        // A null or blank title leaves the current title unchanged, as does a title that equals
        // the current one after trimming.
        if (updateTabRequest.getTitle() != null && !updateTabRequest.getTitle().trim().isEmpty()) {
            if (!updateTabRequest.getTitle().trim().equals(tab.getTitle())) {
                Tab titleExisted = tabService.getByTitleAndCompanyIdAndServiceAdminId
                        (updateTabRequest.getTitle().trim(), authUser.getCompanyId(), authUser.getServiceAdminId());
                // The rename is refused only when the title belongs to a different tab in the same
                // scope.
                if (titleExisted != null && !tab.getId().equals(titleExisted.getId())) {
                    throw new ApplicationException(APIStatus.ERR_TITLE_ALREADY_EXISTED);
                } else {
                    tab.setTitle(updateTabRequest.getTitle().trim());
                }
            }
        }
        if (updateTabRequest.getType() != null) {
            Constant.TabType type = Constant.TabType.getEnum(updateTabRequest.getType());
            // Switching to full-text replaces every existing link with a single link to the shared
            // full-text box. A newly created box uses the tab's title, which includes any rename
            // made above.
            if (type.getValue() == Constant.TabType.FULL_TEXT_SEARCH.getValue() && type.getValue() != tab.getType()) {
                SearchBox searchBox;
                List<SearchBox> searchBoxList = searchBoxService.getAllByCompanyIdAndServiceAdminIdAndType(authUser.getCompanyId(),
                        authUser.getServiceAdminId(), Constant.SearchBoxType.FULL_TEXT_SEARCH.getValue());
                if (!searchBoxList.isEmpty()) {
                    searchBox = searchBoxList.get(0);
                } else {
                    searchBox = searchBoxTabHelper.createSearchBox(authUser.getCompanyId(), authUser.getServiceAdminId(), tab.getTitle(),
                            null, null, null, Constant.SearchBoxType.FULL_TEXT_SEARCH.getValue(), true, null);
                }
                // The list is cleared after deletion so the response holds only the new link.
                if (!searchBoxTabList.isEmpty()) {
                    searchBoxTabService.deleteAll(searchBoxTabList);
                    searchBoxTabList.clear();
                }
                searchBoxTabList.add(searchBoxTabHelper.createSearchBoxTab(tab.getId(), searchBox.getId(), 1, 12));
            } else if (type.getValue() == Constant.TabType.PARAM_SEARCH.getValue() && type.getValue() != tab.getType()) {
                if (updateTabRequest.getSearchBoxTabRequests() == null || updateTabRequest.getSearchBoxTabRequests().isEmpty()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Search Box Requests");
                }
            }
            // The type is set even when it is unchanged. A full-text tab that stays full-text
            // keeps its links untouched.
            tab.setType(type.getValue());
        }
        // This runs for any tab that ends up as param-search, whether it was switched just now or
        // already had that type. It applies the same checks as createTab, including rejection of
        // repeated ids.
        if (tab.getType() == Constant.TabType.PARAM_SEARCH.getValue()) {
            if (updateTabRequest.getSearchBoxTabRequests() != null && !updateTabRequest.getSearchBoxTabRequests().isEmpty()) {
                List<Long> idRequests = updateTabRequest.getSearchBoxTabRequests().stream()
                        .map(SearchBoxTabRequest::getSearchBoxId).distinct().collect(Collectors.toList());
                List<SearchBox> searchBoxList = searchBoxService.getAllByIdInAndCompanyIdAndServiceAdminId(idRequests, authUser.getCompanyId(),
                        authUser.getServiceAdminId());
                if (searchBoxList.size() != updateTabRequest.getSearchBoxTabRequests().size()) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
                }
                for (SearchBox searchBox : searchBoxList) {
                    if (searchBox.getType() == Constant.SearchBoxType.FULL_TEXT_SEARCH.getValue()) {
                        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "Invalid Search Box");
                    }
                }
                long amountOfSpecialContentGroupSearchBox = searchBoxList.stream().filter(searchBoxHelper::isSpecialContentGroupSearchBox).count();
                if (amountOfSpecialContentGroupSearchBox > 1) {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "One search tab only have a special content group search box");
                }
                // Old links are deleted only after all checks pass. If no entries were sent, the
                // existing links stay as they are.
                if (!searchBoxTabList.isEmpty()) {
                    searchBoxTabService.deleteAll(searchBoxTabList);
                }
                searchBoxTabList = searchBoxTabHelper.createSearchBoxTab(updateTabRequest.getSearchBoxTabRequests(), tab.getId());
            }
        }
        // The title and type changes made above are written through this save, after the link
        // changes.
        tabService.saveAndUpdate(tab);
        return responseUtil.successResponse(new SearchBoxTabResponse(tab, searchBoxTabList));
    }

    /**
     * Deletes a tab and its links, then renumbers the remaining tabs so their ordinals stay
     * gapless.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/delete/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<RestAPIResponse> deleteTab(@PathVariable("id") Long id, @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        Tab tab = tabService.getByIdAndCompanyIdAndServiceAdminId(id, authUser.getCompanyId(), authUser.getServiceAdminId());
        ValidatorUtil.notNull(tab, APIStatus.ERR_TAB_NOT_FOUND);
        // Links are fetched by tab id before the tab is deleted, and they are removed right after
        // it.
        List<SearchBoxTab> searchBoxTabList = searchBoxTabService.getAllByTabId(tab.getId());
        tabService.delete(tab);
        searchBoxTabService.deleteAll(searchBoxTabList);
        // Renumbering follows the stored order. For example, ordinals 1, 2, 3 and 4 with tab 2
        // deleted become 1, 2 and 3, and the former tab 4 is now 3.
        List<Tab> tabList = tabService.getAllByCompanyIdAndServiceAdminIdOrderByOrdinalNumber
                (authUser.getCompanyId(), authUser.getServiceAdminId());
        for (int i = 0; i < tabList.size(); i++) {
            Tab tabToUpdate = tabList.get(i);
            tabToUpdate.setOrdinalNumber(i + 1);
        }
        tabService.saveAndUpdate(tabList);
        return responseUtil.successResponse("DELETE OK");
    }

    /**
     * Lists every tab in the caller's scope, each with its linked search boxes, using three bulk
     * queries instead of one query per tab.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/list", method = RequestMethod.GET)
    public ResponseEntity<RestAPIResponse> getListTab(@AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        List<Tab> tabs = tabService.getListByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        List<Long> tabIds = tabs.stream().map(Tab::getId).collect(Collectors.toList());
        List<SearchBoxTab> searchBoxTabs = searchBoxTabService.getAllByTabIdIn(tabIds);
        // Several tabs can share a box, such as the full-text box, so the ids are made distinct
        // before the lookup.
        List<Long> searchBoxIds = searchBoxTabs.stream().map(SearchBoxTab::getSearchBoxId).distinct().collect(Collectors.toList());
        // The box lookup is scoped as well, so a link that points to a box outside the caller's
        // scope gets no entry in the response.
        List<SearchBox> searchBoxList = searchBoxService.getAllByIdInAndCompanyIdAndServiceAdminId
                (searchBoxIds, authUser.getCompanyId(), authUser.getServiceAdminId());
        List<SearchTabResponse> searchTabResponses = new ArrayList<>();
        for (Tab tab : tabs) {
            List<SearchBoxResponse> searchBoxResponseList = new ArrayList<>();
            // For each tab, every link is compared with every box, and an entry is added when the
            // link joins this tab to that box. The cost grows as tabs times links times boxes.
            searchBoxTabs.forEach(searchBoxTab -> searchBoxList.forEach(searchBox -> {
                if (searchBox.getId().equals(searchBoxTab.getSearchBoxId()) && tab.getId().equals(searchBoxTab.getTabId())) {
                    SearchBoxResponse searchBoxResponse = new SearchBoxResponse();
                    searchBoxResponse.setId(searchBox.getId());
                    searchBoxResponse.setCompanyId(searchBox.getCompanyId());
                    searchBoxResponse.setLabel(searchBox.getLabel());
                    searchBoxResponse.setSearchFields(searchBox.getSearchFields());
                    searchBoxResponse.setOperation(searchBox.getOperation());
                    searchBoxResponse.setType(searchBox.getType());
                    searchBoxResponse.setMatchValue(searchBox.getMatchValue());
                    searchBoxResponse.setStatus(searchBox.getStatus());
                    searchBoxResponse.setCreatedDate(searchBox.getCreatedDate());
                    searchBoxResponse.setUpdatedDate(searchBox.getUpdatedDate());
                    // Size and ordinal number come from the link, not from the box, because they
                    // describe how the box is placed on this particular tab.
                    searchBoxResponse.setSize(searchBoxTab.getSize());
                    searchBoxResponse.setOrdinalNumber(searchBoxTab.getOrdinalNumber());
                    searchBoxResponseList.add(searchBoxResponse);
                }
            }));
            SearchTabResponse searchTabResponse = new SearchTabResponse(tab, searchBoxResponseList);
            searchTabResponses.add(searchTabResponse);
        }
        return responseUtil.successResponse(searchTabResponses);
    }

    /**
     * Reorders all tabs at once. The request must assign a distinct ordinal from 1 to n to each of
     * the caller's n tabs, and nothing is saved unless every check passes.
     */
    @PreAuthorize("hasAnyAuthority(T(com.miritor.system.common.util.Constant.SystemRole).SERVICE_ADMIN.getName()," +
            "T(com.miritor.system.common.util.Constant.SystemRole).COMPANY_ADMIN.getName())")
    @RequestMapping(path = "/update", method = RequestMethod.PUT)
    public ResponseEntity<RestAPIResponse> updateOrdinalNumber(@RequestBody List<UpdateOrdinalNumber> updateOrdinalNumbers,
                                                               @AuthSession AuthUser authUser) {
        Company company = companyService.getCompanyByIdAndStatus(authUser.getCompanyId(), Constant.Status.ACTIVE.getValue());
        ValidatorUtil.notNull(company, APIStatus.ERR_COMPANY_NOT_FOUND);
        companyHelper.checkAuthUserForRoleService(authUser, company);
        List<Tab> tabList = tabService.getListByCompanyIdAndServiceAdminId(authUser.getCompanyId(), authUser.getServiceAdminId());
        // An empty scope cannot be reordered, so it is reported as not found.
        if (tabList.isEmpty()) {
            throw new ApplicationException(APIStatus.ERR_TAB_NOT_FOUND);
        } else {
            List<Integer> ordinalNumberList = updateOrdinalNumbers.stream()
                    .map(UpdateOrdinalNumber::getOrdinalNumber).distinct().collect(Collectors.toList());
            for (Integer ordinalNumber : ordinalNumberList) {
                // Range check against the current tab count. With 3 tabs, an ordinal of 0 or 4 is
                // rejected.
                if (ordinalNumber < 1 || ordinalNumber > tabList.size()) {
                    throw new ApplicationException(APIStatus.ERR_ORDINAL_NUMBER_INVALID);
                }
            }
            // Ids are not deduplicated, so a repeated id makes the request list longer than the
            // set of tabs found, and the check below rejects it.
            List<Long> idList = updateOrdinalNumbers.stream().map(UpdateOrdinalNumber::getId).collect(Collectors.toList());
            List<Tab> tabs = tabService
                    .getAllByIdInAndCompanyIdAndServiceAdminId(idList, authUser.getCompanyId(), authUser.getServiceAdminId());
            // Request ids, found tabs and all tabs must have equal counts, so the request has to
            // cover every tab exactly once. Ids outside the caller's scope are dropped by the
            // lookup and cause a mismatch.
            if (idList.size() == tabs.size() && tabs.size() == tabList.size()) {
                // Equal counts of distinct ordinals and ids, together with the range check, make
                // the ordinals a permutation. With 3 tabs, [2, 3, 1] passes, while [1, 1, 3] has 2
                // distinct values against 3 ids and fails.
                if (ordinalNumberList.size() == idList.size()) {
                    // New ordinals are written onto the tabs of the full scoped list, which is
                    // then saved and returned.
                    updateOrdinalNumbers.forEach(updateOrdinalNumber -> tabList.forEach(tab -> {
                        if (tab.getId().equals(updateOrdinalNumber.getId())) {
                            tab.setOrdinalNumber(updateOrdinalNumber.getOrdinalNumber());
                        }
                    }));
                    tabService.saveAndUpdate(tabList);
                } else {
                    throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
                }
            } else {
                throw new ApplicationException(APIStatus.ERR_BAD_REQUEST);
            }
            return responseUtil.successResponse(tabList);
        }
    }
}
