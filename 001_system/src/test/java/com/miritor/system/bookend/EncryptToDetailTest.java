package com.miritor.system.bookend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.miritor.system.ApiTestBase;
import com.miritor.system.bookend.api.model.BeContentDetail;
import com.miritor.system.bookend.api.model.BeContentFullTExtSearchPaging;
import com.miritor.system.redis.repository.RedisSessionRepository;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import net.calmera.bookend.EncryptorMain;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.FileSystemUtils;

/**
 * The content server's stand-in between the two parts (what 002_net registers, 001_system reads back), and the
 * Bookend API calls of 001's jobs that the other API tests don't reach, each answered from state earlier calls built.
 */
class EncryptToDetailTest extends ApiTestBase {

    @Value("${bookend.licenseServ}")
    String licenseServer;
    @Autowired
    RedisSessionRepository sessions;

    @Test
    void encryptedPdfIsReadBackAsContentDetail() throws Throwable {
        File dir = Files.createTempDirectory("enc").toFile(), pdf = new File(dir, "in.pdf");
        Files.write(pdf.toPath(), pdf("Encrypted"));
        String id = uid();
        String contentsId = EncryptorMain.main2(new String[] {"-cmd", "encrypt", "-i", pdf.getPath(), "-o", dir + "/out.krpdfx",
                "--license-server", licenseServer, "--apikey", API_KEY, "--website-host", "127.0.0.1", "--enc-type", "2",
                "--title", "T" + id, "--author", "A" + id, "--dist-name", "D" + id, "--contents-list", dir + "/list.csv"})
                .get_contentsID();
        FileSystemUtils.deleteRecursively(dir);
        BeContentDetail d = apiService.getContentDetail(API_KEY, contentsId, 1);
        assertEquals(contentsId, d.getKeyId());
        assertEquals(List.of("T" + id, "A" + id, "D" + id), List.of(d.getTitle(), d.getAuthor(), d.getDistributorName()));
        assertFalse(d.getDeleteFlag());
        assertEquals(Integer.parseInt(d.getFileType()), apiService.getFullTextSearch("127.0.0.1", 0, null, 3, 10, 0, "T" + id, API_KEY, null,
                contentsId).getBeFullTextSearches().get(0).getFileType());
    }

    @Test
    void endUserLogoutClosesTheBookendSession() throws Exception {
        Tenant t = endUser();
        String be = sessions.findByAccessToken(t.euToken).getBeSession();
        assertNotNull(apiService.confirmSession(API_KEY, be));
        assertEquals(200, code(call(get("/api/v1/auth/logout"), t.euToken, null)));
        assertNull(apiService.confirmSession(API_KEY, be));
    }

    @Test
    void userGroupWithAContentGroupIsUntaggedFromItsStaffAndDeleted() throws Exception {
        Tenant t = service();
        Object cg = json(call(post("/api/v1/content-group/add"), t.svcToken, map("name", "cg" + uid())), "$.data.id");
        String a = call(post("/api/v1/user-group/add"), t.svcToken, map("name", "ug" + uid(), "maxUser", 5, "session", 2,
                "expiryPeriodNumber", 1, "optionLogin", 1, "loginType", 0, "contentGroupList", List.of(map("contentGroupId", cg))));
        assertEquals(200, code(a), a);
        Object ug = json(a, "$.data.id");
        assertEquals(List.of(cg), json(call(get("/api/v1/user-group/detail/" + ug), t.svcToken, null), "$.data.contentGroupList[*].contentGroupId"));
        a = call(delete("/api/v1/user-group/delete/" + ug), t.svcToken, null);
        assertEquals(200, code(a), a);
        a = call(delete("/api/v1/content-group/delete/" + cg), t.svcToken, null);
        assertEquals(200, code(a), a);
    }

    @Test
    void gakkenIdLoginFromTheMobileAppGetsAnAppTokenAndTheBookendUserId() throws Exception {
        Tenant t = gakkenMobileService();
        String code = "g" + uid(), a = gakkenLogin(t, code, true, true);
        assertEquals(200, code(a), a);
        String beUserId = json(a, "$.data.accessToken");
        assertNotNull(json(a, "$.data.appMobileAuthToken"));
        a = gakkenLogin(t, code, true, true);
        assertEquals(200, code(a), a);
        assertEquals(beUserId, json(a, "$.data.accessToken"));
    }

    @Test
    void fullTextSearchHitWithoutAFileTypeIsKeptWithFileTypeZero() {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity("{\"Status\":0,\"total\":1,\"result\":[{\"content_id\":\"c1\",\"title\":\"T\"}]}",
                StandardCharsets.UTF_8));
        BeContentFullTExtSearchPaging paging = ReflectionTestUtils.invokeMethod((Object) AopTestUtils.getUltimateTargetObject(apiService),
                "parseBeFullTextSearch", response);
        assertEquals("c1", paging.getBeFullTextSearches().get(0).getContentId());
        assertEquals(0, paging.getBeFullTextSearches().get(0).getFileType());
    }
}
