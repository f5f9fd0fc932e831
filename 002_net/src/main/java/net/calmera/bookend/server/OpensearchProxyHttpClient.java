/*
 * Sends get, add-or-update and delete requests for one content's index data to the fixed host
 * index-service.example, building a new client on each call from a ServerInfo's port, SSL flag and
 * optional proxy settings. Each operation has a Raw method that returns the response body as text,
 * and a typed method that decodes that body with JSONIC. The typed method throws
 * OpensearchProxyHttpClientException, carrying the raw body, when status is not ok. Requests go to
 * /index/data, with /stage in front when the license host names the staging server.
 */
package net.calmera.bookend.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.search.elasticsearch.data.ESBookendContentsV2IndexData;
import net.calmera.bookend.search.elasticsearch.data.OpensearchProxyCreateIndexDataResult;
import net.calmera.bookend.search.elasticsearch.data.OpensearchProxyDeleteIndexDataResult;
import net.calmera.bookend.search.elasticsearch.data.OpensearchProxyGetIndexDataResult;
import net.telvirio.exception.ServerResponseException;
import net.telvirio.util.StringUtil;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpensearchProxyHttpClient extends BookendHttpClient {

    private static Logger _log = LogManager.getLogger(OpensearchProxyHttpClient.class);

    /**
     * Status words compared against the proxy's status field; only the ok value is checked in this
     * class.
     */
    public static String RESPONSE_STATUS_OK = "ok";
    public static String RESPONSE_STATUS_ERROR = "error";

    public OpensearchProxyHttpClient(String host, int port, boolean useSSL) {
        super(host, port, useSSL);
    }


    /**
     * The comparison ignores case; a null license host throws NullPointerException here, not
     * false.
     */
    private static boolean isStaging(ServerInfo serverInfo) {

        return serverInfo.get_licenseHost().equalsIgnoreCase("stage-server.example");
    }


    /**
     * Example: for the staging host this returns /stage/index/data, otherwise /index/data.
     */
    private static String getRequestPath(ServerInfo serverInfo) {

        String requestPath = "/index/data";

        if (isStaging(serverInfo)) {
            requestPath = "/stage" + requestPath;
        }

        return requestPath;
    }


    /**
     * Sends contentId as a name-value pair and returns the body undecoded, so callers can parse or
     * log it themselves.
     */
    public static String getIndexDataRaw(ServerInfo serverInfo, String contentId)
            throws ServerResponseException, IOException {

        OpensearchProxyHttpClient httpClient = createHttpClientForOpenSearchProxy(serverInfo);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("contentId", contentId));

        NameValuePair[] nvps = params.toArray(new NameValuePair[0]);

        return httpClient.requestGet(getRequestPath(serverInfo), nvps);
    }


    public static OpensearchProxyGetIndexDataResult getIndexData(ServerInfo serverInfo, String contentId)
            throws ServerResponseException, IOException, OpensearchProxyHttpClientException {

        String rawData = getIndexDataRaw(serverInfo, contentId);
        // Decoding happens before any status check, so a body that is not valid JSON fails in
        // JSON.decode instead of reaching the status test.
        OpensearchProxyGetIndexDataResult result = JSON.decode(rawData,
                OpensearchProxyGetIndexDataResult.class);
        // The check ignores case, so OK also passes; a body without a status field leaves status
        // null, and this line then throws NullPointerException instead of the client exception.
        if (!result.status.equalsIgnoreCase(RESPONSE_STATUS_OK)) {
            throw new OpensearchProxyHttpClientException(result.desc, rawData);
        }

        return result;
    }


    /**
     * Encodes the whole document to JSON and posts it as UTF-8 application/json to the same path
     * that reads use.
     */
    public static String addOrUpdateIndexDataRaw(ServerInfo serverInfo, ESBookendContentsV2IndexData createData)
            throws ServerResponseException, IOException {

        OpensearchProxyHttpClient httpClient = createHttpClientForOpenSearchProxy(serverInfo);
        String jsonStr = JSON.encode(createData);

        return httpClient.requestPost(getRequestPath(serverInfo), jsonStr, "application/json", "UTF-8");
    }


    public static OpensearchProxyCreateIndexDataResult addOrUpdateIndexData(ServerInfo serverInfo,
            ESBookendContentsV2IndexData createData)
            throws ServerResponseException, IOException, OpensearchProxyHttpClientException {

        String jsonStr = addOrUpdateIndexDataRaw(serverInfo, createData);
        OpensearchProxyCreateIndexDataResult result = JSON.decode(jsonStr,
                OpensearchProxyCreateIndexDataResult.class);
        // Same status rule as getIndexData; the raw body goes into the exception for diagnosis.
        if (!result.status.equalsIgnoreCase(RESPONSE_STATUS_OK)) {
            throw new OpensearchProxyHttpClientException(result.desc, jsonStr);
        }

        return result;
    }


    /**
     * Uses the same contentId parameter and path as getIndexDataRaw, differing only in the HTTP
     * method.
     */
    public static String deleteIndexDataRaw(ServerInfo serverInfo, String contentId)
            throws ServerResponseException, IOException {

        OpensearchProxyHttpClient httpClient = createHttpClientForOpenSearchProxy(serverInfo);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("contentId", contentId));

        NameValuePair[] nvps = params.toArray(new NameValuePair[0]);

        return httpClient.requestDelete(getRequestPath(serverInfo), nvps);
    }


    /**
     * Same decode and status check as the other typed methods, here for the delete response.
     */
    public static OpensearchProxyDeleteIndexDataResult deleteIndexData(ServerInfo serverInfo, String contentId)
            throws ServerResponseException, IOException, OpensearchProxyHttpClientException {
        String jsonStr = deleteIndexDataRaw(serverInfo, contentId);
        OpensearchProxyDeleteIndexDataResult result = JSON.decode(jsonStr,
                OpensearchProxyDeleteIndexDataResult.class);
        if (!result.status.equalsIgnoreCase(RESPONSE_STATUS_OK)) {
            throw new OpensearchProxyHttpClientException(result.desc, jsonStr);
        }

        return result;
    }


    /**
     * Only port and SSL come from ServerInfo; the host is fixed. Proxy credentials are applied
     * only inside the proxy-host branch, so a username set without a proxy host has no effect.
     */
    private static OpensearchProxyHttpClient createHttpClientForOpenSearchProxy(ServerInfo serverInfo) {

        OpensearchProxyHttpClient httpClient = new OpensearchProxyHttpClient("index-service.example",
                serverInfo.get_licensePort(), serverInfo.is_useSSL());

        if (StringUtil.isNotEmpty(serverInfo.get_proxyHost())) {
            httpClient.setProxy(serverInfo.get_proxyHost(), serverInfo.get_proxyPort());
            if (StringUtil.isNotEmpty(serverInfo.get_proxyUsername())) {
                httpClient.setProxyAuth(serverInfo.get_proxyUsername(), serverInfo.get_proxyPassword());
            }
        }
        return httpClient;
    }
}
