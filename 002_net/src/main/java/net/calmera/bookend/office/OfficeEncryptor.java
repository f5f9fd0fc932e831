package net.calmera.bookend.office;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.data.MediaKey;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.exception.EmbeddedObjectOfficeFileException;
import net.calmera.bookend.exception.StrictOpenXmlFileException;
import net.calmera.bookend.server.BookendHttpClient;
import net.calmera.bookend.util.CryptUtil;
import net.telvirio.util.FileUtil;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Office Open XML文書(docx/xlsx/xlsm/pptx)を暗号化するクラス。<br>
 * テンプレート文書のcustomXmlパーツに、AES暗号化した元ファイル(Base64)と暗号化したメタデータを格納する。
 */
public class OfficeEncryptor {

	private static Logger _log = LogManager.getLogger(OfficeEncryptor.class);

	private static final String NS_REL = "http://schemas.openxmlformats.org/package/2006/relationships";
	private static final String REL_CUSTOM_XML = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml";
	private static final String REL_CUSTOM_XML_PROPS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXmlProps";
	private static final String REL_CUSTOM_PROPS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/custom-properties";
	private static final String CT_CUSTOM_XML_PROPS = "application/vnd.openxmlformats-officedocument.customXmlProperties+xml";
	private static final String CT_CUSTOM_PROPS = "application/vnd.openxmlformats-officedocument.custom-properties+xml";

	/** Base64エンコードする単位 */
	private static final int BASE64_LINEFEED = 1024;

	public ContentsInfo encrypt(EncryptorOption option) throws Throwable {
		File input = option.getInput();
		File output = option.getOutput();
		int fileType = option.getFileType();
		_log.info("input = \"" + input.getAbsolutePath() + "\"");
		_log.info("output = \"" + output.getAbsolutePath() + "\"");

		if (OfficeUtil.isStrictOpenXmlFile(input, fileType)) {
			throw new StrictOpenXmlFileException("Strict Open XML file is not supported.");
		}
		if (OfficeUtil.isEmbeddedObjectExist(input, fileType)) {
			throw new EmbeddedObjectOfficeFileException("Office file with embedded objects is not supported.");
		}

		ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(option);
		MediaKey mkey = null;
		File encFile = File.createTempFile("_BE", null);
		File dir = null;
		try {
			OfficeFileInfo fileInfo = OfficeUtil.getFileInfo(input, fileType);
			ContentsInfo cInfo = createContentsInfo(input, option);
			fileInfo.set_title(cInfo.get_title());
			fileInfo.set_creator(cInfo.get_author());

			// generate key
			mkey = BookendHttpClient.generateKey(serverInfo, cInfo, option.getKey(), option.getKeyID(),
					option.getPricePlan(), option.getOwnerID());
			cInfo.set_contentsID(mkey.getKeyID());
			if ((option.getProduct()) && (mkey.getPricePlan() != 1)) {
				option.setProduct(false);
			}

			// encrypt original file (AES-128-CBC)
			byte[] iv = CryptUtil.getIVBytes(16, CryptUtil.RandomGeneratorType.SECURE_RANDOM);
			InputStream is = new BufferedInputStream(new FileInputStream(input));
			OutputStream os = new BufferedOutputStream(new FileOutputStream(encFile));
			try {
				CryptUtil.encryptFileDataAES(Arrays.copyOf(mkey.getKey(), 16), iv, is, os);
			} finally {
				is.close();
				os.close();
			}

			// build document from template
			dir = OfficeFileEditor.unzipFile(getTemplate(option));
			File core = new File(dir, "docProps/core.xml");
			if (core.isFile()) {
				OfficeUtil.updateCoreXmlValue(core, fileInfo);
			}

			MetaData metaData = new MetaData();
			metaData.set_contentId(mkey.getKeyID());
			metaData.set_dataId(newGuid());
			metaData.set_iv(iv);
			metaData.set_ownerId(mkey.getOwnerID());
			metaData.set_bookendServerHost(option.getEmbedLicenseServer());
			String metaId = newGuid();

			int dataNo = addCustomXmlItem(dir, fileType, metaData.get_dataId(), null);
			EncryptedOfficeUtil.createBookendDocumentCustomXML(encFile, new File(dir, "customXml/item" + dataNo + ".xml"), BASE64_LINEFEED);
			addCustomXmlItem(dir, fileType, metaId,
					EncryptedOfficeUtil.createBookendMetadataCustomXML(EncryptedOfficeUtil.encryptMetadata(metaData)));
			addCustomProperties(dir, metaId);

			if (output.getParentFile() != null) output.getParentFile().mkdirs();
			OfficeFileEditor.zipFile(dir, output);

			cInfo.set_fileSize(output.length());
			cInfo.set_crc32(EncryptorUtil.getCRC32(output));
			BookendHttpClient.setContentsInfo(serverInfo, mkey.getKeyID(), cInfo, option.getViewerType());
			return cInfo;
		} catch (Exception e) {
			if (mkey != null) {
				try {
					BookendHttpClient.cancelContents(serverInfo, mkey.getKeyID());
				} catch (Exception ex) {
					_log.error(Utility.getStackTraceString(ex));
				}
			}
			output.delete();
			throw e;
		} finally {
			encFile.delete();
			if (dir != null && !option.getLeaveTmpFile()) {
				FileUtil.deleteDirectory(dir, true);
			}
		}
	}

	private File getTemplate(EncryptorOption option) {
		switch (option.getFileType()) {
		case ContentsFileType.TYPE_DOCX:
			return option.getDocxTemplate();
		case ContentsFileType.TYPE_PPTX:
			return option.getPptxTemplate();
		default:
			return option.getXlsxTemplate();
		}
	}

	private ContentsInfo createContentsInfo(File input, EncryptorOption option) throws Exception {
		ContentsInfo ret = new ContentsInfo();
		int type = option.getFileType();
		ret.set_fileType(type == ContentsFileType.TYPE_XLSM ? ContentsFileType.TYPE_KRXLSM : type + 1);
		ret.set_filePath(option.getOutput().getAbsolutePath());
		HashMap<String, String> meta = EncryptorUtil.getContentsInfo_Office(input, type);
		ret.set_title(pick(option.getTitle(), meta.get(EncryptorUtil.TITLE)));
		ret.set_author(pick(option.getAuthor(), meta.get(EncryptorUtil.AUTHOR)));
		ret.set_keywords(option.getKeywords());
		ret.set_distributorName(option.getDistributorName());
		ret.set_distributorURL(option.getDistributorURL());
		ret.set_product(option.getProduct());
		ret.set_originalFileName(input.getName());
		return ret;
	}

	private static String pick(String opt, String meta) {
		return (opt != null && opt.length() > 0) || meta == null ? opt : meta;
	}

	private static String newGuid() {
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
	}

	/**
	 * customXml/itemN.xml (内容 data)、itemPropsN.xml、_rels を作成し、本文パーツのrelsに関連付ける。
	 * @return 追加したアイテム番号
	 */
	private static int addCustomXmlItem(File dir, int fileType, String itemId, String data) throws Exception {
		File cx = new File(dir, "customXml");
		new File(cx, "_rels").mkdirs();
		int n = 1;
		while (new File(cx, "item" + n + ".xml").exists()) n++;
		if (data != null) {
			FileUtil.writeFileData(data.getBytes("UTF-8"), new File(cx, "item" + n + ".xml"));
		} else {
			new File(cx, "item" + n + ".xml").createNewFile();
		}
		write(new File(cx, "itemProps" + n + ".xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
				+ "<ds:datastoreItem ds:itemID=\"" + itemId + "\" xmlns:ds=\"http://schemas.openxmlformats.org/officeDocument/2006/customXml\"><ds:schemaRefs/></ds:datastoreItem>");
		write(new File(cx, "_rels/item" + n + ".xml.rels"), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
				+ "<Relationships xmlns=\"" + NS_REL + "\"><Relationship Id=\"rId1\" Type=\"" + REL_CUSTOM_XML_PROPS
				+ "\" Target=\"itemProps" + n + ".xml\"/></Relationships>");
		addContentType(dir, "/customXml/itemProps" + n + ".xml", CT_CUSTOM_XML_PROPS);
		String rels = fileType == ContentsFileType.TYPE_DOCX ? "word/_rels/document.xml.rels"
				: fileType == ContentsFileType.TYPE_PPTX ? "ppt/_rels/presentation.xml.rels" : "xl/_rels/workbook.xml.rels";
		addRelationship(new File(dir, rels), "rIdBe" + n, REL_CUSTOM_XML, "../customXml/item" + n + ".xml");
		return n;
	}

	/**
	 * docProps/custom.xml に BookendDocument / BookendMetadataID を設定する。
	 */
	private static void addCustomProperties(File dir, String metaId) throws Exception {
		write(new File(dir, "docProps/custom.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
				+ "<Properties xmlns=\"http://schemas.openxmlformats.org/officeDocument/2006/custom-properties\" xmlns:vt=\"http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes\">"
				+ "<property fmtid=\"{D5CDD505-2E9C-101B-9397-08002B2CF9AE}\" pid=\"2\" name=\"BookendDocument\"><vt:lpwstr>1</vt:lpwstr></property>"
				+ "<property fmtid=\"{D5CDD505-2E9C-101B-9397-08002B2CF9AE}\" pid=\"3\" name=\"BookendMetadataID\"><vt:lpwstr>" + metaId + "</vt:lpwstr></property>"
				+ "</Properties>");
		addContentType(dir, "/docProps/custom.xml", CT_CUSTOM_PROPS);
		String rels = FileUtil.readFile(new File(dir, "_rels/.rels"), "UTF-8");
		if (rels.indexOf("docProps/custom.xml") == -1) {
			addRelationship(new File(dir, "_rels/.rels"), "rIdBeCustom", REL_CUSTOM_PROPS, "docProps/custom.xml");
		}
	}

	private static void addRelationship(File rels, String id, String type, String target) throws Exception {
		String s = FileUtil.readFile(rels, "UTF-8");
		int p = s.lastIndexOf("</Relationships>");
		write(rels, s.substring(0, p) + "<Relationship Id=\"" + id + "\" Type=\"" + type + "\" Target=\"" + target + "\"/>" + s.substring(p));
	}

	private static void addContentType(File dir, String part, String type) throws Exception {
		File f = new File(dir, "[Content_Types].xml");
		String s = FileUtil.readFile(f, "UTF-8");
		if (s.indexOf("\"" + part + "\"") != -1) return;
		int p = s.lastIndexOf("</Types>");
		write(f, s.substring(0, p) + "<Override PartName=\"" + part + "\" ContentType=\"" + type + "\"/>" + s.substring(p));
	}

	private static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		FileUtil.writeFileData(s.getBytes("UTF-8"), f);
	}
}
