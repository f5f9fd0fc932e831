package com.miritor.system.controller.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.miritor.system.ApiTestBase;
import com.miritor.system.common.enumManage.AccountType;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.service.service_admin.ServiceAdminService;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Portal texts: mail templates, SEO, terms and conditions, notifications. */
class PortalTextApiTest extends ApiTestBase {

    @Autowired
    ServiceAdminService serviceAdmins;

    ServiceAdmin admin(Tenant t) {
        return serviceAdmins.getByIdAndCompanyId(t.serviceId, t.companyId);
    }

    @Test
    void mailTemplateIsEditedAndABodyWithoutItsPlaceholderIsRefused() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        assertEquals(8, (int) json(ok(call(get("/api/v1/custom-sent-email/list"), s, null)), "$.data.length()"));
        assertEquals(809, code(call(put("/api/v1/custom-sent-email"), s,
                map("sentEmailType", "FORGOT_PASSWORD", "is_default", false, "bodyEn", "no placeholder"))));
        assertEquals(809, code(call(put("/api/v1/custom-sent-email"), s,
                map("sentEmailType", "FORGOT_PASSWORD", "is_default", false, "bodyJa", "${company_name}${password}${company_name}"))));
        ok(call(put("/api/v1/custom-sent-email"), s, map("sentEmailType", "FORGOT_PASSWORD", "is_default", false,
                "subjectEn", "New password", "bodyEn", "Hi, ${password}")));
        String read = ok(call(get("/api/v1/custom-sent-email").param("type", "FORGOT_PASSWORD"), s, null));
        assertEquals("Hi, ${password}", json(read, "$.data.bodyEn"));
        assertEquals("New password", json(read, "$.data.subjectEn"));
        assertFalse((Boolean) json(read, "$.data.is_default"));
        assertEquals(0, (int) json(ok(call(put("/api/v1/custom-sent-email/reset"), t.coToken, null)), "$.data.length()"));
    }

    @Test
    void seoSettingIsEditedAndThePortalReadsIt() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        String list = ok(call(get("/api/v1/seo-settings/list"), s, null));
        String id = ((List<String>) json(list, "$.data[?(@.typePage=='DETAILS')].id")).get(0);
        ok(call(put("/api/v1/seo-settings/update/" + id), s, map("title", " Book ", "description", "About a book")));
        assertEquals(917, code(call(put("/api/v1/seo-settings/update/nope"), s, map("title", "x"))));
        String pub = ok(call(get("/api/v1/seo-settings/public/service-page").param("domain", t.domain).param("path", t.path)
                .param("is_page_details", "true"), null, null));
        assertEquals("Book", json(pub, "$.data.title"));
        assertEquals("About a book", json(pub, "$.data.metaDescription"));
        String other = ok(call(get("/api/v1/seo-settings/public/service-page").param("domain", t.domain).param("path", t.path), null, null));
        assertEquals("DEFAULT", json(other, "$.data.typePage"));
    }

    @Test
    void termsAreKeptForGakkenIdServicesOnlyAndThePortalReadsThem() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        ok(call(put("/api/v1/terms-and-condition"), s, map("gakkenTermsAndCondition", "ignored")));
        assertEquals(863, code(call(get("/api/v1/terms-and-condition"), s, null)));
        ServiceAdmin sa = admin(t);
        sa.setAccountType(AccountType.GAKKEN_ID);
        serviceAdmins.save(sa);
        ok(call(put("/api/v1/terms-and-condition"), s, map("gakkenTermsAndCondition", " Terms v1 ")));
        ok(call(put("/api/v1/terms-and-condition"), s, map("gakkenTermsAndCondition", "Terms v2")));
        assertEquals("Terms v2", json(ok(call(get("/api/v1/terms-and-condition"), s, null)), "$.data.termsAndCondition"));
        String pub = ok(call(get("/api/v1/terms-and-condition/public").param("domain", t.domain).param("path", t.path), null, null));
        assertEquals("Terms v2", json(pub, "$.data.termsAndCondition"));
    }

    @Test
    void notificationsAreAddedEditedDeletedAndReadByThePortal() throws Exception {
        Tenant t = service();
        String s = t.svcToken;
        Number a = json(ok(call(post("/api/v1/notification/add"), s, map("title", " News ", "body", "Body"))), "$.data.id");
        Number b = json(ok(call(post("/api/v1/notification/add"), s, map("title", "Gone"))), "$.data.id");
        ok(call(put("/api/v1/notification/update/" + a), s, map("title", "News 2")));
        ok(call(delete("/api/v1/notification/delete/" + b), s, null));
        assertEquals(List.of("News 2"), json(ok(call(get("/api/v1/notification/public/page"), s, null)), "$.data.content[*].title"));
        String domain = t.domain, path = t.path;
        assertEquals(0, (int) json(ok(call(get("/api/v1/notification/public/page").param("domain", domain).param("path", path), null, null)),
                "$.data.totalElements"));
        assertEquals(403, code(call(get("/api/v1/notification/public/detail/" + a).param("domain", domain).param("path", path), null, null)));
        ServiceAdmin sa = admin(t);
        sa.setNotificationOn(true);
        serviceAdmins.save(sa);
        assertEquals(List.of("News 2"), json(ok(call(get("/api/v1/notification/public/page").param("domain", domain).param("path", path), null, null)),
                "$.data.content[*].title"));
        String detail = ok(call(get("/api/v1/notification/public/detail/" + a).param("domain", domain).param("path", path), null, null));
        assertEquals("Body", json(detail, "$.data.body"));
        assertEquals(899, code(call(get("/api/v1/notification/public/detail/" + b).param("domain", domain).param("path", path), null, null)));
        ok(call(post("/api/v1/notification/add"), s, map("title", "Other")));
        assertEquals(List.of("News 2", "Other"), json(ok(call(get("/api/v1/notification/public/page").param("is_asc", "true"), s, null)),
                "$.data.content[*].title"));
        assertEquals(List.of("Other"), json(ok(call(get("/api/v1/notification/public/page").param("search_key", " Oth "), s, null)),
                "$.data.content[*].title"));
    }
}
