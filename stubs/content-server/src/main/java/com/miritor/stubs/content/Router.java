// Request dispatch of the content-server stand-in, plus the parts that replace the licence API
// 002_net calls (/BookEnd/GenerateKey ... XML with per-call Status codes), the S3-style object
// storage, the search-index proxy (index-service.example /index/data) and the viewer API
// (viewer-app.example /inbrview/api/v1.0/...).
package com.miritor.stubs.content;

import static com.miritor.stubs.content.ContentServer.json;
import static com.miritor.stubs.content.ContentServer.obj;
import static com.miritor.stubs.content.ContentServer.xml;

import com.miritor.stubs.content.ContentServer.Req;
import com.miritor.stubs.content.Store.ApiKey;
import com.miritor.stubs.content.Store.Content;
import com.miritor.stubs.content.Store.Owner;
import com.miritor.stubs.content.Store.SocialKey;
import com.miritor.stubs.content.Store.StoredObject;
import com.miritor.stubs.content.Store.ViewerFile;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Router implements HttpHandler {
  private final Store st;
  private final OwnerApi ownerApi;

  Router(Store st) {
    this.st = st;
    this.ownerApi = new OwnerApi(st);
  }

  @Override
  public void handle(HttpExchange ex) throws IOException {
    try {
      Req r = new Req(ex);
      System.out.println("content-server: " + r.method + " " + r.host + r.path);
      if (r.host.startsWith("bookend-") && r.host.endsWith("." + st.s3Host)) {
        storage(r, r.host.substring(0, r.host.length() - st.s3Host.length() - 1));
      } else if (r.path.equals("/index/data") || r.path.equals("/stage/index/data")) {
        index(r);
      } else if (r.path.startsWith("/inbrview/api/v1.0/")) {
        viewer(r, r.path.substring("/inbrview/api/v1.0/".length()));
      } else if (r.path.startsWith("/BookEnd/")) {
        String cmd = r.path.substring("/BookEnd".length());
        synchronized (st) {
          if (!licence(r, cmd) && !ownerApi.handle(r, cmd)) {
            ContentServer.send(ex, 404, "text/plain", ("no such API " + cmd).getBytes());
          }
        }
      } else {
        ContentServer.send(ex, 404, "text/plain", "not found".getBytes());
      }
    } catch (Exception e) {
      e.printStackTrace();
      ContentServer.send(ex, 500, "text/plain",
          String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
  }

  static void sendXml(Req r, String root, Object... kv) throws IOException {
    ContentServer.send(r.ex, 200, "text/xml; charset=UTF-8",
        xml(root, kv).getBytes(StandardCharsets.UTF_8));
  }

  static void sendJson(Req r, Object o) throws IOException {
    ContentServer.send(r.ex, 200, "application/json; charset=UTF-8",
        json(o).getBytes(StandardCharsets.UTF_8));
  }

  private static void fail(Req r, String root, int status, String desc) throws IOException {
    sendXml(r, root, "Status", status, "StatusDescription", desc);
  }

  /** Owner from OwnerLoginName/OwnerPassword or APIKey (+ WebSiteHost), else null. */
  Owner auth(Req r) {
    String login = r.p("OwnerLoginName");
    if (login != null) {
      return st.ownerByLogin(login, String.valueOf(r.p("OwnerPassword")));
    }
    ApiKey k = r.p("APIKey") == null ? null : st.apiKeys.get(r.p("APIKey"));
    if (k == null) {
      return null;
    }
    String host = r.p("WebSiteHost");
    if (k.webSiteHost != null && host != null && !k.webSiteHost.equalsIgnoreCase(host)) {
      return null;
    }
    return st.owners.get(k.ownerId);
  }

  private Content ownContent(Owner o, String keyId) {
    Content c = keyId == null ? null : st.contents.get(keyId);
    return c != null && c.ownerId == o.id && !c.cancelled ? c : null;
  }

  private boolean licence(Req r, String cmd) throws IOException {
    String root = cmd.substring(cmd.lastIndexOf('/') + 1);
    int ok;
    switch (cmd) {
      case "/GenerateKey": ok = 30000; break;
      case "/SetContentsInfo": ok = 30300; break;
      case "/SetProductContents": ok = 30200; break;
      case "/CancelContents": ok = 30500; break;
      case "/SetNonDRMContents": ok = 30400; break;
      case "/GetAwsInfo": ok = 50000; break;
      case "/GetBookendViewUserInfo": ok = 30600; break;
      case "/SetBookendViewContent": ok = 30700; break;
      case "/GetOwnerContentsInfo": ok = 86200; break;
      case "/GetOwnerResource": ok = 86100; break;
      case "/CreateSocialKey": ok = 31000; break;
      case "/UpdateSocialKey": ok = 31700; break;
      case "/CancelSocialKey": ok = 31500; break;
      case "/DeleteSocialKey": ok = 31100; break;
      case "/GetSocialKeyInfo": ok = 31800; break;
      case "/api/v1.0/GetContentsFile": ok = 86000; break;
      case "/owner/content/key/v1/get":
      case "/owner/es_content_pages/v1/add":
      case "/owner/es_content_pages/v1/delete":
        ownerJson(r, cmd);
        return true;
      default:
        return false;
    }
    if (cmd.equals("/GetAwsInfo")) {
      awsInfo(r);
      return true;
    }
    if (cmd.equals("/GetOwnerResource")) {
      String es = System.getProperty("contentserver.es-url");
      if (es == null) {
        fail(r, root, ok + 12, "no resource of type " + r.p("Type") + " for owner " + r.p("OwnerID"));
      } else {
        sendXml(r, root, "Status", ok, "EndpointURL", es, "Region", "ap-northeast-1",
            "AccessKey", st.accessId, "SecretKey", st.secret);
      }
      return true;
    }
    if (cmd.equals("/api/v1.0/GetContentsFile")) {
      Content c = r.p("ContentsID") == null ? null : st.contents.get(r.p("ContentsID"));
      String type = String.valueOf(r.p("Type"));
      String suffix = type.equals("2") ? "_thumb" : type.equals("3") ? "_data" : "";
      StoredObject so = c == null ? null
          : st.objects.get("bookend-contents/contents/" + c.keyId.substring(0, 2) + "/" + c.keyId + suffix);
      if (so == null) {
        fail(r, root, ok + 12, "contents file not found");
      } else {
        ContentServer.send(r.ex, 200, so.contentType == null ? "application/octet-stream" : so.contentType, so.data);
      }
      return true;
    }
    Owner o = auth(r);
    if (o == null) {
      fail(r, root, ok + 11, "authentication failed");
      return true;
    }
    switch (cmd) {
      case "/GenerateKey": {
        Content c = new Content();
        c.keyId = Store.rnd(32);
        while (st.contents.containsKey(c.keyId)) {
          c.keyId = Store.rnd(32);
        }
        c.ownerId = o.id;
        String userKey = r.p("Key");
        c.key = userKey != null && userKey.matches("[0-9a-fA-F]{64,}") ? userKey : Store.hex(32);
        c.fileType = Integer.parseInt(String.valueOf(r.p("FileType")).replaceAll("\\D", "0"));
        c.title = nz(r.p("Title"));
        c.author = nz(r.p("Author"));
        c.keywords = nz(r.p("Keywords"));
        c.distributorName = nz(r.p("DistributorName"));
        c.distributorUrl = nz(r.p("DistributorUrl"));
        c.product = "true".equals(r.p("Product")) && st.pricePlan == 1;
        c.baseKeyId = r.p("BaseKeyID");
        st.contents.put(c.keyId, c);
        sendXml(r, root, "Status", ok, "KeyID", c.keyId, "Key", c.key,
            "PricePlan", st.pricePlan, "OwnerID", o.id);
        return true;
      }
      case "/SetNonDRMContents": {
        String keyId = r.p("KeyID");
        Content c = keyId == null ? null : ownContent(o, keyId);
        boolean isNew = c == null;
        if (isNew) {
          if (keyId == null || st.contents.containsKey(keyId) || keyId.length() < 2) {
            fail(r, root, 30413, "invalid KeyID");
            return true;
          }
          c = new Content();
          c.keyId = keyId;
          c.ownerId = o.id;
          c.drm = false;
          st.contents.put(keyId, c);
        }
        c.fileType = Integer.parseInt(String.valueOf(r.p("FileType")).replaceAll("\\D", "0"));
        c.title = nz(r.p("Title"));
        c.author = nz(r.p("Author"));
        c.keywords = nz(r.p("Keywords"));
        c.product = "true".equals(r.p("Product")) && st.pricePlan == 1;
        fileInfo(r, c);
        c.distributorName = nz(r.p("DistributorName"));
        c.distributorUrl = nz(r.p("DistributorUrl"));
        c.baseKeyId = r.p("BaseKeyID");
        c.registered = true;
        sendXml(r, root, "Status", isNew ? 30400 : 30401, "PricePlan", st.pricePlan, "OwnerID", o.id);
        return true;
      }
      case "/GetBookendViewUserInfo":
        sendXml(r, root, "Status", ok, "EmailAddress", o.viewerEmail, "Password", o.viewerPassword);
        return true;
      case "/CreateSocialKey": {
        SocialKey k = new SocialKey();
        k.key = Store.rnd(32);
        k.ownerId = o.id;
        k.contentType = Integer.parseInt(String.valueOf(r.p("ContentType")).replaceAll("\\D", "0"));
        k.processType = Integer.parseInt(String.valueOf(r.p("ProcessType")).replaceAll("\\D", "0"));
        k.fileName = nz(r.p("DownloadFileName"));
        st.socialKeys.put(k.key, k);
        sendXml(r, root, "Status", ok, "SocialKey", k.key, "OwnerID", o.id);
        return true;
      }
      default:
        break;
    }
    if (cmd.contains("SocialKey")) {
      SocialKey k = r.p("SocialKey") == null ? null : st.socialKeys.get(r.p("SocialKey"));
      if (k == null || k.ownerId != o.id) {
        fail(r, root, ok + 12, "social key not found");
        return true;
      }
      switch (cmd) {
        case "/UpdateSocialKey":
          if (r.p("FileNameEncode") != null) {
            k.zipEncode = r.p("FileNameEncode");
          }
          if (r.p("ProcessParam") != null) {
            k.processParam = r.p("ProcessParam");
          }
          if (r.p("ContentInfo") != null) {
            k.contentInfo = r.p("ContentInfo");
          }
          if (r.p("FileSize") != null) {
            k.fileSize = Long.parseLong(r.p("FileSize"));
          }
          k.ready = true;
          sendXml(r, root, "Status", ok);
          break;
        case "/CancelSocialKey":
        case "/DeleteSocialKey":
          st.socialKeys.remove(k.key);
          sendXml(r, root, "Status", ok);
          break;
        default:
          sendXml(r, root, "Status", ok, "SocialKey", k.key, "OwnerID", k.ownerId,
              "ContentType", k.contentType, "ProcessType", k.processType, "FileName", k.fileName,
              "ZipEncode", k.zipEncode, "ProcessParam", k.processParam, "ContentInfo", k.contentInfo);
      }
      return true;
    }
    String keyId = r.p("KeyID") != null ? r.p("KeyID") : r.p("ContentsID");
    Content c = ownContent(o, keyId);
    if (c == null) {
      fail(r, root, ok + 12, "contents not found: " + keyId);
      return true;
    }
    switch (cmd) {
      case "/SetContentsInfo":
        c.fileType = Integer.parseInt(String.valueOf(r.p("FileType")).replaceAll("\\D", "0"));
        fileInfo(r, c);
        c.viewerType = nz(r.p("ViewerType"));
        c.registered = true;
        sendXml(r, root, "Status", ok);
        break;
      case "/SetProductContents":
        if (st.pricePlan != 1) {
          fail(r, root, 30215, "price plan " + st.pricePlan + " does not allow contents for sale");
        } else {
          c.product = true;
          sendXml(r, root, "Status", ok);
        }
        break;
      case "/CancelContents":
        c.cancelled = true;
        st.contents.remove(c.keyId);
        sendXml(r, root, "Status", ok);
        break;
      case "/SetBookendViewContent":
        if (!st.viewerFiles.containsKey(String.valueOf(r.p("FileID")))) {
          fail(r, root, ok + 12, "file not converted: " + r.p("FileID"));
        } else {
          c.viewFileId = r.p("FileID");
          c.viewQueueId = r.p("QueueID");
          sendXml(r, root, "Status", ok);
        }
        break;
      default: // GetOwnerContentsInfo
        if ("1".equals(r.p("Type"))) {
          sendXml(r, root, "Status", ok, "Key", c.key);
        } else {
          String path = "/contents/" + c.keyId.substring(0, 2) + "/" + c.keyId;
          String base = "http://bookend-contents." + st.s3Host;
          sendXml(r, root, "Status", ok, "FileType", c.fileType, "Product", c.product,
              "Title", enc(c.title), "Author", enc(c.author), "Keywords", enc(c.keywords),
              "DistributorName", enc(c.distributorName), "DistributorURL", enc(c.distributorUrl),
              "FileSize", c.fileSize, "OriginalFileName", enc(c.originalFileName),
              "PageCount", c.pageCount, "CRC32", c.crc32, "ContentsURL", enc(base + path),
              "ThumbURL", enc(base + path + "_thumb"), "ViewerType", c.viewerType);
        }
    }
    return true;
  }

  private static void fileInfo(Req r, Content c) {
    c.fileSize = Long.parseLong(String.valueOf(r.p("FileSize")).replaceAll("\\D", "0"));
    c.pageCount = Integer.parseInt(String.valueOf(r.p("PageCount")).replaceAll("\\D", "0"));
    c.originalFileName = nz(r.p("OriginalFileName"));
    c.crc32 = nz(r.p("CRC32"));
  }

  static String nz(String s) {
    return s == null ? "" : s;
  }

  private static String enc(String s) {
    return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  /** JSON APIs under /BookEnd/owner/ that 002_net calls. */
  private void ownerJson(Req r, String cmd) throws IOException {
    Owner o = auth(r);
    if (o == null) {
      sendJson(r, obj("Status", 1, "StatusDescription", "authentication failed"));
      return;
    }
    Content c = ownContent(o, r.p("ContentID") != null ? r.p("ContentID") : r.p("ContentsID"));
    if (c == null) {
      sendJson(r, obj("Status", 2, "StatusDescription", "contents not found"));
      return;
    }
    if (cmd.endsWith("/key/v1/get")) {
      sendJson(r, obj("Status", 0, "EncryptionKey", c.key));
      return;
    }
    int page = Integer.parseInt(String.valueOf(r.p("Page")).replaceAll("\\D", "0"));
    if (cmd.endsWith("/delete")) {
      if (page > 0) {
        c.pages.remove(page);
      } else {
        c.pages.clear();
      }
    } else if (r.p("IndexData") != null) {
      byte[] z = Base64.getDecoder().decode(r.p("IndexData"));
      c.pages.put(page, new String(inflate(z), StandardCharsets.UTF_8));
    }
    sendJson(r, obj("Status", 0));
  }

  private static byte[] inflate(byte[] z) throws IOException {
    for (boolean nowrap : new boolean[] {false, true}) {
      try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(z), new Inflater(nowrap))) {
        return in.readAllBytes();
      } catch (IOException e) {
        // try the other format
      }
    }
    throw new IOException("IndexData is not deflate data");
  }

  // ---------------- storage ----------------

  private static String bucketOf(String type) {
    return "4".equals(type) ? "bookend-thumbs" : "2".equals(type) ? "bookend-socialdrm" : "bookend-contents";
  }

  private String sign(String verb, String contentType, String date, String amzHeaders, String bucket,
      String rawPath) throws IOException {
    String toSign = verb + "\n\n" + nz(contentType) + "\n" + nz(date) + "\n" + nz(amzHeaders) + "/" + bucket + rawPath;
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(st.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      return Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  /** GetAwsInfo: where to store, and the signature of the request the client is about to make. */
  private void awsInfo(Req r) throws IOException {
    String bucket = bucketOf(r.p("Type"));
    String hmac = "";
    if (!"false".equals(r.p("HMAC")) && r.p("Verb") != null && r.p("Path") != null) {
      hmac = sign(r.p("Verb"), r.p("Content-Type"), r.p("Date"), r.p("AwsHeaders"), bucket, r.p("Path"));
    }
    sendXml(r, "GetAwsInfo", "Status", 50000, "S3Host", st.s3Host, "AccessID", st.accessId,
        "HMAC", hmac, "BucketName", bucket);
  }

  private void storage(Req r, String bucket) throws IOException {
    String objKey = bucket + r.path;
    StoredObject so;
    synchronized (st) {
      so = st.objects.get(objKey);
    }
    String auth = r.header("Authorization");
    boolean signed = false;
    if (auth != null) {
      TreeMap<String, String> amz = new TreeMap<>();
      for (Map.Entry<String, List<String>> h : r.ex.getRequestHeaders().entrySet()) {
        if (h.getKey().toLowerCase().startsWith("x-amz-")) {
          amz.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
        }
      }
      StringBuilder ah = new StringBuilder();
      amz.forEach((k, v) -> ah.append(k).append(':').append(v).append('\n'));
      String expect = "AWS " + st.accessId + ":"
          + sign(r.method, r.header("Content-Type"), r.header("Date"), ah.toString(), bucket, r.rawPath);
      if (!expect.equals(auth)) {
        s3Error(r, 403, "SignatureDoesNotMatch");
        return;
      }
      signed = true;
    }
    switch (r.method) {
      case "PUT":
        if (!signed) {
          s3Error(r, 403, "AccessDenied");
          return;
        }
        StoredObject n = new StoredObject();
        n.data = r.body;
        n.contentType = r.header("Content-Type");
        n.publicRead = "public-read".equals(r.header("x-amz-acl"));
        synchronized (st) {
          st.objects.put(objKey, n);
        }
        r.ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(n.data)) + "\"");
        ContentServer.send(r.ex, 200, "text/plain", new byte[0]);
        return;
      case "GET":
      case "HEAD":
        if (so == null) {
          s3Error(r, 404, "NoSuchKey");
        } else if (!signed && !so.publicRead) {
          s3Error(r, 403, "AccessDenied");
        } else {
          ContentServer.send(r.ex, 200, so.contentType == null ? "application/octet-stream" : so.contentType, so.data);
        }
        return;
      case "DELETE":
        if (!signed) {
          s3Error(r, 403, "AccessDenied");
          return;
        }
        synchronized (st) {
          st.objects.remove(objKey);
        }
        ContentServer.send(r.ex, 204, "text/plain", new byte[0]);
        return;
      default:
        s3Error(r, 405, "MethodNotAllowed");
    }
  }

  private static void s3Error(Req r, int code, String err) throws IOException {
    ContentServer.send(r.ex, code, "application/xml",
        xml("Error", "Code", err, "Resource", r.path).getBytes(StandardCharsets.UTF_8));
  }

  // ---------------- search-index proxy ----------------

  @SuppressWarnings("unchecked")
  private void index(Req r) throws IOException {
    synchronized (st) {
      String id = r.p("contentId");
      switch (r.method) {
        case "POST": {
          Map<String, Object> data;
          try {
            data = (Map<String, Object>) ContentServer.parseJson(new String(r.body, StandardCharsets.UTF_8));
          } catch (RuntimeException e) {
            String head = new String(r.body, 0, Math.min(r.body.length, 60), StandardCharsets.UTF_8);
            sendJson(r, obj("status", "error", "desc", "request body is not JSON (" + e.getMessage() + "): " + head));
            return;
          }
          Object cid = data.get("content_id");
          Content c = cid == null ? null : st.contents.get(cid.toString());
          if (c == null) {
            sendJson(r, obj("status", "error", "desc", "unknown content_id " + cid));
            return;
          }
          boolean existed = st.indexData.put(c.keyId, data) != null;
          Object pages = data.get("pages");
          if (pages instanceof List) {
            for (Object p : (List<Object>) pages) {
              Map<String, Object> pm = (Map<String, Object>) p;
              c.pages.put(((Number) pm.getOrDefault("page", 0d)).intValue(), String.valueOf(pm.get("text")));
            }
          }
          sendJson(r, obj("status", "ok", "desc", existed ? "updated" : "created", "content_id", c.keyId));
          return;
        }
        case "GET":
          if (id == null || !st.indexData.containsKey(id)) {
            sendJson(r, obj("status", "error", "desc", "not found: " + id));
          } else {
            sendJson(r, obj("status", "ok", "desc", "", "data", st.indexData.get(id)));
          }
          return;
        case "DELETE":
          if (id == null || st.indexData.remove(id) == null) {
            sendJson(r, obj("status", "error", "desc", "not found: " + id));
          } else {
            Content c = st.contents.get(id);
            if (c != null) {
              c.pages.clear();
            }
            sendJson(r, obj("status", "ok", "desc", "deleted"));
          }
          return;
        default:
          sendJson(r, obj("status", "error", "desc", "method not allowed"));
      }
    }
  }

  // ---------------- viewer API ----------------

  private void viewer(Req r, String cmd) throws IOException {
    Map<String, String> form = new java.util.HashMap<>();
    r.params.forEach((k, v) -> form.put(k, v.isEmpty() ? "" : v.get(0)));
    byte[] file = null;
    String fileName = null;
    String ct = r.header("Content-Type");
    if (ct != null && ct.startsWith("multipart/form-data")) {
      for (Object[] part : multipart(r.body, ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"))) {
        if (part[1] != null) {
          file = (byte[]) part[2];
          fileName = (String) part[1];
        } else {
          form.put((String) part[0], new String((byte[]) part[2], StandardCharsets.UTF_8));
        }
      }
    }
    synchronized (st) {
      if (cmd.equals("Login")) {
        for (Owner o : st.owners.values()) {
          if (o.viewerEmail.equals(form.get("email_address")) && o.viewerPassword.equals(form.get("password"))) {
            String tok = Store.rnd(40);
            st.viewerTokens.put(tok, String.valueOf(o.id));
            sendJson(r, obj("status_code", 200, "description", "OK", "data", obj("first_name", o.login,
                "middle_name", "", "last_name", "", "role_id", 2, "user_id", String.valueOf(o.id),
                "access_token", tok, "email_address", o.viewerEmail)));
            return;
          }
        }
        sendJson(r, obj("status_code", 401, "description", "invalid email address or password"));
        return;
      }
      String owner = st.viewerTokens.get(String.valueOf(form.get("access_token")));
      if (owner == null) {
        sendJson(r, obj("status_code", 401, "description", "invalid access token"));
        return;
      }
      int ownerId = Integer.parseInt(owner);
      switch (cmd) {
        case "Logout":
          st.viewerTokens.remove(form.get("access_token"));
          sendJson(r, obj("status_code", 200, "description", "OK"));
          return;
        case "ConvertContent": {
          if (file == null) {
            sendJson(r, obj("status_code", 400, "description", "no file"));
            return;
          }
          ViewerFile vf = new ViewerFile();
          vf.fileId = Store.rnd(24);
          vf.queueId = String.valueOf(st.seq.getAndIncrement());
          vf.fileName = fileName;
          vf.ownerId = ownerId;
          vf.data = file;
          st.viewerFiles.put(vf.fileId, vf);
          sendJson(r, obj("status_code", 200, "description", "OK",
              "data", obj("file_name", fileName, "file_id", vf.fileId, "queue_id", vf.queueId)));
          return;
        }
        case "RegisterContent": {
          // converted on the owner's side (in-browser SDK): only made known here, no queue
          ViewerFile vf = new ViewerFile();
          vf.fileId = Store.rnd(24);
          vf.fileName = form.get("file_name");
          vf.ownerId = ownerId;
          st.viewerFiles.put(vf.fileId, vf);
          sendJson(r, obj("status_code", 200, "description", "OK",
              "data", obj("file_name", vf.fileName, "file_id", vf.fileId)));
          return;
        }
        case "GetConvertStatus": {
          List<Object> list = new ArrayList<>();
          for (String q : String.valueOf(form.get("queue_ids")).split(",")) {
            for (ViewerFile vf : st.viewerFiles.values()) {
              if (q.trim().equals(vf.queueId) && vf.ownerId == ownerId) {
                Map<String, Object> done = obj("status_code", 200, "description", "completed");
                list.add(obj("file_id", vf.fileId, "queue_id", vf.queueId, "extract_medium_size", done,
                    "extract_small_size", done, "extract_thumb_text", done));
              }
            }
          }
          sendJson(r, obj("status_code", 200, "description", "OK", "data", list));
          return;
        }
        case "Apikey":
          apikey(r, form, ownerId);
          return;
        default:
          sendJson(r, obj("status_code", 404, "description", "no such API " + cmd));
      }
    }
  }

  private void apikey(Req r, Map<String, String> form, int ownerId) throws IOException {
    switch (r.method) {
      case "GET": {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> k : st.viewerApiKeys.values()) {
          if (k.get("owner").equals(ownerId)) {
            list.add(view(k));
          }
        }
        sendJson(r, obj("status_code", 200, "description", "OK", "data", list));
        return;
      }
      case "POST": {
        ViewerFile vf = st.viewerFiles.get(String.valueOf(form.get("file_id")));
        if (vf == null || vf.ownerId != ownerId) {
          sendJson(r, obj("status_code", 404, "description", "file not found"));
          return;
        }
        Map<String, Object> k = obj("api_key", Store.rnd(32), "content_id", vf.fileId,
            "app_domain", Router.nz(form.get("domain")), "create_date", Store.now(),
            "content_name", vf.fileName, "owner", ownerId);
        st.viewerApiKeys.put((String) k.get("api_key"), k);
        sendJson(r, obj("status_code", 200, "description", "OK", "data", view(k)));
        return;
      }
      default: {
        Map<String, Object> k = st.viewerApiKeys.get(String.valueOf(form.get("api_key")));
        if (k == null || !k.get("owner").equals(ownerId)) {
          sendJson(r, obj("status_code", 404, "description", "api key not found"));
        } else if (r.method.equals("DELETE")) {
          st.viewerApiKeys.remove(k.get("api_key"));
          sendJson(r, obj("status_code", 200, "description", "OK"));
        } else {
          k.put("app_domain", Router.nz(form.get("domain")));
          sendJson(r, obj("status_code", 200, "description", "OK", "data", view(k)));
        }
      }
    }
  }

  private static Map<String, Object> view(Map<String, Object> k) {
    Map<String, Object> m = new java.util.LinkedHashMap<>(k);
    m.remove("owner");
    return m;
  }

  /** Parts of a multipart body as {name, filename or null, bytes}. */
  private static List<Object[]> multipart(byte[] body, String boundary) {
    List<Object[]> parts = new ArrayList<>();
    String s = new String(body, StandardCharsets.ISO_8859_1);
    String delim = "--" + boundary;
    int i = s.indexOf(delim);
    while (i >= 0) {
      int start = i + delim.length();
      if (s.startsWith("--", start)) {
        break;
      }
      int headEnd = s.indexOf("\r\n\r\n", start);
      int next = s.indexOf("\r\n" + delim, headEnd);
      if (headEnd < 0 || next < 0) {
        break;
      }
      String head = s.substring(start, headEnd);
      String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
      String fn = head.contains("filename=\"") ? head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
      parts.add(new Object[] {name, fn, s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1)});
      i = next + 2;
    }
    return parts;
  }
}
