package net.telvirio.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.telvirio.exception.HttpClientException;
import net.telvirio.util.Utility;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * シンプル HTTP クライアント
 * 
 */
public class HttpClient {

	/* ロガー */
	private static Logger _log = LogManager.getLogger(HttpClient.class);

	/* 接続先 URL */
	private URL url;
	/* HTTP ヘッダリスト */
	private Map<String, String> headers;
	/* プロキシサーバーのホスト名 */
	private String proxyHost;
	/* プロキシサーバーのポート番号 */
	private int proxyPort;
	/* プロキシ認証ユーザ名 */
	private String proxyUsername;
	/* プロキシ認証パスワード */
	private String proxyPassword;
	/* HTTP URL Connection */
	private HttpURLConnection httpUrlConnection;
	/* アップロード時のバッファサイズ */
	private int uploadBuffSize = 4096;

	/**
	 * コンストラクタ
	 * 
	 * @param url
	 *            接続先 URL
	 */
	public HttpClient(URL url) {
		this.url = url;
	}

	/**
	 * プロキシの設定
	 * 
	 * @param proxyHost
	 *            プロキシサーバーのホスト名
	 * @param proxyPort
	 *            プロキシサーバーのポート番号
	 */
	public void setProxy(String proxyHost, int proxyPort) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	/**
	 * プロキシサーバー認証用のユーザ名とパスワードの設定
	 * 
	 * @param username
	 *            プロキシサーバーのユーザ名
	 * @param password
	 *            プロキシサーバーのパスワード
	 */
	public void setProxyAuth(String username, String password) {
		this.proxyUsername = username;
		this.proxyPassword = password;
	}

	/**
	 * リクエストに付加する HTTP ヘッダの設定
	 * 
	 * @param name
	 *            HTTP ヘッダの名前
	 * @param value
	 *            HTTP ヘッダの値
	 */
	public void setHeader(String name, String value) {
		// The map is created lazily, so headers stays null until a header is set. Setting the same
		// name again replaces the earlier value.
		if (headers == null) {
			headers = new HashMap<>();
		}
		headers.put(name, value);
	}

	/**
	 * HTTP クライアントの HTTP URL Connection を返す.
	 * 
	 * @return HTTP URL Connection
	 */
	public HttpURLConnection getHttpURLConnection() {
		// Returns the connection of the most recent request, or null before the first one. Each
		// request replaces it.
		return httpUrlConnection;
	}

	/**
	 * ファイルアップロード時のバッファサイズを設定する.
	 * 
	 * @param uploadBuffSize
	 *            アップロードバッファ
	 */
	public void setUploadBufferSize(int uploadBuffSize) {
		// Must be positive. With 0, every read returns 0 and the upload loop never ends.
		this.uploadBuffSize = uploadBuffSize;
	}

	/**
	 * HTTP GET リクエスト
	 * 
	 * @param parameters
	 *            クエリに付加するパラメータのリスト
	 * @return HTTP レスポンスデータ
	 * @throws MalformedURLException
	 *             URL のフォーマットが正しくない場合
	 * @throws IOException
	 *             リクエスト時に I/O エラーが発生した場合
	 * @throws HttpClientException
	 *             サーバーから 200 OK 以外のステータスコードが返った場合
	 */
	public byte[] get(ArrayList<NameValuePair> parameters)
			throws MalformedURLException, IOException, HttpClientException {
		// The status is checked before the body is read. getInputStream throws an IOException for
		// error statuses, so checking first turns them into an HttpClientException that carries
		// the code.
		httpUrlConnection = makeRequest(createURLWithQuery(parameters), "GET",
				headers);
		checkStatusCode(httpUrlConnection);
		return getResponseDataByByteArray(httpUrlConnection);
	}

	/**
	 * HTTP GET リクエスト 戻り値は文字列
	 * 
	 * @param parameters
	 *            クエリに付加するパラメータのリスト
	 * @return HTTP レスポンスデータの文字列
	 * @throws MalformedURLException
	 *             URL のフォーマットが正しくない場合
	 * @throws IOException
	 *             リクエスト時に I/O エラーが発生した場合
	 * @throws HttpClientException
	 *             サーバーから 200 OK 以外のステータスコードが返った場合
	 */
	public String getWithStringResponse(ArrayList<NameValuePair> parameters)
			throws MalformedURLException, IOException, HttpClientException {
		// Decoded as UTF-8 whatever charset the response declares.
		return (new String(get(parameters), "UTF-8"));
	}

	/**
	 * HTTP POST リクエスト application/x-www-form-urlencoded 形式
	 * 
	 * @param parameters
	 *            リクエストボディに付加するパラメータのリスト
	 * @return HTTP レスポンスデータ
	 * @throws MalformedURLException
	 *             URL のフォーマットが正しくない場合
	 * @throws IOException
	 *             リクエスト時に I/O エラーが発生した場合
	 * @throws HttpClientException
	 *             サーバーから 200 OK 以外のステータスコードが返った場合
	 */
	public byte[] post(ArrayList<NameValuePair> parameters)
			throws MalformedURLException, IOException, HttpClientException {
		// This header stays in the instance's map, so later requests on the same client also send
		// it unless it is replaced.
		setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpUrlConnection = makeRequest(this.url, "POST", headers);

		String query = createQueryString(parameters);

		// The body is the same form-encoded string a GET would put in the query, e.g. "a=1&b=2",
		// sent as UTF-8.
		sendBodyData(httpUrlConnection, query.getBytes("UTF-8"));

		checkStatusCode(httpUrlConnection);
		return getResponseDataByByteArray(httpUrlConnection);
	}

	/**
	 * HTTP POST リクエスト application/x-www-form-urlencoded 形式 戻り値は文字列
	 * 
	 * @param parameters
	 *            リクエストボディに付加するパラメータのリスト
	 * @return HTTP レスポンスデータ
	 * @throws MalformedURLException
	 *             URL のフォーマットが正しくない場合
	 * @throws IOException
	 *             リクエスト時に I/O エラーが発生した場合
	 * @throws HttpClientException
	 *             サーバーから 200 OK 以外のステータスコードが返った場合
	 */
	public String postWithStringResponse(ArrayList<NameValuePair> parameters)
			throws MalformedURLException, IOException, HttpClientException {
		return (new String(post(parameters), "UTF-8"));
	}

	/**
	 * HTTP POST リクエスト multipart-form-data 形式
	 * 
	 * @param parts
	 *            リクエストボディに付加するパートのリスト
	 * @return HTTP レスポンスデータ
	 * @throws MalformedURLException
	 *             URL のフォーマットが正しくない場合
	 * @throws IOException
	 *             リクエスト時に I/O エラーが発生した場合
	 * @throws HttpClientException
	 *             サーバーから 200 OK 以外のステータスコードが返った場合
	 */
	public byte[] postByMultipartFormData(ArrayList<Part> parts)
			throws MalformedURLException, IOException, HttpClientException {
		// multipart-form-data を生成
		Part[] ps = parts.toArray(new Part[0]);
		// Content-Type is taken from this same entity because it carries the boundary that
		// writeRequest uses in the body. With a different boundary the parts could not be parsed.
		MultipartRequestEntity mpfd = new MultipartRequestEntity(ps,
				new HttpMethodParams());

		// Content-Type を設定
		setHeader("Content-Type", mpfd.getContentType());

		httpUrlConnection = makeRequest(this.url, "POST", headers);

		sendBodyData(httpUrlConnection, mpfd);
		checkStatusCode(httpUrlConnection);
		return getResponseDataByByteArray(httpUrlConnection);
	}

	/**
	 * HTTP POST リクエスト multipart-form-data 形式 戻り値 文字列
	 * 
	 * @param parts
	 *            リクエストボディに付加するパートのリスト
	 * @return HTTP レスポンスデータ
	 * @throws MalformedURLException
	 *             URL のフォーマットが正しくない場合
	 * @throws IOException
	 *             リクエスト時に I/O エラーが発生した場合
	 * @throws HttpClientException
	 *             サーバーから 200 OK 以外のステータスコードが返った場合
	 */
	public String postByMultipartFormDataWithStringResponse(
			ArrayList<Part> parts) throws MalformedURLException, IOException,
			HttpClientException {
		return (new String(postByMultipartFormData(parts), "UTF-8"));
	}

	/**
	 * HTTP PUT リクエスト
	 * 
	 * @param parameters
	 *            クエリに付加するパラメータのリスト
	 * @return HTTP レスポンスデータ
	 * @throws MalformedURLException
	 *             URL のフォーマットが正しくない場合
	 * @throws IOException
	 *             リクエスト時に I/O エラーが発生した場合
	 * @throws HttpClientException
	 *             サーバーから 200 OK 以外のステータスコードが返った場合
	 */
	public byte[] put(ArrayList<NameValuePair> parameters)
			throws MalformedURLException, IOException, HttpClientException {
		// A PUT with parameters sends no body; the parameters go into the query string.
		httpUrlConnection = makeRequest(this.createURLWithQuery(parameters),
				"PUT", headers);
		checkStatusCode(httpUrlConnection);
		return getResponseDataByByteArray(httpUrlConnection);
	}

	/**
	 * HTTP PUT リクエスト 戻り値は文字列
	 * 
	 * @param parameters
	 *            クエリに付加するパラメータのリスト
	 * @return HTTP レスポンスデータの文字列
	 * @throws MalformedURLException
	 *             URL のフォーマットが正しくない場合
	 * @throws IOException
	 *             リクエスト時に I/O エラーが発生した場合
	 * @throws HttpClientException
	 *             サーバーから 200 OK 以外のステータスコードが返った場合
	 */
	public String putWithStringResponse(ArrayList<NameValuePair> parameters)
			throws MalformedURLException, IOException, HttpClientException {
		return (new String(this.put(parameters), "UTF-8"));
	}

	/**
	 * HTTP PUT リクエスト ストリームの内容をリクエストボディとして送信する
	 * 
	 * @param inputStream
	 *            送信するデータのストリーム
	 * @param uploadCallback
	 *            アップロード中のコールバック (null 可)
	 * @return HTTP レスポンスデータ
	 * @throws MalformedURLException
	 *             URL のフォーマットが正しくない場合
	 * @throws IOException
	 *             リクエスト時に I/O エラーが発生した場合
	 * @throws HttpClientException
	 *             サーバーから 200 OK 以外のステータスコードが返った場合
	 */
	public byte[] putByStream(InputStream inputStream,
			UploadCallback uploadCallback) throws MalformedURLException,
			IOException, HttpClientException {

		// Uses the base URL without any query.
		httpUrlConnection = makeRequest(url, "PUT", headers);
		sendBodyData(httpUrlConnection, inputStream, uploadBuffSize,
				uploadCallback);
		checkStatusCode(httpUrlConnection);
		return getResponseDataByByteArray(httpUrlConnection);
	}

	public String putByStreamWithStringResponse(InputStream inputStream,
			UploadCallback uploadCallback) throws MalformedURLException,
			IOException, HttpClientException {
		return (new String(this.putByStream(inputStream, uploadCallback),
				"UTF-8"));
	}

	/**
	 * HTTP DELETE リクエスト
	 * 
	 * @param parameters
	 *            クエリに付加するパラメータのリスト
	 * @return HTTP レスポンスデータ
	 * @throws MalformedURLException
	 *             URL のフォーマットが正しくない場合
	 * @throws IOException
	 *             リクエスト時に I/O エラーが発生した場合
	 * @throws HttpClientException
	 *             サーバーから 200 OK 以外のステータスコードが返った場合
	 */
	public byte[] delete(ArrayList<NameValuePair> parameters)
			throws MalformedURLException, IOException, HttpClientException {
		httpUrlConnection = makeRequest(this.createURLWithQuery(parameters),
				"DELETE", headers);
		checkStatusCode(httpUrlConnection);
		return getResponseDataByByteArray(httpUrlConnection);
	}

	/**
	 * HTTP DELETE リクエスト 戻り値は文字列
	 * 
	 * @param parameters
	 *            クエリに付加するパラメータのリスト
	 * @return HTTP レスポンスデータの文字列
	 * @throws MalformedURLException
	 *             URL のフォーマットが正しくない場合
	 * @throws IOException
	 *             リクエスト時に I/O エラーが発生した場合
	 * @throws HttpClientException
	 *             サーバーから 200 OK 以外のステータスコードが返った場合
	 */
	public String deleteWithStringResponse(ArrayList<NameValuePair> parameters)
			throws MalformedURLException, IOException, HttpClientException {
		return (new String(this.delete(parameters), "UTF-8"));
	}

	/**
	 * HTTP レスポンスメッセージボディ部を byte[] で取得する
	 * 
	 * @param connection
	 *            レスポンス時に利用される接続
	 * @return レスポンスメッセージボディのBYTE配列
	 * @throws IOException
	 *             レスポンス取得時に I/Oエラーが発生した場合
	 */
	private byte[] getResponseDataByByteArray(HttpURLConnection connection)
			throws IOException {

		// Reads the whole response body into memory. The 4096 is only the copy buffer size.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedInputStream bin = new BufferedInputStream(connection
				.getInputStream());
		try {
			Utility.copyStream(bin, baos, 4096);
		} finally {
			bin.close();
		}
		baos.close();

		return baos.toByteArray();
	}

	/**
	 * HTTP レスポンスメッセージボディ部を文字列で取得する
	 * 
	 * @param connection
	 *            レスポンス時に利用される接続
	 * @return レスポンスメッセージボディの文字列
	 * @throws IOException
	 *             レスポンス取得時に I/Oエラーが発生した場合
	 */
	private String getResponseDataByByString(HttpURLConnection connection)
			throws IOException {

		return new String(getResponseDataByByteArray(connection), "UTF-8");
	}

	/**
	 * 
	 * 正常なステータスコードであるかどうかをチェックする
	 * 
	 * @param connection
	 *            チェック対象のURLConnection
	 * @throws HttpClientException
	 *             200OK 以外ならException
	 */
	private void checkStatusCode(HttpURLConnection connection)
			throws IOException, HttpClientException {
		// ステータスが 200 OKでない場合は例外発生
		int statusCode = connection.getResponseCode();

		// Only exactly 200 passes; 201, 204 and any redirect that reaches here also throw.
		if (statusCode != 200) {
			throw new HttpClientException(statusCode, "HTTP status error: "
					+ statusCode);
		}
	}

	/**
	 * 
	 * HTTP リクエストのリクエストボディにバイト配列を書き込み（送信）する
	 * 
	 * @param connection
	 *            対象のURLConnection
	 * @param body
	 *            送信するデータ
	 * @throws IOException
	 *             送信時にIOエラーが発生した場合
	 */
	private void sendBodyData(HttpURLConnection connection, byte[] body)
			throws IOException {

		// Must come before getOutputStream, which otherwise refuses to open a body stream.
		connection.setDoOutput(true);

		OutputStream os = connection.getOutputStream();
		try {
			os.write(body);
			os.flush();
		} finally {
			if (os != null) {
				os.close();
			}
		}
	}

	private void sendBodyData(HttpURLConnection connection,
			InputStream inputStream, int uploadBlockSize,
			UploadCallback uploadCallback) throws IOException {

		// Chunked mode must be set before the connection opens. It streams the body instead of
		// buffering it all in memory, and needs no length declared up front: available() only
		// tells what can be read without blocking, not what is left in the stream.
		connection.setDoOutput(true);

		// ストリームの残りをアップロードのブロック単位のチャンクで送信する
		connection.setChunkedStreamingMode(uploadBlockSize);

		OutputStream os = connection.getOutputStream();
		try {
			if (uploadCallback != null) {
				uploadCallback.startUpload();
			}
			// アップロード
			byte[] buff = new byte[uploadBlockSize];
			// The progress total comes from available() here. For a 10000-byte stream and
			// 4096-byte blocks, the callback sees 4096, 8192 and then 10000, each out of 10000.
			int fileSize = inputStream.available();
			int readByte = 0;
			int len = 0;
			int totalByte = 0;
			while ((readByte = inputStream.read(buff, 0, uploadBlockSize)) != -1) {
				totalByte += readByte;
				if (uploadCallback != null) {
					uploadCallback.progressUpload(fileSize, totalByte);
				}
				// Progress is reported after each read but before that block is written.
				os.write(buff, 0, readByte);
			}

			os.flush();
			// endUpload runs only after a complete write and flush. On an IOException, error()
			// runs instead and the exception is rethrown.
			if (uploadCallback != null) {
				uploadCallback.endUpload();
			}
		} catch (IOException e) {
			if (uploadCallback != null) {
				uploadCallback.error(e);
			}
			// 例外は投げ直す.
			throw e;
		} finally {
			if (os != null) {
				os.close();
			}
		}
	}

	private void sendBodyData(HttpURLConnection connection,
			MultipartRequestEntity entity) throws IOException {

		connection.setDoOutput(true);

		OutputStream os = connection.getOutputStream();
		try {
			entity.writeRequest(os);
			os.flush();
		} finally {
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * 指定された URL にリクエストを発行する、プロキシ設定がある場合は、それを使用する.
	 * 
	 * @param url
	 *            接続先 URL
	 * @param requestMethod
	 *            リクエストメソッド
	 * @param headers
	 *            リクエスト HTTP ヘッダ
	 * @return URLConnection
	 * @throws MalformedURLException
	 *             URLが不正な場合
	 * @throws IOException
	 *             I/Oエラーが発生した場合
	 */
	private HttpURLConnection makeRequest(URL url, String requestMethod,
			Map<String, String> headers) throws MalformedURLException,
			IOException {

		HttpURLConnection connection = null;

		// プロキシ設定がある場合は使用
		if (proxyHost != null && proxyHost.length() != 0) {
			// A proxy is used only when proxyHost is non-empty. proxyPort is then taken as set, or
			// 0 if it was never set.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					proxyHost, proxyPort));
			connection = (HttpURLConnection) url.openConnection(proxy);

		} else {
			connection = (HttpURLConnection) url.openConnection();
		}

		// プロキシ認証
		if (proxyHost != null && proxyHost.length() != 0
				&& proxyUsername != null && proxyPassword != null) {
			// Basic scheme: "user:pass" Base64-encoded with the platform default charset. It is
			// sent only when a proxy host is set and both values are set.
			String proxyAuth = new String(proxyUsername + ":" + proxyPassword);
			String base64ProxyAuth = new String(Utility.base64enc(proxyAuth
					.getBytes()));

			connection.setRequestProperty("Proxy-Authorization", "Basic "
					+ base64ProxyAuth);
		}

		// HTTP メソッド
		connection.setRequestMethod(requestMethod);

		// HTTP ヘッダ
		if (headers != null) {
			// Applied after the method and the proxy header, using addRequestProperty, so a name
			// that is already set gets a second value rather than being replaced.
			addHeaders(connection, headers);
		}

		return connection;
	}

	/**
	 * 指定された URL 接続に指定された HTTP ヘッダを追加する.
	 * 
	 * @param connection
	 *            接続
	 * @param headers
	 *            追加する HTTP ヘッダ
	 */
	private void addHeaders(HttpURLConnection connection,
			Map<String, String> headers) {
		if (headers != null) {
			Iterator<String> iterator = headers.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				connection.addRequestProperty(key, headers.get(key));
			}
		}
	}

	/**
	 * NameValuePair のリストからクエリ文字列を作成する.
	 * 
	 * @param parameters
	 *            クエリパラメータのリスト
	 * @return クエリ文字列
	 */
	private String createQueryString(ArrayList<NameValuePair> parameters) {
		// The URL only satisfies GetMethod's constructor. Only its query encoding is used, which
		// joins pairs with '&' and form-encodes names and values.
		GetMethod method = new GetMethod("http://example.com");
		method.setQueryString(parameters.toArray(new NameValuePair[0]));
		return method.getQueryString();
	}

	/**
	 * クエリを指定された URL に付加した URL を返す.
	 * 
	 * @param parameters
	 *            クエリパラメータのリスト
	 * @return クエリが付加された URL
	 * @throws MalformedURLException
	 *             URLが不正な場合
	 */
	private URL createURLWithQuery(ArrayList<NameValuePair> parameters)
			throws MalformedURLException {
		URL retURL = this.url;
		if (parameters != null && parameters.size() > 0) {
			String qury = createQueryString(parameters);
			String appStr = this.url.toString()
					+ (this.url.getQuery() != null ? "&" : "?") + qury;

			retURL = new URL(appStr);
		}
		return retURL;
	}

	/**
	 * アップロード中のコールバック.
	 */
	public interface UploadCallback {

		/**
		 * アップロード開始
		 */
		public void startUpload();

		/**
		 * アップロード中
		 * 
		 * @param total
		 *            全体のサイズ
		 * @param complete
		 *            完了したサイズ
		 */
		public void progressUpload(int total, int complete);

		/**
		 * アップロード終了
		 */
		public void endUpload();

		/**
		 * エラー発生
		 * 
		 * @param e
		 *            例外
		 */
		public void error(IOException e);
	}
}
