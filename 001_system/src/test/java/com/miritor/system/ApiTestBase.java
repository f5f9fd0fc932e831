package com.miritor.system;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;
import com.miritor.stubs.content.ContentServer;
import com.miritor.system.bookend.api.APIService;
import com.miritor.system.common.util.MD5hash;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import stubs.signin.SignInBilling;

/**
 * Base of the API tests: the whole app on MariaDB + Redis, with the content-server stand-in started once per JVM.
 * Helpers: call(request, token, body) returns the JSON answer; json(answer, path); login/adminToken;
 * company()/service()/endUser() build a tenant with a token per role. Names carry uid() so tests can share the DB.
 */
@SpringBootTest(properties = {"cronExpressionUpload=-", "cronExpressionDownload=-", "scheduling.enabled=false"})
@AutoConfigureMockMvc
public abstract class ApiTestBase {

    public static final String TOKEN = "X-Access-Token";
    public static final String OWNER = "owner1", OWNER_PW = "ownerpw", API_KEY = "TESTAPIKEY0001";
    public static final String PASSWORD = "Passw0rd1";
    /** The page the sign-in and payment flows return to. */
    public static final String BACK = "http://localhost:3000/back";
    public static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static int csPort, csHttpsPort;

    /** Starts the content-server stand-in (once per JVM) and returns its port. */
    public static synchronized int contentServerPort() {
        if (csPort == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                csPort = s.getLocalPort();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            try {
                // https (self-signed, trusted by this JVM) for the encoder's licence server; the stand-in is also the http proxy
                java.io.File ks = java.io.File.createTempFile("content-server", ".p12");
                ks.delete();
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cs", "-keyalg", "RSA",
                        "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,dns:index-service.example,dns:viewer-app.example,ip:127.0.0.1", "-storetype",
                        "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start().waitFor();
                try (ServerSocket s = new ServerSocket(0)) {
                    csHttpsPort = s.getLocalPort();
                }
                System.setProperty("javax.net.ssl.trustStore", ks.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", "" + csPort);
                System.setProperty("http.nonProxyHosts", "localhost|127.*");
                // the encoder's viewer API (https://viewer-app.example, no port; hosts file -> 127.0.0.1) reaches the stand-in's https port
                org.apache.commons.httpclient.protocol.Protocol.registerProtocol("https", new org.apache.commons.httpclient.protocol.Protocol("https",
                        (org.apache.commons.httpclient.protocol.ProtocolSocketFactory) new org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory(), csHttpsPort));
                ContentServer.main(new String[] {"--port", "" + csPort, "--owner", OWNER + ":" + OWNER_PW + ":" + API_KEY,
                        "--https-port", "" + csHttpsPort, "--keystore", ks.getPath(), "--storepass", "changeit"});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return csPort;
    }

    public static String contentServerUrl() {
        return "http://127.0.0.1:" + contentServerPort();
    }

    @DynamicPropertySource
    static void contentServerProperties(DynamicPropertyRegistry r) {
        r.add("bookend.api.base-url", () -> contentServerUrl() + "/BookEnd");
        r.add("bookend.licenseServ", () -> "127.0.0.1:" + (contentServerPort() > 0 ? csHttpsPort : 0));
    }

    private static int[] signInPorts;

    /** Starts the sign-in/billing stand-in (once per JVM) on free ports: Gakken, GMO, SSO/Google. */
    public static synchronized String signInUrl(int i) {
        if (signInPorts == null) {
            try {
                int[] p = new int[3];
                for (int k = 0; k < 3; k++) {
                    try (ServerSocket s = new ServerSocket(0)) {
                        p[k] = s.getLocalPort();
                    }
                }
                SignInBilling.main(new String[] {"" + p[0], "" + p[1], "" + p[2]});
                signInPorts = p;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return "http://127.0.0.1:" + signInPorts[i];
    }

    @DynamicPropertySource
    static void signInProperties(DynamicPropertyRegistry r) {
        r.add("gakken.public_url", () -> signInUrl(0) + "/public");
        r.add("gakken.user_portal_url", () -> signInUrl(0) + "/portal");
        r.add("gmo.payment_url", () -> signInUrl(1) + "/payment");
        r.add("gmo.search_card_url", () -> signInUrl(1) + "/payment/SearchCard.json");
        r.add("drarito.token_url", () -> signInUrl(1) + "/4gtoken");
        r.add("sso.token_end_point", () -> signInUrl(2) + "/sso/token");
        r.add("sso.user_info_end_point", () -> signInUrl(2) + "/sso/userinfo");
        r.add("sso.me_end_point", () -> signInUrl(2) + "/sso/me");
        r.add("google.token_url", () -> signInUrl(2) + "/google/token");
        r.add("google.certs_url", () -> signInUrl(2) + "/google/certs");
    }

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected APIService apiService;
    protected final ObjectMapper mapper = new ObjectMapper();

    /** A short unique suffix (time + counter) for names, e-mails, domains. */
    public static String uid() {
        return Long.toString(System.currentTimeMillis() % 100000000L, 36) + SEQ.incrementAndGet();
    }

    /** Performs the request (JSON body if body != null; a String body is sent as is) and returns the answer text. */
    protected String call(MockHttpServletRequestBuilder req, String token, Object body) throws Exception {
        if (token != null) {
            req.header(TOKEN, token);
        }
        if (body != null) {
            req.contentType(MediaType.APPLICATION_JSON)
                    .content(body instanceof String ? (String) body : mapper.writeValueAsString(body));
        }
        return mvc.perform(req).andReturn().getResponse().getContentAsString();
    }

    public static String md5(String s) {
        try {
            return MD5hash.MD5Encrypt(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static <T> T json(String answer, String path) {
        return JsonPath.read(answer, path);
    }

    protected static int code(String answer) {
        return json(answer, "$.status");
    }

    /** The answer, after checking that its status is 200. */
    protected static String ok(String answer) {
        if (code(answer) != 200) {
            throw new AssertionError("expected status 200: " + answer);
        }
        return answer;
    }

    /** A subscription-plan request (multipart: the image file if given, and the content-data JSON) as the service admin. */
    protected String plan(String method, String url, Tenant t, Map<String, Object> body, String image) throws Exception {
        MockMultipartHttpServletRequestBuilder req = multipart(url);
        req.with(r -> { r.setMethod(method); return r; });
        if (image != null) {
            req.file(new MockMultipartFile("file", image, "image/png", PNG));
        }
        req.file(new MockMultipartFile("content-data", "", "application/json", mapper.writeValueAsBytes(body)));
        return call(req, t.svcToken, null);
    }

    /** A one-page PDF showing the text. */
    public static byte[] pdf(String text) throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA, 24);
                cs.newLineAtOffset(72, 700);
                cs.showText(text);
                cs.endText();
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Map literal helper: map("a", 1, "b", "x"). */
    protected static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Login; loginType 4 = system admin, 2/3 = company/service admin (domain), 1 = end user (domain + path). */
    protected String login(String email, String password, int loginType, String domain, String path) throws Exception {
        String answer = login(email, password, loginType, domain, path, false);
        if (code(answer) != 200) {
            throw new IllegalStateException("login " + email + ": " + answer);
        }
        return json(answer, "$.data.accessToken");
    }

    /** The raw answer of /auth/login. */
    protected String login(String email, String password, int loginType, String domain, String path, boolean keepLogin)
            throws Exception {
        return call(post("/api/v1/auth/login"), null, map("email", email, "passwordHash", md5(password),
                "loginType", loginType, "domain", domain, "path", path, "keepLogin", keepLogin));
    }

    protected String adminToken() throws Exception {
        return login("admin@miritor.local", "Admin1234", 4, null, null);
    }

    /** A tenant: company (domain, id, company admin), optionally one service (path, id, service admin). */
    public static class Tenant {
        public String domain, coEmail, coToken, path, svcEmail, svcToken, euEmail, euToken;
        public Long companyId, serviceId, euId;
    }

    /** The settings of a service admin; also used by /service-admin/add. */
    protected Map<String, Object> serviceFields(String id) {
        return map("isShowSubscriptionStatus", false, "nameUserGroup", "ug" + id, "nameContentGroup", "cg" + id,
                "accountType", "EMAIL", "isLoginByIpAddress", false, "maxUser", 100, "maxContent", 100,
                "isStrictPassword", false, "isActiveForgotPassword", true, "isCancelAccount", true, "isEnableWebMobile", false,
                "isAllowServiceSendMail", false, "isSetWithDrawLock", false, "is_show_link_register_user", true,
                "googleOption", "NONE", "microsoftLoginOption", "NONE", "optionImportUser", 1, "googleId", "", "googleSecretKey", "");
    }

    /** A fresh API key of the stand-in's owner, so each company resolves alone by its key (partner API). */
    protected String newApiKey() {
        return apiService.createAPIKey(OWNER, OWNER_PW, null, 0, 0);
    }

    /** Company request body (MULTIPLE_SERVICE) as the system admin sends it. */
    protected Map<String, Object> companyBody(String id) {
        return map("nameCompany", "co" + id, "emailCompany", "co" + id + "@test.local", "ownerId", "1",
                "domain", "d" + id + ".test.local", "emailUser", "co" + id + "@test.local", "fullName", "Co " + id,
                "passwordHash", md5(PASSWORD), "lang", "en", "beLoginName", OWNER, "bePassword", OWNER_PW,
                "apiKey", newApiKey(), "beWebsiteHost", "127.0.0.1", "beViewerHost", "127.0.0.1", "userGroupRoleId", "1",
                "isSupportMobileApp", false, "companyType", "MULTIPLE_SERVICE", "timeZone", "Asia/Tokyo");
    }

    /** System admin creates a MULTIPLE_SERVICE company; its company admin logs in. */
    protected Tenant company() throws Exception {
        return company(map());
    }

    /** As company(), the body completed by extra. */
    protected Tenant company(Map<String, Object> extra) throws Exception {
        String id = uid();
        Map<String, Object> body = companyBody(id);
        body.putAll(extra);
        String answer = call(post("/api/v1/company/add"), adminToken(), body);
        if (code(answer) != 200) {
            throw new IllegalStateException("company/add: " + answer);
        }
        Tenant t = new Tenant();
        t.companyId = ((Number) json(answer, "$.data.company.id")).longValue();
        t.domain = "d" + id + ".test.local";
        t.coEmail = "co" + id + "@test.local";
        t.coToken = login(t.coEmail, PASSWORD, 2, t.domain, null);
        return t;
    }

    /** Service request body (as the company admin sends it to /service-admin/add). */
    protected Map<String, Object> serviceBody(String id) {
        Map<String, Object> m = serviceFields(id);
        m.putAll(map("nameCompanyService", "svc" + id, "path", "p" + id, "emailUser", "svc" + id + "@test.local",
                "fullName", "Svc " + id, "passwordHash", md5(PASSWORD), "lang", "en", "domainType", "PATH"));
        return m;
    }

    /** A company plus one service created by its company admin; the service admin logs in. */
    protected Tenant service() throws Exception {
        return service(map(), map());
    }

    /** As service(), the company body completed by coExtra and the service body by svcExtra. */
    protected Tenant service(Map<String, Object> coExtra, Map<String, Object> svcExtra) throws Exception {
        Tenant t = company(coExtra);
        String id = uid();
        Map<String, Object> body = serviceBody(id);
        body.putAll(svcExtra);
        String answer = call(post("/api/v1/service-admin/add"), t.coToken, body);
        if (code(answer) != 200) {
            throw new IllegalStateException("service-admin/add: " + answer);
        }
        t.serviceId = ((Number) json(answer, "$.data.serviceAdmin.id")).longValue();
        t.path = "p" + id;
        t.svcEmail = "svc" + id + "@test.local";
        t.svcToken = login(t.svcEmail, PASSWORD, 3, t.domain, null);
        return t;
    }

    /** A GAKKEN_SERVICE company with the mobile app on, and its Gakken-ID service (web-mobile on, auth key "ak", custom name "App"). */
    protected Tenant gakkenMobileService() throws Exception {
        Map<String, Object> svc = gakkenFields("gs" + uid());
        svc.putAll(map("isEnableWebMobile", true, "authKey", "ak", "customName", "App"));
        return service(map("companyType", "GAKKEN_SERVICE", "isSupportMobileApp", true), svc);
    }

    /** The service fields of a Gakken ID service paid through Gakken, its order files in the local S3 buckets. */
    protected static Map<String, Object> gakkenFields(String serviceCode) {
        return map("accountType", "GAKKEN_ID", "gakkenServiceCode", serviceCode, "gakkenSecretKey", "sk", "gakkenPrivilegedAccessToken",
                "pt", "accessKey", "S3RVER", "secretKey", "S3RVER", "bucketOrder", "gakken-order", "bucketResult", "gakken-result",
                "region", "ap-northeast-1", "isShowSubscriptionStatus", true, "paymentGateway", "GAKKEN_ID");
    }

    /** The raw answer of a Gakken ID login (web or mobile app); the sign-in stand-in names the user (gidpk) after the code. */
    protected String gakkenLogin(Tenant t, String code, Boolean acceptTerms, boolean mobileApp) throws Exception {
        return call(post("/api/v1/auth/gakken-id-login"), null, map("authorizeCode", code, "redirectUrl", BACK, "domain", t.domain,
                "path", t.path, "isMobileApp", mobileApp, "isAcceptTermsAndCondition", acceptTerms));
    }

    /** A service plus one end user (e-mail account, default group) added by the service admin; the end user logs in. */
    protected Tenant endUser() throws Exception {
        return endUser(map(), map());
    }

    /** As endUser(), the company and service bodies completed as in service(coExtra, svcExtra). */
    protected Tenant endUser(Map<String, Object> coExtra, Map<String, Object> svcExtra) throws Exception {
        Tenant t = service(coExtra, svcExtra);
        Object group = json(call(get("/api/v1/user-group/list"), t.svcToken, null), "$.data[0].id");
        t.euEmail = "eu" + uid() + "@test.local";
        String answer = call(post("/api/v1/user/add"), t.svcToken, map("userGroupId", group, "fullName", "Eu " + t.euEmail,
                "email", t.euEmail, "passwordHash", md5(PASSWORD), "lang", "en", "loginType", 0));
        if (code(answer) != 200) {
            throw new IllegalStateException("user/add: " + answer);
        }
        t.euId = ((Number) json(answer, "$.data.id")).longValue();
        t.euToken = login(t.euEmail, PASSWORD, 1, t.domain, t.path);
        return t;
    }
}
