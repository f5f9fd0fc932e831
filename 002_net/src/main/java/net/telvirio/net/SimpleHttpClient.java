package net.telvirio.net;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.telvirio.exception.ServerResponseException;
import net.telvirio.util.Utility;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * HTTP 通信のラッパクラスです。
 */
public class SimpleHttpClient {

    /**
     * HTTP通信オブジェクトです。
     */
    private org.apache.commons.httpclient.HttpClient _httpClient = null;
    private static final Logger _log       = LogManager
                                                   .getLogger(SimpleHttpClient.class
                                                   .getName());

    /** Content-Type：JSON */
    public static final String CONTENT_TYPE_JSON = "application/json";
    /** charset：UTF-8 */
    public static final String CHARSET_UTF_8     = "UTF-8";

    /**
     * コンストラクタです。
     */
    public SimpleHttpClient() {
        _httpClient = new org.apache.commons.httpclient.HttpClient();
        _httpClient.getState().setCookiePolicy( 0 );
    }

    /**
     * プロキシサーバ設定
     * 
     * @param host ホスト
     * @param port ポート
     */
    public void setProxy( String host, int port ) {
        _httpClient.getHostConfiguration().setProxy( host, port );
    }

    /**
     * プロキシサーバ認証設定(一般)
     * 
     * @param user ユーザ名
     * @param pass パスワード
     */
    public void setProxyAuth( String user, String pass ) {
        Credentials cred;
        AuthScope scope;

        cred = new UsernamePasswordCredentials( user, pass );
        scope = AuthScope.ANY;
        _httpClient.getState().setProxyCredentials( scope, cred );
    }

    /**
     * プロキシサーバ認証設定(Windowsログオン利用)
     * 
     * @param user ユーザ名
     * @param pass パスワード
     * @param host ホスト
     * @param domain ドメイン
     */
    public void setProxyAuthNTLM( String user, String pass, String host,
                    String domain ) {

        Credentials cred;
        AuthScope scope;

        cred = new NTCredentials( user, pass, host, domain );
        scope = AuthScope.ANY;
        _httpClient.getState().setProxyCredentials( scope, cred );
    }

    /**
     * GETリクエストです。
     * 
     * @param url リクエスト先
     * @param params パラメータ
     * @return 結果の文字列
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバステータスエラー
     */
    public String requestGet( String url, NameValuePair[] params )
                    throws IOException, ServerResponseException {

        GetMethod method = new GetMethod( url );
        if ( params != null && params.length > 0 ) {
            method.setQueryString( params );
        }
        return getResponseByString( method );
    }

    /**
     * GETリクエストです。
     * リクエストの結果はファイルとして出力します。
     * 
     * @param url リクエスト先
     * @param params パラメータ
     * @param outFile ファイル
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバステータスエラー
     */
    public void requestGetWithFileResponse( String url, NameValuePair[] params,
                    File outFile ) throws IOException, ServerResponseException {

        GetMethod method = new GetMethod( url );
        if ( params != null && params.length > 0 ) {
            method.setQueryString( params );
        }
        getResponseByFile( method, outFile );
    }

    /**
     * POSTリクエストです。
     * 
     * @param url リクエスト先
     * @param params リクエストボディ
     * @return 結果の文字列
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバステータスエラー
     */
    public String requestPost( String url, NameValuePair[] params )
                    throws IOException, ServerResponseException {

        PostMethod method = new PostMethod( url );
        setBodyDataByFormUrlEncoded( method, url, params );
        return getResponseByString( method );
    }

    /**
     * POSTリクエストです。
     * Content-Typeをmultipart/form-dataに指定するケースで使用します。
     * 
     * @param url リクエスト先
     * @param parts パートごとに設定データ
     * @return 結果の文字列
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバステータスエラー
     * @throws FileNotFoundException 指定されたリソースが見つからなかった場合
     */
    public String requestPostByMultipartFormData( String url, Part[] parts )
                    throws IOException, ServerResponseException,
                    FileNotFoundException {

        PostMethod method = new PostMethod( url );
        method.setRequestEntity( new MultipartRequestEntity( parts, method
                        .getParams() ) );
        return getResponseByString( method );
    }

    /**
     * POSTリクエストです。
     * 
     * @param url リクエスト先
     * @param body リクエストボディ
     * @param contentType コンテントタイプ(MIME)
     * @param charset 文字コード
     * @return 結果の文字列
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバステータスエラー
     */
    public String requestPost( String url, String body, String contentType,
                    String charset ) throws IOException, ServerResponseException {

        PostMethod method = new PostMethod( url );
        if ( body != null && body.length() > 0 ) {

            StringRequestEntity requestEntity = new StringRequestEntity( body,
                            contentType, charset );
            method.setRequestEntity( requestEntity );
        }
        return getResponseByString( method );
    }

    /**
     * PUTリクエストです。
     * 
     * @param url リクエスト先
     * @param params リクエストパラメータ
     * @return 結果の文字列
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバステータスエラー
     */
    public String requestPut( String url, NameValuePair[] params )
                    throws IOException, ServerResponseException {

        PutMethod method = new PutMethod( url );
        if ( params != null && params.length > 0 ) {
            method.setQueryString( params );
        }
        return getResponseByString( method );
    }

    /**
     * PUTリクエストです。
     * 
     * @param url リクエスト先
     * @param body リクエストボディ
     * @param contentType コンテントタイプ(MIME)
     * @param charset 文字コード
     * @return 結果の文字列
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバステータスエラー
     */
    public String requestPut( String url, String body, String contentType,
                    String charset ) throws IOException, ServerResponseException {

        PutMethod method = new PutMethod( url );
        if ( body != null && body.length() > 0 ) {

            StringRequestEntity requestEntity = new StringRequestEntity( body,
                            contentType, charset );
            method.setRequestEntity( requestEntity );
        }
        return getResponseByString( method );
    }

    /**
     * DELETEリクエストです。
     * 
     * @param url リクエスト先
     * @param params リクエストパラメータ
     * @return 結果の文字列
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバステータスエラー
     */
    public String requestDelete( String url, NameValuePair[] params )
                    throws IOException, ServerResponseException {

        DeleteMethod method = new DeleteMethod( url );
        if ( params != null && params.length > 0 ) {
            method.setQueryString( params );
        }
        return getResponseByString( method );
    }

    /**
     * form-urlencoded形式のリクエストボディを設定する。
     * 
     * @param method HTTPメソッド
     * @param requestUrl リクエスト先のURL文字列
     * @param params リクエストボディ内のパラメータ
     */
    private void
                    setBodyDataByFormUrlEncoded( EntityEnclosingMethod method,
                                    String requestUrl, NameValuePair[] params ) {

        if ( params != null && params.length > 0 ) {

            // ボディに指定したパラメータを設定する。
            // 1. パラメータをクエリストリング形式の文字列に変換
            // 2. Content-Type=x-www-form-urlencoded とRequestEntityにクエリストリング設定
            GetMethod dummy = new GetMethod( requestUrl );
            dummy.setQueryString( params );
            String requestBody = dummy.getQueryString();
            method.setRequestHeader( "Content-Type",
                            "application/x-www-form-urlencoded" );
            method.setRequestBody( requestBody );
        }
    }

    /**
     * リクエスト送信です。
     * 
     * @param method HTTPメソッド
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバステータスエラー
     */
    private void request( HttpMethod method ) throws IOException,
                    ServerResponseException {

        _log.info( "HTTP request:" + method.getURI().getURI() );
        _log.debug( "HTTP query = " + method.getQueryString() );
        _httpClient.executeMethod( method );
        // ステータスコード2XX以外をエラーとして判断する。
        int statusCode = method.getStatusCode();
        if ( String.valueOf( statusCode ).substring( 0, 1 ).compareTo( "2" ) != 0 ) {
            String msg = "HTTP status: " + String.valueOf( statusCode ) + " "
                            + HttpStatus.getStatusText( statusCode );
            throw new ServerResponseException( msg );
        }
    }

    /**
     * 通信結果を文字列で取得します。
     * 
     * @param method HTTPメソッド
     * @return 結果文字列
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバステータスエラー
     */
    private String getResponseByString( HttpMethod method )
                    throws IOException, ServerResponseException {

        try {
            request( method );

            InputStream responseBodyStream = method.getResponseBodyAsStream();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            Utility.copyStream( responseBodyStream, stream, 40960 );

            String responseData = new String( stream.toByteArray(), "UTF-8" );
            _log.debug( "HTTP response = " + responseData );

            return responseData;
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * 通信結果をファイルで取得します。
     * 
     * @param method HTTPメソッド
     * @param outFile 出力先ファイル
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバステータスエラー
     */
    private void getResponseByFile( HttpMethod method, File outFile )
                    throws IOException, ServerResponseException {

        try {
            request( method );

            InputStream responseBodyStream = method.getResponseBodyAsStream();
            _log.debug( "HTTP response = (" + responseBodyStream.available()
                            + "bytes)" );

            OutputStream out = new BufferedOutputStream(
                            new FileOutputStream( outFile ) );

            try {
                Utility.copyStream( responseBodyStream, out, 4096 );
            } finally {
                out.close();
            }

        } finally {
            method.releaseConnection();
        }
    }
}
