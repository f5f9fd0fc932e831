// Stand-in for the outside content/licence server ("BookEnd" API at /BookEnd/..., its object
// storage, the search-index proxy /index/data and the viewer API /inbrview/api/v1.0/...).
// Replaces: the licence server of 002_net (--license-server), the S3 bucket host it hands out,
// index-service.example, viewer-app.example, and the Bookend API base of 001_system
// (bookend.api.base-url). It also answers absolute-URL request lines, so it can be given to
// 002_net as --proxy-server for those fixed host names. State lives in memory.
package com.miritor.stubs.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Entry point. Options (each also readable as system property contentserver.NAME):
 * --port (default 18081), --bind (default 127.0.0.1), --https-port, --keystore, --storepass,
 * --owner LOGIN:PASSWORD:APIKEY (first owner account), --s3-host (default s3.local).
 */
public class ContentServer {

  public static void main(String[] args) throws Exception {
    Map<String, String> opt = new LinkedHashMap<>();
    for (int i = 0; i + 1 < args.length; i += 2) {
      opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
    }
    // Owners get price plan 2 (not for sale); only tests set this property to get plan 1.
    Store store = new Store(get(opt, "s3-host", "s3.local"),
        Integer.parseInt(System.getProperty("contentserver.test-price-plan", "2")));
    String owner = get(opt, "owner", null);
    if (owner != null) {
      String[] p = owner.split(":", 3);
      store.createOwner(p[0], p[1], p.length > 2 ? p[2] : null);
    }
    Router router = new Router(store);
    String bind = get(opt, "bind", "127.0.0.1");
    HttpServer http = HttpServer.create(
        new InetSocketAddress(bind, Integer.parseInt(get(opt, "port", "18081"))), 64);
    http.createContext("/", router);
    http.setExecutor(Executors.newFixedThreadPool(16));
    http.start();
    System.out.println("content-server: http on " + http.getAddress());
    String httpsPort = get(opt, "https-port", null);
    if (httpsPort != null) {
      char[] pass = get(opt, "storepass", "changeit").toCharArray();
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(get(opt, "keystore", "content-server.p12"))) {
        ks.load(in, pass);
      }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, pass);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);
      HttpsServer https = HttpsServer.create(
          new InetSocketAddress(bind, Integer.parseInt(httpsPort)), 64);
      https.setHttpsConfigurator(new HttpsConfigurator(ssl));
      https.createContext("/", router);
      https.setExecutor(Executors.newFixedThreadPool(8));
      https.start();
      System.out.println("content-server: https on " + https.getAddress());
    }
  }

  private static String get(Map<String, String> opt, String name, String def) {
    String v = opt.get(name);
    return v != null ? v : System.getProperty("contentserver." + name, def);
  }

  /** One request: method, host, decoded path, parameters from query and form body, raw body. */
  static final class Req {
    final HttpExchange ex;
    final String method;
    final String host;
    final String path;
    final String rawPath;
    final byte[] body;
    final Map<String, List<String>> params = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
      this.ex = ex;
      method = ex.getRequestMethod().toUpperCase();
      String h = ex.getRequestURI().getHost();
      if (h == null) {
        h = ex.getRequestHeaders().getFirst("Host");
      }
      host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
      path = ex.getRequestURI().getPath();
      rawPath = ex.getRequestURI().getRawPath();
      try (InputStream in = ex.getRequestBody()) {
        body = in.readAllBytes();
      }
      parseForm(ex.getRequestURI().getRawQuery());
      String ct = ex.getRequestHeaders().getFirst("Content-Type");
      if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
        parseForm(new String(body, StandardCharsets.UTF_8));
      }
    }

    private void parseForm(String s) {
      if (s == null || s.isEmpty()) {
        return;
      }
      for (String kv : s.split("&")) {
        if (kv.isEmpty()) {
          continue;
        }
        int i = kv.indexOf('=');
        String k = dec(i < 0 ? kv : kv.substring(0, i));
        String v = i < 0 ? "" : dec(kv.substring(i + 1));
        params.computeIfAbsent(k.trim(), x -> new ArrayList<>()).add(v);
      }
    }

    private static String dec(String s) {
      try {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
      } catch (IllegalArgumentException e) {
        return s;
      }
    }

    /** The parameter, or null when absent or empty. */
    String p(String name) {
      List<String> l = params.get(name);
      return l == null || l.isEmpty() || l.get(0).isEmpty() ? null : l.get(0);
    }

    String header(String name) {
      return ex.getRequestHeaders().getFirst(name);
    }
  }

  static void send(HttpExchange ex, int code, String contentType, byte[] data) throws IOException {
    ex.getResponseHeaders().set("Content-Type", contentType);
    if ("HEAD".equals(ex.getRequestMethod())) {
      ex.sendResponseHeaders(code, -1);
    } else {
      ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(data);
      }
    }
    ex.close();
  }

  /** XML document {@code <root>...</root>} from alternating element names and values. */
  static String xml(String root, Object... kv) {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<")
        .append(root).append('>');
    for (int i = 0; i + 1 < kv.length; i += 2) {
      sb.append('<').append(kv[i]).append('>');
      Object v = kv[i + 1];
      sb.append(v instanceof RawXml ? ((RawXml) v).xml : esc(v == null ? "" : v.toString()));
      sb.append("</").append(kv[i]).append('>');
    }
    return sb.append("</").append(root).append(">\n").toString();
  }

  /** Already-built XML to nest inside {@link #xml}. */
  record RawXml(String xml) {}

  static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /** Ordered map from alternating keys and values. */
  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i + 1 < kv.length; i += 2) {
      m.put((String) kv[i], kv[i + 1]);
    }
    return m;
  }

  static String json(Object o) {
    StringBuilder sb = new StringBuilder();
    writeJson(sb, o);
    return sb.toString();
  }

  @SuppressWarnings("unchecked")
  private static void writeJson(StringBuilder sb, Object o) {
    if (o == null) {
      sb.append("null");
    } else if (o instanceof Map) {
      sb.append('{');
      boolean first = true;
      for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
        if (!first) {
          sb.append(',');
        }
        first = false;
        writeJson(sb, e.getKey());
        sb.append(':');
        writeJson(sb, e.getValue());
      }
      sb.append('}');
    } else if (o instanceof Iterable) {
      sb.append('[');
      boolean first = true;
      for (Object e : (Iterable<Object>) o) {
        if (!first) {
          sb.append(',');
        }
        first = false;
        writeJson(sb, e);
      }
      sb.append(']');
    } else if (o instanceof Number || o instanceof Boolean) {
      sb.append(o);
    } else {
      sb.append('"');
      for (char c : o.toString().toCharArray()) {
        switch (c) {
          case '"': sb.append("\\\""); break;
          case '\\': sb.append("\\\\"); break;
          case '\n': sb.append("\\n"); break;
          case '\r': sb.append("\\r"); break;
          case '\t': sb.append("\\t"); break;
          default:
            if (c < 0x20) {
              sb.append(String.format("\\u%04x", (int) c));
            } else {
              sb.append(c);
            }
        }
      }
      sb.append('"');
    }
  }

  /** Minimal JSON reader: objects become LinkedHashMap, arrays ArrayList, numbers Double. */
  static Object parseJson(String s) {
    int[] pos = {0};
    Object v = readValue(s, pos);
    skipWs(s, pos);
    if (pos[0] != s.length()) {
      throw new IllegalArgumentException("trailing data at " + pos[0]);
    }
    return v;
  }

  private static void skipWs(String s, int[] pos) {
    while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
      pos[0]++;
    }
  }

  private static Object readValue(String s, int[] pos) {
    skipWs(s, pos);
    if (pos[0] >= s.length()) {
      throw new IllegalArgumentException("unexpected end");
    }
    char c = s.charAt(pos[0]);
    if (c == '{') {
      Map<String, Object> m = new LinkedHashMap<>();
      pos[0]++;
      skipWs(s, pos);
      if (s.charAt(pos[0]) == '}') {
        pos[0]++;
        return m;
      }
      while (true) {
        skipWs(s, pos);
        String k = (String) readValue(s, pos);
        skipWs(s, pos);
        expect(s, pos, ':');
        m.put(k, readValue(s, pos));
        skipWs(s, pos);
        if (s.charAt(pos[0]) == ',') {
          pos[0]++;
        } else {
          expect(s, pos, '}');
          return m;
        }
      }
    }
    if (c == '[') {
      List<Object> l = new ArrayList<>();
      pos[0]++;
      skipWs(s, pos);
      if (s.charAt(pos[0]) == ']') {
        pos[0]++;
        return l;
      }
      while (true) {
        l.add(readValue(s, pos));
        skipWs(s, pos);
        if (s.charAt(pos[0]) == ',') {
          pos[0]++;
        } else {
          expect(s, pos, ']');
          return l;
        }
      }
    }
    if (c == '"') {
      StringBuilder sb = new StringBuilder();
      pos[0]++;
      while (true) {
        char ch = s.charAt(pos[0]++);
        if (ch == '"') {
          return sb.toString();
        }
        if (ch == '\\') {
          char e = s.charAt(pos[0]++);
          switch (e) {
            case 'n': sb.append('\n'); break;
            case 'r': sb.append('\r'); break;
            case 't': sb.append('\t'); break;
            case 'b': sb.append('\b'); break;
            case 'f': sb.append('\f'); break;
            case 'u': sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
              pos[0] += 4; break;
            default: sb.append(e);
          }
        } else {
          sb.append(ch);
        }
      }
    }
    for (String lit : new String[] {"true", "false", "null"}) {
      if (s.startsWith(lit, pos[0])) {
        pos[0] += lit.length();
        return lit.equals("null") ? null : Boolean.valueOf(lit);
      }
    }
    int start = pos[0];
    while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) {
      pos[0]++;
    }
    if (start == pos[0]) {
      throw new IllegalArgumentException("bad JSON at " + start);
    }
    return Double.valueOf(s.substring(start, pos[0]));
  }

  private static void expect(String s, int[] pos, char c) {
    if (pos[0] >= s.length() || s.charAt(pos[0]) != c) {
      throw new IllegalArgumentException("expected '" + c + "' at " + pos[0]);
    }
    pos[0]++;
  }
}
