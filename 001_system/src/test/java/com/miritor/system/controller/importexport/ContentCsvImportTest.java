package com.miritor.system.controller.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.miritor.system.ApiTestBase;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ImportCSVFile;
import com.miritor.system.scheduler.ImportContentUpgradeWorker;
import com.miritor.system.service.content.ContentService;
import com.miritor.system.service.import_csv_file.ImportCSVFileService;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.mock.web.MockMultipartFile;

/** Company admin imports contents from a CSV (S3 upload, ImportContentUpgradeWorker, error file, delete). */
@WebAppConfiguration("target/test-webapp") // the real path "/", where the app writes files locally
class ContentCsvImportTest extends ApiTestBase {
    static {
        new java.io.File("target/test-webapp").mkdirs(); // must exist, else the real path of "/" is null
    }

    static final String HEADER = "contents_id,author,title,keywords,toc,distributor_name,description,param_1,param_2,param_3,"
            + "param_4,param_5,publish_date(MM/DD/YYYY HH:mm:ss),printable,viewable,service_id_ref";

    @Autowired ImportContentUpgradeWorker worker;
    @Autowired ImportCSVFileService importCSVFileService;
    @Autowired ContentService contentService;

    /** A UTF-8 file with a BOM, as saved from the downloaded template (plain ASCII is detected as US-ASCII and refused). */
    static MockMultipartFile csv(String name, String text) {
        return new MockMultipartFile("file", name, "text/csv", ("\ufeff" + text).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the worker until the file is no longer waiting or importing (other tests may have files queued). */
    static ImportCSVFile runUntilDone(Runnable work, Supplier<ImportCSVFile> file) {
        for (int i = 0; i < 20 && file.get().getProcessStatus() != Constant.processStatus.DONE.getValue(); i++) {
            work.run();
        }
        return file.get();
    }

    /** Registers a content with the content-server stand-in, as the encoder would. */
    static void registerContent(String keyId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(contentServerUrl() + "/BookEnd/SetNonDRMContents?OwnerLoginName="
                + OWNER + "&OwnerPassword=" + OWNER_PW + "&KeyID=" + keyId + "&FileType=10&Title=t&Author=a").openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
    }

    @Test
    void templateUploadImportErrorFileAndDelete() throws Exception {
        Tenant t = company();
        String template = mvc.perform(get("/api/v1/import-csv-file/download-template").header(TOKEN, t.coToken))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals("\ufeff" + HEADER, template.trim());

        String good = "k" + uid(), bad = "k" + uid();
        registerContent(good);
        String answer = call(multipart("/api/v1/import-csv-file/upload-csv").file(csv("contents.csv", HEADER + "\n"
                + good + ",Author A,Title A,kw,,dist,desc,,,,,,01/02/2025 10:00:00,1,true,\n"
                + bad + ",Author B,,kw,,dist,desc,,,,,,,,true,\n")), t.coToken, null);
        assertEquals(200, code(answer), answer);
        long id = ((Number) json(answer, "$.data.id")).longValue();
        assertEquals(2, (int) json(answer, "$.data.totalRecords"));
        assertEquals(200, code(call(get("/api/v1/import-csv-file/check-import-progress"), t.coToken, null)));

        ImportCSVFile file = runUntilDone(worker::doWork, () -> importCSVFileService.getNativeById(id));
        assertEquals(2L, file.getTotalContent());
        assertEquals(1L, file.getErrorNumber());
        assertEquals("Title A", contentService.getByBeContentsIdAndStatus(good, Constant.Status.ACTIVE.getValue()).getTitle());
        String page = call(get("/api/v1/import-csv-file/page?search_key=contents.csv"), t.coToken, null);
        assertEquals(Constant.processStatus.DONE.getValue(), (int) json(page, "$.data.content[0].processStatus"), page);

        assertNotNull(file.getErrorFileName());
        String errors = mvc.perform(get("/api/v1/import-csv-file/download-file-error?id=" + id).header(TOKEN, t.coToken))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals("ContentsID: " + bad + ": Title is empty", errors.trim());

        assertEquals(200, code(call(delete("/api/v1/import-csv-file/delete/" + id), t.coToken, null)));
        assertEquals(Constant.Status.INACTIVE.getValue(), importCSVFileService.getNativeById(id).getStatus());
    }

    @Test
    void csvWithBadHeaderIsRefused() throws Exception {
        Tenant t = company();
        String answer = call(multipart("/api/v1/import-csv-file/upload-csv")
                .file(csv("bad.csv", HEADER.replace("title", "name") + "\nk1,a,t,,,,,,,,,,,,true,\n")), t.coToken, null);
        assertEquals(412, code(answer), answer);
        answer = call(multipart("/api/v1/import-csv-file/upload-csv").file(csv("bad.txt", HEADER + "\n")), t.coToken, null);
        assertEquals(412, code(answer), answer);
    }
}
