package com.miritor.system.controller.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.miritor.system.ApiTestBase;
import com.miritor.system.common.util.Constant;
import com.miritor.system.redis.model.RedisEncodeQueue;
import com.miritor.system.redis.repository.RedisEncodeQueueRepository;
import com.miritor.system.scheduler.BookendEncodeWorker;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.telvirio.epub.EpubUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/** Content jobs: upload, encode (BookendEncodeWorker against the content-server stand-in), edit, view, search, export. */
@WebAppConfiguration("target/test-webapp") // the real path "/", under which uploads are written
class ContentApiTest extends ApiTestBase {
    static {
        new java.io.File("target/test-webapp").mkdirs();
        new java.io.File("local/bookend").mkdirs(); // bookend.config.data.path: the encoder writes its contents list there
    }

    /** A queue (and encode lock) of this run only: other JVMs running these tests, or a started app, share Redis. */
    static final String QUEUE = "encode-queue-" + uid();

    @DynamicPropertySource
    static void queue(DynamicPropertyRegistry r) {
        r.add("spring.redis.data.encode-queue", () -> QUEUE);
    }

    @Autowired BookendEncodeWorker worker;
    @Autowired RedisEncodeQueueRepository queue;
    @Autowired RedisConnectionFactory redis;

    @AfterEach
    void dropQueue() {
        queue.deleteAll();
    }

    /** An EPUB 3 with one page, zipped by the encoder's own EpubUtil (stored mimetype first). */
    static byte[] epub() throws Exception {
        Path d = Files.createTempDirectory("epub"), epub = d.resolveSibling(d.getFileName() + ".epub");
        String x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>t</title></head><body>%s</body></html>";
        String[][] files = {{"mimetype", "application/epub+zip"}, {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
            {"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:uuid:1</dc:identifier><dc:title>E</dc:title><dc:language>en</dc:language><meta property=\"dcterms:modified\">2020-01-01T00:00:00Z</meta></metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/><item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"p1\"/></spine></package>"},
            {"OEBPS/nav.xhtml", String.format(x, "<nav epub:type=\"toc\"><ol><li><a href=\"p1.xhtml\">P1</a></li></ol></nav>")},
            {"OEBPS/p1.xhtml", String.format(x, "<p>Hello EPUB</p>")}};
        for (String[] f : files) {
            Files.createDirectories(d.resolve(f[0]).getParent());
            Files.writeString(d.resolve(f[0]), f[1]);
        }
        EpubUtil.zip(d.toString(), epub.toString(), true);
        return Files.readAllBytes(epub);
    }

    /** POST /upload-add: the file and its content-data part. */
    MockMultipartHttpServletRequestBuilder upload(String name, byte[] data, Map<String, Object> fields) throws Exception {
        return multipart("/api/v1/content/upload-add").file(new MockMultipartFile("file", name, "application/octet-stream", data))
                .file(new MockMultipartFile("content-data", "", "application/json", mapper.writeValueAsBytes(fields)));
    }

    /** Runs the worker as SchedulerService.encodeProcess does (oldest waiting item first) until the content leaves ENCODING. */
    String encoded(String token, String id) throws Exception {
        String d = null;
        for (int i = 0; i < 40 && (d == null || (int) json(d, "$.data.encode") == 0); i++) {
            worker.doWork();
            d = call(get("/api/v1/content/detail/" + id), token, null);
        }
        assertEquals(1, (int) json(d, "$.data.encode"), d);
        assertNotNull(json(d, "$.data.beContentsId"), d);
        return json(d, "$.data.beContentsId");
    }

    /** Uploads a file for the tenant's service and waits until it is encoded; returns the content id. */
    String uploaded(Tenant t, String name, byte[] data, Object... fields) throws Exception {
        Map<String, Object> f = map("title", "T" + uid(), "author", "Au", "serviceAdminIds", List.of(t.serviceId), "view", true);
        f.putAll(map(fields));
        String id = json(ok(call(upload(name, data, f), t.coToken, null)), "$.data.id");
        encoded(t.coToken, id);
        return id;
    }

    @Test
    void pdfAndEpubUploadsAreEncodedIntoTheirGroupsOtherFilesRefused() throws Exception {
        String id = uid();
        Map<String, Object> body = companyBody(id);
        body.put("companyType", "SINGLE_SERVICE");
        body.put("serviceAdminRequest", serviceFields(id));
        ok(call(post("/api/v1/company/add"), adminToken(), body));
        Tenant t = new Tenant();
        t.coToken = login("co" + id + "@test.local", PASSWORD, 2, "d" + id + ".test.local", null);
        String group = ok(call(get("/api/v1/content-group/page?search_key=cg" + id), t.coToken, null));
        t.serviceId = ((Number) json(group, "$.data[0].serviceAdminId")).longValue();
        Object groupId = json(group, "$.data[0].id");
        String beGroup = json(group, "$.data[0].beContentGroupId");
        for (String name : List.of("a.pdf", "b.epub")) {
            String cid = uploaded(t, name, name.endsWith("pdf") ? pdf("Hello") : epub(), "contentGroupIds", List.of(groupId));
            String be = json(call(get("/api/v1/content/detail/" + cid), t.coToken, null), "$.data.beContentsId");
            assertTrue(apiService.getListContentOfGroup(OWNER, OWNER_PW, beGroup).stream().anyMatch(c -> be.equals(c.getContentsID())), be);
        }
        assertEquals(412, code(call(upload("c.txt", "text".getBytes(), map("title", "T", "author", "A")), t.coToken, null)));
    }

    @Test
    void companyAdminEditsListsReplacesDeletesAddsByIdAndExports() throws Exception {
        Tenant t = service();
        String id = uploaded(t, "e.pdf", pdf("Edit me"));
        ok(call(put("/api/v1/content/update/" + id), t.coToken, map("title", "Edited", "author", "Au2", "serviceAdminIds", List.of(t.serviceId))));
        String d = ok(call(get("/api/v1/content/detail/" + id), t.coToken, null));
        assertEquals("Edited", json(d, "$.data.title"), d);
        assertEquals(List.of(id), json(ok(call(get("/api/v1/content/page?search_key=Edited"), t.coToken, null)), "$.data.content[*].id"));
        String be = json(d, "$.data.beContentsId");
        ok(call(multipart("/api/v1/content/replace-content/" + id).file(new MockMultipartFile("file", "r.pdf", "application/pdf", pdf("Replaced")))
                .with(r -> { r.setMethod("PUT"); return r; }), t.coToken, null));
        String encoding = ok(call(get("/api/v1/content/detail/" + id), t.coToken, null));
        assertEquals(0, (int) json(encoding, "$.data.encode"), encoding); // ENCODING while the new file waits for the worker
        String be2 = encoded(t.coToken, id);
        assertNotEquals(be, be2);
        assertTrue(!apiService.addContentsNewRevision(OWNER, OWNER_PW, be, be2), "revision already added by the worker");
        assertTrue(apiService.addContentsNewRevision(OWNER, OWNER_PW, be2, be), "both contents exist"); // so the refusal above was 'already added'
        ok(call(delete("/api/v1/content/delete/" + id), t.coToken, null));
        assertEquals(719, code(call(get("/api/v1/content/detail/" + id), t.coToken, null)));
        String added = ok(call(post("/api/v1/content/add"), t.coToken, map("beContentsId", be, "title", "Added", "author", "Au",
                "serviceAdminIds", List.of(t.serviceId))));
        assertEquals(1, (int) json(added, "$.data.encode"), added);
        assertEquals("pdf", json(added, "$.data.extensionType"), added);
        assertEquals(720, code(call(post("/api/v1/content/add"), t.coToken, map("beContentsId", be, "title", "Again", "author", "Au"))));
        assertEquals(2, (int) json(ok(call(get("/api/v1/content/export-csv-status"), t.coToken, null)), "$.data.processStatus")); // DONE
        String csv = mvc.perform(get("/api/v1/content/export-csv?process_status=2").header(TOKEN, t.coToken)).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8);
        assertTrue(csv.contains(be) && csv.contains("Added"), csv);
    }

    /** An end user's service with a content (keywords kw, param1 "s"+kw) put by the service admin into its content group. */
    Object[] shared(Tenant t, String kw) throws Exception {
        String id = uploaded(t, "v.pdf", pdf("Findme " + kw), "keywords", kw, "param1", "s" + kw);
        List<Object> cgs = json(ok(call(get("/api/v1/content-group/page"), t.svcToken, null)), "$.data[?(@.type==1)].id");
        ok(call(put("/api/v1/content/update/" + id), t.svcToken, map("contentGroupIds", cgs)));
        return new Object[] {id, cgs.get(0), "domain=" + t.domain + "&path=" + t.path};
    }

    @Test
    void serviceAdminSharesAndTheEndUserViewsLikesAndListsTheContent() throws Exception {
        Tenant t = endUser();
        String kw = "kw" + uid();
        Object[] s = shared(t, kw);
        String id = (String) s[0], q = (String) s[2], eu = t.euToken, okRef = "https://ok.example/page", badRef = "https://bad.example/";
        ok(call(put("/api/v1/content/update/" + id), t.svcToken, map("referrerLinkRequests", List.of(map("referrerPage", "CONTENT_VIEW",
                "link", "https://ok.example/"), map("referrerPage", "CONTENT_DETAIL", "link", "https://ok.example/")))));
        ok(call(put("/api/v1/content/update-token/" + id), t.svcToken, map("isEnableUrl", true)));
        ok(call(put("/api/v1/content/update-detail-id/" + id), t.svcToken, map("isEnableDetail", true)));
        String d = ok(call(get("/api/v1/content/detail/" + id), t.svcToken, null));
        assertEquals(List.of("CONTENT_VIEW", "CONTENT_DETAIL"), json(d, "$.data.referrerLinks[*].referrerPage"), d);
        assertEquals(List.of(s[1]), json(d, "$.data.contentGroups[?(@.type==1)].id"), d);
        String tokenId = json(d, "$.data.tokenId"), detailId = json(d, "$.data.detailId");

        assertEquals(false, json(ok(call(get("/api/v1/content/public/detail?id=" + id + "&" + q), eu, null)), "$.data.isFavorite"));
        String byDetail = "/api/v1/content/public/detail?detail_id=" + detailId + "&" + q;
        assertEquals(id, json(ok(call(get(byDetail).header("cus-referer", okRef), eu, null)), "$.data.id"));
        assertEquals(403, code(call(get(byDetail).header("cus-referer", badRef), eu, null)));
        assertEquals(List.of(id), json(ok(call(get("/api/v1/content/public/page?content_group_id=" + s[1] + "&" + q), null, null)), "$.data.content[*].id"));
        assertTrue(((List<?>) json(ok(call(get("/api/v1/content-group/public/list?" + q), null, null)), "$.data[*].id")).contains(s[1]));
        assertTrue(((List<?>) json(ok(call(get("/api/v1/content-group/content-group-list"), eu, null)), "$.data[*].id")).contains(s[1]));

        String next = uploaded(t, "w.pdf", pdf("Second"), "param1", "s" + kw);
        ok(call(put("/api/v1/content/update/" + next), t.svcToken, map("contentGroupIds", List.of(s[1]))));
        ok(call(put("/api/v1/content-search-result-setting/update"), t.svcToken, map("contentLayoutDetail", "SERIES", "paramSeriesContent", 1)));
        assertEquals(List.of(next), json(ok(call(get("/api/v1/content/public/page/series-content?id=" + id + "&" + q), eu, null)), "$.data.content[*].id"));

        String be = json(d, "$.data.beContentsId");
        String viewer = ok(call(get("/api/v1/content/public/viewer-token?content_id=" + id), eu, null));
        assertEquals(be, json(viewer, "$.data.contentId"), viewer);
        assertEquals(String.valueOf(apiService.getContentDetail(API_KEY, be, 1).getOwnerId()), json(viewer, "$.data.ownerId"), viewer);
        String byToken = "/api/v1/content/public/viewer-token?token_id=" + tokenId;
        assertNotNull(json(ok(call(get(byToken).header("cus-referer", okRef), eu, null)), "$.data.tokenId"));
        assertEquals(403, code(call(get(byToken).header("cus-referer", badRef), eu, null)));

        ok(call(post("/api/v1/content/favorites/add"), eu, map("contentId", id)));
        assertEquals(783, code(call(post("/api/v1/content/favorites/add"), eu, map("contentId", id))));
        assertEquals(true, json(call(get("/api/v1/content/public/detail?id=" + id + "&" + q), eu, null), "$.data.isFavorite"));
        ok(call(delete("/api/v1/content/favorites/delete/" + id), eu, null));
        assertEquals(false, json(call(get("/api/v1/content/public/detail?id=" + id + "&" + q), eu, null), "$.data.isFavorite"));
        // the download spec is for mobile-app sessions (Gakken ID) only
        assertEquals(403, code(call(get("/api/v1/content/get-content-download-spec?content_id=" + id), eu, null)));
    }

    @Test
    void mobileAppUserOfAGakkenServiceGetsTheDownloadSpec() throws Exception {
        Tenant t = gakkenMobileService();
        String id = (String) shared(t, "kw" + uid())[0], code = "g" + uid();
        String be = json(ok(call(get("/api/v1/content/detail/" + id), t.coToken, null)), "$.data.beContentsId");
        ok(call(put("/api/v1/content/update/" + id), t.coToken, map("contentIdApp", be)));
        String login = ok(gakkenLogin(t, code, true, true)), app = json(login, "$.data.accessToken");
        String url = "/api/v1/content/get-content-download-spec?content_id=" + id, spec = ok(call(get(url), app, null));
        String dl = apiService.getDownloadID(OWNER, OWNER_PW, app, be).get(0).getDownloadId(); // added to the app user's library
        assertEquals(List.of(dl, json(login, "$.data.beUserID"), code, "ak", "App"), Stream.of("downloadId", "authId", "authName", "authKey",
                "customName").map(f -> json(spec, "$.data." + f)).collect(Collectors.toList()), spec);
        assertEquals(dl, json(ok(call(get(url), app, null)), "$.data.downloadId")); // the next time the same id is read back
    }

    @Test
    void portalAndEndUserFindTheContentByFieldTextAndHashTag() throws Exception {
        Tenant t = endUser();
        String kw = "kw" + uid();
        Object[] s = shared(t, kw);
        String q = (String) s[2], found = "$.data.content[*].id";
        List<Object> one = List.of(s[0]);
        Number box = json(ok(call(post("/api/v1/search-box/add"), t.svcToken, map("label", "Kw", "operation", 1, "searchFields", List.of(3),
                "type", 1, "isShowLabel", true))), "$.data.id");
        List<Map<String, Object>> byKw = List.of(map("searchBoxId", box, "value", kw));
        assertEquals(one, json(ok(call(post("/api/v1/content/public/search?" + q), null, byKw)), found));
        assertEquals(one, json(ok(call(post("/api/v1/content/search?" + q), t.euToken, byKw)), found));
        assertEquals(200, code(call(post("/api/v1/content/public/search?" + q), null, List.of(map("searchBoxId", box)))));
        List<Object> keyword = json(ok(call(get("/api/v1/search-box/list"), t.svcToken, null)), "$.data[?(@.searchFields=='1,2,3,4,5,6,7,8,9,10,11,12,13')].id"); // the keyword box every service starts with
        assertEquals(one, json(ok(call(post("/api/v1/content/public/search?" + q), null, List.of(map("searchBoxId", keyword.get(0), "value", kw)))), found));
        assertEquals(one, json(ok(call(post("/api/v1/content/public/full-text-search?search_key=Findme&" + q), null, null)), found));
        assertEquals(one, json(ok(call(post("/api/v1/content/full-text-search?search_key=Findme&" + q), t.euToken, null)), found));
        assertEquals(List.of(), json(ok(call(post("/api/v1/content/public/full-text-search?search_key=Absent&" + q), null, null)), found));
        String tag = json(ok(call(post("/api/v1/hash-tag/add"), t.svcToken, map("value", kw))), "$.data.id");
        ok(call(put("/api/v1/hash-tag/update-search-box-hash-tag"), t.svcToken, map("searchFields", List.of(3))));
        assertEquals(one, json(ok(call(post("/api/v1/content/public/search-hash-tag?" + q), null, map("ids", List.of(tag)))), found));
        assertEquals(one, json(ok(call(post("/api/v1/content/search-hash-tag?" + q), t.euToken, map("ids", List.of(tag)))), found));
    }

    @Test
    void workerMarksAnItemWithoutContentAsErrorAndLeavesTheEncodeLockFree() throws Exception {
        RedisEncodeQueue item = queue.save(new RedisEncodeQueue(null, "missing" + uid(), "/upload", "/nowhere", null,
                Constant.EncodeQueueStatus.WAITING.getValue(), new Date()));
        for (int i = 0; i < 40 && queue.findById(item.getId()).get().getStatus() == Constant.EncodeQueueStatus.WAITING.getValue(); i++) {
            worker.doWork();
        }
        assertEquals(Constant.EncodeQueueStatus.ERROR.getValue(), queue.findById(item.getId()).get().getStatus());
        Lock otherInstance = new RedisLockRegistry(redis, "lock").obtain("lock_" + QUEUE);
        assertTrue(otherInstance.tryLock(3, TimeUnit.SECONDS), "another app instance can take the encode lock");
        otherInstance.unlock();
    }
}
