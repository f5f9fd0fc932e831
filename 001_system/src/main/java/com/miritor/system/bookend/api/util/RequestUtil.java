package com.miritor.system.bookend.api.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Sends requests to the Bookend API whose base address (e.g. http://host:port/BookEnd) is the
 * setting bookend.api.base-url. Every call is a POST.
 */
@Component
public class RequestUtil {

  @Value("${bookend.api.base-url}")
  private String baseUrl;

  /**
   * Posts to baseUrl + pathWithQuery. The body may be null. The response entity is buffered, so
   * it can be read after the connection is closed.
   */
  public HttpResponse postRequest(HttpEntity entity, String pathWithQuery, ContentType contentType)
      throws IOException {
    String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    HttpPost post = new HttpPost(escapeIllegal(base + pathWithQuery));
    if (contentType != null) {
      post.setHeader(HttpHeaders.CONTENT_TYPE, contentType.toString());
    }
    if (entity != null) {
      post.setEntity(entity);
    }
    try (CloseableHttpClient client = HttpClients.createDefault();
        CloseableHttpResponse response = client.execute(post)) {
      if (response.getEntity() != null) {
        response.setEntity(new BufferedHttpEntity(response.getEntity()));
      }
      return response;
    }
  }

  /**
   * Builds "?k=v&k2=v2". Values are not encoded here: callers encode those that need it. Pairs
   * with a null value are left out.
   */
  public String queryProvider(List<NameValuePair> params) {
    StringBuilder sb = new StringBuilder();
    for (NameValuePair p : params) {
      if (p.getValue() == null) {
        continue;
      }
      sb.append(sb.length() == 0 ? '?' : '&').append(p.getName()).append('=').append(p.getValue());
    }
    return sb.toString();
  }

  // Percent-encodes only characters a URI may not hold (space, non-ASCII, ...), keeping any
  // encoding the caller already did.
  private static String escapeIllegal(String url) {
    StringBuilder sb = new StringBuilder();
    for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
      int c = b & 0xff;
      if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
        sb.append((char) c);
      } else {
        sb.append('%').append(String.format("%02X", c));
      }
    }
    return sb.toString();
  }
}
