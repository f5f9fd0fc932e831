/*
 * Reads, builds and writes XMP metadata for PNG and JPEG files with Apache Commons Imaging and
 * xmpbox, and recovers data kept in the Dublin Core description. PNG files carry the XMP as a text
 * chunk keyed "XML:com.adobe.xmp", while JPEG files go through the library's XMP segment reader
 * and rewriter. getXMPMetadataFromString parses XMP text and getStringFromXMPMetadata serializes
 * it, so the per-format methods only move text in and out of files. Writing a PNG can also hide
 * bytes in its pixels through Steganography before encoding.
 */
package net.calmera.bookend.socialdrm.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.transform.TransformerException;

import net.calmera.bookend.socialdrm.SocialDRMUtil;
import net.telvirio.util.StringUtil;

import org.apache.commons.imaging.ImageFormats;
import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.xmp.JpegXmpRewriter;
import org.apache.commons.imaging.formats.png.PngImageInfo;
import org.apache.commons.imaging.formats.png.PngText;
import org.apache.commons.imaging.formats.png.PngText.Text;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.DublinCoreSchema;
import org.apache.xmpbox.xml.DomXmpParser;
import org.apache.xmpbox.xml.XmpParsingException;
import org.apache.xmpbox.xml.XmpSerializer;

public class XmpProcessor {

	private static Logger _log = LogManager.getLogger(XmpProcessor.class);

	/**
	 * Decodes the PNG to pixels and, when data is given, embeds it with its length prefix. It then
	 * encodes a new PNG with the compact serialized XMP as the one text chunk passed.
	 */
	public static void updateXmpMetadataOfPNGFile(File in, File out, XMPMetadata xmpMetadata, byte[] embededData) throws UnsupportedEncodingException, TransformerException, IOException, ImageWriteException {
		String newXmpText = getStringFromXMPMetadata(xmpMetadata, false);
		BufferedImage img = ImageIO.read(in);
		if(embededData != null) {
			img = Steganography.embedTextWithDataSize(img, embededData);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		List<Text> textChunkList = new ArrayList<Text>();
		// This keyword must match the one getXmpTextFromPNGFile searches for, or the written XMP
		// is not found on reading.
		Text textChunk = new Text("XML:com.adobe.xmp", newXmpText);
		textChunkList.add(textChunk );
		params.put("PNG_TEXT_CHUNKS", textChunkList);
		Imaging.writeImage(img, out, ImageFormats.PNG, params);
	}

	/**
	 * Unlike the PNG path, this copies the JPEG stream with its XMP segment replaced and embeds
	 * nothing in the pixels.
	 */
	public static void updateXmpMetadataOfJPEGFile(File in, File out, XMPMetadata xmpMetadata) throws UnsupportedEncodingException, TransformerException, IOException, ImageWriteException, ImageReadException {
		String newXmpText = getStringFromXMPMetadata(xmpMetadata, false);
		try (InputStream is = new FileInputStream(in);
				OutputStream os = new FileOutputStream(out)) {
			JpegXmpRewriter rewriter = new JpegXmpRewriter();
			rewriter.updateXmpXml(is, os, newXmpText);
		}
	}

	/**
	 * Returns null when the metadata has no Dublin Core schema. Otherwise the description string,
	 * which may itself be null, is passed to SocialDRMUtil for decoding.
	 */
	public static byte[] getEmbeddedDataFromXMPMetadata(XMPMetadata metadata) throws ImageReadException, IOException, XmpParsingException {
		DublinCoreSchema schema = metadata.getDublinCoreSchema();
		if(schema == null) return null;
		String dataString = schema.getDescription();
		byte[] data = SocialDRMUtil.getEmbeddedDataFromString(dataString);
		return data;
	}

	public static byte[] getEmbeddedDataFromDescriptionOfJPEGFile(File targetFile) throws ImageReadException, IOException, XmpParsingException {
		XMPMetadata xmp = getXmpMetadataFromJPEGFile(targetFile);
		byte[] data = getEmbeddedDataFromXMPMetadata(xmp);
		return data;
	}

	public static byte[] getEmbeddedDataFromDescriptionOfPNGFile(File targetFile) throws ImageReadException, IOException, XmpParsingException {
		XMPMetadata xmp = getXmpMetadataFromPNGFile(targetFile);
		byte[] data = getEmbeddedDataFromXMPMetadata(xmp);
		return data;
	}

	public static XMPMetadata getXmpMetadataFromPNGFile(File targetFile) throws ImageReadException, IOException, XmpParsingException {
		String text = getXmpTextFromPNGFile(targetFile);
		XMPMetadata xmp = null;
		// A file with no XMP chunk yields new empty metadata that callers can add to. For PNG,
		// parse errors still propagate.
		if(StringUtil.isEmpty(text)) {
			xmp = XMPMetadata.createXMPMetadata();
		} else {
			xmp = getXMPMetadataFromString(text);
		}
		return xmp;
	}

	public static XMPMetadata getXmpMetadataFromJPEGFile(File targetFile) throws ImageReadException, IOException, XmpParsingException {
		String text = getXmpTextFromJPEGFile(targetFile);
		XMPMetadata xmp = null;
		if(StringUtil.isEmpty(text)) {
			xmp = XMPMetadata.createXMPMetadata();
		} else {
			// Any parse failure, including Errors, is logged at debug level and replaced by empty
			// metadata, so a malformed JPEG packet is dropped rather than reported.
			try {
				xmp = getXMPMetadataFromString(text);
			} catch (Throwable e) {
				_log.debug("Ignored error occurred at getXMPMetadataFromString().", e);
				xmp = XMPMetadata.createXMPMetadata();
			}
		}
		return xmp;
	}

	public static String getXmpTextFromPNGFile(File targetFile) throws IOException, ImageReadException {
		// A file that is not a PNG returns null instead of failing, which callers treat as having
		// no XMP.
		ImageInfo info = Imaging.getImageInfo(targetFile);
		if(info instanceof PngImageInfo) {
			PngImageInfo pngInfo = (PngImageInfo)info;
			List<PngText> textChunks = pngInfo.getTextChunks();
			for (int i=0; i<textChunks.size(); i++) {
				// The keyword is compared ignoring case, and the first matching chunk wins, so
				// later chunks with the same keyword are not read.
				if(textChunks.get(i).keyword.equalsIgnoreCase("XML:com.adobe.xmp")) {
					String text = textChunks.get(i).text;
					return text;
				}
			}
		}
		return null;
	}

	public static String getXmpTextFromJPEGFile(File targetFile) throws IOException, ImageReadException {
		String text = Imaging.getXmpXml(targetFile);
		return text;
	}

	public static String getStringFromXMPMetadata(XMPMetadata metadata, boolean isPretty) throws TransformerException, UnsupportedEncodingException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XmpSerializer serializer = new XmpSerializer();
		serializer.serialize(metadata, bos, isPretty);
		// The serializer writes bytes, which are decoded here as UTF-8 to form the string stored
		// in the file.
		String text = new String(bos.toByteArray(), "UTF-8");
		return text;
	}

	public static XMPMetadata getXMPMetadataFromString(String xmpXmlText) throws XmpParsingException, UnsupportedEncodingException {
		// wrap bare XMP in an xpacket so the parser accepts it
		if(!xmpXmlText.trim().startsWith("<?xpacket")) {
			// Text that already starts with an xpacket instruction after trimming is left as is.
			// Any other text gets these fixed header and footer lines around it.
			String addtionalHeader = "<?xpacket begin=\"?\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n";
			String addtionalFooter = "<?xpacket end=\"w\"?>\n";
			xmpXmlText = addtionalHeader + xmpXmlText + addtionalFooter;
		}
		DomXmpParser parser = new DomXmpParser();
		// Non-strict parsing makes the parser more lenient toward metadata that does not fully fit
		// its schemas.
		parser.setStrictParsing(false);
		XMPMetadata metadata = parser.parse(xmpXmlText.getBytes("UTF-8"));
		return metadata;
	}

	/**
	 * Creates the Dublin Core schema if it is missing, then appends text after any current
	 * description with one space, so "a" plus "b" becomes "a b". A null description is simply
	 * replaced.
	 */
	public static void appendDescription(XMPMetadata metadata, String text) {
		DublinCoreSchema schema = metadata.getDublinCoreSchema();
		if(schema == null) {
			schema = metadata.createAndAddDublinCoreSchema();
		}
		String currentDescription = schema.getDescription();
		if(currentDescription != null) {
			text = currentDescription + " " + text;
		}
		schema.setDescription(text);
	}

}
