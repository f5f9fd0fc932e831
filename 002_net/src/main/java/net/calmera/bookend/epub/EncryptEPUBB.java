/*
 * Inlines images, audio and video into the spine documents of an unzipped EPUB as data URIs, then
 * replaces each spine document with an encrypted file made of a header, a type byte, an optional
 * embedded key and the payload. encryptFiles drives the run: it maps the caller's EncryptorOption
 * onto an Option and an EncType, then visits each spine item through getManifestItemFile,
 * replaceResourceToDataURI2 and encryptSpineItem, in that order. The static _deleteFiles list is
 * shared state. It collects every inlined resource file, and encryptFiles clears it at start and
 * end and is synchronized around it.
 */
package net.calmera.bookend.epub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.data.MediaKey;
import net.telvirio.epub.EpubException;
import net.telvirio.epub.EpubPackageDocumentInfo;
import net.telvirio.epub.EpubUtil;
import net.telvirio.security.RC4Cipher;
import net.telvirio.util.ByteUtil;
import net.telvirio.util.FileUtil;
import net.telvirio.util.Utility;
import net.telvirio.util.XhtmlUtil;
import net.telvirio.util.XmlUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EncryptEPUBB {
	private static Logger _log = LogManager.getLogger(EncryptEPUBB.class);

	/**
	 * Seven bytes that start every file written by encryptSpineItem; the single EncType.type byte
	 * follows them.
	 */
	public static final byte[] ENCRYPT_FILE_HEADER = { (byte)'K', (byte)'R', (byte)'E', (byte)'P', (byte)'U', (byte)'B', (byte)'B'};

	/**
	 * Per-run flags built by encryptFiles from the caller's target elements; encryptFiles never
	 * sets base64encode, so that field keeps its false default on that path.
	 */
	public static class Option {
		/**
		 * スパインのファイルを暗号化するか。
		 */
		public boolean encryptSpineItem = false;
		/**
		 * 暗号化したファイルをBase64でエンコードするか。
		 */
		public boolean base64encode = false;
		/**
		 * 音声・動画をXHTMLに埋め込むか。
		 */
		public boolean encMedia = false;
		/**
		 * 画像ファイルをXHTMLに埋め込むか。
		 */
		public boolean encImage = false;
	}

	/**
	 * unzippedDirに含まれるスパインのファイルに画像/音声/動画を埋め込み、暗号化を行います。
	 *
	 * @param path 暗号化を行いたいEPUBファイル（パッケージ文書の取得用）
	 * @param unzippedDir 解凍された、暗号化対象のパス
	 * @throws IOException
	 * @throws SAXException
	 * @throws EpubException
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static synchronized void encryptFiles(
		String path,
		String unzippedDir,
		MediaKey mediaKey,
		EncryptorOption option) throws IOException, SAXException, EpubException, ParserConfigurationException, TransformerException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
	{
		// Drops entries left by an earlier run that threw before reaching the delete loop, so
		// their files are not deleted by this run.
		_deleteFiles.clear();
		EncryptEPUBB.Option optionBook = new Option();
		// Example: targets {XHTML, IMAGE} give encryptSpineItem = true and encImage = true, while
		// encMedia stays false.
		Iterator<EpubTargetElement> it = option.getEpubTargetElement().iterator();
		while (it.hasNext()) {
			switch (it.next()) {
			case XHTML:
				optionBook.encryptSpineItem = true;
				break;
			case IMAGE:
				optionBook.encImage = true;
				break;
			case MEDIA:
				optionBook.encMedia = true;
				break;
			}
		}

		EncType encType;
		// Only the three KREPUBB types map to an EncType; any other type, including the KREPUB
		// ones routed elsewhere by the caller, throws here before any file is touched.
		switch (option.getEpubEncryptType()) {
		case KREPUBB_RC4_128_EMBED:
			encType = EncType.RC4_128_EMBED;
			break;
		case KREPUBB_RC4_128:
			encType = EncType.RC4_128;
			break;
		case KREPUBB_INVERT:
			encType = EncType.INVERT;
			break;
		default:
			throw new IllegalArgumentException("unknown type: " + option.getEpubEncryptType());
		}

		// One key, requested with length argument 16, is shared by every spine item of the book.
		byte[] key = mediaKey.getKey(16);

		// The package document is read from the original EPUB at path, while the files are
		// resolved under unzippedDir, so both must hold the same book.
		EpubPackageDocumentInfo info = EpubUtil.getPackageDocumentInfoFromEpub(new File(path), null);

		//スパインの各アイテムを処理
		for (int i = 0; i < info.spine.items.size(); i++) {
			EpubPackageDocumentInfo.SpineItem spine = info.spine.items.get(i);

			// Throws IllegalArgumentException if the spine idref has no manifest entry, which
			// stops the whole run.
			File target = getManifestItemFile(new File(unzippedDir), info, spine.idref);
			_log.info("spine item: " + spine.idref + "(" + target + ")");

			// The extension match ignores case, so "Ch1.XHTML" is inlined; an ".html" spine item
			// skips inlining but is still encrypted when encryptSpineItem is set.
			if (FileUtil.getFileExtension(target.getCanonicalPath()).compareToIgnoreCase(".xhtml") == 0) {
				// Inlining must come first, because after encryption the document is binary and
				// its tags can no longer be found.
				replaceResourceToDataURI2(target, optionBook);
			}
			if (optionBook.encryptSpineItem) {
				encryptSpineItem(target, encType, key, optionBook.base64encode);
			}
		}

		// Deletion waits until every spine item is done, because two documents may reference the
		// same image and the second one still needs to read it.
		for (int i = 0; i < _deleteFiles.size(); i++) {
			_deleteFiles.get(i).delete();
		}
		_deleteFiles.clear();
	}

	public static File getPackageDocumentFile(File basefolder, EpubPackageDocumentInfo info) {
		return new File(basefolder, info.filePath);
	}

	/**
	 * Resolves a manifest item to a file. Example: with filePath "OEBPS/content.opf" and href
	 * "text/ch1.xhtml", it returns basefolder/OEBPS/text/ch1.xhtml, since hrefs are relative to
	 * the package document's folder.
	 */
	public static File getManifestItemFile(
		File basefolder,
		EpubPackageDocumentInfo info,
		String id)
	{
		File opfFile = getPackageDocumentFile(basefolder, info);
		EpubPackageDocumentInfo.ManifestItem item = info.manifest.getItemById(id);
		if (item == null) {
			throw new IllegalArgumentException("manifest item: " + id + " not found.");
		}

		return new File(opfFile.getParentFile(), item.href);
	}

	/**
	 * 暗号化の種類。
	 */
	public static enum EncType {
		/**
		 * RC4 128bitを使用し、鍵を埋め込みます。セキュリティが弱くなります。
		 *
		 * 構造
		 * [header:7byte][暗号種別:1byte][鍵:16byte][暗号化ファイル]
		 */
		RC4_128_EMBED(1),
		/**
		 * 鍵無しで反転させるだけなので変換方法がわかればすぐに復元できます。
		 *
		 * 構造
		 * [header:7byte][暗号種別:1byte][暗号化ファイル]
		 */
		INVERT(2),
		/**
		 * RC4 128bitで暗号化します。
		 *
		 * 構造
		 * [header:7byte][暗号種別:1byte][暗号化ファイル]
		 */
		RC4_128(3);

		/**
		 * Written as one byte by encryptSpineItem, so the values 1 to 3 identify the layout to a
		 * reader.
		 */
		public int type;
		private EncType(int type) {
			this.type = type;
		}
	}

	/**
	 * spineItemに指定されたファイルを暗号化します。
	 *
	 * @param file 暗号化したいファイル。 処理後、file名で暗号化ファイルは出力されます。
	 * @param key 暗号化時に使う鍵。保存時に埋め込む場合もあります。
	 * @param base64encode 保存時にBase64にエンコードするか否か。
	 *
	 * @throws IOException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 */
	public static void encryptSpineItem(
		File file,
		EncType encType,
		byte[] key,
		boolean base64encode) throws IOException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException
	{
		// The result is built in a temp file and moved over the original only when complete; if
		// any step throws, the original stays unchanged.
		File enc = File.createTempFile("_be", null);

		byte header[] = new byte[ENCRYPT_FILE_HEADER.length];

		System.arraycopy(ENCRYPT_FILE_HEADER, 0, header, 0, header.length);

		// writeFileData starts the temp file with the header, and every later write appends to it,
		// so the write order is the file layout.
		FileUtil.writeFileData(header, enc, 4096);
		FileUtil.appnedData(enc, new byte[] { (byte)encType.type });

		byte[] encData = null;

		switch (encType) {
		case RC4_128_EMBED:
			encData = RC4Cipher.encrypt(FileUtil.readAsByteArray(file), key);
			// For the embedded type the key goes after the type byte and before the payload. It is
			// Base64 text when base64encode is set and the raw key bytes otherwise.
			FileUtil.appnedData(enc, base64encode ? Utility.base64enc(key).getBytes("UTF-8") : key);
			break;
		case RC4_128:
			encData = RC4Cipher.encrypt(FileUtil.readAsByteArray(file), key);
			break;
		case INVERT:
			// INVERT uses no key, so its layout has no key section.
			encData = ByteUtil.invert(FileUtil.readAsByteArray(file));
			break;
		}

		// Base64 covers only the payload; the header and type byte are always raw.
		FileUtil.appnedData(enc, base64encode ? Utility.base64enc(encData).getBytes("UTF-8") : encData);
		// REPLACE_EXISTING lets the encrypted file take the original's name and path.
		Files.move(enc.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Static and shared by every caller; it holds the resource files that have been inlined and
	 * are waiting for deletion at the end of encryptFiles.
	 */
	private static ArrayList<File> _deleteFiles = new ArrayList<File>();

	/**
	 * Parses the document as XML. It replaces src on audio, video, source and img elements, and
	 * href on image elements, according to the flags, and writes the file back only if something
	 * changed.
	 */
	public static void replaceResourceToDataURI(File file, EncryptEPUBB.Option option) throws IOException, SAXException, ParserConfigurationException, TransformerException {

		byte[] data = FileUtil.readAsByteArray(file);
		Document doc = XmlUtil.getDocument(data);

		boolean bModify = false;
		ArrayList<String> tags = new ArrayList<String>();

		if (option.encMedia) {
			tags.add("audio");
			tags.add("video");
			tags.add("source");
		}

		if (option.encImage) {
			tags.add("img");
		}

		if (changeAttrToDataURL(doc, file.getParentFile(), "src", tags)) {
			bModify = true;
		}

		// Cleared so the href pass looks only at image elements and not at the src tag set.
		tags.clear();
		if (option.encImage) {
			tags.add("image");
		}
		if (changeAttrToDataURL(doc, file.getParentFile(), "href", tags)) {
			bModify = true;
		}

		if (bModify == false)
			return;

		XmlUtil.writeDocumentWithRemoveSelfClosingTag(doc, file);
	}

	/**
	 *
	 * @param attrName href, src等、処理対象の属性名
	 * @param tags 処理対象のタグ名
	 * @throws IOException
	 */
	private static boolean changeAttrToDataURL(
		Document doc,
		File basePath,
		String attrName,
		ArrayList<String> tags) throws IOException
	{
		// Each element carrying attrName has its value resolved against basePath, read into a data
		// URI and queued for deletion; elements without the attribute are skipped, and the return
		// value is true if any were replaced.
		boolean bModify = false;

		for (int iTag = 0; iTag < tags.size(); iTag++) {
			String tagName = tags.get(iTag);
			NodeList list = doc.getElementsByTagName(tagName);

			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				String filePath = XmlUtil.getAttributeValue(node, attrName);
				if (filePath == null) {
					continue;
				}
				File embedFile = new File(basePath, filePath);

				_log.info("embed file: " + embedFile);
				XmlUtil.setAttributeValue(node, attrName, XhtmlUtil.createDataUriFromFile(embedFile));
				_deleteFiles.add(embedFile);
				bModify = true;
			}
		}

		return bModify;
	}

	/**
	 * Works on the raw text instead of a parsed DOM. Each tag and attribute pair is a separate
	 * read, replace and write of the file, so with both flags set the file is rewritten five
	 * times.
	 */
	public static void replaceResourceToDataURI2(File file, EncryptEPUBB.Option option) throws IOException {

		if (option.encMedia) {
			changeAttrToDataURL2(file, "audio", "src");
			changeAttrToDataURL2(file, "video", "src");
			changeAttrToDataURL2(file, "source", "src");
		}
		if (option.encImage) {
			changeAttrToDataURL2(file, "img", "src");
			changeAttrToDataURL2(file, "image", "href");
		}
	}

	private static void changeAttrToDataURL2(
		File file,
		String tag,
		String attr) throws IOException
	{
		String xhtmlData = FileUtil.read(file, "UTF-8");
		List<XhtmlUtil.FoundInfo> list = XhtmlUtil.findElementAttributeValue(xhtmlData, tag, attr);

		List<File> filelist = new ArrayList<File>();
		for (int i = 0; i < list.size(); i++) {
			XhtmlUtil.FoundInfo info = list.get(i);
			// Values are relative to the document's folder; "../images/a.png" in
			// OEBPS/text/ch1.xhtml resolves to OEBPS/images/a.png.
			File embedFile = new File(file.getParentFile(), info.value);
			_log.info("embed file: " + embedFile);
			filelist.add(embedFile);
			_deleteFiles.add(embedFile);
		}

		// list and filelist are index-aligned, with entry i of filelist being the file for found
		// value i.
		xhtmlData = XhtmlUtil.replaceFoundInfoToDataUri(xhtmlData, list, filelist);
		// The file is written back even when nothing was found.
		FileUtil.writeFileData(xhtmlData.getBytes("UTF-8"), file);
	}
}
