package net.telvirio.epub;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.telvirio.epub.EpubPackageDocumentInfo.ManifestItem;
import net.telvirio.util.FileUtil;
import net.telvirio.util.XmlUtil;
import net.telvirio.util.ZipUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * EPUB (zip のまま / 展開済みフォルダ) のパッケージ文書を読み書きするユーティリティ
 */
public class EpubUtil {

	private static Logger _log = LogManager.getLogger(EpubUtil.class);

	private static final String CONTAINER_PATH = "META-INF/container.xml";
	public static final String MAX_HEIGHT_META_NAME = "bookend:max-height-mm";

	/** EPUB から表紙画像を out に取り出し, zip 内のパスを返す */
	public static String getCoverImageFile(File epub, File out) throws IOException, SAXException, ParserConfigurationException, EpubException {
		String opfPath = getOPFPath(ZipUtil.extractFileData(epub.getPath(), Pattern.quote(CONTAINER_PATH)));
		byte[] opfData = ZipUtil.extractFileData(epub.getPath(), Pattern.quote(opfPath));
		EpubPackageDocumentInfo info = parsePackageDocument(opfData, opfPath);
		ManifestItem cover = null;
		for (ManifestItem item : info.manifest.items) {
			if (item.properties != null && (" " + item.properties + " ").contains(" cover-image ")) {
				cover = item;
				break;
			}
		}
		if (cover == null) {
			// EPUB2: <meta name="cover" content="item id"/>
			NodeList metas = parseXml(opfData).getElementsByTagNameNS("*", "meta");
			for (int i = 0; i < metas.getLength() && cover == null; i++) {
				Element meta = (Element) metas.item(i);
				if ("cover".equals(meta.getAttribute("name"))) {
					cover = info.manifest.getItemById(meta.getAttribute("content"));
				}
			}
		}
		if (cover == null) {
			throw new EpubException("cover image is not found.");
		}
		String path = resolvePath(opfPath, cover.href);
		ZipUtil.extractFile(epub.getPath(), out.getPath(), Pattern.quote(path), 4096);
		return path;
	}

	public static byte[] getFileDataOfManifestItem(File epub, EpubPackageDocumentInfo info, String id) throws IOException, EpubException {
		ManifestItem item = info.manifest.getItemById(id);
		if (item == null) {
			throw new EpubException("manifest item is not found: " + id);
		}
		return ZipUtil.extractFileData(epub.getPath(), Pattern.quote(resolvePath(info.filePath, item.href)));
	}

	public static File getFileOfManifestItemFromUnzippedEpub(File dir, EpubPackageDocumentInfo info, String id) throws IOException, EpubException {
		ManifestItem item = info.manifest.getItemById(id);
		if (item == null) {
			throw new EpubException("manifest item is not found: " + id);
		}
		return new File(dir, resolvePath(info.filePath, item.href));
	}

	public static ManifestItem getManifestItemFromSpineItemIndex(File epub, EpubPackageDocumentInfo info, int index) throws EpubException {
		if (index < 0 || index >= info.spine.items.size()) {
			throw new EpubException("spine index out of range: " + index);
		}
		ManifestItem item = info.manifest.getItemById(info.spine.items.get(index).idref);
		if (item == null) {
			throw new EpubException("manifest item is not found: " + info.spine.items.get(index).idref);
		}
		return item;
	}

	public static byte[] getSpineItemFileData(File epub, EpubPackageDocumentInfo info, int index) throws IOException, EpubException {
		return getFileDataOfManifestItem(epub, info, getManifestItemFromSpineItemIndex(epub, info, index).id);
	}

	/** opfPath が null なら META-INF/container.xml から探す */
	public static EpubPackageDocumentInfo getPackageDocumentInfoFromEpub(File epub, String opfPath) throws IOException, SAXException, ParserConfigurationException, EpubException {
		if (opfPath == null) {
			opfPath = getOPFPath(ZipUtil.extractFileData(epub.getPath(), Pattern.quote(CONTAINER_PATH)));
		}
		return parsePackageDocument(ZipUtil.extractFileData(epub.getPath(), Pattern.quote(opfPath)), opfPath);
	}

	public static EpubPackageDocumentInfo getPackageDocumentInfoFromUnzippedEpub(File dir, String opfPath) throws IOException, SAXException, ParserConfigurationException, EpubException {
		if (opfPath == null) {
			opfPath = getOPFPath(FileUtil.readAsByteArray(new File(dir, CONTAINER_PATH)));
		}
		return parsePackageDocument(FileUtil.readAsByteArray(new File(dir, opfPath)), opfPath);
	}

	public static EpubRenditionLayout getRenditionLayout(File epub) throws IOException, SAXException, ParserConfigurationException, EpubException {
		return getPackageDocumentInfoFromEpub(epub, null).metaData.getRenditionLayout();
	}

	public static File getOPFFileFromUnzipEPUB(File dir) throws IOException, SAXException, ParserConfigurationException, EpubException {
		return new File(dir, getOPFPath(FileUtil.readAsByteArray(new File(dir, CONTAINER_PATH))));
	}

	/** 拡大表示時の最大の高さ (mm) を OPF の metadata に meta として書き込む (既存の値は置き換える) */
	public static void updateOPFFile(File opf, int heightMM) throws IOException, SAXException, ParserConfigurationException, EpubException {
		Document doc = parseXml(FileUtil.readAsByteArray(opf));
		NodeList list = doc.getElementsByTagNameNS("*", "metadata");
		if (list.getLength() == 0) {
			throw new EpubException("metadata is not found: " + opf);
		}
		Element metadata = (Element) list.item(0);
		NodeList metas = metadata.getElementsByTagNameNS("*", "meta");
		for (int i = metas.getLength() - 1; i >= 0; i--) {
			if (MAX_HEIGHT_META_NAME.equals(((Element) metas.item(i)).getAttribute("name"))) {
				metadata.removeChild(metas.item(i));
			}
		}
		Element meta = doc.createElementNS(doc.getDocumentElement().getNamespaceURI(), "meta");
		meta.setAttribute("name", MAX_HEIGHT_META_NAME);
		meta.setAttribute("content", String.valueOf(heightMM));
		metadata.appendChild(meta);
		try {
			XmlUtil.writeDocument(doc, opf);
		} catch (TransformerException e) {
			throw new EpubException(e);
		}
	}

	/** epubOrder なら mimetype を無圧縮で先頭に, META-INF をその次に置く */
	public static void zip(String src, String dst, boolean epubOrder) throws IOException {
		if (!epubOrder) {
			ZipUtil.zip(src, dst);
			return;
		}
		_log.info("zip epub: \"" + src + "\" to \"" + dst + "\"");
		File root = new File(src);
		List<File> files = new ArrayList<File>();
		collect(root, files);
		File mimetype = new File(root, "mimetype");
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dst)));
		try {
			if (mimetype.isFile()) {
				byte[] data = FileUtil.readAsByteArray(mimetype);
				ZipEntry entry = new ZipEntry("mimetype");
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(data.length);
				CRC32 crc = new CRC32();
				crc.update(data);
				entry.setCrc(crc.getValue());
				zos.putNextEntry(entry);
				zos.write(data);
				zos.closeEntry();
			}
			for (int pass = 0; pass < 2; pass++) {
				for (File f : files) {
					String name = root.toURI().relativize(f.toURI()).getPath();
					if (name.equals("mimetype") || name.startsWith("META-INF/") != (pass == 0)) {
						continue;
					}
					zos.putNextEntry(new ZipEntry(name));
					zos.write(FileUtil.readAsByteArray(f));
					zos.closeEntry();
				}
			}
		} finally {
			zos.close();
		}
	}

	private static void collect(File dir, List<File> out) {
		File[] files = dir.listFiles();
		if (files == null) return;
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) collect(f, out);
			else out.add(f);
		}
	}

	private static Document parseXml(byte[] data) throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
	}

	private static String getOPFPath(byte[] containerXml) throws IOException, SAXException, ParserConfigurationException, EpubException {
		NodeList list = parseXml(containerXml).getElementsByTagNameNS("*", "rootfile");
		for (int i = 0; i < list.getLength(); i++) {
			String path = ((Element) list.item(i)).getAttribute("full-path");
			if (path.length() > 0) return path;
		}
		throw new EpubException("rootfile is not found in container.xml");
	}

	/** OPF からの相対パス href を EPUB 内のパスにする */
	private static String resolvePath(String opfPath, String href) throws UnsupportedEncodingException {
		int pos = href.indexOf('#');
		if (pos >= 0) href = href.substring(0, pos);
		href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		int slash = opfPath == null ? -1 : opfPath.lastIndexOf('/');
		List<String> parts = new ArrayList<String>();
		for (String s : ((slash < 0 ? "" : opfPath.substring(0, slash + 1)) + href).split("/")) {
			if (s.isEmpty() || s.equals(".")) continue;
			if (s.equals("..")) {
				if (!parts.isEmpty()) parts.remove(parts.size() - 1);
			} else {
				parts.add(s);
			}
		}
		return String.join("/", parts);
	}

	private static String text(Element e) {
		return e.getTextContent() == null ? null : e.getTextContent().trim();
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static EpubPackageDocumentInfo parsePackageDocument(byte[] opfData, String opfPath) throws IOException, SAXException, ParserConfigurationException, EpubException {
		Document doc = parseXml(opfData);
		Element pkg = doc.getDocumentElement();
		if (!"package".equals(pkg.getLocalName())) {
			throw new EpubException("invalid package document: " + opfPath);
		}
		EpubPackageDocumentInfo info = new EpubPackageDocumentInfo();
		info.filePath = opfPath;
		info.version = attr(pkg, "version");
		EpubPackageDocumentInfo.MetaData md = info.metaData;
		for (Node n = pkg.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) continue;
			Element sec = (Element) n;
			if ("metadata".equals(sec.getLocalName())) {
				for (Node m = sec.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m.getNodeType() != Node.ELEMENT_NODE) continue;
					Element e = (Element) m;
					String v = text(e);
					switch (e.getLocalName()) {
					case "identifier": if (md.identifier == null) md.identifier = v; break;
					case "title": if (md.title == null) md.title = v; break;
					case "language": if (md.language == null) md.language = v; break;
					case "date": if (md.date == null) md.date = v; break;
					case "contributor": md.setContributor(v); break;
					case "coverage": md.coverage = v; break;
					case "creator": if (md.creator == null) md.creator = v; break;
					case "description": md.setDescription(v); break;
					case "format": md.format = v; break;
					case "publisher": md.setPublisher(v); break;
					case "rights": md.rights = v; break;
					case "source": md.source = v; break;
					case "subject": if (md.subject == null) md.subject = v; break;
					case "type": md.type = v; break;
					case "meta":
						String prop = attr(e, "property");
						String name = attr(e, "name");
						if ("rendition:layout".equals(prop)) md.renditionLayout = v;
						else if ("rendition:spread".equals(prop)) md.renditionSpread = v;
						else if ("dcterms:modified".equals(prop)) md.modified = v;
						else if ("generator".equals(name)) md.generator = attr(e, "content");
						break;
					default:
						break;
					}
				}
			} else if ("manifest".equals(sec.getLocalName())) {
				info.manifest.id = attr(sec, "id");
				NodeList items = sec.getElementsByTagNameNS("*", "item");
				for (int i = 0; i < items.getLength(); i++) {
					Element e = (Element) items.item(i);
					info.manifest.addItem(attr(e, "id"), attr(e, "properties"), attr(e, "href"), attr(e, "media-type"),
							attr(e, "fallback"), attr(e, "media-overlay"));
				}
			} else if ("spine".equals(sec.getLocalName())) {
				info.spine.id = attr(sec, "id");
				info.spine.toc = attr(sec, "toc");
				info.spine.pageProgressionDirection = attr(sec, "page-progression-direction");
				NodeList items = sec.getElementsByTagNameNS("*", "itemref");
				for (int i = 0; i < items.getLength(); i++) {
					Element e = (Element) items.item(i);
					info.spine.addItem(attr(e, "idref"), attr(e, "linear"), attr(e, "id"), attr(e, "properties"));
				}
			}
		}
		return info;
	}
}
