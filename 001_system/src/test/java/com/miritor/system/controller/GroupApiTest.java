package com.miritor.system.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.miritor.system.ApiTestBase;
import java.util.List;
import org.junit.jupiter.api.Test;

/** User groups and content groups of a service (service admin). */
class GroupApiTest extends ApiTestBase {

    @Test
    void serviceAdminCreatesListsEditsAndDeletesAUserGroup() throws Exception {
        Tenant t = service();
        String name = "grp" + uid();
        String a = call(post("/api/v1/user-group/add"), t.svcToken, map("name", name, "maxUser", 10, "session", 5,
                "expiryPeriodNumber", 1, "optionLogin", 1, "loginType", 0));
        assertEquals(200, code(a), a);
        long id = ((Number) json(a, "$.data.id")).longValue();
        assertNotNull(json(a, "$.data.staffApiKey"));
        List<String> names = json(call(get("/api/v1/user-group/list"), t.svcToken, null), "$.data[*].name");
        assertTrue(names.contains(name), names.toString());
        a = call(get("/api/v1/user-group/page").param("search_key", name), t.svcToken, null);
        assertEquals(200, code(a), a);
        a = call(put("/api/v1/user-group/update/" + id), t.svcToken, map("name", name + "x", "maxUser", 20, "session", 3));
        assertEquals(200, code(a), a);
        assertEquals(name + "x", json(call(get("/api/v1/user-group/detail/" + id), t.svcToken, null), "$.data.name"));
        assertEquals(200, code(call(delete("/api/v1/user-group/delete/" + id), t.svcToken, null)));
        names = json(call(get("/api/v1/user-group/list"), t.svcToken, null), "$.data[*].name");
        assertFalse(names.contains(name + "x"));
    }

    @Test
    void userGroupWithoutNameFailsValidation() throws Exception {
        Tenant t = service();
        String a = call(post("/api/v1/user-group/add"), t.svcToken, map("maxUser", 10, "session", 5, "expiryPeriodNumber", 1));
        assertEquals(406, code(a), a);
    }

    @Test
    void serviceAdminCreatesListsEditsAndDeletesAContentGroup() throws Exception {
        Tenant t = service();
        String name = "cg" + uid();
        String a = call(post("/api/v1/content-group/add"), t.svcToken, map("name", name));
        assertEquals(200, code(a), a);
        long id = ((Number) json(a, "$.data.id")).longValue();
        String beId = json(a, "$.data.beContentGroupId");
        assertNotNull(beId);
        List<Object> beIds = json(call(get("/api/v1/content-group/list"), t.svcToken, null), "$.data[*]");
        assertTrue(beIds.toString().contains(beId), beIds.toString());
        a = call(get("/api/v1/content-group/page").param("search_key", name), t.svcToken, null);
        assertEquals(List.of((int) id), json(a, "$.data[*].id"), a);
        a = call(put("/api/v1/content-group/update/" + id), t.svcToken, map("name", name + "x", "rows", 2, "itemSize", 3));
        assertEquals(200, code(a), a);
        assertEquals(name + "x", json(call(get("/api/v1/content-group/detail/" + id), t.svcToken, null), "$.data.name"));
        assertEquals(200, code(call(delete("/api/v1/content-group/delete/" + id), t.svcToken, null)));
        assertEquals(List.of(), json(call(get("/api/v1/content-group/page").param("search_key", name), t.svcToken, null), "$.data[*].id"));
    }

    @Test
    void companyAdminOfAMultiServiceCompanyMayNotEditGroups() throws Exception {
        Tenant t = service();
        assertEquals(403, code(call(post("/api/v1/content-group/add"), t.coToken, map("name", "cg" + uid()))));
    }
}
