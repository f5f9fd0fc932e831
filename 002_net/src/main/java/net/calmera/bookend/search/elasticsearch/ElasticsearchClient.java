package net.calmera.bookend.search.elasticsearch;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import net.arnx.jsonic.JSON;
import net.calmera.bookend.search.elasticsearch.data.ESInfoResult;
import net.telvirio.util.DateUtil;
import net.telvirio.util.StringUtil;
import net.telvirio.util.Utility;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;
import org.elasticsearch.client.RestClient;

/**
 * Elasticsearchに認証付きでリクエストを投げるクライアント
 *
 */
public class ElasticsearchClient {
	private static Logger _log = LogManager.getLogger(ElasticsearchClient.class);

	private ElasticsearchType type;
	private int majorVersion;
	private int minorVersion;

	private URL esUrl;
	private String esRegion;
	private String accessKey;
	private String secretKey;
	private RestClient restClient;

	private boolean logEnable = false;

	/**
	 * コンストラクタ
	 *
	 * @param info ES接続情報
	 * @throws IOException IO関連エラー
	 */
	public ElasticsearchClient(ElasticsearchInfo info) throws MalformedURLException, IOException {
		esUrl = new URL(info.getUrl());
		esRegion = info.getRegion();
		accessKey = info.getAccessKey();
		secretKey = info.getSecretKey();
		restClient = RestClient.builder(new HttpHost(esUrl.getHost(), esUrl.getPort(), esUrl.getProtocol())).build();
		boolean initialized = false;
		try {
			getTypeAndVersion();
			initialized = true;
		} finally {
			if (!initialized) {
				restClient.close();
			}
		}
	}
	/**
	 * Elasticsearchのタイプとバージョンを判定する
	 *
	 * @throws IOException IO関連エラー
	 */
	private void getTypeAndVersion() throws IOException {
		ESInfoResult info = JSON.decode(getInfo(), ESInfoResult.class);
		if (info.version.distribution != null && info.version.distribution.equalsIgnoreCase("opensearch")) {
			this.type = ElasticsearchType.OpenSearch;
		} else {
			this.type = ElasticsearchType.ElasticSearch;
		}

		// 主バージョンと副バージョンを取得する
		String[] vers = info.version.number.split("\\.");
		if (vers.length > 0) {
			this.majorVersion = Integer.parseInt(vers[0]);
		}
		if (vers.length > 1) {
			this.minorVersion = Integer.parseInt(vers[1]);
		}
	}

	/**
	 * @return ログを出力するか
	 */
	public boolean isLogEnable() {
		return logEnable;
	}

	/**
	 * @param logEnable ログを出力するか
	 */
	public void setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
	}

	/**
	 * RestClientなどをcloseする
	 *
	 * @throws IOException IO関連エラー
	 */
	public void close() throws IOException {
		if (restClient != null) {
			restClient.close();
		}
	}

	/**
	 * Elasticsearchに対しリクエストを投げる（認証処理あり）
	 *
	 * @param method REST HTTPメソッド
	 * @param path API path
	 * @param params API 起動パラメータ
	 * @param body  request body
	 * @return レスポンスデータ
	 * @exception IOException
	 */
	private Response _sendRequestWithAuth(String method, String path, TreeMap<String, String> params, String body) throws IOException {
		if (logEnable) _log.info(method + " " + path);
		if (logEnable && StringUtil.isNotEmpty(body)) {
			_log.info("request = " + JSON.encode(JSON.decode(body), true));
		}
		if (params == null) {
			params = new TreeMap<String, String>();
		}
		if (body == null) {
			body = "";
		}

		NStringEntity entity = new NStringEntity(body, ContentType.APPLICATION_JSON);
		Header[] headers = AWSV4Auth.createHeaderArray(esUrl.getHost(), esRegion, accessKey, secretKey, method, path, params, body);
		return restClient.performRequest(method, path, params, entity, headers);
	}

	/**
	 * Elasticsearchに対しリクエストを投げる（認証処理あり）
	 *
	 *
	 * @param method REST HTTPメソッド
	 * @param path API path
	 * @param params API 起動パラメータ
	 * @param body  request body
	 * @param ignoreError リクエスト時のResponseExceptionを無視するかどうか
	 * @param retryCount 現在のリトライ回数
	 * @param maxRetry   リトライ最大回数
	 * @return レスポンスデータ
	 * @exception IOException
	 */
	private Response sendRequestWithAuthAndRetry(String method, String path, TreeMap<String, String> params, String body, boolean ignoreError, int retryCount, int maxRetry) throws IOException {
		try {
			return _sendRequestWithAuth(method, path, params, body);
		} catch(ResponseException e) {
			if (ignoreError) {
				return e.getResponse();
			} else {
				throw e;
			}
		} catch (Throwable e) {
			_log.error("exception occurred.", e);
			if (retryCount < maxRetry) {
				_log.error("retry " + (retryCount+1) + "/" + maxRetry);
				return sendRequestWithAuthAndRetry(method, path, params, body, ignoreError, retryCount + 1, maxRetry);
			} else {
				if (ignoreError) {
					_log.error("ignored exception", e);
					return null;
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * Elasticsearchに対しリクエストを投げる（認証処理あり）
	 *
	 *
	 * @param method REST HTTPメソッド
	 * @param path API path
	 * @param params API 起動パラメータ
	 * @param body  request body
	 * @param ignoreError リクエスト時のResponseExceptionを無視するかどうか
	 * @return レスポンスデータ
	 * @exception IOException
	 */
	private Response sendRequestWithAuth(String method, String path, TreeMap<String, String> params, String body, boolean ignoreError) throws IOException {
		return sendRequestWithAuthAndRetry(method, path, params, body, ignoreError, 0, 3);
	}

	/**
	 * ElasticSearchのレスポンスからレスポンスデータを取得する
	 *
	 * @param response ES setRequestWithAuthのレスポンス
	 * @return jsonデータ
	 * @throws IOException IO関連エラー
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> getJSONObjectFromResponse(Response response) throws IOException {
		if (response == null) {
			return null;
		}

		HashMap<String, Object> obj = (HashMap<String, Object>)JSON.decode(response.getEntity().getContent());
		if (logEnable) _log.info("response = " + JSON.encode(obj, true));
		return obj;
	}

	/**
	 * ElasticSearchのレスポンスからJSON文字列を取得する
	 *
	 * @param response ES setRequestWithAuthのレスポンス
	 * @return jsonデータ
	 * @throws IOException IO関連エラー
	 */
	private String getStringFromResponse(Response response) throws IOException {
		if (response == null) {
			return null;
		}
		byte[] readData = Utility.readStream(response.getEntity().getContent(), 4096);
		String text = new String(readData, "UTF-8");
		if (logEnable) _log.info("response = " + JSON.encode(JSON.decode(text), true));
		return text;
	}

	/**
	 * Elasticsearchが7系以上もしくはOpenSearchかどうか
	 *
	 * @return boolean
	 */
	public boolean isElasticSearch7orAbove() {
		return (this.type == ElasticsearchType.OpenSearch || this.majorVersion >= 7);
	}

	/**
	 * 情報取得
	 *
	 * @return 情報取得APIの出力
	 * @throws IOException IO関連エラー
	 */
	public String getInfo() throws IOException {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("pretty", "true");
		Response response = sendRequestWithAuth("GET", "/", params, null, false);
		return getStringFromResponse(response);
	}

	/**
	 * インデックス作成
	 *
	 * @param indexName インデックス名
	 * @return 作成結果
	 * @throws IOException IO関連エラー
	 */
	public String createIndex(String indexName) throws IOException {
		Response response = sendRequestWithAuth("PUT", "/" + indexName, null, null, false);
		return getStringFromResponse(response);
	}

	/**
	 * インデックス削除
	 *
	 * @param indexName インデックス名
	 * @param ignoreError 存在しない場合にエラーを無視するかどうか
	 * @return 削除結果
	 * @throws IOException IO関連エラー
	 */
	public String deleteIndex(String indexName, boolean ignoreError) throws IOException {
		Response response = sendRequestWithAuth("DELETE", "/" + indexName, null, null, ignoreError);
		return getStringFromResponse(response);
	}

	/**
	 * マッピング作成
	 *
	 * @param indexName インデックス名
	 * @param typeName タイプ名
	 * @param mapping マッピング のJSON文字列
	 * @return 作成結果
	 * @throws IOException IO関連エラー
	 */
	public String createMapping(String indexName, String typeName, String mapping) throws IOException {
		Response response;
		if (isElasticSearch7orAbove()) {
			response = sendRequestWithAuth("PUT", "/" + indexName + "/_mapping", null, mapping, false);
		} else {
			response = sendRequestWithAuth("PUT", "/" + indexName + "/_mapping/" + typeName, null, mapping, false);
		}
		return getStringFromResponse(response);
	}

	/**
	 * インデックスデータ作成
	 *
	 * @param indexName インデックス名
	 * @param typeName タイプ名
	 * @param id コンテンツid
	 * @param body JSONデータ
	 * @return 作成結果
	 * @throws IOException IO関連エラー
	 */
	public String createIndexData(String indexName, String typeName, String id, String body) throws IOException {
		Response response;
		if (isElasticSearch7orAbove()) {
			response = sendRequestWithAuth("PUT", "/" + indexName + "/_doc/" + id, null, body, false);	
		} else {
			response = sendRequestWithAuth("PUT", "/" + indexName + "/" + typeName + "/" + id, null, body, false);
		}
		return getStringFromResponse(response);
	}

	/**
	 * インデックスデータ取得
	 *
	 * @param indexName インデックス名
	 * @param typeName タイプ名
	 * @param id コンテンツid
	 * @param ignoreError 存在しない場合にエラーを無視するかどうか
	 * @return 取得結果
	 * @throws IOException IO関連エラー
	 */
	public String getIndexData(String indexName, String typeName, String id, boolean ignoreError) throws IOException {
		Response response;
		if (isElasticSearch7orAbove()) {
			response = sendRequestWithAuth("GET", "/" + indexName + "/_doc/" + id, null, null, ignoreError);
		} else {
			response = sendRequestWithAuth("GET", "/" + indexName + "/" + typeName + "/" + id, null, null, ignoreError);
		}
		return getStringFromResponse(response);
	}

	/**
	 * インデックスデータ更新
	 *
	 * @param indexName インデックス名
	 * @param typeName タイプ名
	 * @param id コンテンツid
	 * @param body JSONデータ
	 * @param ignoreError 存在しない場合にエラーを無視するかどうか
	 * @return 作成結果
	 * @throws IOException IO関連エラー
	 */
	public String updateIndexData(String indexName, String typeName, String id, String body, boolean ignoreError) throws IOException {
		Response response;
		if (isElasticSearch7orAbove()) {
			response = sendRequestWithAuth("POST", "/" + indexName + "/_update/" + id, null, body, ignoreError);
		} else {
			response = sendRequestWithAuth("POST", "/" + indexName + "/" + typeName + "/" + id + "/_update", null, body, ignoreError);
		}
		return getStringFromResponse(response);
	}

	/**
	 * インデックスデータ削除
	 * 
	 * @param indexName インデックス名
	 * @param typeName タイプ名
	 * @param id コンテンツid
	 * @param ignoreError 存在しない場合にエラーを無視するかどうか
	 * @return 作成結果
	 * @throws IOException IO関連エラー
	 */
	public String deleteIndexData(String indexName, String typeName, String id, boolean ignoreError) throws IOException {
		Response response;
		if (isElasticSearch7orAbove()) {
			response = sendRequestWithAuth("DELETE", "/" + indexName + "/_doc/" + id, null, null, ignoreError);
		} else {
			response = sendRequestWithAuth("DELETE", "/" + indexName + "/" + typeName + "/" + id, null, null, ignoreError);
		}
		return getStringFromResponse(response);
	}

	public String deleteIndexDataByQuery(String indexName, String typeName, String query, boolean ignoreError) throws IOException {
		Response response;
		if (isElasticSearch7orAbove()) {
			response = sendRequestWithAuth("POST", "/" + indexName + "/_delete_by_query", null, query, ignoreError);
		} else {
			response = sendRequestWithAuth("POST", "/" + indexName + "/" + typeName + "/_delete_by_query", null, query, ignoreError);
		}
		return getStringFromResponse(response);
	}

	/**
	 * マッピングを後から上書きでフィールドデータのキャッシュを有効にする場合に使う
	 *
	 * @param indexName インデックス名
	 * @param typeName タイプ名
	 * @param targetField 上書き対象のフィールド
	 * @return 作成結果
	 * @throws IOException IO関連エラー
	 */
	public String enableFielddataTextField(String indexName, String typeName, String targetField) throws IOException {
		String mapping = "{"
					   + "  \"properties\": {"
					   + "    \"" + targetField + "\": {"
					   + "       \"type\":     \"text\","
					   + "      \"fielddata\": true"
					   + "    }"
					   + "  }"
					   + "}";
		Response response;
		if (isElasticSearch7orAbove()) {
			response = sendRequestWithAuth("PUT", "/" + indexName + "/_mapping", null, mapping, false);
		} else {
			response = sendRequestWithAuth("PUT", "/" + indexName + "/_mapping/" + typeName, null, mapping, false);
		}
		return getStringFromResponse(response);
	}

	/**
	 * インデックス検索
	 *
	 * @param indexName インデックス名
	 * @param typeName タイプ名
	 * @param requestBody リクエストのJSON文字列
	 * @return 検索結果
	 * @throws IOException IO関連エラー
	 */
	public String searchIndex(String indexName, String typeName, String requestBody) throws IOException {
		Response response;
		if (type == ElasticsearchType.ElasticSearch && majorVersion < 7) {
			response = sendRequestWithAuth("GET", "/" + indexName + "/" + typeName + "/_search", null, requestBody, false);
		} else {
			// ES7.0以上またはOpenSearch
			response = sendRequestWithAuth("GET", "/" + indexName + "/_search", null, requestBody, false);
		}
		return getStringFromResponse(response);
	}

	/**
	 * インデックス検索（update処理で全件にアクションがある場合も使用）
	 *
	 * search_afterを使用してページングし、取得件数が総件数に達するか
	 * 検索結果が0件になるまで繰り返し検索する
	 *
	 * @param indexName インデックス名
	 * @param typeName タイプ名
	 * @param requestBody リクエストのJSON文字列
	 * @param callback コールバック
	 * @throws IOException IO関連エラー
	 */
	public void searchIndexWithCallback(String indexName, String typeName, String requestBody, ElasticsearchCallback callback) throws IOException {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> searchParamHashMap = (HashMap<String, Object>)JSON.decode(requestBody);

		int requestOffset = 0;
		int totalNum = 0;
		while(true) {
			String res = searchIndex(indexName, typeName, JSON.encode(searchParamHashMap));
			@SuppressWarnings("unchecked")
			HashMap<String, Object> resObj = (HashMap<String, Object>)JSON.decode(res);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> hitsObj = (HashMap<String, Object>)resObj.get("hits");
			Object totalObj = hitsObj.get("total");
			Number total = (totalObj instanceof Map) ? (Number)((Map<?, ?>)totalObj).get("value") : (Number)totalObj;
			List<?> hitArray = (List<?>)hitsObj.get("hits");
			if (totalNum == 0) {
				totalNum = total.intValue();
			}
			if (callback != null) {
				callback.responseReceived(res, requestOffset, totalNum);
			}
			requestOffset += hitArray.size();
			if (totalNum == requestOffset) {
				// 完了
				break;
			}
			if (hitArray.size() == 0) {
				// 異常ケースだがハングするのは悪いので処理を抜ける
				_log.warn("There is no more data but the current number of acquired data is not same with total number of hits." +
						  "It seems we missed some search result.");
				break;
			}
			
			@SuppressWarnings("unchecked")
			HashMap<String, Object> lastHit = (HashMap<String, Object>)hitArray.get(hitArray.size() -1);
			// 最後のsortを次回のsearch_afterに設定
			searchParamHashMap.put("search_after", lastHit.get("sort"));
		}
		if (callback != null) {
			callback.responseFinished();
		}
	}

	/**
	 * 現在時刻（UTC）を文字列で取得する
	 *
	 * @return 現在時刻(UTC)
	 */
	public static String getCurrentUTCDateString() {
		return DateUtil.toStringWithoutGMT(new Date(), TimeZone.getTimeZone("GMT"));
	}
}
