/*
 * Acts as the HTTP client side of a license server protocol. Every request is a POST of name/value
 * pairs to a /license/... path, and every reply except the certificate is XML whose Status element
 * decides between returning a result and throwing a specific exception. Construction configures
 * the shared HttpClient and runs init, which downloads the server's X.509 certificate, generates a
 * 192-bit DESede session key and keeps it both raw and RSA-OAEP-encrypted as Base64.
 * exchangeSecretKey is the only method that sends the wrapped key, and it checks that an encrypted
 * challenge comes back decrypting to the sent text. getMediaKey, updateRevision, getLicense and
 * exchangeSecretKey all decrypt payloads with that same _secretKey, while the other requests read
 * only status and plain elements.
 */
package net.telvirio.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.telvirio.EncryptorProperties;
import net.telvirio.KRMFileInfo;
import net.telvirio.MediaKey;
import net.telvirio.ServerStatus;
import net.telvirio.VersionInfo;
import net.telvirio.exception.AuthenticationException;
import net.telvirio.exception.CipherException;
import net.telvirio.exception.DownloadServerCommunicationException;
import net.telvirio.exception.KRMFileNotFoundException;
import net.telvirio.exception.KeyGeneratorException;
import net.telvirio.exception.MediaKeyNotFoundException;
import net.telvirio.exception.ServerResponseException;
import net.telvirio.security.TripleDESCipher;
import net.telvirio.util.StringUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One instance owns one HttpClient, one session key and the cookie state that builds up across its
 * requests, so calls on the same instance share that state.
 */
public class LicenseServerHttpClient {

    public final static String RCSID 
    = "$Id$";

    private static final Logger _log
    = Logger.getLogger(LicenseServerHttpClient.class.getName());

    /**
     * Carries host, optional proxy and cookie state for every request; set once in the constructor
     * and reused by both getResponseBody helpers and logCookies.
     */
    private HttpClient _client;
    private KeyGenerator _keyGen;
    /**
     * The certificate fetched in init; only its public key is used, to wrap the session key.
     */
    private Certificate _serverCert;
    private Key _serverPublicKey;
    /**
     * Session key generated in init; the three decrypting methods and exchangeSecretKey all pass
     * it to TripleDESCipher.decrypt, so replaying a payload from another instance would not
     * decrypt under it.
     */
    private Key _secretKey;
    /**
     * Base64 text of the RSA-encrypted session key, built once in init and sent as the
     * EncryptedKey parameter by exchangeSecretKey.
     */
    private String _encryptedSecretKeyString;

    /**
     * Only status accepted from /license/KeyExchange; any other code makes exchangeSecretKey
     * throw.
     */
    private final static String _KEY_EXCHANGE_COMPLETE_CODE
    = "0000"; // 成功のコード

    // サポートする共通鍵アルゴリズムと名前（含キー）指定のためのリスト
    // 現在サポートしているのは3DES,AES,DES
    private final static Map _algorithms;
    static {
        // Bouncy Castleの利用を登録
        Security.addProvider(new BouncyCastleProvider());

        // The provider registered just above is what the "BC" lookups in init and encryptKey
        // resolve to; without it those calls fail with NoSuchProviderException. The map gives the
        // text prefix written before the hex key in encryptKey, keyed by the JCA algorithm name.
        HashMap map = new HashMap();
        map.put("DES","DESKey=");
        map.put("DESede","3DESKey=");
        map.put("AES","AESKey=");
        // Wrapped read-only so the prefix table cannot be altered after class loading.
        _algorithms = Collections.unmodifiableMap(map);
    }

    /**
     * Network traffic starts here: init runs inside the constructor, so a failed certificate
     * download or cipher setup means no instance is created at all.
     */
    public LicenseServerHttpClient(EncryptorProperties props) throws
    IOException,
    HttpException,
    CipherException,
    KeyGeneratorException,
    ServerResponseException {

        // ライセンスサーバー情報
        _log.info("license server: " + props.getLicenseHostAndPortString());

        // ライセンスサーバー接続にプロキシを使用するか？
        _log.info("proxy server: ("
                + props.getProxyUse() + ")"
                + (props.getProxyUse()? props.getProxyHost() + ":"
                        + props.getProxyPort() : ""));

        // HTTPクライアントの作成と準備
        _client = new HttpClient();

        // ホスト名とポートの設定
        _client.getHostConfiguration().setHost(
                props.getLicenseHost(), props.getLicensePort());

        // プロキシの設定 (プロキシを使用する場合のみ)
        if (props.getProxyUse() && props.getProxyHost() != null) {
            // The proxy is applied only when the flag is on and a host is configured; with the
            // flag on and a null host, requests go directly to the license server.
            _client.getHostConfiguration().setProxy(
                    props.getProxyHost(), props.getProxyPort());
        }

        // Cookie設定
        _client.getState().setCookiePolicy(0);

        // 初期化
        try {
            // The catch clauses below rethrow each exception as is, so callers see the same type
            // init threw.
            init();
        } catch (HttpException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (CipherException e) {
            throw e;
        } catch (KeyGeneratorException e) {
            throw e;
        } catch (ServerResponseException e) {
            throw e;
        }
    }

    //
    // ライセンスサーバーへの通信を行うための初期化を行う。
    // リクエストパラメータに必要なデータを準備する。
    // コンストラクタ内部から呼び出されている。
    //
    public void init() throws
    IOException,
    HttpException,
    CipherException,
    KeyGeneratorException,
    ServerResponseException {

        // ライセンスサーバーからサーバー証明書を取得し、共通鍵をサーバー公開鍵で暗号化

        // 共通鍵生成器の作成
        try {
            // Requests DESede from the Bouncy Castle provider by name, which depends on the
            // provider added in the static block.
            _keyGen = KeyGenerator.getInstance("DESede", "BC");
        } catch (NoSuchAlgorithmException e) {
            _log.warn(e);
            // Both lookup failures become KeyGeneratorException, so the constructor never exposes
            // the raw JCA exceptions.
            throw new KeyGeneratorException("No such algorithm : " + e.getMessage());
        } catch (NoSuchProviderException e) {
            _log.warn(e);
            throw new KeyGeneratorException("No such provider : " + e.getMessage());
        }

        // 共通鍵生成器の初期化
        _keyGen.init(192, new SecureRandom());

        // サーバー証明書の取得
        try {
            // This is the first HTTP request of the instance; a reply that does not parse as a
            // certificate is reported as a ServerResponseException rather than a
            // CertificateException.
            _serverCert = getServerCertificate();
        } catch (CertificateException e) {
            _log.warn(e);
            // The parser's message is kept so the caller can see why the certificate bytes were
            // rejected.
            throw new ServerResponseException("Certificate was illegal :" + e.getMessage());
        }

        // サーバー公開鍵
        _serverPublicKey = _serverCert.getPublicKey();

        // 共通鍵
        _secretKey = _keyGen.generateKey();

        // 暗号化された共通鍵の文字列
        byte[] buf = encryptKey(_secretKey, "DESede", _serverPublicKey, "OAEPPadding");
        // Base64 output is ASCII, so converting it with the platform charset gives the same text
        // on any platform; this string is what exchangeSecretKey posts as EncryptedKey.
        _encryptedSecretKeyString = new String(Base64.encodeBase64(buf));
    }

    //
    // バージョン情報の獲得
    //
    public VersionInfo getVersionInfo(String programName) throws
    ServerResponseException {

        // Only the program name is sent; no credentials or session key take part in the version
        // query.
        NameValuePair[] query = new NameValuePair[] {
                new NameValuePair("Program", programName)
        };

        // リクエストの返信
        String xml = getResponseBodyAsString("/license/GetVersion", query);

        // XMLのルートエレメントを求める
        Element root = getRootElement(xml);

        // "8000" is the only status accepted here, and any other code throws with both code and
        // description in the message before makeVersionInfo reads the body.
        ServerStatus serverStatus = makeServerStatus(root);
        if (!serverStatus.getCode().equals("8000")) {
            throw new ServerResponseException("Server error occured : "
                    + "Code=" + serverStatus.getCode() + " / "
                    + "Description=" + serverStatus.getDescription());
        }

        // VersionInfoオブジェクトのサーバーステータスを解析して作成
        return makeVersionInfo(root);
    }

    /**
     * MediaKeyの生成
     *
     * @param loginName ログイン名
     * @param password パスワード
     * @param encryptorID EncryptorID
     * @param keyID （継続登録の場合のみ）キーID 
     *
     * @return MediaKeyインスタンス
     */
    public MediaKey getMediaKey(String loginName, String password, String encryptorID, String keyID) throws
    CipherException,
    ServerResponseException,
    AuthenticationException {

        // Status codes are local to each request type; this method recognizes only these two, and
        // every other code becomes a generic ServerResponseException.
        final String _COMPLETE = "1000"; // 成功のコード
        final String _AUTH_FAILURE = "1102"; // 認証失敗のコード

        // リクエストデータの作成
        NameValuePair[] query = null;
        // An empty keyID means a first registration, which sends no KeyID; a non-empty one adds it
        // as a fourth parameter. A null keyID throws NullPointerException here, before any request
        // is made.
        if (keyID.length() == 0) {
            query = new NameValuePair[] {
                    new NameValuePair("OwnerLoginName", loginName),
                    new NameValuePair("OwnerPassword", password),
                    new NameValuePair("EncryptorID", encryptorID)
            };
        } else {
            query = new NameValuePair[] {
                    new NameValuePair("OwnerLoginName", loginName),
                    new NameValuePair("OwnerPassword", password),
                    new NameValuePair("EncryptorID", encryptorID),
                    new NameValuePair("KeyID", keyID)
            };
        }

        // リクエストの返信
        String xml = getResponseBodyAsString("/license/GenerateKey", query);

        // XMLのルートエレメントを求める
        Element root = getRootElement(xml);

        // Authentication failure is checked first so it surfaces as AuthenticationException rather
        // than being folded into the generic error.
        ServerStatus serverStatus = makeServerStatus(root);
        if (serverStatus.getCode().equals(_AUTH_FAILURE)) {
            throw new AuthenticationException("Server error occurred : "
                    + "Code=" + serverStatus.getCode() + " / "
                    + "Description=" + serverStatus.getDescription());
        } else if (!serverStatus.getCode().equals(_COMPLETE)) {
            throw new ServerResponseException("Server error occurred : "
                    + "Code=" + serverStatus.getCode() + " / "
                    + "Description=" + serverStatus.getDescription());
        }

        // EncryptedElementの取得と暗号の解除
        String encryptedElementString = getNodeValue(root, "EncryptedElement");
        // A success status without the encrypted payload is still treated as a server error.
        if (encryptedElementString == null) {
            throw new ServerResponseException("EncryptedElement not found.");
        }

        // The element text is Base64; decoding yields the DESede ciphertext produced with the
        // session key that exchangeSecretKey sent.
        byte[] encryptedElement = Base64.decodeBase64(encryptedElementString.getBytes());
        try {
            // The decrypted bytes are turned into a String with the platform charset and handed to
            // makeMediaKey, which scans it for tags rather than parsing it as XML.
            String content = new String(TripleDESCipher.decrypt(encryptedElement, _secretKey));

            // 戻り値のMediaKeyオブジェクト
            return makeMediaKey(content);

        } catch (NoSuchAlgorithmException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            _log.warn(e);
            // The catch clauses map each JCA failure to CipherException, adding context only for
            // wrong data length and wrong key, and log each one at warn level first.
            throw new CipherException("Invalid encrypted data (Key and KeyID) : " + e.getMessage());
        } catch (NoSuchProviderException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (BadPaddingException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (NoSuchPaddingException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (InvalidKeyException e) {
            _log.warn(e);
            throw new CipherException("Invalid secretKey : " + e.getMessage());
        }
    }

    /**
     * リビジョン一覧のアップデート
     *
     * @param loginName ログイン名
     * @param password パスワード
     * @param curKrmPath 現在のリビジョン一覧ファイルパス
     * @param newKrmPath 新しいリビジョン一覧ファイルパス
     * @param keyID （継続登録の場合のみ）キーID 
     * @param downloadURL ライセンスダウンロードURL
     *
     * @return MediaKeyインスタンス
     */
    public MediaKey updateRevision(String loginName, String password, String curKrmPath, String newKrmPath,
            String keyID, String downloadURL) throws
    CipherException,
    ServerResponseException,
    AuthenticationException,
    KRMFileNotFoundException,
    DownloadServerCommunicationException {

        // Same pattern as getMediaKey but with the 21xxx status family of the revision update
        // request.
        final String _COMPLETE = "21000"; // 成功のコード
        final String _AUTH_FAILURE = "21106"; // 認証失敗のコード

        // リクエストデータの作成
        NameValuePair[] query = null;
        // With no keyID the request names the current and new KRM paths; with a keyID it sends
        // KeyID and DownloadURL instead, and curKrmPath then appears only in the not-found error
        // message.
        if (keyID.length() == 0) {
            query = new NameValuePair[] {
                    new NameValuePair("OwnerLoginName", loginName),
                    new NameValuePair("OwnerPassword", password),
                    new NameValuePair("Path", curKrmPath),
                    new NameValuePair("NewPath", newKrmPath)
            };
        } else {
            query = new NameValuePair[] {
                    new NameValuePair("OwnerLoginName", loginName),
                    new NameValuePair("OwnerPassword", password),
                    new NameValuePair("KeyID", keyID),
                    new NameValuePair("DownloadURL", downloadURL)
            };
        }

        // リクエストの返信
        String xml = getResponseBodyAsString("/license/UpdateRevision", query);

        // XMLのルートエレメントを求める
        Element root = getRootElement(xml);

        // Four outcomes are distinguished: 21106 authentication failure, 21102 missing KRM file,
        // 21104 a download server problem carrying the server's description, and anything other
        // than 21000 as a generic error.
        ServerStatus serverStatus = makeServerStatus(root);
        if (serverStatus.getCode().equals(_AUTH_FAILURE)) {
            throw new AuthenticationException();
        } else if (serverStatus.getCode().equals("21102")) {
            // The message quotes curKrmPath even on the keyID branch, where that path was not
            // sent.
            throw new KRMFileNotFoundException("KRM file not found. [" + curKrmPath + "]");
        } else if (serverStatus.getCode().equals("21104")) {
            throw new DownloadServerCommunicationException(serverStatus.getDescription());
        } else if (!serverStatus.getCode().equals(_COMPLETE)) {
            throw new ServerResponseException("Server error occurred : "
                    + "Code=" + serverStatus.getCode() + " / "
                    + "Description=" + serverStatus.getDescription());
        }

        // EncryptedElementの取得と暗号の解除
        String encryptedElementString = getNodeValue(root, "EncryptedElement");
        if (encryptedElementString == null) {
            throw new ServerResponseException("EncryptedElement not found.");
        }

        // From here on the handling matches getMediaKey: Base64 decode, decrypt with the session
        // key, then extract Key, KeyID and RevisionNo.
        byte[] encryptedElement = Base64.decodeBase64(encryptedElementString.getBytes());
        try {
            String content = new String(TripleDESCipher.decrypt(encryptedElement, _secretKey));

            // 戻り値のMediaKeyオブジェクト
            return makeMediaKey(content);

        } catch (NoSuchAlgorithmException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            _log.warn(e);
            throw new CipherException("Invalid encrypted data (Key and KeyID) : " + e.getMessage());
        } catch (NoSuchProviderException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (BadPaddingException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (NoSuchPaddingException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (InvalidKeyException e) {
            _log.warn(e);
            throw new CipherException("Invalid secretKey : " + e.getMessage());
        }
    }

    /**
     * リビジョンアップデートのコミット
     *
     * @param loginName ログイン名
     * @param password パスワード
     *
     * @return List<KRMFileInfo> 不整合のファイル情報のリスト
     */
    public List commitRevision(String loginName, String password) throws
    ServerResponseException,
    AuthenticationException {
        // Success and authentication codes for the commit request; 22103 is handled separately
        // below as a non-error outcome.
        final String _COMPLETE = "22000"; // 成功のコード
        final String _AUTH_FAILURE = "22102"; // 認証失敗のコード

        // リクエストデータの作成
        NameValuePair[] query = new NameValuePair[] {
                new NameValuePair("OwnerLoginName", loginName),
                new NameValuePair("OwnerPassword", password)
        };

        // リクエストの返信
        String xml = getResponseBodyAsString("/license/CommitRevision", query);

        // XMLのルートエレメントを求める
        Element root = getRootElement(xml);

        // Three results are possible: AuthenticationException for 22102, a non-empty list of
        // mismatched files for 22103, and an empty list for 22000. Any other code throws.
        ServerStatus serverStatus = makeServerStatus(root);

        // 認証失敗
        if (serverStatus.getCode().equals(_AUTH_FAILURE)) {
            // The 22103 check comes before the success check so that a mismatch report returns
            // data instead of falling into the generic error branch.
            throw new AuthenticationException();

            // 鍵とファイルの不整合
        } else if (serverStatus.getCode().equals("22103")) {
            // KRMFileインスタンスのリストを作成して返却
            return makeUnmatchList(root);

            // 以外のエラー
        } else if (!serverStatus.getCode().equals(_COMPLETE)) {
            // Reached only for codes other than 22102, 22103 and 22000.
            throw new ServerResponseException("Server error occurred : "
                    + "Code=" + serverStatus.getCode() + " / "
                    + "Description=" + serverStatus.getDescription());
        }

        // 不整合なし（空のリストを返却）
        return new ArrayList();
    }

    /**
     * ライセンス（暗号に使用する鍵）を取得する
     *
     * @param keyID キーID
     * @param downloadID ダウンロードID
     * @param clientID クライアントID
     *
     * @return ライセンス（MediaKeyオブジェクト）
     */
    public MediaKey getLicense(String keyID, String downloadID, String clientID) throws Exception {
        // No credentials are sent; the key, download and client IDs alone identify the license,
        // and 2000 is the only accepted status.
        final String _COMPLETE = "2000"; // 成功のコード

        // リクエストデータの作成
        NameValuePair[] query = new NameValuePair[] {
                new NameValuePair("KeyID", keyID),
                new NameValuePair("DownloadID", downloadID),
                new NameValuePair("ClientID", clientID)
        };

        // リクエストの返信
        String xml = getResponseBodyAsString("/license/GetLicense", query);

        // XMLのルートエレメントを求める
        Element root = getRootElement(xml);

        // Unlike the other decrypting methods, cipher exceptions are not wrapped here; the method
        // declares Exception, so JCA exceptions from decrypt reach the caller unchanged.
        ServerStatus serverStatus = makeServerStatus(root);

        // 正常
        if (serverStatus.getCode().equals(_COMPLETE)) {
            // EncryptedElementの取得と暗号の解除
            String encryptedElementString = getNodeValue(root, "EncryptedElement");
            // A 2000 status without EncryptedElement is reported as a server error.
            if (encryptedElementString == null) {
                throw new ServerResponseException("EncryptedElement not found.");
            }

            byte[] encryptedElement = Base64.decodeBase64(encryptedElementString.getBytes());
            // Decrypts with the session key from init, and the result goes through makeMediaKey
            // like the other key-returning calls.
            String content = new String(TripleDESCipher.decrypt(encryptedElement, _secretKey));

            // 戻り値のMediaKeyオブジェクト
            return makeMediaKey(content);

            // エラー
        } else {
            // Every non-success code, authentication included, arrives as a
            // ServerResponseException carrying the server's code and description.
            throw new ServerResponseException("Server error occurred : "
                    + "Code=" + serverStatus.getCode() + " / "
                    + "Description=" + serverStatus.getDescription());
        }
    }

    /**
     * 暗号化鍵の無効化（リボーク）
     *
     * @param loginName ログイン名
     * @param password パスワード
     * @param keyID 無効化する鍵のキーID
     */
    public void invalidateKey(String loginName, String password, String keyID) throws
    AuthenticationException,
    MediaKeyNotFoundException,
    ServerResponseException {

        // Codes of the revoke request: 27000 success, 27102 unknown key and 27103 failed login,
        // each mapped to its own exception below.
        final String _COMPLETE = "27000"; // 成功のコード
        final String _MEDIAKEY_NOT_FOUND = "27102"; // 鍵が見つからない場合のコード
        final String _AUTH_FAILURE = "27103"; // 認証失敗のコード

        // リクエストデータの作成
        NameValuePair[] query = new NameValuePair[] {
                new NameValuePair("OwnerLoginName", loginName),
                new NameValuePair("OwnerPassword", password),
                new NameValuePair("KeyID", keyID)
        };

        // リクエストの返信
        String xml = getResponseBodyAsString("/license/InvalidateKey", query);

        // XMLのルートエレメントを求める
        Element root = getRootElement(xml);

        // A successful revoke returns nothing; only the status element is read from the reply.
        ServerStatus serverStatus = makeServerStatus(root);
        if (serverStatus.getCode().equals(_AUTH_FAILURE)) {
            throw new AuthenticationException();
        } else if (serverStatus.getCode().equals(_MEDIAKEY_NOT_FOUND)) {
            throw new MediaKeyNotFoundException();
        } else if (!serverStatus.getCode().equals(_COMPLETE)) {
            throw new ServerResponseException("Server error occurred : "
                    + "Code=" + serverStatus.getCode() + " / "
                    + "Description=" + serverStatus.getDescription());
        }
    }

    /**
     * 暗号化鍵の有効化
     * 
     * 先にリボークした鍵を有効化する. のリクエストを送る
     *
     * @param loginName ログイン名
     * @param password パスワード
     * @param keyID 有効化する鍵のキーID
     */
    public void validateKey(String loginName, String password, String keyID) throws
    AuthenticationException,
    MediaKeyNotFoundException,
    ServerResponseException {

        // Mirror of invalidateKey for the reactivate request, using the 28xxx codes with the same
        // meanings.
        final String _COMPLETE = "28000"; // 成功のコード
        final String _MEDIAKEY_NOT_FOUND = "28102"; // 鍵が見つからない場合のコード
        final String _AUTH_FAILURE = "28103"; // 認証失敗のコード

        // リクエストデータの作成
        NameValuePair[] query = new NameValuePair[] {
                new NameValuePair("OwnerLoginName", loginName),
                new NameValuePair("OwnerPassword", password),
                new NameValuePair("KeyID", keyID)
        };

        // リクエストの返信
        String xml = getResponseBodyAsString("/license/ValidateKey", query);

        // XMLのルートエレメントを求める
        Element root = getRootElement(xml);

        // The checks run in the same order as in invalidateKey, so authentication failure is
        // reported before a missing key.
        ServerStatus serverStatus = makeServerStatus(root);
        if (serverStatus.getCode().equals(_AUTH_FAILURE)) {
            throw new AuthenticationException();
        } else if (serverStatus.getCode().equals(_MEDIAKEY_NOT_FOUND)) {
            throw new MediaKeyNotFoundException();
        } else if (!serverStatus.getCode().equals(_COMPLETE)) {
            throw new ServerResponseException("Server error occurred : "
                    + "Code=" + serverStatus.getCode() + " / "
                    + "Description=" + serverStatus.getDescription());
        }
    }

    //
    // クライアントで作成した共通鍵をサーバーに送り、
    // サーバーでも同じ鍵が使用されることをチャレンジデータを送信して確認する。
    //
    public void exchangeSecretKey() throws CipherException,
    ServerResponseException {

        // チャレンジデータ
        String challenge = "this is a challenge text.";

        // リクエスト用のデータ
        NameValuePair[] query = new NameValuePair[] {
                new NameValuePair("RSAPadding", "OAEP"),
                new NameValuePair("Challenge", challenge),
                new NameValuePair("EncryptedKey", _encryptedSecretKeyString)
        };

        // リクエストの返信
        String xml = getResponseBodyAsString("/license/KeyExchange", query);

        // XMLのルートエレメントを求める
        Element root = getRootElement(xml);

        // The server must answer with the key exchange success code before its encrypted challenge
        // is trusted.
        ServerStatus serverStatus = makeServerStatus(root);
        if (!serverStatus.getCode().equals(_KEY_EXCHANGE_COMPLETE_CODE)) {
            throw new ServerResponseException("Server error occurred : "
                    + "Code=" + serverStatus.getCode() + " / "
                    + "Description=" + serverStatus.getDescription());
        }

        // EncryptedContentの取得
        String encryptedContentString = getNodeValue(root, "EncryptedContent");
        // The reply must contain EncryptedContent; without it the session key cannot be confirmed.
        if (encryptedContentString == null) {
            throw new ServerResponseException("EncryptedElement not found.");
        }

        // チャレンジデータの確認
        byte[] encryptedContent = Base64.decodeBase64(encryptedContentString.getBytes());
        // Declared outside the try so the decrypted text can be logged and compared inside it.
        String content = null;
        try {
            // サーバーからのチャレンジ文字列を復号する
            content = new String(TripleDESCipher.decrypt(encryptedContent, _secretKey));
            // The decrypted challenge is logged at debug level only.
            _log.debug("Responsed challenge text is " + content);

            // 送信した文字列と比較
            if (!challenge.equals(content)) {
                // The mismatch exception is thrown inside the try, but none of the catch clauses
                // below handle ServerResponseException, so it reaches the caller as is.
                throw new ServerResponseException("Challenge text is unmatch.");
            }

        } catch (NoSuchAlgorithmException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            _log.warn(e);
            throw new CipherException("Invalid encrypted data (challenge text) : " + e.getMessage());
        } catch (NoSuchProviderException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (BadPaddingException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (NoSuchPaddingException e) {
            _log.warn(e);
            throw new CipherException(e.getMessage());
        } catch (InvalidKeyException e) {
            _log.warn(e);
            throw new CipherException("SecretKey : " + e.getMessage());
        }
    }

    /**
     * 不整合のファイル情報のリストを作成して返却
     * @param root レスポンスのルートエレメント
     * @return KRMFileInfoのリスト
     * @throws ServerResponseException
     */
    private List makeUnmatchList(Element root) throws ServerResponseException {
        // Builds the result for status 22103, one KRMFileInfo per KRMFileInfo element in the
        // reply.
        List unmatchList = new ArrayList();

        // getElementsByTagName searches all descendants in document order, so nested or repeated
        // elements are each collected.
        NodeList list = root.getElementsByTagName("KRMFileInfo");
        int size = list.getLength();
        // A mismatch status with no file entries is treated as a malformed reply rather than an
        // empty list.
        if (size == 0) {
            throw new ServerResponseException("Element [KRMFileInfo] not found.");
        }

        for (int idx = 0; idx < size; idx++) {
            // The cast holds because getElementsByTagName returns only element nodes.
            Element element = (Element)list.item(idx);

            // The host name is optional and may be passed to KRMFileInfo as null, while the path
            // is required.
            String hostName = getNodeValue(element, "DownloadServerHostName");

            String path = getNodeValue(element, "Path");
            if (path == null) {
                throw new ServerResponseException("Path not found.");
            }
            // For example, a reply with two KRMFileInfo entries yields a list of two, in the order
            // they appear.
            unmatchList.add(new KRMFileInfo(hostName, path));
        }

        return unmatchList;
    }

    /**
     * MediaKeyオブジェクトを生成する
     * @param xml 暗号を解除したxml文字列
     * @return MediaKeyオブジェクト
     * @throws ServerResponseException
     */
    private MediaKey makeMediaKey(String xml) throws ServerResponseException {
        // 見つかったオブジェクトをKey属性にセットする
        String hexKey = findContent(xml, "Key");
        // findContent matches the exact tag "<Key>", so a "<KeyID>" tag is never taken for it: the
        // closing ">" makes the two differ.
        if (hexKey == null) {
            throw new ServerResponseException("Key not found in response.");
        }

        // 見つかったオブジェクトをKeyID属性にセットする
        String keyID = findContent(xml, "KeyID");
        // Key and KeyID are both mandatory, and either missing makes the whole reply invalid.
        if (keyID == null) {
            throw new ServerResponseException("KeyID not found in response.");
        }

        // 見つかったオブジェクトをRevisionNo属性にセットする
        String revisionNo = findContent(xml, "RevisionNo");
        // A missing or empty RevisionNo counts as revision 0; for example
        // "<RevisionNo></RevisionNo>" gives "" from findContent, which becomes "0".
        if (revisionNo == null || revisionNo.length() == 0) {
            revisionNo = "0";
        }

        // A non-numeric RevisionNo makes parseInt throw NumberFormatException, which is unchecked
        // and not wrapped here.
        return new MediaKey(hexKey, keyID, Integer.parseInt(revisionNo));
    }

    /**
     * VersionInfoオブジェクトを生成する
     * @param root レスポンスのルートエレメント
     * @return VersionInfoオブジェクト
     * @throws ServerResponseException
     */
    private VersionInfo makeVersionInfo(Element root) throws ServerResponseException {
        // 見つかったオブジェクトをVersionInfoにセットする

        // MajorVersion
        String major = getNodeValue(root, "MajorVersion");
        // Major and minor versions, download URL and force-update flag are required; each missing
        // one throws naming the element.
        if (major == null) {
            throw new ServerResponseException("MajorVersion not found in xml.");
        }

        // MinorVersionを取得
        String minor = getNodeValue(root, "MinorVersion");
        if (minor == null) {
            throw new ServerResponseException("MinorVersion not found in xml.");
        }

        // ReferURLを取得
        String referURL = getNodeValue(root, "ReferURL");

        // DownloadURLを取得
        String downloadURL = getNodeValue(root, "DownloadURL");
        if (downloadURL == null) {
            throw new ServerResponseException("DownloadURL not found in xml.");
        }

        // ForceUpdateを取得
        String forceUpdate = getNodeValue(root, "ForceUpdate");
        if (forceUpdate == null) {
            throw new ServerResponseException("ForceUpdate not found in xml.");
        }

        // All values are passed on as the raw element text, with no numeric or boolean parsing
        // here.
        return new VersionInfo(major, minor, referURL, downloadURL, forceUpdate);
    }

    /**
     * ServerStatusオブジェクトを生成する
     * @param root レスポンスのルートエレメント
     * @return ServerStatusオブジェクト
     * @throws ServerResponseException
     */
    private ServerStatus makeServerStatus(Element root) throws ServerResponseException {
        // サーバーステータス
        String code = getNodeValue(root, "Status");
        // Every XML reply must carry a Status element; all request methods call this first and
        // branch on the returned code.
        if (code == null) {
            throw new ServerResponseException("Status not found.");
        }

        // サーバーステータスの説明
        String description = getNodeValue(root, "StatusDescription");
        if (code == null) {
            throw new ServerResponseException("StatusDescription not found.");
        }

        return new ServerStatus(code, description);
    }

    /**
     * 引数のxml文字列から、引数の名前を持つ要素の内容を返却する
     * @param xml
     * @param elementName
     * @return 要素の内容（見つからない場合はnull）
     */
    private String findContent(String xml, String elementName) {
        // Tag
        final String startTag = "<" + elementName + ">";
        // Plain substring search on the decrypted text, with no XML parsing: only the first start
        // tag and first end tag count, and a tag with attributes such as "<Key a='1'>" is not
        // found.
        final String endTag = "</" + elementName + ">";

        // 開始タグと終了タグの間を取り出す
        int startIdx = xml.indexOf(startTag);
        // Both indexes refer to first occurrences, so with repeated elements the first opening and
        // first closing tags are paired.
        int endIdx = xml.indexOf(endTag);
        // For "<KeyID>7</KeyID>" with elementName "KeyID": startIdx 0, endIdx 8, startIdx moves
        // past the 7-character tag to 7, and substring(7, 8) returns "7".
        if (startIdx != -1 && endIdx != -1 && startIdx < endIdx) {
            startIdx += startTag.length();
            return xml.substring(startIdx, endIdx);
        }

        // Returned when either tag is missing or the closing tag comes first.
        return null;
    }

    /**
     * 引数の名前で表される要素の内容を返却する
     * @param root
     * @param elementName
     * @return 要素の内容（要素または内容がない場合はnull）
     */
    private String getNodeValue(Element root, String elementName) {
        // Finds the first element of that name at any depth below root, so a same-named element
        // nested elsewhere can be picked up.
        NodeList list = root.getElementsByTagName(elementName);
        // item(0) returns null for an empty list, which is the not-found path below.
        Element element = (Element)list.item(0);
        if (element == null) {
            return null;
        }
        // An empty element such as "<Status/>" has no child and yields null, the same as a missing
        // element.
        Node childNode = element.getFirstChild();
        if (childNode == null) {
            return null;
        }
        // Returns only the first child's value; for "<Status>1000</Status>" that is "1000", but if
        // the first child is an element, DOM gives null.
        return childNode.getNodeValue();
    }

    /**
     * 引数のxml文字列のルートエレメントを返却する
     * @param xml
     * @return ルートエレメント
     * @throws ServerResponseException
     */
    private Element getRootElement(String xml) throws ServerResponseException {
        try {
            // A new factory and builder are created for every reply, so nothing parser-related is
            // shared between calls.
            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            // 外部エンティティ・外部DTDを読み込まない
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = dbfactory.newDocumentBuilder();
            // The reply text is turned back into bytes with the platform charset before parsing.
            ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
            Document doc = builder.parse(in);
            return doc.getDocumentElement();
        } catch (ParserConfigurationException e) {
            _log.warn(e);
            // Configuration and I/O failures become unchecked IllegalStateException, while
            // malformed XML below becomes a ServerResponseException.
            throw new IllegalStateException(e.getMessage());
        } catch (SAXException e) {
            _log.warn(e);
            // The full reply text is included in the message, which helps identify which response
            // failed to parse.
            throw new ServerResponseException("Illegal xml format [" + xml + "] : " + e.getMessage());
        } catch (IOException e) {
            _log.warn(e);
            throw new IllegalStateException(e.getMessage());
        }
    }

    //
    // 引数に指定した秘密鍵をサーバーのＲＳＡ公開鍵で暗号化したバイナリデータを返却する。
    //
    private byte[] encryptKey(Key secretKey,
            String algorithm,
            Key rsaPubKey,
            String rsaPadding) throws CipherException,
            ServerResponseException {

        // The plaintext is the algorithm's prefix plus the hex form of the key bytes; for the
        // 192-bit DESede key from init that is "3DESKey=" plus 24 encoded bytes. An algorithm
        // missing from the map concatenates as the text "null".
        try {
            // 暗号化する元データ
            String format = (String)_algorithms.get(algorithm) + StringUtil.toHexCode(secretKey.getEncoded());

            // RSA暗号化するCipherインスタンスを作成
            Cipher cipher = Cipher.getInstance("RSA/NONE/" + rsaPadding, "BC");

            // RSA暗号化の準備（引数のRSA公開鍵で暗号化する）
            cipher.init(Cipher.ENCRYPT_MODE, rsaPubKey);

            // 引数の共通鍵をRSAで暗号化したバイナリデータを返却する
            return cipher.doFinal(format.getBytes());

        } catch (NoSuchAlgorithmException e) {
            // RSA works on a single block here, so the prefixed string must fit within the modulus
            // size less the OAEP overhead for doFinal to succeed.
            _log.warn(e);
            throw new CipherException("No such algorithm [" + algorithm + "] : " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            _log.warn(e);
            throw new CipherException("No such padding [" + rsaPadding + "] : " + e.getMessage());
        } catch (BadPaddingException e) {
            _log.warn(e);
            throw new CipherException("Bad padding [" + rsaPadding + "] : " + e.getMessage());
        } catch (NoSuchProviderException e) {
            _log.warn(e);
            throw new CipherException("No such provider : " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            _log.warn(e);
            throw new CipherException("Invalid data before encryption (Secret key) : " + e.getMessage());
        } catch (InvalidKeyException e) {
            _log.warn(e);
            throw new CipherException("Invalid encription key (Public key) : " + e.getMessage());
        }
    }

    //
    // ライセンスサーバーから証明書を取得して、
    // 公開鍵を含むCertificateインスタンスを返却する。
    //
    private Certificate getServerCertificate() throws IOException,
    HttpException,
    CertificateException,
    ServerResponseException {

        // リクエストの返信
        InputStream in = getResponseBodyAsStream("/license/GetCertificate");

        // サーバー公開鍵を含むサーバーの証明書
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // Parses the reply body as one X.509 certificate; CertificateFactory accepts both DER and
        // PEM encodings.
        return factory.generateCertificate(in);
    }

    //
    // ライセンスサーバーに向けてリクエストを送信し、
    // InputStreamの形でレスポンスの結果を返却する。
    //
    private InputStream getResponseBodyAsStream(String path) throws
    IOException,
    HttpException,
    ServerResponseException {

        // The cast picks the array overload, and a null array means the POST has no form body.
        return getResponseBodyAsStream(path, (NameValuePair[])null);
    }

    //
    // ライセンスサーバーに向けてリクエストを送信し、
    // InputStreamの形でレスポンスの結果を返却する。
    //
    private InputStream getResponseBodyAsStream(String path, NameValuePair[] params) throws
    IOException,
    HttpException,
    ServerResponseException {

        // Every request is a POST; the path is relative to the host configured in the constructor.
        PostMethod method = new PostMethod(path);
        // An empty parameter array is treated the same as null and sends no body.
        if (params != null && params.length > 0) {
            method.setRequestBody(params);
        }

        try {

            int status = _client.executeMethod(method);
            // Only 2xx statuses pass because the test looks at the first digit; for example 302
            // gives "3" and throws with the status text.
            if (String.valueOf(status).substring(0, 1).compareTo("2") != 0) {
                throw new ServerResponseException("HTTP status: " + String.valueOf(status) + " " + HttpStatus.getStatusText(status));
            }

            // Debug logging of the request masks the OwnerPassword value but prints all other
            // parameters in full.
            _log.debug("Request path:" + path);
            if (params != null) {
                for (int idx = 0; idx < params.length; idx++) {
                    // パスワードはログに出さない
                    if ("OwnerPassword".equals(params[idx].getName())) {
                        _log.debug("Param[" + idx + "]:" + params[idx].getName() + "=****");
                    } else {
                        _log.debug("Param[" + idx + "]:" + params[idx].toString());
                    }
                }
            }
            logCookies();

            // getResponseBodyAsString buffers the whole body inside the method object, so the
            // stream returned below reads from memory rather than from the connection released in
            // finally.
            _log.debug("ResponseBody:" + method.getResponseBodyAsString());

            InputStream in = method.getResponseBodyAsStream();
            return in;

        } finally {
            // Releases the connection on every path, including when the status check throws.
            method.releaseConnection();
        }
    }

    //
    // ライセンスサーバーに向けてリクエストを送信し、
    // Stringの形でレスポンスの結果を返却する。
    //
    private String getResponseBodyAsString(String path) {

        // Same cast as in the stream variant, to choose the array overload and send no body.
        return getResponseBodyAsString(path, (NameValuePair[])null);
    }

    //
    // ライセンスサーバーに向けてリクエストを送信し、
    // StringでＸＭＬの形の結果を返却する。
    //
    private String getResponseBodyAsString(String path, NameValuePair[] params) {

        PostMethod method = new PostMethod(path);
        if (params != null && params.length > 0) {
            method.setRequestBody(params);
        }

        try {

            // An IOException from the exchange is rethrown below as unchecked
            // IllegalStateException, which is why the request methods do not declare it.
            _client.executeMethod(method);
            _log.debug("Request path:" + path);
            if (params != null) {
                for (int idx = 0; idx < params.length; idx++) {
                    // パスワードはログに出さない
                    if ("OwnerPassword".equals(params[idx].getName())) {
                        _log.debug("Param[" + idx + "]:" + params[idx].getName() + "=****");
                    } else {
                        _log.debug("Param[" + idx + "]:" + params[idx].toString());
                    }
                }
            }
            // The body is read once for the log and again for the return value; the second read
            // comes from the method's buffered copy.
            _log.debug("ResponseBody:" + method.getResponseBodyAsString());

            String response = method.getResponseBodyAsString();
            return response;

        } catch (IOException e) {
            _log.warn(e);
            // Only the message is kept, so the original exception's type and stack trace are
            // visible only in the warn log.
            throw new IllegalStateException(e.getMessage());
        } finally {
            // The connection is released after the body has been fully read into the returned
            // String.
            method.releaseConnection();
        }
    }

    /**
     * デバッグ用
     */
    private void logCookies() {
        // Lists every cookie held in the shared client state, including those from earlier
        // requests on this instance.
        Cookie[] cookies = _client.getState().getCookies();
        for (int idx = 0; idx < cookies.length; idx++) {
            _log.debug("Cookie[" + idx + "] = " + cookies[idx].toString());
        }
    }
}
