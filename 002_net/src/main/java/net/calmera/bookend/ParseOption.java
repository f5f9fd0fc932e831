/*
 * Turns command-line arguments into a filled-in EncryptorOption for one chosen command. getOption
 * registers every accepted option and parses the arguments. getCmdValue maps the cmd value to an
 * OptionValue constant, and each public parse method builds a fresh EncryptorOption for one
 * command. Those methods call shared private check and get helpers in a fixed order, because later
 * helpers read fields that earlier ones set. For example, the input file and its detected type
 * drive the derived output name, the default thumbnail and the cover image, and the license host
 * becomes the default embedded license server. Resource files are found by a search across several
 * directories that an explicit option can override.
 */
package net.calmera.bookend;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;

import javax.imageio.ImageIO;

import net.calmera.bookend.bookendview.BookendViewProperties;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.epub.EpubEncryptType;
import net.calmera.bookend.epub.EpubTargetElement;
import net.calmera.bookend.office.EncryptedOfficeUtil;
import net.calmera.bookend.pdf.PDFUtil;
import net.calmera.bookend.socialdrm.SocialDRMContentInfo;
import net.calmera.bookend.socialdrm.SocialDRMContentType;
import net.calmera.bookend.socialdrm.SocialDRMEmbedOption;
import net.calmera.bookend.socialdrm.SocialDRMInitOption;
import net.calmera.bookend.socialdrm.SocialDRMUpdateOption;
import net.calmera.bookend.socialdrm.pdf.FontName;
import net.calmera.bookend.util.ResourceUtil;
import net.calmera.bookend.videoaudio.DistributionType;
import net.calmera.bookend.videoaudio.EncryptType;
import net.telvirio.ServerInfo;
import net.telvirio.util.FileUtil;
import net.telvirio.util.ImageUtil;
import net.telvirio.util.StringUtil;
import net.telvirio.util.ZipUtil;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static methods and no instance state. The one value shared between calls is the
 * AppSetting singleton, which checkLicenseServerOption writes the network retry settings into.
 */
public class ParseOption {

	/** ログクラス */
	private static Logger _log = LogManager.getLogger(ParseOption.class);

	/**
	 * オプションのパース
	 * 
	 * @param args
	 * @return
	 * @throws ParseException
	 */
	public static CommandLine getOption(String[] args) throws ParseException {

		// Every option is registered before parsing. Apache commons-cli parse throws a
		// ParseException for any token that names an unregistered option, so a new command-line
		// switch must be added here before any parse method can read it.
		Options opt = new Options();
		CommandLineParser parser;
		CommandLine cl;

		// 基本オプション
		opt.addOption(new Option("h", ""));
		// cmd, i and o (and the flag h) are registered as short names, with no long form. Every
		// other option below has an empty short name and is addressed only by its long name.
		// hasOption and getOptionValue accept either form, which is why the rest of the class
		// looks options up by the bare name.
		opt.addOption(new Option(
		        "cmd", true, ""));
		// The third constructor argument says whether the option takes a value. Options registered
		// with true expect a value after them, including the ones read as 0/1 switches through
		// getBooleanOptionValue. Options registered with false are bare flags that are only tested
		// with hasOption.
		opt.addOption(new Option("", "file-type", true, ""));
		opt.addOption(new Option("i", true, ""));
		opt.addOption(new Option("o", true, ""));

		// 暗号化オプション
		opt.addOption(new Option("", "thumb", true, ""));
		opt.addOption(new Option("", "tmp1", true, ""));
		opt.addOption(new Option("", "tmp2", true, ""));

		opt.addOption(new Option("", "font-name", true, ""));
		opt.addOption(new Option("", "thumb-str-color", true, ""));
		opt.addOption(new Option("", "cover-base-image", true, ""));
		opt.addOption(new Option("", "param-prop-file", true, ""));
		opt.addOption(new Option("", "res-dir", true, ""));
		opt.addOption(new Option("", "dinfo", true, ""));
		opt.addOption(new Option("", "contents-list", true, ""));
		opt.addOption(new Option("", "title", true, ""));
		opt.addOption(new Option("", "title-kana", true, ""));
		opt.addOption(new Option("", "author", true, ""));
		opt.addOption(new Option("", "author-kana", true, ""));
		opt.addOption(new Option("", "keywords", true, ""));
		opt.addOption(new Option("", "dist-name", true, ""));
		opt.addOption(new Option("", "dist-url", true, ""));
		opt.addOption(new Option(
		        "", "org-file-name", true, ""));
		opt.addOption(new Option(
		        "", "viewer-type", true, ""));
		// krpdf
		opt.addOption(new Option("", "domain", true, ""));
		opt.addOption(new Option("", "copy", true, ""));
		opt.addOption(new Option("", "print",
		        true, ""));
		opt.addOption(new Option("", "edit",
		        true, ""));

		opt.addOption(new Option("", "layer-type", true, ""));
		opt
		        .addOption(new Option("",
		                "layer-text", true, ""));
		opt
		        .addOption(new Option("",
		                "layer-image", true, ""));
		opt.addOption(new Option("", "layer-pdf",
		        true, ""));

		opt.addOption(new Option("", "page", true, ""));
		// One of the bare flags, like product, ppdf, bookend-view, debug, leave-tmp, no-ssl and
		// no-upload. Its presence alone enables the behaviour and it carries no value.
		opt.addOption(new Option("",
		        "lightweight-layer", false, ""));
		opt.addOption(new Option("",
		        "dummy-text-num", true, ""));
		opt.addOption(new Option(
		        "", "owner-password", true, ""));
		opt.addOption(new Option(
		        "", "enc-type", true, ""));
		// epub
		opt.addOption(new Option("",
		        "epub-enc-type", true, ""));
		opt.addOption(new Option(
		        "", "target-file", true, ""));
		opt.addOption(new Option("",
		        "progressive-url", true, ""));
		opt.addOption(new Option("",
		        "epub-max-height-mm", true, ""));
		opt.addOption(new Option("",
		        "epub-target-element", true, ""));
		// 接続情報
		opt.addOption(new Option(
		        "", "license-server", true, ""));
		opt.addOption(new Option(
		        "", "proxy-server", true, ""));
		opt.addOption(new Option("", "userid", true, ""));
		opt.addOption(new Option(
		        "", "password", true, ""));
		opt.addOption(new Option("", "apikey", true, ""));
		opt.addOption(new Option(
		        "", "website-host", true, ""));
		opt.addOption(new Option("", "product",
		        false, ""));
		opt.addOption(new Option(
		        "", "proxy-username", true, ""));
		opt.addOption(new Option(
		        "", "proxy-password", true, ""));
		opt.addOption(new Option(
		        "", "network-retry-count", true, ""));
		opt.addOption(new Option(
		        "", "network-retry-sleep", true, ""));

		opt.addOption(new Option("", "ppdf", false, ""));
		opt.addOption(new Option(
		        "", "logo-file", true, ""));
		opt.addOption(new Option("",
		        "ppdf-enable-copynum", false, ""));

		opt.addOption(new Option(
		        "", "docx-template", true, ""));
		opt.addOption(new Option(
		        "", "xlsx-template", true, ""));
		opt.addOption(new Option(
		        "", "pptx-template", true, ""));

		opt.addOption(new Option("",
		        "deny-embedded-object", false, ""));

		// 動画音声

		opt.addOption(new Option(
		        "", "embed-license-server", true, ""));
		opt.addOption(new Option(
		        "", "dist-type", true, ""));

		// ビューワ生成情報
		opt.addOption(new Option(
		        "", "bookend-view", false, ""));
		opt.addOption(new Option(
		        "", "bookend-view-dpi", true, ""));
		opt.addOption(new Option(
		        "", "bookend-view-size", true, ""));
		opt.addOption(new Option(
		        "", "bookend-view-scramble", true, ""));
		opt.addOption(new Option(
		        "", "bookend-view-expirytime", true, ""));
		opt.addOption(new Option(
		        "", "bookend-view-format", true, ""));
		opt.addOption(new Option(
		        "", "bookend-view-url", true, ""));
		opt.addOption(new Option(
		        "", "bookend-view-high-text-quality", true, ""));
		opt.addOption(new Option(
		        "", "bookend-view-high-graphic-quality", true, ""));
		opt.addOption(new Option(
		        "", "bookend-view-prop-file", true, ""));

		// ソーシャルDRM初期化
		opt.addOption(new Option("", "sd-vd-data-size",
		        true, ""));
		opt.addOption(new Option("", "sd-ivd-data-size", true, ""));

		// 透かし - テキスト系
		opt.addOption(new Option("", "sd-text-size",
		        true, ""));
		opt.addOption(new Option("", "sd-text-color",
		        true, ""));
		opt.addOption(new Option("", "sd-text-transparency", true, ""));
		opt.addOption(new Option("", "sd-text-align",
		        true, ""));
		opt.addOption(new Option("", "sd-text-margin",
		        true, ""));
		opt.addOption(new Option("",
		        "sd-text-font-name", true, ""));

		// 透かし - PDF系
		opt.addOption(new Option("",
		        "sd-pdf-type", true, ""));
		opt.addOption(new Option("",
		        "sd-pdf-open-password", true, ""));
		opt.addOption(new Option("",
		        "sd-pdf-ownerpass", true, ""));
		opt.addOption(new Option("",
		        "sd-pdf-permission", true, ""));
		opt.addOption(new Option("",
		        "sd-pdf-font-name", true, ""));
		opt.addOption(new Option("",
		        "sd-pdf-font-bold", true, ""));
		opt.addOption(new Option("",
		        "sd-pdf-font-italic", true, ""));
		opt.addOption(new Option("",
		        "sd-pdf-underline", true, ""));
		opt.addOption(new Option("",
		        "sd-pdf-whole-text-rotation", true, ""));
		opt.addOption(new Option("",
		        "sd-pdf-whole-text-lines", true, ""));

		// ソーシャルDRMコンテンツ登録
		opt.addOption(new Option("", "sd-social-key",
		        true, ""));
		opt.addOption(new Option("",
		        "sd-content-type", true, ""));
		opt.addOption(new Option("",
		        "sd-download-key", true, ""));
		opt.addOption(new Option("",
		        "sd-contents-param", true, ""));
		opt.addOption(new Option("",
		        "sd-download-key-param", true, ""));
		opt
		        .addOption(new Option("",
		                "sd-zip-encode", true, ""));

		// コマンドライン
		opt.addOption(new Option("",
		        "sd-visible-data1", true, ""));
		opt.addOption(new Option("",
		        "sd-visible-data2", true, ""));
		opt.addOption(new Option("",
		        "sd-visible-data3", true, ""));
		opt.addOption(new Option("",
		        "sd-invisible-data1", true, ""));
		opt.addOption(new Option("",
		        "sd-invisible-data2", true, ""));

		opt.addOption(new Option("",
		        "create-search-index", true, ""));

		// クローリング情報
		opt.addOption(new Option("", "remove-rt",
		        true, ""));
		opt.addOption(new Option("",
		        "use-open-search-proxy", true, ""));
		opt.addOption(new Option("",
		        "create-text-embed", true, ""));

		// 全文検索エンジン情報
		opt.addOption(new Option("", "es-url", true, ""));
		opt.addOption(new Option("",
		        "es-access-key", true, ""));
		opt.addOption(new Option("",
		        "es-secret-key", true, ""));
		opt.addOption(new Option("",
		        "es-index-name", true, ""));

		// コンテンツ独自パラメータ
		opt.addOption(new Option("",
		        "search-index-param1", true, ""));
		opt.addOption(new Option("",
		        "search-index-param2", true, ""));
		opt.addOption(new Option("",
		        "search-index-param3", true, ""));
		opt.addOption(new Option("",
		        "search-index-param4", true, ""));
		opt.addOption(new Option("",
		        "search-index-param5", true, ""));

		// epub生成オプション
		opt
		        .addOption(new Option("",
		                "epub-image-dpi", true, ""));
		opt.addOption(new Option(
		        "", "epub-optimize", true, ""));
		opt.addOption(new Option(
		        "", "firefox-path", true, ""));

		// デバッグオプション
		opt
		        .addOption(new Option("",
		                "leave-tmp", false, ""));
		opt.addOption(new Option(
		        "", "debug", false, ""));
		opt.addOption(new Option(
		        "", "no-ssl", false, ""));
		opt.addOption(new Option(
		        "", "js-dir", true, ""));

		// ProductKeyのオプション
		opt.addOption(new Option("", "key", true, ""));
		opt.addOption(new Option("",
		        "key-id", true, ""));
		opt.addOption(new Option("",
		        "price-plan", true, ""));
		opt.addOption(new Option("",
		        "owner-id", true, ""));
		opt.addOption(new Option("",
		        "no-upload", false, ""));

		// PDF2画像用のオプション
		opt.addOption(new Option("",
		        "upload-all-page-thumbnails", true, ""));
		opt.addOption(new Option("",
		        "all-page-thumbnails-max-pixel", true, ""));

		// 出力形式
		opt.addOption(new Option("",
		        "output-type", true, ""));
		opt.addOption(new Option("",
		        "log-file", true, ""));

		// 特殊オプション
		opt.addOption(new Option("",
		        "sub-cmd", true, ""));

		// PosixParser is the older commons-cli parser that splits POSIX-style tokens. The
		// resulting CommandLine is the only input that every other method in this class reads.
		parser = new PosixParser();
		cl = parser.parse(opt, args);

		return cl;
	}

	/**
	 * コマンドを取得する。
	 * 
	 * @param cl
	 * @return
	 * @throws MissingOptionException
	 */
	public static int getCmdValue(CommandLine cl) throws MissingOptionException {
		// コマンド
		int cmdValue = OptionValue.OPT_CMD_ENCRYPT;
		// When cmd is absent the result stays OPT_CMD_ENCRYPT, so encrypt is the implicit command.
		// The value is lower-cased before comparison, so "SD-Init" and "sd-init" both yield
		// OPT_CMD_SD_INIT.
		if (cl.hasOption("cmd")) {
			String cmd = cl.getOptionValue("cmd").toLowerCase();
			if (cmd.equals("encrypt")) {
				cmdValue = OptionValue.OPT_CMD_ENCRYPT;
			} else if (cmd.equals("upload")) {
				cmdValue = OptionValue.OPT_CMD_UPLOAD;
			} else if (cmd.equals("regist")) {
				cmdValue = OptionValue.OPT_CMD_REGIST;
			} else if (cmd.equals("info")) {
				cmdValue = OptionValue.OPT_CMD_INFO;
			} else if (cmd.equals("thumbupload")) {
				cmdValue = OptionValue.OPT_CMD_THUMBUPLOAD;
			} else if (cmd.equals("list-fonts")) {
				cmdValue = OptionValue.OPT_CMD_LIST_FONTS;
			} else if (cmd.equals("research")) {
				cmdValue = OptionValue.OPT_CMD_RESEARCH;
			} else if (cmd.equals("create-thumb")) {
				cmdValue = OptionValue.OPT_CMD_CREATE_THUMB;
			} else if (cmd.equals("decrypt")) {
				cmdValue = OptionValue.OPT_CMD_DECRYPT;
			} else if (cmd.equals("sd-init")) {
				cmdValue = OptionValue.OPT_CMD_SD_INIT;
			} else if (cmd.equals("sd-embed")) {
				cmdValue = OptionValue.OPT_CMD_SD_EMBED;
			} else if (cmd.equals("sd-delete")) {
				cmdValue = OptionValue.OPT_CMD_SD_DELETE;
			} else if (cmd.equals("sd-info")) {
				cmdValue = OptionValue.OPT_CMD_SD_INFO;
			} else if (cmd.equals("fix-metadata")) {
				cmdValue = OptionValue.OPT_CMD_FIX_METADATA;
			} else if (cmd.equals("fix-krpdf-layer-pane")) {
				cmdValue = OptionValue.OPT_CMD_FIX_KRPDF_LAYER_PANE;
			} else if (cmd.equals("progressive")) {
				cmdValue = OptionValue.OPT_CMD_PROGRESSIVE;
			} else if (cmd.equals("create-epub")) {
				cmdValue = OptionValue.OPT_CMD_CREATE_EPUB;
			} else if (cmd.equals("coordinate-epub")) {
				cmdValue = OptionValue.OPT_CMD_COORDINATE_EPUB;
			} else if (cmd.equals("convert-old-krpdf")) {
				cmdValue = OptionValue.OPT_CMD_CONVERT_OLD_KRPDF;
			} else if (cmd.equals("create-search-index")) {
				cmdValue = OptionValue.OPT_CMD_CREATE_SEARCH_INDEX;
			} else if (cmd.equals("sd-update")) {
				cmdValue = OptionValue.OPT_CMD_SD_UPDATE;
			} else {
				// Any spelling not listed above is rejected here, and the bad value is quoted in
				// the message. A new command has to be added to this chain before
				// checkOutputOption or any caller can recognise it.
				throw new MissingOptionException(
				        "option -cmd value '" + cmd + "' is invalid.");
			}
		}

		return cmdValue;
	}

	/**
	 * 真偽値のオプションを取得する。
	 * 
	 * @param cl
	 * @param strOptionName
	 * @param def
	 * @return
	 */
	public static boolean getBooleanOptionValue(CommandLine cl,
	        String strOptionName, boolean def) {
		// Only the exact trimmed strings "0" and "1" are recognised. Anything else, such as "true"
		// or "2", falls through to def, so a mistyped value silently gets the default instead of
		// an error.
		if (cl.hasOption(strOptionName)) {
			String strValue = cl.getOptionValue(strOptionName).trim();
			if (strValue.compareTo("0") == 0) {
				return false;
			} else if (strValue.compareTo("1") == 0) {
				return true;
			}
		}

		return def;
	}

	/**
	 * String のオプションを取得する。
	 * 
	 * @param cl
	 * @param strOptionName
	 * @param def
	 * @return
	 */
	public static String getStringOptionValue(CommandLine cl,
	        String strOptionName, String def) {
		// Returns the trimmed value, so " abc " becomes "abc". def is returned only when the
		// option is absent, and a present option never falls back to def.
		if (cl.hasOption(strOptionName)) {
			String strValue = cl.getOptionValue(strOptionName).trim();
			return strValue;
		}

		return def;
	}

	/**
	 * 整数値のオプションを取得する。
	 * 
	 * @param cl
	 * @param strOptionName
	 * @param def
	 * @return
	 */
	public static int getIntOptionValue(CommandLine cl, String strOptionName,
	        int def) {
		// The trimmed value goes to Integer.parseInt, so " 12 " gives 12. Non-numeric or
		// out-of-range text throws NumberFormatException to the caller instead of returning def.
		if (cl.hasOption(strOptionName)) {
			String strValue = cl.getOptionValue(strOptionName).trim();
			return Integer.parseInt(strValue);
		}

		return def;
	}

	/**
	 * ファイルのパスのオプションを取得する。
	 * 
	 * @param cl
	 * @param strOptionName
	 * @param def
	 * @return
	 */
	public static File getFileOptionValue(CommandLine cl, String strOptionName,
	        File def) {
		File fileValue = null;
		// Builds the File from the trimmed path string without checking that it exists. Callers
		// get def, which may be null, only when the option is absent.
		if (cl.hasOption(strOptionName)) {
			String strValue = cl.getOptionValue(strOptionName).trim();
			fileValue = new File(strValue);
			return fileValue;
		}

		return def;
	}

	/**
	 * リソースのパスを取得する。
	 * 
	 * @param name
	 * @param cl
	 * @param strOptionName
	 * @return
	 * @throws IllegalArgumentException
	 */
	private static File getResourceFilePath(String name, CommandLine cl,
	        String strOptionName) throws IllegalArgumentException, IOException {
		// Tries candidate locations in order and stops at the first file that exists. The order
		// is: the path given in the named option, res-dir/name, name in the working directory,
		// res/name, ../res/name, files/res/name, bookendproducer/res/name, the two fixed system
		// directories, and finally ResourceUtil. A path given in an option that does not exist is
		// not an error; the search simply moves on to the next candidate.
		File fileRet = null;

		// ファイルを探す。
		// オプションに指定があるか確認
		if (strOptionName != null) {
			// strOptionName is null for resources that have no override option, such as the two
			// font files, so those start directly at the res-dir step.
			if (cl.hasOption(strOptionName)) {
				fileRet = new File(cl.getOptionValue(strOptionName));
			}
		}

		// 指定なしかオプション指定のファイルが存在しない場合
		if (fileRet == null || !fileRet.exists()) {
			// res-dir is joined by plain string concatenation with the platform separator. For
			// example, "--res-dir /opt/r" with name "cover1.jpg" gives /opt/r/cover1.jpg, or
			// /opt/r//cover1.jpg if the directory value already ends with a separator.
			if (cl.hasOption("res-dir")) {
				// オプションに指定があるか確認
				fileRet = new File(cl.getOptionValue("res-dir") + File.separator
				        + name);
			}
		}

		// 指定なしかオプション指定のファイルが存在しない場合
		if (fileRet == null || !fileRet.exists()) {
			// From this step on the candidates are relative paths, so what they find depends on
			// the process's current working directory.
			fileRet = new File(name);
		}

		// 指定なしかオプション指定のファイルが存在しない場合
		if (fileRet == null || !fileRet.exists()) {
			fileRet = new File("res" + File.separator + name);
		}

		// 指定なしかオプション指定のファイルが存在しない場合
		if (fileRet == null || !fileRet.exists()) {
			fileRet = new File(".." + File.separator + "res" + File.separator
			        + name);
		}

		// 指定なしかオプション指定のファイルが存在しない場合
		if (fileRet == null || !fileRet.exists()) {
			fileRet = new File("files" + File.separator + "res" + File.separator
			        + name);
		}

		// 指定なしかオプション指定のファイルが存在しない場合
		if (fileRet == null || !fileRet.exists()) {
			fileRet = new File("bookendproducer" + File.separator + "res"
			        + File.separator + name);
		}

		// 指定なしかオプション指定のファイルが存在しない場合
		if (fileRet == null || !fileRet.exists()) {
			// The two fixed absolute directories are each tried on every platform, one after the
			// other, whichever operating system is running.
			fileRet = new File("/etc/bookend/res", name);
		}

		// 指定なしかオプション指定のファイルが存在しない場合
		if (fileRet == null || !fileRet.exists()) {
			fileRet = new File("c:\\etc\\bookend\\res", name);
		}

		// 指定なしかオプション指定のファイルが存在しない場合
		if (fileRet == null || !fileRet.exists()) {
			// This is the last candidate. Its result may be null, and the null check that follows
			// handles that.
			fileRet = ResourceUtil.getResourceFileFromResourcesDir(name);
		}

		// When every candidate is missing, the error is logged through the localized Resource
		// message and then thrown as IllegalArgumentException. The message includes the absolute
		// working directory, because most of the candidates are relative to it.
		if (fileRet == null || !fileRet.exists()) {
			// new File(".") made absolute ends in "."; taking its parent gives the working
			// directory itself without the trailing dot.
			String strCurrentDir = new File(".").getAbsoluteFile().getParent();
			_log.error(String.format(Resource.getString("Error.ResourceFile"),
			        name));
			throw new IllegalArgumentException("file \"" + name
			        + "\" not found. (CurrentDir: \"" + strCurrentDir + "\")");
		}

		return fileRet;
	}

	/**
	 * Epubファイルの種類を取得する
	 * 
	 * @param strFile
	 * @return
	 */
	private static int getFileTypeFromEpub(String strFile) throws IOException {
		// The temporary file is only a throw-away target for extracting one entry. Success or
		// failure of the extraction is the actual test, and the finally block always deletes it.
		File fileTmp = File.createTempFile("_be", null, null);
		try {
			// audiolist.m3u が存在するか確認
			ZipUtil.extractFile(strFile, fileTmp.getCanonicalPath(),
			        "BE-Audio/audiolist.m3u", 2);
			// An archive that contains this audio playlist entry is classified as TYPE_EPA. This
			// check runs first, so an archive holding both this entry and Info.plist counts as
			// EPA.
			return ContentsFileType.TYPE_EPA;
		} catch (FileNotFoundException fnfe) {
			// The extraction reports a missing entry with FileNotFoundException, and that
			// exception drives the next probe. Any other IOException, such as an unreadable or
			// non-zip file, leaves the method without classifying.
			try {
				// Info.plist が存在するか確認
				ZipUtil.extractFile(strFile, fileTmp.getCanonicalPath(),
				        "Info.plist", 2);
				// If Info.plist is also missing, the inner catch swallows the exception and
				// control reaches the plain TYPE_EPUB return after the finally block.
				return ContentsFileType.TYPE_WCA;
			} catch (FileNotFoundException fnfe2) {
				// ignored
			}
		} finally {
			// Runs on every path, including the early returns, so no temporary file is left behind
			// whichever type is found.
			fileTmp.delete();
		}

		// それ以外
		return ContentsFileType.TYPE_EPUB;
	}

	/**
	 * 拡張子から処理種類を取得する。
	 * 
	 * @param strInputPath
	 * @param strFileType
	 * @param checkContent
	 * @return
	 * @throws Exception
	 */
	public static ContentsFileType.ExtValuePair getFileTypeValue(
	        String strInputPath, String strFileType, boolean checkContent)
	        throws Exception {
		// Starts as an empty extension with TYPE_INVALID. That pair is overwritten in both
		// branches, so callers always get the value of fileExtToInt for whatever extension was
		// chosen.
		ContentsFileType.ExtValuePair extValuePair;

		// 拡張子の取得
		// まず、ファイルタイプのオプションをみる。
		extValuePair = new ContentsFileType.ExtValuePair("", ContentsFileType.TYPE_INVALID);
		// An explicit file-type option wins over the file name. For example, "--file-type PDF"
		// with input "doc.bin" gives extension "pdf".
		if (StringUtil.isNotEmpty(strFileType)) {
			extValuePair.setExt(strFileType.toLowerCase());
			extValuePair
			        .setValue(ContentsFileType.fileExtToInt(extValuePair.getExt()));
		} else {
			// 指定がなければ、ファイル拡張子で判断する。
			String strExt = FileUtil.getFileExtension(strInputPath);
			// 最初の'.'より後ろを拡張子とする
			if (strExt.length() > 0) {
				// Only the text after the first '.' is kept. If the helper returns ".tar.gz", this
				// gives "tar.gz". If it returns text without a dot, indexOf gives -1 and
				// substring(0) keeps the whole string.
				strExt = strExt.substring(strExt.indexOf('.') + 1);
			}
			extValuePair.setExt(strExt.toLowerCase());
			extValuePair
			        .setValue(ContentsFileType.fileExtToInt(extValuePair.getExt()));
		}

		// With checkContent the file contents refine the type guessed from its name. The checks
		// run in sequence and each one tests the value left by the earlier ones.
		if (checkContent) {

			// The PDF result is replaced wholesale by PDFUtil.checkFileType, so a file named .pdf
			// can come out as another type.
			if (extValuePair.getValue() == ContentsFileType.TYPE_PDF) {
				// strInputPathの種類に応じて処理を分ける
				extValuePair.setValue(PDFUtil.checkFileType(
				        new File(strInputPath)));
			}
			// Only plain EPUB values are probed, and the zip entries decide among EPUB, EPA and
			// WCA.
			if (extValuePair.getValue() == ContentsFileType.TYPE_EPUB) {
				extValuePair.setValue(getFileTypeFromEpub(strInputPath));
			}
			// The extension alone cannot tell a plain Office file from its encrypted counterpart.
			// Either value of each pair is re-decided by the encryption check, so "report.docx"
			// that is actually encrypted becomes TYPE_KRDOCX, and the reverse also holds.
			if (extValuePair.getValue() == ContentsFileType.TYPE_DOCX
			        || extValuePair.getValue() == ContentsFileType.TYPE_KRDOCX) {
				extValuePair
				        .setValue(EncryptedOfficeUtil.isEncryptedOfficeFile(
				                new File(strInputPath))
				                        ? ContentsFileType.TYPE_KRDOCX
				                        : ContentsFileType.TYPE_DOCX);
			}
			if (extValuePair.getValue() == ContentsFileType.TYPE_XLSX
			        || extValuePair.getValue() == ContentsFileType.TYPE_KRXLSX) {
				extValuePair
				        .setValue(EncryptedOfficeUtil.isEncryptedOfficeFile(
				                new File(strInputPath))
				                        ? ContentsFileType.TYPE_KRXLSX
				                        : ContentsFileType.TYPE_XLSX);
			}
			if (extValuePair.getValue() == ContentsFileType.TYPE_XLSM
			        || extValuePair.getValue() == ContentsFileType.TYPE_KRXLSM) {
				extValuePair
				        .setValue(EncryptedOfficeUtil.isEncryptedOfficeFile(
				                new File(strInputPath))
				                        ? ContentsFileType.TYPE_KRXLSM
				                        : ContentsFileType.TYPE_XLSM);
			}
			if (extValuePair.getValue() == ContentsFileType.TYPE_PPTX
			        || extValuePair.getValue() == ContentsFileType.TYPE_KRPPTX) {
				extValuePair
				        .setValue(EncryptedOfficeUtil.isEncryptedOfficeFile(
				                new File(strInputPath))
				                        ? ContentsFileType.TYPE_KRPPTX
				                        : ContentsFileType.TYPE_PPTX);
			}
		}

		return extValuePair;
	}

	/**
	 * デバッグオプションを設定する。
	 * 
	 * @param cl
	 * @param opt
	 */
	private static void checkDebugOption(CommandLine cl, EncryptorOption opt) {
		// debug and leave-tmp are bare flags and are always written, true or false. js-dir is
		// copied only when present, so the option's existing value is kept otherwise.
		opt.setDebug(cl.hasOption("debug"));
		opt.setLeaveTmpFile(cl.hasOption("leave-tmp"));
		if (cl.hasOption("js-dir")) {
			opt.setJsDir(cl.getOptionValue("js-dir"));
		}
	}

	/**
	 * Aathorizationオプションをチェックする。
	 * 
	 * @param cl
	 * @return
	 */
	private static boolean checkAuthOption(CommandLine cl) {
		// An API key alone is enough. Otherwise both userid and password must be present, and
		// userid without password fails.
		if (cl.hasOption("apikey")) {
			return true;
		} else if (cl.hasOption("userid")) {
			if (cl.hasOption("password")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * ライセンスサーバーに接続する場合のオプションチェックを行う。
	 * 
	 * @param cl
	 * @param opt
	 * @param bCheckAuth
	 * @throws MissingOptionException
	 * @throws URISyntaxException
	 */
	private static void checkLicenseServerOption(CommandLine cl,
	        EncryptorOption opt, boolean bCheckAuth)
	        throws MissingOptionException, URISyntaxException {
		// An absent or empty license-server falls back to a built-in default host, so the later
		// ServerInfo split always gets a non-empty string.
		String strLicenseServer = cl.getOptionValue("license-server");
		if (StringUtil.isEmpty(strLicenseServer)) {
			// デフォルトのライセンスサーバー
			strLicenseServer = "auth-server.example";
		}

		// ライセンスサーバーに接続する場合のオプションチェック
		if (bCheckAuth) {
			// Runs before any field is set, so a command that requires authentication fails before
			// partial connection settings are stored.
			if (!checkAuthOption(cl)) {
				throw new MissingOptionException(
				        "option -apikey or -userid, -password are not found.");
			}
		}

		// SSLオプション
		opt.setUseSSL(!cl.hasOption("no-ssl"));

		// The raw server string is stored as given, and it is also split into host and port below.
		opt.setLicenseServer(strLicenseServer);

		// ホスト側URLの作成
		String scheme = opt.getUseSSL() ? "https"
		        : "http";
		// The scheme depends on no-ssl and is decided before this split. ServerInfo uses it to
		// derive host and port from the server string, which is why setUseSSL has to run first.
		ServerInfo serverInfo = new ServerInfo(scheme, strLicenseServer);
		opt.setLicenseHost(serverInfo.get_serverHost());
		opt.setLicensePort(serverInfo.get_serverPort());

		// プロキシサーバ
		String proxyServer = cl.getOptionValue("proxy-server");
		// The proxy is always split with the http scheme, whatever the SSL setting for the license
		// server is.
		if (proxyServer != null) {
			serverInfo = new ServerInfo("http", proxyServer);
			opt.setProxyHost(serverInfo.get_serverHost());
			opt.setProxyPort(serverInfo.get_serverPort());

			// BASIC認証
			if (cl.hasOption("proxy-username")
			        && cl.hasOption("proxy-password")) {
				// Basic credentials are copied only when both username and password are given. One
				// of them alone is ignored without any message.
				opt.setProxyUsername(cl.getOptionValue("proxy-username"));
				opt.setProxyPassword(cl.getOptionValue("proxy-password"));
			}
		}

		// 認証
		if (bCheckAuth) {
			// Credentials are copied only when authentication was required and checked. Commands
			// that skip the check leave them unset even if they were passed. All four are copied
			// as given, so any that are absent become null.
			opt.setUserID(cl.getOptionValue("userid"));
			opt.setPassword(cl.getOptionValue("password"));
			opt.setApiKey(cl.getOptionValue("apikey"));
			opt.setWebSiteHost(cl.getOptionValue("website-host"));
		}

		// その他
		if (cl.hasOption("network-retry-count")) {
			// Unlike everything else here, the retry settings go into the process-wide AppSetting
			// singleton and not into opt, so they remain in effect for later parses in the same
			// process. Non-numeric values throw NumberFormatException.
			AppSetting.getInstance().networkRetryCount = Integer
			        .parseInt(cl.getOptionValue("network-retry-count"));
		}
		if (cl.hasOption("network-retry-sleep")) {
			AppSetting.getInstance().networkRetrySleep = Integer
			        .parseInt(cl.getOptionValue("network-retry-sleep"));
		}

	}

	/**
	 * i オプションのチェックをする。
	 * 
	 * @param cl
	 * @param opt
	 * @param bCheckOption
	 * @throws Exception
	 */
	private static void checkInputOption(CommandLine cl, EncryptorOption opt,
	        boolean bCheckOption) throws Exception {
		// -i オプションが存在するか確認。
		if (!cl.hasOption("i")) {
			// With bCheckOption false a missing -i is allowed and opt's input stays unset. File
			// type and extension are then not set here either, and later helpers see the option's
			// default type.
			if (!bCheckOption) {
				return;
			}
			throw new MissingOptionException("option -i not found.");
		}

		// -i オプションに指定されたファイルが存在するか確認
		File file = new File(cl.getOptionValue("i"));
		// The existence and directory checks run before type detection, because content detection
		// opens the file.
		if (!file.exists()) {
			throw new IllegalArgumentException(
			        "input file not found: \"" + file.getAbsolutePath() + "\"");
		}
		if (file.isDirectory()) {
			throw new IllegalArgumentException(
			        "option -i cannot specify the directory.");
		}

		// The input is stored before type detection, so it is already set even if the type check
		// below throws.
		opt.setInput(file);

		// コンテンツのファイルタイプ
		ContentsFileType.ExtValuePair extValuePair = getFileTypeValue(
		        cl.getOptionValue("i"), cl.getOptionValue("file-type"), true);
		// Type detection runs with checkContent true, so the stored type reflects the file's
		// contents. A value of 0 is rejected as an unknown type.
		if (extValuePair.getValue() == 0) {
			throw new IllegalArgumentException("unknown file type.");
		}

		opt.setFileType(extValuePair.getValue());
		opt.setFileExt(extValuePair.getExt());
	}

	/**
	 * Decides which file a missing thumb option is derived from. Commands that may run without an
	 * input file use the output-based variant.
	 */
	enum ThumbDefaultOption {
		/** サムネイルファイルの指定がない場合は、入力ファイルと同じ名前(拡張子は.jpg)の画像 */
		USE_INPUT_FILE,
		/** サムネイルファイルの指定がない場合は、出力ファイルと同じ名前(拡張子は.jpg)の画像 */
		USE_OUTPUT_FILE
	}

	/**
	 * サムネイルオプションのチェックをする。
	 * 
	 * @param cl
	 * @param opt
	 * @param defaultOption
	 * @throws MissingOptionException
	 * @throws IOException
	 */
	private static void checkThumbOption(CommandLine cl, EncryptorOption opt,
	        ThumbDefaultOption defaultOption)
	        throws MissingOptionException, IOException {
		File file;
		// An explicit thumb path is used as given. The default swaps the extension of the input or
		// output file for ".jpg", so input "book.pdf" gives "book.jpg". The chosen file must
		// already be set on opt.
		if (cl.hasOption("thumb")) {
			// -thumb オプションが存在するか確認
			file = new File(cl.getOptionValue("thumb"));
		} else {
			// 指定がなければ、入力または出力ファイルと同じベース名のサムネイル
			file = FileUtil.changeExtention(defaultOption == ThumbDefaultOption.USE_INPUT_FILE
			        ? opt.getInput()
			        : opt.getOutput(), ".jpg");
		}
		// An existing thumbnail must pass two checks: the JPEG format test, then a full decode
		// with ImageIO. That catches truncated or corrupt files whose header still looks like a
		// JPEG. Any decode error is rethrown as IllegalArgumentException with the path.
		if (file.exists()) {
			// -thumb オプションに指定されたファイルが画像か確認
			if (!ImageUtil.isJPEG(file)) {
				String msg = "Invalid thumbnail file. It's not JPEG format. : '"
				        + file.getAbsolutePath() + "'";
				throw new IllegalArgumentException(msg);
			}
			// The decoded image is discarded; the call only tests that decoding succeeds.
			try {
				ImageIO.read(file);
			} catch (Exception e) {
				String msg = "Error occurred at read thumbnail file(\""
				        + file.getAbsolutePath() + "\"): " + e.getMessage();
				throw new IllegalArgumentException(msg, e);
			}
		} else {
			// ファイルが存在しない場合、ベース画像を取得
			getThumbnailBaseImageOptions(cl, opt);
		}
		// Stored even when the file does not exist. In that case the cover base image was resolved
		// instead, and the upload commands then reject the missing file themselves.
		opt.setThumb(file);
	}

	/**
	 * 暗号化時に一時ファイルを指定する場合の処理を行う。
	 * 
	 * @param cl
	 * @param opt
	 */
	private static void checkTmpFileOption(CommandLine cl, EncryptorOption opt) {
		// Both temporary files are optional and independent. They are stored as given, without any
		// existence check.
		if (cl.hasOption("tmp1")) {
			opt.setTmpFile1(new File(cl.getOptionValue("tmp1")));
		}

		if (cl.hasOption("tmp2")) {
			opt.setTmpFile2(new File(cl.getOptionValue("tmp2")));
		}
	}

	/**
	 * プログレッシブダウンロードのURLをチェックする。
	 * 
	 * @param strUrl
	 * @throws MalformedURLException
	 */
	private static void checkProgressiveUrl(String strUrl)
	        throws MalformedURLException {
		URL url = new URL(strUrl);
		if (url.getProtocol().compareToIgnoreCase("http") != 0
		        && url.getProtocol().compareToIgnoreCase("https") != 0) {
			throw new IllegalArgumentException(
			        "protocol of progressive url must be \"http\" or \"https\". : "
			                + strUrl);
		}
	}

	/**
	 * 出力形式のオプションを取得する。
	 * 
	 * @param cl
	 * @return
	 */
	public static int getOutputTypeOption(CommandLine cl) {
		// An absent option means log output. Only "log" and "json", in any case, are accepted, and
		// anything else throws instead of falling back.
		int outputType = EncryptorOption.OUTPUT_TYPE_LOG;

		if (cl.hasOption("output-type")) {
			String type = cl.getOptionValue("output-type");
			if (type.compareToIgnoreCase("log") == 0) {
				outputType = EncryptorOption.OUTPUT_TYPE_LOG;
			} else if (type.compareToIgnoreCase("json") == 0) {
				outputType = EncryptorOption.OUTPUT_TYPE_JSON;
			} else {
				throw new IllegalArgumentException("\"" + type
				        + "\" is unknown output format.");
			}
		}

		return outputType;
	}

	/**
	 * ログファイルのオプションを取得する
	 * 
	 * @param cl
	 * @return
	 */
	public static String getLogFileOption(CommandLine cl) {
		// Null means no log file was requested; the value is returned unchecked.
		if (cl.hasOption("log-file")) {
			return cl.getOptionValue("log-file");
		}
		return null;
	}

	/**
	 * サムネイルなし時のベースとなる画像の場所を決定
	 * 
	 * @param cl
	 * @param opt
	 * @throws IOException
	 */
	private static void getThumbnailBaseImageOptions(CommandLine cl,
	        EncryptorOption opt) throws IOException {
		// The cover is picked by the file type already on opt, so checkInputOption must have run
		// first. DOCX, XLSX and XLSM, and PPTX each have their own image, and every other type
		// uses cover1.jpg.
		String baseName = "cover1.jpg";

		// ベースとなる画像を変更
		switch (opt.getFileType()) {
			case ContentsFileType.TYPE_DOCX :
				baseName = "cover_docx.jpg";
				break;
			case ContentsFileType.TYPE_XLSX :
			case ContentsFileType.TYPE_XLSM :
				baseName = "cover_xlsx.jpg";
				break;
			case ContentsFileType.TYPE_PPTX :
				baseName = "cover_pptx.jpg";
				break;
		}

		// The cover-base-image option, when it names an existing file, overrides the per-type
		// default through the resource search.
		String fileName = "cover-base-image";
		opt.setCoverBaseImageFile(getResourceFilePath(baseName, cl, fileName));
	}

	/**
	 * ビューワ生成情報の取得
	 * 
	 * @param cl
	 * @param opt
	 * @throws IOException
	 */
	private static void getBookendViewOptions(CommandLine cl,
	        EncryptorOption opt) throws IOException {
		// Nothing here runs unless the bookend-view flag is set. Without it the properties object
		// is never loaded, and the per-setting options below are ignored.
		if (cl.hasOption("bookend-view")) {
			opt.setCreateBookendView(true);

			// The properties file is loaded first from the resource search, or from
			// bookend-view-prop-file. Each option below then overrides one loaded setting.
			String fileName = "bookend-view.properties";
			String clParamName = "bookend-view-prop-file";
			File file = getResourceFilePath(fileName, cl, clParamName);
			BookendViewProperties prop = new BookendViewProperties(file);
			opt.setBookendViewProperties(prop);

			// bookend-view-dpi - 複数設定可能
			if (cl.hasOption("bookend-view-dpi")) {
				// The value is passed through as a whole string, so one option can carry several
				// settings. The list getter is called right after the setter; its return value is
				// not kept.
				String value = cl.getOptionValue("bookend-view-dpi");
				prop.setConvertDPI(value);
				prop.getConvertDPIByArrayList();
			}

			// bookend-view-size - 複数設定可能
			if (cl.hasOption("bookend-view-size")) {
				String value = cl.getOptionValue("bookend-view-size");
				prop.setConvertSize(value);
				prop.getConvertSizeByArrayList();
			}

			// bookend-view-scramble - 複数設定可能
			if (cl.hasOption("bookend-view-scramble")) {
				String value = cl.getOptionValue("bookend-view-scramble");
				prop.setScramble(value);
				prop.getScrambleByArrayList();
			}

			// bookend-view-expirytime - 単一有効
			if (cl.hasOption("bookend-view-expirytime")) {
				// A non-numeric expiry time throws NumberFormatException and stops the whole
				// option parse.
				prop.setExpiryTime(Integer
				        .parseInt(cl.getOptionValue("bookend-view-expirytime")));
			}

			// bookend-view-format - 単一有効
			if (cl.hasOption("bookend-view-format")) {
				prop.setImageFormat(cl.getOptionValue("bookend-view-format"));
			}

			// bookend-view-url - 単一有効
			if (cl.hasOption("bookend-view-url")) {
				prop.setViewerUrl(cl.getOptionValue("bookend-view-url"));
			}

			// bookend-view-high-text-quality
			if (cl.hasOption("bookend-view-high-text-quality")) {
				// The default passed is true, so any value other than "0" or "1" enables high
				// quality.
				prop.setTextQualityEnable(getBooleanOptionValue(cl,
				        "bookend-view-high-text-quality", true));
			}

			// bookend-view-high-graphic-quality
			if (cl.hasOption("bookend-view-high-graphic-quality")) {
				prop.setGraphicQualityEnable(getBooleanOptionValue(cl,
				        "bookend-view-high-graphic-quality", true));
			}
		}
	}

	/**
	 * フォントファイルの取得
	 * 
	 * @param cl
	 * @param opt
	 * @throws IOException
	 */
	private static void getFontFiles(CommandLine cl, EncryptorOption opt)
	        throws IOException {
		// Font lookups are best effort. Any Throwable, including the IllegalArgumentException from
		// the resource search, is logged as a warning, and the font field is left unset instead of
		// failing the command.
		try {
			opt.setFontIPAexGothic(
			        getResourceFilePath("ipaexg.ttf", cl, null));
		} catch (Throwable t) {
			_log.warn("japanese font 'ipaexg.ttf' is not found.");
		}

		try {
			opt.setFontIPAexMincho(
			        getResourceFilePath("ipaexm.ttf", cl, null));
		} catch (Throwable t) {
			_log.warn("japanese font 'ipaexm.ttf' is not found.");
		}
	}

	/**
	 * 暗号化、または登録のオプションをチェックする。
	 * 
	 * @param cl
	 * @param opt
	 * @throws IOException
	 */
	private static void checkEncryptRegistOption(CommandLine cl,
	        EncryptorOption opt) throws IOException {
		// 配信者情報
		if (cl.hasOption("dinfo")) {
			// The descriptive text fields below are copied only when present, so absent options
			// keep the EncryptorOption defaults.
			opt.setDistributorInfo(cl.getOptionValue("dinfo"));
		}

		// 配信商品か否か
		opt.setProduct(cl.hasOption("product"));

		// タイトル
		if (cl.hasOption("title")) {
			opt.setTitle(cl.getOptionValue("title"));
		}

		// タイトルカナ
		if (cl.hasOption("title-kana")) {
			opt.setTitleKana(cl.getOptionValue("title-kana"));
		}

		// 著者
		if (cl.hasOption("author")) {
			opt.setAuthor(cl.getOptionValue("author"));
		}

		// 著者カナ
		if (cl.hasOption("author-kana")) {
			opt.setAuthorKana(cl.getOptionValue("author-kana"));
		}

		// キーワード
		if (cl.hasOption("keywords")) {
			opt.setKeywords(cl.getOptionValue("keywords"));
		}

		// 配信者名
		if (cl.hasOption("dist-name")) {
			opt.setDistributorName(cl.getOptionValue("dist-name"));
		}

		// 配信者URL
		if (cl.hasOption("dist-url")) {
			opt.setDistributorURL(cl.getOptionValue("dist-url"));
		}

		// 原本ファイル名
		if (cl.hasOption("org-file-name")) {
			opt.setOrgFileName(cl.getOptionValue("org-file-name"));
		}

		// 検索インデックス用コンテンツ情報
		if (cl.hasOption("search-index-param1")) {
			opt.setSearchIndexParam1(cl.getOptionValue("search-index-param1"));
		}
		if (cl.hasOption("search-index-param2")) {
			opt.setSearchIndexParam2(cl.getOptionValue("search-index-param2"));
		}
		if (cl.hasOption("search-index-param3")) {
			opt.setSearchIndexParam3(cl.getOptionValue("search-index-param3"));
		}
		if (cl.hasOption("search-index-param4")) {
			opt.setSearchIndexParam4(cl.getOptionValue("search-index-param4"));
		}
		if (cl.hasOption("search-index-param5")) {
			opt.setSearchIndexParam5(cl.getOptionValue("search-index-param5"));
		}

		// DRMキー
		opt.setKey(cl.getOptionValue("key"));

		// キーID
		opt.setKeyID(cl.getOptionValue("key-id"));

		// 価格体系
		if (cl.hasOption("price-plan")) {
			// price-plan and owner-id must be integers; other text throws NumberFormatException.
			opt.setPricePlan(
			        Integer.parseInt(cl.getOptionValue("price-plan")));
		}

		// オーナーID
		if (cl.hasOption("owner-id")) {
			opt.setOwnerID(Integer.parseInt(cl.getOptionValue("owner-id")));
		}

		// コンテンツのアップロードを行わない
		if (cl.hasOption("no-upload")) {
			opt.setUploadContents(false);
		}

		// PDF2画像用のオプションを取得する
		opt.setUploadAllPageThumbnails(getBooleanOptionValue(cl,
		        "upload-all-page-thumbnails", false));
		// When the option is absent the maximum thumbnail size is 300, in the same unit the option
		// takes.
		opt.setThumbsMaxPixel(getIntOptionValue(cl,
		        "all-page-thumbnails-max-pixel", 300));

		// コンテンツ情報一括登録のファイル
		opt.setContentsList(cl.hasOption("contents-list")
		        ? new File(cl.getOptionValue("contents-list"))
		        : new File("contentsList.csv"));

		// PPDF(文書の追跡)
		if (cl.hasOption("ppdf")) {
			// The logo is needed only for ppdf. The logo-file option, when it names an existing
			// file, overrides logo.jpg through the resource search.
			String fileName = "logo.jpg";
			opt.setLogoImageFile(getResourceFilePath(fileName, cl,
			        "logo-file"));
		}

		// The copy-number flag is honoured only together with ppdf and has no effect alone.
		if (cl.hasOption("ppdf") && cl.hasOption("ppdf-enable-copynum")) {
			opt.setPpdfEnableCopyNum(true);
		}

		if (cl.hasOption("ppdf")) {
			String fileName = "parameter.properties";
			String clParamName = "param-prop-file";
			// ParameterProperty keeps the loaded values in static state. The four default messages
			// are read from it right after loading, so they come from this file.
			ParameterProperty.load(
			        getResourceFilePath(fileName, cl, clParamName));
			opt.setPpdfMsg1_en(ParameterProperty.getPpdfDefaultMsg1_en());
			opt.setPpdfMsg1_jp(ParameterProperty.getPpdfDefaultMsg1_jp());
			opt.setPpdfMsg2_en(ParameterProperty.getPpdfDefaultMsg2_en());
			opt.setPpdfMsg2_jp(ParameterProperty.getPpdfDefaultMsg2_jp());
		}

		if (cl.hasOption("font-name")) {
			opt.setThumbStrFontName(cl.getOptionValue("font-name"));
		}

		// docx, xlsx, pptx の透かし文字画像の文字色を黒限定に
		switch (opt.getFileType()) {
			// Only DOCX, XLSX and PPTX are forced to black here, and XLSM keeps the default
			// colour. The explicit colour option below is applied afterwards, so it always wins
			// over this.
			case ContentsFileType.TYPE_DOCX :
			case ContentsFileType.TYPE_XLSX :
			case ContentsFileType.TYPE_PPTX :
				opt.setThumbStrColor(Color.BLACK);
				break;
		}
		// 文字色は上書きに変更！（文字色指定あるときのみ（指定なければ上の処理時の色を使う））
		if (cl.hasOption("thumb-str-color")) {
			opt.setThumbStrColor(EncryptorUtil
			        .getColorFromString(cl.getOptionValue("thumb-str-color")));
		}

		// オブジェクトの暗号化を行わない
		if (cl.hasOption("deny-embedded-object")) {
			opt.setDenyEmbeddedObject(true);
		}

		// 利用するビューワの指定
		if (cl.hasOption("viewer-type")) {
			String strViewerType = cl.getOptionValue("viewer-type");
			// The viewer type must be exactly four characters. Its content is not checked
			// otherwise.
			if (strViewerType.length() != 4) {
				throw new IllegalArgumentException(
				        "viewer-type has invalid format: \"" + strViewerType
				                + "\"");
			}

			opt.setViewerType(strViewerType);
		}

		// ビューワ生成情報
		getBookendViewOptions(cl, opt);

		// ElasticSearch登録
		opt.setCreateSearchIndex(
		        getBooleanOptionValue(cl, "create-search-index", false));

		// クローリング情報
		opt.setRemoveRt(getBooleanOptionValue(cl, "remove-rt", false));
		// Open-search proxy use defaults to on, while the other indexing and crawling switches
		// default to off. All of them only read "0" or "1".
		opt.setUseOpenSearchProxy(
		        getBooleanOptionValue(cl, "use-open-search-proxy", true));
		opt.setCreateTextEmbed(
		        getBooleanOptionValue(cl, "create-text-embed", false));

		// 全文検索エンジン情報
		if (cl.hasOption("es-url")) {
			opt.setEsUrl(cl.getOptionValue("es-url"));
		}
		if (cl.hasOption("es-access-key")) {
			opt.setEsAccessKey(cl.getOptionValue("es-access-key"));
		}
		if (cl.hasOption("es-secret-key")) {
			opt.setEsSecretKey(cl.getOptionValue("es-secret-key"));
		}
		if (cl.hasOption("es-index-name")) {
			opt.setEsIndexName(cl.getOptionValue("es-index-name"));
		}

		// オーナーパスワード－krpdf パスワード設定
		if (cl.hasOption("owner-password")) {
			opt.setOwnerPassword(cl.getOptionValue("owner-password"));
		}

		// 動画音声用のオプション
		if (opt.getFileType() == ContentsFileType.TYPE_MP4) {
			// The MP4 settings are applied only for MP4 input. The numeric enc-type and dist-type
			// values are mapped through their enums' typeFromValue before being stored back as
			// plain values.
			if (cl.hasOption("enc-type")) {
				// krmp4の暗号化タイプ
				int encType = Integer.parseInt(cl.getOptionValue("enc-type"));
				opt.setEncType(EncryptType.typeFromValue(encType).getValue());
			} else {
				// With no enc-type, MP4 content uses AES_128_CTR.
				opt.setEncType(EncryptType.AES_128_CTR.getValue());
			}

			if (cl.hasOption("dist-type")) {
				// 配信方式
				int distType = Integer.parseInt(cl.getOptionValue("dist-type"));
				opt.setDistType(
				        DistributionType.typeFromValue(distType).getValue());
			} else {
				// With no dist-type, MP4 content uses DOWNLOAD distribution.
				opt.setDistType(DistributionType.DOWNLOAD.getValue());
			}

			// プログレッシブダウンロード用データファイル
			if (opt.getDistType() == DistributionType.PROGRESSIVE.getValue()) {
				// Progressive distribution writes a side file next to the output, for example
				// /out/movie.krmp4 gives /out/movie.krmp4.data. This reads opt.getOutput(), so the
				// output has to be set before this method runs.
				opt.setMediaDataFile(
				        new File(opt.getOutput().getAbsolutePath() + ".data"));
			}
		}
	}

	/**
	 * o オプションのチェックをする。
	 * 
	 * @param cl
	 * @param opt
	 * @throws IOException
	 * @throws MissingOptionException
	 */
	private static void checkOutputOption(CommandLine cl, EncryptorOption opt)
	        throws IOException, MissingOptionException {
		// An explicit -o is always used as given. Otherwise a name is derived from the input by
		// replacing its extension, according to the command and the detected file type.
		if (cl.hasOption("o")) {
			opt.setOutput(new File(cl.getOptionValue("o")));
		} else {
			// Input may be null for commands parsed with an optional -i. Only the progressive
			// branch below guards against that.
			File input = opt.getInput();
			// The command is worked out again from cl rather than passed in, so it follows the
			// same default-to-encrypt rule as getCmdValue.
			int cmd = getCmdValue(cl);
			File output = null;
			switch (cmd) {
				case OptionValue.OPT_CMD_ENCRYPT :
					// 暗号化の場合
					switch (opt.getFileType()) {
						case ContentsFileType.TYPE_EPUB :
							// epubの場合

							String strEpubEncType = "krepub";
							// Encrypted EPUB output ends in .krepub. Only the three epub-enc-type
							// names below, compared ignoring case, switch it to .krepubb, and any
							// other value keeps .krepub.
							if (cl.hasOption("epub-enc-type")) {
								String strTmp = cl
								        .getOptionValue("epub-enc-type");
								if (strTmp.compareToIgnoreCase(
								        "KREPUBB_RC4_128_EMBED") == 0
								        || strTmp.compareToIgnoreCase(
								                "KREPUBB_RC4_128") == 0
								        || strTmp.compareToIgnoreCase(
								                "KREPUBB_INVERT") == 0) {
									strEpubEncType = "krepubb";
								}
							}
							output = FileUtil
							        .changeExtention(input, "." + strEpubEncType);
							break;
						// PDF output is .krpdf unless enc-type equals ENCTYPE_KRPDFX. The number
						// is parsed here without range checking; parseEncryptOptions validates it
						// later.
						case ContentsFileType.TYPE_PDF :
							// PDF の場合

							if (cl.hasOption("enc-type") && Integer.parseInt(
							        cl.getOptionValue("enc-type")) == EncryptorOption.ENCTYPE_KRPDFX) {
								// KRPDF-X生成の場合
								output = FileUtil.changeExtention(input,
								        ".krpdfx");
							} else {
								output = FileUtil.changeExtention(input,
								        ".krpdf");
							}
							break;
						case ContentsFileType.TYPE_EPA :
							output = FileUtil.changeExtention(input, ".krepa");
							break;
						case ContentsFileType.TYPE_BEC :
							// krbecの場合
							output = FileUtil.changeExtention(input, ".krbec");
							break;

						case ContentsFileType.TYPE_MP4 :
							// Bookend Movieの場合
							output = FileUtil.changeExtention(input, ".krmp4");
							break;
						case ContentsFileType.TYPE_DOCX :
							// docxの場合
							output = FileUtil.changeExtention(input, ".krdocx");
							break;
						case ContentsFileType.TYPE_XLSX :
							// xlsxの場合
							output = FileUtil.changeExtention(input, ".krxlsx");
							break;
						case ContentsFileType.TYPE_XLSM :
							// xlsmの場合
							output = FileUtil.changeExtention(input, ".krxlsm");
							break;
						case ContentsFileType.TYPE_PPTX :
							// pptxの場合
							output = FileUtil.changeExtention(input, ".krpptx");
							break;
						case ContentsFileType.TYPE_MCMS :
							// mobiCMSの場合
							output = FileUtil.changeExtention(input, ".krmcms");
							break;
						case ContentsFileType.TYPE_SHUNET :
							// krshunetの場合
							output = FileUtil.changeExtention(input,
							        ".krshunet");
							break;
						case ContentsFileType.TYPE_EPUBXFS :
							// Bookend ePub拡張ファイル の場合
							output = FileUtil.changeExtention(input,
							        ".krepubxfs");
							break;
						case ContentsFileType.TYPE_WCA :
							// Bookend Wrapped Content ePub の場合
							output = FileUtil.changeExtention(input, ".krwca");
							break;
						// Encrypt has no derivation for any other type and refuses to guess a
						// name.
						default :
							throw new IllegalArgumentException(
							        "unknown file type: " + opt.getFileType());
					}
					break;
				case OptionValue.OPT_CMD_PROGRESSIVE :
					// プログレッシブダウンロードの場合

					if (input != null) {
						// With no input, for example a run identified only by key-id, output stays
						// null. The null check at the end then leaves it unset, and
						// parseProgressiveOptions reports the missing -o.
						switch (opt.getFileType()) {
							case ContentsFileType.TYPE_EPUB :
								// epubsの場合
								output = FileUtil.changeExtention(input, ".epubs");
								break;
							case ContentsFileType.TYPE_KREPUB :
								// krepubsの場合
								output = FileUtil.changeExtention(input, ".krepubs");
								break;
							default :
								throw new IllegalArgumentException(
								        "no supported file type: "
								                + opt.getFileType());
						}
					}
					break;

				case OptionValue.OPT_CMD_CREATE_EPUB :
					// epub生成の場合

					switch (opt.getFileType()) {
						case ContentsFileType.TYPE_PDF :
							// PDFの場合
							output = FileUtil.changeExtention(input, ".epub");
							break;
						default :
							throw new IllegalArgumentException(
							        "no supported file type: "
							                + opt.getFileType());
					}
					break;
				case OptionValue.OPT_CMD_CONVERT_OLD_KRPDF :
					// 旧KRPDF変換の場合

					switch (opt.getFileType()) {
						// The suffix passed to changeExtention already contains the "-converted"
						// marker, so the converted file gets a different name from the KRPDF it
						// came from.
						case ContentsFileType.TYPE_KRPDF :
							// KRPDFの場合
							output = FileUtil.changeExtention(input,
							        "-converted.krpdf");
							break;
						default :
							throw new IllegalArgumentException(
							        "no supported file type: "
							                + opt.getFileType());
					}
					break;
				case OptionValue.OPT_CMD_REGIST :
					// コンテンツ登録の場合
					switch (opt.getFileType()) {
						// For regist only MP4 input gets a derived output. Other types leave
						// output unset without error.
						case ContentsFileType.TYPE_MP4 :
							output = FileUtil.changeExtention(input, ".bemp4");
							break;
						default :
							break;
					}

					break;
				case OptionValue.OPT_CMD_DECRYPT :
					// 復号の場合
					switch (opt.getFileType()) {
						// Decrypt maps each encrypted type back to its plain extension. Both KRPDF
						// variants become .pdf.
						case ContentsFileType.TYPE_KRPDF :
						case ContentsFileType.TYPE_KRPDFX :
							// pdfの場合
							output = FileUtil.changeExtention(input, ".pdf");
							break;
						case ContentsFileType.TYPE_KRDOCX :

							// docxの場合
							output = FileUtil.changeExtention(input, ".docx");
							break;
						case ContentsFileType.TYPE_KRXLSX :

							// xlsxの場合
							output = FileUtil.changeExtention(input, ".xlsx");
							break;
						case ContentsFileType.TYPE_KRXLSM :

							// xlsmの場合
							output = FileUtil.changeExtention(input, ".xlsm");
							break;
						case ContentsFileType.TYPE_KRPPTX :

							// pptxの場合
							output = FileUtil.changeExtention(input, ".pptx");
							break;
						default :
							throw new IllegalArgumentException(
							        "unknown of unsupported file type: "
							                + opt.getFileType());
					}
					break;
				default :
					// Commands with no naming rule, such as info or sd-init, require an explicit
					// -o when they reach this method.
					throw new IllegalArgumentException(
					        OptionName.strWithHyphen("cmd",
					                true) + " " + cmd + " is not support ommit "
					                + OptionName.strWithHyphen("o", true)
					                + " option.");
			}

			// A null result leaves any previously set output untouched instead of clearing it.
			if (output != null) {
				opt.setOutput(output);
			}
		}
	}

	/**
	 * Reads the two settings shared by EPUB-related commands: an optimize switch, off unless "1",
	 * and an optional path that stays null when absent.
	 */
	private static void getEpubOptions(CommandLine cl, EncryptorOption opt)
	        throws IOException, MissingOptionException {
		opt.setOptimizeEpub(
		        getBooleanOptionValue(cl, "epub-optimize", false));
		File firefoxFile = getFileOptionValue(cl, "firefox-path", null);
		opt.setFirefoxFile(firefoxFile);
	}

	/**
	 * 暗号化のオプション解析
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseEncryptOptions(CommandLine cl)
	        throws Exception {

		// The helper order matters. Input sets the type and path that output naming and thumbnail
		// defaults need, and the license step sets the host that the embedded license server
		// defaults to at the end.
		EncryptorOption opt = new EncryptorOption();
		int option;

		// デバッグオプション
		checkDebugOption(cl, opt);

		// 入力
		checkInputOption(cl, opt, true);

		// 出力
		checkOutputOption(cl, opt);

		// サムネイル
		checkThumbOption(cl, opt, ThumbDefaultOption.USE_INPUT_FILE);

		// 一時ファイル
		checkTmpFileOption(cl, opt);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, true);

		// コンテンツ情報
		checkEncryptRegistOption(cl, opt);

		// KRPDFオプション
		if (opt.getFileType() == ContentsFileType.TYPE_PDF) {
			// ドメイン
			if (cl.hasOption("domain")) {
				opt.setDomain(cl.getOptionValue("domain"));
			}

			// 文書のコピーオプション
			option = 1;
			// Copy defaults to 1 and accepts 0 to 2. Print and edit below default to 0 and accept
			// 0 to 2 and 0 to 4 respectively. An out-of-range number throws
			// IllegalArgumentException, and non-numeric text throws NumberFormatException.
			if (cl.hasOption("copy")) {
				option = Integer.parseInt(cl.getOptionValue("copy"));
				if (option < 0 || option > 2) {
					throw new IllegalArgumentException(
					        "option -copy value is invalid.");
				}
			}
			opt.setCopy(option);

			// 文書の印刷オプション
			option = 0;
			if (cl.hasOption("print")) {
				option = Integer.parseInt(cl.getOptionValue("print"));
				if (option < 0 || option > 2) {
					throw new IllegalArgumentException(
					        "option -print value is invalid.");
				}
			}
			opt.setPrint(option);

			// 文書の編集オプション
			option = 0;
			if (cl.hasOption("edit")) {
				option = Integer.parseInt(cl.getOptionValue("edit"));
				if (option < 0 || option > 4) {
					throw new IllegalArgumentException(
					        "option -edit value is invalid.");
				}
			}
			opt.setEdit(option);

			// The layer-type value is matched case-sensitively. "image" and "pdf" also require
			// their companion path option, while "text" and "text2" need nothing else. Any other
			// value is rejected before it is stored.
			if (cl.hasOption("layer-type")) {
				String error = cl.getOptionValue("layer-type");
				if (error.compareTo("text") == 0) {
					// 処理なし
				} else if (error.compareTo("text2") == 0) {
					// 処理なし
				} else if (error.compareTo("image") == 0) {
					// -layer-image ファイルがあるか確認
					if (!cl.hasOption("layer-image")) {
						throw new MissingOptionException(
						        "option -layer-image not found.");
					}
				} else if (error.compareTo("pdf") == 0) {
					// -layer-pdf ファイルがあるか確認
					if (!cl.hasOption("layer-pdf")) {
						throw new MissingOptionException(
						        "option -layer-pdf not found.");
					}
				} else {
					throw new IllegalArgumentException(
					        "option -layer-type value is invalid.");
				}
				opt.setLayerType(error);
			}
			// Text and image layers cannot both be given; this is checked independently of
			// layer-type.
			if (cl.hasOption("layer-text") && cl.hasOption("layer-image")) {
				throw new MissingOptionException(
				        "option -layer-text and -layer-image can not be set at same time.");
			}

			if (cl.hasOption("layer-text")) {
				opt.setLayerTextMsg(cl.getOptionValue("layer-text"));
			}

			if (cl.hasOption("layer-image")) {
				opt.setLayerImagePath(cl.getOptionValue("layer-image"));
			}

			if (cl.hasOption("layer-pdf")) {
				opt.setLayerPDFPath(cl.getOptionValue("layer-pdf"));
			}

			if (cl.hasOption("lightweight-layer")) {
				opt.setLightweightLayer(true);
			}

			if (cl.hasOption("dummy-text-num")) {
				opt.setDummyTextNum(
				        Integer.parseInt(cl.getOptionValue("dummy-text-num")));
			}

			// A page option stores the page specification as text. Without it, every page is
			// targeted.
			if (cl.hasOption("page")) {
				opt.setPageNumber(cl.getOptionValue("page"));
			} else {
				opt.setIsAllPage(true);
			}

			option = 1;
			// For PDF, enc-type defaults to 1 and only 1 or 2 are accepted, unlike the MP4 path,
			// which maps it through an enum.
			if (cl.hasOption("enc-type")) {
				option = Integer.parseInt(cl.getOptionValue("enc-type"));
				if (option < 1 || option > 2) {
					throw new IllegalArgumentException(
					        "option -enc-type value is invalid.");
				}
			}
			opt.setEncType(option);

			// PPDF
			if (cl.hasOption("ppdf")) {
				// The ppdf flag is recorded as a PDF setting only here. Its logo and message
				// resources were already resolved in checkEncryptRegistOption.
				opt.setPpdf(true);
			}
		}

		// epub系のファイルの場合
		if (opt.getFileType() == ContentsFileType.TYPE_EPUB
		        || opt.getFileType() == ContentsFileType.TYPE_BEC
		        || opt.getFileType() == ContentsFileType.TYPE_EPA
		        || opt.getFileType() == ContentsFileType.TYPE_WCA) {
			option = 1;
			// The epub-enc-type name is converted to an enum only for this EPUB family. For other
			// types the option is still read by checkOutputOption when it picks the extension.
			if (cl.hasOption("epub-enc-type")) {
				opt.setEpubEncryptType(EpubEncryptType.fromTypeName(
				        cl.getOptionValue("epub-enc-type")));
			}

			// The target_file.txt resource is required for every EPUB-family input. If neither
			// target-file nor the search finds it, the resource search throws.
			String fileName = "target_file.txt";
			String clParamName = "target-file";
			opt.setTargetFile(
			        getResourceFilePath(fileName, cl, clParamName));

			if (cl.hasOption("epub-max-height-mm")) {
				opt.setEpubMaxHeightMM(Integer
				        .parseInt(cl.getOptionValue("epub-max-height-mm")));
			}

			if (cl.hasOption("epub-target-element")) {
				// An explicit element list replaces the existing list instead of adding to it. "a,
				// b" becomes two entries, "a" and "b", because each piece is trimmed before
				// EpubTargetElement.fromValue.
				opt.getEpubTargetElement().clear();
				String[] strElements = cl.getOptionValue("epub-target-element")
				        .split(",");
				for (int i = 0; i < strElements.length; i++) {
					EpubTargetElement element = EpubTargetElement
					        .fromValue(strElements[i].trim());
					opt.getEpubTargetElement().add(element);
				}
			}
		}

		// Epub共通項目
		getEpubOptions(cl, opt);

		if (opt.getFileType() == ContentsFileType.TYPE_DOCX) {
			String fileName = "template.docx";
			String clParamName = "docx-template";
			opt.setDocxTemplate(
			        getResourceFilePath(fileName, cl, clParamName));
		}

		if (opt.getFileType() == ContentsFileType.TYPE_XLSX) {
			String fileName = "template.xlsx";
			String clParamName = "xlsx-template";
			opt.setXlsxTemplate(
			        getResourceFilePath(fileName, cl, clParamName));
		}

		// XLSM uses its own default template name but shares the xlsx-template override option
		// with XLSX.
		if (opt.getFileType() == ContentsFileType.TYPE_XLSM) {
			String fileName = "template.xlsm";
			String clParamName = "xlsx-template";
			opt.setXlsxTemplate(
			        getResourceFilePath(fileName, cl, clParamName));
		}

		if (opt.getFileType() == ContentsFileType.TYPE_PPTX) {
			String fileName = "template.pptx";
			String clParamName = "pptx-template";
			opt.setPptxTemplate(
			        getResourceFilePath(fileName, cl, clParamName));
		}

		// Without an explicit value, the embedded server is the host split off by
		// checkLicenseServerOption, so that call must come first.
		opt.setEmbedLicenseServer(cl.hasOption("embed-license-server")
		        ? cl.getOptionValue("embed-license-server")
		        : opt.getLicenseHost());

		return opt;
	}

	/**
	 * アップロードオプションを解析する。
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseUploadOptions(CommandLine cl)
	        throws Exception {
		// Upload needs no credentials (the auth check is false), but the connection settings are
		// still filled in.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// -i
		checkInputOption(cl, opt, true);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, false);

		// サムネイル
		checkThumbOption(cl, opt, ThumbDefaultOption.USE_INPUT_FILE);
		// Unlike encrypt, upload cannot fall back to a cover image, so a thumbnail path that does
		// not exist, explicit or derived from the input, is an error.
		if (!opt.getThumb().exists()) {
			throw new IllegalArgumentException("thumbnail file not found: \""
			        + opt.getThumb().getAbsolutePath() + "\"");
		}

		return opt;
	}

	/**
	 * サムネイルアップロードオプションを解析する。
	 * 
	 * @param cl
	 * @return
	 * @throws MissingOptionException
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public static EncryptorOption parseThumbUploadOptions(CommandLine cl)
	        throws MissingOptionException, URISyntaxException, IOException {
		// Runs without any input file; the content is identified only by key-id.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, false);

		// key-id
		if (!cl.hasOption("key-id")) {
			// key-id is checked before thumb, so when both are missing only the key-id error is
			// reported.
			throw new MissingOptionException("option -key-id not found.");
		}
		opt.setKeyID(cl.getOptionValue("key-id"));

		// thumbnail
		if (!cl.hasOption("thumb")) {
			throw new MissingOptionException("option -thumb not found.");
		}
		// thumb is required above because no input file is set here, so the input-derived default
		// has nothing to derive from.
		checkThumbOption(cl, opt, ThumbDefaultOption.USE_INPUT_FILE);
		if (!opt.getThumb().exists()) {
			throw new IllegalArgumentException("thumbnail file not found: \""
			        + opt.getThumb().getAbsolutePath() + "\"");
		}

		return opt;
	}

	/**
	 * コンテンツ登録オプションを解析する。
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseRegistOptions(CommandLine cl)
	        throws Exception {
		// Authentication is checked before the input, so missing credentials are reported even
		// when -i is also missing.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, true);

		// 入力
		checkInputOption(cl, opt, true);

		// 出力
		checkOutputOption(cl, opt);

		// サムネイル
		checkThumbOption(cl, opt, ThumbDefaultOption.USE_INPUT_FILE);

		// コンテンツ情報
		checkEncryptRegistOption(cl, opt);

		// 出力形式
		opt.setOutputType(getOutputTypeOption(cl));

		// 共通項目
		getEpubOptions(cl, opt);

		return opt;
	}

	/**
	 * コンテンツ情報オプションを解析する。
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseInfoOptions(CommandLine cl)
	        throws Exception {
		// Only debug flags, input with type detection, and the output format are read; no server
		// settings are needed.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// 入力
		checkInputOption(cl, opt, true);

		// 出力形式
		opt.setOutputType(getOutputTypeOption(cl));

		return opt;
	}

	/**
	 * コンテンツ調査オプションを解析する。
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseResearchOptions(CommandLine cl)
	        throws Exception {
		// Research takes -o, key and key-id exactly as given, with none of the derivation or
		// validation the other commands apply.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// 入力
		checkInputOption(cl, opt, true);

		// 出力形式
		opt.setOutputType(getOutputTypeOption(cl));

		// 特殊オプション
		if (cl.hasOption("sub-cmd")) {
			opt.setSubCommand(cl.getOptionValue("sub-cmd"));
		}
		if (cl.hasOption("o")) {
			opt.setOutput(new File(cl.getOptionValue("o")));
		}
		if (cl.hasOption("key")) {
			opt.setKey(cl.getOptionValue("key"));
		}
		if (cl.hasOption("key-id")) {
			opt.setKeyID(cl.getOptionValue("key-id"));
		}

		return opt;
	}

	/**
	 * サムネイル生成オプションを解析する。
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseCreateThumbOptions(CommandLine cl)
	        throws Exception {
		// No license server or output settings are read, so the fields that
		// checkEncryptRegistOption reads from them keep their defaults.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// 入力
		checkInputOption(cl, opt, true);

		// サムネイル
		checkThumbOption(cl, opt, ThumbDefaultOption.USE_INPUT_FILE);

		// コンテンツ情報
		checkEncryptRegistOption(cl, opt);

		return opt;
	}

	/**
	 * 復号オプションを解析する。
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseDecryptOptions(CommandLine cl)
	        throws Exception {
		// The input type detected with content checks decides which plain extension a missing -o
		// gets.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, true);

		// 入力
		checkInputOption(cl, opt, true);

		// 出力
		checkOutputOption(cl, opt);

		return opt;
	}

	/**
	 * ソーシャルDRM初期化オプションを解析する。
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseSocialDrmInit(CommandLine cl)
	        throws Exception {
		// Every supplied setting is written twice: parsed into initOption for processing, and kept
		// as the raw text or parsed value in info. Settings that are absent are left at each
		// object's defaults.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, true);

		// 入力
		checkInputOption(cl, opt, true);

		// Both objects are attached to opt only at the end, so an exception while parsing any
		// setting leaves opt without them.
		SocialDRMInitOption initOption = new SocialDRMInitOption();
		SocialDRMContentInfo info = new SocialDRMContentInfo();

		// 公開情報
		if (cl.hasOption("sd-vd-data-size")) {
			String strValue = cl.getOptionValue("sd-vd-data-size");
			initOption.setVdDataSizeFromOptionValue(strValue);
			info.vd_data_size = strValue;
		}

		// 非公開情報
		if (cl.hasOption("sd-ivd-data-size")) {
			// The non-public data size is parsed as an int here, while the public one is handed
			// over as text to its own parsing setter.
			String strValue = cl.getOptionValue("sd-ivd-data-size");
			initOption.setIvd_data_size(Integer.parseInt(strValue));
			info.ivd_data_size = strValue;
		}

		// テキスト - 文字サイズ
		if (cl.hasOption("sd-text-size")) {
			String strValue = cl.getOptionValue("sd-text-size");
			initOption.setTextSizeFromOptionValue(strValue);
			info.text_size = strValue;
		}

		// テキスト - 文字色
		if (cl.hasOption("sd-text-color")) {
			String strValue = cl.getOptionValue("sd-text-color");
			initOption.setTextColorFromOptionValue(strValue);
			info.text_color = strValue;
		}

		// テキスト - 透過率
		if (cl.hasOption("sd-text-transparency")) {
			String strValue = cl.getOptionValue("sd-text-transparency");
			// new Float and new Integer parse the text and throw NumberFormatException on anything
			// non-numeric, just as parseFloat and parseInt would.
			initOption.setText_transparency(new Float(strValue));
			info.text_transparency = strValue;
		}

		// テキスト - 表示位置
		if (cl.hasOption("sd-text-align")) {
			String strValue = cl.getOptionValue("sd-text-align");
			initOption.setTextAlignFromOptionValue(strValue);
			info.text_align = strValue;
		}

		// テキスト - マージン
		if (cl.hasOption("sd-text-margin")) {
			String strValue = cl.getOptionValue("sd-text-margin");
			initOption.setText_margin(new Integer(strValue));
			info.text_margin = strValue;
		}

		// テキスト - フォント種別
		if (cl.hasOption("sd-text-font-name")) {
			// The font name and the open password below go only to initOption and are not recorded
			// in info.
			initOption
			        .setText_font_name(cl.getOptionValue("sd-text-font-name"));
		}

		// PDF - 種別
		if (cl.hasOption("sd-pdf-type")) {
			// The option is known to be present here, so the value always comes from the command
			// line and the default argument is not used.
			int nValue = getIntOptionValue(cl, "sd-pdf-type", 1);
			initOption.setPdfTypeFromOptionValue(nValue);
			info.pdf_type = nValue;
		}

		// PDF - read password
		if (cl.hasOption("sd-pdf-open-password")) {
			initOption.setPdf_openPassword(
			        cl.getOptionValue("sd-pdf-open-password"));
		}

		// PDF - ownerpass
		if (cl.hasOption("sd-pdf-ownerpass")) {
			String strValue = cl.getOptionValue("sd-pdf-ownerpass");
			initOption.setPdfOwnerpassFromOptionValue(strValue);
			info.pdf_ownerpass = strValue;
		}

		// PDF - permission
		if (cl.hasOption("sd-pdf-permission")) {
			String strValue = cl.getOptionValue("sd-pdf-permission");
			initOption.setPdfPermissionFromOptionValue(strValue);
			info.pdf_permission = strValue;
		}

		// PDF - フォント種別
		if (cl.hasOption("sd-pdf-font-name")) {
			String strValue = cl.getOptionValue("sd-pdf-font-name");
			initOption.setPdf_font(FontName.fromValue(strValue));
			info.pdf_font_name = strValue;
		}

		// PDF - 太字:<0,1>
		if (cl.hasOption("sd-pdf-font-bold")) {
			// Bold, italic and underline use getBooleanOptionValue with default false, so a value
			// other than "0" or "1" turns the style off.
			boolean value = getBooleanOptionValue(cl, "sd-pdf-font-bold",
			        false);
			initOption.setPdf_bold(value);
			info.pdf_bold = value;
		}

		// PDF - イタリック:<0,1>
		if (cl.hasOption("sd-pdf-font-italic")) {
			boolean value = getBooleanOptionValue(cl, "sd-pdf-font-italic",
			        false);
			initOption.setPdf_italic(value);
			info.pdf_italic = value;
		}

		// PDF - 下線:<0,1>
		if (cl.hasOption("sd-pdf-underline")) {
			boolean value = getBooleanOptionValue(cl, "sd-pdf-underline",
			        false);
			initOption.setPdf_underline(value);
			info.pdf_underline = value;
		}

		// PDF - 透かし文字回転
		if (cl.hasOption("sd-pdf-whole-text-rotation")) {
			int value = getIntOptionValue(cl, "sd-pdf-whole-text-rotation",
			        30);
			initOption.setPdf_whole_text_rotation(value);
			info.pdf_whole_text_rotation = value;
		}

		// PDF - 透かし文字展開行数
		if (cl.hasOption("sd-pdf-whole-text-lines")) {
			int value = getIntOptionValue(cl, "sd-pdf-whole-text-lines",
			        9);
			initOption.setPdf_whole_text_lines(value);
			info.pdf_whole_text_lines = value;
		}

		// Epub - zipファイルの文字コード
		if (cl.hasOption("sd-zip-encode")) {
			String charset = cl.getOptionValue("sd-zip-encode");
			// Charset.forName throws for a name it does not support or cannot accept, which stops
			// the whole parse before anything is attached to opt.
			initOption.setZip_charset(Charset.forName(charset));
			info.zip_encode = charset;
		}

		// Same contents-list default as in checkEncryptRegistOption: contentsList.csv in the
		// working directory.
		opt.setContentsList(cl.hasOption("contents-list")
		        ? new File(cl.getOptionValue("contents-list"))
		        : new File("contentsList.csv"));
		opt.setSocialDRMInitOption(initOption);
		opt.setSocialDRMContentInfo(info);

		return opt;
	}

	/**
	 * 1-1. ソーシャルDRM埋め込みの場合のオプション解析
	 * 
	 * @param cl
	 * @return
	 * @throws URISyntaxException
	 * @throws MissingOptionException
	 * @throws IOException
	 */
	public static EncryptorOption parseSocialDrmEmbed(CommandLine cl)
	        throws URISyntaxException, MissingOptionException, IOException {
		// Embedding runs without an input file and without credentials. The content is identified
		// by the five required values below, and each one missing raises IllegalArgumentException
		// naming it.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, false);

		// フォントファイル
		getFontFiles(cl, opt);

		// Fonts are resolved before the required options are checked, so missing fonts only
		// produce warnings, even if the parse then fails on a missing key.
		SocialDRMEmbedOption embedOption = new SocialDRMEmbedOption();

		if (!cl.hasOption("sd-social-key")) {
			throw new IllegalArgumentException(
			        "option \"--sd-social-key\" is requird.");
		}
		embedOption.setSocialKey(cl.getOptionValue("sd-social-key"));

		if (!cl.hasOption("sd-content-type")) {
			throw new IllegalArgumentException(
			        "option \"--sd-content-type\" is requird.");
		}
		// The content type must be an integer, which is then mapped through
		// SocialDRMContentType.typeFromValue.
		embedOption.setContentType(SocialDRMContentType.typeFromValue(
		        Integer.parseInt(cl.getOptionValue("sd-content-type"))));

		if (!cl.hasOption("sd-download-key")) {
			throw new IllegalArgumentException(
			        "option \"--sd-download-key\" is requird.");
		}
		embedOption.setDownloadKey(cl.getOptionValue("sd-download-key"));

		if (!cl.hasOption("sd-contents-param")) {
			throw new IllegalArgumentException(
			        "option \"--sd-contents-param\" is requird.");
		}
		// Both parameter options are JSON text handed to the embed option's own parsers.
		embedOption
		        .setContentParamFromJSON(cl.getOptionValue("sd-contents-param"));

		if (!cl.hasOption("sd-download-key-param")) {
			throw new IllegalArgumentException(
			        "option \"--sd-download-key-param\" is requird.");
		}
		embedOption.setDownloadKeyParamFromJSON(
		        cl.getOptionValue("sd-download-key-param"));

		opt.setSocialDRMEmbedOption(embedOption);

		return opt;
	}

	/**
	 * 1-2. ソーシャルDRM埋め込みの場合のオプション解析（コマンドライン）
	 * 
	 * @param cl
	 * @return
	 * @throws URISyntaxException
	 * @throws MissingOptionException
	 */
	public static EncryptorOption parseSocialDrmEmbedForCommandline(
	        CommandLine cl) throws URISyntaxException, MissingOptionException {
		// This command-line variant requires credentials. Only the social key is mandatory; the
		// five visible and invisible data fields are optional.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// ライセンスサーバーの設定（認証必須）
		checkLicenseServerOption(cl, opt, true);

		SocialDRMEmbedOption embedOption = new SocialDRMEmbedOption();

		if (!cl.hasOption("sd-social-key")) {
			throw new IllegalArgumentException(
			        "option \"--sd-social-key\" is requird.");
		}
		embedOption.setSocialKey(cl.getOptionValue("sd-social-key"));

		// Each data field is copied only when present, so absent ones keep the embed option's
		// defaults.
		if (cl.hasOption("sd-visible-data1")) {
			embedOption
			        .setVisibleData1(cl.getOptionValue("sd-visible-data1"));
		}
		if (cl.hasOption("sd-visible-data2")) {
			embedOption
			        .setVisibleData2(cl.getOptionValue("sd-visible-data2"));
		}
		if (cl.hasOption("sd-visible-data3")) {
			embedOption
			        .setVisibleData3(cl.getOptionValue("sd-visible-data3"));
		}
		if (cl.hasOption("sd-invisible-data1")) {
			embedOption
			        .setInvisibleData1(cl.getOptionValue("sd-invisible-data1"));
		}
		if (cl.hasOption("sd-invisible-data2")) {
			embedOption
			        .setInvisibleData2(cl.getOptionValue("sd-invisible-data2"));
		}

		// -o is taken as given; no output name is derived here because no input is read.
		if (cl.hasOption("o")) {
			opt.setOutput(new File(cl.getOptionValue("o")));
		}

		opt.setSocialDRMEmbedOption(embedOption);

		return opt;
	}

	/**
	 * 1-3. ソーシャルDRM削除の場合のオプション解析
	 * 
	 * @param cl
	 * @return
	 * @throws URISyntaxException
	 * @throws MissingOptionException
	 */
	public static EncryptorOption parseSocialDrmDelete(CommandLine cl)
	        throws URISyntaxException, MissingOptionException {
		// Only credentials and the social key are needed to identify what to delete.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, true);

		SocialDRMEmbedOption embedOption = new SocialDRMEmbedOption();

		if (!cl.hasOption("sd-social-key")) {
			throw new IllegalArgumentException(
			        "option \"--sd-social-key\" is requird.");
		}
		embedOption.setSocialKey(cl.getOptionValue("sd-social-key"));

		opt.setSocialDRMEmbedOption(embedOption);

		return opt;
	}

	/**
	 * 1-4. ソーシャルDRM情報取得の場合のオプション解析
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseSocialDrmInfo(CommandLine cl)
	        throws Exception {
		// Needs only the input file; no server connection settings are read.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// 入力
		checkInputOption(cl, opt, true);

		return opt;
	}

	/**
	 * 1-5. ソーシャルDRM更新の場合のオプション解析
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseSocialDrmUpdate(CommandLine cl)
	        throws Exception {
		// The social key is mandatory. The permission change is optional, so an update with no
		// permission only carries the key.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, true);

		SocialDRMUpdateOption updateOption = new SocialDRMUpdateOption();

		if (!cl.hasOption("sd-social-key")) {
			throw new IllegalArgumentException(
			        "option \"--sd-social-key\" is requird.");
		}
		updateOption.setSocialKey(cl.getOptionValue("sd-social-key"));

		// PDF - permission
		if (cl.hasOption("sd-pdf-permission")) {
			// Parsed by the update option's own parser, the same way init hands its permission
			// text to SocialDRMInitOption.
			String strValue = cl.getOptionValue("sd-pdf-permission");
			updateOption.setPdfPermissionFromOptionValue(strValue);
		}

		opt.setSocialDRMUpdateOption(updateOption);

		return opt;
	}

	/**
	 * 2. メタデータ（サムネイル以外）の修正の場合のオプション解析
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseFixMetaDataOptions(CommandLine cl)
	        throws Exception {
		// Metadata fixes work from key-id alone, after credentials are checked; no file is read.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, true);

		// An absent key-id is reported as a MissingOptionException rather than left null.
		if (!cl.hasOption("key-id")) {
			throw new MissingOptionException("option -key-id not found.");
		}

		opt.setKeyID(cl.getOptionValue("key-id"));

		return opt;
	}

	/**
	 * 3. 既存KRPDFの修正の場合のオプション解析
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseFixKrpdfLayerPaneOptions(CommandLine cl)
	        throws Exception {
		// Same requirements as the metadata fix: credentials first, then a mandatory key-id.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, true);

		if (!cl.hasOption("key-id")) {
			throw new MissingOptionException("option -key-id not found.");
		}

		opt.setKeyID(cl.getOptionValue("key-id"));

		return opt;
	}

	/**
	 * プログレッシブダウンロードの場合のオプション解析
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseProgressiveOptions(CommandLine cl)
	        throws Exception {
		// Input is optional here, because the content can also be named by key-id.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// 入力
		checkInputOption(cl, opt, false);

		// key-id is read before the check below so that either identifier satisfies it.
		if (cl.hasOption("key-id")) {
			opt.setKeyID(cl.getOptionValue("key-id"));
		}

		// 入力かキーIDは必須
		if (opt.getInput() == null && opt.getKeyID() == null) {
			// At least one of input or key-id is required; having both is accepted.
			throw new MissingOptionException("option -i or -key-id is required.");
		}

		// 出力
		checkOutputOption(cl, opt);
		// With no input and no -o, checkOutputOption derives nothing, so this check is what
		// demands -o in that case.
		if (opt.getOutput() == null) {
			throw new MissingOptionException("option -o not found.");
		}

		// サムネイル
		checkThumbOption(cl, opt, ThumbDefaultOption.USE_OUTPUT_FILE);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, true);

		// コンテンツ情報
		checkEncryptRegistOption(cl, opt);

		// The URL must be present and use http or https.
		if (!cl.hasOption("progressive-url")) {
			throw new MissingOptionException("option -progressive-url not found.");
		}
		String strProgressiveUrl = cl.getOptionValue("progressive-url");
		checkProgressiveUrl(strProgressiveUrl);
		if (strProgressiveUrl.endsWith("/")) {
			strProgressiveUrl = strProgressiveUrl.substring(0, strProgressiveUrl.length() - 1);
		}
		opt.setProgressiveUrl(strProgressiveUrl);

		return opt;
	}

	/**
	 * EPUB生成の場合のオプション解析
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseCreateEpubOptions(CommandLine cl)
	        throws Exception {
		// Input is optional, but checkOutputOption derives an output name only for PDF input and
		// throws for any other detected type.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// 入力
		checkInputOption(cl, opt, false);

		// 出力
		checkOutputOption(cl, opt);

		// Negative DPI values are rejected and zero is accepted. Without the option the setting
		// keeps its default.
		if (cl.hasOption("epub-image-dpi")) {
			int dpi = Integer.parseInt(cl.getOptionValue("epub-image-dpi"));
			if (dpi < 0) {
				throw new IllegalArgumentException("invalid 'epub-image-dpi' value " + dpi
				        + ". It must be greater than 0.");
			}
			opt.setEpubImageDpi(dpi);
		}

		return opt;
	}

	/**
	 * 整列の場合のオプション解析
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseCoordinateEpubOptions(CommandLine cl)
	        throws Exception {
		// Input optional, output derived or explicit, then the shared EPUB settings; no server
		// settings are read.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// 入力
		checkInputOption(cl, opt, false);

		// 出力
		checkOutputOption(cl, opt);

		// 共通項目
		getEpubOptions(cl, opt);

		return opt;
	}

	/**
	 * 旧KRPDF変換の場合のオプション解析
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseConvertOldKRPDFOptions(CommandLine cl)
	        throws Exception {
		// Output naming runs before the license settings, so a non-KRPDF input fails before
		// credentials are checked.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// 入力
		checkInputOption(cl, opt, false);

		// 出力
		checkOutputOption(cl, opt);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, true);

		return opt;
	}

	/**
	 * 検索インデックス作成の場合のオプション解析
	 * 
	 * @param cl
	 * @return
	 * @throws Exception
	 */
	public static EncryptorOption parseCreateSearchIndexOptions(CommandLine cl)
	        throws Exception {
		// key-id and owner-id are checked for presence here because checkEncryptRegistOption only
		// copies them (owner-id through parseInt) and would otherwise let them stay unset.
		EncryptorOption opt = new EncryptorOption();

		// デバッグオプション
		checkDebugOption(cl, opt);

		// 入力
		checkInputOption(cl, opt, true);

		// ライセンスサーバーの設定
		checkLicenseServerOption(cl, opt, true);

		// コンテンツ情報
		if (!cl.hasOption("key-id")) {
			throw new MissingOptionException("option -key-id not found.");
		}
		if (!cl.hasOption("owner-id")) {
			throw new MissingOptionException("option -owner-id not found.");
		}
		// Reuses the full content-information step, so title, author and the search-index options
		// are read the same way as for encrypt.
		checkEncryptRegistOption(cl, opt);

		return opt;
	}
}
