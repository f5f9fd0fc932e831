/*
 * Wraps the remote user-portal and OAuth HTTP endpoints behind appConfig.gakkenUserPortalUrl and
 * appConfig.gakkenPublicUrl as a Spring bean whose methods return parsed responses, booleans or
 * raw bodies, and yield null or false on any failure instead of throwing. Most requests go through
 * the one shared httpClient, except the agreement delete, which uses a fresh RestTemplate.
 * Service-level calls send a Basic header built by getBasicAuthenticationHeader from a service
 * code and a privileged token or secret key, while per-user calls send the user's access token as
 * Bearer plus a site-cd header. getBulkUser first looks up the per-user Redis cache, then fetches
 * the missing ids in batches through onGetRedisGakkenUserDataList and saves them to the cache.
 */
package com.miritor.system.helper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.controller.model.reponse.FamilyUserResponse;
import com.miritor.system.controller.model.reponse.GakkenBulkUserResponse;
import com.miritor.system.controller.model.reponse.GakkenTokenResponse;
import com.miritor.system.controller.model.reponse.GakkenUserResponse;
import com.miritor.system.controller.response.APIStatus;
import com.miritor.system.entity.Company;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.redis.model.RedisBulkGakkenUser;
import com.miritor.system.redis.model.RedisGakkenUserData;
import com.miritor.system.redis.service.RedisBulkGakkenUserService;
import com.miritor.system.redis.service.RedisGakkenUserDataService;

import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class GakkenIDLoginHelper  {
  private static final Logger log = LoggerFactory.getLogger(GakkenIDLoginHelper.class);

  /**
   * Supplies the base URLs and the gidpkSize batch limit that getBulkUser parses on each call.
   */
  @Autowired
  private AppConfig appConfig;

  /**
   * Stores whole bulk response bodies keyed by a base64 gidpk string, as written in
   * redisBulkGakkenUserToGakkenBulkUserResponse.
   */
  @Autowired
  private RedisBulkGakkenUserService redisBulkGakkenUserService;

  /**
   * Per-user cache whose records use the gidpk as their id, so getBulkUser can look each user up
   * with getById.
   */
  @Autowired
  private RedisGakkenUserDataService redisGakkenUserDataService;

  // One client shared by all calls, so its connections are pooled and reused. The pool is not
  // capped, so calls still run side by side as before, and no cookie is carried between calls.
  private final HttpClient httpClient = HttpClientBuilder.create().disableCookieManagement()
          .setMaxConnPerRoute(Integer.MAX_VALUE).setMaxConnTotal(Integer.MAX_VALUE).build();

  // Returns the GakkenBulkUserResponse cached in redisBulkGakkenUser, or fetches it from GakkenID
  // by the gidpk list and caches it under the base64 encoded gidpk key
  private GakkenBulkUserResponse redisBulkGakkenUserToGakkenBulkUserResponse(
          RedisBulkGakkenUser redisBulkGakkenUser, ServiceAdmin serviceAdmin,
          Company company, String stringGidpks, String stringBase64Gidpk) {
    // The LOWER_CASE_WITH_UNDERSCORES policy maps snake_case JSON keys onto camelCase fields, so a
    // key gid_list fills the field behind getGidList.
    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    // If jsonGakkenUserResponseString exist in redisBulkGakkenUser then get from redisBulkGakkenUser
    if (redisBulkGakkenUser != null) {
      log.info("get redisBulkGakkenUser exist");
      // The cached value is the raw body saved at the 200 branch below, so parsing it gives the
      // same result the original call produced.
      return gson.fromJson(redisBulkGakkenUser.getJsonUserResponse(), GakkenBulkUserResponse.class);
    } else {
      // If jsonGakkenUserResponseString doesn't exist then will call API of GakkenID
      // and get GakkenBulkUserResponse then will save redisBulkGakkenUser to redis
      log.info("start to get bulk User -----------------------");
      String url = appConfig.gakkenUserPortalUrl + "/users/bulk";
      // The service code is the Basic user name and the privileged access token is the password.
      String authorizationValueHeader = getBasicAuthenticationHeader(
              serviceAdmin.getGakkenServiceCode(),
              serviceAdmin.getGakkenPrivilegedAccessToken());
      //Setup request
      HttpGet request = new HttpGet(url);

      try {
        // Add header
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Authorization", authorizationValueHeader);

        // Add param
        URI uri = new URIBuilder(request.getURI())
                .addParameter("gidpklist", stringGidpks)
                .build();
        // The gidpk string goes out as the single gidpklist query parameter, and URIBuilder
        // encodes any special characters in it.
        request.setURI(uri);

        // Execute GET method
        HttpResponse httpResponse = httpClient.execute(request);

        // The body is read before the status is checked; reading consumes the entity, which lets
        // the pooled connection be reused on every status.
        String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        // Only a 200 body is cached; any other status returns null and stores nothing, so the next
        // call with the same key asks the API again.
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
          log.info("Response bulk user success");
          redisBulkGakkenUser = new RedisBulkGakkenUser();
          redisBulkGakkenUser.setJsonUserResponse(responseBody);
          redisBulkGakkenUser.setStringBase64Gidpk(stringBase64Gidpk);
          redisBulkGakkenUser.setServiceAdminId(serviceAdmin.getId());
          redisBulkGakkenUser.setCompanyId(company.getId());

          // The record is saved before the body is parsed for the return value, so the cache holds
          // the exact text the API sent.
          redisBulkGakkenUserService.save(redisBulkGakkenUser);

          return gson.fromJson(responseBody, GakkenBulkUserResponse.class);
        } else {
          log.info("Response bulk user fail");
          return null;
        }
      } catch (Exception e) {
        // Any exception, from the network, URI building or JSON parsing, ends in null, the same
        // result as a non-200 reply.
        e.printStackTrace();
        return null;
      }
    }
  }

  /**
   * Fetches one batch of users and turns each into a cache record. It returns an empty list on a
   * non-200 status or an empty gid_list and null on an exception; getBulkUser treats both as
   * nothing found.
   */
  private List<RedisGakkenUserData> onGetRedisGakkenUserDataList(ServiceAdmin serviceAdmin,
                                                             String gidpkListString) {
    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    List<RedisGakkenUserData> redisGakkenUserDataList = new ArrayList<>();
    String url = appConfig.gakkenUserPortalUrl + "/users/bulk";
    String authorizationValueHeader = getBasicAuthenticationHeader(
            serviceAdmin.getGakkenServiceCode(),
            serviceAdmin.getGakkenPrivilegedAccessToken());
    log.info("start to get bulk User for Gidpk:" + gidpkListString);
    //Setup request
    HttpGet request = new HttpGet(url);

    try {
      // Add header
      request.addHeader("Content-Type", "application/json");
      request.addHeader("Authorization", authorizationValueHeader);

      // Add param
      URI uri = new URIBuilder(request.getURI())
              .addParameter("gidpklist", gidpkListString)
              .build();
      request.setURI(uri);

      // Execute GET method
      HttpResponse httpResponse;
      // The lock is this helper bean, so bulk fetches made through this method run one at a time
      // across threads, while the other methods' requests are not held by it.
      synchronized (this) {
        httpResponse = httpClient.execute(request);
      }

      String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
      // A 200 with no body or no gid_list still returns the empty list, so the caller saves
      // nothing for those ids.
      if (httpResponse.getStatusLine().getStatusCode() == 200) {
        log.info("Response bulk user success");
        GakkenBulkUserResponse gakkenBulkUserResponse = gson.fromJson(responseBody,
                GakkenBulkUserResponse.class);
        if (gakkenBulkUserResponse != null
                && gakkenBulkUserResponse.getGidList() != null
                && !gakkenBulkUserResponse.getGidList().isEmpty()) {
          for (GakkenUserResponse gakkenUserResponse : gakkenBulkUserResponse.getGidList()) {
            // The mail address is the first non-null of addresses 1, 2 and 3; with 1 null and 2
            // set, 2 is used, and with all three null the empty string is stored.
            String mailAddress = "";
            if (gakkenUserResponse.getMailaddress_1() != null) {
              mailAddress = gakkenUserResponse.getMailaddress_1();
            } else if (gakkenUserResponse.getMailaddress_2() != null) {
              mailAddress= gakkenUserResponse.getMailaddress_2();
            } else if (gakkenUserResponse.getMailaddress_3() != null) {
              mailAddress= gakkenUserResponse.getMailaddress_3();
            }

            RedisGakkenUserData redisGakkenUserData = new RedisGakkenUserData();
            // map GakkenUserResponse to RedisGakkenUserData
            redisGakkenUserData.setId(gakkenUserResponse.getGidpk());
            redisGakkenUserData.setFirstname(gakkenUserResponse.getFirstname());
            redisGakkenUserData.setLastname(gakkenUserResponse.getLastname());
            redisGakkenUserData.setMailAddress(mailAddress);
            redisGakkenUserData.setMemberFlg(gakkenUserResponse.getMemberFlg());
            redisGakkenUserData.setDataUtilAgreeFlg(gakkenUserResponse.getDataUtilAgreeFlg());
            redisGakkenUserData.setWithdrawalFlg(gakkenUserResponse.getWithdrawalFlg());
            // The date is the time of the fetch, not a value taken from the response.
            redisGakkenUserData.setCreatedDate(new Date());
            redisGakkenUserDataList.add(redisGakkenUserData);
          }
        }
      } else {
        System.out.println("responseBody " + responseBody);
        log.info("Response bulk user fail1");
      }
      // A non-200 status still reaches this return with the list still empty, so only an exception
      // yields null.
      return redisGakkenUserDataList;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Builds the combined user list: it removes duplicate ids, takes each one it can from Redis, and
   * fetches the rest in comma-joined batches of at most gidpkSize ids. Cached users come first in
   * the result, then fetched ones in batch order. Ids the API does not return are simply absent.
   */
  public GakkenBulkUserResponse getBulkUser(List<String> gidpkList, ServiceAdmin serviceAdmin, Company company) {
    // A non-numeric gidpkSize throws NumberFormatException out of this method. A value of zero or
    // less never equals countSize after its increment, so all missing ids go in one request,
    // triggered only by the last-id check.
    int gidpkSize = Integer.parseInt(appConfig.gidpkSize);

    // remove duplicate gidpk
    gidpkList = gidpkList.stream()
            .distinct()
            .collect(Collectors.toList());
    log.info("getBulkUser size: " + gidpkList.size());
    log.info("getBulkUserList: " + gidpkList);
    GakkenBulkUserResponse response = new GakkenBulkUserResponse();
    List<RedisGakkenUserData> redisGakkenUserDataList = new ArrayList<>();
    List<String> gidpkListNotFound = new ArrayList<>();

    // Each distinct id costs one Redis lookup, and the ids not found keep their input order for
    // batching.
    for (int i = 0; i < gidpkList.size(); i++) {
      // Check gidpk exist in redis or not
      RedisGakkenUserData redisGakkenUserData =
              redisGakkenUserDataService.getById(gidpkList.get(i));
      if (redisGakkenUserData != null) {
        redisGakkenUserDataList.add(redisGakkenUserData);
      } else {
        gidpkListNotFound.add(gidpkList.get(i));
      }
    }

    log.info("gidpk list size not found in redis: " + gidpkListNotFound.size());
    log.info("gidpk list not found in redis: " + gidpkListNotFound);
    // If have gidpk doesn't exist in redis then call API to get GakkenUserResponse
    if (!gidpkListNotFound.isEmpty()) {
      // countSize counts the ids in the current batch, and gidpkListNotFoundString accumulates
      // them.
      int countSize = 0;
      String gidpkListNotFoundString = "";
      // The list was made distinct above, so equals(lastGidpk) matches only the final entry and
      // the last short batch is sent once. With gidpkSize 3 and 7 missing ids, batches of 3, 3 and
      // 1 go out.
      String lastGidpk = gidpkListNotFound.get(gidpkListNotFound.size() -  1);
      for (String gidpk: gidpkListNotFound) {
        countSize++;
        // Only the first id of a batch goes in without a leading comma, giving "a", then "a,b",
        // then "a,b,c".
        if (countSize == 1) {
          gidpkListNotFoundString += gidpk;
        } else {
          gidpkListNotFoundString += "," + gidpk;
        }

        // only if reach to gidpkSize or reach to the last gidpk
        // then we call API to get newRedisGakkenUserData
        if (countSize == gidpkSize || gidpk.equals(lastGidpk)) {
          // One HTTP request is made per batch, so 7 missing ids with gidpkSize 3 cost three
          // requests.
          List<RedisGakkenUserData> newRedisGakkenUserData =
                  onGetRedisGakkenUserDataList(serviceAdmin, gidpkListNotFoundString);
          // Batches that come back null or empty save nothing, so those ids stay uncached and are
          // fetched again on the next call.
          if (newRedisGakkenUserData != null && !newRedisGakkenUserData.isEmpty()) {
            redisGakkenUserDataService.saveAll(newRedisGakkenUserData);
            redisGakkenUserDataList.addAll(newRedisGakkenUserData);
          }

          // reset gidpkListNotFoundString and countSize to zero for the next query API
          gidpkListNotFoundString  = "";
          // The reset happens whether or not the batch returned data, so a failed batch does not
          // carry its ids into the next one.
          countSize = 0;
        }
      }
    }

    // Both cached and fresh users are converted through GakkenUserResponse's constructor taking a
    // RedisGakkenUserData, so every entry carries only the fields mapped into the cache record.
    response.setGidList(redisGakkenUserDataList.stream()
            .map(GakkenUserResponse::new)
            .collect(Collectors.toList()));

    return response;
  }

  /**
   * Looks up a user's family by gidpk with Basic service credentials, returning null on a non-200
   * status or any error.
   */
  public FamilyUserResponse getFamilyUserResponse(String gidpk, String gakkenServiceCode,
                                                  String gakkenPrivilegedAccessToken) {
    return executeGetInfoApi(gidpk, appConfig.gakkenUserPortalUrl + "/family", FamilyUserResponse.class,
            gakkenServiceCode, gakkenPrivilegedAccessToken);
  }

  /**
   * Exchanges an authorization code at the public /oauth/token endpoint. The client is
   * authenticated twice: by the Basic header built from the service code and secret key, and by
   * the client_id form field.
   */
  public GakkenTokenResponse getToken(String code, String redirectUri, String gakkenServiceCode,
                                      String gakkenSecretKey) {
    log.info("[Get-Gakken-token] Starting...");

    // Setup parameters info
    ArrayList<NameValuePair> postParameters = new ArrayList<>();
    postParameters.add(new BasicNameValuePair("grant_type", "authorization_code"));
    postParameters.add(new BasicNameValuePair("code", code));
    postParameters.add(new BasicNameValuePair("redirect_uri", redirectUri));
    postParameters.add(new BasicNameValuePair("client_id", gakkenServiceCode));
    return executePostApi(postParameters, appConfig.gakkenPublicUrl + "/oauth/token", GakkenTokenResponse.class,
            gakkenServiceCode, gakkenSecretKey);
  }

  /**
   * Sets the user's last and first names using the user's own Bearer token, with the service code
   * in the site-cd header. JSONValue.escape escapes quotes and backslashes, so a name containing a
   * double quote still yields valid JSON. The method returns true only on status 200 and false on
   * any exception.
   */
  public boolean updateFullnamePutApi(String firstName, String lastName,String accessToken,
                                   String gakkenServiceCode) {
    try {
      String object = String.format("{\n" +
              "    \"lastname\": \"%s\",\n" +
              "    \"firstname\": \"%s\"\n" +
              "}", JSONValue.escape(lastName), JSONValue.escape(firstName));
      HttpPut request = new HttpPut(appConfig.gakkenUserPortalUrl + "/users");
      // Add header
      request.addHeader("Content-Type", "application/json");
      request.addHeader("Authorization", "Bearer " + accessToken);
      request.addHeader("site-cd", gakkenServiceCode);

      // Entity
      request.setEntity(new StringEntity(object, StandardCharsets.UTF_8));
      // Execute PUT method
      HttpResponse httpResponse = httpClient.execute(request);

      String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
      log.info(responseBody);
      return httpResponse.getStatusLine().getStatusCode() == 200;
    } catch (Exception e) {
      log.error(e.getMessage());
      return false;
    }
  }

  /**
   * Trades a refresh token for new tokens at the same endpoint as getToken, with grant_type
   * refresh_token and the same Basic client authentication.
   */
  public GakkenTokenResponse getRefreshToken(String refreshToken, String gakkenServiceCode,
                                             String gakkenSecretKey) {
    log.info("[Refresh-Gakken-token] Starting...");

    // Setup parameters info
    ArrayList<NameValuePair> postParameters = new ArrayList<>();
    postParameters.add(new BasicNameValuePair("grant_type", "refresh_token"));
    postParameters.add(new BasicNameValuePair("refresh_token", refreshToken));
    postParameters.add(new BasicNameValuePair("client_id", gakkenServiceCode));
    return executePostApi(postParameters, appConfig.gakkenPublicUrl + "/oauth/token",
            GakkenTokenResponse.class, gakkenServiceCode, gakkenSecretKey);
  }

  /**
   * Reads the profile of the user who owns the access token; null on a non-200 status or any
   * error.
   */
  public GakkenUserResponse getUserInfo(String accessToken, String gakkenServiceCode) {
    return executeGetApi(accessToken, appConfig.gakkenUserPortalUrl + "/users",
            GakkenUserResponse.class, gakkenServiceCode);
  }

  /**
   * Posts form-encoded parameters with a Basic header and parses a 200 body into the given type.
   * Other statuses log the body and return null, and exceptions log only their message and return
   * null. The log label switches to the refresh label when a refresh_token parameter is present.
   */
  private <T> T executePostApi(ArrayList<NameValuePair> postParameters, String url,
                               Type type, String gakkenServiceCode, String gakkenSecretKey) {
    String tokenPrint = "[Get-Gakken-token]";
    try {
      //Setup request
      HttpPost request = new HttpPost(url);

      // Add header
      request.addHeader("Content-Type", "application/x-www-form-urlencoded");
      request.addHeader("Authorization", getBasicAuthenticationHeader(gakkenServiceCode, gakkenSecretKey));

      // The presence of this parameter is used only to pick the log label; the request itself is
      // the same either way.
      NameValuePair refreshTokenParam = postParameters.stream()
              .filter(nameValuePair -> "refresh_token".equals(nameValuePair.getName()))
              .findFirst().orElse(null);

      if (refreshTokenParam != null) {
        tokenPrint = "[Refresh-Gakken-token]";
      }
      StringBuilder printMessage = new StringBuilder();

      for (NameValuePair params: postParameters) {
        // code and refresh token values are masked so they don't end up in the logs
        String value = "code".equals(params.getName()) || "refresh_token".equals(params.getName())
                ? "***" : params.getValue();
        printMessage.append("[").append(params.getName()).append("] = [").append(value).append("] ");
      }
      log.info(tokenPrint + " Request parameters : " + printMessage);

      // Add param
      request.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));

      // Execute POST method
      HttpResponse httpResponse = httpClient.execute(request);

      String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
      // The status is logged on every path, but the body is logged only when the status is not
      // 200, so token payloads are not written to the log.
      log.info(tokenPrint + " Response status: " + httpResponse.getStatusLine().getStatusCode());

      if (httpResponse.getStatusLine().getStatusCode() == 200) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        return gson.fromJson(responseBody, type);
      }
      log.info(tokenPrint + " Response data: " + responseBody);
      log.error(tokenPrint + " Ending");
      return null;
    } catch (Exception e) {
      log.error(tokenPrint + " Error message: " + e.getMessage());
      log.error(tokenPrint + " Ending");
      return null;
    }
  }

  /**
   * Builds a Basic header from "user:password" in base64; user svc with password key gives "Basic
   * c3ZjOmtleQ==". getBytes uses the platform charset, which matters only for non-ASCII input.
   */
  private static String getBasicAuthenticationHeader(String username, String password) {
    String valueToEncode = username + ":" + password;
    return "Basic " + Base64.getEncoder().encodeToString(valueToEncode.getBytes());
  }

  /**
   * Sends a GET with a Bearer token and the site-cd header. It logs the whole body on every
   * status, and parses it only on 200.
   */
  private <T> T executeGetApi(String accessToken, String url, Type type, String gakkenServiceCode) {
    try {
      //Setup request
      HttpGet request = new HttpGet(url);

      // Add Get header info
      request.addHeader("Authorization", "Bearer " + accessToken);
      request.addHeader("site-cd", gakkenServiceCode);

      HttpResponse httpResponse = httpClient.execute(request);

      String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
      log.info(responseBody);
      if (httpResponse.getStatusLine().getStatusCode() != 200) {
        return null;
      }
      Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
      return gson.fromJson(responseBody, type);
    } catch (Exception e) {
      log.error(e.getMessage());
      return null;
    }
  }

  /**
   * setParameter replaces any gidpk already in the URL rather than adding a second one. The
   * request carries only a Basic header, with no site-cd.
   */
  @SuppressWarnings("SameParameterValue")
  private <T> T executeGetInfoApi(String gidpk, String url, Type type, String gakkenServiceCode,
                                  String gakkenPrivilegedAccessToken) {
    try {
      //Setup request
      URIBuilder builder = new URIBuilder(url);
      builder.setParameter("gidpk", gidpk);
      HttpGet request = new HttpGet(builder.build());

      // Add Get header info
      request.addHeader("Authorization", getBasicAuthenticationHeader(gakkenServiceCode,
              gakkenPrivilegedAccessToken));

      HttpResponse httpResponse = httpClient.execute(request);

      String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
      log.info(responseBody);
      if (httpResponse.getStatusLine().getStatusCode() != 200) {
        return null;
      }
      Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
      return gson.fromJson(responseBody, type);
    } catch (Exception e) {
      log.error(e.getMessage());
      return null;
    }
  }

  /**
   * Registers the gidpk's service agreement. withdrawal_lock is 1 when isRegister is true and 0
   * otherwise, and the gidpk is placed in the JSON text as given. It returns true only on status
   * 200.
   */
  public boolean executeAgreementPostApi(String gidpk, String gakkenServiceCode,
                                         String gakkenPrivilegedAccessToken, boolean isRegister) {
    try {
      String object = String.format("{\n" +
              "  \"service_agreement_list\": [\n" +
              "    {\n" +
              "      \"gidpk\": \"%s\",\n" +
              "      \"withdrawal_lock\": %s\n" +
              "    }\n" +
              "  ]\n" +
              "}", gidpk, isRegister?"1":"0");
      // The logged JSON holds only the gidpk and the lock flag, not the credentials.
      log.info("object: "+object);
      HttpPost request = new HttpPost(appConfig.gakkenUserPortalUrl + "/users/service/agreement");
      // Add header
      request.addHeader("Content-Type", "application/json");
      request.addHeader("Authorization", getBasicAuthenticationHeader(gakkenServiceCode,
              gakkenPrivilegedAccessToken));

      // Entity
      request.setEntity(new StringEntity(object, StandardCharsets.UTF_8));
      // Execute POST method
      HttpResponse httpResponse = httpClient.execute(request);

      String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
      if (httpResponse.getStatusLine().getStatusCode() == 200) {
        return true;
      } else {
        log.info("executeAgreementPostApi error " + responseBody);
        return false;
      }
    } catch (Exception e) {
      log.error(e.getMessage());
      return false;
    }
  }

  /**
   * Sends the same body as executeAgreementPostApi but with PUT, with the same 200-only success
   * rule.
   */
  public boolean executeAgreementPutApi(String gidpk, String gakkenServiceCode,
                                         String gakkenPrivilegedAccessToken, boolean isRegister) {
    try {
      String object = String.format("{\n" +
              "  \"service_agreement_list\": [\n" +
              "    {\n" +
              "      \"gidpk\": \"%s\",\n" +
              "      \"withdrawal_lock\": %s\n" +
              "    }\n" +
              "  ]\n" +
              "}", gidpk, isRegister?"1":"0");

      HttpPut request = new HttpPut(appConfig.gakkenUserPortalUrl + "/users/service/agreement");
      // Add header
      request.addHeader("Content-Type", "application/json");
      request.addHeader("Authorization", getBasicAuthenticationHeader(gakkenServiceCode,
              gakkenPrivilegedAccessToken));

      // Entity
      request.setEntity(new StringEntity(object, StandardCharsets.UTF_8));
      // Execute PUT method
      HttpResponse httpResponse = httpClient.execute(request);

      String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
      if (httpResponse.getStatusLine().getStatusCode() == 200) {
        return true;
      } else {
        log.info("executeAgreementPostApi error " + responseBody);
        return false;
      }
    } catch (Exception e) {
      log.error(e.getMessage());
      return false;
    }
  }

  /**
   * Removes the gidpk's service agreement through a DELETE that carries a JSON body. The call is
   * sent with RestTemplate, whose default error handler throws on 4xx and 5xx. Those statuses
   * therefore reach the catch and return false, and the else branch sees only other non-200
   * replies.
   */
  public boolean executeAgreementDeleteApi(String gidpk, String gakkenServiceCode,
                                         String gakkenPrivilegedAccessToken) {
    try {
      // Setup json data
      JSONObject jsonObject = new JSONObject();
      // The body becomes {"service_agreement_list":[{"gidpk":"..."}]}, with the library doing the
      // JSON escaping.
      jsonObject.put("gidpk", gidpk);

      JSONArray jsonArray = new JSONArray();
      jsonArray.add(jsonObject);

      JSONObject reqObj = new JSONObject();
      reqObj.put("service_agreement_list", jsonArray);

      RestTemplate restTemplate = new RestTemplate();
      // Setup headers
      HttpHeaders headers = new HttpHeaders();
      headers.setContentType(MediaType.APPLICATION_JSON);
      headers.add("Authorization", getBasicAuthenticationHeader(gakkenServiceCode,
              gakkenPrivilegedAccessToken));

      HttpEntity<JSONObject> request = new HttpEntity<>(reqObj, headers);

      // Setup uri
      URI uri = new URI(appConfig.gakkenUserPortalUrl + "/users/service/agreement");
      // Call delete agreement API
      ResponseEntity<String> response = restTemplate.exchange(uri, HttpMethod.DELETE, request,
              String.class);
      // If status code is 200 then return success else log the error
      if (HttpStatus.OK.equals(response.getStatusCode())) {
        return true;
      } else {
        log.error("executeAgreementDeleteApi error " + response.getBody());
        return false;
      }
    } catch (Exception e) {
      log.error(e.getMessage());
      return false;
    }
  }

  /**
   * Returns the raw agreement JSON for the gidpk, sent as gidpklist, or null on a non-200 status
   * or any error.
   */
  public String executeAgreementGetApi(String gidpk, String gakkenServiceCode,
                                           String gakkenPrivilegedAccessToken) {
    try {
      //Setup request
      HttpGet request = new HttpGet(appConfig.gakkenUserPortalUrl + "/users/service/agreement");
      // Add header
      request.addHeader("Content-Type", "application/json");
      request.addHeader("Authorization", getBasicAuthenticationHeader(gakkenServiceCode,
              gakkenPrivilegedAccessToken));

      // Add param
      URI uri = new URIBuilder(request.getURI())
              .addParameter("gidpklist", gidpk)
              .build();
      request.setURI(uri);

      // Execute GET method
      HttpResponse httpResponse = httpClient.execute(request);

      String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
      log.info(responseBody);
      if (httpResponse.getStatusLine().getStatusCode() != 200) {
        return  null;
      }
      return  responseBody;
    } catch (Exception e) {
      log.error(e.getMessage());
      return  null;
    }
  }

  /**
   * Runs the agreement POST and then the PUT with the service admin's withdrawal-lock flag. The
   * POST result is ignored and only the PUT result decides. A failed PUT is thrown as
   * ApplicationException, caught, logged, and turned into false, so callers only ever see a
   * boolean.
   */
  public boolean checkRegister(String gidpk, ServiceAdmin serviceAdmin) {
    try {
      executeAgreementPostApi(gidpk, serviceAdmin.getGakkenServiceCode(),
              serviceAdmin.getGakkenPrivilegedAccessToken(), serviceAdmin.isSetWithDrawLock());
      boolean isRegister = executeAgreementPutApi(gidpk, serviceAdmin.getGakkenServiceCode(),
              serviceAdmin.getGakkenPrivilegedAccessToken(), serviceAdmin.isSetWithDrawLock());
      if (!isRegister) {
        throw new ApplicationException(APIStatus.ERR_BAD_REQUEST, "isRegister fail");
      }
      return true;
    } catch (Exception e) {
      log.error(e.getMessage());
      return false;
    }
  }

  /**
   * Joins the trimmed last and first names with one space, last name first; a null response gives
   * the empty string.
   */
  public String getFullNameFromGakkenUserResponse(GakkenUserResponse gakkenUserResponse) {
    String fullName = "";
    if (gakkenUserResponse != null) {
      String lastName = gakkenUserResponse.getLastname() != null ?
              gakkenUserResponse.getLastname().trim() : "";
      String firstName = gakkenUserResponse.getFirstname() != null ?
              gakkenUserResponse.getFirstname().trim() : "";
      // The space depends on StringUtil.isNotNullAndNotEmpty applied to the untrimmed first name.
      // Last name Lee with first name Ann gives "Lee Ann", and a null first name gives just "Lee".
      String space = StringUtil.isNotNullAndNotEmpty(gakkenUserResponse.getFirstname()) ? " " : "";
      fullName = lastName + space + firstName;
    }
    return fullName;
  }
}
