/*
 * Reads an EPUB and streams its search index data through an IndexCallback in a fixed order: init
 * with the content record, getTocData once, getPageTextData for each XHTML spine item, then
 * completed. On any failure it calls error and rethrows. The content record merges package
 * metadata with option values, and the description folds the remaining metadata fields into one
 * labelled string. Page text is parsed with DOM, with ruby rt elements optionally removed and
 * whitespace collapsed. The table of contents is rebuilt from the nav element typed toc into
 * nested lists, then rendered as a bracketed, comma-separated string.
 */
package net.calmera.bookend.search;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.telvirio.epub.EpubException;
import net.telvirio.epub.EpubPackageDocumentInfo;
import net.telvirio.epub.EpubUtil;
import net.telvirio.util.StringUtil;
import net.telvirio.util.XmlUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EPUBTextExtractor {
    private static Logger _log = LogManager.getLogger(EPUBTextExtractor.class);
    
    /**
     * ePubファイルからインデックス情報を生成する。
     * 
     * @param inputFile
     * @param encOptions
     * @param contentsId
     * @param ownerId
     * @param cb
     * @throws Throwable 
     */
    public static void createIndex(File inputFile, EncryptorOption encOptions, String contentsId, int ownerId, IndexCallback cb) throws Throwable {
        // The try covers every callback call, so a failure in init, getTocData, a page, or
        // completed itself also leads to error before the rethrow.
        try {
            EpubPackageDocumentInfo packageDocumentInfo = EpubUtil.getPackageDocumentInfoFromEpub(inputFile, null);
            
            _log.debug("packageDocumentInfo = " + packageDocumentInfo);
            
            // EncryptorOptionで指定されたメタ情報が存在する場合はそちらを優先する。
            String title = packageDocumentInfo.metaData.title == null ? "" : packageDocumentInfo.metaData.title.trim();
            // A non-blank option, after trimming, overrides the package title or creator, and a
            // null metadata value becomes "". Kana readings and keywords come only from the
            // options.
            if (StringUtil.isNotEmpty(encOptions.getTitle().trim())) {
                title = encOptions.getTitle().trim();
            }
            
            String titleKana = encOptions.getTitleKana().trim();
            
            String author = packageDocumentInfo.metaData.creator == null ? "" : packageDocumentInfo.metaData.creator.trim();
            if (StringUtil.isNotEmpty(encOptions.getAuthor().trim())) {
                author = encOptions.getAuthor().trim();
            }
            
            String authorKana = encOptions.getAuthorKana().trim();
            String keywords = encOptions.getKeywords().trim();
            
            IndexContentInfo indexContentInfo = new IndexContentInfo();
            indexContentInfo.setContentId(contentsId);
            indexContentInfo.setOwnerId(ownerId);
            indexContentInfo.setIdentifier(packageDocumentInfo.metaData.identifier);
            indexContentInfo.setTitle(title);
            indexContentInfo.setTitle_kana(titleKana);
            indexContentInfo.setAuthor(author);
            indexContentInfo.setAuthor_kana(authorKana);
            indexContentInfo.setPublisher(packageDocumentInfo.metaData.publisher);
            indexContentInfo.setKeywords(keywords);
            indexContentInfo.setDescription(createEpubDescription(packageDocumentInfo));
            indexContentInfo.setLanguage(packageDocumentInfo.metaData.language);
            // The total counts every spine item, including the non-XHTML items skipped below.
            indexContentInfo.setTotalPage(packageDocumentInfo.spine.items.size());
            indexContentInfo.setFileType(FileType.EPUB.getValue());
            indexContentInfo.setFileSize(inputFile.length());
            
            indexContentInfo.setParam1(encOptions.getSearchIndexParam1());
            indexContentInfo.setParam2(encOptions.getSearchIndexParam2());
            indexContentInfo.setParam3(encOptions.getSearchIndexParam3());
            indexContentInfo.setParam4(encOptions.getSearchIndexParam4());
            indexContentInfo.setParam5(encOptions.getSearchIndexParam5());
            cb.init(indexContentInfo);
            
            // TOC (Table of Contents)を送信
            String toc2 = getToc2(inputFile, packageDocumentInfo);
            cb.getTocData(toc2);

            // Page numbers are 1-based spine positions. Spine item 0 is page 1; if item 2 is not
            // XHTML, nothing is sent for page 3 and the next XHTML item is page 4.
            for (int i = 0; i < packageDocumentInfo.spine.items.size(); i++) {
                EpubPackageDocumentInfo.ManifestItem manifestItem = EpubUtil.getManifestItemFromSpineItemIndex(inputFile, packageDocumentInfo, i);
                _log.debug("spineItem=" + i + ", mediaType=" + manifestItem.mediaType);
                if (manifestItem.mediaType.compareToIgnoreCase("application/xhtml+xml") == 0) {
                    byte[] spineFileData = EpubUtil.getSpineItemFileData(inputFile, packageDocumentInfo, i);
                    String text = getTextFromXHTML(spineFileData, encOptions.getRemoveRt());
                    _log.debug("text=" + text);
                    cb.getPageTextData(i + 1, text);
                }
                else {
                    _log.debug("skip unsupported media type item.");
                }
            }

            cb.completed();
        }
        catch (Throwable e) {
            // The original throwable is rethrown unchanged after the callback is told.
            cb.error();
            throw e;
        }
    }
    
    /**
     * Starts from the description, then adds each other non-empty field as "[name]:value" in a
     * fixed order (date, contributor, coverage, format, rights, source, subject, type, modified),
     * joined through StringUtil.appendIfNotEmpty with ", ".
     */
    private static String createEpubDescription(EpubPackageDocumentInfo pkgInfo) {
        String ret = "";
        if (StringUtil.isNotEmpty(pkgInfo.metaData.description)) {
            ret = pkgInfo.metaData.description;
        }
        if (StringUtil.isNotEmpty(pkgInfo.metaData.date)) {
            ret = StringUtil.appendIfNotEmpty(ret, ", ");
            ret += "[date]:" + pkgInfo.metaData.date;
        }
        if (StringUtil.isNotEmpty(pkgInfo.metaData.contributor)) {
            ret = StringUtil.appendIfNotEmpty(ret, ", ");
            ret += "[contributor]:" + pkgInfo.metaData.contributor;
        }
        if (StringUtil.isNotEmpty(pkgInfo.metaData.coverage)) {
            ret = StringUtil.appendIfNotEmpty(ret, ", ");
            ret += "[coverage]:" + pkgInfo.metaData.coverage;
        }
        if (StringUtil.isNotEmpty(pkgInfo.metaData.format)) {
            ret = StringUtil.appendIfNotEmpty(ret, ", ");
            ret += "[format]:" + pkgInfo.metaData.format;
        }
        if (StringUtil.isNotEmpty(pkgInfo.metaData.rights)) {
            ret = StringUtil.appendIfNotEmpty(ret, ", ");
            ret += "[rights]:" + pkgInfo.metaData.rights;
        }
        if (StringUtil.isNotEmpty(pkgInfo.metaData.source)) {
            ret = StringUtil.appendIfNotEmpty(ret, ", ");
            ret += "[source]:" + pkgInfo.metaData.source;
        }
        if (StringUtil.isNotEmpty(pkgInfo.metaData.subject)) {
            ret = StringUtil.appendIfNotEmpty(ret, ", ");
            ret += "[subject]:" + pkgInfo.metaData.subject;
        }
        if (StringUtil.isNotEmpty(pkgInfo.metaData.type)) {
            ret = StringUtil.appendIfNotEmpty(ret, ", ");
            ret += "[type]:" + pkgInfo.metaData.type;
        }
        if (StringUtil.isNotEmpty(pkgInfo.metaData.modified)) {
            ret = StringUtil.appendIfNotEmpty(ret, ", ");
            ret += "[modified]:" + pkgInfo.metaData.modified;
        }
        
        return ret;
    }
    
    private static Document getDocumentFromFileData(byte[] fileData) throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        // Every external entity resolves to empty input, so the parser reads nothing for a DTD an
        // XHTML file references instead of loading it.
        dBuilder.setEntityResolver(new EntityResolver() {
            // dtdなしで読み込み
            @Override
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
                return new InputSource(new StringReader(""));
            }
            
        });
        Document doc = dBuilder.parse(new ByteArrayInputStream(fileData));
        // normalize merges adjacent text nodes, so later text reads see each run as one node.
        doc.getDocumentElement().normalize();
        return doc;
    }
    
    /**
     * Only the first body element is read; a document without one gives "". Runs of whitespace
     * become one space and the ends are trimmed, so "a\n  b " becomes "a b".
     */
    private static String getTextFromXHTML(byte[] fileData, boolean removeRt) throws IOException, SAXException, ParserConfigurationException {
        String ret = "";
        
        Document doc = getDocumentFromFileData(fileData);
        NodeList nList = doc.getElementsByTagName("body");
        if (nList.getLength() == 0) {
            return ret;
        }
        
        Node bodyNode = nList.item(0);
        // rt removal edits the parsed DOM in place, so it must happen before getTextContent reads
        // the body.
        if (removeRt) {
            removeRtNodes(bodyNode, 0);
        }
        ret = bodyNode.getTextContent().replaceAll("\\s+", " ").trim();
        return ret;
    }
    
    /**
     * depth only sets the indent of the debug log. rt subtrees are removed whole and not descended
     * into.
     */
    private static void removeRtNodes(Node parentNode, int depth) {
        NodeList childNodes = parentNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            String nodeName = childNode.getNodeName();
            _log.debug(EncryptorUtil.createSizedString("", "-", depth) + "child[" + i + "]: nodeName = " + nodeName + ", nodeValue = " + childNode.getNodeValue());
            if (nodeName.equalsIgnoreCase("rt")) {
                parentNode.removeChild(childNode);
                // 削除で後続ノードが詰まるので同じ位置を再確認する
                i--;
            }
            else {
                removeRtNodes(childNode, depth + 1);
            }
        }
    }
    
    /**
     * manifestからnavプロパティを持つ項目を返す。無ければnull。
     * @param packageInfo
     * @return
     */
    private static EpubPackageDocumentInfo.ManifestItem getTocManifestItem(EpubPackageDocumentInfo packageInfo) {
        for (int i = 0; i < packageInfo.manifest.items.size(); i++) {
            EpubPackageDocumentInfo.ManifestItem item = packageInfo.manifest.items.get(i);
            // The match is on the whole properties value, ignoring case, so a value holding
            // several tokens such as "nav scripted" does not match.
            if (item.properties != null && item.properties.equalsIgnoreCase("nav")) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Returns the flat body text of the nav document with rt removed, or "" when the manifest has
     * no nav item.
     */
    private static String getToc(File inputFile, EpubPackageDocumentInfo packageInfo) throws EpubException, IOException, ParserConfigurationException, SAXException {
        EpubPackageDocumentInfo.ManifestItem manifestItem = getTocManifestItem(packageInfo);
        if (manifestItem == null) {
            return "";
        }
        byte[] tocFileData = EpubUtil.getFileDataOfManifestItem(inputFile, packageInfo, manifestItem.id);
        String textFromXHTML = getTextFromXHTML(tocFileData, true);
        return textFromXHTML;
    }
    
    /**
     * Returns "" when there is no nav manifest item or no nav typed toc. Outer brackets are added
     * only when the top level has more than one entry. ["Contents", ["Ch1","Ch2"]] renders as
     * "[Contents,[Ch1,Ch2]]", while a lone list ["Ch1","Ch2"] inside the top level renders as
     * "[Ch1,Ch2]".
     */
    @SuppressWarnings({
        "rawtypes",
        "unchecked",
    })
    private static String getToc2(File inputFile, EpubPackageDocumentInfo packageInfo) throws EpubException, IOException, ParserConfigurationException, SAXException {
        EpubPackageDocumentInfo.ManifestItem manifestItem = getTocManifestItem(packageInfo);
        if (manifestItem == null) {
            return "";
        }
        byte[] tocFileData = EpubUtil.getFileDataOfManifestItem(inputFile, packageInfo, manifestItem.id);
        
        Document doc = getDocumentFromFileData(tocFileData);
        
        Node navNode = getTocNavNode(doc);
        if (navNode == null) {
            return "";
        }
        
        ArrayList nodeList = new ArrayList();
        getTocStructureRecursive(nodeList, navNode.getChildNodes(), 0);
        StringBuilder sb = new StringBuilder();
        if (nodeList.size() > 1) {
            sb.append("[");
        }
        createTocStringRecursive(nodeList, sb);
        if (nodeList.size() > 1) {
            sb.append("]");
        }
        return sb.toString();
    }
    
    /**
     * Returns the first nav whose type attribute equals toc, ignoring case; null when there is no
     * nav or none is typed toc.
     */
    private static Node getTocNavNode(Document doc) {
        NodeList nList = doc.getElementsByTagName("nav");
        if (nList.getLength() == 0) {
            return null;
        }
        
        // type="toc"のnavを探す。
        for (int i = 0; i < nList.getLength(); i++) {
            Node node = nList.item(i);
            String typeAttr = XmlUtil.getAttributeValue(node, "type");
            if (typeAttr != null && typeAttr.equalsIgnoreCase("toc")) {
                return node;
            }
        }
        return null;
    }
    
    /**
     * Non-blank text node values are appended untrimmed to a buffer local to this call. The buffer
     * is flushed as one entry when the current node is ol or li or is the last sibling, before
     * that node's children are visited. ol children go into a new nested list added to parentList,
     * and other children add to parentList directly. Tracing nav > h2 "Contents", ol > li > a
     * "Ch1", li > a "Ch2" gives ["Contents", ["Ch1","Ch2"]].
     */
    @SuppressWarnings({
        "rawtypes",
        "unchecked",
    })
    private static void getTocStructureRecursive(ArrayList<Object> parentList, NodeList nList, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nList.getLength(); i++) {
            Node node = nList.item(i);
            String nodeValue = node.getNodeValue();
            _log.debug(StringUtil.getRepeatedString("-", depth) + "node type=" + node.getNodeType() + ", name=" + node.getNodeName() + ", value=" + node.getNodeValue());
            if (nodeValue != null && nodeValue.trim().length() > 0) {
                sb.append(nodeValue);
            }
            if (node.getNodeName().equalsIgnoreCase("ol") || node.getNodeName().equalsIgnoreCase("li") || i + 1 == nList.getLength()) {
                // 末端ノード到達とみなす
                if (sb.toString().trim().length() > 0) {
                    parentList.add(sb.toString());
                    sb.setLength(0);
                }
            }
            NodeList childNodes = node.getChildNodes();
            if (childNodes != null) {
                // 子ノードがあれば再帰
                if (node.getNodeName().equalsIgnoreCase("ol")) {
                    ArrayList tempList = new ArrayList();
                    getTocStructureRecursive(tempList, childNodes, depth + 1);
                    parentList.add(tempList);
                }
                else {
                    getTocStructureRecursive(parentList, childNodes, depth + 1);
                }
            }
        }
    }
    
    /**
     * Strings are written unescaped, nested lists are wrapped in brackets, and entries are joined
     * by commas with no spaces.
     */
    @SuppressWarnings({
        "rawtypes",
        "unchecked",
    })
    private static void createTocStringRecursive(List<Object> list, StringBuilder sb) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof List) {
                sb.append("[");
                createTocStringRecursive((List)list.get(i), sb);
                sb.append("]");
            }
            else if (list.get(i) instanceof String) {
                sb.append((String)list.get(i));
            }
            
            if (i + 1 != list.size()) {
                sb.append(",");
            }
        }
    }
}
