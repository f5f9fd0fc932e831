// In-memory state of the content-server stand-in (replaces the outside server's database and
// object storage): owners, API keys, staff, NP users and sessions, tags, content groups,
// registered contents, social keys, one-time tokens, stored objects, index data, viewer files.
package com.miritor.stubs.content;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

final class Store {
  static final SecureRandom RND = new SecureRandom();
  private static final String ALNUM =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

  final String s3Host;
  final int pricePlan;
  final String accessId = rnd(20);
  final String secret = rnd(40);
  final AtomicInteger seq = new AtomicInteger(1);

  final Map<Integer, Owner> owners = new LinkedHashMap<>();
  final Map<String, Staff> staff = new LinkedHashMap<>();
  final Map<String, ApiKey> apiKeys = new LinkedHashMap<>();
  final Map<String, NpUser> npUsers = new LinkedHashMap<>();
  final Map<String, Session> sessions = new LinkedHashMap<>();
  final Map<String, TagData> tagData = new LinkedHashMap<>();
  final Map<String, Group> groups = new LinkedHashMap<>();
  final Map<String, Content> contents = new LinkedHashMap<>();
  final Map<String, SocialKey> socialKeys = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> tokens = new LinkedHashMap<>();
  final Map<String, StoredObject> objects = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> indexData = new LinkedHashMap<>();
  final Map<String, String> viewerTokens = new LinkedHashMap<>();
  final Map<String, ViewerFile> viewerFiles = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> viewerApiKeys = new LinkedHashMap<>();

  Store(String s3Host, int pricePlan) {
    this.s3Host = s3Host;
    this.pricePlan = pricePlan;
  }

  static String rnd(int n) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < n; i++) {
      sb.append(ALNUM.charAt(RND.nextInt(ALNUM.length())));
    }
    return sb.toString();
  }

  static String hex(int bytes) {
    byte[] b = new byte[bytes];
    RND.nextBytes(b);
    StringBuilder sb = new StringBuilder();
    for (byte x : b) {
      sb.append(String.format("%02x", x));
    }
    return sb.toString();
  }

  static String now() {
    return fmt("yyyy/MM/dd HH:mm:ss", new Date());
  }

  static String fmt(String pattern, Date d) {
    SimpleDateFormat f = new SimpleDateFormat(pattern);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(d);
  }

  /** Parses the date forms the clients send; null when unreadable. */
  static Date parseDate(String s) {
    if (s == null) {
      return null;
    }
    for (String p : new String[] {"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd", "yyyy-MM-dd"}) {
      try {
        SimpleDateFormat f = new SimpleDateFormat(p);
        f.setLenient(false);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(s.trim());
      } catch (Exception e) {
        // next pattern
      }
    }
    return null;
  }

  synchronized Owner createOwner(String login, String password, String apiKey) {
    Owner o = new Owner();
    o.id = seq.getAndIncrement();
    o.login = login;
    o.password = password;
    o.viewerEmail = login.contains("@") ? login : login + "@viewer.local";
    o.viewerPassword = rnd(12);
    owners.put(o.id, o);
    Staff root = new Staff();
    root.id = String.valueOf(seq.getAndIncrement());
    root.ownerId = o.id;
    root.loginId = login;
    root.password = password;
    root.name = login;
    root.staffRoleId = "1";
    root.restNpUserCreate = -1;
    staff.put(root.id, root);
    o.rootStaffId = root.id;
    ApiKey k = new ApiKey();
    k.key = apiKey != null ? apiKey : rnd(32);
    k.ownerId = o.id;
    k.staffId = root.id;
    apiKeys.put(k.key, k);
    System.out.println("content-server: owner " + login + " id=" + o.id + " apikey=" + k.key);
    return o;
  }

  synchronized Owner ownerByLogin(String login, String password) {
    for (Owner o : owners.values()) {
      if (o.login.equals(login) && o.password.equals(password)) {
        return o;
      }
    }
    return null;
  }

  synchronized Staff staffByLogin(String login, String password) {
    for (Staff s : staff.values()) {
      if (!s.deleted && s.loginId.equals(login) && s.password.equals(password)) {
        return s;
      }
    }
    return null;
  }

  static final class Owner {
    int id;
    String login;
    String password;
    String rootStaffId;
    String viewerEmail;
    String viewerPassword;
    final Map<String, String> authIdToUserId = new LinkedHashMap<>();
    final Map<String, String> customTokens = new LinkedHashMap<>();
  }

  static final class Staff {
    String id;
    int ownerId;
    String loginId;
    String password;
    String name;
    String staffRoleId;
    String webSiteHost;
    int restNpUserCreate;
    boolean deleted;
  }

  static final class ApiKey {
    String key;
    int ownerId;
    String staffId;
    String ip;
    String webSiteHost;
    int sessionMax = 5;
    int sessionMinutes = 1440;
  }

  static final class NpUser {
    String id;
    int ownerId;
    String staffId;
    String loginName;
    String password;
    String displayName;
    String created;
    String updated;
    int sessionMax;
    int sessionMinutes;
    final List<String> library = new ArrayList<>();
    final Map<String, String> downloads = new LinkedHashMap<>();
    final Map<String, String> downloadDates = new LinkedHashMap<>();
  }

  static final class Session {
    String id;
    String userId;
    Date expiry;
    long opened;
  }

  static final class TagData {
    String id;
    int type;
    String displayName;
    int ownerId;
    String contentGroupId;
    String created;
    String updated;
    final List<String> npUsers = new ArrayList<>();
    final List<String> staff = new ArrayList<>();
  }

  static final class Group {
    String id;
    int ownerId;
    String name;
    final Map<String, String> contents = new LinkedHashMap<>();
  }

  static final class Content {
    String keyId;
    int ownerId;
    String key;
    int fileType;
    String title = "";
    String author = "";
    String keywords = "";
    String distributorName = "";
    String distributorUrl = "";
    String description = "";
    String toc = "";
    final String[] params = {"", "", "", "", ""};
    boolean product;
    boolean drm = true;
    boolean registered;
    boolean cancelled;
    boolean deleted;
    long fileSize;
    int pageCount;
    String originalFileName = "";
    String crc32 = "";
    String viewerType = "";
    String viewFileId;
    String viewQueueId;
    String baseKeyId;
    String created = now();
    final List<String> revisions = new ArrayList<>();
    final Map<Integer, String> pages = new LinkedHashMap<>();
  }

  static final class SocialKey {
    String key;
    int ownerId;
    int contentType;
    int processType;
    String fileName;
    String zipEncode = "";
    String processParam = "";
    String contentInfo = "";
    long fileSize;
    boolean ready;
  }

  static final class StoredObject {
    byte[] data;
    String contentType;
    boolean publicRead;
  }

  static final class ViewerFile {
    String fileId;
    String queueId;
    String fileName;
    int ownerId;
    byte[] data;
  }
}
