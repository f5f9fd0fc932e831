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

/** Partner API (/api/v1/client/**): company API key + service id, no login. */
class ClientApiTest extends ApiTestBase {

    String apiKey, serviceRef, groupRef;
    Tenant t;

    void partner() throws Exception {
        t = service();
        String co = call(get("/api/v1/company/detail/" + t.companyId), t.coToken, null);
        apiKey = json(co, "$.data.company.apiKey");
        serviceRef = json(call(get("/api/v1/service-admin/detail/" + t.serviceId), t.svcToken, null), "$.data.serviceAdmin.serviceIdRef");
        groupRef = json(call(get("/api/v1/client/user-group/get-list").param("bookend_api_key", apiKey).param("service_id", serviceRef),
                null, null), "$.data[0].refId");
    }

    Map<String, Object> who(String email) {
        return map("bookendApiKey", apiKey, "serviceId", serviceRef, "emailOrUsername", email);
    }

    String getUser(String email) throws Exception {
        return call(get("/api/v1/client/user/get").param("bookend_api_key", apiKey).param("service_id", serviceRef)
                .param("email_or_username", email), null, null);
    }

    @Test
    void partnerAddsReadsUpdatesAndDeletesAUser() throws Exception {
        partner();
        String email = "pu" + uid() + "@test.local";
        Map<String, Object> add = who(email);
        add.putAll(map("groupIdRef", groupRef, "fullName", "Partner User", "passwordHash", md5(PASSWORD)));
        String a = call(post("/api/v1/client/user/add"), null, add);
        assertEquals(200, code(a), a);
        login(email, PASSWORD, 1, t.domain, t.path);
        assertEquals("Partner User", json(getUser(email), "$.data.fullName"));
        Map<String, Object> upd = who(email);
        upd.putAll(map("fullName", "Renamed", "passwordHash", md5("N3wPass")));
        a = call(put("/api/v1/client/user/update"), null, upd);
        assertEquals(200, code(a), a);
        assertEquals("Renamed", json(getUser(email), "$.data.fullName"));
        login(email, "N3wPass", 1, t.domain, t.path);
        a = call(delete("/api/v1/client/user/delete"), null, who(email));
        assertEquals(200, code(a), a);
        assertTrue(code(getUser(email)) != 200);
    }

    @Test
    void partnerSetsAUsersContentGroups() throws Exception {
        partner();
        String cgName = "cg" + uid();
        String cg = call(post("/api/v1/content-group/add"), t.svcToken, map("name", cgName));
        String cgRef = json(cg, "$.data.refCode");
        List<String> refs = json(call(get("/api/v1/client/content-group/get-list").param("bookend_api_key", apiKey)
                .param("service_id", serviceRef), null, null), "$.data[*].refId");
        assertTrue(refs.contains(cgRef), refs.toString());
        String email = "pu" + uid() + "@test.local";
        Map<String, Object> add = who(email);
        add.putAll(map("groupIdRef", groupRef, "fullName", "Partner User", "passwordHash", md5(PASSWORD)));
        assertEquals(200, code(call(post("/api/v1/client/user/add"), null, add)));
        Map<String, Object> set = who(email);
        set.put("contentGroups", List.of(map("contentGroupIdRef", cgRef)));
        String a = call(post("/api/v1/client/user/content-group/update"), null, set);
        assertEquals(200, code(a), a);
        String got = call(get("/api/v1/client/user/content-group/get").param("bookend_api_key", apiKey).param("service_id", serviceRef)
                .param("email_or_username", email), null, null);
        assertEquals(List.of(cgName), json(got, "$.data.contentGroups[*].nameContentGroup"), got);
        set.put("contentGroups", List.of(map("contentGroupIdRef", cgRef, "isDelete", true)));
        assertEquals(200, code(call(post("/api/v1/client/user/content-group/update"), null, set)));
        got = call(get("/api/v1/client/user/content-group/get").param("bookend_api_key", apiKey).param("service_id", serviceRef)
                .param("email_or_username", email), null, null);
        assertEquals(List.of(), json(got, "$.data.contentGroups[*].nameContentGroup"), got);
    }

    @Test
    void wrongApiKeyAndMissingGroupAreRefused() throws Exception {
        partner();
        assertTrue(code(call(get("/api/v1/client/user-group/get-list").param("bookend_api_key", "nope").param("service_id", serviceRef),
                null, null)) != 200);
        String a = call(post("/api/v1/client/user/add"), null, who("pu" + uid() + "@test.local"));
        assertEquals(406, code(a), a);
    }
}
