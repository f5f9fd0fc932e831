/*
 * Makes JPEG thumbnails and cover images for book files. A cover gets title and author text drawn
 * onto an existing picture, with each block shrunk, wrapped and then painted. An EPUB cover is
 * pulled out through EpubUtil, or else by a file-name pattern from the zip. PDF pages are rendered
 * with PDFBox. Fixed-layout EPUB pages are screenshotted by headless Firefox at each page's
 * viewport size. createThumbnailsOfAllPages picks one of these by the option's file type and
 * writes into a working folder kept on the options object.
 */
package net.calmera.bookend.thumb;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.AttributedString;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.ParserConfigurationException;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.firefox.FirefoxHeadless;
import net.telvirio.epub.EpubException;
import net.telvirio.epub.EpubPackageDocumentInfo;
import net.telvirio.epub.EpubRenditionLayout;
import net.telvirio.epub.EpubUtil;
import net.telvirio.util.FileUtil;
import net.telvirio.util.ImageUtil;
import net.telvirio.util.StringUtil;
import net.telvirio.util.XmlUtil;
import net.telvirio.util.ZipUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Thumbnail
{
	private static Logger _log = LogManager.getLogger(Thumbnail.class);

	// 画像に日本語を描く
	private static void drawTextOnImage(Graphics2D g2d, int imgW, int imgH, EmbedStringData data) throws IOException
	{
		// A null or empty text draws nothing, so a missing author simply leaves no author block.
		String s = data.text;
		if (s == null || s.length() == 0) {
			return;
		}
		
		Font font = new Font(data.fontName, Font.PLAIN, data.fontSize);
		_log.info("font = " + font);
		
		// The box is centred: with imgW 600 and data.x 0.14, x is 84 and w is 600 - 168 = 432. y
		// becomes the first line's baseline.
		int x = (int)(imgW * data.x);
		int y = (int)(imgH * data.y);
		int w = imgW - x * 2;
		
		FontRenderContext frc = g2d.getFontRenderContext();
		TextLayout tl = new TextLayout(s, font, frc);
		boolean isAbbr = false;
		// This tests the text as one unbroken line against the room the wrapped lines would give.
		// With maxLines 4 and w 432 the limit is 3.8 * 432 = 1641.6. The font drops one point at a
		// time down to minFontSize, and after that two characters are cut from the end on each
		// pass.
		while (tl.getBounds().getWidth() >= w * (data.maxLines - 0.2)) {
			if (data.fontSize > data.minFontSize) {
				data.fontSize--;
				font = new Font(data.fontName, Font.PLAIN, data.fontSize);
			}
			else {
				isAbbr = true;
				s = s.substring(0, s.length() - 2);
			}
			tl = new TextLayout(s, font, frc);
		}
		// The ellipsis is added after the loop, so its width is not part of the fit test.
		if (isAbbr) {
			s += "...";
		}
		
		// 行の折り返しを処理する
		AttributedString as = new AttributedString(s);
		as.addAttribute(TextAttribute.FONT, font);
		LineBreakMeasurer lineBreaker = new LineBreakMeasurer(as.getIterator(), frc);
		// The first pass only measures. Each wrapped line adds its bounds height plus a 10 px gap,
		// so y2 - y ends up as the block height used for the background.
		int y2 = y;
		while (lineBreaker.getPosition() < s.length()) {
			TextLayout tl2 = lineBreaker.nextLayout((float)w);
			y2 += tl2.getBounds().getHeight() + 10;
		}
		
		// 背景を描く
		lineBreaker.setPosition(0);
		// The measurer must be rewound before reuse. The rectangle's top is the first baseline
		// minus the first line's ascent, and it is padded 5 px on every side.
		Rectangle rect = new Rectangle(x - 5, (int)(y - lineBreaker.nextLayout((float)w).getAscent()) - 5, w + 10, y2 - y + 10);
		if (data.bgColor != null) {
			g2d.setPaint(data.bgColor);
			g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
		}
		if (data.bgLineColor != null) {
			g2d.setPaint(data.bgLineColor);
			g2d.draw(rect);
		}
		
		// 文字描き
		g2d.setPaint(data.textColor);
		// It is rewound again because the nextLayout call that sized the rectangle moved the
		// position forward.
		lineBreaker.setPosition(0);
		y2 = y;
		while (lineBreaker.getPosition() < s.length()) {
			TextLayout tl2 = lineBreaker.nextLayout((float)w);
			// TextLayout.draw places the line with y2 as its baseline, so lines are stacked by the
			// same height plus 10 rule used when measuring.
			tl2.draw(g2d, x, y2);
			y2 += tl2.getBounds().getHeight() + 10;
		}
	}
	
	// 画像に描画
	private static void embedTextToImage(File inFile, File outFile, EmbedStringData[] list) throws IOException
	{
		// Text is painted onto the loaded image itself, and the result is saved as JPEG to
		// outFile.
		BufferedImage img = ImageIO.read(inFile);
		
		int imgW = img.getWidth();
		int imgH = img.getHeight();

		// Graphics2D をつくる
		Graphics2D g2d = img.createGraphics();
		
		// Text antialiasing is turned on before any drawing so that every block gets it.
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		// 文字を描く
		for (int i = 0; i < list.length; ++i) {
			drawTextOnImage(g2d, imgW, imgH, list[i]);
		}
		
		// JPEG 画像を保存
		ImageIO.write(img, "jpeg", outFile);
	}
	
	// 書籍の表紙画像を作る
	public static void createBookCover(File infile, File outGraphicFile, String fontName, String title, String author, Color fontColor) throws IOException
	{
		// A blank title is replaced and a null colour becomes white. A missing source image fails
		// early, before any decoding.
		_log.info("coverImage: " + infile + ", outFile = " + outGraphicFile);

		if (StringUtil.isEmpty(title)) {
			title = "No Title";
		}
		if (fontColor == null) {
			fontColor = Color.WHITE;
		}
		
		if (!infile.exists())
		{
			throw new FileNotFoundException("original image file not found: " + infile.getAbsolutePath());
		}
		
		//         (String text,  String fontName, int fontSize, float x, float y, float maxLines, int minFontSize, Color textColor, Color bgColor, Color bgLineColor)
		EmbedStringData dataTitle  = new EmbedStringData(title,  fontName,          18,       0.14f, 0.20f,         4f,           15,         fontColor, null,     null);
		// Both blocks share the font and colour. The title starts at 20% of the height, inset 14%
		// on each side, allowing 4 lines from 18 down to 15 pt. The author starts at 80%, inset
		// 20%, allowing 2 lines from 15 down to 12 pt.
		EmbedStringData dataAuthor = new EmbedStringData(author, fontName,          15,       0.20f, 0.80f,         2f,           12,         fontColor, null,     null);
		embedTextToImage(infile, outGraphicFile, new EmbedStringData[] { dataTitle, dataAuthor });
	}
	
	public static void extractThumbnailFromEPUB(File inFile, int targetFileType, File thumbFile) throws IOException
	{
		String extractedFile = null;
		try {
			// Any failure here, even an Error, is only logged, so the zip fallback below still
			// gets its chance.
			extractedFile = EpubUtil.getCoverImageFile(inFile, thumbFile);
		} catch (Throwable e) {
			_log.info("cover image is not found in EPUB file.", e);
		}
		// The fallback runs only when no file was written. It uses one pattern for file type 6 and
		// another for all other types.
		if (!thumbFile.exists()) {
			try {
				// 6: EPUB
				String regex = (targetFileType == 6)? 
						ContentsInfo.REGEXP_COVER_EPUB: ContentsInfo.REGEXP_COVER_BEC;
				extractedFile = ZipUtil.extractFile(inFile.getCanonicalPath(), thumbFile.getCanonicalPath(), regex, 2);
				_log.info("file: " + extractedFile);
			} catch (FileNotFoundException e) {
				// Without a match, thumbFile stays absent and the method returns normally.
				_log.info("thumbnail file not found.");
			}
		}
		// ex. ../26724_content/image/med_cover.png
		if (extractedFile != null) {
			// PNGをJPEG画像に変換する
			if (EncryptorUtil.getFileExt(extractedFile).compareToIgnoreCase("png") == 0) {
				// The extension comes from the extracted entry's name, such as med_cover.png. The
				// JPEG replaces the PNG under the same thumbFile path.
				ImageUtil.convertPngToJpg(thumbFile, thumbFile);
			}
		}
	}

	// PDFからサムネイルを作成する
	public static void createThumbnailFromPDF(File srcFile, File dstFile, String password) throws IOException
	{
		_log.info("pdfFile: " + srcFile + ", dstFile = " + dstFile);
		
		// Page index 0 is the first page.
		createThumbnailFromPDF(srcFile, 0, dstFile, password);
	}
	
	// PDFの指定ページからサムネイルを作成する
	public static void createThumbnailFromPDF(File srcFile, int pageIndex, File dstFile, String password) throws IOException
	{
		// The password overload is used only when a non-empty password is given.
		PDDocument document = StringUtil.isEmpty(password)? PDDocument.load(srcFile): PDDocument.load(srcFile, password);
		try {
		PDFRenderer pdfRenderer = new PDFRenderer(document);
		BufferedImage image = pdfRenderer.renderImage(pageIndex);
		
		ImageIO.write(image, "jpeg", dstFile);
		}
		finally {
		// Closing in finally releases the document even when rendering or writing fails.
		document.close();
		}
	}
	
	// PDFの全ページのサムネイルを作成する
	public static void createThumbnailsOfAllPagesFromPDF(File pdfFile, File outDir, int thumbsMaxPixel) throws IOException
	{
		_log.info("create thumbnails: \"" + pdfFile + "\" to \"" + outDir + "\"");
		
		PDDocument document = PDDocument.load(pdfFile);
		try {
		PDFRenderer pdfRenderer = new PDFRenderer(document);
		
		int pageCount = document.getNumberOfPages();
		for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
			_log.info("create thumbnail page " + (pageIndex + 1));
			BufferedImage image = pdfRenderer.renderImage(pageIndex);
			// Files are numbered from 1, so page index 0 becomes 1.jpg.
			File thumbFile = new File(outDir, String.format("%d.jpg", pageIndex + 1));
			thumbFile.getParentFile().mkdirs();
			// Each page is written at full render size first, and the next line then shrinks that
			// file to the pixel limit.
			ImageIO.write(image, "jpeg", thumbFile);
			
			// 最大ピクセル数に縮小する
			ImageUtil.shrinkImage(thumbFile, thumbsMaxPixel);
		}
		}
		finally {
		document.close();
		}
	}
	
	// fixed layout なEPUBの全ページのサムネイルを作成する
	public static void createThumbnailsOfAllPagesFromUnzipEPUB(File unzippedDir, File outDir, File firefoxBin, int thumbsMaxPixel) throws IOException, SAXException, ParserConfigurationException, EpubException, URISyntaxException, InterruptedException
	{
		_log.info("create thumbnails: \"" + unzippedDir + "\" to \"" + outDir + "\"");

		// reflowable なら処理を中断
		EpubPackageDocumentInfo packageInfo = EpubUtil.getPackageDocumentInfoFromUnzippedEpub(unzippedDir, null);
		// Reflowable books have no fixed page size, so they produce no thumbnails and no error.
		if (packageInfo.metaData.getRenditionLayout() == EpubRenditionLayout.Reflowable) {
			return;
		}
		
		// spineのXHTMLファイルごとにループ
		for (int pageIndex = 0; pageIndex < packageInfo.spine.items.size(); ++pageIndex) {
			// XHTMLファイル名を取得
			File xhtmlFile = EpubUtil.getFileOfManifestItemFromUnzippedEpub(
					unzippedDir,
					packageInfo, 
					packageInfo.spine.items.get(pageIndex).idref);

			// XHTMLのviewportを取得
			Dimension viewport = getXhtmlViewPort(xhtmlFile);
			
			// A null viewport means no usable meta viewport was found, and the screenshot then
			// uses Firefox's own default size.
			_log.info("create thumbnail page " + (pageIndex + 1) + " viewport=" + (viewport != null ? viewport.width + "," + viewport.height : "none"));
			
			// outDir/N.jpg
			FirefoxHeadless fh = new FirefoxHeadless(firefoxBin);
			// A fresh headless Firefox wrapper is made for every spine item. Files follow spine
			// order, numbered from 1.
			File thumbFile = new File(outDir, String.format("%d.jpg", pageIndex + 1));
			thumbFile.getParentFile().mkdirs();
			fh.createScreenshot(xhtmlFile.toURI(), thumbFile, viewport);
			
			// 最大ピクセル数に縮小する
			ImageUtil.shrinkImage(thumbFile, thumbsMaxPixel);
		}
	}

	// <meta name="viewport" content="width=1200, height=1600" /> で指定されている縦横のピクセル数を返す
	// 指定されていなければ null を返す
	private static Dimension getXhtmlViewPort(File xhtmlFile)
	{
		// For content "width=1200, height=1600" the map holds width 1200 and height 1600, giving a
		// Dimension of 1200 x 1600. The first viewport meta with a content attribute decides the
		// result. A missing key or a non-numeric value such as device-width makes parseInt throw,
		// and that ends in null.
		try {
			Document doc = XmlUtil.getDocument(xhtmlFile);
			NodeList list = doc.getElementsByTagName("meta");
			for (int i = 0; i < list.getLength(); ++i) {
				Node node = list.item(i);
				String attr = XmlUtil.getAttributeValue(node, "name");
				if (attr != null && attr.equalsIgnoreCase("viewport")) {
					attr = XmlUtil.getAttributeValue(node, "content");
					if (attr != null) {
						HashMap<String, String> map = createHashMapFromContentAttrValue(attr);
						int w = Integer.parseInt(map.get("width"));
						int h = Integer.parseInt(map.get("height"));
						return new Dimension(w, h);
					}
				}
			}
		}
		catch (Exception e) {
			_log.info("ignore error: " + e.getMessage());
		}
		return null;
	}
	private static HashMap<String, String> createHashMapFromContentAttrValue(String value)
	{
		HashMap<String, String> map = new HashMap<>();
		
		// Pairs are split on commas and then on "=". Keys are trimmed and lower-cased and values
		// are trimmed, and a repeated key keeps its last value. A part without "=" throws, which
		// the caller turns into null.
		String[] parts = value.split(",");
		for (int i = 0; i < parts.length; ++i) {
			String[] subs = parts[i].split("=");
			map.put(subs[0].trim().toLowerCase(), subs[1].trim());
		}
		return map;
	}
	
	// サムネイル生成用の作業フォルダを作成
	private static File createTempDirForThumbnails(EncryptorOption opt) throws IOException
	{
		// The folder is created once and kept on the options object, so later calls write into the
		// same place.
		File dir = opt.getThumbsDir();
		if (dir == null)
		{
			dir = FileUtil.createTempDir();
			opt.setThumbsDir(dir);
		}
		return dir;
	}
	
	// 全ページのサムネイルを作成
	public static void createThumbnailsOfAllPages(File bookDataFile, EncryptorOption opt, boolean alreadyUnzipped) throws Exception
	{
		// 全ページのサムネイル生成オプションが指定されていなければ処理を中断
		if (!opt.getUploadAllPageThumbnails()) {
			return;
		}
		
		// Only types 1 and 6 are handled. Any other type does nothing.
		switch (opt.getFileType()) {
		case 1: // PDF
			Thumbnail.createThumbnailsOfAllPagesFromPDF(bookDataFile, createTempDirForThumbnails(opt), opt.getThumbsMaxPixel());
			break;
		case 6: // EPUB
			// fixed-layout EPUB は Firefox ヘッドレスで全ページのサムネイルを作成する
			File unzipDir = null;
			try {
				if (alreadyUnzipped) {
					// When already unzipped, bookDataFile is itself the extracted folder and must
					// not be deleted.
					unzipDir = bookDataFile;
				}
				else {
					unzipDir = FileUtil.createTempDir();
					ZipUtil.unzip(bookDataFile.getAbsolutePath(), unzipDir.getAbsolutePath());
				}
				
				// reflowable なら処理を中断
				EpubPackageDocumentInfo packageInfo = EpubUtil.getPackageDocumentInfoFromUnzippedEpub(unzipDir, null);
				// Returning here still runs the finally block, so a temporary unzip folder is
				// removed.
				if (packageInfo.metaData.getRenditionLayout() == EpubRenditionLayout.Reflowable) {
					return;
				}
				
				File firefoxBin = opt.getFirefoxFile();
				if (firefoxBin == null) {
					// The path from the options wins over the detected Firefox binary.
					firefoxBin = FirefoxHeadless.getFirefoxBinFile();
				}
				if (firefoxBin == null || !firefoxBin.exists()) {
					throw new IllegalArgumentException("You have to install Firefox and set binary path with --firefox-path option.");
				}
				
				// The called method reads the package document again and repeats the reflowable
				// check on its own.
				Thumbnail.createThumbnailsOfAllPagesFromUnzipEPUB(unzipDir, createTempDirForThumbnails(opt), firefoxBin, opt.getThumbsMaxPixel());
			}
			finally {
				// Only a folder made in this method is deleted. The caller's folder is left as it
				// is.
				if (!alreadyUnzipped) {
					FileUtil.deleteDirectory(unzipDir, true);
				}
			}
			break;
		}
	}
}
