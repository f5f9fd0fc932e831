/*
 * Holds the tool's command-line option names as string constants and turns a name into its switch
 * form. Each constant is the bare option text with no hyphens. strWithHyphen adds one hyphen for a
 * one-character name and two for any longer one, so callers build the switch text from a single
 * constant. The class keeps no state: every field is a static final string and the one method is
 * static.
 */
package net.calmera.bookend;

public class OptionName {
	/**
	 * OPT_HELP, OPT_INPUT and OPT_OUTPUT are the only one-character names here, so strWithHyphen
	 * renders them as -h, -i and -o. Every other constant gets the double-hyphen form.
	 */
	public static final String OPT_HELP = "h";
	/**
	 * This is only the option name. The command words themselves are the OPT_CMD_*_STR strings in
	 * OptionValue, each with a like-named int code there.
	 */
	public static final String OPT_CMD = "cmd";
	public static final String OPT_FILE_TYPE = "file-type";
	public static final String OPT_INPUT = "i";
	public static final String OPT_OUTPUT = "o";
	public static final String OPT_THUMB ="thumb";
	public static final String OPT_TMP1 = "tmp1";
	public static final String OPT_TMP2 = "tmp2";
	
	public static final String OPT_FONT_NAME = "font-name";
	public static final String OPT_THUMB_STR_COLOR = "thumb-str-color";
	public static final String OPT_COVER_BASE_IMAGE = "cover-base-image";
	/**
	 * OptionValue.DEFAULT_PARAM_PROP_FILE_NAME holds a default file name with the same stem as
	 * this option.
	 */
	public static final String OPT_PARAM_PROP_FILE = "param-prop-file";
	public static final String OPT_RES_DIR = "res-dir";
	public static final String OPT_DISTRIBUTOR_INFO = "dinfo";
	public static final String OPT_CONTENTS_LIST = "contents-list";
	public static final String OPT_TITLE = "title";
	public static final String OPT_TITLE_KANA = "title-kana";
	public static final String OPT_AUTHOR = "author";
	public static final String OPT_AUTHOR_KANA = "author-kana";
	public static final String OPT_KEYWORDS = "keywords";
	public static final String OPT_DIST_NAME = "dist-name";
	public static final String OPT_DIST_URL = "dist-url";
	/**
	 * The option text is org-file-name, with a hyphen between file and name that the constant's
	 * name does not show.
	 */
	public static final String OPT_ORG_FILENAME = "org-file-name";
	public static final String OPT_VIEWER_TYPE = "viewer-type";
	public static final String OPT_SEARCH_INDEX_PARAM1 = "search-index-param1";
	public static final String OPT_SEARCH_INDEX_PARAM2 = "search-index-param2";
	public static final String OPT_SEARCH_INDEX_PARAM3 = "search-index-param3";
	public static final String OPT_SEARCH_INDEX_PARAM4 = "search-index-param4";
	public static final String OPT_SEARCH_INDEX_PARAM5 = "search-index-param5";
	public static final String OPT_ENC_TYPE = "enc-type";
	public static final String OPT_EPUB_ENC_TYPE = "epub-enc-type";
	
	// bookend method info
	public static final String OPT_DOMAIN = "domain";
	public static final String OPT_COPY = "copy";
	public static final String OPT_PRINT = "print";
	public static final String OPT_EDIT = "edit";
	/**
	 * layer-type is separate from the layer-text, layer-image and layer-pdf options below.
	 * OptionValue declares LAYER_* strings text, text2, image and pdf.
	 */
	public static final String OPT_LAYERTYPE = "layer-type";
	public static final String OPT_LAYERTEXT = "layer-text";
	public static final String OPT_LAYERIMAGE = "layer-image";
	public static final String OPT_LAYERPDF = "layer-pdf";
	public static final String OPT_PAGE = "page";
	
	// for pdf encrypt
	public static final String OPT_LIGHTWEIGHT_LAYER = "lightweight-layer";
	/**
	 * OptionValue.DEFAULT_DUMMY_TEXT_NUM (100) is the like-named numeric default.
	 */
	public static final String OPT_DUMMY_TEXT_NUM = "dummy-text-num";
	public static final String OPT_OWNER_PASSWORD = "owner-password";
	public static final String OPT_TARGET_FILE = "target-file";
	
	// for progressive krPdf
	public static final String OPT_PROGRESSIVE_URL = "progressive-url";
	public static final String OPT_EPUB_MAX_HEIGHT_MM = "epub-max-height-mm";
	public static final String OPT_EPUB_TARGET_ELEMENT = "epub-target-element";
	
	/**
	 * OptionValue.DEFAULT_LICENSE_SERVER holds a like-named default host string.
	 */
	public static final String OPT_LICENSESERVER = "license-server";
	public static final String OPT_PROXYSERVER = "proxy-server";
	/**
	 * The option text is userid, not username, and the next constant's text is password. Refer to
	 * both through the constants rather than by their names.
	 */
	public static final String OPT_USERNAME = "userid";
	public static final String OPT_USERPASS = "password";
	public static final String OPT_APIKEY = "apikey";
	public static final String OPT_WEBSITE_HOST = "website-host";
	public static final String OPT_PRODUCT = "product";
	public static final String OPT_PROXY_USERNAME = "proxy-username";
	public static final String OPT_PROXY_PASSWORD = "proxy-password";
	public static final String OPT_NETWORK_RETRY_COUNT = "network-retry-count";
	public static final String OPT_NETWORK_RETRY_SLEEP = "network-retry-sleep";
	
	// PPDF only
	public static final String OPT_PPDF = "ppdf";
	public static final String OPT_LOGO_FILE = "logo-file";
	public static final String OPT_PPDF_ENABLE_COPYNUM = "ppdf-enable-copynum";
	public static final String OPT_DOCX_TEMPLATE = "docx-template";
	public static final String OPT_XLSX_TEMPLATE = "xlsx-template";
	public static final String OPT_PPTX_TEMPLATE = "pptx-template";
	public static final String OPT_DENY_EMBEDDED_OBJECT = "deny-embedded-object";
	public static final String OPT_EMBED_LICENSE_SERVER = "embed-license-server";

	// secure document Bookend
	public static final String OPT_DIST_TYPE = "dist-type";
	public static final String OPT_BOOKEND_VIEW = "bookend-view";
	public static final String OPT_BOOKEND_VIEW_DPI = "bookend-view-dpi";
	public static final String OPT_BOOKEND_VIEW_SIZE = "bookend-view-size";
	public static final String OPT_BOOKEND_VIEW_SCRAMBLE = "bookend-view-scramble";
	public static final String OPT_BOOKEND_VIEW_EXPIRYTIME = "bookend-view-expirytime";
	public static final String OPT_BOOKEND_VIEW_FORMAT = "bookend-view-format";
	public static final String OPT_BOOKEND_VIEW_URL = "bookend-view-url";
	public static final String OPT_BOOKEND_VIEW_HIGH_TEXT_QUALITY = "bookend-view-high-text-quality";
	public static final String OPT_BOOKEND_VIEW_HIGH_GRAPHIC_QUALITY = "bookend-view-high-graphic-quality";
	public static final String OPT_BOOKEND_VIEW_PROP_FILE = "bookend-view-prop-file";
	public static final String OPT_SD_VD_DATA_SIZE = "sd-vd-data-size";
	public static final String OPT_SD_IVD_DATA_SIZE = "sd-ivd-data-size";
	public static final String OPT_SD_TEXT_SIZE = "sd-text-size";
	public static final String OPT_SD_TEXT_COLOR = "sd-text-color";
	public static final String OPT_SD_TEXT_TRANSPARENCY = "sd-text-transparency";
	public static final String OPT_SD_TEXT_ALIGN = "sd-text-align";
	public static final String OPT_SD_TEXT_MARGIN = "sd-text-margin";
	public static final String OPT_SD_TEXT_FONT_NAME = "sd-text-font-name";
	public static final String OPT_SD_PDF_TYPE = "sd-pdf-type";
	public static final String OPT_SD_PDF_OPEN_PASSWORD = "sd-pdf-open-password";
	public static final String OPT_SD_PDF_OWNERPASS = "sd-pdf-ownerpass";
	public static final String OPT_SD_PDF_PERMISSION = "sd-pdf-permission";
	public static final String OPT_SD_PDF_FONT_NAME = "sd-pdf-font-name";
	public static final String OPT_SD_PDF_FONT_BOLD = "sd-pdf-font-bold";
	public static final String OPT_SD_PDF_FONT_ITALIC = "sd-pdf-font-italic";
	/**
	 * The text leaves out font: the switch is sd-pdf-underline, while the neighbouring constants
	 * read sd-pdf-font-bold and sd-pdf-font-italic.
	 */
	public static final String OPT_SD_PDF_FONT_UNDERLINE = "sd-pdf-underline";
	public static final String OPT_SD_PDF_WHOLE_TEXT_ROTATION = "sd-pdf-whole-text-rotation";
	public static final String OPT_SD_PDF_WHOLE_TEXT_LINES = "sd-pdf-whole-text-lines";
	public static final String OPT_SD_SOCIAL_KEY = "sd-social-key";
	public static final String OPT_SD_CONTENT_TYPE = "sd-content-type";
	public static final String OPT_SD_DOWNLOAD_KEY = "sd-download-key";
	public static final String OPT_SD_CONTENTS_PARAM = "sd-contents-param";
	public static final String OPT_SD_DOWNLOAD_KEY_PARAM = "sd-download-key-param";
	public static final String OPT_SD_ZIP_ENCODE = "sd-zip-encode";
	public static final String OPT_SD_VISIBLE_DATA1 = "sd-visible-data1";
	public static final String OPT_SD_VISIBLE_DATA2 = "sd-visible-data2";
	public static final String OPT_SD_VISIBLE_DATA3 = "sd-visible-data3";
	public static final String OPT_SD_INVISIBLE_DATA1 = "sd-invisible-data1";
	public static final String OPT_SD_INVISIBLE_DATA2 = "sd-invisible-data2";
	
	// 検索インデックス作成用Option
	public static final String OPT_CREATE_SEARCH_INDEX = "create-search-index";
	public static final String OPT_REMOVE_RT = "remove-rt";
	
	public static final String OPT_USE_OPEN_SEARCH_PROXY = "use-open-search-proxy";
	public static final String OPT_CREATE_TEXT_EMBED = "create-text-embed";

	// ElasticSearch接続用パラメータ
	public static final String OPT_ES_URL = "es-url";
	public static final String OPT_ES_ACCESS_KEY = "es-access-key";
	public static final String OPT_ES_SECRET_KEY = "es-secret-key";
	public static final String OPT_ES_INDEX_NAME = "es-index-name";
	
	public static final String OPT_EPUB_IMAGE_DPI = "epub-image-dpi";
	public static final String OPT_EPUB_OPTIMIZE = "epub-optimize";
	public static final String OPT_FIREFOX_PATH = "firefox-path";
	
	public static final String OPT_NO_UPLOAD = "no-upload";
	public static final String OPT_UPLOAD_ALL_PAGE_THUMBNAILS = "upload-all-page-thumbnails";
	public static final String OPT_ALL_PAGE_THUMBNAILS_MAX_PIXEL = "all-page-thumbnails-max-pixel";
	public static final String OPT_LEAVE_TMP = "leave-tmp";
	public static final String OPT_DEBUG = "debug";
	public static final String OPT_NO_SSL = "no-ssl";
	public static final String OPT_JS_DIR = "js-dir";
	
	public static final String OPT_KEY = "key";
	public static final String OPT_KEY_ID = "key-id";
	public static final String OPT_PRICE_PLAN = "price-plan";
	public static final String OPT_OWNER_ID = "owner-id";
	/**
	 * OptionValue declares OUTPUT_TYPE_LOG and OUTPUT_TYPE_JSON, the strings log and json.
	 */
	public static final String OPT_OUTPUT_TYPE = "output-type";
	public static final String OPT_LOG_FILE = "log-file";

	/**
	 * OptionValue declares four SUB_CMD_* strings under its sub command section.
	 */
	public static final String OPT_SUB_CMD = "sub-cmd";

	// Single-letter options get "-", longer ones "--"; optionally wrapped in double quotes
	public static String strWithHyphen(String optStr, boolean doQuote){
		String ret = "";
		if(optStr.length() == 1){
			ret = "-" + optStr;
		} else {
			ret = "--" + optStr;
		}
		// Quotes are added after the hyphens, so they enclose the whole switch: "-o", never -"o".
		if(doQuote){
			ret = "\"" + ret + "\"";
		}
		return ret;
	}
	
	
}
