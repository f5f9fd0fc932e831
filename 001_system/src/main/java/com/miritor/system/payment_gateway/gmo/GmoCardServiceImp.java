/*
 * Implements the card service by building a map of request parameters for each operation and
 * handing it, with an endpoint URL from AppConfig, to one shared helper. The helper serialises the
 * map to JSON, posts it and deserialises the body into the requested response type. Failures reach
 * the caller in different ways: most methods return null, searchCard throws, and deleteMember
 * returns nothing.
 */
package com.miritor.system.payment_gateway.gmo;

import com.google.gson.Gson;
import com.miritor.system.common.util.AppConfig;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GmoCardServiceImp implements GmoCardService {
  private static final Logger log = LoggerFactory.getLogger(GmoCardServiceImp.class);
  @Autowired
  private AppConfig appConfig;

  @Override
  public EntryTranResponse entryTran(String shopID, String shopPass, String orderID, int amount) {
    Map<String, String> map = new HashMap<>();
    map.put("shopID", shopID);
    map.put("shopPass", shopPass);
    map.put("orderID", orderID);
    // The job code is fixed to AUTH, and callers cannot choose another.
    map.put("jobCd", "AUTH");
    map.put("amount", String.valueOf(amount));
    return executeApi(map, appConfig.gmoPaymentUrl + "/EntryTran.json", EntryTranResponse.class);
  }

  @Override
  public ExecTranResponse execTran(EntryTranResponse entryTranResponse, String orderID, String siteID, String sitePass,
                                   String memberID, String cardSeq) {
    Map<String, String> map = new HashMap<>();
    // The access ID and pass are read straight from the registration reply, so a null reply
    // (entryTran's failure result) throws NullPointerException here.
    map.put("accessID", entryTranResponse.getAccessID());
    map.put("accessPass", entryTranResponse.getAccessPass());
    map.put("orderID", orderID);
    map.put("method", "1");
    map.put("siteID", siteID);
    map.put("sitePass", sitePass);
    map.put("memberID", memberID);
    map.put("cardSeq", cardSeq);
    map.put("seqMode", "1");
    return executeApi(map, appConfig.gmoPaymentUrl + "/ExecTran.json", ExecTranResponse.class);
  }

  @Override
  public SaveMemberResponse saveMember(String siteID, String sitePass, String memberID) {
    Map<String, String> map = new HashMap<>();
    map.put("siteID", siteID);
    map.put("sitePass", sitePass);
    map.put("memberID", memberID);
    return executeApi(map, appConfig.gmoPaymentUrl + "/SaveMember.json", SaveMemberResponse.class);
  }

  @Override
  public void deleteMember(String siteID, String sitePass, String memberID) {
    Map<String, String> map = new HashMap<>();
    map.put("siteID", siteID);
    map.put("sitePass", sitePass);
    map.put("memberID", memberID);
    // The reply is parsed into SaveMemberResponse and then discarded, so callers cannot tell
    // whether the deletion succeeded.
    executeApi(map, appConfig.gmoPaymentUrl + "/DeleteMember.json", SaveMemberResponse.class);
  }

  @Override
  public SaveCardResponse saveCard(String siteID, String sitePass, String memberID, String token) {
    Map<String, String> map = new HashMap<>();
    map.put("siteID", siteID);
    map.put("sitePass", sitePass);
    map.put("memberID", memberID);
    map.put("seqMode", "1");
    map.put("token", token);
    return executeApi(map, appConfig.gmoPaymentUrl + "/SaveCard.json", SaveCardResponse.class);
  }

  @Override
  public DeleteCardResponse deleteCard(String siteID, String sitePass, String memberID, String cardSeq) {
    Map<String, String> map = new HashMap<>();
    map.put("siteID", siteID);
    map.put("sitePass", sitePass);
    map.put("memberID", memberID);
    map.put("cardSeq", cardSeq);
    return executeApi(map, appConfig.gmoPaymentUrl + "/DeleteCard.json", DeleteCardResponse.class);
  }

  @Override
  public List<SearchCardResponse> searchCard(String siteID, String sitePass, String memberID) {
    Map<String, String> map = new HashMap<>();
    map.put("siteID", siteID);
    map.put("sitePass", sitePass);
    map.put("memberID", memberID);
    map.put("seqMode", "1");
    // Search uses its own configured URL rather than the base URL plus a path, and it expects a
    // JSON array. requireNonNull turns a failed call into a NullPointerException instead of
    // returning null.
    return Arrays.asList(Objects.requireNonNull(executeApi(map, appConfig.gmoSearchCardUrl,
        SearchCardResponse[].class)));
  }

  // Posts the map as JSON and parses the reply; returns null on any failure.
  private <T> T executeApi(Map<String, String> map, String url, Type type) {
    // A new client is built for every call and closed by try-with-resources once the response body
    // has been read.
    try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
      Gson gson = new Gson();
      String object = gson.toJson(map);

      HttpPost request = new HttpPost(url);
      request.addHeader("Content-Type", "application/json;charset=UTF-8");
      request.setEntity(new StringEntity(object));
      HttpResponse httpResponse = client.execute(request);
      var responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

      // The status code is only logged, and a reply body with a non-success status is still parsed
      // into the response type.
      log.info("{} -> {}", url, httpResponse.getStatusLine().getStatusCode());
      // Gson's result is inferred as T without a check. The Type argument must match what the
      // caller expects, or a ClassCastException appears at the call site.
      return gson.fromJson(responseBody, type);
    } catch (Exception e) {
      // Only the exception message is logged, without the stack trace.
      log.error(e.getMessage());
      return null;
    }
  }
}
