/*
 * Stamps visible watermark text onto a JPEG or PNG image and hides a byte payload in it, streaming
 * the result to the caller. process copies the input to a temp file and decodes it with ImageIO.
 * It then draws optional header, footer and diagonal center text through drawText, which may
 * shrink or truncate the text via shrinkText and places it via getTextPosition. The pixels are
 * re-encoded to a second temp file, and the payload is written into format metadata, alternating
 * between the two temp files. Finally the image bytes go to the output stream with the raw payload
 * appended after them.
 */
package net.calmera.bookend.socialdrm.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.xml.transform.TransformerException;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.socialdrm.SocialDRMContentType;
import net.telvirio.util.FileUtil;
import net.telvirio.util.StringUtil;
import net.telvirio.util.Utility;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.xml.XmpParsingException;

public class ImageEmbedProcessor {
	/**
	 * Used only to warn when a requested font name matches no installed font.
	 */
	private static Logger _log = LogManager.getLogger(ImageEmbedProcessor.class);

	/**
	 * The output stream is written but neither flushed nor closed here, so closing it is up to the
	 * caller.
	 */
	public static void process(SocialDRMContentType type, InputStream is, OutputStream os,
			EmbedImageParam param, EncryptorOption option)
			throws IOException, FontFormatException, ImageReadException, ImageWriteException, XmpParsingException, TransformerException {
	  // Registration must come before getLocalFontName; otherwise fonts supplied only through
	  // option would be missing from the lookup, and the raw name would be used instead.
	  loadJapaneseFonts(option);
	  String fontName = getLocalFontName(param.getTextFontName());

		File tmpInFile = File.createTempFile("tmp", null);
		File tmpOutFile = File.createTempFile("tmp", null);

		// The two temp files are deleted in the finally block whether reading, drawing or
		// embedding succeeds or throws.
		try {

		// The stream is spooled to disk because ImageIO and the metadata readers below take a
		// File, and tmpInFile keeps the untouched original whose metadata the JPEG branch still
		// needs.
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpInFile)) ) {
			Utility.copyStream(is, bos, 4096);
		}

		BufferedImage image = ImageIO.read(tmpInFile);
		// Center text must be drawn last: drawText rotates this shared Graphics2D for the diagonal
		// placement and never restores the transform, so anything drawn after it would be rotated
		// too.
		Graphics2D graphics = image.createGraphics();

		//ヘッダテキスト
		drawHeaderText(image, graphics, fontName, param);
		//フッタテキスト
		drawFooterText(image, graphics, fontName, param);

		//中央テキスト
		drawCenterText(image, graphics, fontName, param);

		//不可視データ取得
		byte[] dataInvisibel = param.getDataInvisible();

			//透かし文字などを入れた画像ファイルを一時出力
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpOutFile)) ) {
				// The BufferedImage holds only pixels, so this file carries none of the input's
				// metadata.
				ImageIO.write(image, type.getExtension(), bos);
			}

			//ファイル種類に応じて、文字列埋め込み処理
			switch (type) {
				// XMP and Exif are read from tmpInFile while it still holds the original, because
				// the next call overwrites it. tmpOutFile plus XMP goes into tmpInFile, tmpInFile
				// plus the Exif user comment goes back into tmpOutFile, and tmpOutFile is then
				// streamed to os.
				case JPEG:
					//XMPメタデータ取得
					XMPMetadata xmpMeta = XmpProcessor.getXmpMetadataFromJPEGFile(tmpInFile);
					//Exifメタデータ取得
					TiffImageMetadata exifMeta = ExifProcessor.getTiffImageMetadata(tmpInFile);

					// XMPメタデータに不可視データ付加
					addDataToXMPMetadataOfJPEGFile(tmpOutFile, tmpInFile, xmpMeta, dataInvisibel);
					// Exifメタデータに不可視データ付加
					addDataToExifDataOfJPEGFile(tmpInFile, tmpOutFile, exifMeta, dataInvisibel);
					//ファイル末尾にバイナリデータ付加
					addDataToEndOfFile(tmpOutFile, os, dataInvisibel);
					break;

				// PNG needs one metadata step, from tmpOutFile into tmpInFile, so the final bytes
				// are streamed from tmpInFile.
				case PNG:
					//XMPメタデータに不可視データ付加
					addDataToXMPMetadataAndSteganographyOfPNGFile(tmpOutFile, tmpInFile, dataInvisibel);

					//ファイル末尾にバイナリデータ付加
					addDataToEndOfFile(tmpInFile, os, dataInvisibel);
					break;
			}
		} finally {
			tmpInFile.delete();
			tmpOutFile.delete();
		}
	}

	/**
	 * Anchors the header to the top edge, choosing left, center or right from the header
	 * alignment; colour, alpha and margin are shared with the footer and center text.
	 */
	private static void drawHeaderText(BufferedImage image, Graphics2D graphics, String fontName, EmbedImageParam param) {
		String dataHeader = param.getDataHeader();

		//テキストなければ、何もしない
		if (StringUtil.isEmpty(dataHeader)) {
			return;
		}

		int fontSizeHeader = param.getFontSizeHeader();

		// The float Color constructor expects 0.0 to 1.0, so 0..255 values are scaled; for example
		// 169 / 255 is about 0.663. Alpha is passed through unscaled, so it must already lie in
		// 0.0 to 1.0, or Color throws IllegalArgumentException.
		float textColorR = param.getTextColorR() / (float) 255;
		float textColorG = param.getTextColorG() / (float) 255;
		float textColorB = param.getTextColorB() / (float) 255;
		float textAlpha = (float) param.getTextAlpha();
		int textMargin = param.getTextMargin();
		PositionType positionType = null;

		switch (param.getAlignHeader()) {
			case LEFT:
				positionType = PositionType.TopLeft;
				break;
			case CENTER:
				positionType = PositionType.TopCenter;
				break;
			case RIGHT:
				positionType = PositionType.TopRight;
				break;
		}

		drawText(image, graphics, dataHeader, fontName, positionType, fontSizeHeader, textColorR, textColorG,
				textColorB, textAlpha, textMargin);
	}

	/**
	 * Same as drawHeaderText, but anchored to the bottom edge with the footer size and alignment.
	 */
	private static void drawFooterText(BufferedImage image, Graphics2D graphics, String fontName, EmbedImageParam param) {
		String dataFooter = param.getDataFooter();

		//テキストなければ、何もしない
		if (StringUtil.isEmpty(dataFooter)) {
			return;
		}

		int fontSizeFooter = param.getFontSizeFooter();

		float textColorR = param.getTextColorR() / (float) 255;
		float textColorG = param.getTextColorG() / (float) 255;
		float textColorB = param.getTextColorB() / (float) 255;
		float textAlpha = (float) param.getTextAlpha();
		int textMargin = param.getTextMargin();
		PositionType positionType = null;

		switch (param.getAlignFooter()) {
			case LEFT:
				positionType = PositionType.BottomLeft;
				break;
			case CENTER:
				positionType = PositionType.BottomCenter;
				break;
			case RIGHT:
				positionType = PositionType.BottomRight;
				break;
		}

		drawText(image, graphics, dataFooter, fontName, positionType, fontSizeFooter, textColorR, textColorG,
				textColorB, textAlpha, textMargin);
	}

	/**
	 * Center text has no alignment setting; it is always centered and drawn diagonally.
	 */
	private static void drawCenterText(BufferedImage image, Graphics2D graphics, String fontName,
			EmbedImageParam param) {
		String dataCenter = param.getDataCenter();

		//テキストなければ、何もしない
		if (StringUtil.isEmpty(dataCenter)) {
			return;
		}

		int fontSizeCenter = param.getFontSizeCenter();

		float textColorR = param.getTextColorR() / (float) 255;
		float textColorG = param.getTextColorG() / (float) 255;
		float textColorB = param.getTextColorB() / (float) 255;
		float textAlpha = (float) param.getTextAlpha();

		int textMargin = param.getTextMargin();

		drawText(image, graphics, dataCenter, fontName, PositionType.CenterDiagonal, fontSizeCenter, textColorR,
				textColorG, textColorB, textAlpha, textMargin);
	}

	/**
	 * Draw text over image data.
	 * 
	 * @param image BufferedImage of target image.
	 * @param graphics Graphics of target image.
	 * @param text Test to embed.
	 * @param fontSize int: font size.
	 * @param margin int: margin between text and edge of the image.
	 */
	private static void drawText(BufferedImage image, Graphics2D graphics, String text, String fontNameJp,
			PositionType positionType, int fontSize, float textColorR, float textColorG, float textColorB,
			float textAlpha, int margin) {
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// set transparency
		Color color = new Color(textColorR, textColorG, textColorB, textAlpha);
		graphics.setColor(color);

		// set font size
		Font font = new Font(fontNameJp, Font.PLAIN, fontSize);
		FontRenderContext fontRenderContext = graphics.getFontRenderContext();
		TextLayout textLayout = new TextLayout(text, font, fontRenderContext);

		// shrink text if it is wider than image.
		if (textLayout.getBounds().getWidth() > image.getWidth()) {
			// The shrunk layout may use a smaller font, but getTextPosition computes coordinates
			// from the layout, so the new size is still honoured.
			textLayout = shrinkText(graphics, text, font, image);
		}
		
		// get left-top position for text drawing
		Point position = getTextPosition(positionType, graphics, font, margin, textLayout, image);

		// draw text
		if (positionType == PositionType.CenterDiagonal) {
			Point center = new Point(image.getWidth() / 2, image.getHeight() / 2);
			// In Java 2D's y-down space a negative angle turns counterclockwise on screen, so the
			// text rises from lower left to upper right.
			graphics.rotate(-Math.PI / 4, center.x, center.y);
		}

		// TextLayout.draw takes the baseline origin, which is why getTextPosition adds the ascent
		// for top and diagonal placements.
		textLayout.draw(graphics, position.x, position.y);
	}

	/**
	 * Each font option supplies is parsed as TrueType and registered so that new Font can find it
	 * by name; null entries are skipped. registerFont just returns false when a font with that
	 * name is already registered, as happens on repeated calls.
	 */
	private static void loadJapaneseFonts(EncryptorOption option) throws IOException, FontFormatException {
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	  if (option.getFontIPAexGothic() != null) {
  		ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, option.getFontIPAexGothic()));	    
	  }

	  if (option.getFontIPAexMincho() != null) {
  		ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, option.getFontIPAexMincho()));	    
	  }
	}
	
	/**
	 * When no installed font matches, the input name is kept; new Font with an unknown name then
	 * falls back to the Dialog logical font.
	 */
	private static String getLocalFontName(String fontName) {
		// Return font name in Japanese.
		String localFontName = getLocalFontNameFromEnglishLocale(fontName);
		if (localFontName == null) {
			_log.warn("font '" + fontName + "' is not found.");
			return fontName;
		} else {
			return localFontName;
		}
	}
	
	/**
	 * Scans every installed font and returns the default-locale face name of the first whose
	 * English name matches ignoring case, so "ipaexgothic" matches "IPAexGothic"; returns null if
	 * none matches.
	 */
	private static String getLocalFontNameFromEnglishLocale(String fontName) {
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font fonts[] = env.getAllFonts();

		for (int i = 0; i < fonts.length; i++) {
			// Searching font names for English locale.
			if (fonts[i].getFontName(Locale.ENGLISH).equalsIgnoreCase(fontName)) {
				// Font name in Japanese
				return fonts[i].getFontName();
			}
		}
		return null;
	}

	/**
	 * Shrink text to fit in drawable area of image.
	 * 
	 * @param graphics Graphics of target image.
	 * @param text Test to embed.
	 * @param font Font of target image.
	 * @param image BufferedImage of target image
	 * @return TextLayout of shrunk text.
	 */
	private static TextLayout shrinkText(Graphics2D graphics, String text, Font font, BufferedImage image) {
		// Reduce font size. Minimum font size is 9pt.
		FontRenderContext fontRenderContext = graphics.getFontRenderContext();
		TextLayout textLayout = new TextLayout(text, font, fontRenderContext);
		// Step one lowers the size one point at a time while the text is too wide, never below 9.
		// A 15pt font tries 14, 13 and so on down to 9, stopping early once it fits; a font at 9pt
		// or smaller is left unchanged.
		for (int shrinkedFontSize = 9; 
				textLayout.getBounds().getWidth() > image.getWidth() && font.getSize() - 1 >= shrinkedFontSize; ) {
			// getFontName returns the face name, which new Font accepts, so face and style are
			// kept and only the size changes.
			font = new Font(font.getFontName(), font.getStyle(), font.getSize() - 1);
			textLayout = new TextLayout(text, font, fontRenderContext);
		}
		
		// reduce text length until text will fit in image
		String ellipsis = "...";
		// Step two runs only if the text is still too wide at the smallest size.
		if (textLayout.getBounds().getWidth() > image.getWidth()) {
			text += ellipsis;
			
			// Each pass drops one original character before the ellipsis: "ABCDE" becomes
			// "ABCDE...", then "ABCD...", "ABC..." and so on. The loop stops when the text fits or
			// only "..." remains, which is returned even if still too wide.
			for ( ; text.length() > ellipsis.length() && textLayout.getBounds().getWidth() > image.getWidth(); ) {
				text = text.substring(0, text.length() - 1 - ellipsis.length()) + ellipsis;
				textLayout = new TextLayout(text, font, fontRenderContext);
			}
		}
		
		return textLayout;
	}

	/**
	 * Returns the baseline origin. For x, left placements use the margin, right ones use width
	 * minus text width minus margin, and centered ones ignore the margin. For y, top sits one
	 * ascent plus margin below the edge, bottom leaves descent, leading and margin below, and
	 * diagonal centers the line box before moving down by the ascent.
	 */
	private static Point getTextPosition(PositionType positionType, Graphics2D graphics, Font font, int margin,
			TextLayout textLayout, BufferedImage image) {
		FontMetrics fontMetrics = graphics.getFontMetrics(font);

		Point position = new Point(0, 0);
		switch (positionType) {
			case TopLeft:
			case BottomLeft:
				position.x = 0 + margin;
				break;
			case TopRight:
			case BottomRight:
				position.x = image.getWidth() - (int) textLayout.getBounds().getWidth() - margin;
				break;
			case TopCenter:
			case BottomCenter:
			case CenterDiagonal:
				position.x = (image.getWidth() - (int) textLayout.getBounds().getWidth()) / 2;
				break;
		}

		switch (positionType) {
			case TopLeft:
			case TopRight:
			case TopCenter:
				position.y = Math.round(textLayout.getAscent()) + margin;
				break;
			case BottomLeft:
			case BottomRight:
			case BottomCenter:
				position.y = image.getHeight() - Math.round(textLayout.getDescent() + textLayout.getLeading()) - margin;
				break;
			case CenterDiagonal:
				// Example: an 800x600 image with text 200 wide, ascent 12, descent 3, leading 0
				// and margin 10. TopRight gives (590, 22), BottomLeft gives (10, 587), and
				// CenterDiagonal gives (300, 585 / 2 + 12 = 304) using integer division.
				position.y = (image.getHeight() - Math.round(textLayout.getAscent() + textLayout.getDescent()
						+ textLayout.getLeading())) / 2 + Math.round(textLayout.getAscent());
				break;
		}
		return position;
	}

	/**
	 * Add binary Data to end of file
	 */
	private static void addDataToEndOfFile(File src, OutputStream os, byte[] data) throws IOException {
		//元画像データを出力先に書き込み
		byte[] srcData = FileUtil.readFileData(src, 4096);
		// The whole file is loaded into memory and written before the payload bytes, with no
		// separator added. ImageInfoProcessor locates the payload by Const.INVISIBLE_DATA_HEADER,
		// which is not written here, so data must already contain it.
		os.write(srcData);

		os.write(data);
	}


	private static void addDataToXMPMetadataAndSteganographyOfPNGFile(File src, File dst, byte[] data)
			throws ImageReadException, ImageWriteException, IOException, XmpParsingException, TransformerException {

		// Base16 text uses two characters per byte, so a 16-byte payload adds 32 characters to the
		// description.
		String dataHex = Utility.base16enc(data);

		//XMPメタデータ取得　Descriptionに追記
		XMPMetadata xmpMeta = XmpProcessor.getXmpMetadataFromPNGFile(src);

		// Base16エンコードした値を渡す
		XmpProcessor.appendDescription(xmpMeta, dataHex);

		// The raw payload bytes are passed along too, besides the updated XMP packet written to
		// dst.
		XmpProcessor.updateXmpMetadataOfPNGFile(src, dst, xmpMeta, data);
	}

	/**
	 * Write binary data into JPEG <b>XMP metadata</b>.
	 */
	private static void addDataToXMPMetadataOfJPEGFile(File src, File dst, XMPMetadata xmpMeta, byte[] data)
			throws ImageReadException, ImageWriteException, IOException, XmpParsingException, TransformerException {
		XmpProcessor.appendDescription(xmpMeta, Utility.base16enc(data));
		// The XMP packet comes from the original input and now gets the base16 payload appended
		// before it is written into dst with src's image.
		XmpProcessor.updateXmpMetadataOfJPEGFile(src, dst, xmpMeta);
	}

	private static void addDataToExifDataOfJPEGFile(File src, File dst, TiffImageMetadata tiffImageMetadata, byte[] data)
			throws IOException, ImageReadException, ImageWriteException {
		//バイナリデータのUserCommentを追記
		ExifProcessor.addUserComment(src, dst, tiffImageMetadata, Utility.base16enc(data));
	}

	/**
	 * Only CenterDiagonal triggers rotation in drawText. Every constant must appear in both
	 * switches of getTextPosition, or the missing coordinate stays 0.
	 */
	enum PositionType {
		TopLeft, TopCenter, TopRight, CenterDiagonal, BottomLeft, BottomCenter, BottomRight,
	}
}
