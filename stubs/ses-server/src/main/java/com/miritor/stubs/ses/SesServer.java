// Stand-in for Amazon SES (replaces the SES endpoint that 001_system's AmazonEmailSender calls
// when smtp.turn-off=true): answers the query-protocol action SendEmail, writes each mail to
// <dir>/<message id>.txt and logs it; GET / lists the stored files. Any other action gets a 400.
// Usage: java -jar ses-server.jar [port (default 4579)] [dir (default ./ses-mails)]
package com.miritor.stubs.ses;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class SesServer {
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 4579;
    Path dir = Paths.get(args.length > 1 ? args[1] : "ses-mails");
    Files.createDirectories(dir);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", ex -> handle(ex, dir));
    server.start();
    System.out.println("SES stand-in on 127.0.0.1:" + port + ", mails in " + dir.toAbsolutePath());
  }

  static Map<String, String> form(String body) {
    Map<String, String> m = new TreeMap<>();
    for (String pair : body.split("&")) {
      if (pair.isEmpty()) continue;
      int i = pair.indexOf('=');
      String k = i < 0 ? pair : pair.substring(0, i);
      String v = i < 0 ? "" : pair.substring(i + 1);
      m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return m;
  }

  private static void handle(HttpExchange ex, Path dir) throws IOException {
    try (ex) {
      if ("GET".equals(ex.getRequestMethod())) {
        try (Stream<Path> files = Files.list(dir)) {
          reply(ex, 200, "text/plain", files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.joining("\n")));
        }
        return;
      }
      Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      if (!"SendEmail".equals(p.get("Action"))) {
        reply(ex, 400, "text/xml", "<ErrorResponse><Error><Type>Sender</Type><Code>InvalidAction</Code><Message>only SendEmail"
            + "</Message></Error><RequestId>0</RequestId></ErrorResponse>");
        return;
      }
      String id = UUID.randomUUID().toString();
      String to = p.entrySet().stream().filter(e -> e.getKey().startsWith("Destination.ToAddresses.member."))
          .map(Map.Entry::getValue).collect(Collectors.joining(", "));
      String body = p.getOrDefault("Message.Body.Text.Data", p.getOrDefault("Message.Body.Html.Data", ""));
      String mail = "From: " + p.get("Source") + "\nTo: " + to + "\nSubject: " + p.get("Message.Subject.Data") + "\n\n" + body;
      Files.writeString(dir.resolve(id + ".txt"), mail);
      System.out.println("SendEmail " + id + " to " + to + ": " + p.get("Message.Subject.Data"));
      reply(ex, 200, "text/xml", "<SendEmailResponse xmlns=\"http://ses.amazonaws.com/doc/2010-12-01/\"><SendEmailResult>"
          + "<MessageId>" + id + "</MessageId></SendEmailResult><ResponseMetadata><RequestId>" + id
          + "</RequestId></ResponseMetadata></SendEmailResponse>");
    }
  }

  private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
    byte[] b = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
    ex.sendResponseHeaders(code, b.length);
    try (OutputStream o = ex.getResponseBody()) {
      o.write(b);
    }
  }
}
