/*
 * Wraps the Bookend license server's HTTP API. Each public static method builds a
 * BookendHttpClient from a ServerInfo through createHttpClient, collects form parameters (usually
 * the owner credentials plus call-specific values) and sends them to a /BookEnd path. Most calls
 * go through request(command, status, queries), which POSTs with a fresh SimpleHttpClient and,
 * when status is positive, compares the XML Status element with the expected value, throwing
 * ServerResponseException on mismatch. The JSON endpoints are decoded with JSONIC and checked by
 * checkJsonResponseStatus against 0. An instance holds only host, port, SSL flag and optional
 * proxy settings, and nothing is shared between calls, so each static call stands alone.
 */
package net.calmera.bookend.server;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.bookendview.BookendViewUserInfo;
import net.calmera.bookend.bookendview.SetBookendViewContentConvertType;
import net.calmera.bookend.data.AwsInfo;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.data.CreateSocialKeyResponse;
import net.calmera.bookend.data.GetAwsInfoType;
import net.calmera.bookend.data.GetOwnerContentKeyGetResponse;
import net.calmera.bookend.data.GetSocialKeyInfoResponse;
import net.calmera.bookend.data.MediaKey;
import net.calmera.bookend.data.OwnerContentsInfo;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.exception.InvalidCharException;
import net.calmera.bookend.search.elasticsearch.ElasticsearchInfo;
import net.calmera.bookend.socialdrm.SocialDRMContentType;
import net.calmera.bookend.socialdrm.SocialDRMProcessType;
import net.calmera.bookend.util.UnicodeUtil;
import net.telvirio.Deflate;
import net.telvirio.exception.ServerResponseException;
import net.telvirio.net.SimpleHttpClient;
import net.telvirio.util.FileUtil;
import net.telvirio.util.StringUtil;
import net.telvirio.util.Utility;
import net.telvirio.util.XmlUtil;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances are short-lived: createHttpClient makes one per public call and sets its proxy, and
 * the private request methods then use its host, port and SSL flag to build URLs. The protected
 * constructor and request methods let a subclass reuse the same URL building and transport for
 * other paths.
 */
public class BookendHttpClient {
    /**
     * Shared by all instances; only generateKey writes to it, logging the decoded key in hex at
     * debug level and the shortened contents ID at info level.
     */
    private static final Logger _log = LogManager.getLogger(BookendHttpClient.class);
    
    /**
     * Target server for every URL built by getRequestUrl and requestWithFileResponse; a port of 0
     * or less is left out of the URL, and _useSSL picks https over http.
     */
    private String _host = null;
    private int    _port = 0;
    private boolean _useSSL = false;

    /**
     * Copied into each new SimpleHttpClient by getSimpleHttpClient; a null _proxyHost means no
     * proxy, and credentials are applied only when both username and password are non-null.
     */
    private String _proxyHost = null;
    private int _proxyPort = 0;
    private String _proxyUsername = null;
    private String _proxyPassword = null;

    
    /**
     * サーバーでカギ生成を行う
     * @param info ライセンス認証ユーザ情報
     * @param contents カギ作成コンテンツ情報
     * @param userKey ユーザーキー(nullも可)
     * @param keyID キーID (nullも可)
     * @param price 価格プランID
     * @param ownerId コンテンツオーナーID
     * @return 履歴IDとキー情報
     * @throws Exception 各種例外/エラー発生時
     */
    public static MediaKey generateKey(
            ServerInfo info, ContentsInfo contents,
            String userKey, String keyID, int price, int ownerId
    ) throws Exception {
        // Delegates with keyType 0 and a null base key ID; requestGenerateKey leaves out KeyType
        // when it is not positive and BaseKeyID when empty, so neither reaches the server.
        return generateKey(info, contents, userKey, keyID, price, ownerId, 0, null);
    }
    /**
     * サーバーでカギ生成を行う
     * @param info ライセンス認証ユーザ情報
     * @param contents カギ作成コンテンツ情報
     * @param userKey ユーザーキー(nullも可)
     * @param keyId キーID (nullも可)
     * @param price 価格プランID
     * @param ownerId コンテンツオーナーID
     * @param keyType キータイプ
     * @param baseKeyId キータイプ StrictModeの場合のベース暗号ID
     * @return 履歴IDとキー情報
     * @throws Exception 各種例外/エラー発生時
     */
    public static MediaKey generateKey(
            ServerInfo info, ContentsInfo contents,
            String userKey, String keyId, int price, int ownerId, int keyType, String baseKeyId
    ) throws Exception {
        // The key is assembled locally with no server call only when both userKey and keyId are
        // given; if either is null the server generates it, and a non-null userKey on its own is
        // still forwarded as the Key parameter.
        MediaKey key = null;

        if(userKey != null && keyId != null) {
            key = new MediaKey(userKey, keyId, price, ownerId);
        } else {
        	BookendHttpClient httpClient = createHttpClient(info);
            // The price and ownerId arguments are not used on this path; the price plan and owner
            // ID come from the server's response instead.
            key = httpClient.requestGenerateKey(
                    info.get_userID(), info.get_password(), info.get_apikey(), info.get_webSiteHost(), contents.get_fileType(), contents.get_title(), contents.get_author(), contents.get_keywords(),
                    contents.is_product(), contents.get_distributorName(), contents.get_distributorURL(),
                    userKey, keyType, baseKeyId
            );
        }

        // Both paths end here: the first 64 hex characters decode to 32 bytes of key material, so
        // a 96-character hex string keeps only its first 64 characters. A hex key shorter than 64
        // characters makes substring throw StringIndexOutOfBoundsException.
        byte[] keyval = Utility.base16dec(key.getHexKey().substring(0, 64));
        _log.debug("key = " + Utility.base16enc(keyval));

        // The decoded bytes are set on the same MediaKey that is returned, so the caller gets the
        // binary key and the shortened ID in one object.
        key.setKey(keyval);

        // The key ID is cut to its first 32 characters and that value replaces the original, so
        // the returned MediaKey carries only the shortened ID; an ID shorter than 32 characters
        // throws StringIndexOutOfBoundsException.
        String shortKeyID = key.getKeyID().substring(0,32);
        _log.info("contentsID = " + shortKeyID);
        key.setKeyID(shortKeyID);

        return key;
    }
    
    /**
     * コンテンツの情報をサーバへ登録する（DRMのみ）
     * @param info サーバーとの通信に使用するサーバ情報
     * @param keyId サーバーで生成したkeyID
     * @param contents サーバーに送信する暗号化したファイルの情報
     * @param plainType ビューアタイプ (nullの場合は送信しない)
     * @throws IOException サーバーとの通信に失敗。
     * @throws ServerResponseException サーバーよりサーバーエラーの応答を取得
     */
    public static void setContentsInfo(
            ServerInfo info, String keyId,
            ContentsInfo contents,
            String plainType
    ) throws IOException, ServerResponseException {
    	// Credentials, the given keyId and the file metadata from contents are passed through to
    	// requestSetContentsInfo, which expects status 30300; plainType becomes the viewer type
    	// and is left out only when null.
    	BookendHttpClient httpClient = createHttpClient(info);
        httpClient.requestSetContentsInfo(
                info.get_userID(), info.get_password(), info.get_apikey(), info.get_webSiteHost(), keyId,
                contents.get_fileType(), contents.get_fileSize(), contents.get_pageCount(),
                contents.get_originalFileName(), contents.get_crc32(), plainType
        );
    }
    /**
     * 非暗号化コンテンツの情報をサーバに登録する
     * @param info サーバとの通信に使用するサーバ情報
     * @param keyId keyIDの文字列
     * @param contents コンテンツ情報
     * @throws IOException サーバーとの通信エラー発生時
     * @throws ServerResponseException サーバーエラーの応答を取得
     */
    public static MediaKey setNonDRMContents(
            ServerInfo info, String keyId,
            ContentsInfo contents
    ) throws IOException, ServerResponseException {
    	// Passes a null base key ID, which requestSetNonDRMContents treats as empty and does not
    	// send.
    	return setNonDRMContents(info, keyId, contents, null);
    }
    /**
     * 非暗号化コンテンツの情報をサーバに登録する
     * @param info サーバとの通信に使用するサーバ情報
     * @param keyId keyIDの文字列
     * @param contents コンテンツ情報
     * @param baseKeyId コンテンツ登録時のベース暗号ID (StrictModeのコンテンツ）
     * @throws IOException サーバーとの通信エラー発生時
     * @throws ServerResponseException サーバーエラーの応答を取得
     */
    public static MediaKey setNonDRMContents(
            ServerInfo info, String keyId,
            ContentsInfo contents,
            String baseKeyId
    ) throws IOException, ServerResponseException {
    	// The returned MediaKey comes from requestSetNonDRMContents and carries only the price
    	// plan from the server; its key and key ID are empty strings and its owner ID is 0.
    	BookendHttpClient httpClient = createHttpClient(info);
        return httpClient.requestSetNonDRMContents(
                info.get_userID(), info.get_password(), info.get_apikey(), info.get_webSiteHost(), keyId, contents.get_fileType(),
                contents.get_title(), contents.get_author(), contents.get_keywords(), contents.is_product(),
                contents.get_fileSize(), contents.get_pageCount(), contents.get_originalFileName(), contents.get_crc32(),
                contents.get_distributorName(), contents.get_distributorURL(),
                baseKeyId
        );
    }
    /**
     * 無料で公開するコンテンツの登録
     * @param info サーバー側への接続に使う情報
     * @param keyId keyID
     * @throws IOException サーバーとの通信エラー発生時
     * @throws ServerResponseException サーバーエラーの応答を取得
     */
    public static void setProductContents(
            ServerInfo info, String keyId
    ) throws ServerResponseException, IOException {
    	// Sends only the credentials and keyId; the call returns normally only when the server's
    	// Status equals 30200.
    	BookendHttpClient httpClient = createHttpClient(info);
    	httpClient.requestSetProductContents(
                info.get_userID(), info.get_password(), info.get_apikey(), info.get_webSiteHost(), keyId
        );
    }
    /**
     * Amazon S3 ヘッダの設定
     *
     * @param amazonHeaders 登録するヘッダ
     * @return AwsHeaders文字列
     */
    private static String setAwsHeaders(Map amazonHeaders) {
        // Starts as null rather than an empty string, so a null or empty map yields null and
        // requestGetAwsInfo then leaves out AwsHeaders.
        String awsHeaders = null;

        if(amazonHeaders != null) {
            for(Object key : amazonHeaders.keySet()) {
                Object headerKey = key;
                Object headerVal = amazonHeaders.get(key);

                // Each entry becomes one name:value line ending in a newline, in the map's key
                // iteration order; a map holding x-amz-acl to public-read gives the single line
                // x-amz-acl:public-read, and each further entry appends another line.
                awsHeaders = (awsHeaders == null ? "" : awsHeaders) + headerKey + ":" + headerVal + "\n";
            }
        }

        return awsHeaders;
    }
    /**
     * Amazon S3へのアップロードに必要な情報を取得する
     *
     * @param info サーバーとの通信に使用するサーバ情報
     * @param verb HttpVer(PUTなど)
     * @param key S3に登録するファイル名。例：origin/fileid
     * @param mimetype ファイルタイプ。例：image/jpeg
     * @param header 追加のHTTPヘッダ
     * @param type 取得タイプ
     * @return Amazon S3へのアップロードに必要な情報
     * @throws IOException 通信エラー発生時
     * @throws ServerResponseException サーバーエラーの応答を取得
     */
    public static AwsInfo getAwsInfo(
            ServerInfo info, String verb, String key, String mimetype, Map header,
            GetAwsInfoType type
    ) throws IOException, ServerResponseException {
        // The header map is flattened before the request; no credentials from info are sent here,
        // so info supplies only host, port, SSL and proxy settings.
        String awsHeaders = setAwsHeaders(header);
        BookendHttpClient httpClient = createHttpClient(info);
        // Passing null for hmac leaves the HMAC parameter out entirely, whereas getAwsInfo2 sends
        // HMAC=false.
        return httpClient.requestGetAwsInfo(
                null, verb, key, mimetype, awsHeaders,
                type
        );
    }

    /**
     * Amazon S3へのアップロードに必要な情報を取得する 2
     *
     * @param info サーバーとの通信に使用するサーバ情報
     * @param type 取得タイプ
     * @return Amazon S3へのアップロードに必要な情報
     * @throws IOException 通信エラー発生時
     * @throws ServerResponseException サーバーエラーの応答を取得
     */
    public static AwsInfo getAwsInfo2(
            ServerInfo info,
            GetAwsInfoType type
    ) throws IOException, ServerResponseException {
        // Only the type and the Date generated inside requestGetAwsInfo are sent, with HMAC
        // explicitly false; verb, path, content type and headers are left out because they are
        // null.
        BookendHttpClient httpClient = createHttpClient(info);
        return httpClient.requestGetAwsInfo(
                false, null, null, null, null,
                type
        );
    }

    /**
     * 一度登録したコンテンツをキャンセルする
     *
     * @param info サーバーとの通信に使用するサーバ情報
     * @param keyId キーID
     * @throws ServerResponseException サーバーエラーの応答を取得
     * @throws IOException 通信エラー発生時
     */
    public static void cancelContents(
            ServerInfo info, String keyId
    ) throws ServerResponseException, IOException {
        // Succeeds only when the server answers with Status 30500; any other value raises
        // ServerResponseException.
        BookendHttpClient httpClient = createHttpClient(info);
        httpClient.requestCancelContents(
                info.get_userID(), info.get_password(), info.get_apikey(), info.get_webSiteHost(), keyId
        );
    }
    
    /**
     * BookendView用ユーザ情報取得
     * @param info サーバとの通信に使用する情報。
     * @return BookendView用ユーザ情報
     * @throws ServerResponseException サーバーエラーの応答
     * @throws IOException 通信エラー発生時
     */
    public static BookendViewUserInfo getBookendViewUserInfo(
            ServerInfo info
    ) throws ServerResponseException, IOException {
        // Only the credentials are sent; the response's user details come back wrapped in
        // BookendViewUserInfo.
        BookendHttpClient httpClient = createHttpClient(info);
        return httpClient.requestGetBookendViewUserInfo(
                info.get_userID(), info.get_password(), info.get_apikey(), info.get_webSiteHost()
        );
    }

    /**
     * コンテンツファイルを取得する
     * @param info サーバとの通信に使用する情報。
     * @param contentsId コンテンツID
     * @param type 取得するデータの種類。
     * @param destinationFile ダウンロード先ファイル
     * @throws ServerResponseException サーバーエラー応答時
     * @throws IOException 通信エラー発生時
     */
    public static void getContentsFile(
            ServerInfo info, String contentsId, int type,
            File destinationFile
    ) throws ServerResponseException, IOException {
    	// Unlike the other calls, this one sends no credentials from info and issues a GET whose
    	// body is streamed into destinationFile instead of being returned as a string.
    	BookendHttpClient httpClient = createHttpClient(info);

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        queries.add(new NameValuePair("ContentsID", contentsId));
        queries.add(new NameValuePair("Type", String.valueOf(type)));

        // The expected status 86000 is checked only if the downloaded file turns out to be XML, so
        // a binary content file is accepted without a check, while an XML reply with another
        // Status throws after the file has already been written.
        httpClient.requestWithFileResponse(                "/BookEnd/api/v1.0/GetContentsFile", 86000,
                queries.toArray(new NameValuePair[0]), destinationFile
        );
    }

    /**
     * BookendView用 変換済みコンテンツ設定
     * @param info サーバとの通信に使用する情報。
     * @param contentsId N対1のcontentsIDを持つサーバとの通信を行うときのcontentsID
     * @param fileId N対1のcontentsIDを持つサーバとの通信を行うときのfileID
     * @param queueId 分散処理のキューID
     * @param type 変換タイプ
     * @throws ServerResponseException サーバーエラーの応答
     * @throws IOException 通信エラー発生時
     */
    public static void setBookendViewContent(
            ServerInfo info,
            String contentsId,
            String fileId,
            String queueId,
            SetBookendViewContentConvertType type
    ) throws ServerResponseException, IOException {
        // queueId is optional and dropped when empty; contentsId and fileId are always sent, and
        // type must be non-null because its value is read unconditionally.
        BookendHttpClient httpClient = createHttpClient(info);
        httpClient.requestSetBookendViewContent(
                info.get_userID(), info.get_password(), info.get_apikey(), info.get_webSiteHost(),
                contentsId, fileId, queueId, type
        );
    }

    /**
     * 認証されたユーザがオーナーとなっているコンテンツのキー情報を取得する
     *
     * @param info サーバとの通信に使用するサーバ情報
     * @param keyId 対象ファイルのkeyID
     * @param type 取得するデータの種類
     * @return コンテンツキー情報
     * @throws ServerResponseException サーバーエラーの応答を受けた場合
     * @throws IOException リクエスト中のネットワークエラーが発生した場合
     */
    public static OwnerContentsInfo getOwnerContentsInfo(
            ServerInfo info, String keyId,
            GetOwnerContentsInfoType type
    ) throws ServerResponseException, IOException {
    	// type chooses which part of the response is parsed: KEY yields only the decoded key
    	// bytes, INFO only the descriptive fields; the expected status is 86200.
    	BookendHttpClient httpClient = createHttpClient(info);
        return httpClient.requestGetOwnerContentsInfo(
                info.get_userID(), info.get_password(), info.get_apikey(), info.get_webSiteHost(), keyId,
                type
        );
    }
    /**
     * 認証されたユーザがオーナーとなっているElasticsearch情報を取得する
     *
     * @param info サーバとの通信に使用するサーバ情報
     * @return Elasticsearch情報
     * @throws ServerResponseException サーバーエラーの応答を受けた場合
     * @throws IOException リクエスト中のネットワークエラーが発生した場合
     */
    public static ElasticsearchInfo getElasticSearchInfo(
    		ServerInfo info) throws ServerResponseException, IOException {
    	// No credentials are forwarded; the request carries only the fixed parameters set in
    	// requestGetOwnerResourceForESInfo, so info contributes just connection and proxy
    	// settings.
    	BookendHttpClient httpClient = createHttpClient(info);
    	return httpClient.requestGetOwnerResourceForESInfo();
    }
    /**
     * SocialDRMキーの新規作成を行う。
     * @param info サーバとの通信に使用する情報。
     * @param contentType コンテンツタイプ
     * @param processType 加工方法
     * @param downloadFileName ダウンロードする際のファイル名
     * @return 作成したSocialKey ID
     * @throws IOException 通信エラー発生時
     * @throws ServerResponseException サーバーエラーの応答
     */
    public static CreateSocialKeyResponse createSocialKey(
            ServerInfo info, SocialDRMContentType contentType,
            SocialDRMProcessType processType, String downloadFileName
    ) throws IOException, ServerResponseException {
    	// The social-key methods build their queries inline instead of calling private request
    	// helpers, but still go through request with an expected status, here 31000.
    	BookendHttpClient httpClient = createHttpClient(info);

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        // Each credential is sent only when non-empty, so the request carries whichever of the
        // four values info provides.
        if(!StringUtil.isEmpty(info.get_userID())) {
            queries.add(new NameValuePair("OwnerLoginName", info.get_userID()));
        }
        if(!StringUtil.isEmpty(info.get_password())) {
            queries.add(new NameValuePair("OwnerPassword", info.get_password()));
        }
        if(!StringUtil.isEmpty(info.get_apikey())) {
            queries.add(new NameValuePair("APIKey", info.get_apikey()));
        }
        if(!StringUtil.isEmpty(info.get_webSiteHost())) {
            queries.add(new NameValuePair("WebSiteHost", info.get_webSiteHost()));
        }
        // contentType and processType must be non-null because getValue is called on them;
        // downloadFileName is sent as given, even if null or empty.
        queries.add(new NameValuePair("ContentType", String.valueOf(contentType.getValue())));
        queries.add(new NameValuePair("ProcessType", String.valueOf(processType.getValue())));
        queries.add(new NameValuePair("DownloadFileName", downloadFileName));

        String response = httpClient.request("/BookEnd/CreateSocialKey", 31000, queries.toArray(new NameValuePair[0]));
        String newSocialKey = XmlUtil.getXmlNodeValue(response, "SocialKey");
        // OwnerID is parsed with Integer.parseInt, so an empty or non-numeric value throws
        // NumberFormatException even though the Status check passed.
        int ownerId = Integer.parseInt(XmlUtil.getXmlNodeValue(response, "OwnerID"));

        CreateSocialKeyResponse createSocialKeyResponse = new CreateSocialKeyResponse();
        createSocialKeyResponse.setSocial_key(newSocialKey);
        createSocialKeyResponse.setOwner_id(ownerId);
        return createSocialKeyResponse;
    }
    /**
     * SocialKeyの情報更新を行う。
     * @param info サーバとの通信に使用する情報。
     * @param socialKey SocialKey用ID
     * @param fileNameEncode 暗号化されたガイドファイル名
     * @param processParam 加工パラメータ (ZP: password, IB: なし)
     * @param contentInfo コンテンツ情報
     * @param fileSize ファイルサイズ
     * @throws IOException 通信エラー発生時
     * @throws ServerResponseException サーバーエラーの応答
     */
    public static void updateSocialKey(
            ServerInfo info, String socialKey,
            String fileNameEncode, String processParam, String contentInfo, long fileSize
    ) throws IOException, ServerResponseException {
    	BookendHttpClient httpClient = createHttpClient(info);

        // Same credential handling as createSocialKey; the SocialKey itself is always sent.
        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        if(!StringUtil.isEmpty(info.get_userID())) {
            queries.add(new NameValuePair("OwnerLoginName", info.get_userID()));
        }
        if(!StringUtil.isEmpty(info.get_password())) {
            queries.add(new NameValuePair("OwnerPassword", info.get_password()));
        }
        if(!StringUtil.isEmpty(info.get_apikey())) {
            queries.add(new NameValuePair("APIKey", info.get_apikey()));
        }
        if(!StringUtil.isEmpty(info.get_webSiteHost())) {
            queries.add(new NameValuePair("WebSiteHost", info.get_webSiteHost()));
        }
        queries.add(new NameValuePair("SocialKey", socialKey));
        // Optional fields are sent only when non-empty; a null or empty argument produces no
        // parameter at all.
        if(!StringUtil.isEmpty(fileNameEncode)) {
			queries.add(new NameValuePair("FileNameEncode", fileNameEncode));
		}
        if(!StringUtil.isEmpty(processParam)) {
			queries.add(new NameValuePair("ProcessParam", processParam));
		}
        if(!StringUtil.isEmpty(contentInfo)) {
			queries.add(new NameValuePair("ContentInfo", contentInfo));
		}
        // A fileSize of 0 or less counts as not given: 0 sends nothing, while 1024 sends
        // FileSize=1024.
        if(fileSize > 0) {
			queries.add(new NameValuePair("FileSize", String.valueOf(fileSize)));
		}

        // The response body is discarded; success means only that Status equalled 31700.
        httpClient.request("/BookEnd/UpdateSocialKey", 31700, queries.toArray(new NameValuePair[0]));
    }
    /**
     * SocialKeyの作成をキャンセルする。
     * @param info サーバとの通信に使用する情報。
     * @param socialKey SocialKey用ID
     * @throws IOException 通信エラー発生時
     * @throws ServerResponseException サーバーエラーの応答
     */
    public static void cancelSocialKey(
            ServerInfo info, String socialKey
    ) throws IOException, ServerResponseException {
    	BookendHttpClient httpClient = createHttpClient(info);

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        if(!StringUtil.isEmpty(info.get_userID())) {
            queries.add(new NameValuePair("OwnerLoginName", info.get_userID()));
        }
        if(!StringUtil.isEmpty(info.get_password())) {
            queries.add(new NameValuePair("OwnerPassword", info.get_password()));
        }
        if(!StringUtil.isEmpty(info.get_apikey())) {
            queries.add(new NameValuePair("APIKey", info.get_apikey()));
        }
        if(!StringUtil.isEmpty(info.get_webSiteHost())) {
            queries.add(new NameValuePair("WebSiteHost", info.get_webSiteHost()));
        }
        queries.add(new NameValuePair("SocialKey", socialKey));

        // The expected status is 31500; no data is read from the response.
        httpClient.request("/BookEnd/CancelSocialKey", 31500, queries.toArray(new NameValuePair[0]));
    }

    /**
     * SocialKeyの削除を行う。
     * @param info サーバとの通信に使用する情報。
     * @param socialKey SocialKey用ID
     * @throws IOException 通信エラー発生時
     * @throws ServerResponseException サーバーエラーの応答
     */
    public static void deleteSocialKey(
            ServerInfo info, String socialKey
    ) throws IOException, ServerResponseException {
    	BookendHttpClient httpClient = createHttpClient(info);

        // Login and password are added without an emptiness check, and APIKey and WebSiteHost are
        // not sent, so only login name and password go with the request.
        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        queries.add(new NameValuePair("OwnerLoginName", info.get_userID()));
        queries.add(new NameValuePair("OwnerPassword", info.get_password()));
        queries.add(new NameValuePair("SocialKey", socialKey));

        // Success requires Status 31100.
        httpClient.request("/BookEnd/DeleteSocialKey", 31100, queries.toArray(new NameValuePair[0]));
    }
    /**
     * SocialKeyを取得する。
     * @param info サーバとの通信に使用する情報。
     * @param socialKey SocialKey用ID
     * @throws IOException 通信エラー発生時
     * @throws ServerResponseException サーバーエラーの応答
     */
    public static GetSocialKeyInfoResponse getSocialKeyInfo(
    		ServerInfo info, String socialKey
    ) throws IOException, ServerResponseException {
    	BookendHttpClient httpClient = createHttpClient(info);

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        queries.add(new NameValuePair("OwnerLoginName", info.get_userID()));
        queries.add(new NameValuePair("OwnerPassword", info.get_password()));
        queries.add(new NameValuePair("SocialKey", socialKey));

        // Status 31800 is checked first, so the parsing below runs only on a response that passed
        // the check.
        String response = httpClient.request("/BookEnd/GetSocialKeyInfo", 31800, queries.toArray(new NameValuePair[0]));
        String retSocialKey = XmlUtil.getXmlNodeValue(response, "SocialKey");
        // OwnerID, ContentType and ProcessType are parsed with Integer.parseInt, so an empty or
        // non-numeric value throws NumberFormatException.
        int ownerId = Integer.parseInt(XmlUtil.getXmlNodeValue(response, "OwnerID"));
        int contentType = Integer.parseInt(XmlUtil.getXmlNodeValue(response, "ContentType"));
        int processType = Integer.parseInt(XmlUtil.getXmlNodeValue(response, "ProcessType"));
        String fileName = XmlUtil.getXmlNodeValue(response, "FileName");
        String zipEncode = XmlUtil.getXmlNodeValue(response, "ZipEncode");
        String processParam = XmlUtil.getXmlNodeValue(response, "ProcessParam");
        String contentInfo = XmlUtil.getXmlNodeValue(response, "ContentInfo");

        GetSocialKeyInfoResponse socialKeyResponse = new GetSocialKeyInfoResponse();
        socialKeyResponse.setSocialKey(retSocialKey);
        socialKeyResponse.setOwnerID(ownerId);
        // The numeric codes are mapped back to enum constants with typeFromValue.
        socialKeyResponse.setContentType(SocialDRMContentType.typeFromValue(contentType));
        socialKeyResponse.setProcessType(SocialDRMProcessType.typeFromValue(processType));
        socialKeyResponse.setFileName(fileName);
        socialKeyResponse.setZipEncode(zipEncode);
        socialKeyResponse.setProcessParam(processParam);
        socialKeyResponse.setContentInfo(contentInfo);

        return socialKeyResponse;
    }
    /**
     * オーナーのコンテンツキーを取得する。
     * @param info サーバとの通信に使用する情報。
     * @param ContentID コンテンツID
     * @throws IOException 通信エラー発生時
     * @throws ServerResponseException サーバーエラーの応答
     */
    public static GetOwnerContentKeyGetResponse getOwnerContentKeyGet(
    		ServerInfo info, String ContentID
    ) throws IOException, ServerResponseException {
    	BookendHttpClient httpClient = createHttpClient(info);
        // As in deleteSocialKey, only login name and password are sent, and without an emptiness
        // check.
        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        queries.add(new NameValuePair("OwnerLoginName", info.get_userID()));
        queries.add(new NameValuePair("OwnerPassword", info.get_password()));
        queries.add(new NameValuePair("ContentID", ContentID));
        // Uses the two-argument request, which skips the XML status check because this endpoint
        // answers in JSON.
        String response = httpClient.request("/BookEnd/owner/content/key/v1/get", queries.toArray(new NameValuePair[0]));

        // JSONIC maps the body onto GetOwnerContentKeyGetResponse, which checkJsonResponseStatus
        // accepts as a JSONBaseResponse; the call succeeds only when the decoded Status is 0.
        GetOwnerContentKeyGetResponse json = JSON.decode(response, GetOwnerContentKeyGetResponse.class);
        checkJsonResponseStatus(0, json);
        return json;
    }

    /**
     * 認証情報をクエリパラメータ形式にして返す
     * @param serverInfo 認証に必要なサーバ情報
     * @return クエリパラメータ形式の認証情報
     */
    private static ArrayList<NameValuePair> getHttpAuthQueries(ServerInfo serverInfo) {
        // Produces the four optional credential parameters in a fixed order, leaving out any that
        // are null or empty; the list is returned as a mutable ArrayList because callers append
        // their own parameters to it.
        ArrayList<NameValuePair> queries = new ArrayList<NameValuePair>();

        if (!StringUtil.isEmpty(serverInfo.get_userID())) {
            queries.add(new NameValuePair("OwnerLoginName", serverInfo.get_userID()));
        }
        if (!StringUtil.isEmpty(serverInfo.get_password())) {
            queries.add(new NameValuePair("OwnerPassword", serverInfo.get_password()));
        }
        if (!StringUtil.isEmpty(serverInfo.get_apikey())) {
            queries.add(new NameValuePair("APIKey", serverInfo.get_apikey()));
        }
        if (!StringUtil.isEmpty(serverInfo.get_webSiteHost())) {
            queries.add(new NameValuePair("WebSiteHost", serverInfo.get_webSiteHost()));
        }
        return queries;
    }

    /**
     * コンテンツページの検索エンジン用インデックスを追加する。
     * @param info サーバとの通信に使用する情報
     * @param contentsID コンテンツID
     * @param page ページ
     * @param total_page ページ総数
     * @param index インデックス(送信時にzlibで圧縮してBase64にする)
     */
    public static void esContentPagesAdd(ServerInfo info, String contentsID, int page, int total_page, String index) throws IOException, ServerResponseException {
        // --------------------- リクエスト ---------------------

        BookendHttpClient httpClient = createHttpClient(info);

        // 認証情報をリクエスト用クエリパラメータ形式にする
        ArrayList<NameValuePair> queries = getHttpAuthQueries(info);

        // APIのパラメータを追加する
        if (!StringUtil.isEmpty(contentsID)) {
            queries.add(new NameValuePair("ContentsID", contentsID));
        }
        // Page and TotalPage are sent only when positive, so 0 means not given; page 3 of 10 sends
        // Page=3 and TotalPage=10.
        if (page > 0) {
            queries.add(new NameValuePair("Page", String.valueOf(page)));
        }
        if (total_page > 0) {
            queries.add(new NameValuePair("TotalPage", String.valueOf(total_page)));
        }
        if (!StringUtil.isEmpty(index)) {
            // The index text is encoded as UTF-8, compressed with Deflate.deflate and
            // Base64-encoded, so any text travels as an ASCII form parameter; an empty index sends
            // no IndexData.
            String compressedIndex = Utility.base64enc(Deflate.deflate(index.getBytes("UTF-8")));
            queries.add(new NameValuePair("IndexData", compressedIndex));
        }

        // ---------- リクエスト結果をチェックする ----------

        // リクエストする
        String response = httpClient.request("/BookEnd/owner/es_content_pages/v1/add", queries.toArray(new NameValuePair[0]));

        // Jsonを変換する
        JSONBaseResponse json = JSON.decode(response, JSONBaseResponse.class);

        // レスポンスのステータスを確認する
        checkJsonResponseStatus(0, json);
    }

    /**
     * コンテンツページの検索エンジン用インデックスを削除する。
     * @param info サーバとの通信に使用する情報
     * @param contentsID コンテンツID
     * @param page ページ (0以下の場合は送信しない)
     */
    public static void esContentPagesDelete(ServerInfo info, String contentsID, int page) throws IOException, ServerResponseException {
        // --------------------- リクエスト ---------------------

        BookendHttpClient httpClient = createHttpClient(info);

        // 認証情報をリクエスト用クエリパラメータ形式にする
        ArrayList<NameValuePair> queries = getHttpAuthQueries(info);

        // APIのパラメータを追加する
        if (!StringUtil.isEmpty(contentsID)) {
            queries.add(new NameValuePair("ContentsID", contentsID));
        }
        // Apart from TotalPage and IndexData, which are never sent here, the parameters match
        // esContentPagesAdd, and the JSON Status must again be 0.
        if (page > 0) {
            queries.add(new NameValuePair("Page", String.valueOf(page)));
        }

        // ---------- リクエスト結果をチェックする ----------

        // リクエストする
        String response = httpClient.request("/BookEnd/owner/es_content_pages/v1/delete", queries.toArray(new NameValuePair[0]));

        // Jsonを変換する
        JSONBaseResponse json = JSON.decode(response, JSONBaseResponse.class);

        // レスポンスのステータスを確認する
        checkJsonResponseStatus(0, json);
    }

    /**
     * サーバ情報が指す APIサーバへの HTTP Client生成
     */
    private static BookendHttpClient createHttpClient(ServerInfo info) {
    	// Copies host, port and SSL flag from info; nothing else from info is stored, so
    	// credentials travel only as request parameters built by the callers.
    	BookendHttpClient httpClient = new BookendHttpClient(
                info.get_licenseHost(), info.get_licensePort(), info.is_useSSL()
        );
        // httpClientにproxy情報セット
        if(StringUtil.isNotEmpty(info.get_proxyHost())) {
        	// The proxy is set only when the proxy host is non-empty, and proxy credentials only
        	// when the username is also non-empty; a username without a proxy host is ignored.
        	httpClient.setProxy(info.get_proxyHost(), info.get_proxyPort());
            if(StringUtil.isNotEmpty(info.get_proxyUsername())) {
            	httpClient.setProxyAuth(info.get_proxyUsername(), info.get_proxyPassword());
            }
        }
        return httpClient;
    }
    /**
     * GetOwnerContentsInfoで取得するType
     */
    public static enum GetOwnerContentsInfoType {
        /**
         * The numeric values are what requestGetOwnerContentsInfo sends as the Type parameter; KEY
         * and INFO also select which response fields it parses.
         */
        KEY(1),
        INFO(2);

        private final int value;

        private GetOwnerContentsInfoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Inverse of getValue: 1 gives KEY, 2 gives INFO, and any other value, such as 0, throws
         * IllegalArgumentException.
         */
        public static GetOwnerContentsInfoType typeFromValue(int value) {
            switch (value) {
                case 1:  return KEY;
                case 2:  return INFO;
                default: throw new IllegalArgumentException("unknown value: " + value);
            }
        }
    }

	/**
	 * Only stores connection settings; nothing touches the network until a request method runs,
	 * and each request makes its own SimpleHttpClient.
	 */
	protected BookendHttpClient(String host, int port, boolean useSSL) {
        this._host = host;
        this._port = port;
        this._useSSL = useSSL;
    }
	/**
	 * Sets host and port together; getSimpleHttpClient uses the proxy whenever the host is
	 * non-null, even if the port is 0.
	 */
	protected void setProxy(String proxyHost, int proxyPort) {
        this._proxyHost = proxyHost;
        this._proxyPort = proxyPort;
    }
	/**
	 * Both values are needed: getSimpleHttpClient applies proxy authentication only when username
	 * and password are both non-null.
	 */
	protected void setProxyAuth(String proxyUsername, String proxyPassword) {
        this._proxyUsername = proxyUsername;
        this._proxyPassword = proxyPassword;
    }
    /**
     * 文字列内のUnicode文字の正当性チェックを行う。
     * 参考: Javaの文字はUTF16なのでサロゲートペアの不正チェックも兼用できる。
     *
     * @param str チェック対象の文字列
     * @throws InvalidCharException 不正なUnicode文字を検知した場合
     */
    private void checkInvalidUTF8Char(String str) throws InvalidCharException {
        // A result of -1 from UnicodeUtil means the string passed; any other value is the index
        // reported as invalid.
        int indexOfInvalidUnicode = UnicodeUtil.getIndexOfInvalidUnicode(str);
        if (indexOfInvalidUnicode != -1) {
            // The message holds the string, the code point at that index in lowercase hex and the
            // index; for a lone high surrogate reported at index 2, codePointAt returns the
            // surrogate itself, giving for example U+d83d at index 2.
            String message = String.format("string '%s' has invalid char (U+%x) at index %d.",
                    str, str.codePointAt(indexOfInvalidUnicode), indexOfInvalidUnicode);

            throw new InvalidCharException(message);
        }
    }
 // ------------------------- private メソッド -------------------------
    //未加工モードのfileTypeをBookendサーバ用の値に変換するためのメソッド
    private int getBookendFileType(int originalFileType) {
    	// Maps TYPE_XLSM to TYPE_XLSX and TYPE_KRXLSM to TYPE_KRXLSX while every other type passes
    	// through unchanged; used for the FileType parameter of GenerateKey, SetContentsInfo and
    	// SetNonDRMContents.
    	switch (originalFileType) {
    		case ContentsFileType.TYPE_XLSM:
    			return ContentsFileType.TYPE_XLSX;
    		case ContentsFileType.TYPE_KRXLSM:
    			return ContentsFileType.TYPE_KRXLSX;
    		default:
    			return originalFileType;
    	}
    }
    /**
     * GenerateKeyを使用したカギ生成を行う
     *
     * @param fileType ファイルタイプ
     * @param title タイトル
     * @param author 作者
     * @param keywords キーワード
     * @param isProduct 無料公開にする場合はtrue、非公開・課金設定にする場合はfalse
     * @param distributorName 発行者
     * @param distributorURL 発行者URL
     * @param userKey ユーザーの暗号ID
     * @param keyType キータイプ
     * @param baseKeyId ベース暗号ID (StrictModeのコンテンツ）
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバーエラーの応答
     * @throws InvalidCharException 不正な文字を検知した場合
     * @return KeyID・Key セット
     */
    @SuppressWarnings("unused")
	private MediaKey requestGenerateKey(
            String ownerLoginName, String ownerPassword, String apiKey, String webSiteHost, int fileType, String title, String author, String keywords,
            boolean isProduct, String distributorName, String distributorURL,
            String userKey, int keyType, String baseKeyId
    ) throws IOException, ServerResponseException, InvalidCharException {
        // --------------------- リクエスト ---------------------

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        // Credentials follow the same leave-out-if-empty rule as getHttpAuthQueries but are built
        // inline.
        if (StringUtil.isNotEmpty(ownerLoginName)) {
            queries.add(new NameValuePair("OwnerLoginName", ownerLoginName));
        }
        if (StringUtil.isNotEmpty(ownerPassword)) {
            queries.add(new NameValuePair("OwnerPassword", ownerPassword));
        }
        if (StringUtil.isNotEmpty(apiKey)) {
            queries.add(new NameValuePair("APIKey", apiKey));
        }
        if (StringUtil.isNotEmpty(webSiteHost)) {
            queries.add(new NameValuePair("WebSiteHost", webSiteHost));
        }
        // FileType is always sent, after conversion by getBookendFileType.
        queries.add(new NameValuePair("FileType", String.valueOf(getBookendFileType(fileType))));
        if (StringUtil.isNotEmpty(title)) {
            // Each free-text field is checked for invalid Unicode before being added, so a bad
            // title aborts with InvalidCharException before any request is sent; empty fields skip
            // both the check and the parameter.
            checkInvalidUTF8Char(title);
            queries.add(new NameValuePair("Title", title));
        }
        if (StringUtil.isNotEmpty(author)) {
            checkInvalidUTF8Char(author);
            queries.add(new NameValuePair("Author", author));
        }
        if (StringUtil.isNotEmpty(keywords)) {
            checkInvalidUTF8Char(keywords);
            queries.add(new NameValuePair("Keywords", keywords));
        }
        // Product is always present as the literal true or false.
        queries.add(new NameValuePair("Product", (isProduct ? "true" : "false")));
        if (StringUtil.isNotEmpty(distributorName)) {
            checkInvalidUTF8Char(distributorName);
            queries.add(new NameValuePair("DistributorName", distributorName));
        }
        if (StringUtil.isNotEmpty(distributorURL)) {
            checkInvalidUTF8Char(distributorURL);
            queries.add(new NameValuePair("DistributorUrl", distributorURL));
        }
        if (StringUtil.isNotEmpty(userKey)) {
            queries.add(new NameValuePair("Key", userKey));
        }
        // A keyType of 0 or less is not sent; the six-argument generateKey passes 0.
        if (keyType > 0) {
        	queries.add(new NameValuePair("KeyType", String.valueOf(keyType)));
        }
        if (StringUtil.isNotEmpty(baseKeyId)) {
        	queries.add(new NameValuePair("BaseKeyID", baseKeyId));
        }
        // ---------- リクエスト結果をチェックする ----------

        String response = request(
                "/BookEnd/GenerateKey", 30000,
                queries.toArray(new NameValuePair[0])
        );
        // request has already checked Status against 30000 before these values are read.
        String keyID = XmlUtil.getXmlNodeValue(response, "KeyID");
        String key = XmlUtil.getXmlNodeValue(response, "Key");
        String pricePlanStr = XmlUtil.getXmlNodeValue(response, "PricePlan");
        String ownerIdStr = XmlUtil.getXmlNodeValue(response, "OwnerID");
        // An empty PricePlan or OwnerID becomes 0; a non-empty, non-numeric value still throws
        // NumberFormatException.
        int pricePlan = (pricePlanStr.length() > 0) ? Integer.parseInt(pricePlanStr) : 0;
        int ownerId = (ownerIdStr.length() > 0) ? Integer.parseInt(ownerIdStr) : 0;
        // Key and KeyID are returned as received; generateKey afterwards keeps only the first 64
        // hex characters of the key and the first 32 characters of the ID.
        return new MediaKey(key, keyID, pricePlan, ownerId);
    }
    /**
     * 指定の履歴 ID のサーバ上の status を contents登録済みに変更する。
     *
     * @param fileType ファイルタイプ
     * @param fileSize 暗号化されたファイルのtotal bytes
     * @param page ページ数
     * @param originalFileName 未暗号化時のファイル名（タイトルなし時の代替用等に使用）
     * @param crc32 暗号化されたファイルのcrc
     * @param viewType BookendViewerのtype (nullの場合は送信しない)
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
    private void requestSetContentsInfo(
            String ownerLoginName,
            String ownerPassword,
            String apiKey,
            String webSiteHost,
            String keyID,
            int fileType,
            long fileSize,
            int page,
            String originalFileName,
            String crc32,
            String viewType
    ) throws IOException, ServerResponseException {
        // --------------------- リクエスト ---------------------

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        // Same leave-out-if-empty credential handling as the other request methods.
        if (!StringUtil.isEmpty(ownerLoginName)) {
            queries.add(new NameValuePair("OwnerLoginName", ownerLoginName));
        }
        if (!StringUtil.isEmpty(ownerPassword)) {
            queries.add(new NameValuePair("OwnerPassword", ownerPassword));
        }
        if (!StringUtil.isEmpty(apiKey)) {
            queries.add(new NameValuePair("APIKey", apiKey));
        }
        if (!StringUtil.isEmpty(webSiteHost)) {
            queries.add(new NameValuePair("WebSiteHost", webSiteHost));
        }
        // KeyID, OriginalFileName and CRC32 are added even when null or empty, unlike the
        // credentials.
        queries.add(new NameValuePair("KeyID", keyID));
        queries.add(new NameValuePair("FileType", String.valueOf(getBookendFileType(fileType))));
        queries.add(new NameValuePair("FileSize", String.valueOf(fileSize)));
        queries.add(new NameValuePair("PageCount", String.valueOf(page)));
        queries.add(new NameValuePair("OriginalFileName", originalFileName));
        queries.add(new NameValuePair("CRC32", crc32));
        // Only null leaves out ViewerType; an empty string is still sent as an empty parameter.
        if (viewType != null) {
            queries.add(new NameValuePair("ViewerType", viewType));
        }

        // ---------- リクエスト結果をチェックする ----------

        request(
                "/BookEnd/SetContentsInfo", 30300,
                queries.toArray(new NameValuePair[0])
        );
    }
    /**
     * 非暗号化コンテンツの登録を行う。
     *
     * @param fileType ファイルタイプ
     * @param title コンテンツタイトル
     * @param author 作者
     * @param keywords キーワード
     * @param isProduct 無料公開をtrue、非公開・課金設定をfalseにする
     * @param fileSize 未暗号化時のtotal bytes
     * @param page ページ数
     * @param originalFileName 未暗号化時のファイル名（タイトルなし時の代替用等に使用）
     * @param crc32 未暗号化時のcrc
     * @param distributorName 発行者
     * @param distributorURL 発行者URL
     * @param baseKeyId ベース暗号ID (StrictModeのコンテンツ）
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
    @SuppressWarnings("unused")
	private MediaKey requestSetNonDRMContents(
            String ownerLoginName,
            String ownerPassword,
            String apiKey,
            String webSiteHost,
            String keyID,
            int fileType,
            String title,
            String author,
            String keywords,
            boolean isProduct,
            long fileSize,
            int page,
            String originalFileName,
            String crc32,
            String distributorName,
            String distributorURL,
            String baseKeyId
    ) throws IOException, ServerResponseException {
        // --------------------- リクエスト ---------------------

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        if (!StringUtil.isEmpty(ownerLoginName)) {
            queries.add(new NameValuePair("OwnerLoginName", ownerLoginName));
        }
        if (!StringUtil.isEmpty(ownerPassword)) {
            queries.add(new NameValuePair("OwnerPassword", ownerPassword));
        }
        if (!StringUtil.isEmpty(apiKey)) {
            queries.add(new NameValuePair("APIKey", apiKey));
        }
        if (!StringUtil.isEmpty(webSiteHost)) {
            queries.add(new NameValuePair("WebSiteHost", webSiteHost));
        }
        queries.add(new NameValuePair("KeyID", keyID));
        queries.add(new NameValuePair("FileType", String.valueOf(getBookendFileType(fileType))));
        // Unlike requestGenerateKey, the text fields here are sent as given, with no emptiness
        // test and no checkInvalidUTF8Char call.
        queries.add(new NameValuePair("Title", title));
        queries.add(new NameValuePair("Author", author));
        queries.add(new NameValuePair("Keywords", keywords));
        queries.add(new NameValuePair("Product", (isProduct ? "true" : "false")));
        queries.add(new NameValuePair("FileSize", String.valueOf(fileSize)));
        queries.add(new NameValuePair("PageCount", String.valueOf(page)));
        queries.add(new NameValuePair("OriginalFileName", originalFileName));
        queries.add(new NameValuePair("CRC32", crc32));
        queries.add(new NameValuePair("DistributorName", distributorName));
        queries.add(new NameValuePair("DistributorUrl", distributorURL));
        // BaseKeyID is the only optional content parameter and is sent only when non-empty.
        if (StringUtil.isNotEmpty(baseKeyId)) {
        	queries.add(new NameValuePair("BaseKeyID", baseKeyId));
        }

        // ---------- リクエスト結果をチェックする ----------

        String response = request(
                "/BookEnd/SetNonDRMContents", 0,
                queries.toArray(new NameValuePair[0])
        );

        // 1引数で比較させてもらえないため、ここで処理する
        int status = Integer.parseInt(XmlUtil.getXmlNodeValue(response, "Status"));
        String statusDescription = XmlUtil.getXmlNodeValue(response, "StatusDescription");
        // Two Status values, 30400 and 30401, count as success; any other, such as 30300, throws
        // ServerResponseException carrying the full response text, and a non-numeric Status throws
        // NumberFormatException from parseInt.
        if (status != 30400 && status != 30401) {
            throw new ServerResponseException("server response error: " + response, status, statusDescription);
        }

        // The price plan is the only value taken from a successful response, and it becomes 0 when
        // empty.
        String pricePlanStr = XmlUtil.getXmlNodeValue(response, "PricePlan");
        int pricePlan = (pricePlanStr.length() > 0) ? Integer.parseInt(pricePlanStr) : 0;
        // Key and key ID are empty strings and owner ID is 0 in this MediaKey; only the price plan
        // comes from the server.
        return new MediaKey("", "", pricePlan, 0);
    }

    /**
     * 無料で公開するコンテンツの登録を行う。
     *
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
    private void requestSetProductContents(
            String ownerLoginName,
            String ownerPassword,
            String apiKey,
            String webSiteHost,
            String keyID
    ) throws IOException, ServerResponseException {
        // --------------------- リクエスト ---------------------

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        if (!StringUtil.isEmpty(ownerLoginName)) {
            queries.add(new NameValuePair("OwnerLoginName", ownerLoginName));
        }
        if (!StringUtil.isEmpty(ownerPassword)) {
            queries.add(new NameValuePair("OwnerPassword", ownerPassword));
        }
        if (!StringUtil.isEmpty(apiKey)) {
            queries.add(new NameValuePair("APIKey", apiKey));
        }
        if (!StringUtil.isEmpty(webSiteHost)) {
            queries.add(new NameValuePair("WebSiteHost", webSiteHost));
        }
        // KeyID is always sent, even when null.
        queries.add(new NameValuePair("KeyID", keyID));

        // ---------- リクエスト結果をチェックする ----------

        request(
                "/BookEnd/SetProductContents", 30200,
                queries.toArray(new NameValuePair[0])
        );
    }
    /**
     * Amazon S3 へのアップロードに必要な情報をサーバに問い合わせる。
     *
     * @param hmac HMAC値の取得 trueの場合、HMAC値も取得する
     * @param verb HTTPのVerb PUT/DELETEなど
     * @param path S3上のパス origin/<カギID> などファイルアップロード先のパス
     * @param contentType 通信コンテンツタイプ image/jpeg など
     * @param awsHeaders AWSヘッダ
     * @param type 取得するデータの種類
     * @return AwsInfo class
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
    private AwsInfo requestGetAwsInfo(
            Boolean hmac, String verb, String path, String contentType, String awsHeaders,
            GetAwsInfoType type
    ) throws IOException, ServerResponseException {
        // The date is generated once and used twice: it is sent as the Date parameter and stored
        // in the returned AwsInfo, so the caller holds the exact value the server received.
        String date = EncryptorUtil.gethttpDate();

        // --------------------- リクエスト ---------------------

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        // A Boolean rather than boolean lets null mean the parameter is left out, which getAwsInfo
        // relies on, while getAwsInfo2 sends false.
        if (hmac != null) {
            queries.add(new NameValuePair("HMAC", (hmac.booleanValue() ? "true" : "false")));
        }
        if (verb != null) {
            queries.add(new NameValuePair("Verb", verb));
        }
        if (date != null) {
            queries.add(new NameValuePair("Date", date));
        }
        if (path != null) {
            queries.add(new NameValuePair("Path", path));
        }
        // Content-Type and AwsHeaders are left out when empty, whereas Verb and Path are left out
        // only when null, so an empty verb or path is still sent.
        if (!StringUtil.isEmpty(contentType)) {
            queries.add(new NameValuePair("Content-Type", contentType));
        }
        if (!StringUtil.isEmpty(awsHeaders)) {
            queries.add(new NameValuePair("AwsHeaders", awsHeaders));
        }
        // The numeric value of type is sent; a null type sends nothing.
        if (type != null) {
            queries.add(new NameValuePair("Type", String.valueOf(type.getValue())));
        }

        // ---------- リクエスト結果をチェックする ----------

        String response = request(
                "/BookEnd/GetAwsInfo", 50000,
                queries.toArray(new NameValuePair[0])
        );
        // After Status 50000 is confirmed, the S3 host, access ID, HMAC and bucket name are read
        // straight from the XML without decoding.
        String s3Host = XmlUtil.getXmlNodeValue(response, "S3Host");
        String accessId = XmlUtil.getXmlNodeValue(response, "AccessID");
        String hmac_value = XmlUtil.getXmlNodeValue(response, "HMAC");
        String bucketName = XmlUtil.getXmlNodeValue(response, "BucketName");
        return new AwsInfo(s3Host, accessId, hmac_value, bucketName, date);
    }
    /**
     * 一度登録したコンテンツをキャンセルする
     *
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
    private void requestCancelContents(
            String ownerLoginName,
            String ownerPassword,
            String apiKey,
            String webSiteHost,
            String keyID
    ) throws IOException, ServerResponseException {
        // --------------------- リクエスト ---------------------

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        if (!StringUtil.isEmpty(ownerLoginName)) {
            queries.add(new NameValuePair("OwnerLoginName", ownerLoginName));
        }
        if (!StringUtil.isEmpty(ownerPassword)) {
            queries.add(new NameValuePair("OwnerPassword", ownerPassword));
        }
        if (!StringUtil.isEmpty(apiKey)) {
            queries.add(new NameValuePair("APIKey", apiKey));
        }
        if (!StringUtil.isEmpty(webSiteHost)) {
            queries.add(new NameValuePair("WebSiteHost", webSiteHost));
        }
        // KeyID is always sent, even when null; the expected status is 30500.
        queries.add(new NameValuePair("KeyID", keyID));

        // ---------- リクエスト結果をチェックする ----------

        request(
                "/BookEnd/CancelContents", 30500,
                queries.toArray(new NameValuePair[0])
        );
    }
    /**
     * BookendViewUserInfoを取得する
     *
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
    private BookendViewUserInfo requestGetBookendViewUserInfo(
            String ownerLoginName,
            String ownerPassword,
            String apiKey,
            String webSiteHost
    ) throws IOException, ServerResponseException {
        // --------------------- リクエスト ---------------------

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        if (!StringUtil.isEmpty(ownerLoginName)) {
            queries.add(new NameValuePair("OwnerLoginName", ownerLoginName));
        }
        if (!StringUtil.isEmpty(ownerPassword)) {
            queries.add(new NameValuePair("OwnerPassword", ownerPassword));
        }
        if (!StringUtil.isEmpty(apiKey)) {
            queries.add(new NameValuePair("APIKey", apiKey));
        }
        if (!StringUtil.isEmpty(webSiteHost)) {
            queries.add(new NameValuePair("WebSiteHost", webSiteHost));
        }

        // ---------- リクエスト結果をチェックする ----------

        String response = request(
                "/BookEnd/GetBookendViewUserInfo", 30600,
                queries.toArray(new NameValuePair[0])
        );

        // Both values are read only after Status 30600 is confirmed and are passed unchanged to
        // BookendViewUserInfo.
        String emailAddress = XmlUtil.getXmlNodeValue(response, "EmailAddress");
        String password = XmlUtil.getXmlNodeValue(response, "Password");

        return new BookendViewUserInfo(emailAddress, password);
    }
    /**
     * 変換済みコンテンツ設定
     * @param contentsId コンテンツID
     * @param fileId コンテンツファイルID
     * @param queueId キュー登録ID
     * @param convertType 変換タイプ
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
    private void requestSetBookendViewContent(
            String ownerLoginName, String ownerPassword, String apiKey, String webSiteHost,
            String contentsId, String fileId, String queueId, SetBookendViewContentConvertType convertType
    ) throws IOException, ServerResponseException {
        // --------------------- リクエスト ---------------------

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        if (!StringUtil.isEmpty(ownerLoginName)) {
            queries.add(new NameValuePair("OwnerLoginName", ownerLoginName));
        }
        if (!StringUtil.isEmpty(ownerPassword)) {
            queries.add(new NameValuePair("OwnerPassword", ownerPassword));
        }
        if (!StringUtil.isEmpty(apiKey)) {
            queries.add(new NameValuePair("APIKey", apiKey));
        }
        if (!StringUtil.isEmpty(webSiteHost)) {
            queries.add(new NameValuePair("WebSiteHost", webSiteHost));
        }
        // ContentsID and FileID are always sent, even when null.
        queries.add(new NameValuePair("ContentsID", contentsId));
        queries.add(new NameValuePair("FileID", fileId));
        if (!StringUtil.isEmpty(queueId)) {
            queries.add(new NameValuePair("QueueID", queueId));
        }
        // convertType must be non-null; its numeric value becomes ConvertType.
        queries.add(new NameValuePair("ConvertType", String.valueOf(convertType.getValue())));

        // ---------- リクエスト結果をチェックする ----------

        request(
                "/BookEnd/SetBookendViewContent", 30700,
                queries.toArray(new NameValuePair[0])
        );
    }
    /**
     * 認証されたユーザがオーナーとなっているコンテンツのキー情報を取得する
     *
     * @param keyID 対象ファイルのkeyID
     * @param type 取得するデータの種類
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバーエラーの応答
     * @return コンテンツキー情報 class
     */
    private OwnerContentsInfo requestGetOwnerContentsInfo(
            String ownerLoginName,
            String ownerPassword,
            String apiKey,
            String webSiteHost,
            String keyID,
            GetOwnerContentsInfoType type
    ) throws IOException, ServerResponseException {
        // --------------------- リクエスト ---------------------

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        if (!StringUtil.isEmpty(ownerLoginName)) {
            queries.add(new NameValuePair("OwnerLoginName", ownerLoginName));
        }
        if (!StringUtil.isEmpty(ownerPassword)) {
            queries.add(new NameValuePair("OwnerPassword", ownerPassword));
        }
        if (!StringUtil.isEmpty(apiKey)) {
            queries.add(new NameValuePair("APIKey", apiKey));
        }
        if (!StringUtil.isEmpty(webSiteHost)) {
            queries.add(new NameValuePair("WebSiteHost", webSiteHost));
        }
        queries.add(new NameValuePair("KeyID", keyID));
        // type is dereferenced here, so a null type fails with NullPointerException before any
        // request is sent.
        queries.add(new NameValuePair("Type", String.valueOf(type.getValue())));

        // ---------- リクエスト結果をチェックする ----------

        String response = request(
                "/BookEnd/GetOwnerContentsInfo", 86200,
                queries.toArray(new NameValuePair[0])
        );

        // The object starts empty and only the fields for the requested type are filled, so with
        // KEY the descriptive fields stay unset and with INFO the key stays unset.
        OwnerContentsInfo contentsInfo = new OwnerContentsInfo();
        switch (type) {
            case KEY:
                // The Key element is hex and is decoded to raw bytes with base16dec.
                contentsInfo.setKey(
                        Utility.base16dec(XmlUtil.getXmlNodeValue(response, "Key"))
                );
                break;
            case INFO:
                contentsInfo.setFileType(Integer.valueOf(XmlUtil.getXmlNodeValue(response, "FileType")));
                // Product is true only when the element equals true ignoring case; any other text,
                // including an empty one, gives false.
                contentsInfo.setProduct((XmlUtil.getXmlNodeValue(response, "Product").compareToIgnoreCase("true") == 0));
                // The text fields arrive URL-encoded and are decoded as UTF-8, so a%20b and a+b
                // both become a space-separated a b; CRC32 and ViewerType are taken without
                // decoding.
                contentsInfo.setTitle(URLDecoder.decode(XmlUtil.getXmlNodeValue(response, "Title"), "UTF-8"));
                contentsInfo.setAuthor(URLDecoder.decode(XmlUtil.getXmlNodeValue(response, "Author"), "UTF-8"));
                contentsInfo.setKeywords(URLDecoder.decode(XmlUtil.getXmlNodeValue(response, "Keywords"), "UTF-8"));
                contentsInfo.setDistributorName(URLDecoder.decode(XmlUtil.getXmlNodeValue(response, "DistributorName"), "UTF-8"));
                contentsInfo.setDistributorUrl(URLDecoder.decode(XmlUtil.getXmlNodeValue(response, "DistributorURL"), "UTF-8"));
                // FileSize is parsed as a long. An empty FileSize, FileType or PageCount throws
                // NumberFormatException.
                contentsInfo.setFileSize(Long.valueOf(XmlUtil.getXmlNodeValue(response, "FileSize")));
                contentsInfo.setOriginalFileName(URLDecoder.decode(XmlUtil.getXmlNodeValue(response, "OriginalFileName"), "UTF-8"));
                contentsInfo.setPageCount(Integer.valueOf(XmlUtil.getXmlNodeValue(response, "PageCount")));
                contentsInfo.setCrc32(XmlUtil.getXmlNodeValue(response, "CRC32"));
                contentsInfo.setContentsUrl(URLDecoder.decode(XmlUtil.getXmlNodeValue(response, "ContentsURL"), "UTF-8"));
                contentsInfo.setThumbUrl(URLDecoder.decode(XmlUtil.getXmlNodeValue(response, "ThumbURL"), "UTF-8"));
                contentsInfo.setViewerType(XmlUtil.getXmlNodeValue(response, "ViewerType"));
                break;
            default:
                break;
        }

        return contentsInfo;
    }
    /**
     * ベンダーに登録されているElasticsearch情報を取得する
     *
     * @throws IOException 入出力エラー
     * @throws ServerResponseException サーバーエラーの応答
     * @return Elasticsearch情報
     */
    private ElasticsearchInfo requestGetOwnerResourceForESInfo() throws IOException, ServerResponseException {
        // --------------------- リクエスト ---------------------

        List<NameValuePair> queries = new ArrayList<NameValuePair>();
        // The request carries only these two fixed parameter values and no credentials; the
        // response is checked against status 86100.
        queries.add(new NameValuePair("OwnerID", String.valueOf(1)));
        queries.add(new NameValuePair("Type", String.valueOf(5)));

        // ---------- リクエスト結果をチェックする ----------

        String response = request(
                "/BookEnd/GetOwnerResource", 86100,
                queries.toArray(new NameValuePair[0])
        );

        // Elasticsearch情報をセットする
        ElasticsearchInfo elasticsearchInfo = new ElasticsearchInfo();
        // The endpoint URL, region and key pair are copied unchanged from the XML into
        // ElasticsearchInfo.
        elasticsearchInfo.setUrl(XmlUtil.getXmlNodeValue(response, "EndpointURL"));
        elasticsearchInfo.setRegion(XmlUtil.getXmlNodeValue(response, "Region"));
        elasticsearchInfo.setAccessKey(XmlUtil.getXmlNodeValue(response, "AccessKey"));
        elasticsearchInfo.setSecretKey(XmlUtil.getXmlNodeValue(response, "SecretKey"));

        return elasticsearchInfo;
    }
    /**
     * Builds a fresh SimpleHttpClient for every request, so nothing carries over between calls
     * except what this instance's fields supply.
     */
    private SimpleHttpClient getSimpleHttpClient() {
        SimpleHttpClient simpleHttpClient = new SimpleHttpClient();
        if (this._proxyHost != null) {
            simpleHttpClient.setProxy(this._proxyHost, this._proxyPort);
            // Proxy authentication needs both username and password; createHttpClient stores
            // whatever password info holds, so a non-empty username with a null password results
            // in no authentication being set.
            if ((this._proxyUsername != null) && (this._proxyPassword != null)) {
                simpleHttpClient.setProxyAuth(this._proxyUsername, this._proxyPassword);
            }
        }

        return simpleHttpClient;
    }
    private void checkXmlResponseStatus(int status, String response) throws ServerResponseException {
        if (status > 0) {   // 戻り値が渡されている場合のみチェック
            // 通常 Statusタグ でレスポンスのステータスが通知されるが、ここで判定する
            String statusStr = XmlUtil.getXmlNodeValue(response, "Status");
            String statusDescription = XmlUtil.getXmlNodeValue(response, "StatusDescription");
            // A positive expected status must equal the Status element exactly: for an expected
            // 30300, a response Status of 30301 throws, and a non-numeric Status makes parseInt
            // throw NumberFormatException instead of ServerResponseException.
            if (Integer.parseInt(statusStr) != status) {
                throw new ServerResponseException("server response error: " + response, Integer.valueOf(statusStr), statusDescription);
            }
        }
    }
    /**
     * Compares the decoded Status field with the expected value, which every caller in this class
     * sets to 0; on mismatch the response is re-encoded with JSONIC, so the exception message
     * shows the decoded fields rather than the raw body.
     */
    private static void checkJsonResponseStatus(int status, JSONBaseResponse response) throws ServerResponseException {
        if (response.Status != status) {
            throw new ServerResponseException("server response error: " + JSON.encode(response), response.Status, response.StatusDescription);
        }
    }
    /**
     * ライセンスAPIにHTTPリクエストを送信する（xmlレスポンス決め打ち用のエントリポイント）
     * @param command APIのPATH（ http://host:port/コマンド 部分）
     * @param status 戻り値が想定される場合、statusの返却値があった場合に比較するものがあれば、有効性判定する。（無ければ0）
     *               xmlレスポンス決め打ちAPIの場合のみ利用可能。
     * @param queries URLエンコードするクエリストリング
     * @return レスポンス文字列
     * @throws IOException 通信エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
    private String request(String command, int status, NameValuePair[] queries) throws IOException, ServerResponseException {
        // Sends first, then validates; with status 0 the raw response is returned unchecked, which
        // requestSetNonDRMContents uses to do its own two-value check.
        String response = request(command, queries);
        checkXmlResponseStatus(status, response);
        return response;
    }
    /**
     * ライセンスAPIにHTTPリクエストを送信する
     * @param command APIのPATH（ http://host:port/コマンド 部分）
     * @param queries URLエンコードするクエリストリング
     * @return レスポンス文字列
     * @throws IOException 通信エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
    protected String request(String command, NameValuePair[] queries) throws IOException, ServerResponseException {
        // POSTs the queries through a new SimpleHttpClient and applies no status check, so the
        // JSON endpoints call this directly.
        String url = this.getRequestUrl(command);
        return this.getSimpleHttpClient().requestPost(url, queries);
    }
    /**
     * ライセンスAPIにHTTPリクエストを送信する(POST)
     * @param command APIのPATH（ http://host:port/コマンド 部分）
     * @param contentType リクエスト Content-Type ヘッダ（null可）
     * @param body リクエストボディ 値（null可）
     * @param encoding  バイトから文字列へのデコードに使用するキャラクタ・エンコーディング
     * @return レスポンス文字列
     * @throws IOException 通信エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
    protected String requestPost(String command, String contentType, String body, String encoding) throws IOException, ServerResponseException {
        // Sends a raw body with an explicit Content-Type instead of name/value pairs; encoding is
        // passed on for decoding the response, and no status check is applied.
        String url = this.getRequestUrl(command);
        return this.getSimpleHttpClient().requestPost(url, contentType, body, encoding);
    }
    /**
     * ライセンスAPIにHTTPリクエストを送信する(GET)
     * @param command APIのPATH（ http://host:port/コマンド 部分）
     * @param queries URLエンコードするクエリストリング
     * @return レスポンス文字列
     * @throws IOException 通信エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
    protected String requestGet(String command, NameValuePair[] queries) throws IOException, ServerResponseException {
        // GET counterpart of request: the queries go to SimpleHttpClient.requestGet and the
        // response is returned unchecked.
        String url = this.getRequestUrl(command);
        return this.getSimpleHttpClient().requestGet(url, queries);
    }
    /**
     * ライセンスAPIにHTTPリクエストを送信する(DELETE)
     * @param command APIのPATH（ http://host:port/コマンド 部分）
     * @param queries URLエンコードするクエリストリング
     * @return レスポンス文字列
     * @throws IOException 通信エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
    protected String requestDelete(String command, NameValuePair[] queries) throws IOException, ServerResponseException {
        // DELETE counterpart, likewise without a status check.
        String url = this.getRequestUrl(command);
        return this.getSimpleHttpClient().requestDelete(url, queries);
    }
    /**
     * ライセンスサーバーへのリクエスト文字列
     * @param command コマンド
     * @return リクエスト文字列
     */
    private String getRequestUrl(final String command) {
        // The URL is the scheme, the host, an optional colon and port, then the command path; with
        // SSL on and port 8443 the prefix is https, the host and :8443.
        String host = this._useSSL ? "https://" : "http://";
        host += this._host;
        // A port of 0 or less is left out, so port 0 gives no port suffix whichever scheme is
        // used.
        if(this._port > 0) {
            host += ":" + String.valueOf(this._port);
        }
        // command is appended without adding a slash, so every caller passes a path that starts
        // with one.
        host += command;
        return host;
    }
    /**
     * ライセンスAPIにHTTPリクエストを送信し、レスポンスをファイルに書き込む
     * @param command APIのPATH（ http://host:port/コマンド 部分）
     * @param queries URLエンコードするクエリストリング
     * @param status 戻り値が想定される場合、statusの返却値があった場合に比較するものがあれば、有効性判定する。（無ければ0）
     *               レスポンスがxmlの場合のみ判定する。
     * @param output 書き込み出力先ファイル
     * @throws IOException 通信エラー
     * @throws ServerResponseException サーバーエラーの応答
     */
        private void requestWithFileResponse(String command, int status, NameValuePair[] queries,
            File output) throws IOException, ServerResponseException {
    	SimpleHttpClient simpleHttpClient = this.getSimpleHttpClient();
        // Builds the same URL as getRequestUrl, inline.
        String host = this._useSSL ? "https://" : "http://";
        host += this._host;
        if(this._port > 0) {
            host += ":" + String.valueOf(this._port);
        }
        host += command;
        // The body is written to output through a GET whatever its content; no status is known
        // until the file is read back below.
        simpleHttpClient.requestGetWithFileResponse(host, queries, output);

        // The whole file is read back into memory to test whether it is XML, so a large download
        // is held in memory once more here.
        byte[] byteData = FileUtil.readAsByteArray(output);
        // Only XML content is status-checked, decoded as UTF-8; non-XML data returns without any
        // check, and a status of 0 skips the check even for XML.
        if (XmlUtil.isXmlData(byteData)) {
            checkXmlResponseStatus(status, new String(byteData, "UTF-8"));
        }
    }
}
