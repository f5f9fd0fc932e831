/*
 * Collects static helpers for an encryption tool: reading a document ID from a PDF, encrypting XMP
 * text under that ID, extracting title, author and similar metadata from PDF, EPUB, WCA, Office
 * and link files, and small conversions such as CRC32, MIME type, HTTP date, colour and list
 * parsing. getContentsInfo picks the reader for each format by file type, and each reader fills a
 * HashMap keyed by the public constants, which GetContentsInfo then reads back. Most of the format
 * readers put an empty string in place of a missing title or author, so callers can log or print
 * the value without a null check.
 */
package net.calmera.bookend;

import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.exception.PdfException;
import net.calmera.bookend.link.LinkFileData;
import net.calmera.bookend.link.LinkFileUtil;
import net.calmera.bookend.office.EncryptedOfficeUtil;
import net.calmera.bookend.office.MetaData;
import net.calmera.bookend.office.OfficeFileInfo;
import net.calmera.bookend.office.OfficeUtil;
import net.telvirio.epub.EpubPackageDocumentInfo;
import net.telvirio.epub.EpubUtil;
import net.telvirio.security.RC4Cipher;
import net.telvirio.util.FileUtil;
import net.telvirio.util.Utility;
import net.telvirio.util.XmlUtil;
import net.telvirio.util.ZipUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EncryptorUtil {

	private static Logger _log = LogManager.getLogger(EncryptorUtil.class);

	/**
	 * Keys for the maps the getContentsInfo_* methods build; callers look values up with these
	 * same constants, so changing a key string changes what GetContentsInfo finds.
	 */
	public static String TITLE = "Title";
	public static String AUTHOR = "Author";
	public static String KEYWORDS = "Keywords";
	public static String PAGECOUNT = "PageCount";
	public static String DISTRIBUTOR_NAME = "DistributorName";
	public static String DISTRIBUTOR_URL = "DistributorURL";

	/**
	 * Pads or cuts baseString to exactly length characters using the first character of
	 * fillString: the base is followed by length copies of that character and the result is cut at
	 * length, so ("ab", "x", 5) gives "abxxx" and ("abcdef", "x", 3) gives "abc". An empty
	 * fillString makes substring(0, 1) throw StringIndexOutOfBoundsException.
	 */
	public static String createSizedString(String baseString, String fillString, int length){
		fillString = fillString.substring(0, 1);
		StringBuffer strBuf = new StringBuffer(baseString.length() + length);
		strBuf.append(baseString);
		for(int i=0; i < length; i++){
			strBuf.append(fillString);
		}
		return strBuf.substring(0, length);
	}

	/**
	 * Base64 turns every three bytes into four characters, so the encoding of length bytes is
	 * never shorter than length and the cut keeps exactly length Base64 characters.
	 */
	public static String genRandomString(int length) {
		byte[] tmp = Utility.genRandomData(length);
		return Utility.base64enc(tmp).substring(0, length);
	}

	// RC4 key is MD5(random 3-byte salt + document ID); the salt is prepended to the output
	public static String encryptXMPData(String xmpData, String docId) throws NoSuchAlgorithmException, NoSuchPaddingException,
											InvalidKeyException, BadPaddingException,
											IllegalBlockSizeException {
		// Three bytes encode to exactly four Base64 characters with no padding, which is why
		// decryptXMPData splits off the first four characters as the salt.
		byte[] iv = Utility.genRandomData(3);
		// docId is read as hex text, such as the 32-character value getDocumentID returns, and is
		// decoded to raw bytes before hashing.
		byte[] key = Utility.base16dec(docId);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(iv);
		md5.update(key);
		byte[] digest = md5.digest();
		// getBytes here and new String in decryptXMPData both use the platform default charset, so
		// non-ASCII text round-trips only when both sides run with the same default.
		byte[] encrypted = RC4Cipher.encrypt(xmpData.getBytes(), digest);
		return Utility.base64enc(iv) + Utility.base64enc(encrypted);
		
	}

	/**
	 * Reverses encryptXMPData: splits off the four-character salt, rebuilds the MD5 key by hashing
	 * the salt first and then the decoded ID, and runs RC4 over the rest; the same document ID
	 * must be given as at encryption to get the same key.
	 */
	public static String decryptXMPData(String encryptedXMP, String docId) throws NoSuchAlgorithmException, NoSuchPaddingException,
											InvalidKeyException, BadPaddingException,
											IllegalBlockSizeException {
		byte[] iv = Utility.base64dec(encryptedXMP.substring(0, 4));
		byte[] encryptedData = Utility.base64dec(encryptedXMP.substring(4, encryptedXMP.length()));
		byte[] key = Utility.base16dec(docId);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(iv);
		md5.update(key);
		byte[] digest = md5.digest();
		byte[] decrypted = RC4Cipher.decrypt(encryptedData, digest);
		return new String(decrypted);
		
	}

	/**
	 * Finds the "/ID" token with FileUtil.findR and then the first '<' after it, and returns the
	 * 32 bytes after that '<' as text, which is 32 hex digits for a 16-byte ID. A PdfException is
	 * thrown if either marker is missing, readFully throws EOFException if fewer than 32 bytes
	 * follow, and the file pointer of input is left moved.
	 */
	public static String getDocumentID(RandomAccessFile input) throws FileNotFoundException, IOException, PdfException {
		String docId = "";
		long offset = FileUtil.findR(input, "/ID".getBytes());
		if (offset == -1) {
			throw new PdfException("/ID not found.");
		}
		offset += "/ID".length();
		offset = FileUtil.find(input, "<".getBytes(), offset, -1);
		if (offset == -1) {
			throw new PdfException("< of /ID not found.");
		}

		input.seek(offset + 1);
		byte[] docIdHex = new byte[32];
		input.readFully(docIdHex);
		docId = new String(docIdHex); 
		return docId;
	}

	/**
	 * Gets the same ID through iText: takes the first string of the trailer /ID array and
	 * hex-encodes its bytes, so a 16-byte ID gives 32 hex characters; with no /ID entry, array is
	 * null and the call on it throws NullPointerException.
	 */
	public static String getDocumentID(PdfReader reader) {
		String docId = "";
		PdfArray array = reader.getTrailer().getAsArray(PdfName.ID);
		docId = Utility.base16enc(array.getAsString(0).getBytes());
		return docId;
	}

	/**
	 * EPUB and EPA share the EPUB reader, the eight Office variants share the Office reader and
	 * the three link types share the link-file reader. Any other type throws
	 * IllegalArgumentException, which GetContentsInfo catches so that it can go on with an empty
	 * map.
	 */
	public static HashMap<String, String> getContentsInfo(int fileType, File input) throws Exception {
		HashMap<String, String> info = new HashMap<String, String>();

		switch (fileType) {
		case ContentsFileType.TYPE_PDF:
			info = getContentsInfo_PDF(input);
			break;
		case ContentsFileType.TYPE_EPUB:
		case ContentsFileType.TYPE_EPA:
			info = getContentsInfo_EPUB(input);
			break;
		case ContentsFileType.TYPE_WCA:
			info = getContentsInfo_WCA(input);
			break;
		case ContentsFileType.TYPE_DOCX:
		case ContentsFileType.TYPE_KRDOCX:
		case ContentsFileType.TYPE_XLSX:
		case ContentsFileType.TYPE_KRXLSX:
		case ContentsFileType.TYPE_PPTX:
		case ContentsFileType.TYPE_KRPPTX:
		case ContentsFileType.TYPE_XLSM:
		case ContentsFileType.TYPE_KRXLSM:
			info = getContentsInfo_Office(input, fileType);
			break;
		case ContentsFileType.TYPE_MCMS:
		case ContentsFileType.TYPE_EPUBXFS:
		case ContentsFileType.TYPE_SHUNET:
			info = getContentsInfo_LinkFile(input, fileType);
			break;
		default:
			throw new IllegalArgumentException("file type=" + fileType + " is not supported.");
		}

		return info;
	}

	public static HashMap<String, String> getContentsInfo_PDF(File input)
			throws IOException {

		// The info dictionary and page count are read before close, and the HashMap copy keeps the
		// entries after the reader is closed.
		PdfReader reader = new PdfReader(input.getCanonicalPath());
		HashMap<String, String> pdfInfo = new HashMap<String, String>(reader.getInfo());
		int pageCount = reader.getNumberOfPages();
		reader.close();

		// A missing Title, Author or Keywords becomes an empty string; other info entries such as
		// Producer are passed through as found.
		if (pdfInfo.get(EncryptorUtil.TITLE) == null) {
			pdfInfo.put(EncryptorUtil.TITLE, "");
		}
		if (pdfInfo.get(EncryptorUtil.AUTHOR) == null) {
			pdfInfo.put(EncryptorUtil.AUTHOR, "");
		}
		if (pdfInfo.get(EncryptorUtil.KEYWORDS) == null) {
			pdfInfo.put(EncryptorUtil.KEYWORDS, "");
		}
		_log.debug("PDF Title = '" + pdfInfo.get(EncryptorUtil.TITLE) + "'");
		_log.debug("PDF Author = '" + pdfInfo.get(EncryptorUtil.AUTHOR) + "'");
		_log.debug("PDF Keywords = '" + pdfInfo.get(EncryptorUtil.KEYWORDS)
				+ "'");
		_log.debug("PDF Producer = '" + pdfInfo.get("Producer") + "'");
		// PageCount is stored as decimal text, for example "12" for a twelve-page file.
		pdfInfo.put(EncryptorUtil.PAGECOUNT, String.valueOf(pageCount));
		return pdfInfo;
	}

	/**
	 * Any exception is logged and swallowed, so the caller gets whatever entries were added before
	 * the failure, possibly an empty map or one still holding nulls.
	 */
	public static HashMap<String, String> getContentsInfo_EPUB(File input) {
	
		HashMap<String, String> opfMap = new HashMap<String, String>();
		
		try {
			EpubPackageDocumentInfo opf = EpubUtil.getPackageDocumentInfoFromEpub(input, null);
			opfMap.put(EncryptorUtil.TITLE, opf.metaData.title);
			opfMap.put(EncryptorUtil.AUTHOR, opf.metaData.creator);
			// The description is stored under Keywords and the publisher under DistributorName;
			// PageCount counts spine items, not rendered pages.
			opfMap.put(EncryptorUtil.KEYWORDS, opf.metaData.description);
			opfMap.put(EncryptorUtil.DISTRIBUTOR_NAME, opf.metaData.publisher);
			opfMap.put(EncryptorUtil.PAGECOUNT, String.valueOf(opf.spine.items.size()));
						
			if (opfMap.get(EncryptorUtil.TITLE) == null) {
				opfMap.put(EncryptorUtil.TITLE, "");
			}
			if (opfMap.get(EncryptorUtil.AUTHOR) == null) {
				opfMap.put(EncryptorUtil.AUTHOR, "");
			}
			if (opfMap.get(EncryptorUtil.KEYWORDS) == null) {
				opfMap.put(EncryptorUtil.KEYWORDS, "");
			}
			if (opfMap.get(EncryptorUtil.DISTRIBUTOR_NAME) == null) {
				opfMap.put(EncryptorUtil.DISTRIBUTOR_NAME, "");
			}
		} catch (Exception e) {
			_log.info("get epub info failed: " + e.getMessage());
		}
		return opfMap;
	}

	/**
	 * Reads Info.plist from the zip archive and takes CFBundleDisplayName as the title; failures
	 * are logged and the map built so far is returned.
	 */
	public static HashMap<String, String> getContentsInfo_WCA(File input) {
		
		HashMap<String, String> opfMap = new HashMap<String, String>();
		
		try {
			byte[] infoPlistString = ZipUtil.extractFileData(input.getPath(), "Info.plist");
			Document infoPlist = XmlUtil.getDocument(infoPlistString);
			Node dictElement = XmlUtil.searchChildElementNode(infoPlist.getDocumentElement(), "dict");
			List<Node> dictElements = XmlUtil.getChildElements(dictElement);
			// The plist dict alternates <key> and value elements; key keeps the text of the most
			// recent <key>, so each <string> is matched to the key before it. For
			// <key>CFBundleDisplayName</key><string>Demo</string> the title becomes "Demo".
			String key = "";
			for(int i = 0; i < dictElements.size(); i++){
				Node childElement = dictElements.get(i);
				if(childElement.getNodeName().compareToIgnoreCase("key") == 0){
					key = XmlUtil.getChildTextNodeValue(childElement);
				} else if(childElement.getNodeName().compareToIgnoreCase("string") == 0){
					if(key.compareToIgnoreCase("CFBundleDisplayName") == 0){
						opfMap.put(EncryptorUtil.TITLE, XmlUtil.getChildTextNodeValue(childElement));
					}
				}
			}
				
			if (opfMap.get(EncryptorUtil.TITLE) == null) {
				opfMap.put(EncryptorUtil.TITLE, "");
			}
			// Info.plist supplies no author, so Author is only ever set to an empty string here.
			if (opfMap.get(EncryptorUtil.AUTHOR) == null) {
				opfMap.put(EncryptorUtil.AUTHOR, "");
			}
		} catch (Exception e) {
			_log.info("get epub info failed: " + e.getMessage(), e);
		}
		return opfMap;
	}

	/**
	 * Title and creator are read for every Office type; exceptions from OfficeUtil reach the
	 * caller, unlike in the EPUB and WCA readers.
	 */
	public static HashMap<String, String> getContentsInfo_Office(File input, int fileType) throws Exception {

		HashMap<String, String> officeInfo = new HashMap<String, String>();
		
		OfficeFileInfo info = OfficeUtil.getFileInfo(input, fileType);

		officeInfo.put(EncryptorUtil.TITLE, info.get_title());
		officeInfo.put(EncryptorUtil.AUTHOR, info.get_creator());

		// Only the KR-prefixed types get the extra metadata from EncryptedOfficeUtil; the IV is
		// stored as hex and the owner ID as decimal text.
		switch (fileType) {
		case ContentsFileType.TYPE_KRDOCX:
		case ContentsFileType.TYPE_KRXLSX:
		case ContentsFileType.TYPE_KRPPTX:
		case ContentsFileType.TYPE_KRXLSM:
			MetaData metaData = EncryptedOfficeUtil.getMetaData(input, fileType);
			officeInfo.put("DataID", metaData.get_dataId());
			officeInfo.put("IV", Utility.base16enc(metaData.get_iv()));
			officeInfo.put("OwnerID", String.valueOf(metaData.get_ownerId()));
			officeInfo.put("BookendServerHost", metaData.get_bookendServerHost());
			break;
		default:
			break;
		}
		return officeInfo;
	}

	/**
	 * Copies the four fields unchanged and, unlike the other readers, does not replace null with
	 * an empty string, so callers must treat a null value like a missing entry.
	 */
	public static HashMap<String, String> getContentsInfo_LinkFile(File input, int fileType) throws IOException {

		HashMap<String, String> linkFileInfo = new HashMap<String, String>();

		LinkFileData fileData = LinkFileUtil.getFileData(input);

		linkFileInfo.put(EncryptorUtil.TITLE, fileData.get_title());
		linkFileInfo.put(EncryptorUtil.AUTHOR, fileData.get_author());
		linkFileInfo.put(EncryptorUtil.DISTRIBUTOR_NAME, fileData.get_distributorName());
		linkFileInfo.put(EncryptorUtil.DISTRIBUTOR_URL, fileData.get_distributorURL());

		return linkFileInfo;
	}

	/**
	 * Computes CRC32 over the file in chunks of at most 4 KB, then writes the 32-bit value as four
	 * big-endian bytes and hex-encodes them, giving 8 hex digits; a CRC of 0x0000ABCD becomes
	 * bytes 00 00 AB CD, so leading zeros are kept.
	 */
	public static String getCRC32(File input) throws FileNotFoundException, IOException {
		
		final int DEFAULT_BUFSIZE = 4 * 1024;
		int bufferSize = DEFAULT_BUFSIZE;

		CRC32 crc = new CRC32();
		byte[] block;
		int len;
		FileInputStream fis = new FileInputStream(input.getPath());
		while (fis.available() > 0) {
			len = (fis.available() > bufferSize ? bufferSize : fis.available());
			block = new byte[len];
			len = fis.read(block, 0, len);
			crc.update(block);
		}

		fis.close();

		long Crc32 = crc.getValue();
		ByteBuffer crcBytes = ByteBuffer.allocate(4);
		// CRC32.getValue fits in 32 bits, so the cast to int keeps every bit of it.
		crcBytes.putInt((int) Crc32);
		byte[] bytes = crcBytes.array();

		return Utility.base16enc(bytes);
	}

	/**
	 * A new formatter is made on each call, so no SimpleDateFormat is shared between threads; the
	 * pattern ends in a space and "GMT" is appended, giving the HTTP form of day name, day, month,
	 * year, time and GMT.
	 */
	public static String gethttpDate() {
		SimpleDateFormat MIME_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ", Locale.US);
		MIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
		return MIME_FORMAT.format(new Date()) + "GMT";
	}

	/**
	 * Form-encodes with UTF-8, so a space becomes "+" and non-ASCII characters become
	 * percent-encoded UTF-8 bytes.
	 */
	public static String urlencode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Copies until read returns -1 and leaves both streams open, so closing them is up to the
	 * caller; bufferSize must be positive.
	 */
	public static void copyStream(InputStream in, OutputStream out, int bufferSize) throws IOException {
		byte[] buf = new byte[bufferSize];
		int len;
		while ((len = in.read(buf, 0, bufferSize)) != -1) {
			out.write(buf, 0, len);
		}
	}

	/**
	 * Returns the text after the last dot: "a.tar.gz" gives "gz", while "README" and "name." both
	 * give "".
	 */
	public static String getFileExt(String inputFileName) {
		String ret = "";
		int pos = inputFileName.lastIndexOf('.');
		if (pos != -1) {
			ret = inputFileName.substring(pos + 1);
		}
		return ret;
	}

	/**
	 * Checks the first two bytes for a UTF-16 byte order mark, FF FE for little-endian or FE FF
	 * for big-endian; null or shorter input counts as not Unicode.
	 */
	public static boolean isUnicodeStringBytes(byte[] inputData) {
		if (inputData == null) {
			return false;
		}
		if (inputData.length < 2) {
			return false;
		}
		if (inputData[0] == (byte) 0xFF && inputData[1] == (byte) 0xFE) {
			return true;
		}
		if (inputData[0] == (byte) 0xFE && inputData[1] == (byte) 0xFF) {
			return true;
		}
		return false;
	}

	/**
	 * Removes trailing U+0000 characters only: "abc\0\0" becomes "abc", an all-NUL string becomes
	 * "", and NULs inside the text stay; a null argument throws NullPointerException.
	 */
	public static String trimNullString(String inString) {
		String result = inString;
		if (inString.length() == 0) {
			return result;
		}
		while (result.length() > 0 && result.charAt(result.length() - 1) == (char) 0x00) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Creates or overwrites the file, writes the whole array to it through copyStream in
	 * bufferSize chunks, and closes both streams afterwards.
	 */
	public static void writeFileData(byte[] contents, File file, int bufferSize) throws FileNotFoundException, IOException {

		InputStream bais = new ByteArrayInputStream(contents);
		FileOutputStream fos = new FileOutputStream(file);
		copyStream(bais, fos, bufferSize);
		fos.close();
		bais.close();
	}

	/**
	 * Parses "R, G, B" such as "255, 128, 0"; each part is trimmed and extra parts are ignored,
	 * fewer than three parts throw ArrayIndexOutOfBoundsException, and values outside 0..255 make
	 * the Color constructor throw IllegalArgumentException.
	 */
	public static Color getColorFromString(String inputString) {

		String[] colorString = inputString.split(",");
		int R = Integer.valueOf(colorString[0].trim());
		int G = Integer.valueOf(colorString[1].trim());
		int B = Integer.valueOf(colorString[2].trim());

		Color color = new Color(R, G, B);

		return color;
	}

	/**
	 * Parses a comma list such as "1,3,5" into [1, 3, 5]; parts are not trimmed, so "1, 3" or an
	 * empty string throws NumberFormatException.
	 */
	public static ArrayList<Integer> getIntArrayFromString(String inputString) {

		ArrayList<Integer> pageList = new ArrayList<Integer>();
		String[] pageString = inputString.split(",");

		for (String s : pageString) {
			pageList.add(Integer.parseInt(s));
		}

		return pageList;
	}

	/**
	 * The regex matches a double quote and the replacement puts a backslash before it, so a"b
	 * becomes a\"b; every other character passes through unchanged.
	 */
	public static String escapeJsonString(String input) {
		return input.replaceAll("\\\"", "\\\\\"");
	}

	/**
	 * Unknown types throw IllegalArgumentException, so the initial octet-stream value is returned
	 * only through the explicit MCM, EPUBX and EPUBXF case.
	 */
	public static String getFileMimeType(int fileType) {
		String mimeType = "application/octet-stream";

		switch (fileType) {
		case ContentsFileType.TYPE_PDF:
		case ContentsFileType.TYPE_KRPDF:
		case ContentsFileType.TYPE_KRM:
		case ContentsFileType.TYPE_KRPDFX:
			mimeType = "application/pdf";
			break;
		case ContentsFileType.TYPE_EPUB:
		case ContentsFileType.TYPE_KREPUB:
		case ContentsFileType.TYPE_KREPA:
		case ContentsFileType.TYPE_EPA:
		case ContentsFileType.TYPE_WCA:
		case ContentsFileType.TYPE_KRWCA:
		case ContentsFileType.TYPE_KREPUBB:
			mimeType = "application/epub+zip";
			break;
		case ContentsFileType.TYPE_BEC:
		case ContentsFileType.TYPE_KRBEC:
			mimeType = "application/x-bec";
			break;
		case ContentsFileType.TYPE_MCM:
		case ContentsFileType.TYPE_EPUBX:
		case ContentsFileType.TYPE_EPUBXF:
			mimeType = "application/octet-stream";
			break;
		case ContentsFileType.TYPE_DOCX:
		case ContentsFileType.TYPE_KRDOCX:
			mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
			break;
		case ContentsFileType.TYPE_XLSX:
		case ContentsFileType.TYPE_KRXLSX:
		case ContentsFileType.TYPE_XLSM:
		case ContentsFileType.TYPE_KRXLSM:
			mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			break;
		case ContentsFileType.TYPE_PPTX:
		case ContentsFileType.TYPE_KRPPTX:
			mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
			break;
		case ContentsFileType.TYPE_MCMS:
		case ContentsFileType.TYPE_KRMCMS:
		case ContentsFileType.TYPE_EPUBXFS:
		case ContentsFileType.TYPE_KREPUBXFS:
		case ContentsFileType.TYPE_EPUBS:
		case ContentsFileType.TYPE_KREPUBS:
		case ContentsFileType.TYPE_SHUNET:
		case ContentsFileType.TYPE_KRSHUNET:
			mimeType = "application/xml";
			break;
		case ContentsFileType.TYPE_BEMP4:
		case ContentsFileType.TYPE_KRMP4:
			mimeType = "video/mp4";
			break;
		case ContentsFileType.TYPE_ZIP:
			mimeType = "application/zip";
			break;
		case ContentsFileType.TYPE_MP3:
			mimeType = "audio/mpeg";
			break;
		case ContentsFileType.TYPE_JPEG:
			mimeType = "image/jpeg";
			break;
		case ContentsFileType.TYPE_PNG:
			mimeType = "image/png";
			break;
		default:
			throw new IllegalArgumentException("file type=" + fileType + " is not supported.");
		}
		return mimeType;
	}

	/**
	 * The arguments are positional, so their order must follow the parameter order of the
	 * ServerInfo constructor.
	 */
	public static ServerInfo createServerInfoFromEncryptorOption(EncryptorOption option) {
		ServerInfo si = new ServerInfo(
				option.getUserID(),
				option.getPassword(),
				option.getApiKey(),
				option.getWebSiteHost(),
				option.getLicenseHost(),
				option.getLicensePort(),
				option.getProxyHost(),
				option.getProxyPort(),
				option.getProxyUsername(),
				option.getProxyPassword(),
				option.getUseSSL());
		return si;
	}

	/**
	 * Creates an empty file in the system temp directory with the prefix "_be" and the default
	 * ".tmp" suffix.
	 */
	public static File createTempFile() throws IOException {
		return File.createTempFile("_be", null, null);
	}

	/**
	 * Gets a unique name by creating a temp file, then replaces that file with a directory at the
	 * same path.
	 */
	public static File createTempDir() throws IOException {
		File f = createTempFile();
		f.delete();
		f.mkdir();
		return f;
	}
}
