/*
 * Converts a PDF into a fixed-layout EPUB by rendering every page to an image, wrapping each image
 * in an SVG-based XHTML page, and zipping the result. create drives the whole process and the
 * order of its steps matters. The page images must exist before the XHTML pages and the package
 * document are written, because both check which image format was kept for each page. The
 * navigation file must be written before the package document, because the manifest lists it only
 * if it exists. Outline bookmarks are mapped to page numbers by matching each destination's page
 * object number against the page tree.
 */
package net.calmera.bookend.epub;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.calmera.bookend.EncryptorOption;
import net.telvirio.util.FileUtil;
import net.telvirio.util.StringUtil;
import net.telvirio.util.XmlUtil;
import net.telvirio.util.ZipUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PageLayout;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

/*
 * Create fixed-layout epub from pdf file.
 */
public class CreateEPUB {
	/**
	 * One bookmark node; page is a 1-based page number or -1 when the destination could not be
	 * resolved.
	 */
	class OutlineItem {
		String title;
		int page;

		/**
		 * Stays null when the bookmark has no children, which is how
		 * getOutlineXhtmlFromOutlineItems knows to skip a nested list.
		 */
		ArrayList<OutlineItem> child;
	}

	/**
	 * Document facts collected once by getPDFInfo and shared by the XHTML, navigation and package
	 * writers; the defaults apply when the PDF supplies nothing.
	 */
	class PDFInfo {
		String title = "";
		String author = "";
		int pageNum = 0;
		/**
		 * Drives the spine's page-progression-direction and which side each page of a spread is
		 * placed on.
		 */
		boolean r2l = false;

		/**
		 * Chooses the spine builder in createPackageDocumentFile.
		 */
		PageLayout pageLayout = PageLayout.SINGLE_PAGE;
	}

	private static Logger _log = LogManager.getLogger(CreateEPUB.class);

	/**
	 * Static entry point that runs the conversion on a fresh instance.
	 */
	public static void exec(EncryptorOption opt)
			throws IOException, ParserConfigurationException, TransformerException {
		new CreateEPUB().create(opt);
	}

	/**
	 * Builds the EPUB folder tree in a private temp directory, fills it, and zips it to the output
	 * file. The finally block removes the temp tree and closes the PDF even when a step throws.
	 */
	public void create(EncryptorOption opt)
			throws IOException, ParserConfigurationException, TransformerException {
		// prepare temp directory
		File input = opt.getInput();
		File output = opt.getOutput();

		// A temp file is created, then deleted and recreated as a directory, so the directory gets
		// a unique generated name.
		File tmpDir = File.createTempFile("_be", null, null);
		tmpDir.delete();
		tmpDir.mkdir();

		PDDocument doc = null;

		try {
			// read PDF information
			doc = PDDocument.load(input);
			PDFInfo pdfInfo = getPDFInfo(doc);

			// create epub file structure
			File tmpEpubDir = new File(tmpDir, "epub");
			tmpEpubDir.mkdir();

			createMimetypeFile(new File(tmpEpubDir, "mimetype"));

			File tmpEpubMetaInfDir = new File(tmpEpubDir, "META-INF");
			tmpEpubMetaInfDir.mkdir();

			createContainerXml(new File(tmpEpubMetaInfDir, "container.xml"));

			File tmpEpubItemDir = new File(tmpEpubDir, "item");
			tmpEpubItemDir.mkdir();

			File tmpEpubImageDir = new File(tmpEpubItemDir, "image");
			tmpEpubImageDir.mkdir();

			// The images must be written first, because later steps look up which of the png or
			// jpg files survived for each page.
			createImageFromPDF(doc, tmpEpubImageDir, opt.getEpubImageDpi());
			// Must run before createPackageDocumentFile, which adds the nav item only if this file
			// exists.
			createNavigationXhtml(doc, new File(tmpEpubItemDir, "navigation.xhtml"), pdfInfo);

			File tmpEpubXhtmlDir = new File(tmpEpubItemDir, "xhtml");
			tmpEpubXhtmlDir.mkdir();

			// The result tells the package document whether to advertise search, which happens
			// only when at least one page yielded text.
			boolean hasText = createXhtmlFromPDF(doc, pdfInfo, tmpEpubXhtmlDir);

			File tmpEpubStyleDir = new File(tmpEpubItemDir, "style");
			tmpEpubStyleDir.mkdir();
			createCSS(new File(tmpEpubStyleDir, "style.css"));

			createPackageDocumentFile(new File(tmpEpubItemDir, "standard.opf"), pdfInfo, hasText);

			// create epub zip file
			ZipUtil.zip(tmpEpubDir.getAbsolutePath(), output.getAbsolutePath());
		}
		finally {
			// delete temp directory
			FileUtil.deleteDirectory(tmpDir, true);

			// doc stays null if loading failed, so close is only attempted on a loaded document.
			if (doc != null) {
				doc.close();
			}
		}
	}

	/**
	 * Reads title, author, page count, reading direction and page layout. An empty or missing
	 * title or author keeps the "" default.
	 */
	public PDFInfo getPDFInfo(PDDocument doc) {
		PDFInfo info = new PDFInfo();

		String title = doc.getDocumentInformation().getTitle();
		if (StringUtil.isNotEmpty(title)) {
			info.title = title;
		}

		String author = doc.getDocumentInformation().getAuthor();
		if (StringUtil.isNotEmpty(author)) {
			info.author = author;
		}

		info.pageNum = doc.getNumberOfPages();

		// Only a reading direction of "R2L", in any letter case, sets right-to-left. Every other
		// value, or no viewer preferences at all, leaves it left-to-right.
		PDViewerPreferences pref = doc.getDocumentCatalog().getViewerPreferences();
		if (pref != null && pref.getReadingDirection() != null) {
			if (pref.getReadingDirection().compareToIgnoreCase("R2L") == 0) {
				info.r2l = true;
			}
			else {
				info.r2l = false;
			}
		}

		info.pageLayout = doc.getDocumentCatalog().getPageLayout();

		return info;
	}

	/**
	 * Renders pages in order and keeps one image file per page, named page-N.png or page-N.jpg
	 * with N starting at 1.
	 */
	public void createImageFromPDF(PDDocument doc, File tmpEpubImageDir, int dpi) throws IOException {
		_log.info("create image from PDF file.");

		PDFRenderer pdfRenderer = new PDFRenderer(doc);

		int num = doc.getNumberOfPages();
		for (int i = 0; i < num; i++) {
			_log.info("page " + (i + 1) + " / " + num);

			// Pixel size scales with dpi; for example, an A4 page 595 points wide rendered at 150
			// dpi comes out at about 1240 pixels.
			BufferedImage image = pdfRenderer.renderImageWithDPI(i, dpi);

			// write image to file (png, jpg)
			File pngFile = new File(tmpEpubImageDir, String.format("page-%d.png", (i + 1)));
			ImageIO.write(image, "png", pngFile);
			File jpgFile = new File(tmpEpubImageDir, String.format("page-%d.jpg", (i + 1)));
			ImageIO.write(image, "jpg", jpgFile);

			// compare file size
			if (pngFile.length() < jpgFile.length()) {
				// Both encodings are written and only the smaller file is kept. For example, a 120
				// KB png next to an 80 KB jpg leaves the jpg. When the sizes are equal, the png is
				// deleted.
				jpgFile.delete();
			}
			else {
				pngFile.delete();
			}
		}
	}

	/**
	 * Writes one XHTML page per PDF page, each showing that page's image scaled inside an SVG
	 * viewBox. The page's extracted text is placed in a hidden div. Returns true if any page
	 * produced non-empty text.
	 */
	private boolean createXhtmlFromPDF(PDDocument doc, PDFInfo pdfInfo, File tmpEpubXhtmlDir)
			throws IOException {
		_log.info("create XHTML file.");

		// create xhtml file
		boolean hasText = false;

		for (int i = 0; i < pdfInfo.pageNum; i++) {
			_log.info("page " + (i + 1) + " / " + pdfInfo.pageNum);

			String xhtmlFile = String.format("page-%d.xhtml", (i + 1));
			String pngFile = String.format("../image/page-%d.png", (i + 1));
			String jpgFile = String.format("../image/page-%d.jpg", (i + 1));

			String imgFile;
			// The relative path is resolved against the xhtml directory, so "../image/..." points
			// at the image folder, and the same string is then usable as the href inside the page.
			if (new File(tmpEpubXhtmlDir, pngFile).exists()) {
				imgFile = pngFile;
			}
			else if (new File(tmpEpubXhtmlDir, jpgFile).exists()) {
				imgFile = jpgFile;
			}
			else {
				throw new IllegalArgumentException("image file not found.");
			}

			BufferedImage img = ImageIO.read(new File(tmpEpubXhtmlDir, imgFile));

			// The image's pixel dimensions become the viewport and the SVG viewBox, so each page's
			// size depends on the dpi it was rendered at.
			int imageWidth = img.getWidth();
			int imageHeight = img.getHeight();

			// create page
			String title = "";
			// The page index is 0-based, but getPageText expects a 1-based page number. The text
			// is escaped before insertion so characters such as < or & cannot break the markup.
			String text = XmlUtil.removeInvalidChar(XmlUtil.escapeXmlChar(this.getPageText(doc, i + 1)));

			if (text.length() > 0) {
				hasText = true;
			}

			String w = "";
			String out = "";
			out += w + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
			out += w + "<!DOCTYPE html>\n";
			out += w + "<html\n";
			out += w + " xmlns=\"http://www.w3.org/1999/xhtml\"\n";
			out += w + " xmlns:epub=\"http://www.idpf.org/2007/ops\"\n";
			out += w + " xml:lang=\"ja\"\n";
			out += w + ">";

			out += w + "<head>\n";

			out += w + "<meta charset=\"UTF-8\"/>\n";

			// title
			out += w + "<title>" + toXmlText(pdfInfo.title) + "</title>\n";

			// css
			out += w + "<link rel=\"stylesheet\" type=\"text/css\" href=\"../style/style.css\"/>\n";

			// viewport
			out += w + "<meta name=\"viewport\" content=\"width=" + imageWidth + ", height="
					+ imageHeight + "\"/>\n";

			out += w + "</head>\n";

			// body
			out += w + "<body>\n";

			// main div
			out += w + "<div class=\"main\">\n";
			out += w
					+ "<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\"\n";
			out += w + " xmlns:xlink=\"http://www.w3.org/1999/xlink\"\n";
			out += w + " width=\"100%\" height=\"100%\" viewBox=\"0 0 " + imageWidth + " "
					+ imageHeight + "\">\n";

			out += w + "<image width=\"" + imageWidth + "\" height=\"" + imageHeight
					+ "\" xlink:href=\"" + imgFile + "\"/>\n";

			out += w + "</svg>\n";
			out += w + "</div>\n";

			// hidden text div
			out += w + "<div class=\"hidden-text\">\n";
			// This text is not shown, because style.css hides the hidden-text class with display
			// none.
			out += w + text;

			out += w + "</div>\n";

			out += w + "</body>\n";
			out += w + "</html>\n";

			FileUtil.writeFileData(out.getBytes("UTF-8"),
					new File(tmpEpubXhtmlDir, xhtmlFile), 4096);
		}

		return hasText;
	}

	// mimetype file
	private void createMimetypeFile(File mimetypeFile) throws IOException {
		// The file holds only the EPUB media type string, with no trailing newline.
		FileUtil.writeFileData("application/epub+zip".getBytes(), mimetypeFile, 1024);
	}

	// container.xml file
	private void createContainerXml(File file) throws IOException {
		String out = "";

		String w = "";
		out += w + "<?xml version=\"1.0\"?>\n";
		out += w + "<container\n";
		out += w + " version=\"1.0\"\n";
		out += w + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"\n";
		out += w + ">\n";
		out += w + "<rootfiles>\n";
		out += w + "<rootfile\n";
		// This path must match the location where create writes standard.opf, or a reader cannot
		// find the package document.
		out += w + " full-path=\"item/standard.opf\"\n";
		out += w + " media-type=\"application/oebps-package+xml\"\n";
		out += w + "/>\n";
		out += w + "</rootfiles>\n";
		out += w + "</container>\n";

		FileUtil.writeFileData(out.getBytes(), file, 1024);
	}

	// css file
	private void createCSS(File file) throws IOException {
		String out = "";

		String w = "";
		out += w + "@charset \"UTF-8\";\n";
		out += w + "html,\n";
		out += w + "body {\n";
		out += w + "  margin:    0;\n";
		out += w + "  padding:   0;\n";
		out += w + "  font-size: 0;\n";
		out += w + "}\n";
		out += w + "svg {\n";
		out += w + "  margin:    0;\n";
		out += w + "  padding:   0;\n";
		out += w + "}\n";
		out += w + ".hidden-text {\n";
		out += w + "  display: none;\n";
		out += w + "}\n";

		FileUtil.writeFileData(out.getBytes(), file, 1024);
	}

	/**
	 * Builds the OPF package: metadata, a manifest of the stylesheet, the optional nav, every
	 * image and every XHTML page, and a spine chosen by the PDF page layout.
	 */
	private void createPackageDocumentFile(File tmpEpubItemFile, PDFInfo pdfInfo, boolean hasText)
			throws IOException {
		String w = "";

		// package document
		String xmlDoc = "";
		xmlDoc += w + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xmlDoc += w + "<package\n";
		xmlDoc += w + " xmlns=\"http://www.idpf.org/2007/opf\"\n";
		xmlDoc += w + " version=\"3.0\"\n";
		xmlDoc += w + " xml:lang=\"ja\"\n";
		xmlDoc += w + " unique-identifier=\"unique-id\"\n";
		xmlDoc += w + " prefix=\"rendition: http://www.idpf.org/vocab/rendition/#\n";
		xmlDoc += w + "  ebpaj: http://www.ebpaj.jp/\"\n";
		xmlDoc += w + ">\n";

		// metadata
		xmlDoc += w + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n";

		// metadata - title
		xmlDoc += w + "  <dc:title id=\"title\">" + toXmlText(pdfInfo.title) + "</dc:title>\n";
		// A new random UUID is generated on every run, so converting the same PDF twice gives two
		// different identifiers.
		xmlDoc += w + "  <dc:identifier id=\"unique-id\">urn:uuid:" + UUID.randomUUID().toString()
				+ "</dc:identifier>\n";
		xmlDoc += w + "  <dc:language>ja</dc:language>\n";

		// metadata - layout
		xmlDoc += w + "  <meta property=\"rendition:layout\">pre-paginated</meta>\n";
		xmlDoc += w + "  <meta property=\"rendition:spread\">landscape</meta>\n";

		// metadata - bookend extension
		if (hasText) {
			// This meta is emitted only when createXhtmlFromPDF found text on some page.
			xmlDoc += w + "  <meta property=\"bookend:search-function\">true</meta>\n";
		}

		xmlDoc += w + "</metadata>\n";

		// manifest
		xmlDoc += w + "<manifest>\n";

		// manifest - css
		xmlDoc += w
				+ "<item media-type=\"text/css\" id=\"style\" href=\"style/style.css\"/>\n";

		// manifest - nav
		File navigationFile = new File(tmpEpubItemFile.getParentFile(), "navigation.xhtml");
		// When the PDF has no outline, no navigation file exists and no nav item is listed.
		if (navigationFile.exists()) {
			xmlDoc += w
					+ "<item media-type=\"application/xhtml+xml\" id=\"toc\""
					+ " href=\"navigation.xhtml\" properties=\"nav\"/>\n";
		}

		// manifest - image
		for (int i = 0; i < pdfInfo.pageNum; i++) {
			String imageId = String.format("image-%d", (i + 1));
			String pngFile = String.format("image/page-%d.png", (i + 1));
			String jpgFile = String.format("image/page-%d.jpg", (i + 1));

			String mime = "";
			String href = "";

			// The same png-first lookup that createXhtmlFromPDF uses, here relative to the item
			// directory. A page with neither file aborts the build.
			if (new File(tmpEpubItemFile.getParentFile(), pngFile).exists()) {
				mime = "image/png";
				href = pngFile;
			}
			else if (new File(tmpEpubItemFile.getParentFile(), jpgFile).exists()) {
				mime = "image/jpeg";
				href = jpgFile;
			}
			else {
				throw new IllegalArgumentException("image file not found.");
			}

			// The first page's image is marked as the cover.
			if (i == 0) {
				xmlDoc += w + "<item media-type=\"" + mime + "\" id=\"" + imageId
						+ "\" href=\"" + href + "\" properties=\"cover-image\"/>\n";
			}
			else {
				xmlDoc += w + "<item media-type=\"" + mime + "\" id=\"" + imageId
						+ "\" href=\"" + href + "\"/>\n";
			}
		}

		// manifest - xhtml
		for (int i = 0; i < pdfInfo.pageNum; i++) {
			String xhtmlId = String.format("xhtml-%d", (i + 1));
			String xhtmlFile = String.format("xhtml/page-%d.xhtml", (i + 1));

			xmlDoc += w + "<item media-type=\"application/xhtml+xml\" id=\"" + xhtmlId
					+ "\" href=\"" + xhtmlFile + "\" properties=\"svg\"/>\n";
		}

		xmlDoc += w + "</manifest>\n";

		// spine
		switch (pdfInfo.pageLayout) {
		// Single-page layouts get a plain spine. Left-layout variants pair pages starting from
		// page 1. Right-layout variants show page 1 alone and then pair the following pages. Any
		// other value writes no spine.
		case ONE_COLUMN:
		case SINGLE_PAGE:
			xmlDoc += getSpineItemsForSinglePage(pdfInfo);
			break;

		case TWO_COLUMN_LEFT:
		case TWO_PAGE_LEFT:
			xmlDoc += getSpineItemsFor2PageSpread(pdfInfo);
			break;

		case TWO_COLUMN_RIGHT:
		case TWO_PAGE_RIGHT:
			xmlDoc += getSpineItemsFor2PageSpreadWithCover(pdfInfo);
			break;

		default:
			break;
		}

		xmlDoc += w + "</package>\n";

		// create opf file
		FileUtil.writeFileData(xmlDoc.getBytes("UTF-8"), tmpEpubItemFile, 4096);
	}

	/**
	 * Lists every XHTML page in order with no spread hints; only the reading direction varies.
	 */
	public String getSpineItemsForSinglePage(PDFInfo pdfInfo) {
		String out = "";

		String w = "";
		out += w + "<spine page-progression-direction=\""
				+ (pdfInfo.r2l ? "rtl" : "ltr") + "\">\n";

		for (int i = 0; i < pdfInfo.pageNum; i++) {
			String itemId = String.format("xhtml-%d", (i + 1));
			out += w + "<itemref linear=\"yes\" idref=\"" + itemId + "\"/>\n";
		}

		out += w + "</spine>\n";
		return out;
	}

	/**
	 * Pairs pages starting from page 1, alternating the two sides of a spread.
	 */
	public String getSpineItemsFor2PageSpread(PDFInfo pdfInfo) {
		String out = "";

		String w = "";
		out += w + "<spine page-progression-direction=\""
				+ (pdfInfo.r2l ? "rtl" : "ltr") + "\">\n";

		for (int i = 0; i < pdfInfo.pageNum; i++) {
			String itemId = String.format("xhtml-%d", (i + 1));

			// Index 0, 2, … are pages 1, 3, …; in left-to-right order they go on the left. For
			// example, three pages give left, right, left, and right-to-left mirrors this to
			// right, left, right.
			if (i % 2 == 0) {
				out += w + "<itemref linear=\"yes\" idref=\"" + itemId
						+ "\" properties=\"page-spread-"
						+ (pdfInfo.r2l ? "right" : "left") + "\"/>\n";
			}
			else {
				out += w + "<itemref linear=\"yes\" idref=\"" + itemId
						+ "\" properties=\"page-spread-"
						+ (pdfInfo.r2l ? "left" : "right") + "\"/>\n";
			}
		}

		out += w + "</spine>\n";
		return out;
	}

	/**
	 * Places page 1 alone in the centre and pairs the remaining pages from page 2 onward.
	 */
	public String getSpineItemsFor2PageSpreadWithCover(PDFInfo pdfInfo) {
		String out = "";

		String w = "";
		out += w + "<spine page-progression-direction=\""
				+ (pdfInfo.r2l ? "rtl" : "ltr") + "\">\n";

		for (int i = 0; i < pdfInfo.pageNum; i++) {
			String itemId = String.format("xhtml-%d", (i + 1));

			// After the centred first page, odd indices, meaning pages 2, 4, …, start each spread.
			// For example, left-to-right gives page 2 left and page 3 right.
			if (i == 0) {
				out += w + "<itemref linear=\"yes\" idref=\"" + itemId
						+ "\" properties=\"rendition:page-spread-center\"/>\n";
			}
			else {
				if (i % 2 == 1) {
					out += w + "<itemref linear=\"yes\" idref=\"" + itemId
							+ "\" properties=\"page-spread-"
							+ (pdfInfo.r2l ? "right" : "left") + "\"/>\n";
				}
				else {
					out += w + "<itemref linear=\"yes\" idref=\"" + itemId
							+ "\" properties=\"page-spread-"
							+ (pdfInfo.r2l ? "left" : "right") + "\"/>\n";
				}
			}
		}

		out += w + "</spine>\n";
		return out;
	}

	/**
	 * Extracts the text of a single page, where page is 1-based, and trims surrounding whitespace.
	 */
	public String getPageText(PDDocument doc, int page) throws IOException {
		final PDFTextStripper stripper = new PDFTextStripper();

		stripper.setStartPage(page);
		stripper.setEndPage(page);
		// An empty line separator joins the lines of a page with nothing between them.
		stripper.setLineSeparator("");

		return stripper.getText(doc).trim();
	}

	/**
	 * Writes navigation.xhtml as an EPUB toc nav, using the PDF title as the heading and the
	 * bookmark tree as nested ordered lists.
	 */
	public void createNavigationXhtml(PDDocument doc, File tmpEpubNavigationFile, PDFInfo pdfInfo)
			throws IOException {
		ArrayList<OutlineItem> outlines = getOutline(doc);

		// don't create when the PDF has no outline.
		if (outlines == null) {
			// Nothing is written, so the package document leaves out the nav item. An outline with
			// zero top-level items still produces the file, with an empty nav.
			return;
		}

		String w = "";
		String out = "";
		out += w + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		out += w + "<!DOCTYPE html>\n";
		out += w + "<html\n";
		out += w + " xmlns=\"http://www.w3.org/1999/xhtml\"\n";
		out += w + " xmlns:epub=\"http://www.idpf.org/2007/ops\"\n";
		out += w + " xml:lang=\"ja\"\n";
		out += w + ">\n";

		out += w + "<head>\n";

		out += w + "<meta charset=\"UTF-8\"/>\n";
		out += w + "<title>" + toXmlText(pdfInfo.title) + "</title>\n";

		out += w + "</head>\n";

		out += w + "<body>\n";
		out += w + "<nav epub:type=\"toc\" id=\"toc\">\n";

		out += w + "<h1>" + toXmlText(pdfInfo.title) + "</h1>\n";

		out += getOutlineXhtmlFromOutlineItems(outlines, 1);

		out += w + "</nav>\n";
		out += w + "</body>\n";
		out += w + "</html>\n";

		FileUtil.writeFileData(out.getBytes("UTF-8"), tmpEpubNavigationFile, 4096);
	}

	/**
	 * A null value becomes "". Other text is escaped first, then stripped of characters that are
	 * not allowed in XML.
	 */
	private String toXmlText(String s) {
		if (s == null) {
			return "";
		}
		return XmlUtil.removeInvalidChar(XmlUtil.escapeXmlChar(s));
	}

	/**
	 * Returns four spaces per level. It only indents the generated markup.
	 */
	private String getIndexSpace(int level) {
		String out = "";

		for (int i = 0; i < level; i++) {
			out += "    ";
		}
		return out;
	}

	/**
	 * Renders one list level recursively, with level controlling indentation. An empty list
	 * produces no ol element.
	 */
	public String getOutlineXhtmlFromOutlineItems(ArrayList<OutlineItem> outline, int level) {
		String out = "";
		if (outline.size() > 0) {
			out += getIndexSpace(level) + "<ol>\n";
		}

		for (int i = 0; i < outline.size(); i++) {
			OutlineItem item = outline.get(i);

			String xhtmlFile = "";
			// Bookmarks that resolved to no page (-1) get an empty href.
			if (item.page > 0) {
				xhtmlFile = String.format("xhtml/page-%d.xhtml", item.page);
			}

			out += getIndexSpace(level) + "<li><a href=\"" + xhtmlFile + "\">" + toXmlText(item.title)
					+ "</a>\n";

			// Each nested list is placed inside its parent li, as the EPUB nav structure requires.
			if (item.child != null) {
				out += getIndexSpace(level) + getOutlineXhtmlFromOutlineItems(item.child, level + 1);
			}

			out += getIndexSpace(level) + "</li>\n";
		}

		if (outline.size() > 0) {
			out += getIndexSpace(level) + "</ol>\n";
		}
		return out;
	}

	/**
	 * Read the PDF outline (bookmarks) as a tree of OutlineItem, or null when there is none.
	 */
	public ArrayList<OutlineItem> getOutline(PDDocument doc) throws IOException {
		PDDocumentOutline outline = doc.getDocumentCatalog().getDocumentOutline();
		// no bookmark
		if (outline == null) {
			return null;
		}

		// The page object numbers are collected once and reused for every bookmark lookup.
		ArrayList<Long> pageNumArray = getPageObjectArray(doc);

		ArrayList<OutlineItem> out = new ArrayList<>();

		for (PDOutlineItem item : outline.children()) {
			OutlineItem outlineItem = getOutlineItemFromPDOutlineItem(item, pageNumArray);
			out.add(outlineItem);
		}

		return out;
	}

	/**
	 * Recursively copies a bookmark and its children, resolving each one's target page.
	 */
	private OutlineItem getOutlineItemFromPDOutlineItem(PDOutlineItem item, ArrayList<Long> pageNumArray)
			throws IOException {
		OutlineItem outlineItem = new OutlineItem();
		outlineItem.title = item.getTitle();

		outlineItem.page = getDestinationPage(item, pageNumArray);

		// children
		for (PDOutlineItem childItem : item.children()) {
			// The list is created lazily, so a bookmark without children keeps child null.
			if (outlineItem.child == null) {
				outlineItem.child = new ArrayList<>();
			}
			outlineItem.child.add(getOutlineItemFromPDOutlineItem(childItem, pageNumArray));
		}
		return outlineItem;
	}

	/**
	 * Uses the bookmark's own destination if it has one, otherwise the D entry of its action. A
	 * bookmark with neither resolves to -1.
	 */
	private int getDestinationPage(PDOutlineItem item, ArrayList<Long> pageNumArray)
			throws IOException {
		if (item.getDestination() != null) {
			return getPageFromDestinationArray(item.getDestination().getCOSObject(), pageNumArray);

		}
		else if (item.getAction() != null) {
			// Only the action's D entry is read, so an action without one gives a null destination
			// and resolves to -1.
			return getPageFromDestinationArray(
					item.getAction().getCOSObject().getDictionaryObject("D"), pageNumArray);
		}
		else {
			return -1;
		}
	}

	/**
	 * Handles only explicit destination arrays whose first element is an indirect page reference.
	 * Any other form, including a null destination, yields -1.
	 */
	private int getPageFromDestinationArray(COSBase dest, ArrayList<Long> pageNumArray) {
		if (dest instanceof COSArray && ((COSArray) dest).size() > 0
				&& ((COSArray) dest).get(0) instanceof COSObject) {
			return findCosBaseFromPageObjectArray((COSObject) ((COSArray) dest).get(0), pageNumArray);
		}
		return -1;
	}

	/**
	 * Scans linearly and converts the match position to a 1-based page number. For example, a
	 * match at index 2 returns 3, and no match returns -1.
	 */
	public int findCosBaseFromPageObjectArray(COSObject cosObj, ArrayList<Long> pages) {
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).longValue() == cosObj.getObjectNumber()) {
				return (i + 1);
			}
		}
		return -1;
	}

	/**
	 * Collects the object numbers of all leaf pages, starting from the catalog's Pages root, in
	 * document page order.
	 */
	public ArrayList<Long> getPageObjectArray(PDDocument doc) throws IOException {
		ArrayList<Long> objectNumberArray = new ArrayList<Long>();

		COSDictionary cosPage = doc.getDocumentCatalog().getCOSObject();
		COSDictionary cosPages = (COSDictionary) cosPage.getDictionaryObject("Pages");

		getPageObjectNumber(cosPages, objectNumberArray);

		return objectNumberArray;
	}

	/**
	 * Walks the Kids array depth-first, so the list order follows the page order. Page nodes are
	 * recorded, and nested Pages nodes are entered recursively.
	 */
	private void getPageObjectNumber(COSDictionary cosPages, ArrayList<Long> objectNumber)
			throws IOException {
		// Kids
		COSArray kids = (COSArray) cosPages.getDictionaryObject("Kids");
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				// Each kid is read as an indirect reference, because its object number is what
				// outline destinations are matched against.
				COSObject indiObj = (COSObject) kids.get(i);
				COSDictionary indiDic = (COSDictionary) indiObj.getObject();

				String type = indiDic.getNameAsString("Type");
				// "Page" is matched case-sensitively, while "Pages" is matched ignoring case. A
				// node of any other type is skipped.
				if (type.compareTo("Page") == 0) {
					objectNumber.add(indiObj.getObjectNumber());
				}
				else if (type.compareToIgnoreCase("Pages") == 0) {
					getPageObjectNumber(indiDic, objectNumber);
				}
			}

		}
	}
}
