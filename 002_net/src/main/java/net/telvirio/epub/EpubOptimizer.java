/*
 * Rewrites files of an unzipped EPUB in place, under the root directory given to the constructor.
 * overwrite reads the package document, checks whether its generator metadata names Adobe
 * InDesign, then walks the manifest in order. XHTML and JavaScript items are rewritten only for
 * InDesign books when optimizeForAdobeInDesignEpub is set, and JPEG and PNG images are re-encoded
 * only when optimizeForAllEpub is set. XHTML work walks the DOM from the html element, wrapping
 * goToDestination elements in links and changing audio elements, and writes the file back only if
 * something changed. Options are read during overwrite, so they must be set through getOption
 * before calling it.
 */
package net.telvirio.epub;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.telvirio.epub.EpubPackageDocumentInfo.ManifestItem;
import net.telvirio.util.FileUtil;
import net.telvirio.util.ImageUtil;
import net.telvirio.util.StringUtil;
import net.telvirio.util.XmlUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EpubOptimizer {

	private static Logger _log = LogManager.getLogger(EpubOptimizer.class);

	/**
	 * Switches read by overwrite; as an inner class it is reached through getOption, and by
	 * default only InDesign books' XHTML and scripts are rewritten while images are left
	 * untouched.
	 */
	public class Option {
		public boolean optimizeForAdobeInDesignEpub = true;
		public boolean optimizeForAllEpub = false;
	}

	private final String TAG_AUDIO = "audio";
	private final String ATTR_DATA_RELEASE_ACTIONS = "data-releaseactions";
	private final String ATTR_PRELOAD = "preload";
	private final String ATTR_CONTROLS = "controls";

	private File rootDir;
	/**
	 * Set at the start of each overwrite call from the package document's generator.
	 */
	private boolean isAdobeIndesignEpub;

	private Option option = new Option();

	public EpubOptimizer(File rootDir) {
		this.rootDir = rootDir;
	}

	public Option getOption() {
		return option;
	}

	public void overwrite() throws IOException, SAXException, ParserConfigurationException, EpubException,
			TransformerException {
		EpubPackageDocumentInfo packageDocumentInfoFromUnzippedEpub = EpubUtil
				.getPackageDocumentInfoFromUnzippedEpub(rootDir, null);
		isAdobeIndesignEpub = isAdobeIndesignGenerated(packageDocumentInfoFromUnzippedEpub);
		for (int i = 0; i < packageDocumentInfoFromUnzippedEpub.manifest.items.size(); i++) {
			ManifestItem item = packageDocumentInfoFromUnzippedEpub.manifest.items.get(i);
			// Items without a media type are skipped here, ahead of the is*Item tests, which call
			// methods on mediaType.
			if (StringUtil.isEmpty(item.mediaType)) {
				continue;
			}
			if (item.isXhtmlItem()) {
				if (isAdobeIndesignEpub && option.optimizeForAdobeInDesignEpub) {
					overwriteXhtml(packageDocumentInfoFromUnzippedEpub, item);
				}
			} else if (item.isJavaScriptItem()) {
				if (isAdobeIndesignEpub && option.optimizeForAdobeInDesignEpub) {
					overwriteJavaScript(packageDocumentInfoFromUnzippedEpub, item);
				}
			} else if (item.isJPEGImageItem() || item.isPNGImageItem()) {
				if (option.optimizeForAllEpub) {
					overwriteImage(packageDocumentInfoFromUnzippedEpub, item);
				}
			}
		}
	}

	/**
	 * Case-sensitive substring test on the generator; a null generator gives false.
	 */
	public static boolean isAdobeIndesignGenerated(EpubPackageDocumentInfo packageDocumentInfo) {
		if (packageDocumentInfo.metaData.generator != null
				&& packageDocumentInfo.metaData.generator.indexOf("Adobe InDesign") != -1) {
			return true;
		}
		return false;
	}

	public void overwriteXhtml(EpubPackageDocumentInfo packageDocumentInfo, ManifestItem item) throws IOException,
			EpubException, SAXException, ParserConfigurationException, TransformerException {
		File file = EpubUtil.getFileOfManifestItemFromUnzippedEpub(rootDir, packageDocumentInfo, item.id);
		if (!file.exists()) {
			return;
		}
		// A missing file or a document with no html element returns without writing; only the
		// first html element is walked.
		Document xml = XmlUtil.getDocument(file);
		NodeList htmlNodeList = xml.getElementsByTagName("html");
		if (htmlNodeList == null || htmlNodeList.getLength() == 0) {
			return;
		}
		if (processNodeRecursive(xml, null, htmlNodeList.item(0))) {
			_log.info("overwrite: " + file);
			XmlUtil.writeDocumentWithRemoveSelfClosingTag(xml, file);
		}
	}

	public void overwriteJavaScript(EpubPackageDocumentInfo packageDocumentInfo, ManifestItem item) throws IOException,
			EpubException, SAXException {
		File file = EpubUtil.getFileOfManifestItemFromUnzippedEpub(rootDir, packageDocumentInfo, item.id);
		if (!file.exists()) {
			return;
		}

		String script = FileUtil.readFile(file, "UTF-8");
		// Only calls written exactly as these strings are touched; preventDefault is kept but
		// guarded by the appended isLinkEvent helper.
		script = script.replace("event.stopPropagation();", "");
		script = script.replace("evt.stopPropagation();", "");
		script = script.replace("event.preventDefault();",
				"if(!isLinkEvent(event.target)) {event.preventDefault();}");
		StringBuilder sb = new StringBuilder(script);
		// The helper starts from the element's parent and climbs: an a ancestor gives true,
		// reaching body or a missing parent gives false, so a span inside a link lets its default
		// action run.
		sb.append("function isLinkEvent(element) {").append("\r\n")
				.append("\tvar parent = element.parentElement;").append("\r\n")
				.append("\tif(parent == null) {").append("\r\n").append("\t\treturn false;")
				.append("\r\n").append("\t}").append("\r\n")
				.append("\tvar parentTagName = parent.tagName.toLowerCase();").append("\r\n")
				.append("\tif(parentTagName == \"a\") {").append("\r\n").append("\t\treturn true;")
				.append("\r\n").append("\t} else if(parentTagName == \"body\") {")
				.append("\r\n").append("\t\treturn false;").append("\r\n")
				.append("\t}").append("\r\n").append("\treturn isLinkEvent(parent);")
				.append("\r\n").append("}").append("\r\n");

		_log.info("overwrite: " + file);
		FileUtil.writeFileData(sb.toString().getBytes("UTF-8"), file);
	}

	private void overwriteImage(EpubPackageDocumentInfo packageDocumentInfo, ManifestItem item) throws IOException,
			EpubException, SAXException {
		File sourceFile = EpubUtil.getFileOfManifestItemFromUnzippedEpub(rootDir, packageDocumentInfo, item.id);
		if (!sourceFile.exists()) {
			return;
		}

		// The temporary file sits in the default temp directory and is deleted in the finally
		// block, also on the early returns.
		File tempFile = File.createTempFile("_be", null, null);
		try {
			if (item.isPNGImageItem()) {
				// PNGs with any transparent pixel are left unchanged.
				if (ImageUtil.hasTransparentPixel(sourceFile)) {
					return;
				}
				ImageUtil.convertPngToJpg(sourceFile, tempFile);
			} else if (item.isJPEGImageItem()) {
				ImageUtil.convertToJPEG(sourceFile, tempFile);
			} else {
				return;
			}
			// The re-encoded file replaces the source, under the same name, only when strictly
			// smaller: 80,000 bytes against 120,000 is copied over, 130,000 keeps the original.
			if (tempFile.length() < sourceFile.length()) {
				_log.info("overwrite: " + sourceFile);
				FileUtil.copy(tempFile, sourceFile);
			}
		} finally {
			tempFile.delete();
		}
	}

	/**
	 * Applies both rewrites to the node, then recurses into its children; returns true if any node
	 * at any depth changed, which decides whether the XHTML is written back.
	 */
	private boolean processNodeRecursive(Document xml, Node parent, Node node) {
		boolean modified = false;
		if (replaceGotoDestinationNode(xml, parent, node)) {
			modified = true;
		}
		if (modifyAudioNode(node)) {
			modified = true;
		}
		if (node.hasChildNodes()) {
			NodeList nodeList = node.getChildNodes();
			// When a child is wrapped, the live list keeps its length with the new a element at
			// the same index, so the loop moves past it without revisiting it.
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node childNode = nodeList.item(i);
				boolean modifiedChild = processNodeRecursive(xml, node, childNode);
				if (modifiedChild) {
					modified = true;
				}
			}
		}
		return modified;
	}

	/**
	 * Returns null unless the text starts with "goToDestination('" and has "');" after it.
	 * Example: "goToDestination('p2.xhtml#a');" gives "p2.xhtml#a", taken
	 * from index 17 up to the closing quote.
	 */
	private String getDestinationUrlFromGoToDestinationJavaScript(String script) {
		// lastIndexOf takes the final "');", and requiring it at or after the prefix length keeps
		// substring from getting an end before its start.
		int end = script.lastIndexOf("');");
		if (script.startsWith("goToDestination('") && end >= "goToDestination('".length()) {
			return script.substring("goToDestination('".length(), end);
		} else {
			return null;
		}
	}

	/**
	 * Example: a span with data-releaseactions "goToDestination('p2.xhtml#a');" becomes an a with
	 * href "p2.xhtml#a" holding that span, minus the attribute, so a second run does not wrap it
	 * again.
	 */
	private boolean replaceGotoDestinationNode(Document xml, Node parent, Node node) {
		String dataReleaseActionsAttrValue = XmlUtil.getAttributeValue(node, ATTR_DATA_RELEASE_ACTIONS);
		if (StringUtil.isEmpty(dataReleaseActionsAttrValue)) {
			return false;
		}
		String destination = getDestinationUrlFromGoToDestinationJavaScript(dataReleaseActionsAttrValue);
		if (destination == null) {
			return false;
		}
		Element newElement = xml.createElement("a");
		newElement.setAttribute("href", destination);
		// The node must leave its parent through replaceChild first; appending it to the new
		// element beforehand would detach it and make replaceChild fail.
		parent.replaceChild(newElement, node);
		XmlUtil.removeAttribute(node, ATTR_DATA_RELEASE_ACTIONS);
		newElement.appendChild(node);
		return true;
	}

	/**
	 * Matches the tag name in any case and reports true for every audio element, even one already
	 * without controls, so any page with audio is rewritten.
	 */
	private boolean modifyAudioNode(Node node) {
		if (!node.getNodeName().equalsIgnoreCase(TAG_AUDIO)) {
			return false;
		}
		XmlUtil.setAttributeValue(node, ATTR_PRELOAD, "none");
		XmlUtil.removeAttribute(node, ATTR_CONTROLS);
		return true;
	}

}
