/*
 * Reads and writes the Bookend layout of encrypted Office files. A custom property,
 * BookendMetadataID, selects a custom XML part holding Base64 text of AES-encrypted metadata, and
 * that metadata's DataID selects a second part holding the encrypted content. getMetaData finds
 * the metadata part and passes its data element to decryptMetadata. getDecryptFile then streams
 * the content part through DocumentDataInputStream, Base64 decoding and AES decryption into a
 * file. The encrypt and create methods produce the same forms in the other direction.
 */
package net.calmera.bookend.office;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;

import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.exception.OfficeOpenXmlException;
import net.calmera.bookend.util.CryptUtil;
import net.telvirio.util.Utility;
import net.telvirio.util.XmlUtil;

import org.apache.commons.codec.binary.Base64InputStream;
import org.xml.sax.SAXException;

/**
 * <b>EncryptedOfficeUtil.java</b>
 * <ul>
 * <li>概要：暗号化済みOffice文章関連ユーティリティ</li>
 * </ul>
 * 
 */
public class EncryptedOfficeUtil {

	/** カスタムXMLファイルによる暗号化した元ファイルカスタムXMLヘッダ */
	private static final String CUSTOM_XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><BookendDocument><data>";
	/** カスタムXMLファイルによる暗号化した元ファイルカスタムXMLフッタ */
	private static final String CUSTOM_XML_FOOTER = "</data></BookendDocument>";

	/** カスタムXMLファイルのメタデータ暗号処理に使う鍵 */
	static final byte[] CUSTOM_PROP_KEY = "EO6eKfTASkDC8HDV".getBytes();
	/** カスタムXMLファイルのメタデータ暗号処理に使う初期化ベクタ */
	static final byte[] CUSTOM_PROP_IV = "XrEuKfegQgb12wIh".getBytes();

	/**
	 * 元ファイルのコンテンツIDを取得する。
	 * 
	 * @param contentFile 暗号化済Office文書ファイル
	 * @param fileType Officeファイルのタイプ
	 * @return 元ファイルのコンテンツID
	 * 
	 * @throws Exception 取得に失敗した場合
	 */
	public static String getContentsID(File contentFile, int fileType) throws Exception {
		MetaData metaData = getMetaData(contentFile, fileType);
		return metaData.get_contentId();
	}

	/**
	 * ドキュメントファイルのメタデータ情報を取得する。
	 * 
	 * @param contentFile 暗号化済Office文書ファイル
	 * @param fileType Officeファイルのタイプ
	 * @return ドキュメントファイルのメタデータ情報
	 * 
	 * @throws Exception 取得に失敗した場合
	 */
	public static MetaData getMetaData(File contentFile, int fileType) throws Exception {
		// 指定のOffice文書ファイルから、メタデータを取得
		String apath = getMetaDataFilePath(contentFile, fileType);

		byte[] data = OfficeUtil.getFileData(contentFile, apath);

		String str = new String(data, "UTF-8");

		// The element text is the Base64 string that createBookendMetadataCustomXML wraps around
		// encryptMetadata output.
		String data64 = XmlUtil.getXmlNodeValue(str, "data");

		return decryptMetadata(data64);
	}

	/**
	 * メタデータCustomXMLファイルへのパスを取得する
	 * 
	 * @param contentFile 暗号化済Office文書ファイル
	 * @param fileType Officeファイルのタイプ
	 * @return カスタムXMLファイル情報
	 * 
	 * @throws Exception 取得に失敗した場合
	 */
	public static String getMetaDataFilePath(File contentFile, int fileType) throws Exception {

		String apath;
		// Only the four TYPE_KR* values are accepted; any other type throws, and getMetaData,
		// getContentsID and getDecryptFile pass that exception on.
		switch (fileType) {
		case ContentsFileType.TYPE_KRDOCX:
		case ContentsFileType.TYPE_KRXLSX:
		case ContentsFileType.TYPE_KRPPTX:
		case ContentsFileType.TYPE_KRXLSM:
			// CustomXML領域内のファイル名末尾番号をカスタムプロパティから取得
			String index = OfficeUtil.getCustomProperties(contentFile).get("BookendMetadataID");
			// BookendMetaData格納フォルダの中から上記ファイル名が合致するものを抽出
			apath = OfficeUtil.getCustomXMLDataPath(contentFile, fileType, index);
			break;
		default:
			throw new Exception("invalid contenFileType: " + fileType);
		}
		return apath;
	}

	/**
	 * 暗号化済ファイルを復号し暗号化していないファイルを作成する。
	 * 
	 * @param contentFile 暗号化済ファイル
	 * @param fileType ファイルタイプ
	 * @param key 復号キー
	 * @param decFile 出力先となるファイル
	 * 
	 * @throws Exception 復号処理に失敗した場合
	 */
	public static void getDecryptFile(File contentFile, int fileType, byte key[], File decFile) throws Exception {
		// 指定のOffice文書ファイルから、メタデータを取得
		MetaData metaData = getMetaData(contentFile, fileType);
		// DataID names the custom XML part that holds the encrypted content; the IV is the
		// per-file value that decryptMetadata decoded from Base16.
		String dataId = metaData.get_dataId();
		byte[] iv = metaData.get_iv();
		// 指定のOffice文書ファイルから、暗号化データファイルのパスを取得
		String contentDataPath = OfficeUtil.getCustomXMLDataPath(contentFile, fileType, dataId);
		// A key longer than 16 bytes keeps only its first 16, so a 32-byte key becomes its first
		// half; shorter keys go through unchanged.
		if (key.length > 16) {
			key = Arrays.copyOf(key, 16);
		}

		Base64InputStream contentBase64Is = null;
		FileOutputStream destOS = null;
		try {
			// Data flows from the part stream to DocumentDataInputStream, which drops the XML
			// around the data text, then to Base64InputStream, which decodes it, then through AES
			// decryption into decFile.
			contentBase64Is = new Base64InputStream(new DocumentDataInputStream(OfficeUtil.getFileDataStream(contentFile, contentDataPath)));
			destOS = new FileOutputStream(decFile);
			CryptUtil.decryptFileDataAES(key, iv, contentBase64Is, destOS);
		} finally {
			if (contentBase64Is != null) {
				contentBase64Is.close();
			}
			if (destOS != null) {
				destOS.close();
			}
		}
	}

	/**
	 * メタデータ情報を暗号化する。
	 * 
	 * @param metaData 暗号化するメタデータ情報
	 * @return 暗号化した文字列
	 * 
	 * @throws Exception データの暗号化に失敗した場合
	 */
	public static String encryptMetadata(MetaData metaData) throws Exception {
		// IVはBASE16エンコードする
		String plaintext = String.format(
			"ContentID=%s&DataID=%s&IV=%s&OwnerID=%d&BookendServerHost=%s",
			metaData.get_contentId(),
			metaData.get_dataId(),
			Utility.base16enc(metaData.get_iv()),
			metaData.get_ownerId(),
			metaData.get_bookendServerHost()
		);

		// The fields are joined as name=value pairs with '&', AES-encrypted with the fixed
		// CUSTOM_PROP_KEY and CUSTOM_PROP_IV, and Base64-encoded; decryptMetadata reverses these
		// steps.
		ByteArrayInputStream presource = new ByteArrayInputStream(plaintext.getBytes());
		ByteArrayOutputStream destOS = new ByteArrayOutputStream();
		CryptUtil.encryptFileDataAES(CUSTOM_PROP_KEY, CUSTOM_PROP_IV, presource, destOS);
		return Utility.base64enc(destOS.toByteArray());
	}

	/**
	 * 暗号文字列からのメタデータ情報取得
	 * 
	 * @param base64 Base64エンコードされた暗号化メタデータ
	 * @return 復号したメタデータ情報
	 * 
	 * @throws Exception 処理に失敗した場合
	 */
	public static MetaData decryptMetadata(String base64) throws Exception {
		ByteArrayInputStream csource = new ByteArrayInputStream(Utility.base64dec(base64));

		ByteArrayOutputStream destOS = new ByteArrayOutputStream();
		CryptUtil.decryptFileDataAES(CUSTOM_PROP_KEY, CUSTOM_PROP_IV, csource, destOS);

		String plaintext = destOS.toString("UTF-8");

		// ContentID=xxx&DataID=yyy&IV=zzz&...
		MetaData metaData = new MetaData();

		// Pairs are split on '&' and then on '='. The limit -1 keeps a trailing empty piece, so
		// "IV=" still gives an empty value. Only the first two pieces are used, and a pair with no
		// '=' throws ArrayIndexOutOfBoundsException.
		String[] plains = plaintext.split("&");
		for (String plain : plains) {
			String[] kv = plain.split("=", -1);

			// Names and values are URL-decoded, so '+' becomes a space and %XX sequences become
			// characters.
			String cName = URLDecoder.decode(kv[0], "UTF-8");
			String cValue = URLDecoder.decode(kv[1], "UTF-8");

			// Unknown names are ignored, and a later duplicate overwrites an earlier one. Absent
			// fields keep the MetaData defaults: null for the strings and the IV, 0 for the owner.
			// A non-numeric OwnerID throws NumberFormatException.
			if (cName.compareTo("ContentID") == 0) {
				metaData.set_contentId(cValue);
			} else if (cName.compareTo("DataID") == 0) {
				metaData.set_dataId(cValue);
			} else if (cName.compareTo("IV") == 0) {
				metaData.set_iv(Utility.base16dec(cValue));
			}
			else if (cName.compareTo("OwnerID") == 0) {
				metaData.set_ownerId(Integer.parseInt(cValue));
			}
			else if (cName.compareTo("BookendServerHost") == 0) {
				metaData.set_bookendServerHost(cValue);
			}
		}

		return metaData;
	}

	/**
	 * 暗号化済Bookend文章か否かを判断する。
	 * 
	 * @param contentFile Office文章本体
	 * @return 暗号化済Bookend文章だった場合はtrue、でなければfalse
	 * 
	 * @throws ParserConfigurationException Xmlパーサー構成で重大なエラーが発生した場合
	 * @throws IOException 入力が存在しない場合または読み取り不可の場合
	 * @throws SAXException XML文書を解析しようとするときのエラー
	 * @throws OfficeOpenXmlException docProps/customProperties.xml が壊れている場合
	 */
	public static boolean isEncryptedOfficeFile(File contentFile) throws ParserConfigurationException, IOException, SAXException, OfficeOpenXmlException {
		// Any value, even an empty one, marks the file as encrypted; only an absent
		// BookendDocument property gives false.
		String value = OfficeUtil.getCustomProperties(contentFile).get("BookendDocument");

		if (value != null) {
			return true;
		}

		return false;
	}

	/**
	 * Bookend文章用CustomXMLファイルを作成する。
	 * 
	 * @param contentFile 元ファイルを指定
	 * @param xmlFile Base64エンコードしたデータを出力するファイルを指定
	 * @param linefeed Base64エンコードする単位を指定（読み込み単位はこの値の3倍のbyte数）
	 * 
	 * @throws IOException 入出力時に重大なエラーが発生した場合
	 */
	public static void createBookendDocumentCustomXML(File contentFile, File xmlFile, int linefeed) throws IOException {
		InputStream contentIs = new BufferedInputStream(new FileInputStream(contentFile));
		OutputStream customXmlOs = null;

		try {
			// The header places exactly three '>' before the content (the XML declaration,
			// BookendDocument and data), which is where DocumentDataInputStream starts reading.
			// The footer's leading '<' is where it stops.
			customXmlOs = new BufferedOutputStream(new FileOutputStream(xmlFile));
			// カスタムXMLファイル（コンテンツデータを含む）のヘッダ部作成
			customXmlOs.write(CUSTOM_XML_HEADER.getBytes());

			// Each full read is linefeed*3 bytes, which standard Base64 turns into linefeed*4
			// characters with no padding; only the last, shorter chunk can pad. For example,
			// linefeed 19 turns 57 bytes into 76 characters. A linefeed of 0 makes reads return 0,
			// so only the header and footer are written.
			byte[] read_data = new byte[linefeed * 3];
			int read_count = 0;
			int read_len;

			while ((read_len = contentIs.read(read_data, 0, read_data.length)) > 0) {
				if (read_len != read_data.length) {
					read_data = Arrays.copyOf(read_data, read_len);
				}
				customXmlOs.write(Utility.base64enc(read_data).getBytes());
			}

			// カスタムXMLファイル（コンテンツデータを含む）のフッタ部作成
			customXmlOs.write(CUSTOM_XML_FOOTER.getBytes());
		} finally {
			if (contentIs != null) {
				contentIs.close();
			}
			if (customXmlOs != null) {
				customXmlOs.close();
			}
		}
	}

	/**
	 * メタデータ用の CustomXMLファイルを作成する
	 * 
	 * @param data 暗号化されたメタデータ
	 * @return カスタムXMLで構成されるメタデータの文字列
	 */
	public static String createBookendMetadataCustomXML(String data) {
		// data is inserted without escaping; Base64 text from encryptMetadata contains no '<' or
		// '&', so the XML stays well formed.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><BookendMetadata><data>" + data + "</data></BookendMetadata>";
	}
}
