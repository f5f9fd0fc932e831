package com.miritor.system.controller.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.miritor.system.ApiTestBase;
import com.miritor.system.amazon.s3.AmazonS3Util;
import com.miritor.system.entity.ContentGroup;
import com.miritor.system.service.content_group.ContentGroupService;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/** Portal look: banner (S3 images), body, header, input, footer and links, page title, layout, login page, watermark. */
class LookAndFeelApiTest extends ApiTestBase {

    @Autowired
    AmazonS3Util s3;
    @Autowired
    ContentGroupService groups;


    MockMultipartHttpServletRequestBuilder banner(HttpMethod method, String path, String part, String json) {
        MockMultipartHttpServletRequestBuilder b = multipart(method, "/api/v1/banner" + path);
        if (part != null) {
            b.file(new MockMultipartFile(part, "b.png", "image/png", PNG));
        }
        if (json != null) {
            b.file(new MockMultipartFile("content-data", "", "application/json", json.getBytes()));
        }
        return b;
    }

    @Test
    void bannerMessageImageAndSlidesInOrderThenReset() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        ok(call(banner(HttpMethod.PUT, "", null, "{\"typeBanner\":3,\"message\":\" Hello \",\"is_show\":true}"), s, null));
        assertEquals("Hello", json(ok(call(get("/api/v1/banner"), s, null)), "$.data.message"));
        String image = json(ok(call(banner(HttpMethod.PUT, "", "file", "{\"typeBanner\":2}"), s, null)), "$.data.image");
        Path local = Files.createTempFile("banner", ".png");
        s3.downloadFile("/upload/company/banner/" + image, local, false);
        assertArrayEquals(PNG, Files.readAllBytes(local));
        Number first = json(ok(call(banner(HttpMethod.POST, "/add-slide", "desktop_slide_image_file",
                "{\"bannerSlideLink\":\"http://x\",\"bannerSlideLinkType\":\"EXTERNAL\"}"), s, null)), "$.data.id");
        Number second = json(ok(call(banner(HttpMethod.POST, "/add-slide", "mobile_slide_image_file", null), s, null)), "$.data.id");
        ok(call(put("/api/v1/banner/update-ordinal"), s, map("id", second, "ordinalNumber", 1)));
        String read = ok(call(get("/api/v1/banner"), s, null));
        assertEquals(1, (int) json(read, "$.data.typeBanner"));
        assertEquals(List.of(second.intValue(), first.intValue()), json(read, "$.data.bannerImageResponseList[*].id"));
        ok(call(delete("/api/v1/banner/banner-image-slide/delete/" + second), s, null));
        assertEquals(List.of(1), json(ok(call(get("/api/v1/banner"), s, null)), "$.data.bannerImageResponseList[*].ordinalNumber"));
        ok(call(put("/api/v1/banner/reset-banner"), t.coToken, null));
        read = ok(call(get("/api/v1/banner"), s, null));
        assertEquals(3, (int) json(read, "$.data.typeBanner"));
        assertNull(json(read, "$.data.message"));
        assertEquals(0, (int) json(read, "$.data.bannerImageResponseList.length()"));
    }

    @Test
    void bodyHeaderInputAndPageTitleAreStoredAndReadBack() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        ok(call(put("/api/v1/body/update"), s, map("backgroundColor", " #111111 ")));
        assertEquals("#111111", json(ok(call(get("/api/v1/body/detail"), s, null)), "$.data.backgroundColor"));
        ok(call(put("/api/v1/header/update"), s, map("backgroundColor", "#222222", "color", "#333333")));
        assertEquals("#333333", json(ok(call(get("/api/v1/header/detail"), s, null)), "$.data.color"));
        ok(call(put("/api/v1/input/update"), s, map("borderColor", "#444444", "height", 30, "fontSize", 12)));
        assertEquals(30, (int) json(ok(call(get("/api/v1/input/detail"), s, null)), "$.data.height"));
        assertEquals(406, code(call(put("/api/v1/input/update"), s, map("height", -1))));
        ok(call(put("/api/v1/page-title/update").param("title_page", "My portal"), s, null));
        assertEquals("My portal", json(ok(call(get("/api/v1/page-title/detail"), s, null)), "$.data.titlePage"));
        String view = ok(call(get("/api/v1/service-admin/public/view-settings").param("domain", t.domain).param("path", t.path), null, null));
        assertEquals("My portal", json(view, "$.data.titlePage"));
        assertEquals("#333333", json(view, "$.data.header.color"));
        assertEquals("#111111", json(view, "$.data.body.backgroundColor"));
        assertEquals(30, (int) json(view, "$.data.input.height"));
    }

    @Test
    void footerStyleAndLinksAddEditOrderDelete() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        ok(call(put("/api/v1/footer/update"), s, map("color", "#555555", "copyRight", "(c) us", "horizontalLinkPosition", "LEFT")));
        Number a = json(ok(call(post("/api/v1/footer/add"), s, map("typeLink", 1, "positionLink", 2, "url", "http://a", "label", "A"))), "$.data.id");
        Number b = json(ok(call(post("/api/v1/footer/add"), s, map("typeLink", 2, "positionLink", 2, "url", "http://b", "label", "B"))), "$.data.id");
        ok(call(put("/api/v1/footer/update/" + a), s, map("label", "A2", "url", " ")));
        assertEquals("http://a", json(ok(call(get("/api/v1/footer/detail/" + a), s, null)), "$.data.url"));
        assertEquals(735, code(call(put("/api/v1/footer/update-ordinal"), s, map("positionLink", 2,
                "ordinalNumbers", List.of(map("id", a, "ordinalNumber", 1), map("id", b, "ordinalNumber", 3))))));
        ok(call(put("/api/v1/footer/update-ordinal"), s, map("positionLink", 2,
                "ordinalNumbers", List.of(map("id", a, "ordinalNumber", 2), map("id", b, "ordinalNumber", 1)))));
        String read = ok(call(get("/api/v1/footer/detail"), s, null));
        assertEquals("(c) us", json(read, "$.data.copyRight"));
        assertEquals(List.of(1), json(read, "$.data.links[?(@.label=='B')].ordinalNumber"));
        assertEquals(List.of(2), json(read, "$.data.links[?(@.label=='A2')].ordinalNumber"));
        ok(call(delete("/api/v1/footer/delete/" + b), s, null));
        assertEquals(List.of("A2"), json(ok(call(get("/api/v1/footer/detail"), s, null)), "$.data.links[*].label"));
        String view = ok(call(get("/api/v1/service-admin/public/view-settings").param("domain", t.domain).param("path", t.path), null, null));
        assertEquals("(c) us", json(view, "$.data.footerLinkResponse.copyRight"));
        assertEquals(List.of("http://a"), json(view, "$.data.footerLinkResponse.links[*].url"));
        ok(call(post("/api/v1/footer/add"), s, map("typeLink", 1, "positionLink", 2, "url", "http://c", "label", "C")));
        assertEquals(List.of(3), json(ok(call(get("/api/v1/footer/detail"), s, null)), "$.data.links[?(@.label=='C')].ordinalNumber"));
        Number h = json(ok(call(post("/api/v1/footer/add"), s, map("typeLink", 1, "positionLink", 1, "url", "http://h", "label", "H"))), "$.data.id");
        ok(call(put("/api/v1/footer/update/" + h), s, map("positionLink", 2)));
        assertEquals(List.of(4), json(ok(call(get("/api/v1/footer/detail"), s, null)), "$.data.links[?(@.label=='H')].ordinalNumber"));
    }

    @Test
    void layoutAndLoginPageAreEditedAndResetByTheCompanyAdmin() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        ok(call(put("/api/v1/layout-setting/update"), s, map("viewPage", 1, "sidebarBackground", "#abcabc", "isShowSidebar", false)));
        String read = ok(call(get("/api/v1/layout-setting/detail"), s, null));
        assertEquals("#abcabc", json(read, "$.data.sidebarBackground"));
        assertEquals(1, (int) json(read, "$.data.viewPage"));
        ok(call(put("/api/v1/custom-login/update"), s, map("titleOfEmailField", "Mail", "titleOfPasswordField", "PIN")));
        assertEquals("PIN", json(ok(call(get("/api/v1/custom-login/detail"), s, null)), "$.data.titleOfPasswordField"));
        assertEquals(403, code(call(put("/api/v1/layout-setting/reset-layout-setting"), s, null)));
        ok(call(put("/api/v1/layout-setting/reset-layout-setting"), t.coToken, null));
        ok(call(put("/api/v1/custom-login/reset"), t.coToken, null));
        read = ok(call(get("/api/v1/layout-setting/detail"), s, null));
        assertNull(json(read, "$.data.sidebarBackground"));
        assertEquals(2, (int) json(read, "$.data.viewPage"));
        read = ok(call(get("/api/v1/custom-login/detail"), s, null));
        assertEquals("E-mail", json(read, "$.data.titleOfEmailField"));
        assertEquals("Password", json(read, "$.data.titleOfPasswordField"));
    }

    @Test
    void watermarkIsEditedReadByTheViewerAndResetKeepsIt() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        assertEquals(400, code(call(put("/api/v1/watermark"), s, map("defaultWatermark", 2))));
        ok(call(put("/api/v1/watermark"), s, map("defaultWatermark", 2, "watermarkContent", "ID ${user_id}", "fontSize", 60, "color", "#ff0000")));
        String read = ok(call(get("/api/v1/watermark"), s, null));
        assertEquals("ID ${user_id}", json(read, "$.data.watermarkContent"));
        assertEquals(60, (int) json(read, "$.data.fontSize"));
        assertEquals(406, code(call(put("/api/v1/watermark"), s, map("fontSize", 10))));
        ok(call(put("/api/v1/watermark"), s, map("defaultWatermark", 1)));
        assertNull(json(ok(call(get("/api/v1/watermark"), s, null)), "$.data.watermarkContent"));
        assertEquals(0, (int) json(ok(call(put("/api/v1/watermark/reset"), t.coToken, null)), "$.data.length()"));
    }

    @Test
    void companyAdminResetPutsTheBuiltInContentGroupsBack() throws Exception {
        Tenant t = service();
        List<ContentGroup> builtIn = groups.getDefaultAllByCompanyIdAndServiceAdminId(t.companyId, t.serviceId);
        builtIn.forEach(g -> g.setNumRow(5));
        groups.saveAll(builtIn);
        assertEquals(List.of(5, 5, 5, 5, 5), json(ok(call(get("/api/v1/content-group/favorites-recently-read"), t.svcToken, null)), "$.data[*].numRow"));
        ok(call(post("/api/v1/content-group/reset-content-group"), t.coToken, null));
        String read = ok(call(get("/api/v1/content-group/favorites-recently-read"), t.svcToken, null));
        assertEquals(List.of(2, 2, 2, 2, 2), json(read, "$.data[*].numRow"));
        assertEquals(List.of(2, 3, 4, 5, 6), ((List<Integer>) json(read, "$.data[*].type")).stream().sorted().toList());
    }
}
