/*
 * Watermarks a downloaded file with a user's visible and invisible data. processForCommandLine
 * asks the server for the social key's content type and processing parameters, then rebuilds those
 * as an argument array and hands it to process. process streams the source over an S3 connection
 * and dispatches on the content type. A ZIP archive is rewritten entry by entry, and each entry's
 * type comes from the per-entry content parameters. PDF and MP3 content go through getEmbedParam,
 * which combines the content parameters with the download-key parameters, and images go through
 * EmbedImageParam.
 */
package net.calmera.bookend.socialdrm;

import java.awt.FontFormatException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.TransformerException;

import net.arnx.jsonic.JSON;
import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.ParseOption;
import net.calmera.bookend.data.GetSocialKeyInfoResponse;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.server.BookendHttpClient;
import net.calmera.bookend.socialdrm.image.EmbedImageParam;
import net.calmera.bookend.socialdrm.image.ImageEmbedProcessor;
import net.calmera.bookend.socialdrm.mp3.MP3EmbedProcessor;
import net.calmera.bookend.socialdrm.pdf.DecryptParam;
import net.calmera.bookend.socialdrm.pdf.EmbedParam;
import net.calmera.bookend.socialdrm.pdf.PDFEmbedProcessor;
import net.telvirio.Deflate;
import net.telvirio.exception.ServerResponseException;
import net.telvirio.util.Utility;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.ParseException;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.xmpbox.xml.XmpParsingException;

public class SocialDRMEmbed
{
	private static Logger _log = LogManager.getLogger(SocialDRMEmbed.class);
	
	/**
	 * コマンドライン用
	 * 
	 * @param args
	 * @throws SocialDRMException 
	 * @throws ParseException 
	 * @throws URISyntaxException 
	 */
	public static void processForCommandLine(final String[] args)throws IOException, ServerResponseException, SocialDRMException, ParseException, URISyntaxException, FontFormatException, ImageReadException, ImageWriteException, XmpParsingException, TransformerException
	{
		// SocialDRMの埋め込み処理を行う
		CommandLine commandLine = ParseOption.getOption(args);
		// The command-line parser is used here, while process re-parses the rebuilt arguments with
		// parseSocialDrmEmbed.
		EncryptorOption options = ParseOption.parseSocialDrmEmbedForCommandline(commandLine);
		ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(options);
		
		// ========================================
		// 必要な情報を取得する
		// ========================================
		SocialDRMEmbedOption socialDrmOption = options.getSocialDRMEmbedOption();
		
		// SocialKeyを取得する
		String socialKey = socialDrmOption.getSocialKey();
		// Null when no output was given on the command line, in which case a name is derived
		// below.
		File outputFile = options.getOutput();
		
		// サーバから情報を取得する
		GetSocialKeyInfoResponse socialKeyInfoResponse = BookendHttpClient.getSocialKeyInfo(serverInfo, socialKey);
		
		// 出力ファイル名が存在しない場合、新たに生成する
		if(outputFile == null)
		{
			String extension;
			String outputFileName = "";
			// For example, social key "abc" with extension "pdf" gives "abc.pdf", and a null
			// extension gives plain "abc". The relative name resolves against the working
			// directory.
			extension = socialKeyInfoResponse.getContentType().getExtension();
			
			if(extension != null){
				outputFileName = socialKey + "." + extension;
			}else {
				outputFileName = socialKey;
			}
			outputFile = new File(outputFileName);
		}
		_log.info("output = " + outputFile.getAbsolutePath());
		
		// ========================================
		// インタラクティブ処理用のパラメータを生成する
		// ========================================
		
		// ダウンロードキーパラメータを取得する
		HashMap<String,String> downloadKeyParamMap = new HashMap<String,String> ();
		// Only non-null values are put in the map, so the JSON omits missing keys, and
		// getDownloadKeyParam reads an absent key as null.
		if(socialDrmOption.getVisibleData1() != null){
			downloadKeyParamMap.put("vd1", socialDrmOption.getVisibleData1());
		}
		if(socialDrmOption.getVisibleData2() != null){
			downloadKeyParamMap.put("vd2", socialDrmOption.getVisibleData2());
		}
		if(socialDrmOption.getVisibleData3() != null){
			downloadKeyParamMap.put("vd3", socialDrmOption.getVisibleData3());
		}
		if(socialDrmOption.getInvisibleData1() != null){
			downloadKeyParamMap.put("ivd1", socialDrmOption.getInvisibleData1());
		}
		if(socialDrmOption.getInvisibleData2() != null){
			downloadKeyParamMap.put("ivd2", socialDrmOption.getInvisibleData2());
		}
		String downloadKeyParamJSON = JSON.encode(downloadKeyParamMap);
		
		// These arguments are parsed again by process, so each option name must match what
		// ParseOption.getOption accepts.
		ArrayList<String> params = new ArrayList<String>();
		params.add("--cmd");
		params.add("sd-process");
		params.add("--license-server");
		params.add(options.getLicenseServer());
		params.add("--sd-social-key");
		params.add(socialKey);
		params.add("--sd-content-type");
		params.add(String.valueOf(socialKeyInfoResponse.getContentType().getValue()));
		params.add("--sd-download-key");
		params.add("00000000000000000000000000000000");
		params.add("--sd-contents-param");
		// The server's process parameter string is forwarded unchanged as the contents parameter,
		// which holds the "t", "cm", "p", "o", "u", "id" and "zip" keys read below.
		params.add(socialKeyInfoResponse.getProcessParam());
		params.add("--sd-download-key-param");
		params.add(downloadKeyParamJSON);
		
		// The stream is closed in finally even if process throws. For ZIP content processZipFile
		// has already closed it through the ZipOutputStream.
		OutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile));
		try{
			process(os, params.toArray(new String[]{}));
		}finally{
			os.close();
		}
	}
	
	/**
	 * 
	 * @param os
	 * @param params
	 * @throws IOException
	 * @throws ServerResponseException
	 * @throws ParseException
	 * @throws URISyntaxException
	 * @throws ImageWriteException 
	 * @throws ImageReadException 
	 * @throws FontFormatException 
	 * @throws SocialDRMException 
	 * @throws XmpParsingException 
	 * @throws TransformerException 
	 */
	public static void process(OutputStream os, final String[] params) throws IOException, ServerResponseException, SocialDRMException, ParseException, URISyntaxException, FontFormatException, ImageReadException, ImageWriteException, XmpParsingException, TransformerException
	{
		CommandLine commandLine = ParseOption.getOption(params);
		EncryptorOption options = ParseOption.parseSocialDrmEmbed(commandLine);
		Logger logger = LogManager.getRootLogger();
		// The debug option only raises the root logger to DEBUG, which lets the contentLength and
		// invisible-data debug lines appear.
		if(commandLine.hasOption("debug") && logger != null){
			// ロガーの出力レベルを変更する
			Configurator.setLevel(LogManager.getRootLogger().getName(), Level.DEBUG);
		}
		
		// ========================================
		// 必要な情報を取得する
		// ========================================
		SocialDRMEmbedOption socialDrmOption = options.getSocialDRMEmbedOption();
		
		String socialKey = socialDrmOption.getSocialKey();
		SocialDRMContentType contentType = socialDrmOption.getContentType();
		
		_log.info("socialDrmOption = " + socialDrmOption);
	
		// The source bytes come from this connection, built from the server info, social key and
		// content type, rather than from a local file.
		HttpURLConnection conn = SocialDRMUtil.openS3Connection(EncryptorUtil.createServerInfoFromEncryptorOption(options), socialKey, contentType);
		int contentLength = conn.getContentLength();
	
		_log.info("url = " + conn.getURL());
		_log.debug("contentLength = " + contentLength);
	
		// LogInputStream receives the reported content length, which may be -1 when the server
		// sends none. Try-with-resources closes the input whichever branch runs.
		try(BufferedInputStream in = new BufferedInputStream(new LogInputStream(conn.getInputStream(), contentLength))){
			switch(contentType)
			{
			// For ZIP the whole EncryptorOption is passed, because image entries need it in
			// processImageFile. PDF and MP3 only need the SocialDRM option, and a null entry name
			// selects the top-level content parameters.
			case ZIP:
				// Zipファイルを解析する
				processZipFile(in, os, options);
				break;
			case PDF:
				// PDFファイルを直接処理する
				processPDFFile(in, os, socialDrmOption, null);
				break;
			case MP3:
				// MP3ファイルを直接処理する
				processMP3File(in, os, socialDrmOption, null);
				break;
			case JPEG:
			case PNG:
				// 画像ファイルを直接処理する
				processImageFile(contentType, in, os, options, null);
				break;
			default:
				// JPEG and PNG share one branch, and any other type fails before anything is
				// written to os.
				throw new IllegalArgumentException("unsupported content type: " + contentType);
			}
		}
	}
	
	/**
	 * Zipファイルを処理する
	 * 
	 * @param in
	 * @param os
	 * @param options
	 * @throws IOException
	 * @throws SocialDRMException 
	 * @throws ParseException 
	 * @throws ImageWriteException 
	 * @throws ImageReadException 
	 * @throws FontFormatException 
	 * @throws XmpParsingException 
	 * @throws TransformerException 
	 */
	private static void processZipFile(final InputStream in, final OutputStream os, final EncryptorOption options) throws IOException, SocialDRMException, ParseException, FontFormatException, ImageReadException, ImageWriteException, XmpParsingException, TransformerException
	{
		_log.info("process zip file.");
		
		// ZipInputStreamから各エントリを読み込み解析する
		ZipOutputStream zos = new ZipOutputStream(os);
		// Every rewritten entry is compressed again with DEFLATED at the default level, whatever
		// method the source entry used.
		zos.setMethod(ZipOutputStream.DEFLATED);
		zos.setLevel(Deflater.DEFAULT_COMPRESSION);
		ZipInputStream zin = new ZipInputStream(in);
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null)
		{
			// Directory entries are not copied to the output, so only file entries appear in the
			// rewritten archive.
			if(!entry.isDirectory())
			{
				String entryName = entry.getName();
				// Only the name is carried over into the new entry, so the source entry's other
				// metadata is not copied.
				zos.putNextEntry(new ZipEntry(entryName));
				
				_log.info("entryName = " + entryName);
				// コンテンツタイプを判断する
				SocialDRMEmbedOption socialDrmContentOption = options.getSocialDRMEmbedOption();
				// The type is looked up under contentParam["zip"][entryName], so each file in the
				// archive can be handled differently.
				SocialDRMContentType contentType = getContentTypeFromContentParam(socialDrmContentOption, entryName);
				// An entry whose parameters have no "t", such as an epub inside the archive, is
				// copied as it is.
				if(contentType != null)
				{
					switch(contentType)
					{
					case PDF:
						// PDFを処理する
						processPDFFile(zin, zos, socialDrmContentOption, entryName);
						break;
					case MP3:
						// Mp3ファイルを処理する
						processMP3File(zin, zos, socialDrmContentOption, entryName);
						break;
					case JPEG:
					case PNG:
						processImageFile(contentType, zin, zos, options, entryName);
						break;
					default:
						// その他のデータはそのままコピーする
						_log.info("copy.");
						// Types with a value but no case here, such as ZIP, are copied byte for
						// byte in 1024-byte chunks.
						Utility.copyStream(zin, zos, 1024);
						_log.info("copy completed.");
					}
				}
				else
				{
					Utility.copyStream(zin, zos, 1024);
				}
				// The output entry must be closed before the next putNextEntry, and zin.closeEntry
				// skips any unread rest of the source entry.
				zos.closeEntry();
			}
			zin.closeEntry();
		}
		// ZipOutputStream.close writes the central directory and also closes os. Closing zin
		// closes the shared input, which try-with-resources in process closes again.
		zin.close();
		zos.close();
		
		_log.info("process zip file complete.");
	}
	
	/**
	 * PDFファイルを処理する
	 * 
	 * @param in
	 * @param os
	 * @param socialDrmOption
	 * @param entryName
	 * @throws IOException
	 * @throws ParseException 
	 * @throws SocialDRMException 
	 */
	private static void processPDFFile(final InputStream in, final OutputStream os, SocialDRMEmbedOption socialDrmOption, final String entryName) throws IOException, ParseException, SocialDRMException
	{
		_log.info("process pdf file.");
		
		// A null result, when the parameters have no "t", means nothing is written to os for this
		// content.
		EmbedParam embedParam = getEmbedParam(socialDrmOption, entryName);
		if(embedParam != null){
			PDFEmbedProcessor.process(in, os, embedParam);
		}
		
		_log.info("process pdf file complete.");
	}
	
	/**
	 * Mp3ファイルを処理する
	 * 
	 * @param in
	 * @param os
	 * @param socialDrmOption
	 * @param entryName 
	 * @throws ParseException 
	 * @throws IOException 
	 * @throws SocialDRMException 
	 */
	private static void processMP3File(final InputStream in, final OutputStream os, SocialDRMEmbedOption socialDrmOption, final String entryName) throws ParseException, IOException, SocialDRMException
	{
		_log.info("process mp3 file.");
		EmbedParam embedParam = getEmbedParam(socialDrmOption, entryName);
		if(embedParam != null){
			MP3EmbedProcessor.process(in, os, embedParam);
		}
		
		_log.info("process mp3 file complete.");
	}
	
	/**
	 * 画像ファイルを処理する
	 * 
	 * @param contentType
	 * @param in
	 * @param os
	 * @param options
	 * @param entryName
	 * @throws IOException
	 * @throws ParseException
	 * @throws ImageWriteException 
	 * @throws ImageReadException 
	 * @throws FontFormatException 
	 * @throws XmpParsingException 
	 * @throws TransformerException 
	 */
	private static void processImageFile(SocialDRMContentType contentType, InputStream in, OutputStream os, EncryptorOption options, String entryName) throws IOException, ParseException, FontFormatException, ImageReadException, ImageWriteException, XmpParsingException, TransformerException
	{
		_log.info("process " + contentType.getExtension() + " file.");

		SocialDRMEmbedOption socialDrmOption = options.getSocialDRMEmbedOption();
		// The image parameters are built from the content parameters and the download-key
		// parameters after their "#VD1#" substitution.
		EmbedImageParam embedParam = EmbedImageParam.create(socialDrmOption, getContentParam(socialDrmOption, entryName), getDownloadKeyParam(socialDrmOption));
		if(embedParam != null){
			ImageEmbedProcessor.process(contentType, in, os, embedParam, options);
		}
		
		_log.info("process " + contentType.getExtension() + " file complete.");
	}
	
	/**
	 * Content Paramを取得する
	 * 
	 * @param socialDrmOption
	 * @param entryName
	 * @return
	 */
	private static LinkedHashMap<String, Object> getContentParam(SocialDRMEmbedOption socialDrmOption, String entryName)
	{
		// A null entry name means top-level content, so the whole decoded content parameter map is
		// used.
		LinkedHashMap<String, Object> contentParam = socialDrmOption.getContentParam();
		
		if(entryName != null)
		{
			// For example, {"zip":{"book/a.pdf":{"t":...}}} with entryName "book/a.pdf" yields the
			// inner map for that entry.
			LinkedHashMap<String, Object> param_zip = (LinkedHashMap<String, Object>) contentParam.get("zip");
			contentParam = (LinkedHashMap<String, Object>) param_zip.get(entryName);
		}
		
		return contentParam;
	}
	
	/**
	 * Content ParamからContentType情報を取得する
	 * 
	 * @param socialDrmOption
	 * @param entryName
	 * @return
	 */
	private static SocialDRMContentType getContentTypeFromContentParam(SocialDRMEmbedOption socialDrmOption, String entryName)
	{
		LinkedHashMap<String, Object> contentParam = getContentParam(socialDrmOption, entryName);

		SocialDRMContentType contentType;
		Number type;
		
		// コンテンツの情報のタイプから取得する
		if(contentParam.containsKey("t")){
			type = (Number) contentParam.get("t");
		}else{
			type = null;
		}
		
		if(type == null){
			contentType = null;
		}else {
			contentType = SocialDRMContentType.typeFromValue(type.intValue());
		}
		return contentType;
	}
	
	/**
	 * DownloadKey Paramを取得する
	 * 
	 * @param socialDrmOption
	 * @return
	 */
	private static LinkedHashMap<String, Object> getDownloadKeyParam(SocialDRMEmbedOption socialDrmOption)
	{
		// This is the option's own map, so the substitutions below change it in place and stay for
		// later entries.
		LinkedHashMap<String, Object> downloadKeyParam = socialDrmOption.getDownloadKeyParam();
		
		// ダウンロードキー情報を取得する
		String visibleData1;
		String visibleData2;
		String visibleData3;
		String invisibleData1;
		String invisibleData2;
		
		if(downloadKeyParam.containsKey("vd1")){
			visibleData1 = (String) downloadKeyParam.get("vd1");
		}else{
			visibleData1 = null;
		}
		if(downloadKeyParam.containsKey("vd2")){
			visibleData2 = (String) downloadKeyParam.get("vd2");
		}else{
			visibleData2 = null;
		}
		if(downloadKeyParam.containsKey("vd3")){
			visibleData3 = (String) downloadKeyParam.get("vd3");
		}else{
			visibleData3 = null;
		}
		if(downloadKeyParam.containsKey("ivd1")){
			invisibleData1 = (String) downloadKeyParam.get("ivd1");
		}else{
			invisibleData1 = null;
		}
		if(downloadKeyParam.containsKey("ivd2")){
			invisibleData2 = (String) downloadKeyParam.get("ivd2");
		}else{
			invisibleData2 = null;
		}
		
		// visibleData1の活用
		String vd1_key = "#VD1#";
		// The comparison ignores case. For example, vd1 "user-42" and vd2 "#vd1#" make vd2
		// "user-42", and the same holds for vd3, ivd1 and ivd2.
		if(visibleData2 != null && 0 == visibleData2.compareToIgnoreCase(vd1_key)){
			downloadKeyParam.put("vd2", visibleData1);
		}
		if(visibleData3 != null && 0 == visibleData3.compareToIgnoreCase(vd1_key)){
			downloadKeyParam.put("vd3", visibleData1);
		}
		if(invisibleData1 != null && 0 == invisibleData1.compareToIgnoreCase(vd1_key)){
			downloadKeyParam.put("ivd1", visibleData1);
		}
		if(invisibleData2 != null && 0 == invisibleData2.compareToIgnoreCase(vd1_key)){
			downloadKeyParam.put("ivd2", visibleData1);
		}
		
		return downloadKeyParam;
	}
	
	/**
	 * EmbedParamを取得する
	 * 
	 * @param socialDrmOption
	 * @param entryName
	 * @return
	 * @throws ParseException
	 * @throws UnsupportedEncodingException
	 * @throws IOException 
	 */
	private static EmbedParam getEmbedParam(SocialDRMEmbedOption socialDrmOption, String entryName) throws ParseException, UnsupportedEncodingException, IOException
	{
		// The download-key parameters are fetched, with "#VD1#" substituted, before any field is
		// read from them.
		LinkedHashMap<String, Object> contentParam = getContentParam(socialDrmOption, entryName);
		LinkedHashMap<String, Object> downloadKeyParam = getDownloadKeyParam(socialDrmOption);

		// コンテンツの情報を取得する
		Number type;
		Number cryptMode;
		Number permission;
		String ownerKey;
		String userKey;
		String documentID;
		
		if(contentParam.containsKey("t")){
			type = (Number) contentParam.get("t");
		}else{
			type = null;
		}
		if(contentParam.containsKey("cm")){
			cryptMode = (Number) contentParam.get("cm");
		}else{
			cryptMode = null;
		}
		if(contentParam.containsKey("p")){
			permission = (Number) contentParam.get("p");
		}else{
			permission = null;
		}
		if(contentParam.containsKey("o")){
			ownerKey = (String) contentParam.get("o");
		}else{
			ownerKey = null;
		}
		if(contentParam.containsKey("u")){
			userKey = (String) contentParam.get("u");
		}else{
			userKey = null;
		}
		if(contentParam.containsKey("id")){
			documentID = (String) contentParam.get("id");
		}else{
			documentID = null;
		}
		
		// ダウンロードキー情報を取得する
		String visibleData1;
		String visibleData2;
		String visibleData3;
		String invisibleData1;
		String invisibleData2;
		
		if(downloadKeyParam.containsKey("vd1")){
			visibleData1 = (String) downloadKeyParam.get("vd1");
		}else{
			visibleData1 = null;
		}
		if(downloadKeyParam.containsKey("vd2")){
			visibleData2 = (String) downloadKeyParam.get("vd2");
		}else{
			visibleData2 = null;
		}
		if(downloadKeyParam.containsKey("vd3")){
			visibleData3 = (String) downloadKeyParam.get("vd3");
		}else{
			visibleData3 = null;
		}
		if(downloadKeyParam.containsKey("ivd1")){
			invisibleData1 = (String) downloadKeyParam.get("ivd1");
		}else{
			invisibleData1 = null;
		}
		if(downloadKeyParam.containsKey("ivd2")){
			invisibleData2 = (String) downloadKeyParam.get("ivd2");
		}else{
			invisibleData2 = null;
		}

		// This check comes after the fields are read, and it makes processPDFFile and
		// processMP3File skip embedding when the content has no type.
		if(type == null){
			return null;
		}
		EmbedParam embedParam = new EmbedParam();
		embedParam.setContentType(SocialDRMContentType.typeFromValue(type.intValue()));
		
		// The MP3 header text is encoded as UTF-16LE, while every other visible or transparent
		// string uses UTF-16BE.
		if(visibleData1 != null){
			if(type.intValue() == SocialDRMContentType.MP3.getValue()){
				embedParam.setDataHeader(visibleData1.getBytes("UTF-16LE"));
			}else{
				embedParam.setDataHeader(visibleData1.getBytes("UTF-16BE"));
			}
		}
		if(visibleData2 != null){
			embedParam.setDataCenter(visibleData2.getBytes("UTF-16BE"));
		}
		if(visibleData3 != null){
			embedParam.setDataFooter(visibleData3.getBytes("UTF-16BE"));
		}
		// For MP3, ivd1 becomes compressed invisible data. For other types it is stored as
		// transparent UTF-16BE text.
		if(invisibleData1 != null){
			if(type.intValue() == SocialDRMContentType.MP3.getValue()){
				byte[] data = generateInvisibleData(socialDrmOption.getDownloadKey(), invisibleData1.getBytes("UTF-8"));
				_log.debug("invisible data = " + Utility.base16enc(data));
				embedParam.setDataInvisible(data);
			}else{
				embedParam.setDataTransparent(invisibleData1.getBytes("UTF-16BE"));
			}
		}
		// ivd2 always becomes invisible data. For MP3 with both ivd1 and ivd2 set, this call
		// replaces the value ivd1 produced.
		if(invisibleData2 != null){
			byte[] data = generateInvisibleData(socialDrmOption.getDownloadKey(), invisibleData2.getBytes("UTF-8"));
			_log.debug("invisible data = " + Utility.base16enc(data));
			embedParam.setDataInvisible(data);
		}
		
		// The presence of "cm" turns on decryption. The user key, owner key and document ID are
		// base16-decoded, and "p" supplies the permission value.
		if(cryptMode != null){
			DecryptParam decryptParam = new DecryptParam();
			embedParam.setDecrypt(true);
			decryptParam.setCryptMode(cryptMode.intValue());
			decryptParam.setUserKey(Utility.base16dec(userKey));
			decryptParam.setOwnerKey(Utility.base16dec(ownerKey));
			decryptParam.setPermission(permission.intValue());
			decryptParam.setDocumentId(Utility.base16dec(documentID));
			embedParam.setDecryptParam(decryptParam);
		}
		
		return embedParam;
	}
	
	/**
	 * Invisible Dataを生成する
	 * 
	 * @param downloadKey
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static byte[] generateInvisibleData(String downloadKey, byte[] data) throws IOException
	{	
		// The bytes are laid out as "<date>,<downloadKey>,<data>". The date and key use the
		// platform default charset, while data arrives already UTF-8 encoded from getEmbedParam.
		String currentTime = SocialDRMUtil.getDateString();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(currentTime.getBytes());
		baos.write(",".getBytes());
		baos.write(downloadKey.getBytes());
		baos.write(",".getBytes());
		baos.write(data);
		byte[] resultData = baos.toByteArray();
		
		// The joined bytes are compressed with Deflate.deflate, and the result is prefixed with
		// Const.INVISIBLE_DATA_HEADER.
		byte[] deflateData = Deflate.deflate(resultData, 1024);
		
		// 結合する
		baos = new ByteArrayOutputStream();
		baos.write(Const.INVISIBLE_DATA_HEADER);
		baos.write(deflateData);
		
		return baos.toByteArray();
	}
}
