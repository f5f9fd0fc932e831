package com.miritor.system.controller.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.miritor.system.ApiTestBase;
import com.miritor.system.controller.AuthController;
import com.miritor.system.entity.ContentDetailParam;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.SortField;
import com.miritor.system.helper.SearchTermHelper;
import com.miritor.system.service.content_detail_param.ContentDetailParamService;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.sort_field.SortFieldService;
import com.miritor.system.service.user.UserService;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Search page settings: buttons, tabs, search boxes, result fields, detail params, sort fields, hash tags, statistics. */
class SearchSettingsApiTest extends ApiTestBase {

    @Autowired
    ServiceAdminService serviceAdmins;
    @Autowired
    UserService users;
    @Autowired
    AuthController auth;
    @Autowired
    SearchTermHelper searchTerms;
    @Autowired
    ContentDetailParamService detailParams;
    @Autowired
    SortFieldService sortFields;

    Number id(String answer) {
        return json(ok(answer), "$.data.id");
    }

    String view(Tenant t) throws Exception {
        return ok(call(get("/api/v1/service-admin/public/view-settings").param("domain", t.domain).param("path", t.path), null, null));
    }

    /** Order request [{id, ordinalNumber}] giving the ids ordinals 1..n in the order given. */
    static List<Map<String, Object>> order(List<?> ids) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            l.add(map("id", ids.get(i), "ordinalNumber", i + 1));
        }
        return l;
    }

    @Test
    void buttonsAndTheirUseInTabResultAndDetailSettings() throws Exception {
        String s = service().svcToken;
        Number btn = id(call(post("/api/v1/button/add"), s, map("name", "Go", "color", "#ffffff", "isShowIcon", false)));
        ok(call(put("/api/v1/button/update/" + btn), s, map("name", "Go!", "height", 40)));
        assertEquals("Go!", json(ok(call(get("/api/v1/button/detail/" + btn), s, null)), "$.data.name"));
        assertTrue(((List<?>) json(ok(call(get("/api/v1/button/list"), s, null)), "$.data[*].id")).contains(btn.intValue()));
        assertEquals(1, (int) json(ok(call(get("/api/v1/button/page").param("search_key", "Go!"), s, null)), "$.data.totalElements"));
        for (String setting : List.of("tab-setting", "search-result-setting", "content-search-result-setting")) {
            Number rb = id(call(post("/api/v1/" + setting + "/add-button"), s, map("buttonId", btn, "actionType", 1, "label", "Search")));
            ok(call(put("/api/v1/" + setting + "/update-button/" + rb), s, map("label", "Find", "actionType", 2)));
            String read = ok(call(get("/api/v1/" + setting + "/detail-button/" + rb), s, null));
            assertEquals("Find", json(read, "$.data.label"));
            assertEquals(2, (int) json(read, "$.data.actionType"));
        }
        ok(call(put("/api/v1/tab-setting/update"), s, map("color", "#010101", "fontSize", 14)));
        String tabSetting = ok(call(get("/api/v1/tab-setting/detail"), s, null));
        assertEquals(14, (int) json(tabSetting, "$.data.fontSize"));
        assertEquals(List.of("Find"), json(tabSetting, "$.data.relativeButtons[?(@.buttonId==" + btn + ")].label"));
        ok(call(put("/api/v1/content-search-result-setting/update"), s, map("color", "#321321", "contentLayoutDetail", "SIMPLE")));
        assertEquals("#321321", json(ok(call(get("/api/v1/content-search-result-setting/detail"), s, null)), "$.data.color"));
        ok(call(delete("/api/v1/button/delete/" + btn), s, null));
        assertEquals(List.of(), json(ok(call(get("/api/v1/tab-setting/detail"), s, null)), "$.data.relativeButtons[?(@.buttonId==" + btn + ")]"));
        Number other = id(call(post("/api/v1/button/add"), s, map("name", "Other")));
        Number rb = id(call(post("/api/v1/tab-setting/add-button"), s, map("buttonId", other, "actionType", 1, "label", "X")));
        ok(call(delete("/api/v1/tab-setting/delete-button/" + rb), s, null));
        assertEquals(List.of(), json(ok(call(get("/api/v1/tab-setting/detail"), s, null)), "$.data.relativeButtons[?(@.id==" + rb + ")]"));
    }

    @Test
    void searchBoxesAndTabsAreBuiltOrderedAndShownToThePortal() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        Number title = id(call(post("/api/v1/search-box/add"), s, map("label", "Title", "operation", 1, "searchFields", List.of(1, 2),
                "type", 1, "isShowLabel", true)));
        Number choice = id(call(post("/api/v1/search-box/add"), s, map("label", "Kind", "operation", 3, "searchFields", List.of(7),
                "matchValue", List.of(" a", "b"), "type", 1, "isShowLabel", false)));
        assertEquals("a,b", json(ok(call(get("/api/v1/search-box/detail/" + choice), s, null)), "$.data.matchValue"));
        ok(call(put("/api/v1/search-box/update/" + choice), s, map("label", "Kind", "operation", 3))); // values not sent again
        assertEquals("a,b", json(ok(call(get("/api/v1/search-box/detail/" + choice), s, null)), "$.data.matchValue"));
        assertEquals(400, code(call(post("/api/v1/search-box/add"), s, map("label", "Bad", "operation", 3, "searchFields", List.of(7),
                "type", 1, "isShowLabel", false))));
        ok(call(put("/api/v1/search-box/update/" + title), s, map("label", "Title only", "searchFields", List.of(1))));
        assertEquals("1", json(ok(call(get("/api/v1/search-box/detail/" + title), s, null)), "$.data.searchFields"));
        assertEquals(1, (int) json(ok(call(get("/api/v1/search-box/page").param("search_key", "Title only"), s, null)), "$.data.totalElements"));
        Number tab = id(call(post("/api/v1/tab/add"), s, map("title", "Mine", "type", 1, "searchBoxTabRequests",
                List.of(map("searchBoxId", title, "size", 6, "ordinalNumber", 1), map("searchBoxId", choice, "size", 6, "ordinalNumber", 2)))));
        Number full = id(call(post("/api/v1/tab/add"), s, map("title", "Full text", "type", 2)));
        ok(call(put("/api/v1/tab/update/" + tab), s, map("title", "Mine 2")));
        assertEquals("Mine 2", json(ok(call(get("/api/v1/tab/detail/" + tab), s, null)), "$.data.title"));
        assertEquals(705, code(call(delete("/api/v1/search-box/delete/" + choice), s, null)));
        List<Object> ids = json(ok(call(get("/api/v1/tab/list"), s, null)), "$.data[*].id");
        List<Object> reversed = new ArrayList<>(ids);
        java.util.Collections.reverse(reversed);
        ok(call(put("/api/v1/tab/update"), s, order(reversed)));
        assertEquals(reversed, json(view(t), "$.data.searchTabResponses[*].id"));
        ok(call(delete("/api/v1/tab/delete/" + full), s, null));
        List<Object> left = json(ok(call(get("/api/v1/tab/list"), s, null)), "$.data[*].ordinalNumber");
        assertEquals(List.of(1, 2, 3), left);
        Number spare = id(call(post("/api/v1/search-box/add"), s, map("label", "Spare", "operation", 2, "searchFields", List.of(3),
                "type", 1, "isShowLabel", true)));
        ok(call(delete("/api/v1/search-box/delete/" + spare), s, null));
        assertTrue(!((List<?>) json(ok(call(get("/api/v1/search-box/list"), s, null)), "$.data[*].id")).contains(spare.intValue()));
    }

    @Test
    void searchResultFieldsAndDetailParamsAreEditedAndOrdered() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        ok(call(put("/api/v1/search-result-setting/update-search-result"), s, map("displaySearchResult", 1, "pagingPosition", 1,
                "searchResultPagingType", "PAGING", "sortedContentFields", List.of(2, 1), "fontSize", 12)));
        String read = ok(call(get("/api/v1/search-result-setting/details"), s, null));
        assertEquals("2,1", json(read, "$.data.sortedContentFields"));
        assertEquals("PAGING", json(read, "$.data.searchResultPagingType"));
        Number f = id(call(post("/api/v1/search-result-setting/add"), s, map("title", "Param 4", "field", 10, "size", 20)));
        assertEquals(704, code(call(post("/api/v1/search-result-setting/add"), s, map("title", "Again", "field", 10, "size", 2))));
        ok(call(put("/api/v1/search-result-setting/update-content-search-result/" + f), s, map("title", "Param four", "size", 5)));
        read = ok(call(get("/api/v1/search-result-setting/detail-content-param/" + f), s, null));
        assertEquals(5, (int) json(read, "$.data.size"));
        List<Object> ids = json(ok(call(get("/api/v1/search-result-setting/page-content-param"), s, null)), "$.data[*].id");
        List<Object> moved = new ArrayList<>(ids);
        moved.add(0, moved.remove(moved.size() - 1));
        ok(call(put("/api/v1/search-result-setting/update"), s, order(moved)));
        assertEquals(moved, json(ok(call(get("/api/v1/search-result-setting/page-content-param"), s, null)), "$.data[*].id"));
        ok(call(delete("/api/v1/search-result-setting/delete/" + f), s, null));
        assertEquals(ids.size() - 1, (int) json(ok(call(get("/api/v1/search-result-setting/page-content-param"), s, null)), "$.data.length()"));

        Number a = id(call(post("/api/v1/content-detail-param/add"), s, map("title", "Title", "field", 1, "size", 20, "hasBox", true)));
        Number b = id(call(post("/api/v1/content-detail-param/add"), s, map("title", "Author", "field", 2, "size", 6)));
        assertEquals(12, (int) json(ok(call(get("/api/v1/content-detail-param/detail/" + a), s, null)), "$.data.size"));
        ok(call(put("/api/v1/content-detail-param/update/" + a), s, map("title", "Book title", "field", 1, "size", 3)));
        ok(call(put("/api/v1/content-detail-param/update"), s, order(List.of(b, a))));
        assertEquals(List.of("Author", "Book title"), json(ok(call(get("/api/v1/content-detail-param/page-detail-param"), s, null)), "$.data[*].title"));
        assertEquals(List.of("Book title", "Author"), detailParams.getByCompanyIdAndServiceAdminId(t.companyId, t.serviceId, 1, 10, true)
                .map(ContentDetailParam::getTitle).getContent());
        ok(call(delete("/api/v1/content-detail-param/delete/" + b), s, null));
        assertEquals(List.of(1), json(view(t), "$.data.contentDetailParams[*].ordinalNumber"));
    }

    @Test
    void sortFieldsAreEditedOrderedReadByThePortalAndReset() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        Number author = id(call(post("/api/v1/sort-field/add"), s, map("title", "By author", "field", 3, "type", 1,
                "isSortFieldDefault", true, "isAcsDefault", false)));
        assertEquals(790, code(call(post("/api/v1/sort-field/add"), s, map("title", "Twice", "field", 3, "type", 1))));
        ok(call(put("/api/v1/sort-field/update/" + author), s, map("title", "Author", "isAcsDefault", true)));
        assertEquals("Author", json(ok(call(get("/api/v1/sort-field/detail/" + author), s, null)), "$.data.title"));
        String pub = ok(call(get("/api/v1/sort-field/public").param("domain", t.domain).param("path", t.path), null, null));
        List<Object> ids = json(pub, "$.data[*].id"), fields = json(pub, "$.data[*].field");
        assertEquals(Set.of(2, 3), new HashSet<>(fields)); // both at ordinal 2, where the default title sort is made
        ok(call(put("/api/v1/sort-field/update"), s, map("type", 1, "ordinalNumbers", order(List.of(author, ids.get(fields.indexOf(2)))))));
        pub = ok(call(get("/api/v1/sort-field/public").param("domain", t.domain).param("path", t.path).param("type", "1"), null, null));
        assertEquals(List.of(3, 2), json(pub, "$.data[*].field"));
        List<Integer> descending = sortFields.getByCompanyIdAndServiceAdminId(t.companyId, t.serviceId, 1, 50, false).map(SortField::getOrdinalNumber).getContent();
        List<Integer> expected = new ArrayList<>(descending);
        expected.sort(Comparator.reverseOrder());
        assertEquals(expected, descending);
        ok(call(put("/api/v1/sort-field/reset-sort-field"), t.coToken, null));
        pub = ok(call(get("/api/v1/sort-field/public").param("domain", t.domain).param("path", t.path), null, null));
        assertTrue(((List<?>) json(pub, "$.data[?(@.type==1)].field")).containsAll(List.of(1, 2)));
        ok(call(delete("/api/v1/sort-field/delete/" + author), s, null));
        pub = ok(call(get("/api/v1/sort-field/public").param("domain", t.domain).param("path", t.path), null, null));
        assertTrue(!((List<?>) json(pub, "$.data[*].id")).contains(author.intValue()));
    }

    @Test
    void hashTagsTheirSettingAndSearchBoxAreEditedAndPublic() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        String java = json(ok(call(post("/api/v1/hash-tag/add"), s, map("value", " java "))), "$.data.id");
        String spring = json(ok(call(post("/api/v1/hash-tag/add"), s, map("value", "spring"))), "$.data.id");
        assertEquals(905, code(call(post("/api/v1/hash-tag/add"), s, map("value", "java"))));
        ok(call(put("/api/v1/hash-tag/update/" + java), s, map("value", "kotlin")));
        ok(call(delete("/api/v1/hash-tag/delete/" + spring), s, null));
        assertEquals(List.of("kotlin"), json(ok(call(get("/api/v1/hash-tag/get-all-hashtag"), s, null)), "$.data[*].value"));
        String pub = ok(call(get("/api/v1/hash-tag/public/get-all-hashtag").param("company_id", "" + t.companyId)
                .param("service_admin_id", "" + t.serviceId), null, null));
        assertEquals(List.of(java), json(pub, "$.data[*].id"));
        ok(call(put("/api/v1/hash-tag/update-search-box-hash-tag"), s, map("searchFields", List.of(1, 3))));
        assertEquals("1,3", json(ok(call(get("/api/v1/hash-tag/get-search-box"), s, null)), "$.data.searchFields"));
        ok(call(put("/api/v1/hash-tag/multiple-select-hash-tag"), s, map("isMultipleSelect", true)));
        ok(call(put("/api/v1/hash-tag-setting/update"), s, map("fontSize", 15, "selectedBackground", "#000000")));
        assertEquals(15, (int) json(ok(call(get("/api/v1/hash-tag-setting/get-hash-tag-setting"), s, null)), "$.data.fontSize"));
        String view = view(t);
        assertEquals(true, json(view, "$.data.is_multiple_select_hashtag"));
        assertEquals("#000000", json(view, "$.data.hash_tag_setting.selectedBackground"));
    }

    @Test
    void searchTermsAndExceededSessionsArePaged() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        ServiceAdmin sa = serviceAdmins.getByIdAndCompanyId(t.serviceId, t.companyId);
        searchTerms.saveKeywordsSearch(List.of("java", "spring"), sa);
        searchTerms.saveKeywordsSearch(List.of("java"), sa);
        String terms = ok(call(get("/api/v1/search-term/page").param("sort_field", "numberOfSearch"), s, null));
        assertEquals(List.of("java", "spring"), json(terms, "$.data.content[*].searchValue"));
        assertEquals(2, (int) json(terms, "$.data.content[0].numberOfSearch"));
        assertEquals(0, (int) json(ok(call(get("/api/v1/exceed-session/page"), s, null)), "$.data.totalElements"));
        sa.setDetectExceededSession(true);
        serviceAdmins.save(sa);
        var user = users.getByEmailAndCompanyId(t.svcEmail, t.companyId);
        assertTrue(auth.handleExceededSession(user, true, sa));
        assertTrue(auth.handleExceededSession(user, true, sa));
        String page = ok(call(get("/api/v1/exceed-session/page").param("sort_field", "email"), s, null));
        assertEquals(1, (int) json(page, "$.data.totalElements"));
        assertEquals(2, (int) json(page, "$.data.content[0].amountExceededSession"));
    }
}
