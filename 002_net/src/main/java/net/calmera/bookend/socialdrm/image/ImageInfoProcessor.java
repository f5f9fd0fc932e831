/*
 * Reads a hidden payload back from a PNG or JPEG through three independent channels and gathers
 * the decoded strings in PNGInfoData or JPEGInfoData. PNG uses pixel steganography, XMP and the
 * file tail; JPEG uses the Exif user comment, XMP and the file tail. Each extractor decodes
 * through SocialDRMUtil.decodeInvisibleData. On failure it logs at debug level and returns null,
 * so a missing or unreadable channel leaves its field null without stopping the others.
 */
package net.calmera.bookend.socialdrm.image;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;

import javax.imageio.ImageIO;

import net.calmera.bookend.socialdrm.Const;
import net.calmera.bookend.socialdrm.SocialDRMUtil;
import net.telvirio.util.FileUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImageInfoProcessor {
	private static Logger _log = LogManager.getLogger(ImageInfoProcessor.class);

	public static PNGInfoData processPNGFile(File file) throws IOException, DataFormatException {
		PNGInfoData pngInfoData = new PNGInfoData();

		// ステガノグラフィー
		pngInfoData.setSteganographyData(getSteganographyDataOfPNGFile(file));

		// XMPメタデータから取得
		pngInfoData.setXmpData(getEmbeddedDataFromXPMMetadataOfPNGFile(file));

		//ファイル末尾部分から取得
		pngInfoData.setEndOfFileData(getInvisibleDataFromEndOfFile(file));

		return pngInfoData;
	}

	public static JPEGInfoData processJPEGFile(File file) throws IOException, DataFormatException {
		JPEGInfoData jpegInfoData = new JPEGInfoData();

		// EXIFから取得
		jpegInfoData.setExifData(getEmbeddedDataFromEXIFOfJPEGFile(file));

		//XMPメタデータから取得
		jpegInfoData.setXmpData(getEmbeddedDataFromXPMMetadataOfJPEGFile(file));

		//ファイル末尾部分から取得
		jpegInfoData.setEndOfFileData(getInvisibleDataFromEndOfFile(file));

		return jpegInfoData;
	}

	private static String getSteganographyDataOfPNGFile(File file) {
		try {
			// Catches Throwable rather than Exception, so even Errors raised while decoding the
			// pixels end in a null result.
			byte[] dataHex = Steganography.extractTextWithDataSize(ImageIO.read(file));
			return SocialDRMUtil.decodeInvisibleData(dataHex);
		} catch (Throwable e) {
			_log.debug("Ignored error occurred at getSteganographyDataOfPNGFile()", e);
			return null;
		}
	}

	private static String getEmbeddedDataFromXPMMetadataOfPNGFile(File xmpfile) {
		try {
			byte[] dataHex = XmpProcessor.getEmbeddedDataFromDescriptionOfPNGFile(xmpfile);
			return SocialDRMUtil.decodeInvisibleData(dataHex);
		} catch (Exception e) {
			_log.debug("Ignored error occurred at getEmbeddedDataFromXPMMetadataOfPNGFile()", e);
			return null;
		}
	}

	private static String getEmbeddedDataFromXPMMetadataOfJPEGFile(File xmpfile) {
		try {
			byte[] dataHex = XmpProcessor.getEmbeddedDataFromDescriptionOfJPEGFile(xmpfile);
			return SocialDRMUtil.decodeInvisibleData(dataHex);
		} catch (Exception e) {
			_log.debug("Ignored error occurred at getEmbeddedDataFromXPMMetadataOfJPEGFile()", e);
			return null;
		}
	}

	private static String getEmbeddedDataFromEXIFOfJPEGFile(File exif) {
		try {
			byte[] dataHex = ExifProcessor.getEmbeddedDataFromUserComment(exif);
			return SocialDRMUtil.decodeInvisibleData(dataHex);
		} catch (Exception e) {
			_log.debug("Ignored error occurred at  getEmbeddedDataFromEXIFOfJPEGFile()", e);
			return null;
		}
	}

	private static String getInvisibleDataFromEndOfFile(File file) {
		try {
			// Footer marker.
			byte[] footerMarker = Const.INVISIBLE_DATA_HEADER;

			try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
				// The marker bytes are included in what is handed to the decoder. For example, a
				// 10,000-byte file with the marker at 9,950 yields a 50-byte array.
				long position = FileUtil.findR(raf, footerMarker);

				// findR reports -1 when the marker is absent, which means this channel holds
				// nothing.
				if ( position == -1 ) {
					return null;
				}

				// read from position to EOF
				byte[] data = new byte[(int) (raf.length() - position)];
				raf.seek(position);
				raf.read(data);

				// decoding
				return SocialDRMUtil.decodeInvisibleData(data);
			}
		} catch (Exception e) {
			_log.debug("Ignored error occurred at getInvisibleDataFromEndOfFile()", e);
			return null;
		}
	}
}
