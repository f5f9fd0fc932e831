package com.miritor.system.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.miritor.system.ApiTestBase;
import com.miritor.system.redis.repository.RedisSessionRepository;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** End users: managed by the service admin, signing up, logging in, cancelling; group users by IP. */
class UserApiTest extends ApiTestBase {

    @Autowired
    RedisSessionRepository sessions;

    long defaultGroup(Tenant t) throws Exception {
        return ((Number) json(call(get("/api/v1/user-group/list"), t.svcToken, null), "$.data[0].id")).longValue();
    }

    long addUser(Tenant t, long group, String email) throws Exception {
        String a = call(post("/api/v1/user/add"), t.svcToken, map("userGroupId", group, "fullName", "Eu " + email,
                "email", email, "passwordHash", md5(PASSWORD), "lang", "en", "loginType", 0));
        assertEquals(200, code(a), a);
        return ((Number) json(a, "$.data.id")).longValue();
    }

    @Test
    void serviceAdminCreatesListsEditsAndDeletesAnEndUser() throws Exception {
        Tenant t = service();
        String email = "eu" + uid() + "@test.local";
        long id = addUser(t, defaultGroup(t), email);
        addUser(t, defaultGroup(t), "o'eu" + uid() + "@test.local");
        String a = call(get("/api/v1/user/page").param("search_key", email), t.svcToken, null);
        assertTrue(a.contains(email), a);
        a = call(put("/api/v1/user/update/" + id), t.svcToken, map("fullName", "Renamed"));
        assertEquals(200, code(a), a);
        assertEquals("Renamed", json(call(get("/api/v1/user/detail/" + id), t.svcToken, null), "$.data.fullName"));
        assertEquals(200, code(call(delete("/api/v1/user/delete/" + id), t.svcToken, null)));
        assertTrue(code(login(email, PASSWORD, 1, t.domain, t.path, false)) != 200);
    }

    @Test
    void serviceAdminResetsAPasswordAndChangesAnEmail() throws Exception {
        Tenant t = endUser();
        String email = t.euEmail;
        long id = t.euId;
        String a = call(put("/api/v1/user/reset-password/" + id), t.svcToken, null);
        assertEquals(200, code(a), a);
        assertTrue(code(login(email, PASSWORD, 1, t.domain, t.path, false)) != 200);
        String newEmail = "new" + email;
        a = call(put("/api/v1/user/change-email/" + id), t.svcToken, map("newEmail", newEmail));
        assertEquals(200, code(a), a);
        assertEquals(newEmail, json(call(get("/api/v1/user/detail/" + id), t.svcToken, null), "$.data.email"));
    }

    @Test
    void endUserWithoutEmailFailsValidation() throws Exception {
        Tenant t = service();
        String a = call(post("/api/v1/user/add"), t.svcToken, map("userGroupId", defaultGroup(t), "lang", "en"));
        assertEquals(406, code(a), a);
    }

    @Test
    void endUserSignsUpLogsInChangesPasswordAndCancels() throws Exception {
        Tenant t = service();
        call(put("/api/v1/service-admin/update/" + t.serviceId), t.coToken,
                map("maxUser", 100, "maxContent", 100, "settingLogin", 1, "isChangePassword", true));
        String email = "su" + uid() + "@test.local";
        String a = call(post("/api/v1/auth/sign-up"), null, map("domain", t.domain, "path", t.path, "email", email,
                "fullName", "Signed Up", "passwordHash", md5(PASSWORD)));
        assertEquals(200, code(a), a);
        String token = login(email, PASSWORD, 1, t.domain, t.path);
        assertNotNull(sessions.findByAccessToken(token).getBeSession());
        assertEquals(403, code(call(get("/api/v1/user/page"), token, null)));
        a = call(put("/api/v1/user/change-password"), token, map("oldPass", md5(PASSWORD), "newPass", md5("N3wPass"),
                "confirmPass", md5("N3wPass")));
        assertEquals(200, code(a), a);
        token = login(email, "N3wPass", 1, t.domain, t.path);
        long id = ((Number) json(call(get("/api/v1/auth/info"), token, null), "$.data.id")).longValue();
        a = call(delete("/api/v1/user/cancel/" + id), token, null);
        assertEquals(200, code(a), a);
        assertTrue(code(login(email, "N3wPass", 1, t.domain, t.path, false)) != 200);
    }

    @Test
    void groupUserLogsInByIp() throws Exception {
        Tenant t = service();
        String a = call(put("/api/v1/service-admin/update/" + t.serviceId), t.coToken,
                map("maxUser", 100, "maxContent", 100, "settingLogin", 1, "is_login_by_ip_address", true));
        assertEquals(200, code(a), a);
        String ip = "10.77." + (int) (Math.random() * 250) + "." + (int) (Math.random() * 250);
        a = call(post("/api/v1/user-group/add"), t.svcToken, map("name", "ip" + uid(), "maxUser", 1, "session", 5,
                "expiryPeriodNumber", 1, "optionLogin", 2, "loginType", 0, "ipAddress", List.of(ip), "isAutoLogin", false));
        assertEquals(200, code(a), a);
        addUser(t, ((Number) json(a, "$.data.id")).longValue(), "gu" + uid() + "@test.local");
        String other = "10.78.0.1";
        a = call(post("/api/v1/auth/ip-address-login").header("X-Forwarded-For", other), null,
                map("clientIpAddress", other, "companyDomain", t.domain, "path", t.path));
        assertTrue(code(a) != 200, a);
        a = call(post("/api/v1/auth/ip-address-login").header("X-Forwarded-For", ip), null,
                map("clientIpAddress", ip, "companyDomain", t.domain, "path", t.path));
        assertEquals(200, code(a), a);
        assertEquals(4, (int) json(a, "$.data.roleLevel"));
        assertEquals(200, code(call(get("/api/v1/auth/info"), json(a, "$.data.accessToken"), null)));
    }
}
