/*
 * Prepares one source file for social DRM delivery. process maps the numeric file type to a
 * content type and asks the server for a social key. It then writes a processed copy into a
 * temporary file and builds a JSON process parameter describing how the copy was prepared. Zip and
 * epub inputs go through processZipFile, which feeds each entry through the stream form of
 * processFile; all other inputs use the file form. The copy is uploaded under the key's storage
 * path, the key is updated with the parameter and content info, and a row is appended to the
 * contents list; an exception in that sequence cancels the key, removes a finished upload, and is
 * rethrown.
 */
package net.calmera.bookend.socialdrm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.arnx.jsonic.JSON;
import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.ParseOption;
import net.calmera.bookend.S3Util;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.data.CreateSocialKeyResponse;
import net.calmera.bookend.data.GetAwsInfoType;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.server.BookendHttpClient;
import net.calmera.bookend.socialdrm.image.PrepareParamImage;
import net.calmera.bookend.socialdrm.mp3.MP3PrepareProcessor;
import net.calmera.bookend.socialdrm.pdf.BEEMBValue;
import net.calmera.bookend.socialdrm.pdf.DecryptParam;
import net.calmera.bookend.socialdrm.pdf.PDFPrepareProcessor;
import net.calmera.bookend.socialdrm.pdf.PrepareParam;
import net.telvirio.CSVWriter;
import net.telvirio.util.StringUtil;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SocialDRMInit {

	private static Logger _log = LogManager.getLogger(SocialDRMInit.class);
	
	/**
	 * Returns a ContentsInfo holding the new social key, the numeric file type and the absolute
	 * source path; only the bare file name is sent when the key is created.
	 */
	public static ContentsInfo process(EncryptorOption options) throws Exception {
		File sourceFile = options.getInput();
		_log.info("option = " + options.getSocialDRMInitOption());

		ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(options);

		String filePath = sourceFile.getName();
		SocialDRMContentType contentType = SocialDRMContentType.OTHER;
		// Example: a file type of 105 selects MP3. An unsupported type throws here, before any
		// server call, so there is no key to cancel yet.
		switch (options.getFileType()) {
		case 1:		contentType = SocialDRMContentType.PDF;
		 			break;
		case 105:	contentType = SocialDRMContentType.MP3;
	 				break;
		case 104:	contentType = SocialDRMContentType.ZIP;
					break;
		case 6:		contentType = SocialDRMContentType.EPUB;
					break;
		case 106:	contentType = SocialDRMContentType.JPEG;
		 			break;
		case 107:	contentType = SocialDRMContentType.PNG;
					break;
		default:
			// not supported.
			throw new IllegalArgumentException("file type: " + options.getFileType() +" is not supported.");
		}
		// The response supplies the social key, which names the upload and later server calls, and
		// the owner id, which is passed into every processing step.
		CreateSocialKeyResponse socialKeyResp = BookendHttpClient.createSocialKey(serverInfo, contentType, SocialDRMProcessType.DIRECT, filePath);
		_log.info("socialKeyInfo = " + socialKeyResp);

		String socialKey = socialKeyResp.getSocial_key();

		// createTempFile only reserves a unique path; deleting it right away leaves no file, and
		// the FileOutputStream opened during processing creates it again.
		File tmpFile = File.createTempFile("_be", null, null);
		tmpFile.delete();					// only for File handle

		String processParam = null;
		// Stays false until putWithRetry returns, so the error path deletes from storage only an
		// upload that actually completed.
		boolean isUploaded = false;
		try {
			// zip (104) and epub (6) are processed entry by entry.
			if (options.getFileType() == 104 || options.getFileType() == 6)
				processParam = processZipFile(sourceFile, tmpFile, socialKeyResp.getOwner_id(), options);
			else
				processParam = processFile(sourceFile, tmpFile, options.getFileType(), socialKeyResp.getOwner_id(), options);
				
			// Each double quote is logged as a backslash and a quote, so {"t":1} appears in the
			// log as {\"t\":1}.
			_log.debug("processParam = " + processParam.replaceAll("\"", "\\\\\""));

			// upload file
			S3Util.putWithRetry(tmpFile, SocialDRMUtil.getS3path(socialKey), SocialDRMUtil.getMimeType(contentType), serverInfo, false, GetAwsInfoType.SOCIAL_DRM);
			isUploaded = true;
			// upload process param.
			BookendHttpClient.updateSocialKey(serverInfo, socialKey, "UTF-8", processParam, getSocialDRMContentInfo(options), tmpFile.length());
			// write social key info to list file.
			writeContentsListFile(options.getContentsList(), socialKey, options.getFileType(), sourceFile.getAbsolutePath());
			// return contents info.
			net.calmera.bookend.data.SocialDRMInfo socialDRMInfo = new net.calmera.bookend.data.SocialDRMInfo();
			socialDRMInfo.setSocialKey(socialKey);
			ContentsInfo contentsInfo = new ContentsInfo();
			contentsInfo.set_socialDRMInfo(socialDRMInfo);
			contentsInfo.set_fileType(options.getFileType());
			contentsInfo.set_filePath(sourceFile.getAbsolutePath());
			return contentsInfo;
		} catch (Exception e) {
			// something error.
			cancelSocialKey(serverInfo, socialKey);
			// Storage cleanup happens after the key is cancelled, and only when the upload step
			// finished before the failure.
			if (isUploaded)
				S3Util.delete(serverInfo, SocialDRMUtil.getS3path(socialKey), EncryptorUtil.getFileMimeType(options.getFileType()), GetAwsInfoType.SOCIAL_DRM);

			// The original exception is rethrown after cleanup, because cancelSocialKey logs and
			// swallows its own errors.
			throw e;
		} finally {
			// Runs on success and failure alike; the temporary file survives only when the
			// leave-temp-file option is set.
			if (!options.getLeaveTmpFile())
				tmpFile.delete();
		}
	}

	/**
	 * Appends one CSV row of three values to the contents list: the extension string for the file
	 * type, the social key and the absolute source path.
	 */
	private static void writeContentsListFile(File contentsListFile, String socialKey, int fileType, String filePath) throws IOException {
		_log.info("write contents list.");
		String fileTypeStr = ContentsFileType.toFileExtString(fileType);
		List<String> valueList = new ArrayList<String>();
		valueList.add(fileTypeStr);
		valueList.add(socialKey);
		valueList.add(filePath);
		CSVWriter.writeWithDate(valueList.toArray(new String[0]), contentsListFile, true, true);
	}

	/**
	 * Failures are only logged here, so a broken cancel call cannot hide the exception that
	 * process is about to rethrow.
	 */
	private static void cancelSocialKey(ServerInfo serverInfo, String socialKey) {
		try {
			BookendHttpClient.cancelSocialKey(serverInfo, socialKey);
		} catch (Exception e) {
			_log.error(Utility.getStackTraceString(e));
		}
	}

	/**
	 * Rewrites every file entry into a new deflated archive, processing each entry by its own
	 * type. Builds {"t":<ZIP value>, "zip":{"<entry name>":<entry param>, ...}}. Directory entries
	 * are left out of both the output and the map, so an archive holding only directories gives
	 * "zip":{}. Both streams are closed whether or not processing throws.
	 */
	private static String processZipFile(File srcFile, File encFile,
			int ownerId, EncryptorOption options) throws Exception {
		_log.info("process zip file.");
		StringBuffer sbProcessParam = new StringBuffer();
		ZipOutputStream zos = null;
		ZipInputStream zin = null;
		ZipEntry zipEntry = null;

		try {
		zos = new ZipOutputStream(new FileOutputStream(encFile));
		zos.setMethod(ZipOutputStream.DEFLATED);
		zos.setLevel(Deflater.DEFAULT_COMPRESSION);
		// The charset decodes entry names in the source archive; when the option is unset, the JVM
		// default charset is used.
		Charset zip_charset = options.getSocialDRMInitOption().getZip_charset();
		if (zip_charset == null) zip_charset = Charset.defaultCharset();
		zin = new ZipInputStream(new FileInputStream(srcFile), zip_charset);
		
		boolean firstEntry = true;
		sbProcessParam.append("{");
		// Epub input is also tagged with the ZIP content value here, because both types share this
		// path.
		sbProcessParam.append("\"t\":").append(SocialDRMContentType.ZIP.getValue());
		sbProcessParam.append(", \"zip\":{");
		while ((zipEntry = zin.getNextEntry()) != null) {
			if (!zipEntry.isDirectory()) {
				if (firstEntry) {
					firstEntry = false;
				} else {
					sbProcessParam.append(",");
				}
				// get entry name.
				String entryName = zipEntry.getName();
				_log.info("entryName = \"" + entryName+"\"");
				
				// put file name and data.
				ZipEntry outZipEntry = new ZipEntry(entryName);
				// The output entry is built from the name alone, so no other attribute of the
				// source entry is carried over.
				zos.putNextEntry(outZipEntry);

				// The entry's type is worked out from its name. A type with no case in processFile
				// falls to its default branch and, because zipFile is true there, is copied
				// unchanged instead of failing.
				int entryFileType = ParseOption.getFileTypeValue(entryName, null, false).getValue();

				// process.
				String processParam = processFile(zin, zos, entryFileType, ownerId, options, true);

				// Only the name is escaped; the entry's parameter is already JSON object text and
				// is inserted as is, e.g. "a.pdf":{"t":...}.
				sbProcessParam.append("\"").append(StringUtil.escapeJson(entryName)).append("\":").append(processParam);

				zos.closeEntry();

			}
			// Reached for directory entries too, so each source entry is finished before
			// getNextEntry moves on.
			zin.closeEntry();
		}
		sbProcessParam.append("}");
		sbProcessParam.append("}");

		} finally {
			if (zin != null) zin.close();
			if (zos != null) zos.close();
		}

		return sbProcessParam.toString();
	}

	/**
	 * Builds one JSON object per input. Every branch writes "t" except the epub case, which copies
	 * the bytes and returns "{}".
	 */
	private static String processFile(InputStream is, OutputStream os,
			int fileType, int ownerId, EncryptorOption options, boolean zipFile) throws Exception {
		SocialDRMInitOption socialDRMInitOptions = options.getSocialDRMInitOption();
		StringBuffer sbProcessParam = new StringBuffer();
		sbProcessParam.append("{");
		switch (fileType) {
		case 1:
			// create encrypted pdf processing parameter.
			_log.info("process pdf file.");
			PrepareParam prepareParam = PrepareParam.getDefaultPrepareParamForPDF(ownerId);
			setPrepareParam(prepareParam, socialDRMInitOptions);

			// A null result leaves only "t". Otherwise the text from toJSON lands inside the
			// enclosing braces after a comma.
			DecryptParam decryptParam = PDFPrepareProcessor.process(is, os, prepareParam);
			sbProcessParam.append("\"t\":").append(SocialDRMContentType.PDF.getValue());
			if (decryptParam != null) {
				sbProcessParam.append(",").append(decryptParam.toJSON());
			}
			break;
		case 105:
			// create mp3 processing parameter
			_log.info("process mp3 file.");
			prepareParam = PrepareParam.getDefaultPrepareParamForMP3(ownerId);
			setPrepareParam(prepareParam, socialDRMInitOptions);

			MP3PrepareProcessor.process(is, os, prepareParam);
			sbProcessParam.append("\"t\":").append(SocialDRMContentType.MP3.getValue());
			break;
		case 6:
			_log.info("process epub file.");
			Utility.copyStream(is, os, 1024);
			break;
		case 106:
			_log.info("process jpeg file.");
			// The image cases return the JSON built by processImageFile, skipping the braces
			// assembled in this method.
			return processImageFile(is, os, ownerId, socialDRMInitOptions, SocialDRMContentType.JPEG);
		case 107:
			_log.info("process png file.");
			return processImageFile(is, os, ownerId, socialDRMInitOptions, SocialDRMContentType.PNG);
		default:
			// not supported.
			if (zipFile) {
				_log.debug("copy.");
				Utility.copyStream(is, os, 1024);
				sbProcessParam.append("\"t\":").append(SocialDRMContentType.OTHER.getValue());
			} else {
				throw new IllegalArgumentException("unsupported file format: " + options.getFileType());
			}
		}
		sbProcessParam.append("}");
		return sbProcessParam.toString();
	}

	/**
	 * The image bytes are copied unchanged through a 4096-byte buffer. The process parameter is
	 * the map from PrepareParamImage, with "t" set to the given content type, replacing any "t"
	 * already in the map.
	 */
	private static String processImageFile(InputStream is, OutputStream os,
			int ownerId, SocialDRMInitOption socialDRMInitOptions, SocialDRMContentType contentType) throws IOException {
		// copy file only.
		Utility.copyStream(is, os, 4096);
		PrepareParamImage image = new PrepareParamImage(ownerId, socialDRMInitOptions);
		Map<String, Object> map = image.getProcessParamObject();
		map.put("t", contentType.getValue());
		return new JSON().format(map);
	}

	/**
	 * Opens the source and target files, delegates with zipFile false so unknown types throw, and
	 * closes both streams in finally.
	 */
	private static String processFile(File srcFile, File encFile,
			int fileType, int ownerId, EncryptorOption options) throws Exception {
		_log.info("file = \"" + srcFile + "\"");

		FileInputStream fis = new FileInputStream(srcFile);
		FileOutputStream fos = new FileOutputStream(encFile);
		String processParam;
		try {
			processParam = processFile(fis, fos, fileType, ownerId, options, false);
		} finally {
			fis.close();
			fos.close();
		}

		return processParam;
	}

	/**
	 * Copies only the options that were set, so any field left null keeps the default from the
	 * PrepareParam factory. Sizes 1 to 3 map to header, center and footer, data size 4 maps to
	 * transparent, align1 maps to header and align2 to footer.
	 */
	private static void setPrepareParam(PrepareParam prepareParam,
			SocialDRMInitOption socialDRMInitOptions) {
		if (socialDRMInitOptions.getText_size1() != null) prepareParam.setFontSizeHeader(socialDRMInitOptions.getText_size1());
		if (socialDRMInitOptions.getText_size2() != null) prepareParam.setFontSizeCenter(socialDRMInitOptions.getText_size2());
		if (socialDRMInitOptions.getText_size3() != null) prepareParam.setFontSizeFooter(socialDRMInitOptions.getText_size3());

		if (socialDRMInitOptions.getVd_data_size1() != null) prepareParam.setCharNumHeader(socialDRMInitOptions.getVd_data_size1());
		if (socialDRMInitOptions.getVd_data_size2() != null) prepareParam.setCharNumCenter(socialDRMInitOptions.getVd_data_size2());
		if (socialDRMInitOptions.getVd_data_size3() != null) prepareParam.setCharNumFooter(socialDRMInitOptions.getVd_data_size3());
		if (socialDRMInitOptions.getVd_data_size4() != null) prepareParam.setCharNumTransparent(socialDRMInitOptions.getVd_data_size4());
		if (socialDRMInitOptions.getIvd_data_size() != null) prepareParam.setCharNumInvisible(socialDRMInitOptions.getIvd_data_size());

		if (socialDRMInitOptions.getText_align1() != null) prepareParam.setAlignHeader(socialDRMInitOptions.getText_align1());
		if (socialDRMInitOptions.getText_align2() != null) prepareParam.setAlignFooter(socialDRMInitOptions.getText_align2());

		if (socialDRMInitOptions.getText_margin() != null) prepareParam.setMargin(socialDRMInitOptions.getText_margin());
		if (socialDRMInitOptions.getText_transparency() != null) prepareParam.setTransparency(socialDRMInitOptions.getText_transparency());
		if (socialDRMInitOptions.getText_color() != null) prepareParam.setColor(socialDRMInitOptions.getText_color());

		// The stored int is converted through BEEMBValue.Type.fromValue, and pdf_ownerpass feeds
		// setPdf_encrypt.
		if (socialDRMInitOptions.getPdf_type() != null) prepareParam.setType(BEEMBValue.Type.fromValue(socialDRMInitOptions.getPdf_type()));
		if (socialDRMInitOptions.getPdf_openPassword() != null) prepareParam.setPdf_openPassword(socialDRMInitOptions.getPdf_openPassword());
		if (socialDRMInitOptions.getPdf_ownerpass() != null) prepareParam.setPdf_encrypt(socialDRMInitOptions.getPdf_ownerpass());
		if (socialDRMInitOptions.getPdf_permission_copy() != null) prepareParam.setPdf_perm_copy(socialDRMInitOptions.getPdf_permission_copy());
		if (socialDRMInitOptions.getPdf_permission_edit() != null) prepareParam.setPdf_perm_edit(socialDRMInitOptions.getPdf_permission_edit());
		if (socialDRMInitOptions.getPdf_permission_print() != null) prepareParam.setPdf_perm_print(socialDRMInitOptions.getPdf_permission_print());
		if (socialDRMInitOptions.getPdf_font() != null) prepareParam.setPdf_font(socialDRMInitOptions.getPdf_font());
		if (socialDRMInitOptions.getPdf_bold() != null) prepareParam.setPdf_bold(socialDRMInitOptions.getPdf_bold());
		if (socialDRMInitOptions.getPdf_italic() != null) prepareParam.setPdf_italic(socialDRMInitOptions.getPdf_italic());
		if (socialDRMInitOptions.getPdf_underline() != null) prepareParam.setPdf_underline(socialDRMInitOptions.getPdf_underline());
		if (socialDRMInitOptions.getPdf_whole_text_rotation() != null) prepareParam.setPdf_whole_text_rotation(socialDRMInitOptions.getPdf_whole_text_rotation());
		if (socialDRMInitOptions.getPdf_whole_text_lines() != null) prepareParam.setPdf_whole_text_lines(socialDRMInitOptions.getPdf_whole_text_lines());
	}

	/**
	 * Null fields are suppressed, so unset content info fields are left out of the JSON sent with
	 * the key update.
	 */
	private static String getSocialDRMContentInfo(EncryptorOption options) {
		JSON json = new JSON();
		json.setSuppressNull(true);
		return json.format(options.getSocialDRMContentInfo());
	}
}
