package com.miritor.system.controller.importexport;

import static com.miritor.system.controller.importexport.ContentCsvImportTest.csv;
import static com.miritor.system.controller.importexport.ContentCsvImportTest.runUntilDone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.miritor.system.ApiTestBase;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ImportCSVFile;
import com.miritor.system.entity.User;
import com.miritor.system.repository.UserGroupRepository;
import com.miritor.system.scheduler.ImportUserUpgradeWorker;
import com.miritor.system.service.import_csv_file.ImportCSVFileService;
import com.miritor.system.service.user.UserService;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.web.WebAppConfiguration;

/** Service admin imports users from a CSV (S3 upload, ImportUserUpgradeWorker, error file, delete, overwrite mode). */
@WebAppConfiguration("target/test-webapp") // the real path "/", where the app writes files locally
class UserCsvImportTest extends ApiTestBase {
    static {
        new java.io.File("target/test-webapp").mkdirs(); // must exist, else the real path of "/" is null
    }

    static final String HEADER = "full_name,email,password,user_group_ref_code,param_01,param_02,param_03,param_04,param_05,"
            + "subscription_type,subscription_start,subscription_end,content_group_ref_code,content_group_start,content_group_end";

    @Autowired ImportUserUpgradeWorker worker;
    @Autowired ImportCSVFileService importCSVFileService;
    @Autowired UserService userService;
    @Autowired UserGroupRepository userGroupRepository;

    /** A service whose admin imports users; option 2 = overwrite existing users. */
    Tenant service(int optionImportUser) throws Exception {
        return service(optionImportUser, "EMAIL");
    }

    Tenant service(int optionImportUser, String accountType) throws Exception {
        Tenant t = company();
        String id = uid();
        Map<String, Object> body = serviceBody(id);
        body.put("optionImportUser", optionImportUser);
        body.put("accountType", accountType);
        String answer = call(post("/api/v1/service-admin/add"), t.coToken, body);
        assertEquals(200, code(answer), answer);
        t.serviceId = ((Number) json(answer, "$.data.serviceAdmin.id")).longValue();
        t.svcToken = login("svc" + id + "@test.local", PASSWORD, 3, t.domain, null);
        return t;
    }

    String row(Tenant t, String name, String email) {
        String ref = userGroupRepository.findByCompanyIdAndServiceAdminIdAndIsDefaultAndStatus(t.companyId, t.serviceId, true,
                Constant.Status.ACTIVE.getValue()).getRefCode();
        return name + "," + email + "," + PASSWORD + "," + ref + ",p1,,,,,,,,,,";
    }

    User user(Tenant t, String email) {
        return userService.getActiveByEmailAndCompanyIdAndServiceAdminIdAndRoleLevel(email, t.companyId, t.serviceId,
                Constant.SystemRole.END_USER.getLevel());
    }

    long upload(Tenant t, String text) throws Exception {
        String answer = call(multipart("/api/v1/import-user/upload-csv").file(csv("users.csv", text)), t.svcToken, null);
        assertEquals(200, code(answer), answer);
        return ((Number) json(answer, "$.data.id")).longValue();
    }

    ImportCSVFile importFile(long id) {
        return runUntilDone(worker::doWork, () -> importCSVFileService.getNativeById(id));
    }

    @Test
    void templateUploadImportErrorFileAndDelete() throws Exception {
        Tenant t = service(1);
        String template = mvc.perform(get("/api/v1/import-user/download-template").header(TOKEN, t.svcToken))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals("\ufeff" + HEADER + ",is_deleted", template.trim());

        String good = "u" + uid() + "@test.local", bad = "u" + uid() + "@test.local";
        long id = upload(t, HEADER + ",is_deleted\n" + row(t, "User One", good) + ",\n" + row(t, "", bad) + ",\n");
        String progress = call(get("/api/v1/import-user/check-import-progress"), t.svcToken, null);
        assertEquals(1, ((java.util.List<?>) json(progress, "$.data[?(@.id == " + id + ")]")).size(), progress);

        ImportCSVFile file = importFile(id);
        assertEquals(2L, file.getTotalContent());
        assertEquals(1L, file.getErrorNumber());
        assertEquals("User One", user(t, good).getFullName());
        assertNull(user(t, bad));
        String errors = mvc.perform(get("/api/v1/import-user/download-file-error?id=" + id).header(TOKEN, t.svcToken))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals(bad + " : Full Name is Empty", errors.trim());

        // the handler reads the id from the path segment
        assertEquals(200, code(call(delete("/api/v1/import-user/delete/" + id + "?id=" + id), t.svcToken, null)));
        assertEquals(Constant.Status.INACTIVE.getValue(), importCSVFileService.getNativeById(id).getStatus());
    }

    @Test
    void allAccountRowWithBlankLoginIdUpdatesTheUserNamedByItsUserId() throws Exception {
        Tenant t = service(1, "ALL");
        String header = HEADER.replace("email", "email_or_user_name") + ",is_deleted,userId\n", name = "user_" + uid();
        importFile(upload(t, header + row(t, "User One", name) + ",,\n"));
        int endUser = Constant.SystemRole.END_USER.getLevel();
        User before = userService.getActiveByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(name, t.companyId, t.serviceId, endUser);

        ImportCSVFile file = importFile(upload(t, header + row(t, "User Renamed", "") + ",," + before.getBeUserID() + "\n"));
        assertEquals(0L, file.getErrorNumber());
        User after = userService.getActiveByUsernameAndCompanyIdAndServiceAdminIdAndRoleLevel(name, t.companyId, t.serviceId, endUser);
        assertEquals(before.getId(), after.getId());
        assertEquals("User Renamed", after.getFullName());
    }

    @Test
    void overwriteKeepsListedUsersAndDeletesTheOthers() throws Exception {
        Tenant t = service(2);
        String kept = "u" + uid() + "@test.local", dropped = "u" + uid() + "@test.local";
        importFile(upload(t, HEADER + "\n" + row(t, "Kept", kept) + "\n" + row(t, "Dropped", dropped) + "\n"));
        Long keptId = user(t, kept).getId();
        assertNotNull(user(t, dropped));

        importFile(upload(t, HEADER + "\n" + row(t, "Kept Renamed", kept) + "\n"));
        for (int i = 0; i < 50 && user(t, dropped) != null; i++) {
            Thread.sleep(100); // the other users are deleted asynchronously
        }
        assertNull(user(t, dropped));
        assertEquals(keptId, user(t, kept).getId());
        assertEquals("Kept Renamed", user(t, kept).getFullName());
    }

    @Test
    void userExportOfSeveralUsersIsWrittenToS3AndDownloaded() throws Exception {
        Tenant t = service(1);
        String a = "u" + uid() + "@test.local", b = "u" + uid() + "@test.local";
        importFile(upload(t, HEADER + ",is_deleted\n" + row(t, "User A", a) + ",\n" + row(t, "User B", b) + ",\n"));
        assertEquals(2, (int) json(call(get("/api/v1/user/export-csv-status"), t.svcToken, null), "$.data.processStatus"));
        String answer = call(get("/api/v1/user/export-csv?process_status=2"), t.svcToken, null);
        assertEquals(200, code(answer), answer);
        int state = 1;
        for (int i = 0; i < 50 && state == 1; i++) {
            Thread.sleep(100); // written and uploaded asynchronously
            state = json(call(get("/api/v1/user/export-csv-status"), t.svcToken, null), "$.data.processStatus");
        }
        assertEquals(Constant.StatusExport.DOWNLOAD.getValue(), state);
        String exported = mvc.perform(get("/api/v1/user/export-csv?process_status=3").header(TOKEN, t.svcToken))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertTrue(exported.startsWith("\ufeffuser_id,full_name,email,group_name"), exported);
        assertTrue(exported.contains(",User A," + a + ",") && exported.contains(",User B," + b + ","), exported);
        assertEquals(2, (int) json(call(get("/api/v1/user/export-csv-status"), t.svcToken, null), "$.data.processStatus"));
    }

    @Test
    void csvWithBadHeaderOrNoRowsIsRefused() throws Exception {
        Tenant t = service(1);
        String answer = call(multipart("/api/v1/import-user/upload-csv")
                .file(csv("users.csv", HEADER.replace("email", "mail") + ",is_deleted\n" + row(t, "A B", "x@test.local") + ",\n")), t.svcToken, null);
        assertEquals(412, code(answer), answer);
        answer = call(multipart("/api/v1/import-user/upload-csv").file(csv("users.csv", HEADER + ",is_deleted\n")), t.svcToken, null);
        assertEquals(412, code(answer), answer);
    }
}
