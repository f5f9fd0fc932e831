// Stand-in HTTP servers (plain JDK, 127.0.0.1 only) for outside services 001_system calls:
//  gakken port (18082): Gakken ID  public_url=/public (oauth/token), user_portal_url=/portal (users, family,
//                       service agreement, and payment orders: order/receive, confirm, capture, refund, credit, cancel)
//  gmo port    (18083): GMO card payment, payment_url=/payment (SaveMember, DeleteMember, SaveCard, SearchCard,
//                       DeleteCard, EntryTran, ExecTran) and the Drarito card-token API at /4gtoken
//  sso port    (18084): Microsoft SSO /sso/token, /sso/userinfo, /sso/me; Google sign-in /google/token (issues an
//                       RS256-signed ID token) and /google/certs (its signing certificate, as Google publishes them)
// Sign-in is plain: a token is issued for any code, and the user is derived from it (code "alice" -> user "alice";
// a Gakken code starting with "child" gives a child account).
// Billing answers unpaid: GMO ExecTran (the charge) is declined, Gakken orders are never confirmed or captured.
// TEST-ONLY SWITCH: `paid` is false and is set to true only by test code (src/test); with it on, charges and
// Gakken confirmations/captures succeed so a test can walk the paid branches.
// Usage: java -cp <classes> stubs.signin.SignInBilling [gakkenPort gmoPort ssoPort]
package stubs.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInBilling {
    static final Map<String, List<Map<String, Object>>> gmoMembers = new ConcurrentHashMap<>();
    static final Map<String, String[]> gakkenNames = new ConcurrentHashMap<>();
    static final Map<String, Integer> agreements = new ConcurrentHashMap<>();
    static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>(), entries = new ConcurrentHashMap<>();
    /** Test-only: false = unpaid (the default and the only value outside tests). */
    public static volatile boolean paid = false;

    interface Handler { Object[] handle(String method, String path, Map<String, String> q, String body, HttpExchange ex); }

    public static void main(String[] a) throws IOException {
        serve(a.length > 0 ? Integer.parseInt(a[0]) : 18082, SignInBilling::gakken);
        serve(a.length > 1 ? Integer.parseInt(a[1]) : 18083, SignInBilling::gmo);
        serve(a.length > 2 ? Integer.parseInt(a[2]) : 18084, SignInBilling::sso);
        System.out.println("sign-in/billing stand-ins up");
    }

    static void serve(int port, Handler h) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", ex -> {
            try (ex) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object[] r = h.handle(ex.getRequestMethod(), ex.getRequestURI().getPath(), form(ex.getRequestURI().getRawQuery()), body, ex);
                if (r == null) r = new Object[]{404, Map.of("error", "not_found")};
                byte[] out = json(r[1]).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                ex.sendResponseHeaders((Integer) r[0], out.length);
                ex.getResponseBody().write(out);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
        s.start();
    }

    // ---- Gakken ID and Gakken payment
    static Object[] gakken(String m, String p, Map<String, String> q, String body, HttpExchange ex) {
        if (p.equals("/public/periodic-payment")) {
            // The payment page: the user enters a card, Gakken sends the browser back with the order number.
            Map<String, String> o = null;
            for (Map<String, String> c : orders.values()) if (c.get("token").equals(q.get("gid_order"))) o = c;
            if (o == null || !o.get("service").equals(q.get("client_id")) || q.get("redirect_uri") == null)
                return new Object[]{400, map("error", "invalid_request")};
            String to = q.get("redirect_uri") + (q.get("redirect_uri").contains("?") ? "&" : "?") + "gid_order_no=" + o.get("no")
                    + "&periodic_payment_id=PP" + o.get("no") + "&state=" + URLEncoder.encode(q.getOrDefault("state", ""), StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Location", to);
            return new Object[]{302, map("location", to)};
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return new Object[]{401, Map.of("error", "unauthorized")};
        if (p.equals("/public/oauth/token") && m.equals("POST")) {
            Map<String, String> f = form(body);
            String who = "refresh_token".equals(f.get("grant_type")) ? strip(f.get("refresh_token"), "gkr.") : f.get("code");
            if (who == null || who.isEmpty() || !auth.startsWith("Basic ")) return new Object[]{400, Map.of("error", "invalid_grant")};
            return ok(map("access_token", "gk." + who, "refresh_token", "gkr." + who, "token_type", "Bearer", "expires_in", 3600));
        }
        if (!p.startsWith("/portal/")) return null;
        p = p.substring(7);
        if (p.equals("/users")) {
            String who = auth.startsWith("Bearer gk.") ? auth.substring(10) : null;
            if (who == null) return new Object[]{401, Map.of("error", "invalid_token")};
            if (m.equals("PUT")) {
                Map<String, String> f = flat(body);
                gakkenNames.put(who, new String[]{f.get("lastname"), f.get("firstname")});
                return ok(Map.of());
            }
            return ok(gakkenUser(who));
        }
        String service = basicUser(auth);
        if (service == null) return new Object[]{401, Map.of("error", "unauthorized")};
        if (p.equals("/users/bulk")) {
            List<Object> l = new ArrayList<>();
            for (String g : q.getOrDefault("gidpklist", "").split(",")) if (!g.isBlank()) l.add(gakkenUser(g.trim()));
            return ok(map("gid_list", l));
        }
        if (p.equals("/family")) return ok(map("family_list", List.of(gakkenUser(q.getOrDefault("gidpk", "")))));
        if (p.equals("/users/service/agreement")) {
            // Agreements are per service (the Basic user) and user.
            if (m.equals("GET")) {
                List<Object> l = new ArrayList<>();
                for (String g : q.getOrDefault("gidpklist", "").split(","))
                    if (agreements.containsKey(service + "/" + g)) l.add(map("gidpk", g, "service_cd", service, "withdrawal_lock", agreements.get(service + "/" + g)));
                return ok(map("service_agreement_list", l));
            }
            Matcher mt = Pattern.compile("\"gidpk\"\\s*:\\s*\"([^\"]*)\"(?:\\s*,\\s*\"withdrawal_lock\"\\s*:\\s*(\\d+))?").matcher(body);
            while (mt.find()) {
                if (m.equals("DELETE")) agreements.remove(service + "/" + mt.group(1));
                else agreements.put(service + "/" + mt.group(1), mt.group(2) == null ? 0 : Integer.parseInt(mt.group(2)));
            }
            return ok(Map.of());
        }
        // Orders: registering and reading the card work; confirming and capturing succeed only when paid.
        Map<String, String> f = flat(body);
        if (p.equals("/order/receive") && m.equals("POST")) {
            if (strip(f.get("accesstoken"), "gk.") == null || f.get("shop_order_no") == null || f.get("capture_amount") == null)
                return new Object[]{400, map("error_code", "INVALID_PARAMETER", "message", "accesstoken, shop_order_no and capture_amount are required")};
            String no = "GO" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            orders.put(no, new ConcurrentHashMap<>(Map.of("no", no, "token", "tok-" + no, "service", service, "status", "RECEIVED",
                    "shop_order_no", f.get("shop_order_no"), "capture_amount", f.get("capture_amount"))));
            return ok(map("gid_order_no", no, "gid_order_token", "tok-" + no));
        }
        String[] seg = p.split("/");
        Map<String, String> o = seg.length == 4 ? orders.get(seg[seg[1].equals("order") && seg[2].equals("credit") ? 3 : 2]) : null;
        if (o == null || !o.get("service").equals(service)) return new Object[]{404, map("error_code", "ORDER_NOT_FOUND", "message", "unknown order")};
        if (seg[1].equals("order") && seg[3].equals("confirm")) {
            if (!o.get("shop_order_no").equals(f.get("shop_order_no")) || !o.get("capture_amount").equals(f.get("capture_amount")))
                return new Object[]{400, map("order_status", "FAILED", "error_code", "MISMATCH", "message", "shop_order_no or capture_amount differs")};
            if (!paid) return new Object[]{400, map("order_status", "NOT_PAID", "error_code", "NOT_PAID", "message", "order not paid (stand-in)")};
            o.put("status", "CONFIRMED");
            return ok(map("order_status", "COMPLETED"));
        }
        if (seg[1].equals("authorizations") && seg[3].equals("capture")) {
            if (!paid || !o.get("status").equals("CONFIRMED"))
                return new Object[]{400, map("capture_status", "FAILED", "error_code", "NOT_AUTHORIZED", "message", "order not captured (stand-in)")};
            o.put("status", "CAPTURED");
            return ok(map("capture_status", "COMPLETED"));
        }
        if (seg[1].equals("captures") && seg[3].equals("refund")) {
            if (!o.get("status").equals("CAPTURED")) return new Object[]{400, map("capture_status", "NOT_CAPTURED", "refund_status", "FAILED")};
            o.put("status", "REFUNDED");
            return ok(map("capture_status", "COMPLETED", "refund_status", "COMPLETED"));
        }
        if (seg[1].equals("order") && seg[2].equals("credit")) return ok(map("brand", "VISA", "last_digits", "1111"));
        if (seg[1].equals("order") && seg[3].equals("cancel")) {
            o.put("status", "CANCELED");
            return ok(map("order_status", "CANCELED"));
        }
        return null;
    }

    static Map<String, Object> gakkenUser(String gidpk) {
        String[] n = gakkenNames.getOrDefault(gidpk, new String[]{"Standin", gidpk});
        return map("gidpk", gidpk, "gid", gidpk, "mailaddress_1", mail(gidpk), "lastname", n[0], "firstname", n[1],
                "member_flg", gidpk.startsWith("child") ? 1 : 0, "data_util_agree_flg", 1, "withdrawal_flg", 0);
    }

    // ---- GMO card payment and Drarito card token
    static Object[] gmo(String m, String p, Map<String, String> q, String body, HttpExchange ex) {
        Map<String, String> f = flat(body);
        if (p.equals("/4gtoken")) {
            String key = f.get("token_api_key");
            if (key == null || key.isEmpty()) return ok(map("status", "failure", "code", "invalid_key", "message", "token_api_key missing"));
            return ok(map("status", "success", "token", "tk-" + UUID.randomUUID(), "code", "success"));
        }
        if (!p.startsWith("/payment/")) return null;
        String key = f.get("siteID") + "/" + f.get("memberID");
        List<Map<String, Object>> cards = gmoMembers.get(key);
        switch (p.substring(9)) {
            case "SaveMember.json": gmoMembers.putIfAbsent(key, Collections.synchronizedList(new ArrayList<>())); return ok(map("memberID", f.get("memberID")));
            case "DeleteMember.json": return gmoMembers.remove(key) == null ? gmoErr("E01", "E01390002") : ok(map("memberID", f.get("memberID")));
            case "SaveCard.json": {
                if (cards == null) return gmoErr("E01", "E01390002");
                if (f.get("token") == null || f.get("token").isEmpty()) return gmoErr("E01", "E01460001");
                Map<String, Object> c = map("cardSeq", String.valueOf(cards.size()), "defaultFlag", "0", "cardName", "", "cardNo", "************1111",
                        "expire", "", "holderName", "", "deleteFlag", "0");
                cards.add(c);
                return ok(map("cardSeq", c.get("cardSeq"), "cardNo", c.get("cardNo"), "forward", "", "brand", "VISA"));
            }
            case "SearchCard.json": return cards == null ? gmoErr("E01", "E01390002") : ok(new ArrayList<>(cards));
            case "DeleteCard.json": {
                if (cards == null) return gmoErr("E01", "E01390002");
                for (Map<String, Object> c : cards) if (c.get("cardSeq").equals(f.get("cardSeq"))) { c.put("deleteFlag", "1"); return ok(map("cardSeq", f.get("cardSeq"))); }
                return gmoErr("E01", "E01240002");
            }
            // EntryTran registers the order for the shop; ExecTran (the charge) is declined unless paid. The program reads
            // any parsable reply as success, so errors are an error list, as GMO sends them.
            case "EntryTran.json": {
                if (blank(f.get("shopID")) || blank(f.get("shopPass")) || blank(f.get("orderID"))) return gmoErr("E01", "E01010001");
                if (entries.containsKey(f.get("orderID")) || !f.getOrDefault("amount", "").matches("[1-9][0-9]*")) return gmoErr("E01", "E01040010");
                Map<String, String> e = map2("accessID", UUID.randomUUID().toString().replace("-", ""), "accessPass", UUID.randomUUID().toString().replace("-", ""));
                entries.put(f.get("orderID"), e);
                return ok(e);
            }
            case "ExecTran.json": {
                Map<String, String> e = entries.get(String.valueOf(f.get("orderID")));
                if (e == null || !e.get("accessID").equals(f.get("accessID")) || !e.get("accessPass").equals(f.get("accessPass"))) return gmoErr("E01", "E01110002");
                if (cards == null || cards.stream().noneMatch(c -> c.get("cardSeq").equals(f.get("cardSeq")) && c.get("deleteFlag").equals("0")))
                    return gmoErr("E01", "E01240002");
                if (!paid) return gmoErr("42G", "42G020000");
                return ok(map("orderID", f.get("orderID"), "forward", "2a99662", "method", "1", "payTimes", "", "approve", "0" + (100000 + entries.size()),
                        "tranID", UUID.randomUUID().toString().replace("-", "").substring(0, 28), "tranDate", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
                        "checkString", "", "acs", "0"));
            }
            default: return null;
        }
    }

    static Object[] gmoErr(String code, String info) { return new Object[]{400, List.of(map("errCode", code, "errInfo", info))}; }

    // ---- Google sign-in: the code names the user; the ID token is signed with the key whose certificate /google/certs serves
    static Object[] google(String m, String p, Map<String, String> f, HttpExchange ex) throws Exception {
        if (p.equals("/google/certs")) {
            ex.getResponseHeaders().set("Cache-Control", "public, max-age=3600");
            return ok(map(googleKey().getKey(), "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(googleCert.getEncoded()) + "\n-----END CERTIFICATE-----\n"));
        }
        if (!p.equals("/google/token") || !m.equals("POST")) return null;
        if (!"authorization_code".equals(f.get("grant_type"))) return new Object[]{400, map("error", "unsupported_grant_type")};
        if (blank(f.get("client_id")) || blank(f.get("client_secret"))) return new Object[]{401, map("error", "invalid_client")};
        String code = f.get("code");
        if (blank(code) || blank(f.get("redirect_uri"))) return new Object[]{400, map("error", "invalid_grant")};
        long now = System.currentTimeMillis() / 1000;
        Map.Entry<String, PrivateKey> k = googleKey();
        String signed = b64(json(map("alg", "RS256", "kid", k.getKey(), "typ", "JWT"))) + "." + b64(json(map("iss", "https://accounts.google.com",
                "azp", f.get("client_id"), "aud", f.get("client_id"), "sub", code, "email", mail(code), "email_verified", true, "name", "Standin " + code,
                "given_name", code, "family_name", "Standin", "iat", now, "exp", now + 3600)));
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(k.getValue());
        sig.update(signed.getBytes(StandardCharsets.US_ASCII));
        String idToken = signed + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(sig.sign());
        return ok(map("access_token", "ya29." + b64(code), "expires_in", 3599, "token_type", "Bearer", "scope", "openid email profile", "id_token", idToken));
    }

    static X509Certificate googleCert;
    static Map.Entry<String, PrivateKey> googleSigner;

    /** A self-signed RSA key made once with the JDK's keytool. */
    static synchronized Map.Entry<String, PrivateKey> googleKey() throws Exception {
        if (googleSigner == null) {
            File ks = File.createTempFile("google-standin", ".p12");
            ks.delete();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "g", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=accounts.google.com stand-in", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit",
                    "-keypass", "changeit").inheritIO().start().waitFor();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) {
                store.load(in, "changeit".toCharArray());
            }
            ks.delete();
            googleCert = (X509Certificate) store.getCertificate("g");
            googleSigner = Map.entry(Integer.toHexString(googleCert.getSerialNumber().hashCode()), (PrivateKey) store.getKey("g", "changeit".toCharArray()));
        }
        return googleSigner;
    }

    // ---- Microsoft SSO
    static Object[] sso(String m, String p, Map<String, String> q, String body, HttpExchange ex) {
        if (p.startsWith("/google/")) {
            try {
                return google(m, p, form(body), ex);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (p.equals("/sso/token") && m.equals("POST")) {
            Map<String, String> f = form(body);
            String code = f.get("code");
            if (code == null || code.isEmpty() || f.get("client_id") == null) return new Object[]{400, map("error", "invalid_grant")};
            String idToken = b64(json(map("alg", "none", "typ", "JWT"))) + "." + b64(json(map("sub", code, "name", code, "email", mail(code)))) + ".";
            return ok(map("token_type", "Bearer", "access_token", "ms." + b64(code), "id_token", idToken, "expires_in", 3600));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String who = null;
        try {
            if (auth != null && auth.startsWith("Bearer ms.")) who = new String(Base64.getUrlDecoder().decode(auth.substring(10)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) { }
        if (who == null) return new Object[]{401, map("error", "invalid_token")};
        if (p.equals("/sso/userinfo")) return ok(map("sub", who, "email", mail(who), "familyname", "Standin", "givenname", who.split("@")[0]));
        if (p.equals("/sso/me")) return ok(map("userPrincipalName", mail(who)));
        return null;
    }

    // ---- helpers
    static Object[] ok(Object o) { return new Object[]{200, o}; }
    static boolean blank(String s) { return s == null || s.isBlank(); }
    static Map<String, String> map2(String... kv) {
        Map<String, String> m = new ConcurrentHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
    static String mail(String who) { return who.contains("@") ? who : who + "@example.test"; }
    static String basicUser(String auth) {
        try {
            String u = auth.startsWith("Basic ") ? new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8) : "";
            return u.indexOf(':') > 0 ? u.substring(0, u.indexOf(':')) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    static String strip(String s, String pre) { return s != null && s.startsWith(pre) ? s.substring(pre.length()) : null; }
    static String b64(String s) { return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Top-level string and number members of a flat JSON object. */
    static Map<String, String> flat(String s) {
        Map<String, String> m = new HashMap<>();
        Matcher mt = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9.]+))").matcher(s);
        while (mt.find()) m.put(unesc(mt.group(1)), mt.group(2) != null ? unesc(mt.group(2)) : mt.group(3));
        return m;
    }

    static String unesc(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) { b.append(c); continue; }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: b.append(n);
            }
        }
        return b.toString();
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(String.valueOf(k)) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
