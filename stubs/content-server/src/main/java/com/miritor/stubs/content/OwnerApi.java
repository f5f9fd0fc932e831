// Stand-in for the Bookend owner API that 001_system calls through RequestUtil
// (bookend.api.base-url = http://HOST:PORT/BookEnd): NP users and sessions, staff, API keys,
// tags, content groups, content info and search, revisions, library/download ids and one-time
// tokens. JSON answers carry Status 0 on success; XML answers carry the per-call codes.
package com.miritor.stubs.content;

import static com.miritor.stubs.content.ContentServer.obj;
import static com.miritor.stubs.content.Router.nz;
import static com.miritor.stubs.content.Router.sendJson;
import static com.miritor.stubs.content.Router.sendXml;

import com.miritor.stubs.content.ContentServer.RawXml;
import com.miritor.stubs.content.ContentServer.Req;
import com.miritor.stubs.content.Store.ApiKey;
import com.miritor.stubs.content.Store.Content;
import com.miritor.stubs.content.Store.Group;
import com.miritor.stubs.content.Store.NpUser;
import com.miritor.stubs.content.Store.Owner;
import com.miritor.stubs.content.Store.Session;
import com.miritor.stubs.content.Store.Staff;
import com.miritor.stubs.content.Store.TagData;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OwnerApi {
  private final Store st;

  OwnerApi(Store st) {
    this.st = st;
  }

  private static void err(Req r, int status, String desc) throws IOException {
    sendJson(r, obj("Status", status, "StatusDescription", desc));
  }

  private static void xerr(Req r, String root, int status, String desc) throws IOException {
    sendXml(r, root, "Status", status, "StatusDescription", desc);
  }

  private Owner owner(Req r) {
    return st.ownerByLogin(nz(r.p("OwnerLoginName")), nz(r.p("OwnerPassword")));
  }

  boolean handle(Req r, String cmd) throws IOException {
    switch (cmd) {
      case "/owner/user/id/v1/get": userId(r); return true;
      case "/cloudlib/api/v1.0/GetDownloadID": downloadIds(r); return true;
      case "/api/v1.0/AddUserWebLibraryContents": addToLibrary(r); return true;
      case "/RequestCustomAuthToken": customToken(r); return true;
      case "/owner/apikey/v1/create": createApiKey(r); return true;
      case "/owner/apikey/v1/update": updateApiKey(r); return true;
      case "/owner/contentgroup/v1/create":
      case "/owner/contentgroup/v1/update":
      case "/owner/contentgroup/v1/getList":
      case "/owner/contentgroup/content/v1/add":
      case "/owner/contentgroup/content/v1/update":
      case "/owner/contentgroup/content/v1/getList":
        groups(r, cmd);
        return true;
      case "/owner/revision/v1/add": revision(r); return true;
      default:
        break;
    }
    if (!cmd.startsWith("/owner/") && !cmd.startsWith("/onetime/")) {
      return false;
    }
    ApiKey key = r.p("APIKey") == null ? null : st.apiKeys.get(r.p("APIKey"));
    if (key == null) {
      err(r, 1, "invalid APIKey");
      return true;
    }
    Owner o = st.owners.get(key.ownerId);
    switch (cmd) {
      case "/owner/npuser/v1/authenticate": {
        for (NpUser u : st.npUsers.values()) {
          if (u.ownerId == o.id && u.loginName.equals(r.p("LoginName")) && u.password.equals(r.p("Password"))) {
            sendJson(r, obj("Status", 0, "NPUser", npUser(u)));
            return true;
          }
        }
        err(r, 11, "login name or password is wrong");
        return true;
      }
      case "/owner/npuser/v1/create": {
        Staff s = st.staff.get(key.staffId);
        if (r.p("LoginName") == null || r.p("Password") == null) {
          err(r, 13, "LoginName and Password are required");
          return true;
        }
        for (NpUser u : st.npUsers.values()) {
          if (u.ownerId == o.id && u.loginName.equals(r.p("LoginName"))) {
            err(r, 14, "login name already exists");
            return true;
          }
        }
        if (s != null && s.restNpUserCreate == 0) {
          err(r, 15, "no NP users left to create for this staff");
          return true;
        }
        if (s != null && s.restNpUserCreate > 0) {
          s.restNpUserCreate--;
        }
        NpUser u = new NpUser();
        u.id = String.valueOf(st.seq.getAndIncrement());
        u.ownerId = o.id;
        u.staffId = key.staffId;
        u.loginName = r.p("LoginName");
        u.password = r.p("Password");
        u.displayName = nz(r.p("DisplayName"));
        u.created = Store.now();
        u.updated = u.created;
        st.npUsers.put(u.id, u);
        sendJson(r, obj("Status", 0, "NPUser", npUser(u)));
        return true;
      }
      case "/owner/staff/v1/create": {
        Staff s = new Staff();
        s.id = String.valueOf(st.seq.getAndIncrement());
        s.ownerId = o.id;
        s.loginId = nz(r.p("LoginIDPrefix")) + s.id;
        s.password = Store.rnd(10);
        s.name = nz(r.p("Name"));
        s.staffRoleId = nz(r.p("StaffRoleID"));
        s.webSiteHost = r.p("WebSiteHost");
        s.restNpUserCreate = Integer.parseInt(nz(r.p("NPUserCreateCount")).replaceAll("\\D", "").isEmpty()
            ? "0" : r.p("NPUserCreateCount").replaceAll("\\D", ""));
        st.staff.put(s.id, s);
        sendJson(r, obj("Status", 0, "Staff", staff(s), "DefaultPassword", s.password));
        return true;
      }
      case "/owner/staff/v1/getList": {
        List<Object> list = new ArrayList<>();
        st.staff.values().stream().filter(s -> s.ownerId == o.id && !s.deleted).forEach(s -> list.add(staff(s)));
        sendJson(r, obj("Status", 0, "Staffs", list));
        return true;
      }
      case "/owner/nptag/data/v1/create": {
        Group g = r.p("ContentGroupID") == null ? null : st.groups.get(r.p("ContentGroupID"));
        if (g == null || g.ownerId != o.id) {
          err(r, 12, "content group not found: " + r.p("ContentGroupID"));
          return true;
        }
        TagData t = new TagData();
        t.id = String.valueOf(st.seq.getAndIncrement());
        t.type = Integer.parseInt(nz(r.p("Type")).isEmpty() ? "2" : r.p("Type"));
        t.displayName = nz(r.p("DisplayName"));
        t.ownerId = o.id;
        t.contentGroupId = g.id;
        t.created = Store.now();
        t.updated = t.created;
        st.tagData.put(t.id, t);
        sendJson(r, obj("Status", 0, "NPTagData", tag(t)));
        return true;
      }
      case "/onetime/token/v1/create": {
        Content c = content(o, r.p("ContentsID"));
        if (c == null || c.deleted) {
          err(r, 12, "contents not found: " + r.p("ContentsID"));
          return true;
        }
        Date exp = Store.parseDate(r.p("ExpiryDate"));
        if (r.p("ExpiryDate") != null && (exp == null || exp.before(new Date()))) {
          err(r, 13, "invalid ExpiryDate");
          return true;
        }
        Map<String, String> viewer = new LinkedHashMap<>();
        if (r.p("WebSiteHost") != null) {
          viewer.put("WebSiteHost", r.p("WebSiteHost"));
        }
        if (r.p("Printable") != null) {
          viewer.put("Printable", r.p("Printable"));
        }
        Map<String, Object> t = obj("tokenID", Store.rnd(40), "ownerID", o.id, "contentsID", c.keyId,
            "tokenType", Integer.parseInt(nz(r.p("TokenType")).isEmpty() ? "1" : r.p("TokenType")),
            "numOfAccess", Integer.parseInt(nz(r.p("NumOfAccess")).isEmpty() ? "0" : r.p("NumOfAccess")),
            "accessed", "0", "viewerSetting", viewer, "licenseSettingId", "",
            "updated", Store.now(), "created", Store.now(),
            "expiryDate", exp == null ? null : Store.fmt("yyyy/MM/dd HH:mm:ss", exp));
        st.tokens.put((String) t.get("tokenID"), t);
        sendJson(r, obj("Status", 0, "TokenInfo", t));
        return true;
      }
      default:
        break;
    }
    if (cmd.startsWith("/owner/npuser/session/")) {
      session(r, cmd, o);
      return true;
    }
    if (cmd.startsWith("/owner/npuser/")) {
      String id = r.p("NPUserID") != null ? r.p("NPUserID") : r.p("BookendUserID");
      NpUser u = id == null ? null : st.npUsers.get(id);
      if (u == null || u.ownerId != o.id) {
        err(r, 12, "NP user not found: " + id);
      } else if (cmd.equals("/owner/npuser/v1/delete")) {
        st.npUsers.remove(u.id);
        st.sessions.values().removeIf(s -> s.userId.equals(u.id));
        sendJson(r, obj("Status", 0));
      } else {
        if (cmd.equals("/owner/npuser/v1/update")) {
          if (r.p("LoginName") != null) {
            u.loginName = r.p("LoginName");
          }
          if (r.p("Password") != null) {
            u.password = r.p("Password");
          }
          if (r.p("DisplayName") != null) {
            u.displayName = r.p("DisplayName");
          }
          if (r.p("SessionMaxCount") != null) {
            u.sessionMax = Integer.parseInt(r.p("SessionMaxCount"));
          }
          if (r.p("SessionAvailableMinutes") != null) {
            u.sessionMinutes = Integer.parseInt(r.p("SessionAvailableMinutes"));
          }
          if ("true".equals(r.p("UseAPIKeySessionSetting"))) {
            u.sessionMax = 0;
            u.sessionMinutes = 0;
          }
          u.updated = Store.now();
        }
        sendJson(r, obj("Status", 0, "NPUser", npUser(u)));
      }
      return true;
    }
    if (cmd.startsWith("/owner/staff/")) {
      Staff s = r.p("StaffID") == null ? null : st.staff.get(r.p("StaffID"));
      if (s == null || s.ownerId != o.id || s.deleted || s.id.equals(o.rootStaffId)) {
        err(r, 12, "staff not found: " + r.p("StaffID"));
      } else if (cmd.equals("/owner/staff/v1/delete")) {
        s.deleted = true;
        st.apiKeys.values().removeIf(k -> k.staffId.equals(s.id));
        sendJson(r, obj("Status", 0));
      } else {
        if (r.p("Name") != null) {
          s.name = r.p("Name");
        }
        if (r.p("StaffRoleID") != null) {
          s.staffRoleId = r.p("StaffRoleID");
        }
        if (r.p("NPUserCreateCount") != null) {
          s.restNpUserCreate = Integer.parseInt(r.p("NPUserCreateCount"));
        }
        sendJson(r, obj("Status", 0, "Staff", staff(s)));
      }
      return true;
    }
    if (cmd.startsWith("/owner/nptag/")) {
      TagData t = r.p("NPTagDataID") == null ? null : st.tagData.get(r.p("NPTagDataID"));
      if (t == null || t.ownerId != o.id) {
        err(r, 12, "tag data not found: " + r.p("NPTagDataID"));
        return true;
      }
      switch (cmd) {
        case "/owner/nptag/tag/v1/tag":
        case "/owner/nptag/tag/v1/untag": {
          boolean tagIt = cmd.endsWith("/tag");
          String user = r.p("NPUserID");
          String sid = r.p("StaffID");
          if (user != null && (!st.npUsers.containsKey(user) || st.npUsers.get(user).ownerId != o.id)
              || sid != null && (!st.staff.containsKey(sid) || st.staff.get(sid).ownerId != o.id)
              || user == null && sid == null) {
            err(r, 12, "NP user or staff not found");
            return true;
          }
          List<String> list = user != null ? t.npUsers : t.staff;
          String id = user != null ? user : sid;
          list.remove(id);
          if (tagIt) {
            list.add(id);
          }
          sendJson(r, obj("Status", 0));
          return true;
        }
        case "/owner/nptag/data/v1/delete":
          st.tagData.remove(t.id);
          sendJson(r, obj("Status", 0));
          return true;
        case "/owner/nptag/data/v1/update":
          if (r.p("DisplayName") != null) {
            t.displayName = r.p("DisplayName");
          }
          t.updated = Store.now();
          sendJson(r, obj("Status", 0, "NPTagData", tag(t)));
          return true;
        default:
          sendJson(r, obj("Status", 0, "NPTagData", tag(t)));
          return true;
      }
    }
    switch (cmd) {
      case "/owner/content/info/v3/get":
      case "/owner/content/info/v2/update":
      case "/owner/content/v1/delete": {
        String id = r.p("KeyID") != null ? r.p("KeyID") : r.p("ContentID");
        Content c = content(o, id);
        if (c == null) {
          err(r, 12, "contents not found: " + id);
        } else if (cmd.endsWith("/delete")) {
          c.deleted = true;
          st.indexData.remove(c.keyId);
          sendJson(r, obj("Status", 0));
        } else if (cmd.endsWith("/update")) {
          c.title = r.p("Title") != null ? r.p("Title") : c.title;
          c.author = r.p("Author") != null ? r.p("Author") : c.author;
          String[] names = {"DistributorName", "Description", "TOC", "Keywords"};
          for (String n : names) {
            if (r.params.containsKey(n)) {
              String v = nz(r.p(n));
              switch (n) {
                case "DistributorName": c.distributorName = v; break;
                case "Description": c.description = v; break;
                case "TOC": c.toc = v; break;
                default: c.keywords = v;
              }
            }
          }
          for (int i = 0; i < 5; i++) {
            if (r.params.containsKey("Param" + (i + 1))) {
              c.params[i] = nz(r.p("Param" + (i + 1)));
            }
          }
          sendJson(r, obj("Status", 0));
        } else {
          sendJson(r, obj("Status", 0, "Content", obj("ownerId", c.ownerId, "keyId", c.keyId,
              "title", c.title, "author", c.author, "distributorName", c.distributorName,
              "keywords", c.keywords, "deleteFlag", c.deleted, "fileType", String.valueOf(c.fileType)),
              "Toc", c.toc, "Description", c.description, "Param1", c.params[0], "Param2", c.params[1],
              "Param3", c.params[2], "Param4", c.params[3], "Param5", c.params[4]));
        }
        return true;
      }
      case "/owner/es_content_info/v3/search":
      case "/owner/es_content_info/v2/search":
      case "/owner/es_content_pages/v2/search":
        search(r, cmd, o);
        return true;
      default:
        err(r, 404, "no such API " + cmd);
        return true;
    }
  }

  private Content content(Owner o, String id) {
    Content c = id == null ? null : st.contents.get(id);
    return c != null && c.ownerId == o.id && c.registered ? c : null;
  }

  private static Map<String, Object> npUser(NpUser u) {
    return obj("id", u.id, "staffId", u.staffId, "loginName", u.loginName, "displayName", u.displayName,
        "updated", u.updated, "created", u.created);
  }

  private static Map<String, Object> staff(Staff s) {
    return obj("id", s.id, "ownerId", s.ownerId, "loginId", s.loginId, "name", s.name,
        "staffRoleId", s.staffRoleId, "restNPUserCreate", s.restNpUserCreate);
  }

  private static Map<String, Object> tag(TagData t) {
    return obj("id", t.id, "type", t.type, "displayName", t.displayName, "updated", t.updated,
        "created", t.created, "ownerId", t.ownerId, "contentGroupId", t.contentGroupId);
  }

  private void session(Req r, String cmd, Owner o) throws IOException {
    Date now = new Date();
    st.sessions.values().removeIf(s -> s.expiry.before(now));
    ApiKey key = st.apiKeys.get(r.p("APIKey"));
    if (cmd.endsWith("/open")) {
      // NPUserID is the caller's key for the session holder (the app sends its own per-user key);
      // an NP user's own session limits apply only when it names one.
      String holder = r.p("NPUserID");
      NpUser u = holder == null ? null : st.npUsers.get(holder);
      if (holder == null || u != null && u.ownerId != o.id) {
        err(r, 12, "NP user not found: " + holder);
        return;
      }
      int max = u != null && u.sessionMax > 0 ? u.sessionMax : key.sessionMax;
      int minutes = u != null && u.sessionMinutes > 0 ? u.sessionMinutes : key.sessionMinutes;
      List<Session> mine = new ArrayList<>();
      st.sessions.values().stream().filter(s -> s.userId.equals(holder)).forEach(mine::add);
      mine.sort(Comparator.comparingLong(s -> s.opened));
      boolean deleted = false;
      while (max > 0 && mine.size() >= max) {
        st.sessions.remove(mine.remove(0).id);
        deleted = true;
      }
      Session s = new Session();
      s.id = Store.rnd(32);
      s.userId = holder;
      s.opened = System.nanoTime();
      s.expiry = new Date(now.getTime() + minutes * 60000L);
      st.sessions.put(s.id, s);
      sendJson(r, obj("Status", 0, "Session", session(s, deleted)));
      return;
    }
    Session s = r.p("SessionID") == null ? null : st.sessions.get(r.p("SessionID"));
    NpUser u = s == null ? null : st.npUsers.get(s.userId);
    if (s == null || u != null && u.ownerId != o.id) {
      err(r, 21, "session not found or expired");
    } else if (cmd.endsWith("/close")) {
      st.sessions.remove(s.id);
      sendJson(r, obj("Status", 0));
    } else {
      sendJson(r, obj("Status", 0, "Session", session(s, false)));
    }
  }

  private static Map<String, Object> session(Session s, boolean deletedOldest) {
    return obj("id", s.id, "userId", s.userId, "expiryDate", Store.fmt("yyyy/MM/dd HH:mm:ss", s.expiry),
        "deletedOldestSession", deletedOldest);
  }

  // ---------- search over registered content info (and indexed page text) ----------

  private static final Pattern PAIR =
      Pattern.compile("\"?([A-Za-z_0-9]+)\"?\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}]*)");

  private void search(Req r, String cmd, Owner o) throws IOException {
    boolean pages = cmd.contains("es_content_pages");
    List<Content> hits = new ArrayList<>();
    List<String> ids = split(r.p("ContentsID"));
    List<String> groupIds = split(r.p("GroupID"));
    Date to = Store.parseDate(r.p("PublishDateTo"));
    Map<String, String> query = new LinkedHashMap<>();
    Matcher m = PAIR.matcher(nz(r.p("Query")));
    while (m.find()) {
      String v = m.group(3) != null ? m.group(3) : m.group(2).trim();
      if (!v.isEmpty()) {
        query.put(m.group(1).toLowerCase(Locale.ROOT), v.toLowerCase(Locale.ROOT));
      }
    }
    String fullText = pages ? r.p("Query") : r.p("FullTextQuery");
    for (Content c : st.contents.values()) {
      if (c.ownerId != o.id || !c.registered || c.deleted) {
        continue;
      }
      if (!ids.isEmpty() && !ids.contains(c.keyId)) {
        continue;
      }
      if (!groupIds.isEmpty()) {
        boolean in = false;
        for (String gid : groupIds) {
          Group g = st.groups.get(gid);
          if (g != null && g.ownerId == o.id && g.contents.containsKey(c.keyId)) {
            Date pub = Store.parseDate(g.contents.get(c.keyId));
            in |= to == null || pub == null || !pub.after(to);
          }
        }
        if (!in) {
          continue;
        }
      }
      Map<String, String> f = fields(c);
      boolean ok = true;
      for (Map.Entry<String, String> q : query.entrySet()) {
        if (q.getKey().equals("all")) {
          ok &= f.values().stream().anyMatch(v -> v.toLowerCase(Locale.ROOT).contains(q.getValue()));
        } else {
          String v = f.get(q.getKey());
          ok &= v != null && v.toLowerCase(Locale.ROOT).contains(q.getValue());
        }
      }
      if (ok && fullText != null && !fullText.isEmpty() && !fullText.equals("{}")) {
        String needle = fullText.toLowerCase(Locale.ROOT);
        ok = c.pages.values().stream().anyMatch(t -> t.toLowerCase(Locale.ROOT).contains(needle))
            || f.values().stream().anyMatch(v -> v.toLowerCase(Locale.ROOT).contains(needle));
      }
      if (ok) {
        hits.add(c);
      }
    }
    String sort = nz(r.p("SortFields")).toLowerCase(Locale.ROOT);
    Comparator<Content> cmp = Comparator.comparing(c -> nz(fields(c).getOrDefault(sort, c.created)));
    hits.sort("desc".equals(r.p("SortOrder")) ? cmp.reversed() : cmp);
    int from = Math.max(0, parse(r.p("From"), 0));
    int size = parse(r.p("MaxSize"), 20);
    List<Object> result = new ArrayList<>();
    for (int i = from; i < hits.size() && i < from + size; i++) {
      Content c = hits.get(i);
      Map<String, String> f = fields(c);
      if (pages) {
        result.add(obj("content_id", c.keyId, "title", c.title, "file_type", c.fileType));
      } else {
        result.add(obj("content_id", c.keyId, "title", c.title, "author", c.author, "toc", c.toc,
            "description", c.description, "publisher", c.distributorName, "param1", f.get("param1"),
            "param2", f.get("param2"), "param3", f.get("param3"), "param4", f.get("param4"),
            "param5", f.get("param5"), "keywords", c.keywords));
      }
    }
    sendJson(r, obj("Status", 0, "total", hits.size(), "result", result));
  }

  private static Map<String, String> fields(Content c) {
    Map<String, String> f = new LinkedHashMap<>();
    f.put("title", c.title);
    f.put("author", c.author);
    f.put("keywords", c.keywords);
    f.put("publisher", c.distributorName);
    f.put("distributor_name", c.distributorName);
    f.put("description", c.description);
    f.put("toc", c.toc);
    for (int i = 0; i < 5; i++) {
      f.put("param" + (i + 1), c.params[i]);
    }
    f.put("content_id", c.keyId);
    f.put("created", c.created);
    return f;
  }

  private static List<String> split(String s) {
    List<String> l = new ArrayList<>();
    if (s != null) {
      Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).forEach(l::add);
    }
    return l;
  }

  private static int parse(String s, int def) {
    try {
      return Integer.parseInt(s);
    } catch (Exception e) {
      return def;
    }
  }

  // ---------- XML calls authenticated by owner or staff login ----------

  private void userId(Req r) throws IOException {
    Owner o = owner(r);
    String root = "GetUserID";
    if (o == null) {
      xerr(r, root, 82011, "authentication failed");
      return;
    }
    String auth = r.p("AuthID");
    String id = auth == null ? null : o.authIdToUserId.get(auth);
    if (id != null) {
      sendXml(r, root, "Status", 82000, "UserID", id);
    } else if (auth != null && "true".equals(r.p("Create"))) {
      id = String.valueOf(st.seq.getAndIncrement());
      o.authIdToUserId.put(auth, id);
      NpUser u = new NpUser();
      u.id = id;
      u.ownerId = o.id;
      u.staffId = o.rootStaffId;
      u.loginName = auth;
      u.password = Store.rnd(16);
      u.displayName = auth;
      u.created = Store.now();
      u.updated = u.created;
      st.npUsers.put(id, u);
      sendXml(r, root, "Status", 82001, "UserID", id);
    } else {
      xerr(r, root, 82012, "auth id does not exist");
    }
  }

  private NpUser ownUser(Owner o, String id) {
    NpUser u = id == null ? null : st.npUsers.get(id);
    return u != null && u.ownerId == o.id ? u : null;
  }

  private void addToLibrary(Req r) throws IOException {
    Owner o = owner(r);
    String root = "AddUserWebLibraryContents";
    NpUser u = o == null ? null : ownUser(o, r.p("UserID"));
    Content c = o == null ? null : content(o, r.p("ContentsID"));
    if (o == null) {
      xerr(r, root, 80011, "authentication failed");
    } else if (u == null || c == null || c.deleted) {
      xerr(r, root, 80012, "user or contents not found");
    } else {
      String dl = u.downloads.get(c.keyId);
      if (dl == null || "true".equals(r.p("DuplicateContents"))) {
        dl = Store.rnd(24);
        u.downloads.put(c.keyId, dl);
        u.downloadDates.put(dl, Store.fmt("yyyy-MM-dd HH:mm:ss", new Date()));
        u.library.add(dl);
      }
      sendXml(r, root, "Status", 80000, "DownloadID", dl);
    }
  }

  private void downloadIds(Req r) throws IOException {
    Owner o = owner(r);
    String root = "GetDownloadID";
    NpUser u = o == null ? null : ownUser(o, r.p("UserID"));
    if (o == null) {
      xerr(r, root, 86411, "authentication failed");
    } else if (u == null) {
      xerr(r, root, 86412, "user not found");
    } else {
      StringBuilder sb = new StringBuilder();
      String dl = u.downloads.get(nz(r.p("ContentsID")));
      if (dl != null) {
        sb.append("<Download><DownloadID>").append(dl).append("</DownloadID><DownloadDate>")
            .append(u.downloadDates.get(dl)).append("</DownloadDate></Download>");
      }
      sendXml(r, root, "Status", 86400, "DownloadList", new RawXml(sb.toString()));
    }
  }

  private void customToken(Req r) throws IOException {
    Owner o = owner(r);
    String root = "RequestCustomAuthToken";
    if (o == null) {
      xerr(r, root, 46011, "authentication failed");
    } else if (r.p("AuthID") == null) {
      xerr(r, root, 46013, "AuthID is required");
    } else {
      String token = Store.rnd(40);
      o.customTokens.put(token, r.p("AuthID") + "\t" + nz(r.p("AuthName")));
      sendXml(r, root, "Status", 46000, "Token", token);
    }
  }

  private void createApiKey(Req r) throws IOException {
    Staff s = st.staffByLogin(nz(r.p("StaffLoginName")), nz(r.p("StaffPassword")));
    if (s == null) {
      xerr(r, "CreateApiKey", 31111, "authentication failed");
      return;
    }
    ApiKey k = new ApiKey();
    k.key = Store.rnd(32);
    k.ownerId = s.ownerId;
    k.staffId = s.id;
    k.ip = r.p("IPAddress");
    k.webSiteHost = s.webSiteHost;
    if (r.p("NPUserDefaultSessionMaxCount") != null) {
      k.sessionMax = Integer.parseInt(r.p("NPUserDefaultSessionMaxCount"));
    }
    if (r.p("NPUserDefaultSessionAvailableMinutes") != null) {
      k.sessionMinutes = Integer.parseInt(r.p("NPUserDefaultSessionAvailableMinutes"));
    }
    st.apiKeys.put(k.key, k);
    sendXml(r, "CreateApiKey", "Status", 31100, "APIKey", k.key);
  }

  private void updateApiKey(Req r) throws IOException {
    Staff s = st.staffByLogin(nz(r.p("StaffLoginName")), nz(r.p("StaffPassword")));
    ApiKey k = r.p("APIKey") == null ? null : st.apiKeys.get(r.p("APIKey"));
    if (s == null || k == null || k.ownerId != s.ownerId) {
      xerr(r, "UpdateApiKey", s == null ? 32111 : 32112, s == null ? "authentication failed" : "APIKey not found");
      return;
    }
    if (r.p("NPUserDefaultSessionMaxCount") != null) {
      k.sessionMax = Integer.parseInt(r.p("NPUserDefaultSessionMaxCount"));
    }
    if (r.p("NPUserDefaultSessionAvailableMinutes") != null) {
      k.sessionMinutes = Integer.parseInt(r.p("NPUserDefaultSessionAvailableMinutes"));
    }
    if (r.p("IPAddress") != null) {
      k.ip = r.p("IPAddress");
    }
    if (r.p("WebSiteHost") != null) {
      k.webSiteHost = r.p("WebSiteHost");
    }
    sendXml(r, "UpdateApiKey", "Status", 32100);
  }

  private void groups(Req r, String cmd) throws IOException {
    Owner o = owner(r);
    String root;
    int base;
    switch (cmd) {
      case "/owner/contentgroup/v1/create": root = "CreateContentsGroup"; base = 88000; break;
      case "/owner/contentgroup/v1/update": root = "UpdateContentsGroup"; base = 88100; break;
      case "/owner/contentgroup/v1/getList": root = "GetContentsGroupList"; base = 88400; break;
      case "/owner/contentgroup/content/v1/add": root = "AddContentsToContentsGroup"; base = 88200; break;
      case "/owner/contentgroup/content/v1/update": root = "UpdateContentsOfContentsGroup"; base = 88300; break;
      default: root = "GetContentsOfContentsGroupList"; base = 88500;
    }
    if (o == null) {
      xerr(r, root, base + 11, "authentication failed");
      return;
    }
    if (base == 88000) {
      if (r.p("GroupName") == null) {
        xerr(r, root, 88013, "GroupName is required");
        return;
      }
      Group g = new Group();
      g.id = String.valueOf(st.seq.getAndIncrement());
      g.ownerId = o.id;
      g.name = r.p("GroupName");
      st.groups.put(g.id, g);
      sendXml(r, root, "Status", 88000, "ContentsGroupID", g.id);
      return;
    }
    if (base == 88400) {
      StringBuilder sb = new StringBuilder();
      for (Group g : st.groups.values()) {
        if (g.ownerId == o.id) {
          sb.append("<ContentsGroup><GroupName>").append(ContentServer.esc(g.name))
              .append("</GroupName><ContentsGroupID>").append(g.id).append("</ContentsGroupID></ContentsGroup>");
        }
      }
      sendXml(r, root, "Status", 88400, "GroupList", new RawXml(sb.toString()));
      return;
    }
    Group g = r.p("GroupID") == null ? null : st.groups.get(r.p("GroupID"));
    if (g == null || g.ownerId != o.id) {
      xerr(r, root, base + 12, "contents group not found: " + r.p("GroupID"));
      return;
    }
    boolean delete = "true".equals(r.p("Delete"));
    if (base == 88100) {
      if (delete) {
        st.groups.remove(g.id);
      } else if (r.p("GroupName") != null) {
        g.name = r.p("GroupName");
      }
      sendXml(r, root, "Status", 88100);
      return;
    }
    if (base == 88500) {
      StringBuilder sb = new StringBuilder();
      for (String id : g.contents.keySet()) {
        Content c = st.contents.get(id);
        if (c != null && !c.deleted) {
          sb.append("<Contents><ContentsTitle>").append(ContentServer.esc(c.title))
              .append("</ContentsTitle><ContentsID>").append(c.keyId).append("</ContentsID><Type>")
              .append(c.fileType).append("</Type></Contents>");
        }
      }
      sendXml(r, root, "Status", 88500, "ContentsList", new RawXml(sb.toString()));
      return;
    }
    Content c = content(o, r.p("ContentsID"));
    if (c == null) {
      xerr(r, root, base + 13, "contents not found: " + r.p("ContentsID"));
      return;
    }
    boolean in = g.contents.containsKey(c.keyId);
    if (base == 88200) {
      if (in) {
        xerr(r, root, 88214, "contents already in the group");
      } else {
        g.contents.put(c.keyId, r.p("PublishDate"));
        sendXml(r, root, "Status", 88200);
      }
    } else if (!in) {
      xerr(r, root, 88314, "contents not in the group");
    } else {
      if (delete) {
        g.contents.remove(c.keyId);
      } else if (r.p("PublishDate") != null) {
        g.contents.put(c.keyId, r.p("PublishDate"));
      }
      sendXml(r, root, "Status", 88300);
    }
  }

  private void revision(Req r) throws IOException {
    Owner o = owner(r);
    String root = "AddContentsNewRevision";
    Content base = o == null ? null : content(o, r.p("BaseContentsID"));
    Content next = o == null ? null : content(o, r.p("NewContentsID"));
    if (o == null) {
      xerr(r, root, 93111, "authentication failed");
    } else if (base == null || next == null || base == next) {
      xerr(r, root, 93112, "contents not found");
    } else if (base.revisions.contains(next.keyId)) {
      xerr(r, root, 93114, "revision already added");
    } else {
      base.revisions.add(next.keyId);
      sendXml(r, root, "Status", 93100);
    }
  }
}
