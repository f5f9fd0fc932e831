/*
 * Turns an input book into an encrypted package and registers it with a server. encrypt unzips
 * into a temporary work folder, creates thumbnails, adjusts the OPF, reads the display settings
 * XML and builds a ContentsInfo. It then optimizes the EPUB, has BookendHttpClient issue a key and
 * optionally builds a search index. Encryption follows one of two schemes: per-file encryption of
 * paths chosen by a regex target list, or the spine-based EncryptEPUBB. Afterwards encrypt writes
 * the settings XML and a hash list, zips the folder and reports size and CRC32 to the server. On
 * an exception it cancels the server registration and deletes the output; the work folder is
 * removed unless kept by option.
 */
package net.calmera.bookend.epub;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.EncryptorVersion;
import net.calmera.bookend.data.BookendXml;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.data.MediaKey;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.data.TargetPattern;
import net.calmera.bookend.search.FileType;
import net.calmera.bookend.search.Indexer;
import net.calmera.bookend.server.BookendHttpClient;
import net.calmera.bookend.thumb.Thumbnail;
import net.telvirio.epub.EpubException;
import net.telvirio.epub.EpubOptimizer;
import net.telvirio.epub.EpubUtil;
import net.telvirio.security.Hash;
import net.telvirio.util.FileUtil;
import net.telvirio.util.Utility;
import net.telvirio.util.XmlUtil;
import net.telvirio.util.ZipUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class EncryptorEPUB {

	private static Logger _log = LogManager.getLogger(EncryptorEPUB.class);
	private boolean _debug = false;

	private static int BUFF_SIZE = 1048576;

	/**
	 * Written into the ProducerInfo element of the generated settings XML.
	 */
	private String PRODUCER_INFO = "krpdfl-j-" + EncryptorVersion.FULL_STRING_VERSION;

	private String FILENAME_MIMETYPE = "mimetype";
	private String FILENAME_BOOKEND_XML = "bookend.xml";

	/**
	 * 暗号化
	 * @param option EncryptorOption
	 * @return 暗号化されたコンテンツの情報
	 * @throws Throwable
	 */
	public ContentsInfo encrypt(EncryptorOption option) throws Throwable {
		File input = option.getInput();
		File output = option.getOutput();

		if (output.exists()) {
			output.delete();
		}

		// A temp file is created and deleted only to reserve a unique path; unzip then fills that
		// path as the work folder.
		File work_base = File.createTempFile("_be", null);
		work_base.delete();

		_log.info("input = \"" + input + "\"");
		_log.info("output = \"" + output + "\"");
		_log.info("encType = " + option.getEpubEncryptType());

		_debug = option.getDebug();
		if (_debug) _log.info("### debug option enabled ###");

		ContentsInfo cInfo;
		MediaKey mkey = null;
		ServerInfo sInfo = EncryptorUtil.createServerInfoFromEncryptorOption(option);

		try {
			//EPUBを解凍
			ZipUtil.unzip(input.getCanonicalPath(), work_base.getCanonicalPath());

			// Runs on the unzipped, still unencrypted files.
			Thumbnail.createThumbnailsOfAllPages(work_base, option, true);

			//.opfを修正
			updateOPFFile(work_base, option);

			//bookend.xmlから推奨表示設定を取得します
			BookendXml bxml = getBookendXml(work_base.getCanonicalPath());

			//contentsInfoの取得
			cInfo = createContentsInfo(input, option);

			// Optimization edits the work folder before any file is encrypted.
			optimizeEpub(option, work_base);

			//キーの発行
			mkey = BookendHttpClient.generateKey(sInfo, cInfo, option.getKey(), option.getKeyID(), option.getPricePlan(), option.getOwnerID());
			cInfo.set_contentsID(mkey.getKeyID());

			//価格プランが1以外の場合は製品フラグを解除
			if (option.getProduct() && mkey.getPricePlan() != 1) option.setProduct(false);

			//検索用のインデックスを作成
			if (option.getCreateSearchIndex()) {
				Indexer indexer = new Indexer(sInfo, option);
				// Indexed from the original input file, so the index sees plain text.
				indexer.createIndex(FileType.EPUB, input, cInfo.get_contentsID(), mkey.getOwnerID());
			}

			// The KREPUB types encrypt individual files chosen by the target list. The KREPUBB
			// types encrypt spine documents, which need the original input to read the package
			// document.
			switch (option.getEpubEncryptType()) {
				case KREPUB_AES_128:
				case KREPUB_INVERT:
					//暗号化
					encryptFiles(work_base.getCanonicalPath(), mkey, option);
					break;
				case KREPUBB_RC4_128_EMBED:
				case KREPUBB_RC4_128:
				case KREPUBB_INVERT:
					EncryptEPUBB.encryptFiles(input.getCanonicalPath(), work_base.getCanonicalPath(), mkey, option);
					break;
				default:
					throw new IllegalArgumentException("unknown type: " + option.getEpubEncryptType());
			}

			bxml.set_fileType(cInfo.get_fileType());
			bxml.set_contentsID(mkey.getKeyID());
			bxml.set_producerInfo(PRODUCER_INFO);
			bxml.set_ownerID(mkey.getOwnerID());
			bxml.set_encType(option.getEpubEncryptType());

			//コンテンツの解析情報をbookend.xmlに記述
			createBookendXml(work_base.getCanonicalPath(), bxml);

			//MD5リストを求める
			createFileHashCSV(work_base);

			//圧縮
			EpubUtil.zip(work_base.getCanonicalPath(), output.getCanonicalPath(), option.getFileType() == ContentsFileType.TYPE_EPUB ? true: false);

			//鍵出力
			if (_debug) outputKeyFile(new File(option.getOutput() + ".key"), mkey.getKey(16));

			//生成したePubのサイズ等を取得
			cInfo.set_fileSize(output.length());
			cInfo.set_crc32(EncryptorUtil.getCRC32(output));

			//サーバーのデータを更新
			BookendHttpClient.setContentsInfo(sInfo, mkey.getKeyID(), cInfo, option.getViewerType());

			return cInfo;

		}
		//例外が発生してもサーバーから削除
		catch (Exception ex) {
			if (mkey != null) {
				try { BookendHttpClient.cancelContents(sInfo, mkey.getKeyID()); }
				catch (Exception e) { _log.error(Utility.getStackTraceString(e)); }
			}
			output.delete();
			throw ex;
		}

		finally {
			// Runs on success and failure alike, unless the option asks to keep the work files.
			if (!option.getLeaveTmpFile()) {
				//作業ファイルを削除
				FileUtil.deleteDirectory(work_base, true);
			}
		}
	}

	private void optimizeEpub(EncryptorOption option, File path)
		throws SAXException, ParserConfigurationException, IOException,
			EpubException, TransformerException
	{
		// Only the EPUB file type is optimized. The InDesign optimization is always on, and the
		// general one follows the caller's option.
		if (option.getFileType() != ContentsFileType.TYPE_EPUB) return;

		EpubOptimizer op = new EpubOptimizer(path);
		op.getOption().optimizeForAdobeInDesignEpub = true;
		op.getOption().optimizeForAllEpub = option.getOptimizeEpub();

		op.overwrite();
	}

	private void createFileHashCSV(File outputDir)
			throws EpubException, IOException, ParserConfigurationException, SAXException, NoSuchAlgorithmException
	{
		String str = "";
		// The file list is taken before the CSV exists, so the CSV does not list itself.
		List<File> files = FileUtil.getFilenameList(outputDir, null, true);
		List<String> list = FileUtil.getRelativeFileNameList(outputDir, files);

		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i);
			File target = new File(outputDir, key);

			String hash = Utility.base16enc(Hash.getMD5(target, 4096));

			// Separators are normalized, so a Windows path "OEBPS\text\ch1.xhtml" is written as
			// "OEBPS/text/ch1.xhtml".
			key = key.replaceAll("\\\\", "/");
			// Each line has the form "path","MD5 in hex" followed by a newline.
			str += "\"" + key + "\",\"" + hash + "\"\n";
		}

		FileUtil.writeFileData(str.getBytes("UTF-8"), new File(outputDir, "filehash.csv"), 4096);
	}

	private void updateOPFFile(File input, EncryptorOption option) throws Exception {

		int heightMM = option.getEpubMaxHeightMM();

		//高さ指定されていない場合は何もしない
		if (heightMM <= 0) return;

		File opf = EpubUtil.getOPFFileFromUnzipEPUB(input);

		EpubUtil.updateOPFFile(opf, heightMM);
	}

	/**
	 * 暗号化のための鍵データを出力
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void outputKeyFile(File file, byte[] key) throws FileNotFoundException, IOException {
		// Writes the key as hex text, not raw bytes.
		OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
		stream.write(Utility.base16enc(key).getBytes());
		stream.close();
	}

	/**
	 *　Bookend鯖で使う情報
	 * @param option EncryptOption
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws EpubException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	private ContentsInfo createContentsInfo(File input, EncryptorOption option)
		throws IllegalArgumentException, IOException, EpubException, SAXException, ParserConfigurationException
	{
		ContentsInfo ret = new ContentsInfo();

		// Stays empty for BEC and EPA, so their title and author never fall back to book metadata.
		HashMap<String , String> metaForm = new HashMap<String , String>();

		switch(option.getFileType()) {
		case ContentsFileType.TYPE_BEC:
			ret.set_fileType(ContentsFileType.TYPE_KRBEC);
			ret.set_filePath(option.getOutput().getAbsolutePath());
			break;

		case ContentsFileType.TYPE_EPUB:
			// For EPUB the contents type depends on the encryption scheme. Unknown schemes throw
			// before any metadata is read.
			switch (option.getEpubEncryptType()) {
			case KREPUB_AES_128:
			case KREPUB_INVERT:
				ret.set_fileType(ContentsFileType.TYPE_KREPUB);
				break;
			case KREPUBB_RC4_128_EMBED:
			case KREPUBB_RC4_128:
			case KREPUBB_INVERT:
				ret.set_fileType(ContentsFileType.TYPE_KREPUBB);
				break;
			default:
				throw new IllegalArgumentException("unknown type: " + option.getEpubEncryptType());
			}
			ret.set_filePath(option.getOutput().getAbsolutePath());
			metaForm = EncryptorUtil.getContentsInfo_EPUB(input);
			break;

		case ContentsFileType.TYPE_WCA:
			ret.set_fileType(ContentsFileType.TYPE_KRWCA);
			metaForm = EncryptorUtil.getContentsInfo_WCA(input);
			ret.set_filePath(option.getOutput().getAbsolutePath());
			break;

		case ContentsFileType.TYPE_EPA:
			ret.set_fileType(ContentsFileType.TYPE_KREPA);
			ret.set_filePath(option.getOutput().getAbsolutePath());
			break;

		default:
			throw new IllegalArgumentException("invalid file type:" + option.getFileType());
		}

		//タイトル
		ret.set_title(option.getTitle());
		// A non-empty option value wins; for example, an empty title with the metadata title "Foo"
		// gives "Foo". Author, keywords and distributor name follow the same rule.
		if (option.getTitle().length() == 0) {
			if (metaForm.containsKey(EncryptorUtil.TITLE)) ret.set_title(metaForm.get(EncryptorUtil.TITLE));
		}

		//著者
		ret.set_author(option.getAuthor());
		if (option.getAuthor().length() == 0) {
			if (metaForm.containsKey(EncryptorUtil.AUTHOR)) ret.set_author(metaForm.get(EncryptorUtil.AUTHOR));
		}

		//キーワード
		ret.set_keywords(option.getKeywords());
		if (option.getKeywords().length() == 0) {
			if (metaForm.containsKey(EncryptorUtil.KEYWORDS)) ret.set_keywords(metaForm.get(EncryptorUtil.KEYWORDS));
		}

		//ディストリビュータ名
		ret.set_distributorName(option.getDistributorName());
		if (option.getDistributorName().length() == 0) {
			if (metaForm.containsKey(EncryptorUtil.DISTRIBUTOR_NAME)) ret.set_distributorName(metaForm.get(EncryptorUtil.DISTRIBUTOR_NAME));
		}

		//ディストリビュータURL
		ret.set_distributorURL(option.getDistributorURL());
		//製品フラグ
		ret.set_product(option.getProduct());
		//ファイルのオリジナルファイル名
		ret.set_originalFileName(option.getInput().getName());

		// The page count comes only from metadata, and a non-numeric value throws
		// NumberFormatException.
		if (metaForm.containsKey(EncryptorUtil.PAGECOUNT)) {
			ret.set_pageCount(Integer.parseInt(metaForm.get(EncryptorUtil.PAGECOUNT)));
		}

		return ret;
	}

	/**
	 * 指定ファイルを暗号化します。
	 * @param path			暗号化するファイルが存在するパス
	 * @param mKey			鍵
	 * @param option		暗号化オプション
	 * @throws Exception
	 */
	private void encryptFiles(String path, MediaKey mKey, EncryptorOption option) throws Exception {
		File rootFolder = new File(path);

		// Lists every file under the work folder recursively; the target patterns then decide
		// which ones are encrypted.
		List<File> files = FileUtil.getFilenameList(rootFolder, null, true);
		List<String> fileList = FileUtil.getRelativeFileNameList(rootFolder, files);

		// Patterns are read once per run; a missing target file throws before anything is
		// encrypted.
		ArrayList<TargetPattern> patternList = getTargetPattern(option.getTargetFile());
		for (int i = 0; i < fileList.size(); i++) {

			path = rootFolder.getCanonicalPath() + File.separator + fileList.get(i);

			if (isTargetFile(fileList.get(i), patternList)) {
				_log.info("[Encrypt]" + path);
				// The same file is given as source and destination, so each chosen file is
				// encrypted in place.
				EpubFileEncryptor.encrypt(option.getFileType(), new File(path), new File(path), mKey, option.getEpubEncryptType());
			}
			else {
				_log.info("[Skip   ]" + path);
			}
		}
	}

	private ArrayList<TargetPattern> getTargetPattern(File targetFile) throws IOException
	{
		_log.info("read target file = " + targetFile);

		if (!targetFile.exists()) {
			throw new FileNotFoundException("target file not found.: " + targetFile);
		}

		ArrayList<TargetPattern> result = new ArrayList<TargetPattern>();

		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(targetFile)));

		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if(line.length() == 0) continue;
				_log.info(">" + line);

				// A case-insensitive "e:" or "i:" prefix sets the mode and is stripped. Any other
				// line is an include pattern as written; for example, "E:.*\.css" excludes
				// ".*\.css".
				String mode = line.length() >= 2 ? line.substring(0, 2) : line;
				int patternType = TargetPattern.PATTERN_TYPE_INCLUDE;
				if(mode.compareToIgnoreCase("e:") == 0) {
					patternType = TargetPattern.PATTERN_TYPE_EXCLUDE;
					line = line.substring(2);
				}
				else if (mode.compareToIgnoreCase("i:") == 0) {
					patternType = TargetPattern.PATTERN_TYPE_INCLUDE;
					line = line.substring(2);
				}

				// An invalid regex throws PatternSyntaxException, which aborts the run.
				Pattern pattern = Pattern.compile(line);

				result.add(new TargetPattern(patternType, pattern));
			}
		}
		finally {
			reader.close();
		}

		return result;
	}

	/**
	 * The first pattern that matches the whole relative name decides. Example: with [e:.*\.css,
	 * .*], "a.css" is excluded and "a.xhtml" is included.
	 */
	private boolean isTargetFile(String filename, ArrayList<TargetPattern> patternList) {
		for (int i = 0; i < patternList.size(); i++) {

			TargetPattern item = patternList.get(i);
			if (item.get_pattern().matcher(filename).matches()) {
				return (item.get_type() == TargetPattern.PATTERN_TYPE_INCLUDE);
			}
		}

		// A name matching no pattern is not encrypted.
		return false;
	}

	/**
	 *　なければ新たに生成し、存在している場合は内容を読みこみます。
	 * @param rootPath　bookend.xmlがあるパス
	 */
	private BookendXml getBookendXml(String rootPath) {

		// A missing file or missing elements leave the BookendXml defaults.
		BookendXml bookendXml = new BookendXml();

		File file = new File(new File(rootPath).getPath() + File.separator + FILENAME_BOOKEND_XML);

		try {
			if (file.exists()) {
				String xml = FileUtil.read(file, "UTF-8");

				String val = XmlUtil.getXmlNodeValue(xml, "Vertical");
				// A non-numeric margin throws NumberFormatException. It is caught below, and
				// fields already set are kept.
				if(val.length() > 0) bookendXml.set_marginVertical(Integer.parseInt(val));

				val = XmlUtil.getXmlNodeValue(xml, "Horizontal");
				if(val.length() > 0) bookendXml.set_marginHorizontal(Integer.parseInt(val));

				val = XmlUtil.getXmlNodeValue(xml, "Middle");
				if(val.length() > 0) bookendXml.set_marginMiddle(Integer.parseInt(val));

				val = XmlUtil.getXmlNodeValue(xml, "WritingMode");
				if(val.equalsIgnoreCase("vertical")) bookendXml.set_writingModeVertical(true);
			}
		}
		catch (Exception ex) {
			// Any read or parse error is only logged, and the partly filled object is returned.
			_log.info(ex);
		}

		return bookendXml;
	}

	/**
	 *bookend.xmlを生成します。
	 * @param rootPath　bookend.xml があるパス
	 * @throws IOException
	 */
	private void createBookendXml(String rootPath, BookendXml bXML) throws IOException {

		_log.info("create bookend.xml.");
		_log.debug(bXML);

		String xml = "";
		xml +=  "<?xml version=\"1.0\" ?>\n";
		xml +=  "<BookendContents version=\"0.1\">\n";

		//ファイル種別
		xml +=  "  <FileType>" + ContentsFileType.toFileExtString(bXML.get_fileType()) + "</FileType>\n";

		//ContentsID
		xml +=  "  <ContentsID>" + bXML.get_contentsID() + "</ContentsID>\n";

		//制作者情報
		xml +=  "  <ProducerInfo>" + bXML.get_producerInfo() + "</ProducerInfo>\n";

		//オーナーID
		xml +=  "  <OwnerID>" + String.valueOf(bXML.get_ownerID()) + "</OwnerID>\n";

		//マージン
		if (bXML.is_marginExist()) {
			xml +=  "  <Margin>\n";
			xml +=  "    <Vertical>" + String.valueOf(bXML.get_marginVertical()) + "</Vertical>\n";
			xml +=  "    <Horizontal>" + String.valueOf(bXML.get_marginHorizontal()) + "</Horizontal>\n";
			xml +=  "    <Middle>" + String.valueOf(bXML.get_marginMiddle()) + "</Middle>\n";
			xml +=  "  </Margin>\n";
		}

		//縦書き指定
		if (bXML.is_writingModeVertical()) {
			xml +=  "  <WritingMode>vertical</WritingMode>\n";
		}

		// EncType is written only when positive.
		if (bXML.get_encType() > 0) {
			xml +=  String.format("  <EncType>%d</EncType>\n", bXML.get_encType());
		}

		xml +=  "</BookendContents>\n";

		//出力
		String outputFile = new File(rootPath).getPath() + File.separator + FILENAME_BOOKEND_XML;
		// Overwrites the settings XML that getBookendXml read from the same work folder.
		OutputStream stream = new BufferedOutputStream(new FileOutputStream(outputFile));
		stream.write(xml.getBytes());
		stream.close();
	}
}
