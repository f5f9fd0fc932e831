package com.miritor.system.common.util;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads elements out of the XML responses of the Bookend API.
 */
public class XMLResponseParser {

  private XMLResponseParser() {}

  /** Text of the first element named tag, or null when there is none or the XML is invalid. */
  public static String parseSingleElementInXml(String xml, String tag) {
    NodeList list = getManyElementInXml(xml, tag);
    if (list == null || list.getLength() == 0) {
      return null;
    }
    return list.item(0).getTextContent();
  }

  /** All elements named tag in document order, or null when the XML cannot be parsed. */
  public static NodeList getManyElementInXml(String xml, String tag) {
    if (xml == null) {
      return null;
    }
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse(new InputSource(new StringReader(xml)));
      return doc.getElementsByTagName(tag);
    } catch (Exception e) {
      return null;
    }
  }
}
