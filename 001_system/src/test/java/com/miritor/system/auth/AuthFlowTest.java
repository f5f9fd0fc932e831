package com.miritor.system.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.miritor.system.ApiTestBase;
import com.miritor.system.common.util.MD5hash;
import com.miritor.system.redis.model.RedisSession;
import com.miritor.system.redis.repository.RedisSessionRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/** Login of the seeded system admin (data.sql) against the real MariaDB and Redis. */
class AuthFlowTest extends ApiTestBase {

    static final String TOKEN = "X-Access-Token";

    @Autowired
    RedisSessionRepository sessions;

    String login(String password) throws Exception {
        String body = "{\"email\":\"admin@miritor.local\",\"loginType\":4,\"passwordHash\":\"" + MD5hash.MD5Encrypt(password) + "\"}";
        return mvc.perform(post("/api/v1/auth/login").contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsString();
    }

    String token() throws Exception {
        String token = JsonPath.read(login("Admin1234"), "$.data.accessToken");
        assertNotNull(sessions.findByAccessToken(token));
        tokens.add(token);
        return token;
    }

    final List<String> tokens = new ArrayList<>();

    @AfterEach
    void dropSessions() {
        tokens.stream().map(sessions::findByAccessToken).filter(Objects::nonNull).forEach(sessions::delete);
    }

    @Test
    void loginLandsSessionAndInfoAnswersTheAdmin() throws Exception {
        mvc.perform(get("/api/v1/auth/info").header(TOKEN, token()))
                .andExpect(jsonPath("$.status").value(200))
                .andExpect(jsonPath("$.data.email").value("admin@miritor.local"))
                .andExpect(jsonPath("$.data.roleLevel").value(1));
    }

    @Test
    void logoutDropsTheSession() throws Exception {
        String token = token();
        mvc.perform(get("/api/v1/auth/logout").header(TOKEN, token)).andExpect(jsonPath("$.status").value(200));
        assertNull(sessions.findByAccessToken(token));
        mvc.perform(get("/api/v1/auth/info").header(TOKEN, token)).andExpect(jsonPath("$.status").value(601));
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        assertEquals(702, (int) JsonPath.read(login("wrong"), "$.status"));
    }

    @Test
    void missingTokenIsUnauthorized() throws Exception {
        mvc.perform(get("/api/v1/auth/info")).andExpect(jsonPath("$.status").value(401));
        mvc.perform(get("/api/v1/company/page").param("page", "1").param("size", "1"))
                .andExpect(status().isUnauthorized()).andExpect(jsonPath("$.status").value(401));
    }

    @Test
    void expiredTokenIsRefusedAndDropped() throws Exception {
        String token = token();
        RedisSession session = sessions.findByAccessToken(token);
        session.setExpireDate(new Date(0));
        sessions.save(session);
        mvc.perform(get("/api/v1/company/page").header(TOKEN, token).param("page", "1").param("size", "1"))
                .andExpect(jsonPath("$.status").value(602));
        assertNull(sessions.findByAccessToken(token));
    }

    @Test
    void roleOutsidePreAuthorizeIsForbidden() throws Exception {
        mvc.perform(get("/api/v1/content/get-content-download-spec").header(TOKEN, token()))
                .andExpect(status().isForbidden()).andExpect(jsonPath("$.status").value(403));
    }
}
