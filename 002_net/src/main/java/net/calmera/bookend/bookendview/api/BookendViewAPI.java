/*
 * Wraps the bookend view HTTP API as static calls, each in two layers: a Raw method builds the
 * request parameters, sends them to an endpoint under getApiUrl() through a fresh
 * SimpleHttpClient, and returns the response body as JSON text, while the typed method decodes
 * that text with JSONIC into a data bean and throws BookendViewAPIException unless the bean's
 * status_code is 200. Server host, SSL flag and proxy settings live in static fields shared by
 * every caller in the JVM. They are read anew on each request, so a setter affects only requests
 * started after it runs.
 */
package net.calmera.bookend.bookendview.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import net.arnx.jsonic.JSON;
import net.calmera.bookend.bookendview.api.data.ConvertContentData;
import net.calmera.bookend.bookendview.api.data.CreateApiKeyData;
import net.calmera.bookend.bookendview.api.data.DeleteApiKeyData;
import net.calmera.bookend.bookendview.api.data.GetConvertStatusData;
import net.calmera.bookend.bookendview.api.data.ListApiKeyData;
import net.calmera.bookend.bookendview.api.data.LoginData;
import net.calmera.bookend.bookendview.api.data.LogoutData;
import net.calmera.bookend.bookendview.api.data.UpdateApiKeyData;
import net.telvirio.exception.ServerResponseException;
import net.telvirio.net.FilePartExt;
import net.telvirio.net.SimpleHttpClient;
import net.telvirio.util.StringUtil;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * bookend view の API機能をラップしたクラスです。
 */
public class BookendViewAPI {
	// 本番サーバー
	public static final String SERVER_HOST_PRODUCTION = "viewer-app.example";
	// ステージング
	public static final String SERVER_HOST_STAGING = "viewer-appstage.example";
	
	/**
	 * Proxy settings; a null host means requests go direct, and the port is used only when a host
	 * is set.
	 */
	private static String _proxyHost = null;
	private static int _proxyPort = 0;
	/**
	 * Proxy credentials, applied only when a proxy host is set and both the user name and password
	 * are non-null.
	 */
	private static String _proxyUsername = null;
	private static String _proxyPassword = null;
	
	/**
	 * Defaults to the production host over HTTPS; getApiUrl() reads both values on every call
	 * rather than caching them.
	 */
	private static String serverHost = SERVER_HOST_PRODUCTION;
	private static boolean useSSL = true;
	
	/**
	 * bookend view APIを提供するサーバのホストアドレスを設定します。
	 * サーバーの切り替えは、プログラムの変更無く可能なようにSERVER_HOST_PRODUCTION、
	 * このメソッド、または、SERVER_HOST_STAGING が使えます。
	 * (　getApiUrl() のみで使用しているので)
	 * @param host
	 */
	public static void setServerHost(String host) {
		// No check is made here; a null host becomes the text "null" in every URL built
		// afterwards, through Java string concatenation.
		serverHost = host;
	}
	
	/**
	 * 使用されているbookend view APIを提供するサーバのホストアドレスを返します。
	 * SERVER_HOST_PRODUCTION、または、SERVER_HOST_STAGING のどちらかの位置づけですが、
	 * setServerHost( String )で独自に決めたホストの場合もあります。
	 */
	public static String getServerHost() {
		return serverHost;
	}
	
	/**
	 * 使用されているbookend view APIを提供するサーバのはSSLを使うか否かを設定します。
	 * SSL使用を前提にしています。
	 * @param useIt
	 */
	public static void setUseSSL(boolean useIt) {
		useSSL = useIt;
	}
	
	/**
	 * 使用されているbookend view APIを提供するサーバのはSSLか否かを返します。
	 */
	public static boolean getUseSSL() {
		return useSSL;
	}
	
	/**
	 * Passing a null host turns the proxy off again for later requests, whatever the port.
	 */
	public static void setProxy( String proxyHost, int proxyPort ) {
		_proxyHost = proxyHost;
		_proxyPort = proxyPort;
	}
	
	/**
	 * Has no effect until setProxy has given a non-null host, and a null in either argument also
	 * leaves authentication off.
	 */
	public static void setProxyAuth( String proxyUsername, String proxyPassword ) {
		_proxyUsername = proxyUsername;
		_proxyPassword = proxyPassword;
	}
	
	private static String getApiUrl() {
		String protocol = (useSSL ? "https://" : "http://");
		return protocol + serverHost + "/inbrview/api/v1.0/";
	}//getApiUrl()
	
	/**
	 * A new client is built for each request, so proxy changes made between calls take effect on
	 * the very next call.
	 */
	private static SimpleHttpClient getSimpleHttpClient() {
		SimpleHttpClient requestSender = new SimpleHttpClient();
		if ( _proxyHost != null ) {
			requestSender.setProxy( _proxyHost, _proxyPort );
			if ( _proxyUsername != null && _proxyPassword != null ) {
				requestSender.setProxyAuth( _proxyUsername , _proxyPassword );
			}//if
		}
		return requestSender;
	}//getSimpleHttpClient()
	
	
	/**
	 * ログインします（返値がjsonのtextデータの場合）。
	 * keepMeLoginでtrueを指定すると keep_me_login パラメータを送信します。
	 */
	public static String loginRaw ( String emailAddress, String password, boolean keepMeLogin )
			throws IOException, ServerResponseException {
		
		ArrayList<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add( new NameValuePair("email_address",emailAddress) );
		parameterList.add( new NameValuePair("password",password) );
		// When false, the parameter is left out entirely rather than sent as "false".
		if ( keepMeLogin ) {
			parameterList.add( new NameValuePair("keep_me_login","true") );
		}
		
		// 送信
		NameValuePair[] requestParams = parameterList.toArray( new NameValuePair[0] );
		// The Raw method does not inspect the body, so an API-level failure is returned here as
		// ordinary JSON text. Only transport-level problems surface as the declared exceptions.
		return getSimpleHttpClient().requestPost( getApiUrl() + "Login", requestParams );
		
	}//loginRaw
	
	/**
	 * Decodes the login reply into LoginData. Any status_code other than 200, for example 401, is
	 * thrown as BookendViewAPIException carrying that code and the server's description. Each
	 * typed method below either repeats this decode-and-check pattern or delegates to one that
	 * does.
	 */
	public static LoginData login ( String emailAddress, String password, boolean keepMeLogin )
			throws IOException, ServerResponseException, BookendViewAPIException {
		String jsonStr = loginRaw(emailAddress,password,keepMeLogin);
		
		// JSONデータをbeanに変換しつつ
		LoginData resData = JSON.decode( jsonStr, LoginData.class );
		
		// 受信したステータスコードによって例外処理するか決める
		if ( resData.status_code != 200 ) {
			// 失敗時
			throw new BookendViewAPIException( resData.status_code, resData.description );
		} else {
			// 正常時
			return resData;
		}
	}//login
	
	
	
	/**
	 * ログアウトします(返値が JSON形式の text)。
	 */
	public static String logoutRaw ( String access_token )
			throws IOException, ServerResponseException {
		
		ArrayList<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add( new NameValuePair("access_token",access_token) );
		
		// 送信
		NameValuePair[] requestParams = parameterList.toArray( new NameValuePair[0] );
		return getSimpleHttpClient().requestPost( getApiUrl() + "Logout", requestParams );
		
	}//logoutRaw
	
	
	
	/**
	 * ログアウトします。
	 */
	public static LogoutData logout ( String access_token )
			throws IOException, ServerResponseException, BookendViewAPIException {
		
		String jsonStr = logoutRaw( access_token );
		
		// JSONデータをbeanに変換しつつ
		LogoutData resData = JSON.decode( jsonStr, LogoutData.class );
		
		// 受信したステータスコードによって例外処理するか決める
		if ( resData.status_code != 200 ) {
			// 失敗時
			throw new BookendViewAPIException( resData.status_code, resData.description );
		} else {
			// 正常時
			return resData;
		}
		
	}//logout
	
	
	
	/**
	 * ドキュメントファイルをアップロードして変換します(返値が JSON形式のデータ)。
	 */
	public static String convertContentRaw ( String access_token, File uploadFile ,
			int convertThumbResolution, int convertSmallResolution, int convertMediumResolution,
			int convertThumbMaxSize, int convertSmallMaxSize, int convertMediumMaxSize,
			int scrambleX, int scrambleY,
			int expiryTime,
			String format,
			boolean highTextQuality,
			boolean highGraphicQuality,
			boolean convertSizePerPage,
			boolean enableCloudFront,
			String cloudFrontReplacedUrl
			)
			throws IOException, ServerResponseException, FileNotFoundException {
		
		// This check runs before any part is built, so a missing file fails locally with its
		// absolute path as the message and no request is sent.
		if ( !uploadFile.exists() ) throw new FileNotFoundException(  uploadFile.getAbsolutePath() );
		
		// Multipart　の各パートを作る
		ArrayList<Part> parts = new ArrayList<Part>();
		parts.add( new StringPart( "access_token", access_token, "UTF-8" ) );
		// file_name and name are always sent, but empty; the upload's real name travels only in
		// the file part added at the end.
		parts.add( new StringPart( "file_name", "", "UTF-8" ) );
		parts.add( new StringPart( "name", "", "UTF-8" ) );
		
		// 圧縮最大サイズをは解像度より優先するので、指定されたらそちらを採用
		if ( convertThumbMaxSize > 0 ) {
			parts.add( new StringPart( "convert_thumb_max_size", String.valueOf(convertThumbMaxSize), "UTF-8" ) );
		} else if ( convertThumbResolution > 0 ) {
			parts.add( new StringPart( "convert_thumb_resolution", String.valueOf(convertThumbResolution), "UTF-8" ) );
		}
		
		// 圧縮最大サイズをは解像度より優先するので、そちらを採用
		if ( convertSmallMaxSize > 0 ) {
			parts.add( new StringPart( "convert_small_max_size", String.valueOf(convertSmallMaxSize), "UTF-8" ) );
		} else if ( convertSmallResolution > 0 ) {
			parts.add( new StringPart( "convert_small_resolution", String.valueOf(convertSmallResolution), "UTF-8" ) );
		}
		
		// 圧縮最大サイズをは解像度より優先するので、指定されたらそちらを採用
		if ( convertMediumMaxSize > 0 ) {
			parts.add( new StringPart( "convert_medium_max_size", String.valueOf(convertMediumMaxSize), "UTF-8" ) );
		} else if ( convertMediumResolution > 0 ) {
			parts.add( new StringPart( "convert_medium_resolution", String.valueOf(convertMediumResolution), "UTF-8" ) );
		}
		
		// 正の値が指定された場合のみ送信
		if ( scrambleX > 0 ) {
			parts.add( new StringPart( "scramble_x", String.valueOf(scrambleX), "UTF-8" ) );
		}
		
		// 正の値が指定された場合のみ送信
		if ( scrambleY > 0 ) {
			parts.add( new StringPart( "scramble_y", String.valueOf(scrambleY), "UTF-8" ) );
		}
		
		// 正の値が指定された場合のみ送信
		if ( expiryTime > 0 ) {
			parts.add( new StringPart( "expiry_time", String.valueOf(expiryTime), "UTF-8" ) );
		}
		
		// format is added only when StringUtil.isEmpty returns false for it.
		if ( !StringUtil.isEmpty(format) ) {
			parts.add( new StringPart( "format", format, "UTF-8" ) );
		}
		
		// These three flags are sent only as "true"; passing false omits the field, unlike
		// cloud_front below, which is always present.
		if ( highTextQuality ) {
			parts.add( new StringPart( "high_text_quality", "true", "UTF-8" ) );
		}
		
		if ( highGraphicQuality ) {
			parts.add( new StringPart( "high_graphic_quality", "true", "UTF-8" ) );
		}
		
		if ( convertSizePerPage ) {
			parts.add( new StringPart( "convert_size_per_page", "true", "UTF-8" ) );
		}
		
		// cloud_front は常に送信する
		parts.add( new StringPart( "cloud_front", (enableCloudFront?"true":"false"), "UTF-8" ) );
		
		// もし入力されているならば
		if ( !StringUtil.isEmpty(cloudFrontReplacedUrl) ) {
			parts.add( new StringPart( "cloud_front_url", cloudFrontReplacedUrl, "UTF-8" ) );
		}
		
		// ファイルパートを追加
		parts.add( new FilePartExt( "file", uploadFile.getName(), uploadFile, null, "UTF-8" ) );
		
		// 送信
		Part[] requestParams = parts.toArray( new Part[0] );
		// Sent as multipart/form-data because a file is attached; the JSON reply is returned
		// undecoded.
		return getSimpleHttpClient().requestPostByMultipartFormData ( getApiUrl()+"ConvertContent", requestParams );
		
	}//convertContentRaw
	
	/**
	 * Passes every argument unchanged to convertContentRaw and applies the same status_code check,
	 * so the positive-value and flag rules there decide what is sent.
	 */
	public static ConvertContentData convertContent ( String access_token, File uploadFile ,
			int convertThumbResolution, int convertSmallResolution, int convertMediumResolution,
			int convertThumbMaxSize, int convertSmallMaxSize, int convertMediumMaxSize,
			int scrambleX, int scrambleY,
			int expiryTime,
			String format,
			boolean highTextQuality,
			boolean highGraphicQuality,
			boolean convertSizePerPage,
			boolean enableCloudFront,
			String cloudFrontReplacedUrl
			)
			throws IOException, ServerResponseException, FileNotFoundException, BookendViewAPIException  {
		String jsonStr= convertContentRaw( access_token, uploadFile,
				convertThumbResolution, convertSmallResolution, convertMediumResolution,
				convertThumbMaxSize, convertSmallMaxSize, convertMediumMaxSize,
				scrambleX, scrambleY,
				expiryTime,
				format,
				highTextQuality,
				highGraphicQuality,
				convertSizePerPage,
				enableCloudFront,
				cloudFrontReplacedUrl
				);
		
		// JSONデータをbeanに変換しつつ
		ConvertContentData resData = JSON.decode( jsonStr, ConvertContentData.class );
		
		// 受信したステータスコードによって例外処理するか決める
		if ( resData.status_code != 200 ) {
			// 失敗時
			throw new BookendViewAPIException( resData.status_code, resData.description );
		} else {
			// 正常時
			return resData;
		}
		
	}//convertContent


	/**
	 * Default overload. Every number is 0 and format and the URL are null, so no size, resolution,
	 * scramble, expiry, format or cloud_front_url field is sent. All four flags are true, so
	 * high_text_quality, high_graphic_quality and convert_size_per_page are sent as "true", and
	 * cloud_front as "true".
	 */
	public static ConvertContentData convertContent ( String access_token, File uploadFile )
			throws IOException, ServerResponseException, FileNotFoundException, BookendViewAPIException {
		return convertContent( access_token, uploadFile,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				0,
				null,
				true,
				true,
				true,
				true,
				null
		);
	}//convertContent
	
	
	/**
	 * 変換処理の状態を取得します。(返値が JSON形式のデータ)。
	 */
	public static String getConvertStatusRaw ( String access_token, String queue_ids )
			throws IOException, ServerResponseException, FileNotFoundException  {
		ArrayList<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add( new NameValuePair("access_token",access_token) );
		// queue_ids is passed through as one string, exactly as given; nothing here splits or
		// joins identifiers.
		parameterList.add( new NameValuePair("queue_ids",queue_ids) );
		
		// 受信してJSON文字列で返す
		NameValuePair[] requestParams = parameterList.toArray( new NameValuePair[0] );
		return getSimpleHttpClient().requestPost( getApiUrl()+"GetConvertStatus", requestParams );
		
	}//getConvertStatusRaw


	/**
	 * Decodes the status reply into GetConvertStatusData and throws on any status_code other than
	 * 200.
	 */
	public static GetConvertStatusData getConvertStatus ( String access_token, String queue_ids )
			throws IOException, ServerResponseException, FileNotFoundException, BookendViewAPIException {
		String jsonStr = getConvertStatusRaw( access_token, queue_ids);
		
		
		// JSONデータをbeanに変換しつつ
		GetConvertStatusData resData = JSON.decode( jsonStr, GetConvertStatusData.class );
		
		// 受信したステータスコードによって例外処理するか決める
		if ( resData.status_code != 200 ) {
			// 失敗時
			throw new BookendViewAPIException( resData.status_code, resData.description );
		} else {
			// 正常時
			return resData;
		}
		
	}//getConvertStatus
	
	
	// -----------------------------------------------------------------
	
	/**
	 * APIのアクセスキーの一覧を取得します(返値が JSON形式の text)。
	 */
	public static String listApikeyRaw ( String access_token )
			throws IOException, ServerResponseException {
		
		ArrayList<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add( new NameValuePair("access_token",access_token) );
		
		// 送信
		NameValuePair[] requestParams = parameterList.toArray( new NameValuePair[0] );
		// The Apikey endpoint serves all four key operations, told apart only by HTTP method: GET
		// lists here, POST creates, PUT updates the domain and DELETE removes.
		return getSimpleHttpClient().requestGet( getApiUrl() + "Apikey", requestParams );
		
	}//listApikeyRaw
	
	
	
	/**
	 * APIのアクセスキーの一覧を取得します。
	 */
	public static ListApiKeyData listApiKey ( String access_token )
			throws IOException, ServerResponseException, BookendViewAPIException {
		
		String jsonStr = listApikeyRaw( access_token );
		
		// JSONデータをbeanに変換しつつ
		ListApiKeyData resData = JSON.decode( jsonStr, ListApiKeyData.class );
		
		// 受信したステータスコードによって例外処理するか決める
		if ( resData.status_code != 200 ) {
			// 失敗時
			throw new BookendViewAPIException( resData.status_code, resData.description );
		} else {
			// 正常時
			return resData;
		}
		
	}//listApiKey
	
	
	
	/**
	 * アクセスキーを作成します(返値が JSON形式の text)。
	 */
	public static String createApiKeyRaw ( String access_token, String fileId, String domain )
			throws IOException, ServerResponseException {
		
		ArrayList<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add( new NameValuePair("access_token",access_token) );
		parameterList.add( new NameValuePair("file_id",fileId) );
		parameterList.add( new NameValuePair("domain",domain) );
		
		// 送信
		NameValuePair[] requestParams = parameterList.toArray( new NameValuePair[0] );
		// Only the POST method on the same Apikey URL distinguishes this create call from the list
		// call above.
		return getSimpleHttpClient().requestPost( getApiUrl() + "Apikey", requestParams );
		
	}//createApiKeyRaw
	
	
	
	/**
	 * アクセスキーを作成します。
	 */
	public static CreateApiKeyData createApiKey ( String access_token, String fileId, String domain )
			throws IOException, ServerResponseException, BookendViewAPIException {
		
		String jsonStr = createApiKeyRaw( access_token, fileId, domain );
		
		// JSONデータをbeanに変換しつつ
		CreateApiKeyData resData = JSON.decode( jsonStr, CreateApiKeyData.class );
		
		// 受信したステータスコードによって例外処理するか決める
		if ( resData.status_code != 200 ) {
			// 失敗時
			throw new BookendViewAPIException( resData.status_code, resData.description );
		} else {
			// 正常時
			return resData;
		}
		
	}//createApiKey
	
	
	
	/**
	 * アクセスキーのドメインを更新します(返値が JSON形式の text)。
	 */
	public static String updateApiKeyRaw ( String access_token, String apiKey, String domain )
			throws IOException, ServerResponseException {
		
		ArrayList<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add( new NameValuePair("access_token",access_token) );
		parameterList.add( new NameValuePair("api_key",apiKey) );
		parameterList.add( new NameValuePair("domain",domain) );
		
		// 送信
		NameValuePair[] requestParams = parameterList.toArray( new NameValuePair[0] );
		// PUT with api_key names the key whose domain is replaced by the given value.
		return getSimpleHttpClient().requestPut( getApiUrl() + "Apikey", requestParams );
		
	}//updateApiKeyRaw
	
	
	
	/**
	 * アクセスキーのドメインを更新します。
	 */
	public static UpdateApiKeyData updateApiKey ( String access_token, String apiKey, String domain )
			throws IOException, ServerResponseException, BookendViewAPIException {
		
		String jsonStr = updateApiKeyRaw( access_token, apiKey, domain );
		
		// JSONデータをbeanに変換しつつ
		UpdateApiKeyData resData = JSON.decode( jsonStr, UpdateApiKeyData.class );
		
		// 受信したステータスコードによって例外処理するか決める
		if ( resData.status_code != 200 ) {
			// 失敗時
			throw new BookendViewAPIException( resData.status_code, resData.description );
		} else {
			// 正常時
			return resData;
		}
		
	}//updateApiKey
	
	
	
	/**
	 * アクセスキーを削除します(返値が JSON形式の text)。
	 */
	public static String deleteApiKeyRaw ( String access_token, String apiKey )
			throws IOException, ServerResponseException {
		
		ArrayList<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		parameterList.add( new NameValuePair("access_token",access_token) );
		parameterList.add( new NameValuePair("api_key",apiKey) );
		
		// 送信
		NameValuePair[] requestParams = parameterList.toArray( new NameValuePair[0] );
		// DELETE on Apikey; the key to remove is named by api_key alongside the access token.
		return getSimpleHttpClient().requestDelete( getApiUrl() + "Apikey", requestParams );
		
	}//deleteApiKeyRaw
	
	
	
	/**
	 * アクセスキーを削除します。
	 */
	public static DeleteApiKeyData deleteApiKey (String access_token, String apiKey  )
			throws IOException, ServerResponseException, BookendViewAPIException {
		
		// The decoded DeleteApiKeyData is returned only when status_code is 200; otherwise its
		// code and description become the exception.
		String jsonStr = deleteApiKeyRaw( access_token, apiKey );
		
		// JSONデータをbeanに変換しつつ
		DeleteApiKeyData resData = JSON.decode( jsonStr, DeleteApiKeyData.class );
		
		// 受信したステータスコードによって例外処理するか決める
		if ( resData.status_code != 200 ) {
			// 失敗時
			throw new BookendViewAPIException( resData.status_code, resData.description );
		} else {
			// 正常時
			return resData;
		}
		
	}//deleteApiKey
	
	
}//class
