package com.miritor.system.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.miritor.system.ApiTestBase;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Companies (system admin) and services (company admin). */
class CompanyApiTest extends ApiTestBase {

    @Test
    void systemAdminListsViewsEditsAndDeletesACompany() throws Exception {
        Tenant t = company();
        String admin = adminToken();
        String name = json(call(get("/api/v1/company/detail/" + t.companyId), admin, null), "$.data.company.name");
        List<Object> found = json(call(get("/api/v1/company/page").param("search_key", name), admin, null), "$.data.content[*].id");
        assertEquals(List.of(t.companyId.intValue()), found);
        String a = call(put("/api/v1/company/update/" + t.companyId), admin, map("name", name + "x", "timeZone", "Asia/Tokyo"));
        assertEquals(200, code(a), a);
        assertEquals(name + "x", json(call(get("/api/v1/company/detail/" + t.companyId), admin, null), "$.data.company.name"));
        assertEquals(200, code(call(delete("/api/v1/company/delete/" + t.companyId), admin, null)));
        assertTrue(code(login(t.coEmail, PASSWORD, 2, t.domain, null, false)) != 200);
    }

    @Test
    void companyAdminEditsOwnCompanyButMayNotCreateOne() throws Exception {
        Tenant t = company();
        assertEquals(200, code(call(put("/api/v1/company/update/" + t.companyId), t.coToken, map("timeZone", "Asia/Tokyo"))));
        assertEquals(403, code(call(post("/api/v1/company/add"), t.coToken, companyBody(uid()))));
    }

    @Test
    void companyWithoutNameFailsValidation() throws Exception {
        Map<String, Object> body = companyBody(uid());
        body.remove("nameCompany");
        String a = call(post("/api/v1/company/add"), adminToken(), body);
        assertEquals(406, code(a));
        assertTrue(a.contains("nameCompany is null"), a);
    }

    @Test
    void companyAdminCreatesListsEditsAndDeletesAService() throws Exception {
        Tenant t = service();
        String name = json(call(get("/api/v1/service-admin/detail/" + t.serviceId), t.coToken, null), "$.data.serviceAdmin.name");
        assertEquals(List.of(t.serviceId.intValue()), json(call(get("/api/v1/service-admin/list"), t.coToken, null), "$.data[*].id"));
        assertEquals(List.of(t.serviceId.intValue()),
                json(call(get("/api/v1/service-admin/page").param("search_key", name), t.coToken, null), "$.data.content[*].id"));
        String a = call(put("/api/v1/service-admin/update/" + t.serviceId), t.coToken,
                map("name", name + "x", "maxUser", 50, "maxContent", 50, "settingLogin", 1));
        assertEquals(200, code(a), a);
        assertEquals(name + "x", json(a, "$.data.name"));
        assertEquals(200, code(call(delete("/api/v1/service-admin/delete/" + t.serviceId), t.coToken, null)));
        assertEquals(List.of(), json(call(get("/api/v1/service-admin/list"), t.coToken, null), "$.data[*].id"));
    }

    @Test
    void servicesWithoutGoogleLoginNeedNoGoogleIdOrSecret() throws Exception {
        String id = uid();
        Map<String, Object> single = serviceFields(id), body = companyBody(id);
        single.keySet().removeAll(List.of("googleId", "googleSecretKey"));
        body.putAll(map("companyType", "SINGLE_SERVICE", "serviceAdminRequest", single));
        String a = call(post("/api/v1/company/add"), adminToken(), body);
        assertEquals(200, code(a), a);
        Map<String, Object> service = serviceBody(uid());
        service.keySet().removeAll(List.of("googleId", "googleSecretKey"));
        a = call(post("/api/v1/service-admin/add"), company().coToken, service);
        assertEquals(200, code(a), a);
    }

    @Test
    void serviceAdminMayNotCreateAService() throws Exception {
        Tenant t = service();
        assertEquals(403, code(call(post("/api/v1/service-admin/add"), t.svcToken, serviceBody(uid()))));
    }
}
