/*
 * Wraps a remote content-library HTTP API as a Spring service. Each public method builds a list of
 * name/value pairs and posts it through the injected RequestUtil, then hands the HttpResponse to a
 * private parser. Most calls put the parameters in a query string with a null body; a few send a
 * UTF-8 or default-charset form body instead. Two response formats are handled. JSON bodies are
 * read field by field with JsonPath through readData, and a Status of 0 means success. XML bodies
 * are read with JAXB, DOM or XMLResponseParser, and each operation has its own numeric success
 * code. Transport or parse failures become ApplicationException with ERR_INTERNAL_SERVER, and a
 * non-200 HTTP status or a failing Status becomes ERR_BOOKEND carrying the server's description or
 * raw body. The class keeps no mutable state beyond the injected RequestUtil, so calls are
 * independent and need no particular order.
 */
package com.miritor.system.bookend.api;

import com.jayway.jsonpath.JsonPath;
import com.miritor.system.bookend.api.model.AddUserWebLibraryContentResponse;
import com.miritor.system.bookend.api.model.AppAuthTokenResponse;
import com.miritor.system.bookend.api.model.BeAddContentsNewRevision;
import com.miritor.system.bookend.api.model.BeContentDetail;
import com.miritor.system.bookend.api.model.BeContentFullTExtSearchPaging;
import com.miritor.system.bookend.api.model.BeContentInfoSearch;
import com.miritor.system.bookend.api.model.BeContentList;
import com.miritor.system.bookend.api.model.BeContentPaging;
import com.miritor.system.bookend.api.model.BeCreateGroup;
import com.miritor.system.bookend.api.model.BeFullTextSearch;
import com.miritor.system.bookend.api.model.BeNpTag;
import com.miritor.system.bookend.api.model.BeOneTimeToken;
import com.miritor.system.bookend.api.model.BeSession;
import com.miritor.system.bookend.api.model.BeUpdateAndRemoveContentGroup;
import com.miritor.system.bookend.api.model.BeUpdateContentGroup;
import com.miritor.system.bookend.api.model.BeUserInfo;
import com.miritor.system.bookend.api.model.CreateAPIKey;
import com.miritor.system.bookend.api.model.DownloadIdResponse;
import com.miritor.system.bookend.api.model.GetBookendUserIdResponse;
import com.miritor.system.bookend.api.model.Staff;
import com.miritor.system.bookend.api.model.StaffUpdateResponse;
import com.miritor.system.bookend.api.model.UpdateAPIKey;
import com.miritor.system.bookend.api.model.listContentGroup.BeGroup;
import com.miritor.system.bookend.api.model.listContentGroup.BeListContentGroup;
import com.miritor.system.bookend.api.util.BeAPIName;
import com.miritor.system.bookend.api.util.RequestUtil;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.common.util.XMLResponseParser;
import com.miritor.system.controller.response.APIStatus;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Service
@Validated
public class APIServiceImpl implements APIService {
  private static final Logger log = LoggerFactory.getLogger(APIServiceImpl.class);

  /**
   * Every outgoing request in this class goes through this helper. Methods pass only a relative
   * endpoint path, plus the string from queryProvider when parameters travel in the URL, so how
   * that path is resolved into a full address is decided inside RequestUtil and not here.
   */
  @Autowired private RequestUtil requestUtil;

  private static final String API_KEY = "YOUR_API_KEY";
  /**
   * Parameter names sent to the remote API. The string values must match the server's spelling
   * exactly. Renaming a Java constant changes nothing on the wire, but editing a value changes the
   * request every method builds with it.
   */
  private static final String API_KEY_PARAM = "APIKey";
  private static final String HOST_NAME_PARAM = "HostName";
  private static final String BOOKEND_USER_ID_PARAM = "BookendUserID";
  private static final String NP_TAG_DATA_ID = "NPTagDataID";
  /**
   * Success value of the Status field in JSON responses. Every JSON parser below reads $.Status as
   * an int and treats anything other than 0 as an error, reading $.StatusDescription as the
   * message.
   */
  private static final int API_STATUS_OK = 0;
  private static final int API_STATUS_ERROR = 1;

  private static final String XML_STATUS_OK = "83000";
  /**
   * XML success codes are per operation and are compared as text against the unmarshalled Status
   * with String.equals. For example, updateAPIKey succeeds only on "32100", and a status of
   * "32101" would throw ERR_BOOKEND.
   */
  private static final String APIKEY_XML_STATUS_OK = "32100";
  private static final String XML_UPDATE_CONTENT_GROUP_OK = "88100";

  // Content Group Constant
  private static final String CREATE_GROUP_STATUS_OK = "88000";
  /**
   * Success code for createAPIKey. createAPIKey returns the new key only when the unmarshalled
   * status equals this string.
   */
  private static final String CREATE_APIKEY_STATUS_OK = "31100";
  private static final String LIST_CONTENT_OF_GROUP_STATUS_OK = "88500";
  /**
   * addContentToGroup returns true only for this status. The neighbouring "88214" is mapped to
   * false, and every other value throws.
   */
  private static final String ADD_CONTENT_TO_GROUP_OK = "88200";

  /**
   * Status meaning the content is already in the group. addContentToGroup maps it to false instead
   * of throwing, so callers can tell a no-op from a fresh add without catching an exception.
   */
  private static final String ADD_CONTENT_TO_GROUP_OK_ALREADY = "88214";
  private static final String GET_LIST_CONTENT_GROUP_OK = "88400";
  /**
   * The pair used by updateAndRemoveContentOutGroup. "88300" returns true and "88314" returns
   * false; any other status throws ERR_BOOKEND with the server's description.
   */
  private static final String UPDATE_CONTENT_OUT_GROUP_OK = "88300";
  private static final String UPDATE_CONTENT_OUT_GROUP_ALREADY = "88314";
  /**
   * These XML success codes are ints because their parsers first convert the Status element with
   * Integer.parseInt and then compare numbers. The String codes above are compared as text against
   * JAXB-unmarshalled statuses instead.
   */
  private static final int GET_APP_AUTH_TOKEN_OK = 46000;
  private static final int ADD_USER_WEB_LIBRARY_CONTENTS_OK_STATUS = 80000;
  private static final int GET_DOWNLOAD_ID_OK_STATUS = 86400;
  private static final String ADD_CONTENTS_NEW_REVERSION_OK = "93100";

  // Bookend user id status
  public static final int GET_USER_ID_OK_STATUS = 82000;
  public static final int GET_USER_ID_CREATE_OK_STATUS = 82001;
  public static final int GET_USER_ID_AUTH_ID_NOT_EXIST = 82012;
  private static final String WEBSITE_HOST = "WebSiteHost";
  private static final String LOGIN_NAME = "LoginName";
  private static final String PASSWORD = "Password";
  private static final String SESSION_ID = "SessionID";
  private static final String CONTENTS_ID = "ContentsID";
  private static final String NUM_OF_VIEW = "NumOfView";
  private static final String EXPIRY_DATE = "ExpiryDate";
  private static final String PRINTABLE = "Printable";
  private static final String TOKEN = "Token";
  private static final String TOKEN_TYPE = "TokenType";
  private static final String DISPLAY_NAME = "DisplayName";
  private static final String SESSION_MAX_COUNT = "SessionMaxCount";
  private static final String SESSION_AVAILABLE_MINUTES = "SessionAvailableMinutes";
  private static final String APIKEY_SESSION_SETTING = "UseAPIKeySessionSetting";
  private static final String NPTAG_DATA_ID = "NPTagDataID";
  private static final String NP_USER_ID = "NPUserID";
  private static final String TYPE = "Type";
  private static final String NAME = "Name";
  private static final String CONTENT_GROUP_ID = "ContentGroupID";
  private static final String GROUP_ID = "GroupID";
  private static final String CONTENT_ID = "ContentID";
  private static final String OWNER_LOGIN_NAME = "OwnerLoginName";
  private static final String OWNER_PASSWORD = "OwnerPassword";
  private static final String STAFF_LOGIN_NAME = "StaffLoginName";
  private static final String STAFF_PASSWORD = "StaffPassword";
  private static final String IP_ADDRESS = "IPAddress";
  private static final String NPUSER_SESSION_MAX_COUNT = "NPUserDefaultSessionMaxCount";
  private static final String NPUSER_AVAILABLE_MINUTES = "NPUserDefaultSessionAvailableMinutes";
  private static final String BASE_CONTENTS_ID = "BaseContentsID";
  private static final String NEW_CONTENTS_ID = "NewContentsID";
  private static final String ALLOW_PAST_VERSION = "AllowPastVersion";
  private static final String OWNER_ID = "OwnerID";
  private static final String QUERY = "Query";
  private static final String FULL_TEXT_QUERY = "FullTextQuery";
  private static final String USER_ID = "UserID"; 
  private static final String NUM_OF_ACCESS = "NumOfAccess";
  private static final String AUTO_CREATE = "AutoCreate";
  private static final String FRAGMENT_SIZE = "FragmentSize";
  private static final String MAX_SIZE = "MaxSize";
  private static final String FROM = "From";
  private static final String START_DATE = "StartDate";
  private static final String END_DATE = "EndDate";
  private static final String GROUP_NAME = "GroupName";
  private static final String STAFF_ID = "StaffID";
  private static final String RESPONSE_FIELDS = "ResponseFields";
  private static final String SORT_ORDER = "SortOrder";
  private static final String SORT_FIELDS = "SortFields";
  private static final String KEY_ID = "KeyID";
  private static final String TITLE = "Title";
  private static final String AUTHOR = "Author";
  private static final String DISTRIBUTOR_NAME = "DistributorName";
  private static final String DESCRIPTION = "Description";
  private static final String TOC = "TOC";
  private static final String KEYWORDS = "Keywords";
  private static final String PARAM1 = "Param1";
  private static final String PARAM2 = "Param2";
  private static final String PARAM3 = "Param3";
  private static final String PARAM4 = "Param4";
  private static final String PARAM5 = "Param5";
  private static final String DELETE = "Delete";
  private static final String  FIELD_DATA = "fielddata";
  private static final String PUBLISH_DATE = "PublishDate";
  private static final String PUBLISH_DATE_TO = "PublishDateTo";
  private static final String LOGIN_ID_PREFIX = "LoginIDPrefix";
  private static final String STAFF_ROLE_ID = "StaffRoleID";
  private static final String NP_USER_CREATE_COUNT = "NPUserCreateCount";
  private static final String DUPLICATE_CONTENTS = "DuplicateContents";
  private static final String  AUTH_ID =  "AuthID";
  private static final String AUTH_NAME =  "AuthName";
  /**
   * Parameter name under which getUserId sends isCreate as the literal text "true" or "false".
   */
  private static final String PARAM_CREATE = "Create";

  @Override
  public BeUserInfo getAuthUserInfo(
      @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String apiKey,
      @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String hostName,
      @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String bookendUserId) {
    // Each value is trimmed before sending, so surrounding whitespace from callers never reaches
    // the server. The @NotNull checks run before the body when the call goes through the Spring
    // proxy, which is what keeps trim() from failing on null.
    List<NameValuePair> parameterList = new ArrayList<>();
    parameterList.add(new BasicNameValuePair(API_KEY_PARAM, apiKey.trim()));
    parameterList.add(new BasicNameValuePair(HOST_NAME_PARAM, hostName.trim()));
    parameterList.add(new BasicNameValuePair(BOOKEND_USER_ID_PARAM, bookendUserId.trim()));
    HttpResponse httpResponse = null;
    try {
      // The parameters go as a form body built with UrlEncodedFormEntity's default charset, unlike
      // getUserId, which passes UTF-8 explicitly. The catch is broad because the entity
      // constructor declares a checked encoding exception and the request itself can fail with I/O
      // errors. Both are reported as ERR_INTERNAL_SERVER after printing the stack trace.
      httpResponse =
          requestUtil.postRequest(
              new UrlEncodedFormEntity(parameterList),
              "/owner/npuser/v1/get",
              ContentType.APPLICATION_FORM_URLENCODED);

    } catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    // parseAuthUserInfo checks the HTTP status first and then the JSON Status field. A normal
    // return therefore always carries id, staffId and loginName, and displayName and updated may
    // be null.
    return parseAuthUserInfo(httpResponse);
  }
  
  @Override
  public GetBookendUserIdResponse getUserId(
      @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String ownerLoginName,
      @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String ownerPassword,
      @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String authId,
      boolean isCreate) {
    // Credentials and authId are trimmed. isCreate is sent under the Create name as "true" or
    // "false", so the server receives an explicit value in both cases rather than an omitted
    // parameter.
    List<NameValuePair> parameterList = new ArrayList<>();
    parameterList.add(new BasicNameValuePair(OWNER_LOGIN_NAME, ownerLoginName.trim()));
    parameterList.add(new BasicNameValuePair(OWNER_PASSWORD, ownerPassword.trim()));
    parameterList.add(new BasicNameValuePair(AUTH_ID, authId.trim()));
    parameterList.add(new BasicNameValuePair(PARAM_CREATE, isCreate ? "true" : "false"));
    // The log records the owner login name and auth id as the caller passed them, untrimmed. The
    // password appears only as a fixed mask.
    log.info("-----Start call bookend api get user id -------");
    log.info("Owner login name: " + ownerLoginName);
    log.info("Owner login password: ******");
    log.info("Np user id: " + authId);
    log.info("Is create: " + isCreate);
    HttpResponse httpResponse;
    try {
      // UTF-8 form body, so non-ASCII characters in the login name, password or auth id are sent
      // as UTF-8 percent-encoded bytes.
      httpResponse =
          requestUtil.postRequest(
              new UrlEncodedFormEntity(parameterList, StandardCharsets.UTF_8),
              "/owner/user/id/v1/get",
              ContentType.APPLICATION_FORM_URLENCODED);
    } catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    log.info("Http response after call get user id: " + httpResponse);
    // The result is returned even when the API status is not a success. Callers must compare
    // getStatus() with the GET_USER_ID_* constants. getUserId() on the result is null unless the
    // status is 82000 or 82001.
    return parseGetUserIdHttpResponse(httpResponse);
  }
  
  @Override
  public List<DownloadIdResponse> getDownloadID(
          @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String ownerLoginName,
          @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String ownerPassword,
          @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String userId,
          @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String contentIdApp

  ){
    // Four trimmed values are sent as a UTF-8 form body: owner credentials, the user id and the
    // content id, the last one under the ContentsID name.
    List<NameValuePair> parameterList = new ArrayList<>();
    parameterList.add(new BasicNameValuePair(OWNER_LOGIN_NAME, ownerLoginName.trim()));
    parameterList.add(new BasicNameValuePair(OWNER_PASSWORD, ownerPassword.trim()));
    parameterList.add(new BasicNameValuePair(USER_ID, userId.trim()));
    parameterList.add(new BasicNameValuePair(CONTENTS_ID, contentIdApp.trim()));
    log.info("-----Start call bookend api get getDownloadID -------");
    log.info("Owner login name: " + ownerLoginName);
    log.info("Owner login password: ******");
    log.info("bookend user id: " + userId);
    log.info("Content id app: " + contentIdApp);
    HttpResponse httpResponse;
    try {
      httpResponse =
              requestUtil.postRequest(
                      new UrlEncodedFormEntity(parameterList, StandardCharsets.UTF_8),
                      "/cloudlib/api/v1.0/GetDownloadID",
                      ContentType.APPLICATION_FORM_URLENCODED);
    } catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    log.info("Http response after call get download id: " + httpResponse);
    // parseDownloadIdHttpResponse throws unless the XML Status is 86400. On success it returns one
    // DownloadIdResponse per Download element, each holding its DownloadID and parsed
    // DownloadDate.
    return parseDownloadIdHttpResponse(httpResponse);
  }
  
  @Override
  public AddUserWebLibraryContentResponse addUserToContentWebLibrary(
      @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String ownerLoginName,
      @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String ownerPassword,
      @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String userId,
      @NotNull(message = "{fieldName} is ${validatedValue == null ? 'null' : 'empty'}")
          String contentIdApp) {
    // Same four trimmed values as getDownloadID, plus DuplicateContents, which is always "false"
    // in requests from this method.
    List<NameValuePair> params = new ArrayList<>();
    params.add(new BasicNameValuePair(OWNER_LOGIN_NAME, ownerLoginName.trim()));
    params.add(new BasicNameValuePair(OWNER_PASSWORD, ownerPassword.trim()));
    params.add(new BasicNameValuePair(USER_ID, userId.trim()));
    params.add(new BasicNameValuePair(CONTENTS_ID, contentIdApp.trim()));
    params.add(new BasicNameValuePair(DUPLICATE_CONTENTS, "false"));
    log.info("-----Start call bookend api addUserToContentWebLibrary -------");
    log.info("Owner login name: " + ownerLoginName);
    log.info("Owner login password: ******");
    log.info("bookend user id: " + userId);
    log.info("Content id app: " + contentIdApp);
    HttpResponse httpResponse;
    try {
      // Form body to the AddUserWebLibraryContents endpoint. The content type handed to
      // postRequest carries an explicit UTF-8 charset.
      httpResponse =
          requestUtil.postRequest(
              new UrlEncodedFormEntity(params),
              "/api/v1.0/AddUserWebLibraryContents",
              ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    log.info("Http response after call addUserToContentWebLibrary: " + httpResponse);
    // Returns the trimmed DownloadID together with status 80000. Any other status throws
    // ERR_BOOKEND with the server's StatusDescription, and an empty DownloadID throws ERR_BOOKEND
    // as well.
    return parseAddUserWebLibraryContentResponse(httpResponse);
  }
  
 /**
   * Get app auth token for user
   */
  @Override
  public AppAuthTokenResponse getAppAuthToken(
      @NotNull String ownerLoginName,
      @NotNull String ownerPassword,
      @NotNull String authID,
      @NotNull String authName) {
    // Unlike the form-body calls above, these four trimmed values travel in the query string built
    // by queryProvider, and the entity passed to postRequest is null.
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(OWNER_LOGIN_NAME, ownerLoginName.trim()));
    urlParameters.add(
        new BasicNameValuePair(OWNER_PASSWORD, ownerPassword.trim()));
    urlParameters.add(new BasicNameValuePair(AUTH_ID, authID.trim()));
    urlParameters.add(new BasicNameValuePair(AUTH_NAME, authName.trim()));
    log.info("-----Start call bookend api getAppAuthToken -------");
    log.info("Owner login name: " + ownerLoginName);
    log.info("Owner login password: ******");
    log.info("Np user id: " + authID);
    log.info("Auth name: " + authName);
    HttpResponse httpResponse;
    try {
      httpResponse =
          requestUtil.postRequest(
              null,
              "/RequestCustomAuthToken" + requestUtil.queryProvider(urlParameters),
              ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException ioException) {
      // Only IOException is caught here. Runtime exceptions from queryProvider or postRequest
      // propagate to the caller unwrapped.
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    log.info("Http response after call getAppAuthToken: " + httpResponse);
    // Success requires XML Status 46000 and a non-empty Token element. The returned
    // AppAuthTokenResponse carries both.
    return parseAppAuthTokenResponse(httpResponse);
  }


  /**
   * Get content detail by content id
   *
   * @param apiKey
   * @param keyId content id
   * @param type type
   * @return
   */
  @Override
  public BeContentDetail getContentDetail(  @NotNull String apiKey, @NotNull String keyId, int type) {
    // apiKey and keyId are sent exactly as given, without trimming. type is sent as its decimal
    // string, so 3 becomes "3".
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    urlParameters.add(new BasicNameValuePair(KEY_ID, keyId));
    urlParameters.add(new BasicNameValuePair(TYPE, String.valueOf(type)));
    HttpResponse response;
    try {
      response =
          requestUtil.postRequest(
              null,
              "/owner/content/info/v3/get" + requestUtil.queryProvider(urlParameters),
              ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    // parseBeContentDetail treats ownerId, keyId, title, author and distributorName under
    // $.Content as required. A successful response missing any of them throws from readData rather
    // than returning a partial object.
    return parseBeContentDetail(response);
  }

  /**
   * Update content
   *
   * @return
   */
  @Override
  public boolean updateBeContent(
      @NotNull String apiKey,
      @NotNull String beContentsId,
      String title,
      String author,
      String distributorName,
      String description,
      String toc,
      String keywords,
      String param1,
      String param2,
      String param3,
      String param4,
      String param5) {
    // The mandatory identifiers go first. The optional fields follow under two different inclusion
    // rules, shown by the conditions below.
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    urlParameters.add(new BasicNameValuePair(CONTENT_ID, beContentsId));
    // Title and author are sent only when non-blank. Passing null, "" or "   " leaves them out of
    // the request entirely, and a value such as "  X " is sent as "X".
    if (title != null && !title.trim().isEmpty()) {
      urlParameters.add(new BasicNameValuePair(TITLE, title.trim()));
    }
    if (author != null && !author.trim().isEmpty()) {
      urlParameters.add(new BasicNameValuePair(AUTHOR, author.trim()));
    }
    // The remaining fields are sent whenever they are non-null, even if trimming leaves an empty
    // string. Null is the only way to omit DistributorName, Description, TOC, Keywords or Param1
    // to Param5.
    if (distributorName != null) {
      urlParameters.add(new BasicNameValuePair(DISTRIBUTOR_NAME, distributorName.trim()));
    }
    if (description != null) {
      urlParameters.add(new BasicNameValuePair(DESCRIPTION, description.trim()));
    }
    if (toc != null) {
      urlParameters.add(new BasicNameValuePair(TOC, toc.trim()));
    }
    if (keywords != null) {
      urlParameters.add(new BasicNameValuePair(KEYWORDS, keywords.trim()));
    }
    if (param1 != null) {
      urlParameters.add(new BasicNameValuePair(PARAM1, param1.trim()));
    }
    if (param2 != null) {
      urlParameters.add(new BasicNameValuePair(PARAM2, param2.trim()));
    }
    if (param3 != null) {
      urlParameters.add(new BasicNameValuePair(PARAM3, param3.trim()));
    }
    if (param4 != null) {
      urlParameters.add(new BasicNameValuePair(PARAM4, param4.trim()));
    }
    if (param5 != null) {
      urlParameters.add(new BasicNameValuePair(PARAM5, param5.trim()));
    }

    HttpResponse httpResponse;
    try {
      // This call sends its parameters as a UTF-8 form body to the v2 update endpoint, instead of
      // the query string most other methods use, so long description or TOC text stays out of the
      // URL.
      httpResponse =
          requestUtil.postRequest(
              new UrlEncodedFormEntity(urlParameters, StandardCharsets.UTF_8),
              "/owner/content/info/v2/update",
              ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    // parseContentStatus returns true or throws, so this method never returns false.
    return parseContentStatus(httpResponse);
  }



  @Override
public String createContentGroup( @NotNull String ownerLoginName, @NotNull String ownerPassword, @NotNull String groupName)
{
    // Only the group name is URL-encoded here before going to queryProvider; the credentials are
    // passed as given. For example, "My Group" becomes "My+Group" at this step.
    List<NameValuePair> urlParameters  = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(GROUP_NAME, parseStringToUrl(groupName)));
    urlParameters.add(new BasicNameValuePair(OWNER_LOGIN_NAME, ownerLoginName));
    urlParameters.add(new BasicNameValuePair(OWNER_PASSWORD, ownerPassword));
    BeCreateGroup beCreateGroup;
    try {
        HttpResponse response =
                requestUtil.postRequest(
                        null,
                        "/owner/contentgroup/v1/create" + requestUtil.queryProvider(urlParameters),
                        ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
        // The body is XML and is unmarshalled straight into BeCreateGroup. Any failure in the
        // request, in reading the body or in unmarshalling is reported as ERR_INTERNAL_SERVER
        // after the stack trace is printed.
        String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        JAXBContext jaxbContext = JAXBContext.newInstance(BeCreateGroup.class);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        StringReader stringReader = new StringReader(responseBody);
        beCreateGroup = (BeCreateGroup)jaxbUnmarshaller.unmarshal(stringReader);
    } catch (Exception e) {
        e.printStackTrace();
        throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    // Status "88000" returns the new group's id from ContentsGroupID. Any other status becomes
    // ERR_BOOKEND with the server's StatusDescription as the message.
    if (beCreateGroup.getStatus().equals(CREATE_GROUP_STATUS_OK)) {
        return beCreateGroup.getContentsGroupID();
    } else {
        String errorMessage = beCreateGroup.getStatusDescription();
        throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
      }
}
  
   
  
  
  /**
   * get content info
   *
   * @param apiKey
   * @param webSiteHost
   * @param ownerId
   * @param valueType
   * @param fragmentSize
   * @param maxSize
   * @param from
   * @param type
   * @param query
   * @param responseFields
   * @param isAsc
   * @param sortFields
   * @return
   */
  @Override
  public BeContentPaging getContentInfoSearch(
      String apiKey,
      String webSiteHost,
      int ownerId,
      String valueType,
      int fragmentSize,
      int maxSize,
      int from,
      int type,
      String query,
      String responseFields,
      boolean isAsc,
      String sortFields,
      boolean isFullTextSearch,
      boolean isSearchAll
      ) {

    // PublishDateTo is fixed to the current UTC time formatted by DateUtil, so every search from
    // this method carries that upper bound no matter what the caller passes.
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    urlParameters.add(new BasicNameValuePair(WEBSITE_HOST, webSiteHost));
    urlParameters.add(new BasicNameValuePair(OWNER_ID, String.valueOf(ownerId)));
    urlParameters.add(new BasicNameValuePair(PUBLISH_DATE_TO, DateUtil.toString(DateUtil.getUTCNow())));
    // valueType is routed by type: with type 4 it is sent as GroupID, with type 3 as ContentsID,
    // and with any other type it is not sent at all.
    if (type == 4) {
      urlParameters.add(new BasicNameValuePair(GROUP_ID, valueType));
    }
    if (type == 3) {
      urlParameters.add(new BasicNameValuePair(CONTENTS_ID, valueType));
    }
    // There are three query modes. Full-text sends an encoded empty JSON object as Query ("{}"
    // becomes "%7B%7D") and the encoded text as FullTextQuery. Search-all encodes query itself.
    // Otherwise query is passed exactly as received. isFullTextSearch wins when both flags are
    // true.
    if(isFullTextSearch) {
    	urlParameters.add(new BasicNameValuePair(QUERY, parseStringToUrl("{}")));
    	urlParameters.add(new BasicNameValuePair(FULL_TEXT_QUERY, parseStringToUrl(query)));
    }else if(isSearchAll) {
    	urlParameters.add(new BasicNameValuePair(QUERY, parseStringToUrl(query)));
    }else {
    	urlParameters.add(new BasicNameValuePair(QUERY, query));
    }
    // Paging values are sent as decimal strings. For example, fragmentSize 100, maxSize 20 and
    // from 40 become FragmentSize=100, MaxSize=20 and From=40. fielddata is always "true".
    urlParameters.add(new BasicNameValuePair(FRAGMENT_SIZE, String.valueOf(fragmentSize)));
    urlParameters.add(new BasicNameValuePair(MAX_SIZE, String.valueOf(maxSize)));
    urlParameters.add(new BasicNameValuePair(FROM, String.valueOf(from)));
    urlParameters.add(new BasicNameValuePair(TYPE, String.valueOf(type)));
    urlParameters.add(new BasicNameValuePair(FIELD_DATA, String.valueOf(true)));
    // ResponseFields and SortFields are omitted when null or empty. SortOrder is always sent:
    // "asc" when isAsc is true, otherwise "desc".
    if (responseFields != null && !responseFields.isEmpty()) {
      urlParameters.add(new BasicNameValuePair(RESPONSE_FIELDS, responseFields));
    }
    String sortOrder;
    if (isAsc) {
      sortOrder = "asc";
    } else {
      sortOrder = "desc";
    }
    if (sortFields != null && !sortFields.isEmpty()) {
      urlParameters.add(new BasicNameValuePair(SORT_FIELDS, sortFields));
    }
    urlParameters.add(new BasicNameValuePair(SORT_ORDER, sortOrder));

    HttpResponse response;
    try {
      response =
          requestUtil.postRequest(
              null,
              "/owner/es_content_info/v3/search" + requestUtil.queryProvider(urlParameters),
              ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    // The JSON response is parsed into total from $.total and one BeContentInfoSearch per element
    // of $.result.
    return parseContentInfoSearch(response);
  }

  
  /*get content by owner id and search all content in bookend*/
 	@Override
 	 public BeContentPaging getContentSearchAll(
 	      String apiKey,
 	      String webSiteHost,
 	      int ownerId,
 	      String groupId,
 	      int type,
 	      String query,
 	      int fragmentSize,
 	      int maxSize,
 	      int from){
 		// The query is trimmed and URL-encoded once here, so " a b " becomes "a+b". A null query
 		// stays null and is still added below as a Query pair with a null value.
 		if(query != null) {
     		try {
     			query = URLEncoder.encode(query.trim(),StandardCharsets.UTF_8.name());
     		}
     		catch (UnsupportedEncodingException e) {
     			throw new ApplicationException(APIStatus.ERR_BAD_PARAMS);
     		}
     	}
 		List<NameValuePair> urlParameters = new ArrayList<>();
	    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
	    urlParameters.add(new BasicNameValuePair(WEBSITE_HOST, webSiteHost));
	    urlParameters.add(new BasicNameValuePair(OWNER_ID, String.valueOf(ownerId)));
	    // GroupID is always sent, whatever type is, unlike getContentInfoSearch, which sends it
	    // only for type 4. There is no PublishDateTo, sort or ResponseFields parameter in this
	    // request.
	    urlParameters.add(new BasicNameValuePair(GROUP_ID, groupId));
	    urlParameters.add(new BasicNameValuePair(QUERY, query));
	    urlParameters.add(new BasicNameValuePair(FRAGMENT_SIZE, String.valueOf(fragmentSize)));
	    urlParameters.add(new BasicNameValuePair(MAX_SIZE, String.valueOf(maxSize)));
	    urlParameters.add(new BasicNameValuePair(FROM, String.valueOf(from)));
	    urlParameters.add(new BasicNameValuePair(TYPE, String.valueOf(type)));
	    urlParameters.add(new BasicNameValuePair(FIELD_DATA, String.valueOf(true)));
		 HttpResponse response;
		    try {
		      response =
		          requestUtil.postRequest(
		              null,
		              "/owner/es_content_info/v2/search" + requestUtil.queryProvider(urlParameters),
		              ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
		    } catch (Exception e) {
		      // Every exception, including runtime ones, is collapsed into ERR_INTERNAL_SERVER
		      // without being logged or printed.
		      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
		    }
		    return parseContentInfoSearch(response);
 		
 	 }
  @Override
  public BeContentFullTExtSearchPaging getFullTextSearch(
      String webSiteHost,
      int ownerId,
      String groupId,
      int type,
      int maxSize,
      int from,
      String query,
      String apiKey,
      String userId,
      String contendId
  ) {
    if (query != null) {
      try {
        // The query is encoded without trimming, so a leading or trailing space becomes a "+" at
        // that end of the sent value.
        query = URLEncoder.encode(query, StandardCharsets.UTF_8.name());
      } catch (UnsupportedEncodingException e) {
        throw new ApplicationException(APIStatus.ERR_BAD_PARAMS);
      }
    }
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    urlParameters.add(new BasicNameValuePair(WEBSITE_HOST, webSiteHost));
    urlParameters.add(new BasicNameValuePair(TYPE, String.valueOf(type)));
    urlParameters.add(new BasicNameValuePair(QUERY, query));
    urlParameters.add(new BasicNameValuePair(MAX_SIZE, String.valueOf(maxSize)));
    urlParameters.add(new BasicNameValuePair(FROM, String.valueOf(from)));
    // The scope parameter depends on type. Type 1 sends UserID, 2 sends OwnerID, 3 or 4 send
    // ContentsID, and 5 or 6 send both OwnerID and GroupID. Any other type sends none of them,
    // leaving only the common parameters.
    if(type == 1 ) {
      urlParameters.add(new BasicNameValuePair(USER_ID, userId));
    }
    if(type == 2 ) {
      urlParameters.add(new BasicNameValuePair(OWNER_ID, String.valueOf(ownerId)));
    }
    if(type == 3 || type == 4 ) {
      urlParameters.add(new BasicNameValuePair(CONTENTS_ID, contendId));
    }
    if(type == 5 || type == 6 ) {
      urlParameters.add(new BasicNameValuePair(OWNER_ID, String.valueOf(ownerId)));
      urlParameters.add(new BasicNameValuePair(GROUP_ID, groupId));
    }
    HttpResponse response;
    try {
      response =
          requestUtil.postRequest(
              null,
              "/owner/es_content_pages/v2/search" + requestUtil.queryProvider(urlParameters),
              ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));

    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    // Each hit yields content_id and title, both required, and file_type, which becomes 0 when
    // missing. total comes from $.total.
    return parseBeFullTextSearch(response);
  }

  /**
   * create Api Key
   *
   * @param ownerLoginName
   * @param ownerPassword
   * @param ipAddress
   * @param maxSession
   * @param availableMinutes
   * @return
   */
  @Override
  public String createAPIKey(
      @NotNull String ownerLoginName,
      @NotNull String ownerPassword,
      String ipAddress,
      int maxSession,
      int availableMinutes) {
    ipAddress = "0.0.0.0/0";
    List<NameValuePair> urlParameters = new ArrayList<>();
    // The owner's credentials are sent under the StaffLoginName and StaffPassword parameter names.
    urlParameters.add(new BasicNameValuePair(STAFF_LOGIN_NAME, ownerLoginName));
    urlParameters.add(new BasicNameValuePair(STAFF_PASSWORD, ownerPassword));
    urlParameters.add(new BasicNameValuePair(IP_ADDRESS, ipAddress));
    // A value of 0 stands for "not set". NPUserDefaultSessionMaxCount and
    // NPUserDefaultSessionAvailableMinutes are left out of the request in that case, so this
    // method cannot send an explicit zero for either.
    if (maxSession != 0) {
      urlParameters.add(
          new BasicNameValuePair(NPUSER_SESSION_MAX_COUNT, String.valueOf(maxSession)));
    }
    if (availableMinutes != 0) {
      urlParameters.add(
          new BasicNameValuePair(NPUSER_AVAILABLE_MINUTES, String.valueOf(availableMinutes)));
    }

    CreateAPIKey createAPIKey;
    try {
      HttpResponse response =
          requestUtil.postRequest(
              null,
              "/owner/apikey/v1/create" + requestUtil.queryProvider(urlParameters),
              ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
      // The XML body is unmarshalled into CreateAPIKey. A failed request, a failed read or an
      // unparseable body all end as ERR_INTERNAL_SERVER.
      String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
      JAXBContext jaxbContext = JAXBContext.newInstance(CreateAPIKey.class);
      Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
      StringReader stringReader = new StringReader(responseBody);
      createAPIKey = (CreateAPIKey) jaxbUnmarshaller.unmarshal(stringReader);

    } catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    // Status "31100" returns the new key. Any other status throws ERR_BOOKEND with
    // StatusDescription.
    if (createAPIKey.getStatus().equals(CREATE_APIKEY_STATUS_OK)) {
      return createAPIKey.getApiKey();
    } else {
      String errorMessage = createAPIKey.getStatusDescription();
      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }
  }

  /**
   * Update api key
   *
   * @param apiKey
   * @param ipAddress
   * @param webSiteHost
   * @param maxSession
   * @param availableMinutes
   * @param loginName
   * @param password
   * @return
   */
  @Override
  public boolean updateAPIKey(
      String apiKey,
      String ipAddress,
      String webSiteHost,
      int maxSession,
      int availableMinutes,
      String loginName,
      String password) {

    // The key and staff credentials are always sent. Session limits are dropped when 0, and
    // IPAddress and WebSiteHost are dropped when null or empty, so this method can never send an
    // empty value for any of them.
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    urlParameters.add(new BasicNameValuePair(STAFF_LOGIN_NAME, loginName));
    urlParameters.add(new BasicNameValuePair(STAFF_PASSWORD, password));
    if (maxSession != 0) {
      urlParameters.add(
          new BasicNameValuePair(NPUSER_SESSION_MAX_COUNT, String.valueOf(maxSession)));
    }

    if (availableMinutes != 0) {
      urlParameters.add(
          new BasicNameValuePair(NPUSER_AVAILABLE_MINUTES, String.valueOf(availableMinutes)));
    }
    if (ipAddress != null && !ipAddress.isEmpty()) {
      urlParameters.add(new BasicNameValuePair(IP_ADDRESS, ipAddress));
    }
    if (webSiteHost != null && !webSiteHost.isEmpty()) {
      urlParameters.add(new BasicNameValuePair(WEBSITE_HOST, webSiteHost));
    }
    UpdateAPIKey updateAPIKey;
    try {
      HttpResponse response =
          requestUtil.postRequest(
              null,
              "/owner/apikey/v1/update" + requestUtil.queryProvider(urlParameters),
              ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
      String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
      JAXBContext jaxbContext = JAXBContext.newInstance(UpdateAPIKey.class);
      Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
      StringReader stringReader = new StringReader(responseBody);
      updateAPIKey = (UpdateAPIKey) jaxbUnmarshaller.unmarshal(stringReader);
    } catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    // Succeeds only on "32100". The method never returns false; it throws ERR_BOOKEND instead.
    if (updateAPIKey.getStatus().equals(APIKEY_XML_STATUS_OK)) {
      return true;
    } else {
      String errorMessage = updateAPIKey.getStatusDescription();
      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }
  }

  /**
   * Authenticate a user with login name and password
   *
   * @param apiKey
   * @param username
   * @param password
   * @return object user
   */
  @Override
  public BeUserInfo login(@NotNull String apiKey, @NotNull String username, @NotNull String password) {
    // Credentials travel in the query string via queryProvider, with a null body, untrimmed.
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(LOGIN_NAME, username));
    urlParameters.add(new BasicNameValuePair(PASSWORD, password));
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    HttpResponse response;
    try {
      response =
          requestUtil.postRequest(
                  null, "/owner/npuser/v1/authenticate" + requestUtil.queryProvider(urlParameters),
                  ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    // parseBeUser requires $.NPUser.id, staffId and loginName. displayName and updated may be
    // absent and become null.
    return parseBeUser(response);
  }

  /**
   * Call api to create API Session
   *
   * @param apiKey
   * @param userId
   * @return
   */
  @Override
  public BeSession createSession(@NotNull String apiKey, @NotNull String userId) {
    // Opens a session for the given user id. Both values go in the query string.
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(NP_USER_ID, userId));
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    HttpResponse response;
    try {
      response =
              requestUtil.postRequest(
                      null,
                      "/owner/npuser/session/v1/open" + requestUtil.queryProvider(urlParameters),
                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    // With isConfirm false, a non-zero Status throws instead of returning null, so a normal return
    // from createSession is never null.
    return parseBeSession(response, false);
  }

  /**
   * confirm a session
   *
   * @param apiKey
   * @param sessionId
   * @return
   */
  @Override
  public BeSession confirmSession(@NotNull String apiKey, @NotNull String sessionId) {
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(SESSION_ID, sessionId));
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    HttpResponse response;
    try {
      response =
              requestUtil.postRequest(
                      null,
                      "/owner/npuser/session/v1/check" + requestUtil.queryProvider(urlParameters),
                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    // With isConfirm true, any non-zero Status is logged and returned as null, so callers must
    // null-check. HTTP errors and transport failures still throw.
    return parseBeSession(response, true);
  }

  /**
   * close session
   *
   * @param apiKey
   * @param sessionId
   * @return
   */
  @Override
  public boolean closeSession(@NotNull String apiKey, @NotNull String sessionId) {
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(SESSION_ID, sessionId));
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    HttpResponse response;
    try {
      response =
              requestUtil.postRequest(
                      null,
                      "/owner/npuser/session/v1/close" + requestUtil.queryProvider(urlParameters),
                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    // Returns true or throws; a failing Status becomes ERR_BOOKEND after being logged.
    return parseBeResponseStatus(response);
  }

  /**
   * create user in Bookend
   *
   * @param apiKey      - apiKey
   * @param loginName   - login name
   * @param password    - password
   * @param displayName - display name
   * @return BeUser
   */
  @Override
  public BeUserInfo createUser(@NotNull String apiKey, @NotNull String loginName, @NotNull String password, @NotNull String displayName) {
    // The timer covers building the parameters and the HTTP round trip but not parseBeUser, since
    // the elapsed time is taken before parsing.
    long startTime = System.currentTimeMillis();
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    urlParameters.add(new BasicNameValuePair(LOGIN_NAME, loginName));
    urlParameters.add(new BasicNameValuePair(PASSWORD, password));
    // Only displayName is URL-encoded before queryProvider. loginName and password are passed as
    // given.
    urlParameters.add(new BasicNameValuePair(DISPLAY_NAME, parseStringToUrl(displayName)));
    HttpResponse response;
    try {
      response =
              requestUtil.postRequest(
                      null,
                      "/owner/npuser/v1/create" + requestUtil.queryProvider(urlParameters),
                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    long elapsedTime = System.currentTimeMillis() - startTime;
    log.info("Total elapsed http request/response time in milliseconds: " + elapsedTime);
    return parseBeUser(response);
  }

  /**
   * update UserInfo in Bookend
   *
   * @param apiKey      - apiKey
   * @param npUserID    - userID
   * @param loginName   - login name
   * @param password    - password
   * @param displayName - displayName
   * @return BeUserInfo
   */
  @Override
  public BeUserInfo updateUser(@NotNull String apiKey, @NotNull String npUserID, String loginName,
                           String password, String displayName, int sessionMaxCount, int sessionAvailableMinutes, boolean apiKeySessionSetting) {
    long startTime = System.currentTimeMillis();
    List<NameValuePair> urlParameters = new ArrayList<>();
    // NPUserID, APIKey and UseAPIKeySessionSetting are always sent, the last as "true" or "false".
    urlParameters.add(new BasicNameValuePair(NP_USER_ID, npUserID));
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    urlParameters.add(new BasicNameValuePair(APIKEY_SESSION_SETTING,String.valueOf(apiKeySessionSetting)));
    // Null or empty strings and zero counts are omitted. This method therefore cannot send an
    // empty login name, password or display name, nor a zero session count or session duration.
    if (loginName != null && !loginName.isEmpty()) {
      urlParameters.add(new BasicNameValuePair(LOGIN_NAME, loginName));
    }
    if (password != null && !password.isEmpty()) {
      urlParameters.add(new BasicNameValuePair(PASSWORD, password));
    }
    if (displayName != null && !displayName.isEmpty()) {
      urlParameters.add(new BasicNameValuePair(DISPLAY_NAME, parseStringToUrl(displayName)));
    }
    if (sessionMaxCount != 0) {
      urlParameters
              .add(new BasicNameValuePair(SESSION_MAX_COUNT, String.valueOf(sessionMaxCount)));
    }
    if (sessionAvailableMinutes != 0) {
      urlParameters.add(new BasicNameValuePair(SESSION_AVAILABLE_MINUTES,
              String.valueOf(sessionAvailableMinutes)));
    }
    HttpResponse response;
    try {
      response =
              requestUtil.postRequest(
                      null,
                      "/owner/npuser/v1/update" + requestUtil.queryProvider(urlParameters),
                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    // The elapsed time spans parameter building and the request, measured before parseBeUser runs.
    long elapsedTime = System.currentTimeMillis() - startTime;
    log.info("Total elapsed http request/response time in milliseconds: " + elapsedTime);
    return parseBeUser(response);
  }

  /**
   * Delete a user, who was already created on Bookend
   *
   * @param apiKey   - apiKey
   * @param npUserId - npUserId
   * @return Boolean
   */
  @Override
  public boolean deleteUser(@NotNull String apiKey, @NotNull String npUserId) {
    // Same timing pattern as createUser, covering only the request and not parseBeResponseStatus.
    long startTime = System.currentTimeMillis();
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(NP_USER_ID, npUserId));
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    HttpResponse response;
    try {
      response =
              requestUtil.postRequest(
                      null,
                      "/owner/npuser/v1/delete" + requestUtil.queryProvider(urlParameters),
                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    long elapsedTime = System.currentTimeMillis() - startTime;
    log.info("Total elapsed http request/response time in milliseconds: " + elapsedTime);
    // Returns true or throws, so a false result never reaches the caller.
    return parseBeResponseStatus(response);
  }

  @Override
  public boolean tagDataIdToNpUserId(@NotNull String apiKey, @NotNull String nPTagDataID, @NotNull String nPUserID) {
  	// Tags the NP user. The helper adds NPUserID and skips StaffID because it is null here.
  	return 	tagDatatoUserIdOrStaffId(apiKey, nPTagDataID, nPUserID, null);
  }
  
  
  @Override
  public boolean unTagNPUserToUserId(@NotNull String apiKey, @NotNull String nPTagDataID, @NotNull String nPUserID) {
	  // Untags an NP user. The staff id passed to the helper is null, so only NPUserID is sent
	  // alongside the tag id.
	  return untagDataIdToUserIdOrStaff(apiKey, nPTagDataID, nPUserID, null);
  }

  @Override
  public boolean unTagNPUserToStaffId(@NotNull String apiKey, @NotNull String nPTagDataID, @NotNull String staffId) {
	  // Untags a staff member. The NP user id is null, so only StaffID is sent alongside the tag
	  // id.
	  return untagDataIdToUserIdOrStaff(apiKey, nPTagDataID, null, staffId);
  }
  
  /**
   * Create a tag data
   *
   * @param apiKey           - apiKey
   * @param displayName      - displayName
   * @param contentsGroupId  - contentsGroupId
   * @return BeNpTag
   */
  @Override
  public BeNpTag createTagData(@NotNull String apiKey, @NotNull String displayName, @NotNull String contentsGroupId) {
    // Type is always sent as 2, and displayName is URL-encoded before going to queryProvider.
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    urlParameters.add(new BasicNameValuePair(DISPLAY_NAME, parseStringToUrl(displayName)));
    urlParameters.add(new BasicNameValuePair(TYPE, String.valueOf(2)));
    urlParameters.add(new BasicNameValuePair(CONTENT_GROUP_ID, contentsGroupId));
    HttpResponse response;
    try {
      response =
              requestUtil.postRequest(
                      null,
                      "/owner/nptag/data/v1/create" + requestUtil.queryProvider(urlParameters),
                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    // parseNPTag requires id, type, ownerId and contentGroupId in $.NPTagData. displayName,
    // updated and created may be absent and become null.
    return parseNPTag(response);
  }

  /**
   * delete book content
   *
   * @param apiKey    - api Key
   * @param contentId - content id
   * @return boolean true ok, maybe throw Exception
   */
  @Override
  public boolean deleteBeContent(@NotNull String apiKey, @NotNull String contentId) {
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    // The id is sent under the ContentID name, not ContentsID, matching updateBeContent.
    urlParameters.add(new BasicNameValuePair(CONTENT_ID, contentId));
    HttpResponse httpResponse;
    try {
      httpResponse =
              requestUtil.postRequest(
                      null,
                      "/owner/content/v1/delete" + requestUtil.queryProvider(urlParameters),
                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    // Returns true or throws, so callers never see false.
    return parseBeResponseStatus(httpResponse);
  }

  @Override
  public BeNpTag updateTagData(@NotNull String APIKey, @NotNull String NPTagDataID, String displayName) {
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, APIKey));
    urlParameters.add(new BasicNameValuePair(NP_TAG_DATA_ID, NPTagDataID));
    // The new display name is URL-encoded first, as in createTagData.
    urlParameters.add(new BasicNameValuePair(DISPLAY_NAME, parseStringToUrl(displayName)));
    HttpResponse response;
    try {
      response =
              requestUtil.postRequest(
                      null,
                      "/owner/nptag/data/v1/update" + requestUtil.queryProvider(urlParameters),
                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    return parseNPTag(response);
  }

  @Override
  public BeNpTag getTagData(String APIKey, String NPTagDataID) {
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, APIKey));
    // Same request shape as deleteTagData. Only the endpoint and the parser differ.
    urlParameters.add(new BasicNameValuePair(NP_TAG_DATA_ID, NPTagDataID));
    HttpResponse response;
    try {
      response =
              requestUtil.postRequest(
                      null,
                      "/owner/nptag/data/v1/get" + requestUtil.queryProvider(urlParameters),
                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    return parseNPTag(response);
  }

  @Override
  public boolean deleteTagData(String APIKey, String NPTagDataID) {
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, APIKey));
    urlParameters.add(new BasicNameValuePair(NP_TAG_DATA_ID, NPTagDataID));
    HttpResponse response;
    try {
      response =
              requestUtil.postRequest(
                      null,
                      "/owner/nptag/data/v1/delete" + requestUtil.queryProvider(urlParameters),
                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    // Returns true or throws.
    return parseBeResponseStatus(response);
  }

  @Override
public List<BeContentList> getListContentOfGroup(String ownerLoginName, String ownerPassword,
 String groupId)
{
  // The response is parsed with a DOM parser rather than JAXB, walking Contents elements by tag
  // name.
  List<NameValuePair> urlParameters = new ArrayList<>();
  urlParameters.add(new BasicNameValuePair(OWNER_LOGIN_NAME, ownerLoginName));
  urlParameters.add(new BasicNameValuePair(OWNER_PASSWORD, ownerPassword));
  urlParameters.add(new BasicNameValuePair(GROUP_ID, groupId));
  List<BeContentList> beContentLists = new ArrayList<BeContentList>();
  Document doc;
try {
        HttpResponse response = requestUtil.postRequest(null, "/owner/contentgroup/content/v1/getList" + 
requestUtil.queryProvider(urlParameters), 
                ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
        String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // block DOCTYPE declarations so external entities are never resolved
        dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        InputSource inStream = new InputSource();
        inStream.setCharacterStream(new StringReader(responseBody));
        doc = dBuilder.parse(inStream);
} catch (Exception e) {
        e.printStackTrace();
        throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
}
 // getElementsByTagName("*") lists elements in document order, so item 0 is the root element.
 // Status is then looked up among its descendants.
 NodeList nList = doc.getElementsByTagName("*");
 Node node = null;
 Element eElement = null;
 node = nList.item(0);
 eElement = (Element)node.getChildNodes();
 String status = null;
 String statusDescription = null;
 String groupList = null;
 status = eElement.getElementsByTagName("Status").item(0).getTextContent();
 NodeList nodeContent = doc.getElementsByTagName("Contents");
 // Each Contents element must have ContentsTitle, ContentsID and Type children. A missing child
 // makes item(0) null and the lookup fail. A non-numeric Type makes Integer.parseInt throw. Both
 // happen outside the try, so they are not turned into ERR_INTERNAL_SERVER.
 for (int i = 0; i < nodeContent.getLength(); i++) {
   BeContentList beContentList = new BeContentList();
   Element element = (Element)nodeContent.item(i);
   String title = element.getElementsByTagName("ContentsTitle").item(0).getTextContent();
   String id = element.getElementsByTagName("ContentsID").item(0).getTextContent();
   String type = element.getElementsByTagName("Type").item(0).getTextContent();
   beContentList.setContentsID(id);
   beContentList.setContentsTitle(title);
   beContentList.setType(Integer.parseInt(type));
   beContentLists.add(beContentList);
 } 
 // The status check comes after the list is built. On any status other than "88500", the items
 // parsed so far are discarded and ERR_BOOKEND is thrown with StatusDescription.
 if (!status.equals("88500")) {
   statusDescription = eElement.getElementsByTagName("StatusDescription").item(0).getTextContent();
   throw new ApplicationException(APIStatus.ERR_BOOKEND, statusDescription);
 } 
 return beContentLists;
}
  
  @Override
  public boolean addContentToGroup(@NotNull String ownerLoginName,@NotNull String ownerPassword,@NotNull String groupId,@NotNull String contentId,Date publishDate) {
	  System.out.println("================add content to group=============="); 
    List<NameValuePair> urlParameters  = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(OWNER_LOGIN_NAME, ownerLoginName));
    urlParameters.add(new BasicNameValuePair(OWNER_PASSWORD, ownerPassword));
    urlParameters.add(new BasicNameValuePair(GROUP_ID, groupId));
    urlParameters.add(new BasicNameValuePair(CONTENTS_ID, contentId));
    // PublishDate is added only when non-null, formatted by DateUtil.toString. Without it the
    // request carries only credentials, group and content ids.
    if(publishDate!= null) {
    	urlParameters.add(new BasicNameValuePair(PUBLISH_DATE, DateUtil.toString(publishDate)));
    }
    try {
      HttpResponse response = requestUtil.postRequest(null, "/owner/contentgroup/content/v1/add" + 
    		  requestUtil.queryProvider(urlParameters), 
              ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
      String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // block DOCTYPE declarations so external entities are never resolved
      dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      InputSource inStream = new InputSource();
      inStream.setCharacterStream(new StringReader(responseBody));
      Document doc = dBuilder.parse(inStream);
      // As in getListContentOfGroup, item 0 of the "*" list is the root element, and Status and
      // StatusDescription are searched beneath it.
      NodeList nList = doc.getElementsByTagName("*");
      Node node = null;
      Element eElement = null;
      node = nList.item(0);
      eElement = (Element)node.getChildNodes();
      String status = null;
      String statusDescription = null;
      status = eElement.getElementsByTagName("Status").item(0).getTextContent();
      // "88200" means added and returns true. "88214" means the content was already in the group
      // and returns false. Anything else throws ERR_BOOKEND.
      if (status.equals(ADD_CONTENT_TO_GROUP_OK)) {
        return true;
      }
      if (status.equals(ADD_CONTENT_TO_GROUP_OK_ALREADY)) {
        return false;
      } 
      statusDescription = eElement.getElementsByTagName("StatusDescription").item(0).getTextContent();
      throw new ApplicationException(APIStatus.ERR_BOOKEND, statusDescription);
    } catch (IOException|ParserConfigurationException|SAXException e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    } 
  }
  
  @Override
  public boolean updateAndDeleteContentGroup(@NotNull String ownerLogin,@NotNull String ownerPassword,@NotNull String groupId, String groupName, boolean delete) {
	  
	  log.info((delete ? "Delete" : "Update") + " Content Group id: " + groupId);

	  	  
	    List<NameValuePair> urlParameters  = new ArrayList<>();
	    urlParameters.add(new BasicNameValuePair(GROUP_ID, groupId));
	    urlParameters.add(new BasicNameValuePair(OWNER_LOGIN_NAME, ownerLogin));
	    urlParameters.add(new BasicNameValuePair(OWNER_PASSWORD, ownerPassword));
	    // Delete is added only when delete is true, so an update request simply lacks it.
	    // GroupName is encoded and added only when non-empty, so a delete can be sent without a
	    // name.
	    if(delete) {
	    	urlParameters.add(new BasicNameValuePair(DELETE, String.valueOf(delete)));
	    }
	    if ((groupName != null) && (!groupName.isEmpty())) {
	    	urlParameters.add(new BasicNameValuePair(GROUP_NAME, parseStringToUrl(groupName)));
	    }
	    BeUpdateContentGroup updateContentGroup;
	    try {
	        HttpResponse response =
	                requestUtil.postRequest(
	                        null,
	                        "/owner/contentgroup/v1/update" +
	                                requestUtil.queryProvider(urlParameters),
	                        ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
	        String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
	        JAXBContext jaxbContext = JAXBContext.newInstance(BeUpdateContentGroup.class);
	        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
	        StringReader stringReader = new StringReader(responseBody);
	        updateContentGroup = (BeUpdateContentGroup )jaxbUnmarshaller.unmarshal(stringReader);
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
	    }
	    // Status "88100" is the success code for both update and delete. Any other status throws
	    // ERR_BOOKEND.
	    if (updateContentGroup.getStatus().equals(XML_UPDATE_CONTENT_GROUP_OK)) {
	        return true;
	    } else {
	        String errorMessage = updateContentGroup.getStatusDescription();
	        throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
	      }
  }
  
    @Override
	public List<BeGroup> getListContentGroup(@NotNull String ownerLogin,@NotNull String ownerPassword) {
		
		List<NameValuePair> urlParameters = new ArrayList<>();
	    urlParameters.add(new BasicNameValuePair(OWNER_LOGIN_NAME, ownerLogin));
	    urlParameters.add(new BasicNameValuePair(OWNER_PASSWORD, ownerPassword));
	   
	    BeListContentGroup beListContentGroup;
	    try {
	        HttpResponse response =
	                requestUtil.postRequest(
	                        null,
	                        "/owner/contentgroup/v1/getList" +
	                                requestUtil.queryProvider(urlParameters),
	                        ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
	        String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
	        JAXBContext jaxbContext = JAXBContext.newInstance(BeListContentGroup.class);
	        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
	        StringReader stringReader = new StringReader(responseBody);
	        beListContentGroup = (BeListContentGroup)jaxbUnmarshaller.unmarshal(stringReader);
	       
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
	    }
	    // Status "88400" returns the groups from the nested GroupList. Other statuses throw
	    // ERR_BOOKEND with StatusDescription.
	    if (beListContentGroup.getStatus().equals(GET_LIST_CONTENT_GROUP_OK)) {
	    	
	        return beListContentGroup.getGroupList().getBeGroups();
	    } else {
	        String errorMessage = beListContentGroup.getStatusDescription();
	        throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
	      }
	
}

	@Override
	public boolean updateAndRemoveContentOutGroup(@NotNull String ownerLoginName, @NotNull String ownerPassword,
			@NotNull String groupId, @NotNull String contentId, Date publishDate, boolean delete) {

		List<NameValuePair> urlParameters = new ArrayList<>();
	    urlParameters.add(new BasicNameValuePair(GROUP_ID, groupId));
	    urlParameters.add(new BasicNameValuePair(CONTENTS_ID, contentId));
		urlParameters.add(new BasicNameValuePair(OWNER_LOGIN_NAME, ownerLoginName));
		urlParameters.add(new BasicNameValuePair(OWNER_PASSWORD, ownerPassword));
		// One endpoint serves both removal and update. Delete=true is added only for removal, and
		// PublishDate only when non-null.
		if(delete) {
			urlParameters.add(new BasicNameValuePair(DELETE, String.valueOf(delete)));
		}
		if(publishDate!= null) {
			 urlParameters.add(new BasicNameValuePair(PUBLISH_DATE, DateUtil.toString(publishDate)));
		}
		System.out.println("=====================" + (delete ? "remove" : "update") + " content out group=======================");
		BeUpdateAndRemoveContentGroup removeContentoutContentGroup;
		try {
			HttpResponse response = requestUtil.postRequest(null, "/owner/contentgroup/content/v1/update"
					+ requestUtil.queryProvider(urlParameters), ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
			
			String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			JAXBContext jaxbContext = JAXBContext.newInstance(BeUpdateAndRemoveContentGroup.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			StringReader stringReader = new StringReader(responseBody);
			removeContentoutContentGroup = (BeUpdateAndRemoveContentGroup) jaxbUnmarshaller.unmarshal(stringReader);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
		}
		// "88300" returns true and "88314" returns false. Anything else throws ERR_BOOKEND.
		if (removeContentoutContentGroup.getStatus().equals(UPDATE_CONTENT_OUT_GROUP_OK)) {
			return true;
		}
		 else if(removeContentoutContentGroup.getStatus().equals(UPDATE_CONTENT_OUT_GROUP_ALREADY)){
			 return false;
		}else {
			String errorMessage = removeContentoutContentGroup.getStatusDescription();
			throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
		}

	}

	@Override
	public Staff createStaff(@NotNull String apiKey, @NotNull String name, @NotNull String staffRoleID, @NotNull String loginIDPrefix,
			@NotNull String webSiteHost, int nPUserCreateCount) {
		// All six parameters are always sent. nPUserCreateCount goes as its decimal string even
		// when it is 0.
		List<NameValuePair> urlParameters = new ArrayList<>();
		urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
		urlParameters.add(new BasicNameValuePair(NAME, name));
		urlParameters.add(new BasicNameValuePair(STAFF_ROLE_ID, staffRoleID));
		urlParameters.add(new BasicNameValuePair(LOGIN_ID_PREFIX, loginIDPrefix));
		urlParameters.add(new BasicNameValuePair(WEBSITE_HOST, webSiteHost));
		urlParameters.add(new BasicNameValuePair(NP_USER_CREATE_COUNT, String.valueOf(nPUserCreateCount)));

		HttpResponse response;
		try {
			response = requestUtil.postRequest(null, "/owner/staff/v1/create" + requestUtil.queryProvider(urlParameters),
					ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
		}

		// parseStaff also requires $.DefaultPassword, so a success response lacking it throws from
		// readData.
		return parseStaff(response);
	}

	@Override
	public StaffUpdateResponse updateStaff(@NotNull String apiKey, @NotNull String staffID, @NotNull String webSiteHost, String staffRoleID, String name, int npUserCreateCount) {
		 
		List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
		 urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
		 urlParameters.add(new BasicNameValuePair(STAFF_ID, staffID));
		 urlParameters.add(new BasicNameValuePair(WEBSITE_HOST, webSiteHost));
		  // Name and StaffRoleID are sent only when non-empty, and NPUserCreateCount only when
		  // non-zero. An update cannot set a count of 0 or clear the name.
		  if(name != null && !name.isEmpty()) {
				urlParameters.add(new BasicNameValuePair(NAME, name));
			}
		  if(npUserCreateCount != 0) {
			  urlParameters.add(new BasicNameValuePair(NP_USER_CREATE_COUNT, String.valueOf(npUserCreateCount)));
		 }
		  if(staffRoleID != null && !staffRoleID.isEmpty()) {
			  urlParameters.add(new BasicNameValuePair(STAFF_ROLE_ID, staffRoleID));
		 }
		 HttpResponse response;
		try {
			response = requestUtil.postRequest(null, "/owner/staff/v1/update" + requestUtil.queryProvider(urlParameters), ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
		}
		// parseUpdateStaff treats name and restNPUserCreate as required, unlike parseStaff, which
		// defaults them.
		return parseUpdateStaff(response);
	}

	@Override
	public List<Staff> getStaffList(@NotNull String APIKey, @NotNull String webSiteHost) {
		  List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
		  urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, APIKey));
		  urlParameters.add(new BasicNameValuePair(WEBSITE_HOST, webSiteHost));
		   HttpResponse response;
		    try {
		      response = requestUtil.postRequest(null, "/owner/staff/v1/getList" + requestUtil.queryProvider(urlParameters), ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
		      } catch (Exception e) {
		    	  throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
		      }
		   // Returns one Staff per element of $.Staffs. ownerId and defaultPassword are not read
		   // for list entries.
		   return parseListStaff(response);
	}

	@Override
	public boolean deleteStaff(@NotNull String APIKey, @NotNull String webSiteHost, @NotNull String StaffID) {
		 log.info("delete UserGroup by StaffID: " + StaffID);
		 List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, APIKey));
			urlParameters.add(new BasicNameValuePair(WEBSITE_HOST, webSiteHost));
			urlParameters.add(new BasicNameValuePair(STAFF_ID, StaffID));
			HttpResponse response;
		    try {
		    	  response = requestUtil.postRequest(null, "/owner/staff/v1/delete" 
							+ requestUtil.queryProvider(urlParameters), ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
		    } catch (IOException e) {
				throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
			}
		    // Returns true or throws.
		    return parseBeResponseStatus(response);
	}

	@Override
	public boolean tagNpDataToStaff(@NotNull String apiKey, @NotNull String nPTagDataID,  @NotNull String staffId ) {
	  // Tags the staff member. The helper skips NPUserID because it is null here.
	  return	tagDatatoUserIdOrStaffId(apiKey, nPTagDataID, null, staffId);
	}

	@Override
	public boolean addContentsNewRevision(String ownerLogin, String ownerPassword, String baseContentsID, String newContentsID) {

		log.info("----- Start call bookend api addContentsNewRevision -------");

		List<NameValuePair> urlParameters = new ArrayList<>();
		urlParameters.add(new BasicNameValuePair(BASE_CONTENTS_ID, baseContentsID));
		urlParameters.add(new BasicNameValuePair(NEW_CONTENTS_ID, newContentsID));
		urlParameters.add(new BasicNameValuePair(OWNER_LOGIN_NAME, ownerLogin));
		urlParameters.add(new BasicNameValuePair(OWNER_PASSWORD, ownerPassword));
		// AllowPastVersion is always "true" in requests from this method.
		urlParameters.add(new BasicNameValuePair(ALLOW_PAST_VERSION, "true"));

		BeAddContentsNewRevision beAddContentsNewRevision;
		try {
			HttpResponse response = requestUtil.postRequest(null, "/owner/revision/v1/add" + 
					requestUtil.queryProvider(urlParameters), ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
			String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
			JAXBContext jaxbContext = JAXBContext.newInstance(BeAddContentsNewRevision.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			StringReader stringReader = new StringReader(responseBody);
			
			beAddContentsNewRevision = (BeAddContentsNewRevision) jaxbUnmarshaller.unmarshal(stringReader);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
		}
		// Unlike the other XML group calls, any status other than "93100" returns false instead of
		// throwing. Only transport or unmarshal failures throw.
		if ((beAddContentsNewRevision.getStatus()).equals(ADD_CONTENTS_NEW_REVERSION_OK)) {

			return true;
		} else {
			return false;

		}

	}

	/**
   * parse user info
   *
   * @param httpResponse - httpResponse
   * @return AuthUserInfoResponse - data
   */
  private BeUserInfo parseAuthUserInfo(HttpResponse httpResponse) {
    ValidatorUtil.notNull(httpResponse, APIStatus.ERR_INTERNAL_SERVER, "Http response is null");
    // Here the HTTP status is checked before the body is read, so a non-200 error carries the
    // reason phrase rather than the body.
    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
      throw new ApplicationException(
              APIStatus.ERR_BOOKEND, httpResponse.getStatusLine().getReasonPhrase());
    }
    String responseBody;
    try {
      responseBody = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    // With required=true, readData rethrows JsonPath's exception if $.Status is missing. The
    // result unboxes into an int, so {"Status":0} gives 0.
    int status = readData(responseBody, "$.Status", null, true);
    if (status != API_STATUS_OK) {
      String statusDescription = readData(responseBody, "$.StatusDescription", "", false);
      throw new ApplicationException(APIStatus.ERR_BOOKEND, statusDescription);
    }
    String id = readData(responseBody, "$.NPUser.id", null, true);
    String staffId = readData(responseBody, "$.NPUser.staffId", null, true);
    String loginName = readData(responseBody, "$.NPUser.loginName", null, true);
    // sometimes display name is empty
    String displayName = readData(responseBody, "$.NPUser.displayName", null, false);
    String updatedDate = readData(responseBody, "$.NPUser.updated", null, false);

    BeUserInfo beUserInfo = new BeUserInfo();
    beUserInfo.setId(id);
    beUserInfo.setStaffId(staffId);
    beUserInfo.setLoginName(loginName);
    beUserInfo.setDisplayName(displayName);
    beUserInfo.setUpdated(updatedDate);
    return beUserInfo;
  }

  /**
   * parse API Tag data
   *
   * @param response
   * @return
   */
  private BeNpTag parseNPTag(HttpResponse response) {
    System.out.println("\r\n======= parseBeNPTag =======");
    if (response == null) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    String responseBody;
    try {
      // The body is read before the HTTP status is checked, so a non-200 error can carry the raw
      // body as its message. The JSON parsers below keep this same order.
      responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    if (response.getStatusLine().getStatusCode() != 200) {

      throw new ApplicationException(APIStatus.ERR_BOOKEND, responseBody);
    }
    int status = readData(responseBody, "$.Status", null, true);

    if (status != API_STATUS_OK) {
      String errorMessage = readData(responseBody, "$.StatusDescription", null, false);

      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }

    String id = readData(responseBody, "$.NPTagData.id", null, true);
    // type and ownerId are unboxed into int, so the JSON must hold numbers there. A JSON null
    // would fail on unboxing.
    int type = readData(responseBody, "$.NPTagData.type", null, true);
    // sometimes display Name is empty
    String displayName = readData(responseBody, "$.NPTagData.displayName", null, false);
    String updated = readData(responseBody, "$.NPTagData.updated", null, false);
    String created = readData(responseBody, "$.NPTagData.created", null, false);
    int ownerId = readData(responseBody, "$.NPTagData.ownerId", null, true);
    String contentGroupId = readData(responseBody, "$.NPTagData.contentGroupId", null, true);

    BeNpTag beNpTag = new BeNpTag();
    beNpTag.setId(id);
    beNpTag.setType(type);
    beNpTag.setDisplayName(displayName);
    beNpTag.setUpdated(updated);
    beNpTag.setCreated(created);
    beNpTag.setOwnerId(ownerId);
    beNpTag.setContentGroupId(contentGroupId);

    return beNpTag;
  }

  /**
   * Parse response data of a user.
   *
   * @param response
   * @return BeUser
   */
  private BeUserInfo parseBeUser(HttpResponse response) {
    System.out.println("\r\n======= parseBeUser =======");
    if (response == null) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    String responseBody;
    try {
      responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    if (response.getStatusLine().getStatusCode() != 200) {
      throw new ApplicationException(APIStatus.ERR_BOOKEND, responseBody);
    }

    int status = readData(responseBody, "$.Status", null, true);

    if (status != API_STATUS_OK) {
      String errorMessage = readData(responseBody, "$.StatusDescription", null, false);
      // The description is logged before the exception is thrown, so a failed login or create
      // leaves a trace even if the caller swallows the exception.
      log.error("parseBeUser: " + errorMessage);
      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }

    String id = readData(responseBody, "$.NPUser.id", null, true);
    String staffId = readData(responseBody, "$.NPUser.staffId", null, true);
    // sometimes display Name is empty
    String displayName = readData(responseBody, "$.NPUser.displayName", null, false);
    String loginName = readData(responseBody, "$.NPUser.loginName", null, true);
    // sometimes updated Date is empty
    String updated = readData(responseBody, "$.NPUser.updated", null, false);
    BeUserInfo beUser = new BeUserInfo();
    beUser.setId(id);
    beUser.setStaffId(staffId);
    beUser.setDisplayName(displayName);
    beUser.setLoginName(loginName);
    beUser.setUpdated(updated);
    return beUser;
  }

  /**
   * Parse session data
   *
   * @param response
   * @param isConfirm
   * @return
   */
  private BeSession parseBeSession(HttpResponse response, boolean isConfirm) {
    System.out.println("\r\n======= parseBeSession =======");
    if (response == null) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    String responseBody;
    try {
      responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    if (response.getStatusLine().getStatusCode() != 200) {
      throw new ApplicationException(APIStatus.ERR_BOOKEND, responseBody);
    }

    int status = readData(responseBody, "$.Status", null, true);

    // Only this branch differs by isConfirm. Confirmation turns a failing Status into a null
    // result, while opening a session throws.
    if (status != API_STATUS_OK) {
      String errorMessage = readData(responseBody, "$.StatusDescription", null, false);
      if (isConfirm) {
        log.error("parseBeSession: {}", errorMessage);
        return null;
      } else {
        throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
      }
    }
    // id and userId are required. expiryDate and deletedOldestSession are optional and end up null
    // when absent.
    String id = readData(responseBody, "$.Session.id", null, true);
    String userId = readData(responseBody, "$.Session.userId", null, true);

    // expiry date if is null -> return null
    String expiryDate = readData(responseBody, "$.Session.expiryDate", null, false);
    Boolean deletedOldestSession =
            readData(responseBody, "$.Session.deletedOldestSession", null, false);

    BeSession beSession = new BeSession();
    beSession.setId(id);
    beSession.setUserId(userId);
    beSession.setExpiryDate(expiryDate);
    beSession.setDeletedOldestSession(deletedOldestSession);
    return beSession;
  }

  private BeContentFullTExtSearchPaging parseBeFullTextSearch(HttpResponse response) {
    System.out.println("\r\n======= parseBeSearch  =======");
    if (response == null) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    String responseBody;
    try {
      responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    if (response.getStatusLine().getStatusCode() != 200) {
      throw new ApplicationException(APIStatus.ERR_BOOKEND, responseBody);
    }

    int status = readData(responseBody, "$.Status", null, true);

    if (status != API_STATUS_OK) {
      String errorMessage = readData(responseBody, "$.StatusDescription", null, false);
      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }

    // result of Response
    int total = readData(responseBody, "$.total", null, true);
    String contentId = null;
    String text = null;
    String title = null;
    String page = null;
    String description = null;
    int fileType;
    List<BeFullTextSearch> beFullTextSearches = new ArrayList<>();
    // $.result.length() uses JsonPath's length function to get the array size. The loop then reads
    // each hit by index, so 3 results give paths $.result[0] through $.result[2].
    Integer resultLength = readData(responseBody, "$.result.length()", null, true);
    if (resultLength != null) {
      for (int i = 0; i < resultLength; i++) {
        contentId = readData(responseBody, ("$.result[" + i + "].content_id"), null, true);
        title = readData(responseBody, ("$.result[" + i + "].title"), null, true);
        // file_type falls back to 0 when missing, while content_id and title throw if absent.
        fileType = readData(responseBody, ("$.result[" + i + "].file_type"), 0, false);
        BeFullTextSearch beFullTextSearch = new BeFullTextSearch();
        beFullTextSearch.setContentId(contentId);
        beFullTextSearch.setText(text);
        beFullTextSearch.setTitle(title);
        beFullTextSearch.setDescription(description);
        beFullTextSearch.setPage(page);
        beFullTextSearch.setFileType(fileType);
        beFullTextSearches.add(beFullTextSearch);
      }
    }
    return new BeContentFullTExtSearchPaging(total, beFullTextSearches);
  }

  /**
   * @param response - object http response
   * @return BeContentPaging
   */
  private BeContentPaging parseContentInfoSearch(HttpResponse response) {
    System.out.println("\r\n======= parseContentInfoSearch  =======");
    if (response == null) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    String responseBody;
    try {
      responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    if (response.getStatusLine().getStatusCode() != 200) {
      throw new ApplicationException(APIStatus.ERR_BOOKEND, responseBody);
    }
    int status = readData(responseBody, "$.Status", null, true);
    if (status != API_STATUS_OK) {
      String errorMessage = readData(responseBody, "$.StatusDescription", null, false);
      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }
    // result of Response
    int total = readData(responseBody, "$.total", null, true);
    String contentId = null;
    String title = null;
    String description = null;
    String author = null;
    String toc = null;
    String publisher = null;
    String param1 = null;
    String param2 = null;
    String param3 = null;
    String param4 = null;
    String param5 = null;
    String keywords = null;
    List<BeContentInfoSearch> contents = new ArrayList<>();
    Integer resultLength = readData(responseBody, "$.result.length()", null, true);
    if (resultLength != null) {
      for (int i = 0; i < resultLength; i++) {
        // author, title and content_id are required per item. The remaining fields default to null
        // when absent.
        author = readData(responseBody, ("$.result[" + i + "].author"), null, true);
        title = readData(responseBody, ("$.result[" + i + "].title"), null, true);
        toc = readData(responseBody, ("$.result[" + i + "].toc"), null, false);
        contentId = readData(responseBody, ("$.result[" + i + "].content_id"), null, true);
        description = readData(responseBody, ("$.result[" + i + "].description"), null, false);
        publisher = readData(responseBody, ("$.result[" + i + "].publisher"), null, false);
        param1 = readData(responseBody, ("$.result[" + i + "].param1"), null, false);
        param2 = readData(responseBody, ("$.result[" + i + "].param2"), null, false);
        param3 = readData(responseBody, ("$.result[" + i + "].param3"), null, false);
        param4 = readData(responseBody, ("$.result[" + i + "].param4"), null, false);
        param5 = readData(responseBody, ("$.result[" + i + "].param5"), null, false);
        keywords = readData(responseBody, ("$.result[" + i + "].keywords"), null, false);

        BeContentInfoSearch content = new BeContentInfoSearch();
        content.setAuthor(author);
        content.setTitle(title);
        content.setToc(toc);
        content.setBeContentsId(contentId);
        content.setDescription(description);
        content.setParam1(param1);
        content.setParam2(param2);
        content.setParam3(param3);
        content.setParam4(param4);
        content.setParam5(param5);
        // The JSON field publisher fills the DistributorName property.
        content.setDistributorName(publisher);
        content.setKeywords(keywords);
        contents.add(content);
      }
    }
    return new BeContentPaging(total, contents);
  }

  /**
   * Parse response data when create one time token
   *
   * @param response
   * @return BeToken
   */
  private BeOneTimeToken parseBeToken(HttpResponse response) {
    System.out.println("\r\n======= parseBeToken =======");
    if (response == null) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    String responseBody;
    try {
      responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    if (response.getStatusLine().getStatusCode() != 200) {
      throw new ApplicationException(APIStatus.ERR_BOOKEND, responseBody);
    }
    int status = readData(responseBody, "$.Status", null, true);
    if (status != API_STATUS_OK) {
      String errorMessage = readData(responseBody, "$.StatusDescription", null, false);
      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }
    // Every TokenInfo field except updated, created and expiryDate is required. viewerSetting is
    // read as a Map, which is the form JsonPath gives a JSON object.
    String tokenID = readData(responseBody, "$.TokenInfo.tokenID", null, true);
    int ownerID = readData(responseBody, "$.TokenInfo.ownerID", null, true);
    String contentsID = readData(responseBody, "$.TokenInfo.contentsID", null, true);
    int tokenType = readData(responseBody, "$.TokenInfo.tokenType", null, true);
    int numOfAccess = readData(responseBody, "$.TokenInfo.numOfAccess", null, true);
    String accessed = readData(responseBody, "$.TokenInfo.accessed", null, true);
    Map<String, String> viewerSetting =
            readData(responseBody, "$.TokenInfo.viewerSetting", null, true);
    String licenseSettingId = readData(responseBody, "$.TokenInfo.licenseSettingId", null, true);
    String updated = readData(responseBody, "$.TokenInfo.updated", null, false);
    String created = readData(responseBody, "$.TokenInfo.created", null, false);
    String expiryDate = readData(responseBody, "$.TokenInfo.expiryDate", null, false);

    BeOneTimeToken beOneTimeToken = new BeOneTimeToken();
    beOneTimeToken.setTokenID(tokenID);
    beOneTimeToken.setOwnerID(ownerID);
    beOneTimeToken.setContentsID(contentsID);
    beOneTimeToken.setTokenType(tokenType);
    beOneTimeToken.setNumOfAccess(numOfAccess);
    beOneTimeToken.setAccessed(accessed);
    beOneTimeToken.setViewerSetting(viewerSetting);
    beOneTimeToken.setLicenseSettingId(licenseSettingId);
    beOneTimeToken.setUpdated(updated);
    beOneTimeToken.setCreated(created);
    beOneTimeToken.setExpiryDate(expiryDate);
    return beOneTimeToken;
  }

  /**
   * parse response from get content detail
   *
   * @param response
   * @return BeContentDetail
   */
  private BeContentDetail parseBeContentDetail(HttpResponse response) {
    System.out.println("\r\n======= parseBeContentDetail =======");
    if (response == null) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    String responseBody;
    try {
      responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    if (response.getStatusLine().getStatusCode() != 200) {
      throw new ApplicationException(APIStatus.ERR_BOOKEND, responseBody);
    }

    int status = readData(responseBody, "$.Status", null, true);
    if (status != API_STATUS_OK) {
      String errorMessage = readData(responseBody, "$.StatusDescription", null, false);
      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }

    String keyId = null;
    String title = null;
    String author = null;
    String distributorName = null;
    String keywords = null;
    String toc = null;
    String description = null;
    String param1 = null;
    String param2 = null;
    String param3 = null;
    String param4 = null;
    String param5 = null;
    String fileType = null;

    // Core fields come from $.Content, while Toc, Description and Param1 to Param5 are read from
    // the top level of the response.
    int ownerId = readData(responseBody, "$.Content.ownerId", null, true);
    keyId = readData(responseBody, "$.Content.keyId", null, true);
    title = readData(responseBody, "$.Content.title", null, true);
    author = readData(responseBody, "$.Content.author", null, true);
    distributorName = readData(responseBody, "$.Content.distributorName", null, true);
    // nullable
    keywords = readData(responseBody, "$.Content.keywords", null, false);
    toc = readData(responseBody, "$.Toc", null, false);
    description = readData(responseBody, "$.Description", null, false);
    param1 = readData(responseBody, "$.Param1", null, false);
    param2 = readData(responseBody, "$.Param2", null, false);
    param3 = readData(responseBody, "$.Param3", null, false);
    param4 = readData(responseBody, "$.Param4", null, false);
    param5 = readData(responseBody, "$.Param5", null, false);
    // deleteFlag defaults to false when absent, and fileType to null.
    Boolean deleteFlag = readData(responseBody, "$.Content.deleteFlag", false, false);
    fileType = readData(responseBody, "$.Content.fileType", null, false);

    BeContentDetail beContentDetail = new BeContentDetail();
    beContentDetail.setOwnerId(ownerId);
    beContentDetail.setKeyId(keyId);
    beContentDetail.setAuthor(author);
    beContentDetail.setDescription(description);
    beContentDetail.setKeywords(keywords);
    beContentDetail.setDistributorName(distributorName);
    beContentDetail.setToc(toc);
    beContentDetail.setTitle(title);
    beContentDetail.setParam1(param1);
    beContentDetail.setParam2(param2);
    beContentDetail.setParam3(param3);
    beContentDetail.setParam4(param4);
    beContentDetail.setParam5(param5);
    beContentDetail.setDeleteFlag(deleteFlag);
    beContentDetail.setFileType(fileType);
    return beContentDetail;
  }

  /**
   * parse the status of a response
   *
   * @param response - object http response
   * @return boolean true false
   */
  private boolean parseBeResponseStatus(HttpResponse response) {
    // Used by the calls that only need success or failure. It returns true or throws, never false.
    System.out.println("\r\n======= parseBeResponseStatus =======");
    if (response == null) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    String responseBody;
    try {
      responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    if (response.getStatusLine().getStatusCode() != 200) {
      throw new ApplicationException(APIStatus.ERR_BOOKEND, responseBody);
    }

    int status = readData(responseBody, "$.Status", null, true);

    if (status != API_STATUS_OK) {
      String errorMessage = readData(responseBody, "$.StatusDescription", null, false);
      log.error("parseBeResponseStatus: " + errorMessage);
      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }
    return true;
  }

  /**
   * parse the status of a content update response
   *
   * @param response
   * @return
   */
  private boolean parseContentStatus(HttpResponse response) {
    // Same checks as parseBeResponseStatus but without error logging. The response object itself
    // is printed first.
    if (response == null) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    System.out.println(response);
    String responseBody;
    try {
      responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    if (response.getStatusLine().getStatusCode() != 200) {
      throw new ApplicationException(APIStatus.ERR_BOOKEND, responseBody);
    }
    int status = readData(responseBody, "$.Status", null, true);
    if (status != API_STATUS_OK) {
      String errorMessage = readData(responseBody, "$.StatusDescription", null, false);
      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }
    return true;
  }

  /**
   * parse response data when creating a staff.
   *
   * @param response
   * @return Staff
   */
  private Staff parseStaff(HttpResponse response) {
    System.out.println("\r\n======= parseStaff =======");
    if (response == null) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    String responseBody;
    try {
      responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    if (response.getStatusLine().getStatusCode() != 200) {
      throw new ApplicationException(APIStatus.ERR_BOOKEND, responseBody);
    }

    int status = readData(responseBody, "$.Status", null, true);

    if (status != API_STATUS_OK) {
      String errorMessage = readData(responseBody, "$.StatusDescription", null, false);
      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }

    // restNPUserCreate defaults to 0 and name to null. The other fields, including
    // DefaultPassword, are required.
    String id = readData(responseBody, "$.Staff.id", null, true);
    int ownerId = readData(responseBody, "$.Staff.ownerId", null, true);
    String loginId = readData(responseBody, "$.Staff.loginId", null, true);
    String name = readData(responseBody, "$.Staff.name", null, false);
    String staffRoleId = readData(responseBody, "$.Staff.staffRoleId", null, true);
    int restNPUserCreate = readData(responseBody, "$.Staff.restNPUserCreate", 0, false);
    String defaultPassword = readData(responseBody, "$.DefaultPassword", null, true);
    Staff staff = new Staff();
    staff.setId(id);
    staff.setOwnerId(ownerId);
    staff.setLoginId(loginId);
    staff.setName(name);
    staff.setStaffRoleId(staffRoleId);
    staff.setRestNPUserCreate(restNPUserCreate);
    staff.setDefaultPassword(defaultPassword);
    return staff;
  }

  private StaffUpdateResponse parseUpdateStaff(HttpResponse response) {
    System.out.println("\r\n======= parseStaffUpdate =======");
    if (response == null) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    String responseBody;
    try {
      responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (IOException e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    if (response.getStatusLine().getStatusCode() != 200) {
      throw new ApplicationException(APIStatus.ERR_BOOKEND, responseBody);
    }
    int status = readData(responseBody, "$.Status", null, true);

    if (status != API_STATUS_OK) {
      String errorMessage = readData(responseBody, "$.StatusDescription", null, false);
      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }

    // All five fields are required here. A missing one rethrows JsonPath's exception.
    String id = readData(responseBody, "$.Staff.id", null, true);
    int ownerId = readData(responseBody, "$.Staff.ownerId", null, true);
    String name = readData(responseBody, "$.Staff.name", null, true);
    String staffRoleId = readData(responseBody, "$.Staff.staffRoleId", null, true);
    int restNPUserCreate = readData(responseBody, "$.Staff.restNPUserCreate", null, true);
    StaffUpdateResponse staff = new StaffUpdateResponse();
    staff.setId(id);
    staff.setOwnerId(ownerId);
    staff.setName(name);
    staff.setStaffRoleId(staffRoleId);
    staff.setRestNPUserCreate(restNPUserCreate);
    return staff;
  }

  /**
   * @param responseBody response
   * @param jsonPath json path
   * @param defaultData default data if exception if required = false
   * @param required if has exception and  required = true -> throw exception
   * @param <T> type of data
   * @return T type
   * @throws InvalidPathException   - invalidPathException
   * @throws ClassCastException   -- cast data
   */
  @SuppressWarnings("unchecked")
  private <T> T readData(String responseBody, String jsonPath, T defaultData, boolean required) {
    // JsonPath.read returns whatever type the JSON holds: Integer, String, Boolean, Map or List.
    // The cast to T is unchecked, so a mismatch surfaces as ClassCastException at the caller's
    // assignment, not here.
    try {
      return (T) JsonPath.read(responseBody, jsonPath);
    } catch (Exception e) {
      // required=true rethrows the original exception, such as a missing path. That compiles
      // without a throws clause because the try body throws only unchecked exceptions. Otherwise
      // defaultData is returned, so optional fields become null, 0 or false depending on what the
      // caller passes.
      if (required) {
        throw e;
      } else {
        return defaultData;
      }
    }
  }

  /**
   * Parse string to url
   *
   * @param string - string need to parse
   * @return String a new string has been parsed
   */
  private String parseStringToUrl(String string) {
    // Form-style UTF-8 encoding: spaces become "+" and reserved or non-ASCII characters become
    // percent escapes, so "a b&c" becomes "a+b%26c". UTF-8 is always supported, so the catch
    // branch does not run in practice. If it did, the input would be returned unchanged.
    try {
      string = URLEncoder.encode(string, StandardCharsets.UTF_8.name());
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return string;
  }

  /**
   * parse response of the staff list
   *
   * @param response response of staff list
   * @return list of staff
   */
  private List<Staff> parseListStaff(HttpResponse response) {
    System.out.println("\r\n======= parseContentInfoSearch  =======");
    if (response == null) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    String responseBody;
    try {
      responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }

    if (response.getStatusLine().getStatusCode() != 200) {
      throw new ApplicationException(APIStatus.ERR_BOOKEND, responseBody);
    }
    int status = readData(responseBody, "$.Status", null, true);
    if (status != API_STATUS_OK) {
      String errorMessage = readData(responseBody, "$.StatusDescription", null, false);
      throw new ApplicationException(APIStatus.ERR_BOOKEND, errorMessage);
    }

    List<Staff> staffList = new ArrayList<>();
    String id;
    String loginId;
    String name;
    String staffRoleId;
    int restNPUserCreate;
    // $.Staffs.length() gives the array size. id and loginName are required per entry, and
    // restNPUserCreate defaults to 0.
    Integer resultLength = readData(responseBody, "$.Staffs.length()", null, true);
    if (resultLength != null) {
      for (int i = 0; i < resultLength; i++) {
        id = readData(responseBody, "$.Staffs[" + i + "].id", null, true);
        loginId = readData(responseBody, "$.Staffs[" + i + "].loginId", null, true);
        name = readData(responseBody, "$.Staffs[" + i + "].name", null, false);
        staffRoleId = readData(responseBody, "$.Staffs[" + i + "].staffRoleId", null, false);
        restNPUserCreate =
                readData(responseBody, "$.Staffs[" + i + "].restNPUserCreate", 0, false);

        Staff staff = new Staff();
        staff.setId(id);
        staff.setLoginId(loginId);
        staff.setName(name);
        staff.setStaffRoleId(staffRoleId);
        staff.setRestNPUserCreate(restNPUserCreate);
        staffList.add(staff);
      }
    }

    return staffList;
  }
  
  /**
   * parse bookend user id
   *
   * @param httpResponse - http response
   * @return
   */
  private GetBookendUserIdResponse parseGetUserIdHttpResponse(HttpResponse httpResponse) {
    log.info("------ Start parse httpResponse for get user id --------");
    ValidatorUtil.notNull(httpResponse, APIStatus.ERR_INTERNAL_SERVER);
    // Initialized to "" so the catch can log it even when reading the body fails.
    String xmlResponse = "";
    try {
      xmlResponse = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      log.info("Xml response - 1: " + xmlResponse);
      log.error("Parse xml response fail - 2");
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER, "Parse xml response fail");
    }
    // An empty body is rejected as ERR_BOOKEND before the HTTP status is looked at.
    ValidatorUtil.notNullAndNotEmpty(xmlResponse, APIStatus.ERR_BOOKEND, "Xml response is empty");

    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
      log.info("Xml response - http status != 200: " + xmlResponse);
      throw new ApplicationException(
              APIStatus.ERR_BOOKEND, httpResponse.getStatusLine().getReasonPhrase());
    }
    // Status is parsed from the XML Status element as an int. A missing or non-numeric value
    // becomes ERR_BOOKEND. The -1 is always overwritten or abandoned by the throw.
    int status = -1;
    try {
      String strStatus = XMLResponseParser.parseSingleElementInXml(xmlResponse, "Status");
      status = Integer.parseInt(strStatus);
    } catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_BOOKEND, "Status of response is invalid");
    }

    String statusDescription =
            XMLResponseParser.parseSingleElementInXml(xmlResponse, "StatusDescription");
    String userId = null;
    // Unlike the other XML parsers, this one does not throw on a non-success status. It returns
    // the status and description, and reads UserID only for 82000 or 82001.
    if (status == GET_USER_ID_OK_STATUS || status == GET_USER_ID_CREATE_OK_STATUS) {
      userId = XMLResponseParser.parseSingleElementInXml(xmlResponse, "UserID");
    }
    GetBookendUserIdResponse getBookendUserIdResponse = new GetBookendUserIdResponse();
    getBookendUserIdResponse.setStatus(status);
    getBookendUserIdResponse.setUserId(userId);
    getBookendUserIdResponse.setStatusDescription(statusDescription);
    return getBookendUserIdResponse;
  }

  /**
   * parse response http from get DownloadId
   *
   * @param httpResponse --data
   * @return - list ado DownloadIdResponse
   */
  private List<DownloadIdResponse> parseDownloadIdHttpResponse(HttpResponse httpResponse) {
    log.info("------ Start parse DownloadId Http Response ------");
    ValidatorUtil.notNull(httpResponse, APIStatus.ERR_INTERNAL_SERVER);
    String xmlResponse = null;
    try {
      xmlResponse = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      log.info("Xml response - 1: " + xmlResponse);
      log.error("Parse xml response fail - 2");
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER, "Parse xml response fail");
    }
    ValidatorUtil.notNullAndNotEmpty(xmlResponse, APIStatus.ERR_BOOKEND, "Xml response is empty");
    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
      log.info("Xml response with http status != 200: " + xmlResponse);
      throw new ApplicationException(
              APIStatus.ERR_BOOKEND, httpResponse.getStatusLine().getReasonPhrase());
    }
    int status = -1;
    try {
      String strStatus = XMLResponseParser.parseSingleElementInXml(xmlResponse, "Status");
      status = Integer.parseInt(strStatus);
    } catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_BOOKEND, "Status of response is invalid");
    }
    // Only 86400 passes. Any other status throws ERR_BOOKEND with StatusDescription, so the list
    // below is built only for successful responses.
    if (status != GET_DOWNLOAD_ID_OK_STATUS) {
      String statusDescription =
              XMLResponseParser.parseSingleElementInXml(xmlResponse, "StatusDescription");
      throw new ApplicationException(APIStatus.ERR_BOOKEND, statusDescription);
    }
    List<DownloadIdResponse> downloadIdResponseList =
            getDownloadIdResponseListFromXmlResponse(xmlResponse);
    return downloadIdResponseList;
  }

  /**
   * @param xmlResponse xmlResponse
   * @return list of DownloadIdReponse
   */
  public List<DownloadIdResponse> getDownloadIdResponseListFromXmlResponse(String xmlResponse) {
    List<DownloadIdResponse> downloadIdResponseList = new ArrayList<>();
    // A new SimpleDateFormat per call keeps this non-thread-safe formatter out of shared state.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    NodeList nodeList = XMLResponseParser.getManyElementInXml(xmlResponse, "Download");
    // A null NodeList is reported as ERR_BOOKEND with a parse-failure message.
    ValidatorUtil.notNull(nodeList, APIStatus.ERR_BOOKEND, "Parse xml response fail");
    // Children of each Download element are matched by node name. Other children, including
    // whitespace text nodes, are ignored. A Download with no DownloadID child leaves that field
    // null but is still added.
    for (int i = 0; i < nodeList.getLength(); i++) {
      NodeList childNodeList = nodeList.item(i).getChildNodes();
      DownloadIdResponse downloadIdResponse = new DownloadIdResponse();
      for (int j = 0; j < childNodeList.getLength(); j++) {
        Node childNode = childNodeList.item(j);
        if (childNode.getNodeName().equals("DownloadID")) {
          downloadIdResponse.setDownloadId(childNode.getTextContent());
        }
        // DownloadDate must match yyyy-MM-dd HH:mm:ss. Any parse failure aborts the whole list
        // with ERR_BOOKEND.
        if (childNode.getNodeName().equals("DownloadDate")) {
          try {
            Date downloadDate = DateUtil.parseStringToDate(childNode.getTextContent(), simpleDateFormat);
            downloadIdResponse.setDownloadDate(downloadDate);
          } catch (Exception e) {
            e.printStackTrace();
            throw new ApplicationException(
                    APIStatus.ERR_BOOKEND, "Parse DownloadDate fail - DownloadDate is invalid format");
          }
        }
      }
      downloadIdResponseList.add(downloadIdResponse);
    }
    return downloadIdResponseList;
  }

  private AddUserWebLibraryContentResponse parseAddUserWebLibraryContentResponse(
          HttpResponse httpResponse) {
    log.info("---- start parseAddUserWebLibraryContentResponse -----");
    ValidatorUtil.notNull(httpResponse, APIStatus.ERR_INTERNAL_SERVER);
    String xmlResponse = null;
    try {
      xmlResponse = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      log.info("Xml response - 1: " + xmlResponse);
      log.error("Parse xml response fail - 2");
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    // Empty body, non-200 status, a non-numeric Status and any status other than 80000 each end in
    // ERR_BOOKEND, checked in that order.
    ValidatorUtil.notNullAndNotEmpty(xmlResponse, APIStatus.ERR_BOOKEND, "Xml response is empty");
    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
      log.info("xml reponse with http status != 200: " + xmlResponse);
      throw new ApplicationException(
              APIStatus.ERR_BOOKEND, httpResponse.getStatusLine().getReasonPhrase());
    }
    int status = -1;
    try {
      String strStatus = XMLResponseParser.parseSingleElementInXml(xmlResponse, "Status");
      status = Integer.parseInt(strStatus);
    } catch (Exception e) {
      throw new ApplicationException(APIStatus.ERR_BOOKEND, "Status of response is invalid");
    }
    if (status != ADD_USER_WEB_LIBRARY_CONTENTS_OK_STATUS) {
      String statusDescription =
              XMLResponseParser.parseSingleElementInXml(xmlResponse, "StatusDescription");
      throw new ApplicationException(APIStatus.ERR_BOOKEND, statusDescription);
    }
    // DownloadID must be present and non-empty. It is trimmed before being stored in the response.
    String downloadId = XMLResponseParser.parseSingleElementInXml(xmlResponse, "DownloadID");
    ValidatorUtil.notNullAndNotEmpty(downloadId, APIStatus.ERR_BOOKEND, "DownloadId is empty");
    return new AddUserWebLibraryContentResponse(downloadId.trim(), status);
  }

  /**
   * parse app auth token response
   *
   * @param httpResponse - data
   * @return AppAuthTokenResult
   */
  private AppAuthTokenResponse parseAppAuthTokenResponse(HttpResponse httpResponse) {
    log.info("---- start parseAppAuthTokenResponse --------");
    ValidatorUtil.notNull(httpResponse, APIStatus.ERR_INTERNAL_SERVER);
    String xmlResponse = null;
    try {
      xmlResponse = EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      log.info("Xml response - 1: " + xmlResponse);
      log.error("Parse xml response fail - 2");
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER, "Can't parse Xml Response");
    }
    // Same sequence as the other XML parsers: non-empty body, HTTP 200, numeric Status, then the
    // operation's own success code.
    ValidatorUtil.notNullAndNotEmpty(xmlResponse, APIStatus.ERR_BOOKEND, "Xml Response is empty");
    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
      log.info("http response with http status != 200: " + xmlResponse);
      throw new ApplicationException(
              APIStatus.ERR_BOOKEND, httpResponse.getStatusLine().getReasonPhrase());
    }

    int status = -1;
    try {
      String strStatus = XMLResponseParser.parseSingleElementInXml(xmlResponse, "Status");
      status = Integer.parseInt(strStatus);
    } catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationException(APIStatus.ERR_BOOKEND, "Status of response is invalid");
    }
    // Only 46000 passes. The Token element must then be non-empty, or ERR_BOOKEND is thrown.
    if (status != GET_APP_AUTH_TOKEN_OK) {
      String statusDescription =
              XMLResponseParser.parseSingleElementInXml(xmlResponse, "StatusDescription");
      throw new ApplicationException(APIStatus.ERR_BOOKEND, statusDescription);
    }
    String token = XMLResponseParser.parseSingleElementInXml(xmlResponse, "Token");
    ValidatorUtil.notNullAndNotEmpty(token, APIStatus.ERR_BOOKEND, "Token is empty");
    AppAuthTokenResponse appAuthTokenResponse = new AppAuthTokenResponse();
    appAuthTokenResponse.setStatus(status);
    appAuthTokenResponse.setToken(token);
    return appAuthTokenResponse;
  }

  private boolean tagDatatoUserIdOrStaffId(String apiKey, String nPTagDataID, String nPUserID, String staffId) {
	    List<NameValuePair> urlParameters = new ArrayList<>();
	    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
	    urlParameters.add(new BasicNameValuePair(NP_TAG_DATA_ID, nPTagDataID));
	    // Either id may be null or empty and is then left out. The public wrappers pass exactly
	    // one of them, so each tag request names either a user or a staff member.
	    if(nPUserID != null && !nPUserID.isEmpty()) {
	        urlParameters.add(new BasicNameValuePair(NP_USER_ID, nPUserID));
	    }
	    if(staffId != null && !staffId.isEmpty()) {
	    	urlParameters.add(new BasicNameValuePair(STAFF_ID, staffId));
	    }
	    HttpResponse response;
	    try {
	      response =
	              requestUtil.postRequest(
	                      null,
	                      "/owner/nptag/tag/v1/tag" + requestUtil.queryProvider(urlParameters),
	                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
	    } catch (IOException e) {
	      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
	    }
	    // Returns true or throws.
	    return parseBeResponseStatus(response);
	  }
  
  private boolean untagDataIdToUserIdOrStaff(String apiKey,String nPTagDataID,String nPUserID, String staffId){
	    List<NameValuePair> urlParameters = new ArrayList<>();
	    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
	    urlParameters.add(new BasicNameValuePair(NP_TAG_DATA_ID, nPTagDataID));
	    // Same inclusion rule as tagDatatoUserIdOrStaffId. A null or empty id is left out, and the
	    // endpoint is the untag variant.
	    if(nPUserID != null && !nPUserID.isEmpty()) {
	        urlParameters.add(new BasicNameValuePair(NP_USER_ID, nPUserID));
	      }
	    if(staffId != null && !staffId.isEmpty()) {
	    	 urlParameters.add(new BasicNameValuePair(STAFF_ID, staffId));
	    }
	    HttpResponse response;
	    try {
	      response =
	              requestUtil.postRequest(
	                      null,
	                      "/owner/nptag/tag/v1/untag" + requestUtil.queryProvider(urlParameters),
	                      ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
	    } catch (IOException e) {
	      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
	    }
	    return parseBeResponseStatus(response);
}
 
  @Override
  public BeOneTimeToken createBeToken(
      @NotNull String apiKey,
      int tokenType,
      int tokenMinutesValid,
      @NotNull String contentId,
      @NotNull String webSiteHost,
      boolean isOneTime) {
    // The expiry timestamp is formatted in UTC as yyyy/MM/dd HH:mm:ss, independent of the JVM's
    // default time zone.
    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    List<NameValuePair> urlParameters = new ArrayList<>();
    urlParameters.add(new BasicNameValuePair(API_KEY_PARAM, apiKey));
    urlParameters.add(new BasicNameValuePair(CONTENTS_ID, contentId));
    urlParameters.add(new BasicNameValuePair(TOKEN_TYPE, String.valueOf(tokenType)));
    // The expiry is computed in long arithmetic because of the 60000L literal: 30 minutes gives
    // now plus 1,800,000 ms. In int arithmetic, products above Integer.MAX_VALUE, reached past
    // about 35,791 minutes, would wrap.
    urlParameters.add(new BasicNameValuePair(EXPIRY_DATE,
        format.format(new Date(System.currentTimeMillis() + tokenMinutesValid * 60000L))));
    // For a one-time token, NumOfAccess is sent as "1". Otherwise the parameter is omitted.
    if (isOneTime) {
      urlParameters.add(new BasicNameValuePair(NUM_OF_ACCESS, "1"));
    }
    urlParameters.add(new BasicNameValuePair(WEBSITE_HOST, webSiteHost));
    HttpResponse response;
    try {
      // The endpoint path comes from BeAPIName.CREATE_TOKEN rather than a literal. Any exception
      // from the request becomes ERR_INTERNAL_SERVER.
      response =
          requestUtil.postRequest(
              null,
              BeAPIName.CREATE_TOKEN + requestUtil.queryProvider(urlParameters),
              ContentType.APPLICATION_FORM_URLENCODED.withCharset(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new ApplicationException(APIStatus.ERR_INTERNAL_SERVER);
    }
    // parseBeToken requires most TokenInfo fields and returns them in a BeOneTimeToken, or throws
    // ERR_BOOKEND on a failing Status.
    return parseBeToken(response);
  }
}
