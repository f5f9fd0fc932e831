/*
 * Reads and writes the EXIF UserComment tag of JPEG files through Apache Commons Imaging.
 * getTiffImageMetadata extracts the EXIF block, returning null for non-JPEG input or a JPEG
 * without EXIF. readUserComment looks the tag up in that block. addUserComment appends the new
 * text to any existing comment and strips all EXIF from the source into a temporary file. It then
 * writes the rebuilt EXIF set losslessly into the destination. getEmbeddedDataFromUserComment
 * reads the comment back and hands it to SocialDRMUtil for decoding.
 */
package net.calmera.bookend.socialdrm.image;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.calmera.bookend.socialdrm.SocialDRMUtil;
import net.telvirio.util.StringUtil;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

public class ExifProcessor {

	public static String readUserComment(File imageFile)
			throws ImageReadException, IOException {
		TiffImageMetadata metadata = getTiffImageMetadata(imageFile);
		return readUserComment(metadata);
	}
	
	/**
	 * Returns null when the metadata is null or it has no UserComment field.
	 */
	public static String readUserComment(TiffImageMetadata metadata)
			throws ImageReadException, IOException {
		if(metadata != null) {
			TiffField field = metadata.findField(ExifTagConstants.EXIF_TAG_USER_COMMENT);
			if(field != null) {
				return field.getStringValue();
			}
		}
		return null;
	}

	/**
	 * The metadata is normally read from origFile. If it is null, the output set starts empty and
	 * the written EXIF holds only the comment.
	 */
	public static void addUserComment(File origFile, File destFile, TiffImageMetadata metadata, String comment)
			throws ImageWriteException, IOException, ImageReadException {

		String origComment = readUserComment(metadata);
		// The old and new text are joined by a space: existing "abc" plus new "xyz" becomes "abc
		// xyz".
		if(StringUtil.isNotEmpty(origComment)) {
			comment = origComment + " " + comment;
		}
		
		TiffOutputSet outSet = getTiffOutputSetFromJPEG(metadata);
		TiffOutputDirectory exif = outSet.getOrCreateExifDirectory();
		// Removing before adding leaves exactly one UserComment field in the directory.
		exif.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT);
		exif.add(ExifTagConstants.EXIF_TAG_USER_COMMENT, comment);

		// Stripping first means the lossless update writes only outSet's fields. The finally block
		// deletes the temp file even when writing fails.
		File tmpFile = File.createTempFile("tmp", null);
		try {
			removeExifMetadata(origFile, tmpFile);
			try (OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile))) {
				new ExifRewriter().updateExifMetadataLossless(tmpFile, os, outSet);
			}
		} finally {
			tmpFile.delete();
		}
	}
	
	/**
	 * Returns null for a missing or empty comment, so callers must handle absent data.
	 */
	public static byte[] getEmbeddedDataFromUserComment(File destFile) throws ImageReadException, IOException {
		String comment = readUserComment(destFile);
		if(StringUtil.isEmpty(comment)) {
			return null;
		}
		return SocialDRMUtil.getEmbeddedDataFromString(comment);
	}

	public static void removeExifMetadata(File inputFile, File outputFile)
			throws IOException, ImageReadException, ImageWriteException {
		try (OutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile))) {
			new ExifRewriter().removeExifMetadata(inputFile, os);
		}
	}

	public static TiffOutputSet getTiffOutputSetFromJPEG(File srcImgFile)
			throws ImageReadException, IOException, ImageWriteException {
		TiffImageMetadata metadata = getTiffImageMetadata(srcImgFile);
		return getTiffOutputSetFromJPEG(metadata);
	}

	/**
	 * A null metadata yields a new empty set, so callers never receive null.
	 */
	public static TiffOutputSet getTiffOutputSetFromJPEG(TiffImageMetadata metadata)
			throws ImageReadException, IOException, ImageWriteException {
		TiffOutputSet result = null;
		if(metadata != null) {
			result = metadata.getOutputSet();
		} else {
			result = new TiffOutputSet();
		}
		return result;
	}

	public static TiffImageMetadata getTiffImageMetadata(File srcImgFile)
			throws IOException, ImageReadException {
		final ImageMetadata metadata = Imaging.getMetadata(srcImgFile);
		// getMetadata may return other metadata types for non-JPEG formats. Those fall through to
		// null, like JPEGs without EXIF.
		if (metadata instanceof JpegImageMetadata) {
			final JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
			final TiffImageMetadata exif = jpegMetadata.getExif();
			if (null != exif) {
				return exif;
			}
		}
		return null;
	}
	
}
