package com.miritor.system.controller.importexport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.miritor.system.ApiTestBase;
import com.miritor.system.amazon.s3.AmazonS3Util;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.mock.web.MockMultipartFile;

/** Service admin stores a logo and a favicon on S3 and downloads the billing report. */
@WebAppConfiguration("target/test-webapp") // the real path "/", where the app writes files locally
class LogoAndBillingExportTest extends ApiTestBase {
    static {
        new java.io.File("target/test-webapp").mkdirs(); // must exist, else the real path of "/" is null
    }

    @Autowired AmazonS3Util amazonS3Util;

    byte[] onS3(String key) throws Exception {
        Path target = Files.createTempDirectory("s3").resolve("f");
        assertTrue(amazonS3Util.downloadFile(key, target, false), key);
        return Files.readAllBytes(target);
    }

    @Test
    void logoAndFaviconAreStoredOnS3() throws Exception {
        Tenant t = service();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        String answer = call(multipart("/api/v1/service-admin/upload-logo")
                .file(new MockMultipartFile("file", "logo.png", "image/png", png)).param("id", "" + t.serviceId), t.svcToken, null);
        assertEquals(200, code(answer), answer);
        assertArrayEquals(png, onS3("/upload/company/logo/" + json(answer, "$.data.logo")));
        answer = call(multipart("/api/v1/service-admin/upload-favicon")
                .file(new MockMultipartFile("file", "favicon.ico", "image/x-icon", png)).param("id", "" + t.serviceId), t.svcToken, null);
        assertEquals(200, code(answer), answer);
        assertArrayEquals(png, onS3("/upload/company/favicon/" + json(answer, "$.data.favicon")));
        answer = call(multipart("/api/v1/service-admin/upload-logo")
                .file(new MockMultipartFile("file", "logo.exe", "image/png", png)).param("id", "" + t.serviceId), t.svcToken, null);
        assertEquals(412, code(answer), answer);
    }

    @Test
    void billingReportDownloads() throws Exception {
        Tenant t = service();
        assertEquals(2, (int) json(call(get("/api/v1/service-admin/export-billing-report-status"), t.svcToken, null),
                "$.data.processStatus"));
        String report = mvc.perform(get("/api/v1/service-admin/export-billing-report?process_status=2").header(TOKEN, t.svcToken))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals("\ufeffdate,user_name,order,subscription_plan_name,subscription_plan_code,price,coupon,discount,net_price,"
                + "tax,total_price,status,type,service,error_message,paypal_order_id,paypal_capture_id,paypal_capture_status,"
                + "paypal_error_cd", report.trim());
    }
}
