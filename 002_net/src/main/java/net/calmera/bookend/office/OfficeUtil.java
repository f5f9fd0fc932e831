package net.calmera.bookend.office;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.exception.OfficeOpenXmlException;
import net.telvirio.util.ByteUtil;
import net.telvirio.util.FileUtil;
import net.telvirio.util.StringUtil;
import net.telvirio.util.XmlUtil;
import net.telvirio.util.ZipUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Office Open XMLファイル関連のユーティリティクラス.
 */
public class OfficeUtil {

	/**
	 * Office Open XMLファイル情報を取得する.
	 * @param file Office Open XMLファイル
	 * @param filetype Office Open XMLファイルタイプ(BookendCtrl.TYPE_xxx)
	 * @return Office Open XMLファイル情報
	 * @throws IOException 一般的なI/Oエラー
	 * @throws OfficeOpenXmlException Office Open XMLファイル異常
	 */
	public static OfficeFileInfo getFileInfo(File file, int filetype) throws IOException, OfficeOpenXmlException {
		byte[] core_xml_data = null;
		OfficeFileInfo file_info = null;

		// Office Open XML形式ファイルかチェックする
		checkOfficeOpenXmlFile(file);

		// If core.xml cannot be parsed as a DOM, the file is read again with plain tag text
		// search, which fills only title and creator.
		try {
			// docProps/core.xmlプロパティデータを取得する
			core_xml_data = OfficeUtil.getFileData(file, "/docProps/core.xml");

			// core.xmlプロパティデータを取得する
			file_info = OfficeUtil.getCoreXmlValue(core_xml_data);
		}

		catch (ParserConfigurationException e1) {
			// Office 2007文書ファイルの場合
			file_info = OfficeUtil.getFileInfoOld(file);
		}

		catch (SAXException e2) {
			// Office 2007文書ファイルの場合
			file_info = OfficeUtil.getFileInfoOld(file);
		}

		catch (FileNotFoundException e4) {
			// A missing core.xml is not an error: the result is an empty info object with only the
			// file type set.
			file_info = new OfficeFileInfo();
		}
		// Every branch above assigns file_info, so the file type is always set on the returned
		// object.
		file_info.set_filetype(filetype);

		return file_info;
	}

	/**
	 * ドキュメントプロパティを取得する(Office 2007).
	 * @param file Office Open XMLファイル
	 * @return ドキュメントプロパティ
	 * @throws IOException 一般的なI/Oエラー
	 * @throws OfficeOpenXmlException Office Open XMLファイル異常
	 */
	public static OfficeFileInfo getFileInfoOld(File file) throws IOException, OfficeOpenXmlException {

		// Office Open XML形式ファイルかチェックする
		checkOfficeOpenXmlFile(file);

		// docProps/core.xmlプロパティデータを取得する
		byte[]			core_xml_data = OfficeUtil.getFileData(file, "/docProps/core.xml");
		// The XML is decoded as UTF-8, and tags are found by their literal prefixed names
		// "dc:title" and "dc:creator".
		String			xml_value = new String(core_xml_data, "UTF-8");
		OfficeFileInfo	prop = new OfficeFileInfo();

		// <dc:title>タグから、文書のタイトルを取得する
		prop.set_title(XmlUtil.getXmlNodeValue(xml_value, "dc:title"));

		// <dc:creator>タグから、文書の作成者名を取得する
		prop.set_creator(XmlUtil.getXmlNodeValue(xml_value, "dc:creator"));

		return prop;
	}

	/**
	 * Core XMLプロパティの値を取得する.
	 * @param core_xml_data core.xmlデータ
	 * @return ドキュメントプロパティ
	 * @throws IOException 一般的なI/Oエラー
	 * @throws ParserConfigurationException XMLパーサ設定エラー
	 * @throws SAXException XML解析エラー
	 */
	public static OfficeFileInfo getCoreXmlValue(byte[] core_xml_data) throws IOException, SAXException, ParserConfigurationException {
		OfficeFileInfo	prop = new OfficeFileInfo();
		Document		doc = null;

		// XMLデータからDOMオブジェクトを取得する
		doc = DOMUtil.getDOMDocument(core_xml_data);

		// core.xmlプロパティデータ
		prop.set_title(DOMUtil.getTagValueFromCoreXml(doc, "title"));
		// Reading is by local name only, while writing in updateCoreXmlValue needs the dc, cp or
		// dcterms prefix of each tag.
		prop.set_subject(DOMUtil.getTagValueFromCoreXml(doc, "subject"));
		prop.set_creator(DOMUtil.getTagValueFromCoreXml(doc, "creator"));
		prop.set_keywords(DOMUtil.getTagValueFromCoreXml(doc, "keywords"));
		prop.set_description(DOMUtil.getTagValueFromCoreXml(doc, "description"));
		prop.set_lastModifiedBy(DOMUtil.getTagValueFromCoreXml(doc, "lastModifiedBy"));
		prop.set_revision(DOMUtil.getTagValueFromCoreXml(doc, "revision"));
		prop.set_created(DOMUtil.getTagValueFromCoreXml(doc, "created"));
		prop.set_modified(DOMUtil.getTagValueFromCoreXml(doc, "modified"));

		return prop;
	}

	/**
	 * docProps/core.xmlのタグ値を更新してOffice Open XMLファイルに保存する.
	 * @param file Office Open XMLファイル
	 * @param prop ドキュメントプロパティ
	 * @throws IOException 一般的なI/Oエラー
	 * @throws OfficeOpenXmlException Office Open XMLファイル異常
	 * @throws SAXException XML解析エラー
	 * @throws ParserConfigurationException XMLパーサ設定エラー
	 * @throws TransformerException XML変換エラー
	 */
	public static void updateCoreXmlValue(File file, OfficeFileInfo prop) throws IOException, OfficeOpenXmlException, SAXException, ParserConfigurationException, TransformerException {
		Document doc;

		// docProps/core.xmlをDOMオブジェクトとして取得する
		doc = DOMUtil.getDOMDocument(file);

		// タグ(<dc:title>～</dc:title>、以降同様)の値を更新する
		if (!StringUtil.isEmpty(prop.get_title())) {
			DOMUtil.setTagValueOfCoreXml(doc, "dc", "title", prop.get_title());
		}
		if (!StringUtil.isEmpty(prop.get_subject())) {
			DOMUtil.setTagValueOfCoreXml(doc, "dc", "subject", prop.get_subject());
		}
		if (!StringUtil.isEmpty(prop.get_creator())) {
			DOMUtil.setTagValueOfCoreXml(doc, "dc", "creator", prop.get_creator());
		}
		if (!StringUtil.isEmpty(prop.get_keywords())) {
			DOMUtil.setTagValueOfCoreXml(doc, "cp", "keywords", prop.get_keywords());
		}
		if (!StringUtil.isEmpty(prop.get_description())) {
			DOMUtil.setTagValueOfCoreXml(doc, "dc", "description", prop.get_description());
		}
		if (!StringUtil.isEmpty(prop.get_lastModifiedBy())) {
			DOMUtil.setTagValueOfCoreXml(doc, "cp", "lastModifiedBy", prop.get_lastModifiedBy());
		}
		if (!StringUtil.isEmpty(prop.get_revision())) {
			DOMUtil.setTagValueOfCoreXml(doc, "cp", "revision", prop.get_revision());
		}
		if (!StringUtil.isEmpty(prop.get_created())) {
			DOMUtil.setTagValueOfCoreXml(doc, "dcterms", "created", prop.get_created());
		}
		if (!StringUtil.isEmpty(prop.get_modified())) {
			DOMUtil.setTagValueOfCoreXml(doc, "dcterms", "modified", prop.get_modified());
		}

		// 更新したDOMドキュメントをOffice Open XMLファイルに保存する
		DOMUtil.saveDOMDocument(doc, file);
	}

	/**
	 * ファイルがStrict Open XMLスキーマ形式かチェックする.
	 * @param file ファイル
	 * @param _filetype Office Open XML形式ファイルタイプ ContentsFileType.TYPE_xxx
	 * @return Strict Open XMLスキーマ形式の場合はtrue、違う場合はfalse
	 * @throws IOException 一般的なI/Oエラー
	 * @throws OfficeOpenXmlException Office Open XMLファイル異常
	 */
	public static boolean isStrictOpenXmlFile(File file, int _filetype) throws IOException, OfficeOpenXmlException {
		byte[] data;
		String filepath = "";

		// Office Open XML形式ファイルかチェックする
		OfficeUtil.checkOfficeOpenXmlFile(file);

		// ファイルタイプによりデータを取得する
		switch (_filetype) {
		// Microsoft Word形式ファイルの場合、document.xmlから取得する
		case ContentsFileType.TYPE_DOCX:
		case ContentsFileType.TYPE_KRDOCX:
			filepath = "/word/document.xml";
			break;

		// Microsoft Excel形式ファイルの場合、workbook.xmlから取得する
		case ContentsFileType.TYPE_XLSX:
		case ContentsFileType.TYPE_KRXLSX:
		case ContentsFileType.TYPE_XLSM:
		case ContentsFileType.TYPE_KRXLSM:
			filepath = "/xl/workbook.xml";
			break;

		// Microsoft PowerPoint形式ファイルの場合、presentation.xmlから取得する
		case ContentsFileType.TYPE_PPTX:
		case ContentsFileType.TYPE_KRPPTX:
			filepath = "/ppt/presentation.xml";
			break;

		default:
			throw new IllegalArgumentException("invalid file type:" + _filetype);
		}

		// ファイルデータを取得する
		data = OfficeUtil.getFileData(file, filepath);
		// A missing part is reported by getFileData with FileNotFoundException, which propagates
		// to the caller instead of returning false.
		if (data != null) {
			/*
			 * Strict Open XMLスキーマ形式ファイルは、
			 * document.xml([Content_Types].xml) / workbook.xml / presentation.xml に
			 * conformance="strict" が含まれているので、
			 * これを含むかで、Strict Open XMLスキーマ形式ファイルかを判定できる。
			 */
			if (ByteUtil.indexOfBytes(data, "conformance=\"strict\"".getBytes(), 0, 0) != -1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Office Open XMLファイルに埋め込みオブジェクトがあるかチェックする
	 * @param file Office Open XMLファイル
	 * @param _filetype Office Open XML形式ファイルタイプ ContentsFileType.TYPE_xxx
	 * @return 埋め込みオブジェクトがある場合はtrue、無い場合はfalse
	 * @throws IOException 一般的なI/Oエラー
	 * @throws OfficeOpenXmlException Office Open XMLファイル異常
	 */
	public static boolean isEmbeddedObjectExist(File file, int _filetype) throws IOException, OfficeOpenXmlException {
		String filepath;
		ArrayList<String> filepath_list;

		// Office Open XML形式ファイルかチェックする
		checkOfficeOpenXmlFile(file);

		// ファイルタイプによりファイルパスを取得する
		switch (_filetype) {
		// Microsoft Word形式ファイルの場合、word/_rels/以下の各rels取得
		case ContentsFileType.TYPE_DOCX:
		case ContentsFileType.TYPE_KRDOCX:
			// These patterns have no leading slash because they are matched against archive entry
			// names, which have no root.
			filepath = "word/_rels/.*\\.rels";
			break;

		// Microsoft Excel形式ファイルの場合、xl/worksheets/_rels/以下の各rels取得
		case ContentsFileType.TYPE_XLSX:
		case ContentsFileType.TYPE_KRXLSX:
		case ContentsFileType.TYPE_XLSM:
		case ContentsFileType.TYPE_KRXLSM:
			filepath = "xl/worksheets/_rels/.*\\.rels";
			break;

		// Microsoft PowerPoint形式ファイルの場合、ppt/slides/_rels/以下の各rels取得
		case ContentsFileType.TYPE_PPTX:
		case ContentsFileType.TYPE_KRPPTX:
			filepath = "ppt/slides/_rels/.*\\.rels";
			break;

		default:
			throw new IllegalArgumentException("invalid file type:" + _filetype);
		}

		// 各パーツのrels内にoleObjectのrelationshipTypeがあるかをチェックする
		// (Strict Open XMLファイルの場合は"http://purl.oclc.org/ooxml/officeDocument/relationships/oleObject",
		//  Transitional Open XMLファイルの場合は"http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject"を使用する) 
		filepath_list = ZipUtil.listFiles(file.getAbsolutePath(), filepath, 2);
		for (int i = 0; i < filepath_list.size(); i++) {
			// Entry names from listFiles are passed straight back to getFileData. The loop stops
			// at the first rels file containing the relationship type.
			byte[] rels_data = OfficeUtil.getFileData(file, filepath_list.get(i));

			if (ByteUtil.indexOfBytes(rels_data, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject".getBytes(), 0, 0) != -1
				|| ByteUtil.indexOfBytes(rels_data, "http://purl.oclc.org/ooxml/officeDocument/relationships/oleObject".getBytes(), 0, 0) != -1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * カスタムプロパティを取得する.
	 * @param file Office Open XMLファイル
	 * @return カスタムプロパティ
	 * @throws IOException 一般的なI/Oエラー
	 * @throws OfficeOpenXmlException Office Open XMLファイル異常
	 * @throws SAXException XML解析エラー
	 * @throws ParserConfigurationException XMLパーサ設定エラー
	 */
	public static HashMap<String, String> getCustomProperties(File file) throws OfficeOpenXmlException, SAXException, IOException, ParserConfigurationException {
		Document doc;
		NodeList props_list;
		Node prop_name;
		Node prop_value;
		String prop_name_value;
		String prop_value_value;
		byte[] custom_xml_data = null;

		// Office Open XML形式ファイルかチェックする
		OfficeUtil.checkOfficeOpenXmlFile(file);

		HashMap<String, String> prop_list = new HashMap<String, String>();

		try {
			// docProps/custom.xmlプロパティデータを取得する
			custom_xml_data = OfficeUtil.getFileData(file, "/docProps/custom.xml");
		}

		catch (FileNotFoundException e4) {
			// docProps/custom.xmlが存在しない場合は、空のリストを返す
			return prop_list;
		}

		// XMLデータからDOMオブジェクトを取得する
		doc = DOMUtil.getDOMDocument(custom_xml_data);

		// 各property(カスタムプロパティタグ)からデータを取得する
		props_list = doc.getElementsByTagNameNS("*", "property");
		for (int i = 0; i < props_list.getLength(); i++) {
			prop_name = props_list.item(i).getAttributes().getNamedItem("name");
			prop_name_value = prop_name.getNodeValue();

			// The value is read as the text of the first child element, as in
			// property/vt:lpwstr/text. An empty value element has no text node, so that property
			// is left out of the map.
			prop_value = props_list.item(i).getFirstChild().getFirstChild();
			if (prop_value != null) {
				prop_value_value = prop_value.getNodeValue();
				// With duplicate property names, the later one overwrites the earlier.
				prop_list.put(prop_name_value, prop_value_value);
			}
		}

		return prop_list;
	}

	/**
	 * customXmlパーツのファイルパスを取得する.
	 * @param file Office Open XMLファイル
	 * @param _filetype ファイルタイプ ContentsFileType.TYPE_xxx
	 * @param target_item_id 対象ドキュメント customXmlのitemID
	 * @return itemIDが一致したcustomXmlパーツのファイルパス、見つからない場合はnull
	 * @throws IOException 一般的なI/Oエラー
	 * @throws OfficeOpenXmlException Office Open XMLファイル異常
	 * @throws SAXException XML解析エラー
	 * @throws ParserConfigurationException XMLパーサ設定エラー
	 * @throws URISyntaxException IRI解析エラー
	 */
	public static String getCustomXMLDataPath(File file, int _filetype, String target_item_id) throws IOException, OfficeOpenXmlException, SAXException, ParserConfigurationException, URISyntaxException {
		ArrayList<String>	custom_xml_path_list;
		byte[]				custom_xml_props_rels_data;
		byte[]				data;
		Document			doc;
		String				custom_xml_props_rels_filepath;
		String				item_id_value;

		// Office Open XML形式ファイルかチェックする
		OfficeUtil.checkOfficeOpenXmlFile(file);

		// customXmlのファイルパスリスト取得
		custom_xml_path_list = OfficeUtil.getCustomXMLPathList(file, _filetype);

		// Each customXml item is expected to have a matching "_rels/itemN.xml.rels" next to it
		// that points to its itemProps part.
		for (int i = 0; i < custom_xml_path_list.size(); i++) {
			// /customXml/item1.xml → item1.xml部分のファイル名を取得する
			String item_filename = FileUtil.getFileName(custom_xml_path_list.get(i), "/");

			// Path部分を取得する
			String item_path = FileUtil.getParentDir(custom_xml_path_list.get(i), "/");

			// customXml/_rels/itemN.xml.relsパス取得
			custom_xml_props_rels_filepath = item_path + "_rels/" + item_filename + ".rels";

			// <Relationship Type=".../customXmlProps" Target="itemProps1.xml" />のtargetを取得
			custom_xml_props_rels_data = OfficeUtil.getFileData(file, custom_xml_props_rels_filepath);
			doc	 = DOMUtil.getDOMDocument(custom_xml_props_rels_data);
			// Only the first Relationship in the item's rels file is used as the itemProps target.
			item_id_value = doc.getElementsByTagNameNS("*", "Relationship").item(0).getAttributes().getNamedItem("Target").getNodeValue();

			// Relationship targetの種類により、相対パスを解釈する
			item_id_value = OfficeUtil.resolveRelationshipTarget(custom_xml_props_rels_filepath, item_id_value);

			// customXmlPropsデータ(データストアアイテム定義)を取得する
			data = OfficeUtil.getFileData(file, item_id_value);

			// /ds:datastoreItem/@ds:itemIDからGUID(itemID)を取得する
			doc	 = DOMUtil.getDOMDocument(data);
			item_id_value = doc.getElementsByTagNameNS("*", "datastoreItem").item(0).getAttributes().getNamedItem("ds:itemID").getNodeValue();
			// The itemID is compared without regard to case, so GUIDs that differ only in letter
			// case still match. The first matching item in list order wins.
			if (item_id_value.equalsIgnoreCase(target_item_id)) {
				return custom_xml_path_list.get(i);
			}
		}

		// A null result means no itemID matched. getCustomXMLData passes this on as null instead
		// of an empty array.
		return null;
	}

	/**
	 * customXmlパーツのデータを取得する.
	 * @param file Office Open XMLファイル
	 * @param _filetype ファイルタイプ ContentsFileType.TYPE_xxx
	 * @param target_item_id 対象ドキュメント customXmlのitemID
	 * @return customXmlパーツのデータ、見つからない場合はnull
	 * @throws IOException 一般的なI/Oエラー
	 * @throws OfficeOpenXmlException Office Open XMLファイル異常
	 * @throws SAXException XML解析エラー
	 * @throws ParserConfigurationException XMLパーサ設定エラー
	 * @throws URISyntaxException IRI解析エラー
	 */
	public static byte[] getCustomXMLData(File file, int _filetype, String target_item_id) throws IOException, OfficeOpenXmlException, SAXException, ParserConfigurationException, URISyntaxException {
		String custom_xml_path;

		custom_xml_path = OfficeUtil.getCustomXMLDataPath(file, _filetype, target_item_id);
		if (custom_xml_path != null) {
			byte[] data = OfficeUtil.getFileData(file, custom_xml_path);
			return data;
		} else {
			return null;
		}
	}

	/**
	 * ファイルタイプに応じたcustomXmlのファイルパスリストを取得する.
	 * @param file Office Open XMLファイル
	 * @param _filetype ファイルタイプ ContentsFileType.TYPE_xxx
	 * @return customXmlのファイルパスリスト
	 * @throws IOException 一般的なI/Oエラー
	 * @throws SAXException XML解析エラー
	 * @throws ParserConfigurationException XMLパーサ設定エラー
	 * @throws URISyntaxException IRI解析エラー
	 * @throws OfficeOpenXmlException Office Open XMLファイル異常
	 */
	public static ArrayList<String> getCustomXMLPathList(File file, int _filetype) throws IOException, SAXException, ParserConfigurationException, URISyntaxException, OfficeOpenXmlException {
		byte[] data;	// ファイルデータ
		NodeList relationship_list; // Relationshipのリスト
		Node relationship_type;	// Relationship type
		Node relationship_target;
		String relationship_path = "";
		Document doc;

		// Office Open XML形式ファイルかチェックする
		OfficeUtil.checkOfficeOpenXmlFile(file);

		// ファイルタイプによりrelsファイルパスを取得する
		switch (_filetype) {
		// Microsoft Word形式ファイルの場合、word/_rels/document.xml.relsから参照する
		case ContentsFileType.TYPE_DOCX:
		case ContentsFileType.TYPE_KRDOCX:
			relationship_path = "/word/_rels/document.xml.rels";
			break;

			// Microsoft Excel形式ファイルの場合、xl/_rels/workbook.xml.relsから参照する
		case ContentsFileType.TYPE_XLSX:
		case ContentsFileType.TYPE_KRXLSX:
		case ContentsFileType.TYPE_XLSM:
		case ContentsFileType.TYPE_KRXLSM:
			relationship_path = "/xl/_rels/workbook.xml.rels";
			break;

		// Microsoft PowerPoint形式ファイルの場合、ppt/_rels/presentation.xml.relsから参照する
		case ContentsFileType.TYPE_PPTX:
		case ContentsFileType.TYPE_KRPPTX:
			relationship_path = "/ppt/_rels/presentation.xml.rels";
			break;

		default:
			throw new IllegalArgumentException("invalid file type:" + _filetype);
		}

		// 各rels内にcustomXmlのrelationshipTypeがあるかをチェックする
		// (Strict Open XMLファイルの場合は"http://purl.oclc.org/ooxml/officeDocument/relationships/customXml",
		//  Transitional Open XMLファイルの場合は"http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml"を使用する) 
		data = OfficeUtil.getFileData(file, relationship_path);
		doc	 = DOMUtil.getDOMDocument(data);

		// <Relationship>の@Typeが"http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml"の
		// ノードを探し、@Targetからcustom xmlのパス情報を取得する
		relationship_list = doc.getElementsByTagNameNS("*", "Relationship");
		// Paths keep the document order of the Relationship elements. An archive without customXml
		// relationships gives an empty list, not null.
		ArrayList<String> custom_xml_pathlist = new ArrayList<String>();
		for (int j = 0; j < relationship_list.getLength(); j++) {
			// <Relationship>の@Type取得
			relationship_type = relationship_list.item(j).getAttributes().getNamedItem("Type");

			// <Relationship>の@Target取得
			relationship_target = relationship_list.item(j).getAttributes().getNamedItem("Target");

			// <Relationship>のType属性が"http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml"か
			if (relationship_type.getNodeValue().compareToIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml") == 0
				|| relationship_type.getNodeValue().compareToIgnoreCase("http://purl.oclc.org/ooxml/officeDocument/relationships/customXml") == 0) {
				// customXmlならば、<Relationship>のTarget属性値書込み
				// (Target属性はrelationshipsのtarget記法に従うので、相対パスを解釈する)
				custom_xml_pathlist.add(OfficeUtil.resolveRelationshipTarget(relationship_path, relationship_target.getNodeValue()));
			}
		}

		return custom_xml_pathlist;
	}

	/**
	 * 相対パスに対応するRelationship IRIを絶対パスに変換する.
	 * @param base_path 相対パスを起点とするファイルの絶対パス
	 * @param relative_uri 相対パス
	 * @return 相対パスに対応する絶対パス
	 * @throws URISyntaxException IRI解析エラー
	 * @throws OfficeOpenXmlException Office Open XMLファイル異常
	 */
	public static String resolveRelationshipTarget(String base_path, String relative_uri) throws URISyntaxException, OfficeOpenXmlException {
		// ベースが相対パス
		// 親ディレクトリ直下のディレクトリ名取得(例：/word/_rels/document.xml.relsの場合は/word/_rels/)
		int index = base_path.lastIndexOf("/_rels/");
		// Only paths containing "/_rels/" are accepted, so a bare "_rels/x.rels" without a slash
		// before it is rejected.
		if (index == -1) {
			throw new OfficeOpenXmlException("invalid rels file path: \"" + base_path + "\"");
		}

		// Keeps everything up to and including the slash before "_rels", so targets resolve
		// against the folder of the source part. Example: "/word/_rels/document.xml.rels" gives
		// index 5 and base "/word/", and the target "../customXml/item1.xml" then resolves to
		// "/customXml/item1.xml".
		base_path = base_path.substring(0, index + 1);

		// 絶対パスを解釈する
		// <Relationship>のTarget属性値書込み(解釈後の絶対パスとする)
		URI base_uri = new URI(base_path);
		// An absolute target such as "/customXml/item1.xml" is returned unchanged. A relative one
		// is resolved against the base folder, so "../" steps up one level.
		URI resolved_uri = base_uri.resolve(new URI(relative_uri));
		return resolved_uri.toString();
	}

	/**
	 * Office Open XMLファイル内の各種ファイルデータを取得する.
	 * アーカイブ内にディレクトリがある場合は"/"を区切り文字として使用し、
	 * ルートは指定しない(例：/ppt/slides/slide1.xml→ppt/slides/slide1.xml)。
	 * @param file ファイル
	 * @param internal_filepath アーカイブ内ファイルパス
	 * @return バイトデータ
	 * @throws IOException 一般的なI/Oエラー
	 * @throws FileNotFoundException 指定したファイルがファイル内に存在しない
	 */
	public static byte[] getFileData(File file, String internal_filepath) throws IOException, FileNotFoundException {

		// 左端にセパレータ(/)がある場合、セパレータを除去する
		if (internal_filepath.startsWith("/")) {
			// Archive entry names have no root, so one leading slash is removed. For example,
			// "/docProps/core.xml" becomes "docProps/core.xml".
			internal_filepath = internal_filepath.substring(1);
		}

		// 指定したアーカイブ内ファイルからデータを抽出して返す
		return ZipUtil.extractFileData(file.getAbsolutePath(), internal_filepath, 2);
	}

	/**
	 * Office Open XMLファイル内の各種ファイルのデータをファイルストリームとして取得する.
	 * アーカイブ内にディレクトリがある場合は"/"を区切り文字として使用し、
	 * ルートは指定しない(例：/ppt/slides/slide1.xml→ppt/slides/slide1.xml)。
	 * @param file ファイル
	 * @param internal_filepath アーカイブ内ファイルパス
	 * @return ファイルストリーム
	 * @throws IOException 一般的なI/Oエラー
	 * @throws FileNotFoundException 指定したファイルがファイル内に存在しない
	 */
	public static InputStream getFileDataStream(File file, String internal_filepath) throws IOException, FileNotFoundException {

		// 左端にセパレータ(/)がある場合、セパレータを除去する
		if (internal_filepath.startsWith("/")) {
			// Same leading-slash rule as getFileData, so callers can pass either form.
			internal_filepath = internal_filepath.substring(1);
		}

		// 指定したアーカイブ内ファイルからデータを抽出して返す
		return ZipUtil.extractFile(file, internal_filepath, 2);
	}

	/**
	 * Office Open XMLファイル内の各種ファイルデータを取得する.
	 * アーカイブ内にディレクトリがある場合は"/"を区切り文字として使用し、
	 * ルートは指定しない(例：/ppt/slides/slide1.xml→ppt/slides/slide1.xml)。
	 * @param file ファイル
	 * @param internal_filepath アーカイブ内ファイルパス
	 * @param outfile 書出し先の一時ファイル
	 * @throws IOException 一般的なI/Oエラー
	 * @throws FileNotFoundException 指定したファイルがファイル内に存在しない
	 */
	public static void getFileData(File file, String internal_filepath, File outfile) throws IOException, FileNotFoundException {
		// 左端にセパレータ(/)がある場合、セパレータを除去する
		if (internal_filepath.startsWith("/")) {
			// Same leading-slash rule. Here the entry is written to outfile instead of being
			// returned.
			internal_filepath = internal_filepath.substring(1);
		}

		// 指定したアーカイブ内ファイルからデータを抽出してファイルに書き出す
		ZipUtil.extractFile(file.getAbsolutePath(), outfile.getAbsolutePath(), internal_filepath, 4096);
	}

	/**
	 * ファイルがOffice Open XMLファイルかチェックする.
	 * @param file ファイル
	 * @return Office Open XMLファイルの場合true、そうでない場合false
	 * @throws IOException 一般的なI/Oエラー
	 */
	public static boolean isOfficeOpenXmlFile(File file) throws IOException {
		// 先頭4バイトがZipエントリヘッダのマジックナンバーかをチェックする
		// 先頭4バイトが504B0304(50="P" 4b="K" 03=Zipエントリヘッダマジック(先頭2バイト) 04=Zipエントリヘッダマジック(後半2バイト))か
		byte[] buf = FileUtil.readFileData(file, 0, 4);

		// Only the local file header signature is checked, so any ZIP archive passes. A null
		// buffer is treated as not Open XML.
		if (buf 		!= null &&
			buf[0] 		== (byte)0x50 &&
			buf[1]	 	== (byte)0x4b &&
			buf[2]	 	== (byte)0x03 &&
			buf[3] 		== (byte)0x04) {
			return true;
		}
			return false;
	}

	/**
	 * ファイルがOffice Open XMLファイルかチェックする.Office Open XMLファイルでは無い場合は例外を発生させる
	 * @param file ファイル
	 * @throws IOException 一般的なI/Oエラー
	 * @throws OfficeOpenXmlException Office Open XMLファイル異常
	 */
	public static void	checkOfficeOpenXmlFile(File file) throws IOException, OfficeOpenXmlException {
		// Every public reader here calls this first, so a non-ZIP file fails with
		// OfficeOpenXmlException before any entry is opened.
		if (!OfficeUtil.isOfficeOpenXmlFile(file)) {
			throw new OfficeOpenXmlException("file \"" + file.getAbsolutePath() + "\" is not Office Open XML format.");
		}
	}

	/**
	 * 現在の日時をW3CDTFフォーマットで取得する.<br>
	 * 形式：YYYY-MM-DDThh:mm:ssZ
	 * <ul>
	 * <li>YYYY: year
	 * <li>MM: month
	 * <li>DD: day of month
	 * <li>T: 日付と時刻の区切り文字固定
	 * <li>hh: hours(24時間表記)
	 * <li>mm: minutes
	 * <li>ss: seconds
	 * <li>Z: an optional time zone suffix(0固定)
	 * </ul>
	 * @return W3CDTFフォーマット文字列
	 */
	public static String getCurrentDateByW3CDTF() {
		Calendar calendar = Calendar.getInstance();
		// ミリ秒は無視し、TimeZoneは標準の時刻をUTC指定とする
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Calendar.MONTH is zero-based, so January (0) prints as "01". The year uses %4d, which
		// pads with spaces, not zeros.
		return String.format(
				"%4d-%02d-%02dT%02d:%02d:%02dZ",
				calendar.get(Calendar.YEAR),
				(calendar.get(Calendar.MONTH) + 1),		// Calendar.MONTHは0-11(1月=0)
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
	}
}
