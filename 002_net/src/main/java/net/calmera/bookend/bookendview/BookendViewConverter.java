/*
 * Turns an input file into BookendView content when the options ask for it. convert logs in to the
 * BookendView API with credentials fetched from the server. It then either runs the conversion
 * locally through the InBrowser SDK under temporary app settings or asks the API to convert the
 * file remotely. The resulting file and queue IDs are registered with the server, an API key and
 * view URL are made when a viewer URL is set, and the session is logged out. Helpers set up the
 * API client, build URLs, decide which inputs can be converted and remove PDFs left by a local
 * run.
 */
package net.calmera.bookend.bookendview;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.bookendview.api.BookendViewAPI;
import net.calmera.bookend.bookendview.api.data.ConvertContentData;
import net.calmera.bookend.bookendview.api.data.CreateApiKeyData;
import net.calmera.bookend.bookendview.api.data.LoginData;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.server.BookendHttpClient;
import net.calmera.inbrowser.sdk.InBrowserClient;
import net.calmera.inbrowser.sdk.converter.model.ConverterOption;
import net.telvirio.epub.EpubRenditionLayout;
import net.telvirio.epub.EpubUtil;
import net.telvirio.util.FileUtil;
import net.telvirio.util.StringUtil;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

public class BookendViewConverter
{
	private static Logger _log = LogManager.getLogger(BookendViewConverter.class);

	// コンテンツを変換
	public static BookendViewInfo convert( EncryptorOption encOpt, String bvContentsID ) throws Exception
	{
		// Null is returned when conversion is disabled, so callers must check for it; otherwise
		// this carries the file and queue IDs and, when a viewer URL is set, the API key and view
		// URL.
		BookendViewInfo ret = new BookendViewInfo();

		//------------------------------------------------------------
		// BookendViewコンテンツ作成可否を判定
		//------------------------------------------------------------
		if( ! encOpt.getCreateBookendView() )
		{
			return null;
		}

		_log.info("create bookend view content.");

		// サーバ情報取得
		ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(encOpt);

		//------------------------------------------------------------
		// BookendViewファイルを作成
		//------------------------------------------------------------

		// BookendViewAPI設定
		initBookendViewAPIHttpClient(serverInfo, encOpt);

		// ログイン
		BookendViewUserInfo bvUserInfo = BookendHttpClient.getBookendViewUserInfo( serverInfo );
		// Client setup must come before login; the access token from this login is used for
		// convertContent, createApiKey and the final logout.
		LoginData loginData = BookendViewAPI.login(bvUserInfo.getEmailAddress(), bvUserInfo.getPassword(), true);

		// 入力ファイル
		File inputFile = encOpt.getInput();

		// 変換
		String fileId = null;
		String queueId = null;
		BookendViewProperties bvProp = encOpt.getBookendViewProperties();
		// Kept for the SERVER path and for LOCAL runs whose publish type is neither WEB_SERVER nor
		// S3.
		SetBookendViewContentConvertType setContentUrlConvertType = SetBookendViewContentConvertType.BOOKEND_SERVER_WITH_BOOKEND_S3;

		switch(bvProp.getConvertType())
		{
		case LOCAL:
			// アプリ設定ファイル作成
			BookendViewAppProperties.create(serverInfo);
			// The settings are created before the try, and the finally runs delete even when the
			// conversion throws.
			try {

			// 変換
			String outputDirPath = bvProp.getOutputDirectoryPath();
			// Default output folder: an output of '/x/book.out' gives
			// '/x/book.out.bookendview-files'.
			if (StringUtil.isEmpty(outputDirPath)) {
				// 出力フォルダのデフォルト＝出力ファイル名+".bookendview-files"
				outputDirPath = encOpt.getOutput().getCanonicalPath() + ".bookendview-files";
			}
			File outputDir = new File(outputDirPath);

			// pdfxsのログ出力設定
			System.setProperty("pdfxs.loggingtype", "log4j");
			Configurator.setLevel("com.snowtide", Level.OFF);

			// InBrowserSDKオプション設定
			ConverterOption option = new ConverterOption();
			option.setLibGhostScript( bvProp.getGhostScriptPath() );
			option.setInputFile( inputFile.getCanonicalPath() );
			// The output directory is passed with a trailing separator.
			option.setOutputDir( outputDir.getCanonicalPath() + File.separator );
			option.setHighGraphicQuality( bvProp.isGraphicQualityEnable() );
			option.setHighTextQuality( bvProp.isTextQualityEnable() );
			option.setScramble( bvProp.getScramble() );
			option.setConvertSize( bvProp.getConvertSize() );
			option.setS3ApiKey(bvProp.getS3ApiKey());
			option.setS3SecretKey(bvProp.getS3SecretKey());
			option.setS3BucketName(bvProp.getS3BucketName());
			option.setPublishType( bvProp.getPublishType().getValue() );
			option.setAwsCloudfrontHostName(bvProp.getAwsCloudFrontHost());
			option.setAwsCloudfrontKeyID(bvProp.getAwsCloudFrontKeyID());
			option.setAwsCloudfrontPrivateKeyPath(bvProp.getAwsCloudFrontKeyPath());

			switch( bvProp.getPublishType() ) {
			case WEB_SERVER:
				setContentUrlConvertType = SetBookendViewContentConvertType.LOCAL_WITH_OWN_WEB_SERVER;
				option.setWebServerUrl(bvProp.getWebServerUrl());
				break;
			case S3:
				setContentUrlConvertType = SetBookendViewContentConvertType.LOCAL_WITH_OWN_S3;
				// With S3 publishing, the web server URL is fixed to the public S3 endpoint and
				// the configured one is not used.
				option.setWebServerUrl("https://s3.amazonaws.com");
				break;
			default:
				break;
			}

			// 変換
			InBrowserClient inBrowserClient = new InBrowserClient(bvUserInfo.getEmailAddress(), bvUserInfo.getPassword());
			// Only the file ID is taken from the result; queueId stays null on this path.
			fileId = inBrowserClient.convert(option).getFileId();

			// 変換中に作成されたPDFファイルを削除
			deleteTemporaryPDFFiles(new File(outputDir, fileId));

			} finally {
				// アプリ設定ファイル削除
				BookendViewAppProperties.delete();
			}

			break;

		case SERVER:
			// Each list is read by position as thumb, display, print (scramble: start, end), so a
			// non-null list needs at least three entries (two for scramble); e.g. DPIs [30, 150,
			// 300] give thumb 30, display 150, print 300. A null list falls back to the
			// BookendView default DPIs, and to 0 for sizes and scramble bounds.
			ArrayList<Integer> dpiArray = bvProp.getConvertDPIByArrayList();
			int thumbDpi = dpiArray != null ? dpiArray.get(0) : BookendView.DEFAULT_THUMB_DPI;
			int displayDpi = dpiArray != null ? dpiArray.get(1) : BookendView.DEFAULT_SMALL_DPI;
			int printDpi = dpiArray != null ? dpiArray.get(2) : BookendView.DEFAULT_MEDIUM_DPI;

			ArrayList<Integer> sizeArray = bvProp.getConvertSizeByArrayList();
			int thumbSize = sizeArray != null ? sizeArray.get(0) : 0;
			int displaySize = sizeArray != null ? sizeArray.get(1) : 0;
			int printSize = sizeArray != null ? sizeArray.get(2) : 0;

			ArrayList<Integer> scrambleArray = bvProp.getScrambleByArrayList();
			int scrambleStart = scrambleArray != null ? scrambleArray.get(0) : 0;
			int scrambleEnd = scrambleArray != null ? scrambleArray.get(1) : 0;

			int expiryTime = bvProp.getExpiryTime(0);
			String imageFormat = bvProp.getImageFormat();
			boolean graphicHighQuality = bvProp.isGraphicQualityEnable();
			boolean textHighQuality = bvProp.isTextQualityEnable();
			boolean finalization = bvProp.isConvertSizePerPage();
			boolean publishCloudFront = bvProp.isCloudFrontEnabled();
			String cloudFrontHost = bvProp.getCoudFrontUrl();

			ConvertContentData convertContentData = BookendViewAPI.convertContent(
					loginData.data.access_token,
					inputFile,
					thumbDpi,
					displayDpi,
					printDpi,
					thumbSize,
					displaySize,
					printSize,
					scrambleStart,
					scrambleEnd,
					expiryTime,
					imageFormat,
					textHighQuality,
					graphicHighQuality,
					finalization,
					publishCloudFront,
					cloudFrontHost);
			// The SERVER path is the only one that sets a queue ID.
			fileId = convertContentData.data.file_id;
			queueId = convertContentData.data.queue_id;
			break;
		}

		// ログ出力
		_log.info("file_id = " + fileId);
		// The IDs are logged and then registered with the server before any API key is made; for
		// LOCAL runs the queue ID is null.
		_log.info("queue_id = " + queueId);

		// BookendViewコンテンツ情報をサーバに登録
		BookendHttpClient.setBookendViewContent(serverInfo, bvContentsID, fileId, queueId, setContentUrlConvertType);

		ret.setFileId(fileId);
		ret.setQueueId(queueId);

		// The API key and view URL are made only when a viewer URL is set; otherwise ret holds
		// just the IDs.
		if( !StringUtil.isEmpty(bvProp.getViewerUrl()) )
		{
			// APIキー作成
			String baseUrl = getProtocolAndHostFromURL(bvProp.getViewerUrl());
			// The key is tied to the file ID and to only the viewer URL's scheme, host and port.
			CreateApiKeyData createApiKeyData = BookendViewAPI.createApiKey(loginData.data.access_token, fileId, baseUrl);

			// APIキーを登録
			ret.setApiKey(createApiKeyData.data.api_key);
			ret.setViewUrl(getViewUrl(bvProp.getViewerUrl(), fileId, createApiKeyData.data.api_key));
		}

		// BookendViewアプリからログアウト
		BookendViewAPI.logout(loginData.data.access_token);

		return ret;
	}

	/**
	 * HttpClientの設定などを行う
	 * @param si
	 */
	private static void initBookendViewAPIHttpClient(ServerInfo si, EncryptorOption encOpt) {
		// 接続先
		if(si.get_licenseHost().equalsIgnoreCase("trial-server.example")) {
			// Only the trial license host switches the API host; any other license host leaves the
			// API's current host as it is.
			BookendViewAPI.setServerHost("trial-viewer.example");
		}

		// https対応
		if(!encOpt.getUseSSL()) {
			// SSL is only ever turned off here, never on, so the API's earlier setting holds when
			// SSL is enabled.
			BookendViewAPI.setUseSSL(false);
		}

		// Proxy
		if (si.get_proxyHost().length() > 0) {
			// A proxy is set only when its host is non-empty, and authentication only when the
			// username is non-empty too.
			BookendViewAPI.setProxy(si.get_proxyHost(), si.get_proxyPort());
			if (si.get_proxyUsername().length() > 0) {
				BookendViewAPI.setProxyAuth(si.get_proxyUsername(), si.get_proxyPassword());
			}
		}
	}

	// URLからプロトコルとホスト名とポート番号だけを抜き出す
	public static String getProtocolAndHostFromURL(String urlString) throws MalformedURLException
	{
		URL tempUrl = new URL(urlString);
		String tempUrl2 = tempUrl.getProtocol() + "://" + tempUrl.getHost();

		if(tempUrl.getPort() > 0)
		{
			tempUrl2 += (":" + tempUrl.getPort());
		}

		return tempUrl2;
	}

	// BookendViewが表示するためのURLを作成
	public static String getViewUrl(String viewerUrl, String fileId, String apiKey)
	{
		// Values are appended as given, e.g. viewer 'V', file 'F' and key 'K' give 'V?id=F&key=K'.
		return viewerUrl + "?id=" + fileId + "&key=" + apiKey;
	}

	/**
	 * コンテンツがBookendViewで変換可能かどうかを返す
	 * @param fileType
	 * @param inputFile
	 * @return
	 * @throws Exception
	 */
	public static boolean isConvertable(int fileType, File inputFile) throws Exception
	{
		// PDF and the three Office types always qualify; EPUB qualifies only with a fixed layout,
		// and every other type returns false.
		switch( fileType )
		{
		case ContentsFileType.TYPE_PDF:
		case ContentsFileType.TYPE_DOCX:
		case ContentsFileType.TYPE_XLSX:
		case ContentsFileType.TYPE_PPTX:
			return true;

		case ContentsFileType.TYPE_EPUB:
			// 固定レイアウトのみ変換可能
			EpubRenditionLayout rl= EpubUtil.getRenditionLayout(inputFile);
			switch( rl )
			{
			case FixedLayout:
				return true;
			case Reflowable:
				return false;
			// Any layout other than FixedLayout counts as not convertible.
			default:
				return false;
			}
		}
		return false;
	}

	private static void deleteTemporaryPDFFiles(File inputDir) {
		// A null or missing directory is ignored; the extension is matched with its dot and
		// without regard to case, so 'a.PDF' is removed, and a failed delete is not reported.
		if (inputDir != null && inputDir.exists())
		{
			for (File temp : FileUtil.listFilesRecursive(inputDir)) {
				String ext = FileUtil.getFileExtension(temp.getAbsolutePath());
				if (ext != null && ext.compareToIgnoreCase(".pdf") == 0)
				{
					temp.delete();
				}
			}
		}
	}
}
