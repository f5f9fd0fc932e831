// Stand-in replacing the Elasticsearch-compatible search cluster (--es-url, AWS-signed requests; the
// signature must be present but is not checked) and the Bedrock runtime InvokeModel for amazon.titan-embed-text-v1
// (reached via aws.endpointUrlBedrockRuntime). One HTTP port serves both. Documents live in memory.
package com.miritor.stubs.search;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Usage: SearchEmbedServer [port] (0 = any free port; see getPort()). */
public class SearchEmbedServer {
  static final ObjectMapper M = new ObjectMapper();
  public final Map<String, Map<String, ObjectNode>> indices = new ConcurrentHashMap<>();
  public int embedCalls;
  private final HttpServer http;

  public SearchEmbedServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 32);
    http.createContext("/", this::handle);
    http.start();
  }

  public int getPort() { return http.getAddress().getPort(); }

  public void stop() { http.stop(0); }

  public static void main(String[] a) throws IOException {
    System.out.println("search-embed on " + new SearchEmbedServer(a.length > 0 ? Integer.parseInt(a[0]) : 18090).getPort());
  }

  private void handle(HttpExchange x) throws IOException {
    try {
      String m = x.getRequestMethod(), p = x.getRequestURI().getPath();
      byte[] in = x.getRequestBody().readAllBytes();
      JsonNode body = in.length == 0 ? M.createObjectNode() : M.readTree(in);
      String[] s = p.replaceFirst("^/", "").split("/");
      ObjectNode r = M.createObjectNode();
      int code = 200;
      String auth = x.getRequestHeaders().getFirst("Authorization");
      if (auth == null || !auth.startsWith("AWS4-HMAC-SHA256 Credential=")) {
        code = 403; // both callers sign with AWS SigV4; the signature itself is not checked
        r.put("message", "missing AWS SigV4 Authorization");
      } else if (p.startsWith("/model/") && p.endsWith("/invoke")) {
        embedCalls++;
        String text = body.path("inputText").asText();
        ArrayNode v = r.putArray("embedding");
        java.util.Random rnd = new java.util.Random(text.hashCode());
        for (int i = 0; i < 1536; i++) v.add(rnd.nextDouble() * 2 - 1);
        r.put("inputTextTokenCount", text.split("\\s+").length);
      } else if (p.equals("/")) {
        r.put("name", "search-embed").putObject("version").put("number", "7.10.2");
      } else if (s.length == 1) {
        if (m.equals("DELETE")) indices.remove(s[0]); else indices.putIfAbsent(s[0], new ConcurrentHashMap<>());
        r.put("acknowledged", true).put("index", s[0]);
      } else if (s[1].equals("_mapping")) {
        r.put("acknowledged", true);
      } else if (s[1].equals("_search")) {
        search(s[0], body, r);
      } else {
        Map<String, ObjectNode> idx = indices.computeIfAbsent(s[0], k -> new ConcurrentHashMap<>());
        String id = s[2];
        ObjectNode doc = idx.get(id);
        r.put("_index", s[0]).put("_type", "_doc").put("_id", id).put("_version", 1);
        if (s[1].equals("_update") || (s.length > 3 && s[3].equals("_update"))) {
          if (doc == null) code = 404;
          else if (body.has("doc")) doc.setAll((ObjectNode) body.get("doc"));
          else {
            JsonNode prm = body.path("script").path("params");
            int i = prm.path("index").asInt(-1);
            JsonNode pages = doc.path("pages");
            if (i >= 0 && i < pages.size()) ((ObjectNode) pages.get(i)).set("text_embed", prm.get("text_embed"));
          }
          r.put("result", code == 200 ? "updated" : "not_found");
        } else if (m.equals("PUT") || m.equals("POST")) {
          r.put("result", doc == null ? "created" : "updated");
          idx.put(id, (ObjectNode) body);
        } else if (m.equals("DELETE")) {
          r.put("result", idx.remove(id) != null ? "deleted" : "not_found").put("found", doc != null);
          if (doc == null) code = 404;
        } else {
          r.put("found", doc != null);
          if (doc != null) r.set("_source", doc); else code = 404;
        }
      }
      byte[] out = M.writeValueAsBytes(r);
      x.getResponseHeaders().set("Content-Type", "application/json");
      x.sendResponseHeaders(code, out.length);
      x.getResponseBody().write(out);
    } catch (Exception e) {
      byte[] out = ("{\"error\":\"" + e + "\"}").replace("\n", " ").getBytes(StandardCharsets.UTF_8);
      x.sendResponseHeaders(500, out.length);
      x.getResponseBody().write(out);
    } finally {
      x.close();
    }
  }

  /** Matches documents whose text contains any word of the query's string values. */
  private void search(String index, JsonNode q, ObjectNode r) {
    java.util.List<String> words = new java.util.ArrayList<>();
    q.path("query").findValues("query").forEach(v -> { if (v.isTextual()) words.add(v.asText()); });
    ArrayNode hits = M.createArrayNode();
    indices.getOrDefault(index, Map.of()).forEach((id, d) -> {
      String t = d.toString();
      if (words.isEmpty() || words.stream().anyMatch(t::contains))
        hits.addObject().put("_index", index).put("_id", id).put("_score", 1.0).set("_source", d);
    });
    ObjectNode h = r.put("took", 1).put("timed_out", false).putObject("hits");
    h.putObject("total").put("value", hits.size()).put("relation", "eq");
    h.set("hits", hits);
  }
}
