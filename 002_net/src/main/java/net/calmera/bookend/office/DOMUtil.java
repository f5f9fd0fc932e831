package net.calmera.bookend.office;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * <b>DOMUtil.java</b>
 * <ul>
 * <li>業務：DOM関連のユーティリティ関数群</li>
 * </ul>
 * 
 */
public class DOMUtil {
	/**
	 * ルートノードを持つXML Documentを作成する。
	 * 
	 * @param name ルートノード名
	 * @return 作成したXML Documentオブジェクト
	 * 
	 * @throws ParserConfigurationException パーサー構成で重大なエラーが発生した場合
	 * @throws IOException 入力が存在しない場合または読み取り不可の場合
	 * @throws SAXException XML文書を解析しようとするときのエラー
	 */
	public static Document createDOMDocument(String name) throws ParserConfigurationException, IOException, SAXException {
		// DOMの作成元となるドキュメントビルダーの生成(uri付き要素を生成するために名前空間機能を有効化する)
		final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);

		// XML DOMを新規作成
		final DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
		return documentBuilder.getDOMImplementation().createDocument("", name, null);
	}

	/**
	 * XML Documentを保存する。
	 * 
	 * @param doc 保存するXML DOM
	 * @param xmlFile xmlの保存先となるファイル
	 * 
	 * @throws TransformerException 重大な変換エラー
	 * @throws IOException xmlの保存時にI/Oエラーが発生した場合
	 */
	public static void saveDOMDocument(Document doc, File xmlFile) throws TransformerException, IOException {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.transform(new DOMSource(doc), new StreamResult(xmlFile));
	}

	/**
	 * xmlファイルからXML Documentを取得する。
	 * 
	 * @param srcXmlFile 処理対象となるxmlファイル
	 * @return xmlファイルから作成したXML Documentオブジェクト
	 * 
	 * @throws ParserConfigurationException パーサー構成で重大なエラーが発生した場合
	 * @throws IOException 入力が存在しない場合または読み取り不可の場合
	 * @throws SAXException XML文書を解析しようとするときのエラー
	 */
	public static Document getDOMDocument(File srcXmlFile) throws ParserConfigurationException, IOException, SAXException {
		return getDOMDocument(new FileInputStream(srcXmlFile));
	}

	/**
	 * xmlデータからXML Documentを取得する。
	 * 
	 * @param srcXmlData 処理対象となるxmlデータ
	 * @return xmlデータから作成したXML Documentオブジェクト
	 * 
	 * @throws ParserConfigurationException パーサー構成で重大なエラーが発生した場合
	 * @throws IOException 入力が存在しない場合または読み取り不可の場合
	 * @throws SAXException XML文書を解析しようとするときのエラー
	 */
	public static Document getDOMDocument(byte[] srcXmlData) throws ParserConfigurationException, IOException, SAXException {
		return getDOMDocument(new ByteArrayInputStream(srcXmlData));
	}

    /**
     * xmlストリームからXML Documentを取得する。
     * 
     * @param srcXmlStream 処理対象となるXMLストリーム
     * @return xmlストリームから作成したXML Documentオブジェクト
     * 
     * @throws ParserConfigurationException パーサー構成で重大なエラーが発生した場合
     * @throws IOException 入力が存在しない場合または読み取り不可の場合
     * @throws SAXException XML文書を解析しようとするときのエラー
     */
	public static Document getDOMDocument(InputStream srcXmlStream) throws ParserConfigurationException, IOException, SAXException {
		final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);
		// 外部エンティティ・外部DTDの読み込みを無効化する
		builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		final DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
		return documentBuilder.parse(srcXmlStream);
	}

    /**
     * OfficeのメタデータファイルであるcoreProperties.xmlの情報を取り出す。
     * 
     * @param dom coreProperties.xmlのXML DOM
     * @param tagName 値を取り出したいタグ名
     * @return タグの内容、該当タグがない場合は空の値を返す。
     */
	public static String getTagValueFromCoreXml(Document dom, String tagName) {
		String tagValue = "";
		NodeList list = dom.getElementsByTagNameNS("*", tagName);
		if (list.getLength() > 0) {
			Node textNode = list.item(0).getFirstChild();
			if (textNode != null) {
				tagValue = textNode.getNodeValue();
			}
		}
		return tagValue;
	}

    /**
     * OfficeのメタデータファイルcoreProperties.xmlの情報を設定する。
     * 
     * @param dom coreProperties.xmlのXML DOM
     * @param prefix 要素につける接頭辞
     * @param tagName 値を設定したいタグ名
     * @param tagValue タグの内容
     */
	public static void setTagValueOfCoreXml(Document dom, String prefix, String tagName, String tagValue) {
		NodeList list = dom.getElementsByTagNameNS("*", tagName);
		if (list.getLength() == 0) {
			Element e = dom.createElement(prefix + ":" + tagName);
			Text t = dom.createTextNode(tagValue);
			e.appendChild(t);

			NodeList list2 = dom.getElementsByTagNameNS("*", "coreProperties");
			if (list2.getLength() > 0) {
				list2.item(0).appendChild(e);
			}
		} else {
			Node textNode = list.item(0).getFirstChild();
			if (textNode == null) {
				Text t = dom.createTextNode(tagValue);
				list.item(0).appendChild(t);
			} else {
				textNode.setNodeValue(tagValue);
			}
		}
	}
}
