/*
 * Holds every setting for one encryption run as a mutable bag of fields: input, output and
 * temporary files, thumbnail and cover images, book metadata, the protection-layer overlay,
 * copy/print/edit values, license-server and proxy connection data, EPUB, PPDF and Office-template
 * settings, full-text search index upload settings, and four social DRM option objects. Callers
 * fill it through setters and read it back through getters. Each setter stores its argument as
 * given, except setPageNumber, which splits a comma string into a list. The constructor seeds the
 * EPUB target set, and every other field starts at its declared default.
 */
package net.calmera.bookend;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import net.calmera.bookend.bookendview.BookendViewProperties;
import net.calmera.bookend.epub.EpubEncryptType;
import net.calmera.bookend.epub.EpubTargetElement;
import net.calmera.bookend.socialdrm.SocialDRMContentInfo;
import net.calmera.bookend.socialdrm.SocialDRMEmbedOption;
import net.calmera.bookend.socialdrm.SocialDRMInitOption;
import net.calmera.bookend.socialdrm.SocialDRMUpdateOption;

/**
 * Encryptorのオプション設定用クラス
 */
public class EncryptorOption {
	/**
	 * Starts at 0 and is stored without any range check, so any int the caller passes is kept.
	 */
	private int _fileType = 0;
	/**
	 * Stays null until set, unlike most of the metadata strings below, which start as "".
	 */
	private String _fileExt = null;
	/**
	 * Input and output both stay null until set, so a reader must not assume a file is present.
	 */
	private File _input = null;
	private File _output = null;
	private File _thumb = null;			// サムネイル画像ファイル
	private File _thumbsDir;		// サムネイル画像ファイル保存ディレクトリ
	/**
	 * Defaults to 300. setThumbsMaxPixel accepts any int, including 0 or a negative value.
	 */
	private int _thumbsMaxPixel = 300;	// サムネイル画像の最大ピクセル数
	/**
	 * The two temporary files have no default and stay null until set.
	 */
	private File _tmpFile1;
	private File _tmpFile2;
	/**
	 * Starts as "" so getDistributorInfo returns an empty string, not null, when it was never set.
	 */
	private String _distributorInfo = "";
	private File _contentsList = null;
	private File _coverBaseImgFile = null;	// 表紙に使用するイメージファイル
	private String _thumbStrFontName = null;	// サムネイル上に表示される文字のフォント名
	private Color _thumbStrColor = null;		// サムネイル上に表示される文字の色
	/**
	 * The viewer type and the two font files start as null, not "", so unset checks differ from
	 * those for the text fields.
	 */
	private String _viewerType = null;	// viewerタイプ
	private File _fontIPAexGothic = null;
	private File _fontIPAexMincho = null;
	/**
	 * Title, author, their kana forms, keywords and distributor fields all start as "", so their
	 * getters never return null unless a caller stores null.
	 */
	private String _title = "";
	private String _title_kana = "";
	private String _author = "";
	private String _author_kana = "";
	private String _keywords = "";
	private String _dist_name = "";
	private String _dist_url = "";
	private String _orgFileName = "";
	/**
	 * The five free-input search values each default to "" and are stored exactly as given.
	 */
	private String _search_index_param1 = "";// 自由入力値1
	private String _search_index_param2 = "";// 自由入力値2
	private String _search_index_param3 = "";// 自由入力値3
	private String _search_index_param4 = "";// 自由入力値4
	private String _search_index_param5 = "";// 自由入力値5
	/**
	 * The three flags below all start false.
	 */
	private boolean _leaveTmpFile = false;
	private boolean _debug = false;
	private boolean _useSSL = false;
	private String _jsDir = "";
	/**
	 * Starts at ENCTYPE_INVALID (0). The constants share values: AES and KRPDF are both 1, and XOR
	 * and KRPDFX are both 2. The stored int therefore cannot tell which name of a pair was used.
	 */
	private int _encType = ENCTYPE_INVALID;
	private String _domain = "";		// ドメイン名。ドメインロックをかける場合に指定
	/**
	 * Defaults to "text", paired with the default message on the next line. setLayerType stores
	 * any string without checking it against "text", "image" or "pdf".
	 */
	private String _layertype = "text";	// レイヤータイプ["text", "image", "pdf"]
	private String _layertextmsg = "This page is protected.";	// "text"タイプ時に表示するメッセージ
	/**
	 * The image and PDF paths start as "", so an unset path reads as an empty string.
	 */
	private String _layerimgpath = "";			// "image"タイプ時の画像ファイルのパス
	private String _layerpdfpath = "";			// "pdf"タイプ時のPDFファイルのパス
	private boolean _isAllPage = false;			// 全ページに対してレイヤーを表示するか
	/**
	 * Starts empty. setPageNumber replaces this whole list instead of appending to it.
	 */
	private ArrayList<String> _pagenumber = new ArrayList<String>();	// ページ指定 [1, 2, 3, 4 など]
	private boolean _lightweightLayer = false;		// 軽量レイヤー
	/**
	 * Defaults to 100 and is stored without any bounds check.
	 */
	private int _dummy_text_num = 100;	// ダミーテキスト数
	/**
	 * The copy, print and edit values all default to 0 and are kept exactly as passed.
	 */
	private int _copy = 0;
	private int _print = 0;
	private int _edit = 0;
	private String _ownerPassword = null;
	/**
	 * Defaults to KREPUB_AES_128 until setEpubEncryptType replaces it, and null is accepted.
	 */
	private EpubEncryptType _epubEncryptType = EpubEncryptType.KREPUB_AES_128;
	private File _targetFile = null;
	private String _progressiveUrl;
	/**
	 * Defaults to 0.
	 */
	private int _epubMaxHeightMM = 0;
	/**
	 * Declared without an initializer. The constructor creates and fills it, so it is never null
	 * after construction.
	 */
	private HashSet<EpubTargetElement> _epubTargetElements;
	private boolean _optimizeEpub = false;
	private File _firefoxFile = null;
	private File _mediaDataFile = null;	// メタデータとして埋め込むデータが格納されているファイル
	/**
	 * Defaults to 0.
	 */
	private int _distType = 0;	// 配信方式
	private String _licenseHost = "";		// ライセンスサーバーのホスト名
	private int _licensePort = 0;			// ライセンスサーバーのポート番号
	private String _licenseServer;		// ライセンスサーバーURL
	private String _proxyHost = "";			// プロキシ設定
	private int _proxyPort = 0;				// プロキシ設定
	/**
	 * The user ID, password, API key and web site host have no initializer and stay null until
	 * set.
	 */
	private String _userid;
	private String _password;
	private String _apikey;
	private String _webSiteHost;
	private boolean _product = false;
	private String _proxyUsername = "";
	private String _proxyPassword = "";
	/**
	 * Key and key ID stay null until set.
	 */
	private String _key;
	private String _keyID;
	/**
	 * Price plan and owner ID both default to 0.
	 */
	private int _pricePlan = 0;		// 料金プラン
	private int _ownerID = 0;		// ライセンス所有情報
	private boolean _ppdf = false;	// PPDFの作成の有効・無効
	private File _logoImgFile = null;	// ライセンス表示に表示するロゴ
	/**
	 * Defaults to false.
	 */
	private boolean _ppdfEnableCopyNum = false;
	// PPDFのイメージ上に表示されるメッセージ(英語、日本語)
	private HashMap<String, String> _ppdfMsg1 = new HashMap<String, String>();
	/**
	 * Like _ppdfMsg1, this map holds at most two entries, under the keys "jp" and "en". Each key's
	 * setter overwrites the earlier value.
	 */
	private HashMap<String, String> _ppdfMsg2 = new HashMap<String, String>();
	/**
	 * The three Office template files stay null until set.
	 */
	private File _docx_template;
	private File _xlsx_template;
	private File _pptx_template;
	private boolean _deny_embedded_object = false;	// オブジェクト埋め込みを禁じるかの設定
	private String _embed_license_server;		// 埋め込み用ライセンスサーバー
	private boolean _create_bookend_view = false;	// Bookend Viewを生成するかの設定
	private BookendViewProperties _bookend_view_prop = null;
	/**
	 * The four social DRM objects are independent references, each null until its own setter is
	 * called.
	 */
	private SocialDRMInitOption _social_drm_init_option = null;
	private SocialDRMContentInfo _social_drm_content_info = null;
	private SocialDRMEmbedOption _social_drm_embed_option = null;
	private SocialDRMUpdateOption _social_drm_update_option = null;
	private boolean _create_search_index = false;	// 全文検索インデックスファイルを生成するかの設定
	private boolean _remove_rt = false;			// 全文検索インデックスからルビを除去するかの設定
	/**
	 * Defaults to true. Apart from _uploadContents, it is the only flag in this class that starts
	 * enabled.
	 */
	private boolean _use_open_search_proxy = true;	// OpenSearchプロキシを使うかの設定
	private boolean _create_text_embed = false;		// テキストをコンテンツに埋め込むかの設定
	/**
	 * The four upload settings (URL, access key, secret key, index name) all stay null until set.
	 */
	private String _es_url;					// アップロード先のURL
	private String _es_access_key;			// アップロード先のアクセスキー
	private String _es_secret_key;			// アップロード先の秘密鍵
	private String _es_index_name;			// アップロード先のインデックス名
	/**
	 * Defaults to 150 and is stored without validation.
	 */
	private int _epub_image_dpi = 150;		// epub変換時に画像化する場合の画像解像度
	private boolean _uploadContents = true;							//コンテンツアップロードの有無
	private boolean _uploadAllPageThumbnails = false;				//サムネイルアップロードの有無
	/**
	 * Defaults to OUTPUT_TYPE_LOG (1).
	 */
	private int _outputType = OUTPUT_TYPE_LOG;			//標準出力形式
	private String _subCommand;
	
	/** 暗号化指定なし */
	public static final int ENCTYPE_INVALID    = 0;
	/** AES暗号化指定 */
	public static final int ENCTYPE_AES         = 1;
	/** XOR暗号化指定 */
	public static final int ENCTYPE_XOR         = 2;
	/** KRPDF暗号化指定 */
	public static final int ENCTYPE_KRPDF        = 1;
	/** KRPDFX暗号化指定 */
	public static final int ENCTYPE_KRPDFX        = 2;

	/** 標準出力形式 ログ出力 */
	public static final int OUTPUT_TYPE_LOG = 1;
	/** 標準出力形式 JSON */
	public static final int OUTPUT_TYPE_JSON = 2;

	
	/** コンストラクタ */
	public EncryptorOption() {
		// EPUBの暗号化対象はデフォルトでXHTMLと画像
		this._epubTargetElements = new HashSet<EpubTargetElement>();
		// XHTML and IMAGE are added here. No setter replaces this set, so it can only be changed
		// by mutating the set that getEpubTargetElement returns.
		this._epubTargetElements.add(EpubTargetElement.XHTML);
		this._epubTargetElements.add(EpubTargetElement.IMAGE);
	}
	
	public void setFileType(int fileType) {
		this._fileType = fileType;
	}
	public int getFileType() {
		return this._fileType;
	}
	
	public void setFileExt(String fileExt) {
		this._fileExt = fileExt;
	}
	public String getFileExt() {
		return this._fileExt;
	}
	
	public void setInput(File input) {
		this._input = input;
	}
	public File getInput() {
		return this._input;
	}
	
	public void setOutput(File output) {
		this._output = output;
	}
	public File getOutput() {
		return this._output;
	}

	public void setThumb(File thumb) {
		this._thumb = thumb;
	}
	public File getThumb() {
		return this._thumb;
	}
	
	public void setThumbsDir(File thumbsDir) {
		this._thumbsDir = thumbsDir;
	}
	public File getThumbsDir() {
		return this._thumbsDir;
	}

	public void setThumbsMaxPixel(int thumbsMaxPixel) {
		this._thumbsMaxPixel = thumbsMaxPixel;
	}
	public int getThumbsMaxPixel() {
		return _thumbsMaxPixel;
	}
	
	public void setTmpFile1(File tmpFile1) {
		this._tmpFile1 = tmpFile1;
	}
	public File getTmpFile1() {
		return this._tmpFile1;
	}
	
	public void setTmpFile2(File tmpFile2) {
		this._tmpFile2 = tmpFile2;
	}
	public File getTmpFile2() {
		return this._tmpFile2;
	}
	
	public void setCoverBaseImageFile(File coverBaseImageFile) {
		this._coverBaseImgFile = coverBaseImageFile;
	}
	public File getCoverBaseImageFile() {
		return this._coverBaseImgFile;
	}
	
	public void setThumbStrFontName(String thumbStrFontName) {
		this._thumbStrFontName = thumbStrFontName;
	}
	public String getThumbStrFontName() {
		return this._thumbStrFontName;
	}
	
	public void setThumbStrColor(Color color) {
		this._thumbStrColor = color;
	}
	public Color getThumbStrColor() {
		return this._thumbStrColor;
	}
	
	public void setPpdf(boolean ppdf) {
		this._ppdf = ppdf;
	}
	public boolean getPpdf() {
		return this._ppdf;
	}
	
	public void setLogoImageFile(File logoImageFile) {
		this._logoImgFile = logoImageFile;
	}
	public File getLogoImageFile() {
		return this._logoImgFile;
	}
	
	public void setPpdfEnableCopyNum(boolean ppdfEnableCopyNum) {
		this._ppdfEnableCopyNum = ppdfEnableCopyNum;
	}
	public boolean getPpdfEnableCopyNum() {
		return this._ppdfEnableCopyNum;
	}
	
	public void setPpdfMsg1_jp(String msg) {
		// Stores under the "jp" key, replacing any earlier value. Passing null stores a null value
		// under that key.
		this._ppdfMsg1.put("jp", msg);
	}
	public String getPpdfMsg1_jp() {
		// Returns null when setPpdfMsg1_jp was never called, because the map starts empty.
		return this._ppdfMsg1.get("jp");
	}
	
	public void setPpdfMsg1_en(String msg) {
		this._ppdfMsg1.put("en", msg);
	}
	public String getPpdfMsg1_en() {
		// Returns null until setPpdfMsg1_en has been called.
		return this._ppdfMsg1.get("en");
	}
	
	public void setPpdfMsg2_jp(String msg) {
		this._ppdfMsg2.put("jp", msg);
	}
	public String getPpdfMsg2_jp() {
		// Returns null until setPpdfMsg2_jp has been called.
		return this._ppdfMsg2.get("jp");
	}
	
	public void setPpdfMsg2_en(String msg) {
		this._ppdfMsg2.put("en", msg);
	}
	public String getPpdfMsg2_en() {
		// Returns null until setPpdfMsg2_en has been called.
		return this._ppdfMsg2.get("en");
	}
	
	public void setContentsList(File contentsList) {
		this._contentsList = contentsList;
	}
	public File getContentsList() {
		return this._contentsList;
	}
	
	public void setDomain(String domain) {
		this._domain = domain;
	}
	public String getDomain() {
		return this._domain;
	}
	
	public void setDistributorInfo(String distributorInfo) {
		this._distributorInfo = distributorInfo;
	}
	public String getDistributorInfo() {
		return this._distributorInfo;
	}
	
	public void setTitle(String title) {
		this._title = title;
	}
	public String getTitle() {
		return this._title;
	}
	
	public void setTitleKana(String titleKana) {
		this._title_kana = titleKana;
	}
	public String getTitleKana() {
		return this._title_kana;
	}
	public void setAuthor(String author) {
		this._author = author;
	}
	public String getAuthor() {
		return this._author;
	}
	
	public void setAuthorKana(String authorKana) {
		this._author_kana = authorKana;
	}
	public String getAuthorKana() {
		return this._author_kana;
	}
	
	public void setKeywords(String keywords) {
		this._keywords = keywords;
	}
	public String getKeywords() {
		return this._keywords;
	}
	
	public void setDistributorName(String distributorName) {
		this._dist_name = distributorName;
	}
	public String getDistributorName() {
		return this._dist_name;
	}
	
	public void setDistributorURL(String distributorURL) {
		this._dist_url = distributorURL;
	}
	public String getDistributorURL() {
		return this._dist_url;
	}
	
	/**
	 * Defaults to "" when never set.
	 */
	public void setOrgFileName(String orgFileName) {
		this._orgFileName = orgFileName;
	}	
	public String getOrgFileName() {
		return this._orgFileName;
	}

	public void setSearchIndexParam1(String searchIndexParam1) {
		this._search_index_param1 = searchIndexParam1;
	}	
	public String getSearchIndexParam1() {
		return this._search_index_param1;
	}

	public void setSearchIndexParam2(String searchIndexParam2) {
		this._search_index_param2 = searchIndexParam2;
	}	
	public String getSearchIndexParam2() {
		return this._search_index_param2;
	}

	public void setSearchIndexParam3(String searchIndexParam3) {
		this._search_index_param3 = searchIndexParam3;
	}	
	public String getSearchIndexParam3() {
		return this._search_index_param3;
	}

	public void setSearchIndexParam4(String searchIndexParam4) {
		this._search_index_param4 = searchIndexParam4;
	}	
	public String getSearchIndexParam4() {
		return this._search_index_param4;
	}

	public void setSearchIndexParam5(String searchIndexParam5) {
		this._search_index_param5 = searchIndexParam5;
	}	
	public String getSearchIndexParam5() {
		return this._search_index_param5;
	}
	
	public void setViewerType(String viewerType) {
		this._viewerType = viewerType;
	}
	public String getViewerType() {
		return this._viewerType;
	}
	
	public void setFontIPAexGothic(File fontIPAexGothic) {
		this._fontIPAexGothic = fontIPAexGothic;
	}
	public File getFontIPAexGothic() {
		return this._fontIPAexGothic;
	}
	
	public void setFontIPAexMincho(File fontIPAexMincho) {
		this._fontIPAexMincho = fontIPAexMincho;
	}
	public File getFontIPAexMincho() {
		return this._fontIPAexMincho;
	}
	
	/**
	 * Returns 0 unless setCopy was called, and the value is returned exactly as stored.
	 */
	public int getCopy() {
		return this._copy;
	}
	public void setCopy(int copy) {
		this._copy = copy;
	}
	
	public void setPrint(int print) {
		this._print = print;
	}
	public int getPrint() {
		return this._print;
	}
	
	public void setEdit(int edit) {
		this._edit = edit;
	}
	public int getEdit() {
		return this._edit;
	}
	
	/**
	 * Stored as given, and null stays the default.
	 */
	public void setOwnerPassword(String ownerPassword) {
		this._ownerPassword = ownerPassword;
	}
	public String getOwnerPassword() {
		return this._ownerPassword;
	}
	
	public void setLeaveTmpFile(boolean leaveTmpFile) {
		this._leaveTmpFile = leaveTmpFile;
	}
	public boolean getLeaveTmpFile() {
		return this._leaveTmpFile;
	}
	
	public void setDebug(boolean debug) {
		this._debug = debug;
	}
	public boolean getDebug() {
		return this._debug;
	}
	
	public void setJsDir(String jsDir) {
		this._jsDir = jsDir;
	}
	public String getJsDir() {
		return this._jsDir;
	}
	
	/**
	 * No check is made against the expected layer types, so an unknown string is kept as is.
	 */
	public void setLayerType(String layerType) {
		this._layertype = layerType;
	}
	public String getLayerType() {
		return this._layertype;
	}
	
	public void setLayerTextMsg(String layerTextMsg) {
		this._layertextmsg = layerTextMsg;
	}
	public String getLayerTextMsg() {
		return this._layertextmsg;
	}
	
	public void setLayerImagePath(String layerImagePath) {
		this._layerimgpath = layerImagePath;
	}
	public String getLayerImagePath() {
		return this._layerimgpath;
	}
	
	public void setLayerPDFPath(String layerPDFPath) {
		this._layerpdfpath = layerPDFPath;
	}
	public String getLayerPDFPath() {
		return this._layerpdfpath;
	}
	
	/**
	 * Defaults to false.
	 */
	public void setIsAllPage(boolean isAllPage) {
		this._isAllPage = isAllPage;
	}	
	public boolean getIsAllPage() {
		return this._isAllPage;
	}
	
	public void setPageNumber(String pageNumber) throws IllegalArgumentException {
		// Builds a new list from the string and drops the old one. A null argument throws
		// NullPointerException inside split, and the field keeps its previous list.
		this._pagenumber = analysisPageNumber(pageNumber);
	}	
	public ArrayList<String> getPageNumber() {
		// Returns the field's own list, not a copy, so a caller that changes it also changes this
		// object's page list.
		return this._pagenumber;
	}
	
	/**
	 * "1, 2, 3, 4"や"1-4, 8"といった文字列をコンマ区切りでリスト格納
	 * @param pageNumber 指定ページ文字列 "1, 2, 3, 4"
	 * @return ArrayList<String>
	 * @throws IllegalArgumentException
	 */
	private ArrayList<String> analysisPageNumber(String pageNumber)
					 throws IllegalArgumentException {
		// Builds the result from scratch on each call, so the previous contents are never merged
		// in.
		ArrayList<String> rtnList = new ArrayList<>();
		// Splits on commas only, with no trimming and no range expansion. "1-4, 8" gives ["1-4", "
		// 8"], "1,2," gives ["1", "2"] because trailing empty pieces are dropped, ",," gives an
		// empty list, and "" gives [""].
		String[] pieces = pageNumber.split(",");
		// Copies the pieces in their original order and keeps duplicates, so "2,2" yields two "2"
		// entries.
		for (int i=0; i<pieces.length; i++) {
			rtnList.add(pieces[i]);
		}
		return rtnList;
	}
	
	public void setLightweightLayer(boolean lightweight) {
		this._lightweightLayer = lightweight;
	}
	public boolean getLightweightLayer() {
		return this._lightweightLayer;
	}
	
	/**
	 * Stored without validation, and the default stays 100 until called.
	 */
	public void setDummyTextNum(int dummyTextNum) {
		this._dummy_text_num = dummyTextNum;
	}
	public int getDummyTextNum() {
		return this._dummy_text_num;
	}
	
	public void setUseSSL(boolean useSSL) {
		this._useSSL = useSSL;
	}
	public boolean getUseSSL() {
		return this._useSSL;
	}
	
	public String getLicenseHost() {
		return this._licenseHost;
	}
	public void setLicenseHost(String licenseHost) {
		this._licenseHost = licenseHost;
	}
	
	public int getLicensePort() {
		return this._licensePort;
	}
	public void setLicensePort(int licensePort) {
		this._licensePort = licensePort;
	}
	
	/**
	 * Returns null unless setLicenseServer was called, unlike getLicenseHost, which returns "" by
	 * default.
	 */
	public String getLicenseServer() {
		return this._licenseServer;
	}
	public void setLicenseServer(String licenseServer) {
		this._licenseServer = licenseServer;
	}
	
	public String getProxyHost() {
		return _proxyHost;
	}
	public void setProxyHost(String proxyHost) {
		this._proxyHost = proxyHost;
	}
	
	public int getProxyPort() {
		return _proxyPort;
	}
	public void setProxyPort(int proxyPort) {
		this._proxyPort = proxyPort;
	}
	
	public String getUserID() {
		return _userid;
	}
	public void setUserID(String userid) {
		this._userid = userid;
	}
	
	/**
	 * Returns null when never set.
	 */
	public String getPassword() {
		return _password;
	}
	public void setPassword(String password) {
		this._password = password;
	}
	
	public String getApiKey() {
		return _apikey;
	}
	public void setApiKey(String apikey) {
		this._apikey = apikey;
	}
	
	public String getWebSiteHost() {
		return _webSiteHost;
	}
	public void setWebSiteHost(String webSiteHost) {
		this._webSiteHost = webSiteHost;
	}
	
	public void setProduct(boolean product) {
		 this._product = product;
	}
	public boolean getProduct() {
		return this._product;
	}

	public String getProxyUsername() {
		return _proxyUsername;
	}
	public void setProxyUsername(String proxyUsername) {
		this._proxyUsername = proxyUsername;
	}

	public String getProxyPassword() {
		return _proxyPassword;
	}
	public void setProxyPassword(String proxyPassword) {
		this._proxyPassword = proxyPassword;
	}
	
	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		this._key = key;
	}

	public String getKeyID() {
		return _keyID;
	}

	public void setKeyID(String keyID) {
		this._keyID = keyID;
	}

	public int getPricePlan() {
		return _pricePlan;
	}
	public void setPricePlan(int pricePlan) {
		this._pricePlan = pricePlan;
	}

	public int getOwnerID() {
		return _ownerID;
	}

	public void setOwnerID(int ownerID) {
		this._ownerID = ownerID;
	}
	
	/**
	 * Returns ENCTYPE_INVALID (0) when setEncType was never called.
	 */
	public int getEncType() {
		return _encType;
	}
	public void setEncType(int encType) {
		this._encType = encType;
	}
	
	public EpubEncryptType getEpubEncryptType() {
		return _epubEncryptType;
	}
	public void setEpubEncryptType(EpubEncryptType epubEncryptType) {
		this._epubEncryptType = epubEncryptType;
	}

	public File getTargetFile() {
		return _targetFile;
	}

	public void setTargetFile(File targetFile) {
		this._targetFile = targetFile;
	}
	
	public int getEpubMaxHeightMM() {
		return _epubMaxHeightMM;
	}
	
	public void setEpubMaxHeightMM(int epubMaxHeightMM) {
		this._epubMaxHeightMM = epubMaxHeightMM;
	}
	
	public HashSet<EpubTargetElement> getEpubTargetElement() {
		// Returns the live set created in the constructor, so adding or removing elements here
		// changes what this option object holds.
		return _epubTargetElements;
	}

	public boolean getOptimizeEpub() {
		return _optimizeEpub;
	}

	public void setOptimizeEpub(boolean optimizeEpub) {
		this._optimizeEpub = optimizeEpub;
	}
	
	public File getFirefoxFile() {
		return _firefoxFile;
	}

	public void setFirefoxFile(File firefoxFile) {
		this._firefoxFile = firefoxFile;
	}

	public String getProgressiveUrl() {
		return _progressiveUrl;
	}

	public void setProgressiveUrl(String progressiveUrl) {
		this._progressiveUrl = progressiveUrl;
	}
	
	public File getMediaDataFile() {
		return _mediaDataFile;
	}

	public void setMediaDataFile(File mediaDataFile) {
		this._mediaDataFile = mediaDataFile;
	}

	public int getDistType() {
		return _distType;
	}

	/**
	 * Stored without checking it against any set of known values.
	 */
	public void setDistType(int distType) {
		this._distType = distType;
	}

	public File getDocxTemplate() {
		return _docx_template;
	}
	
	public void setDocxTemplate(File template) {
		this._docx_template = template;
	}
	
	public File getXlsxTemplate() {
		return _xlsx_template;
	}
	
	public void setXlsxTemplate(File template) {
		this._xlsx_template = template;
	}
	
	public File getPptxTemplate() {
		return _pptx_template;
	}
	
	public void setPptxTemplate(File template) {
		this._pptx_template = template;
	}

	public boolean getDenyEmbeddedObject() {
		return _deny_embedded_object;
	}

	/**
	 * Defaults to false.
	 */
	public void setDenyEmbeddedObject(boolean deny_embedded_object) {
		this._deny_embedded_object = deny_embedded_object;
	}

	public String getEmbedLicenseServer() {
		return _embed_license_server;
	}

	public void setEmbedLicenseServer(String embed_license_server) {
		this._embed_license_server = embed_license_server;
	}
	
	public boolean getCreateSearchIndex() {
		return _create_search_index;
	}

	public void setCreateSearchIndex(boolean createSearchIndex) {
		this._create_search_index = createSearchIndex;
	}
	
	public boolean getRemoveRt() {
		return _remove_rt;
	}

	public void setRemoveRt(boolean removeRt) {
		this._remove_rt = removeRt;
	}
	
	public boolean getUseOpenSearchProxy() {
		// Returns true unless it was explicitly set to false.
		return _use_open_search_proxy;
	}

	public void setUseOpenSearchProxy(boolean use_open_search_proxy) {
		this._use_open_search_proxy = use_open_search_proxy;
	}
	
	public boolean getCreateTextEmbed() {
		return _create_text_embed;
	}

	public void setCreateTextEmbed(boolean createTextEmbed) {
		this._create_text_embed = createTextEmbed;
	}

	public String getEsUrl() {
		return _es_url;
	}

	public void setEsUrl(String esUrl) {
		this._es_url = esUrl;
	}

	/**
	 * The access key and secret key getters return null until set.
	 */
	public String getEsAccessKey() {
		return _es_access_key;
	}

	public void setEsAccessKey(String esAccessKey) {
		this._es_access_key = esAccessKey;
	}

	public String getEsSecretKey() {
		return _es_secret_key;
	}

	public void setEsSecretKey(String esSecretKey) {
		this._es_secret_key = esSecretKey;
	}

	public String getEsIndexName() {
		return _es_index_name;
	}

	public void setEsIndexName(String esIndexName) {
		this._es_index_name = esIndexName;
	}
	
	public int getEpubImageDpi() {
		// Returns 150 by default.
		return _epub_image_dpi;
	}

	public void setEpubImageDpi(int epubImageDpi) {
		this._epub_image_dpi = epubImageDpi;
	}
	
	public boolean getUploadContents() {
		// Returns true unless it was explicitly set to false.
		return _uploadContents;
	}

	public void setUploadContents(boolean _uploadContents) {
		// The parameter has the same name as the field, so "this." is needed to assign the field
		// rather than the parameter.
		this._uploadContents = _uploadContents;
	}

	public boolean getUploadAllPageThumbnails() {
		return _uploadAllPageThumbnails;
	}

	public void setUploadAllPageThumbnails(boolean _uploadAllPageThumbnails) {
		// The parameter shadows the field here too, and "this." selects the field.
		this._uploadAllPageThumbnails = _uploadAllPageThumbnails;
	}
	
	public int getOutputType() {
		return this._outputType;
	}
	
	/**
	 * 標準出力形式を設定
	 * @param outputType OUTPUT_TYPE_LOG|OUTPUT_TYPE_JSON
	 */
	public void setOutputType(int outputType) {
		// Expects OUTPUT_TYPE_LOG or OUTPUT_TYPE_JSON, but any int is stored unchecked.
		this._outputType = outputType;
	}

	public String getSubCommand() {
		return _subCommand;
	}

	public void setSubCommand(String _subCommand) {
		// The parameter shadows the field, so the "this." qualifier is needed for the assignment.
		this._subCommand = _subCommand;
	}
	
	public boolean getCreateBookendView() {
		return _create_bookend_view;
	}
	
	public void setCreateBookendView(boolean create_bookend_view) {
		this._create_bookend_view = create_bookend_view;
	}
	
	public BookendViewProperties getBookendViewProperties() {
		return _bookend_view_prop;
	}
	
	public void setBookendViewProperties(BookendViewProperties prop) {
		// Stores the reference as given, and passing null clears it.
		this._bookend_view_prop = prop;
	}
	
	public void setSocialDRMInitOption(SocialDRMInitOption option) {
		// Replaces any earlier init option, and null is accepted.
		this._social_drm_init_option = option;
	}
	
	public SocialDRMInitOption getSocialDRMInitOption() {
		return this._social_drm_init_option;	
	}
	
	public void setSocialDRMContentInfo(SocialDRMContentInfo option) {
		// Replaces any earlier content info, and null is accepted.
		this._social_drm_content_info = option;
	}
	
	public SocialDRMContentInfo getSocialDRMContentInfo() {
		return this._social_drm_content_info;	
	}
	
	public void setSocialDRMEmbedOption(SocialDRMEmbedOption option) {
		// Replaces any earlier embed option, and null is accepted.
		this._social_drm_embed_option = option;
	}
	
	public SocialDRMEmbedOption getSocialDRMEmbedOption() {
		return this._social_drm_embed_option;	
	}
	
	public void setSocialDRMUpdateOption(SocialDRMUpdateOption option) {
		// Replaces any earlier update option, and null is accepted.
		this._social_drm_update_option = option;
	}
	
	public SocialDRMUpdateOption getSocialDRMUpdateOption() {
		return this._social_drm_update_option;	
	}
}
