/*
 * Gathers XML helpers of three kinds: edits and lookups on raw text, DOM loading and saving
 * through the JAXP parser and transformer, and node and attribute accessors. The text helpers look
 * only for the exact forms "<tag>" and "</tag>", so a start tag that carries attributes is not
 * found. writeDocumentWithRemoveSelfClosingTag links the DOM parts: addCommentToEmptyNode puts a
 * one-space comment into empty nodes under html, the document is written, and the file is reread
 * to strip those comments, so empty elements keep separate open and close tags.
 */
package net.telvirio.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtil
{
	private static Logger _log = LogManager.getLogger(XmlUtil.class);

	/**
	 * replaceAll takes a regex, but none of these five characters is special in one.
	 */
	public static String escapeXmlChar(String str)
	{
		// '&' must be replaced first; otherwise the '&' of "&lt;" would be escaped again to
		// "&amp;lt;".
		str = str.replaceAll("&", "&amp;");
		str = str.replaceAll("<", "&lt;");
		str = str.replaceAll(">", "&gt;");
		str = str.replaceAll("'", "&apos;");
		str = str.replaceAll("\"", "&quot;");
		return str;
	}

	public static String removeInvalidChar(String str)
	{
		// Valid characters
		//   #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD]
		//   #x10000-#x10FFFF.
		// ex) #xE01EB & #x000b
		return str.replaceAll("[\\x00-\\x08\\x0b\\x0c\\x0e-\\x1f]", "");
	}

	public static String removeDocType(String text)
	{
		// Cuts from the first "<!DOCTYPE" through the next '>'. If there is none, s is -1, and
		// indexOf treats a negative start as 0. The check then returns the text unchanged.
		int s = text.indexOf("<!DOCTYPE");
		int e = text.indexOf(">", s);
		if ((s == -1) || (e == -1))
			return text;
		return text.substring(0, s) + text.substring(e + 1, text.length());
	}

	public static String getXmlNodeValue(String text, String tag)
	{
		final String start = "<" + tag + ">";
		final String end = "</" + tag + ">";
		// Uses the first "<tag>" and the first "</tag>" in the whole text; if either is missing or
		// the close comes first, the result is "".
		int s = text.indexOf(start);
		int e = text.indexOf(end);
		if ((s == -1) || (e == -1) || (s > e))
			return "";
		return text.substring(s + start.length(), e);
	}

	/**
	 * @param text
	 * @param tag
	 * @param index
	 *            0-N
	 */
	public static String getXmlNodeValue(String text, String tag, int index)
	{
		final String start = "<" + tag + ">";
		final String end = "</" + tag + ">";

		// Counts start and end pairs with idx, and each search for the next "<tag>" resumes at the
		// previous "</tag>". Example: for "<a>1</a><a>2</a>" with index 1, the first pair is
		// skipped and "2" is returned.
		int idx = 0;
		int start_idx = 0;
		while (true)
		{
			start_idx = text.indexOf(start, start_idx);
			if (start_idx == -1)
				return "";
			int value_idx = start_idx + start.length();
			int end_idx = text.indexOf(end, value_idx);
			if (end_idx == -1)
				return "";
			if (idx == index)
				return text.substring(value_idx, end_idx);
			start_idx = end_idx;
			idx++;
		}
	}

	public static String getXmpData(String text, String tag)
	{
		final String start = "<" + tag + ">";
		final String end = "</" + tag + ">";
		// Unlike getXmlNodeValue, the close tag is searched only after the open tag, so an earlier
		// stray "</tag>" does not yield "".
		int s = text.indexOf(start);
		if (s == -1)
			return "";

		int value_idx = s + start.length();
		int end_idx = text.indexOf(end, value_idx);
		if (end_idx == -1)
			return "";
		return text.substring(value_idx, end_idx);
	}

	public static String replaceNodeData(String text, String tag, String data)
	{
		final String start = "<" + tag + ">";
		final String end = "</" + tag + ">";
		// Keeps both tags and swaps only the content between them. Example: "<a>x</a>" with data
		// "y" gives "<a>y</a>".
		int s = text.indexOf(start);
		int e = text.indexOf(end);
		if ((s == -1) || (e == -1) || (s > e))
			return text;
		s += start.length();
		return text.substring(0, s) + data + text.substring(e);
	}

	public static String insertDataBefore(String text, String key, String data)
	{
		int idx = text.indexOf(key);
		if (idx == -1)
			return text;
		// data goes directly before the first occurrence of key; if key is missing, the text is
		// returned unchanged.
		return text.substring(0, idx) + data + text.substring(idx);
	}

	public static Document getDocument(byte[] data) throws IOException, ParserConfigurationException, SAXException
	{
		// The input is always decoded as UTF-8 and the DOCTYPE is stripped before parsing.
		// External general and parameter entities and the external DTD are also disabled.
		String xml = new String(data, "UTF-8");
		xml = removeDocType(xml);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	public static Document getDocument(File file) throws IOException, ParserConfigurationException, SAXException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// This overload keeps any DOCTYPE, but does not read its external DTD. normalize() merges
		// adjacent text nodes and drops empty ones.
		Document doc = builder.parse(file);
		doc.getDocumentElement().normalize();
		return doc;
	}

	public static Document createDocument() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Returns an empty Document that callers build up before handing it to writeDocument.
		return builder.newDocument();
	}

	public static void writeDocument(Document doc, File file, String method) throws TransformerException
	{
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer trans = tf.newTransformer();
		// A null method keeps the transformer's default output method; standard values include
		// "xml", "html" and "text".
		if (method != null)
			trans.setOutputProperty(OutputKeys.METHOD, method);
		trans.setOutputProperty(OutputKeys.INDENT, "yes");
		trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// Output is always indented and UTF-8, and it replaces the file's contents.
		trans.transform(new DOMSource(doc), new StreamResult(file));
	}

	public static void writeDocument(Document doc, File file) throws TransformerException
	{
		writeDocument(doc, file, null);
	}

	public static void writeDocumentWithRemoveSelfClosingTag(Document doc, File file) throws TransformerException, IOException
	{
		// Order matters. The placeholder comments must be in the DOM before serializing, so empty
		// elements are not written as "<x/>". They are stripped only from the written text, so doc
		// itself still holds them afterwards.
		addCommentToEmptyNode(doc);
		XmlUtil.writeDocument(doc, file);
		String xhtml = FileUtil.read(file, "UTF-8");
		xhtml = xhtml.replaceAll("<!-- -->", "");
		FileUtil.writeFileData(xhtml.getBytes("UTF-8"), file);
	}

	public static boolean isElementNode(Node node, String name)
	{
		// getNodeName includes any prefix, so "svg:rect" does not match "rect"; case is ignored.
		if ((node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName().compareToIgnoreCase(name) == 0))
			return true;
		return false;
	}

	public static List<Node> getChildElements(Node node)
	{
		ArrayList<Node> list = new ArrayList<Node>();

		Node childNode = node.getFirstChild();
		while (childNode != null)
		{
			if (childNode.getNodeType() == Node.ELEMENT_NODE)
				list.add(childNode);
			childNode = childNode.getNextSibling();
		}

		// Returns null, not an empty list, when there are no element children, so callers must
		// check for null.
		return (list.size() > 0) ? list : null;
	}

	public static Node searchChildElementNode(Node node, String name)
	{
		// Looks only at direct children and returns the first match; each visited child is logged
		// at debug level.
		Node childNode = node.getFirstChild();
		while (childNode != null)
		{
			_log.debug("note: type=" + childNode.getNodeType() + ", name=" + childNode.getNodeName());
			if ((childNode.getNodeType() == Node.ELEMENT_NODE) && (childNode.getNodeName().compareToIgnoreCase(name) == 0))
				return childNode;
			childNode = childNode.getNextSibling();
		}

		return null;
	}

	public static String getChildTextNodeValue(Node node)
	{
		// Returns only the first plain text child; CDATA sections have a different node type and
		// are skipped.
		Node childNode = node.getFirstChild();
		while (childNode != null)
		{
			_log.debug("note: type=" + childNode.getNodeType() + ", name=" + childNode.getNodeName() + ", value=" + childNode.getNodeValue());
			if (childNode.getNodeType() == Node.TEXT_NODE)
				return childNode.getNodeValue();
			childNode = childNode.getNextSibling();
		}

		return null;
	}

	private static String getNodeNameWithoutNamespace(Node node)
	{
		String name = node.getNodeName();
		// Drops everything up to the first colon, so "xlink:href" yields "href".
		if (name.indexOf(':') >= 0)
			name = name.substring(name.indexOf(':') + 1);
		return name;
	}

	public static String getAttributeValue(Node node, String name)
	{
		NamedNodeMap map = node.getAttributes();
		if (map == null)
			return null;
		// Matches by local name, ignoring case, so asking for "href" can return the value of
		// "xlink:href"; the first match in map order wins.
		for (int i = 0; i < map.getLength(); ++i)
		{
			Node data = map.item(i);
			if (getNodeNameWithoutNamespace(data).equalsIgnoreCase(name) == true)
				return data.getNodeValue();
		}
		return null;
	}

	public static void setAttributeValue(Node node, String name, String value)
	{
		boolean found = false;
		NamedNodeMap map = node.getAttributes();
		if (map == null)
			return;
		// Finds the attribute the same way getAttributeValue does and keeps its prefix; only if
		// none matches is a new attribute added under name as given. Per DOM, only Element nodes
		// return a non-null attribute map, so the cast holds here.
		for (int i = 0; i < map.getLength(); ++i)
		{
			Node data = map.item(i);
			if (getNodeNameWithoutNamespace(data).equalsIgnoreCase(name) == true)
			{
				data.setNodeValue(value);
				found = true;
				break;
			}
		}
		if (found == false)
			((Element) node).setAttribute(name, value);
	}

	public static void removeAttribute(Node node, String name)
	{
		NamedNodeMap map = node.getAttributes();
		if (map == null)
			return;
		// Unlike the two methods above, this needs the exact qualified name; an absent name is
		// ignored.
		if (map.getNamedItem(name) != null)
			map.removeNamedItem(name);
	}

	public static boolean isXmlData(byte[] data)
	{
		// Needs more than five bytes, and the first five, decoded with the platform charset, must
		// read "<?xml" ignoring case; a byte order mark or leading whitespace makes it false.
		if ((data.length > 5) && (new String(data, 0, 5).compareToIgnoreCase("<?xml") == 0))
			return true;
		return false;
	}

	/*
	 * Appends an empty comment to empty nodes so that they are not written
	 * as self-closing tags.
	 */
	private static void addCommentToEmptyNode(Document doc, NodeList list)
	{
		if (list == null)
			return;

		// Descends depth-first through child lists. An element has a null node value, so every
		// element without children gets the comment.
		for (int i = 0; i < list.getLength(); ++i)
		{
			Node node = list.item(i);
			NodeList children = node.getChildNodes();
			if ((children == null) || (children.getLength() == 0))
			{
				String nodeValue = node.getNodeValue();
				if ((nodeValue == null) || (nodeValue.length() == 0))
				{
					node.appendChild(doc.createComment(" "));
				}
			}
			else
			{
				addCommentToEmptyNode(doc, children);
			}
		}
	}

	public static void addCommentToEmptyNode(Document doc)
	{
		// Starts only from elements named html; a document without one is left unchanged.
		addCommentToEmptyNode(doc, doc.getElementsByTagName("html"));
	}
}
