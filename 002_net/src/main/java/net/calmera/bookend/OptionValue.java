/*
 * Collects the fixed values that pair with the options in OptionName. These are layer kinds,
 * command words and their int codes, sub-command words, EPUB encryption type names, target
 * elements, output types, font names, and default file names and numbers. Nothing is computed
 * here; every member is a static final constant.
 */
package net.calmera.bookend;

public class OptionValue {
	/**
	 * text and text2 are distinct values, so a check against LAYER_TEXT does not match text2.
	 */
	public final static String LAYER_TEXT = "text";
	public final static String LAYER_TEXT2 = "text2";
	public final static String LAYER_IMAGE = "image";
	public final static String LAYER_PDF = "pdf";

	/**
	 * Each command word has an int constant with the same stem below, e.g. OPT_CMD_ENCRYPT_STR and
	 * OPT_CMD_ENCRYPT. Nothing in the code links the two lists, so a new command needs both edited
	 * by hand.
	 */
	public final static String OPT_CMD_ENCRYPT_STR = "encrypt";
	public final static String OPT_CMD_UPLOAD_STR = "upload";
	public final static String OPT_CMD_REGIST_STR = "regist";
	public final static String OPT_CMD_INFO_STR = "info";
	public final static String OPT_CMD_THUMBUPLOAD_STR = "thumbupload";
	public final static String OPT_CMD_LIST_FONTS_STR = "list-fonts";
	public final static String OPT_CMD_RESEARCH_STR = "research";
	public final static String OPT_CMD_CREATE_THUMB_STR = "create-thumb";
	public final static String OPT_CMD_DECRYPT_STR = "decrypt";
	public final static String OPT_CMD_SD_INIT_STR = "sd-init";
	public final static String OPT_CMD_SD_EMBED_STR = "sd-embed";
	public final static String OPT_CMD_SD_DELETE_STR = "sd-delete";
	public final static String OPT_CMD_SD_INFO_STR = "sd-info";
	/**
	 * sd-update sits among the sd-* words here, but its int code is the last one, 0x15, which
	 * comes after create-search-index.
	 */
	public final static String OPT_CMD_SD_UPDATE_STR = "sd-update";
	public final static String OPT_CMD_FIX_METADATA_STR = "fix-metadata";
	public final static String OPT_CMD_FIX_KRPDF_LAYER_PANE_STR = "fix-krpdf-layer-pane";
	public final static String OPT_CMD_PROGRESSIVE_STR = "progressive";
	public final static String OPT_CMD_CREATE_EPUB_STR = "create-epub";
	public final static String OPT_CMD_COORDINATE_EPUB_STR = "coordinate-epub";
	public final static String OPT_CMD_CONVERT_OLD_KRPDF_STR = "convert-old-krpdf";
	public final static String OPT_CMD_CREATE_SEARCH_INDEX_STR = "create-search-index";
	
	/**
	 * The codes run from 0x01 to 0x15 without gaps or repeats, so each of the 21 commands has its
	 * own value. They follow the order of the words above, except OPT_CMD_SD_UPDATE, which comes
	 * last.
	 */
	public final static int OPT_CMD_ENCRYPT = 0x01;
	public final static int OPT_CMD_UPLOAD = 0x02;
	public final static int OPT_CMD_REGIST = 0x03;
	public final static int OPT_CMD_INFO = 0x04;
	public final static int OPT_CMD_THUMBUPLOAD = 0x05;
	public final static int OPT_CMD_LIST_FONTS = 0x06;
	public final static int OPT_CMD_RESEARCH = 0x07;
	public final static int OPT_CMD_CREATE_THUMB = 0x08;
	public final static int OPT_CMD_DECRYPT = 0x09;
	public final static int OPT_CMD_SD_INIT	 = 0x0A;
	public final static int OPT_CMD_SD_EMBED = 0x0B;
	public final static int OPT_CMD_SD_DELETE = 0x0C;
	public final static int OPT_CMD_SD_INFO = 0x0D;
	public final static int OPT_CMD_FIX_METADATA = 0x0E;
	public final static int OPT_CMD_FIX_KRPDF_LAYER_PANE = 0x0F;
	public final static int OPT_CMD_PROGRESSIVE = 0x10;
	public final static int OPT_CMD_CREATE_EPUB = 0x11;
	public final static int OPT_CMD_COORDINATE_EPUB = 0x12;
	public final static int OPT_CMD_CONVERT_OLD_KRPDF = 0x13;
	public final static int OPT_CMD_CREATE_SEARCH_INDEX	 = 0x14;
	public final static int OPT_CMD_SD_UPDATE	 = 0x15;
	

	

	// sub command
	public final static String SUB_CMD_ENC_FIX_KEY = "enc-with-fixkey";
	public final static String SUB_CMD_ENC_PDF_BY_ITEXT1 = "enc-pdf-by-itext1";
	public final static String SUB_CMD_ENC_PDF_BY_PDFBOX1 = "enc-pdf-by-pdfbox1";
	public final static String SUB_CMD_ENC_PDF_BY_PDFBOX2 = "enc-pdf-by-pdfbox2";
	
	// epub enc type
	public final static String EPUB_ENC_TYPE_KREPUB_AES_128 = "KREPUB_AES_128";
	public final static String EPUB_ENC_TYPE_KREPUB_INVERT = "KREPUB_INVERT";
	public final static String EPUB_ENC_TYPE_KREPUBB_RC4_128_EMBED = "KREPUBB_RC4_128_EMBED";
	public final static String EPUB_ENC_TYPE_KREPUBB_RC4_128 = "KREPUBB_RC4_128";
	public final static String EPUB_ENC_TYPE_KREPUBB_INVERT = "KREPUBB_INVERT";
	
	// KRePubB target element
	public final static String KREPUBB_TARGET_ELEMENT_IMAGE = "image";
	public final static String KREPUBB_TARGET_ELEMENT_MEDIA = "media";
	
	// output type
	public final static String OUTPUT_TYPE_LOG = "log";
	public final static String OUTPUT_TYPE_JSON = "json";
	
	// font name
	public final static String FONT_NAME_IPA_GOCHIC = "IPAexGothic";
	public final static String FONT_NAME_IPA_MINCYO = "IPAexMincho";
	
	// 追加Option用デフォルト値
	public final static String DEFAULT_CONTENTS_LIST_NAME = "contentsList.csv";
	public final static String DEFAULT_COVER_BASE_IMAGE_NAME = "cover1.jpg";
	/**
	 * Each office format has its own default cover image name alongside the general cover1.jpg.
	 */
	public final static String DEFAULT_COVER_BASE_IMAGE_DOCX_NAME = "cover_docx.jpg";
	public final static String DEFAULT_COVER_BASE_IMAGE_XLSX_NAME = "cover_xlsx.jpg";
	public final static String DEFAULT_COVER_BASE_IMAGE_PPTX_NAME = "cover_pptx.jpg";
	public final static String DEFAULT_TARGET_FILE_NAME = "target_file.txt";
	
	public final static String DEFAULT_LOGO_IMAGE_FILE_NAME = "logo.jpg";
	public final static String DEFAULT_PARAM_PROP_FILE_NAME = "parameter.properties";
	public final static String DEFAULT_DOCX_TEMPLATE_FILE_NAME = "template.docx";
	public final static String DEFAULT_XLSX_TEMPLATE_FILE_NAME = "template.xlsx";
	public final static String DEFAULT_XLSM_TEMPLATE_FILE_NAME = "template.xlsm";
	public final static String DEFAULT_PPTX_TEMPLATE_FILE_NAME = "template.pptx";
	
	/**
	 * This is the only numeric default in this class; OptionName.OPT_DUMMY_TEXT_NUM is the
	 * like-named option.
	 */
	public final static int DEFAULT_DUMMY_TEXT_NUM = 100;
	
	public final static String DEFAULT_BOOKEND_VIEW_PROP_FILE_NAME = "bookend-view.properties";
	
	/**
	 * A bare host string with no scheme or port; OptionName.OPT_LICENSESERVER is the like-named
	 * option.
	 */
	public final static String DEFAULT_LICENSE_SERVER = "license.vendor.example";
}
