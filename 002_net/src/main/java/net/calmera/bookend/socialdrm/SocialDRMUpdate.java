package net.calmera.bookend.socialdrm;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.twelvemonkeys.lang.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.LinkedHashMap;

import net.arnx.jsonic.JSON;
import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.S3Util;
import net.calmera.bookend.data.GetAwsInfoType;
import net.calmera.bookend.data.GetSocialKeyInfoResponse;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.server.BookendHttpClient;
import net.calmera.bookend.socialdrm.pdf.DecryptParam;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Re-encrypts the stored PDF of one social key with new copy/edit/print permissions. It writes the
 * result back over the same S3 object and then updates the server record to match.
 */
public class SocialDRMUpdate
{
	private static Logger _log = LogManager.getLogger(SocialDRMUpdate.class);

	/**
	 * update PDF permission of social key.
	 * 
	 * @param option
	 * @throws Exception
	 */
	public static void process(EncryptorOption option) throws Exception
	{
		// Declared outside the try so the finally block deletes whichever temp files exist on
		// every exit, including the early returns and exceptions.
		File orgPDFFile = null;
		File socialDRMFile = null;
		
		try
		{
			// get server info
			ServerInfo info = EncryptorUtil.createServerInfoFromEncryptorOption(option);
			
			// option for updating
			SocialDRMUpdateOption updateOption = option.getSocialDRMUpdateOption();
			_log.info("option = " + updateOption);
			
			String socialKey = updateOption.getSocialKey();
			
			// All three permissions must be present. Otherwise nothing is downloaded, uploaded or
			// changed on the server.
			if(!updateOption.isSetPdfPermission())
			{
				_log.info("skip this social key because PDF permission is not specified.");
				return;
			}
			
			// get content infromation
			GetSocialKeyInfoResponse response = BookendHttpClient.getSocialKeyInfo(info, socialKey);
			_log.info("social key info = " + response);
			// Returns before any temp file is created, so non-PDF keys leave S3 and the server
			// untouched.
			if(response.getContentType() != SocialDRMContentType.PDF)
			{
				_log.info("skip this social key because content type is not PDF.");
				return;
			}
			
			// download original PDF file from S3
			orgPDFFile = File.createTempFile("_be", null, null);
			SocialDRMUtil.downloadContent(info, socialKey, response.getContentType(), orgPDFFile);
			
			// update PDF file
			socialDRMFile = File.createTempFile("_be", null, null);
			// The Integer getters are unboxed into int parameters; the isSetPdfPermission check
			// above guarantees none of them is null here.
			DecryptParam decryptParam = updatePDF(orgPDFFile, socialDRMFile, 
					updateOption.getPdf_permission_copy(), updateOption.getPdf_permission_edit(), updateOption.getPdf_permission_print());
			
			// overwrite updated PDF file
			String s3Path = SocialDRMUtil.getS3path(socialKey);
			// The path comes from getS3path, the same path used for the download, so the original
			// object is replaced. The upload comes before the server update, so a failed upload
			// leaves the server record unchanged.
			S3Util.putWithRetry(socialDRMFile, s3Path, SocialDRMUtil.getMimeType(response.getContentType()), info, false, GetAwsInfoType.SOCIAL_DRM);
			
			// update process_param
			String updateProcessParam = updateProcessParam(response.getProcessParam(), decryptParam);
			
			// update content_info
			String updateContentInfo = updateContentInfo(response.getContentInfo(), updateOption);
			
			// update server information
			long dataLength = socialDRMFile.length();
			// zipEncode is passed back exactly as received; only process_param, content_info and
			// the length change.
			BookendHttpClient.updateSocialKey(info, socialKey, response.getZipEncode(), updateProcessParam, updateContentInfo, dataLength);
		}
		finally
		{
			// delete temporary files
			if(orgPDFFile != null)
			{
				orgPDFFile.delete();
			}
			if(socialDRMFile != null)
			{
				socialDRMFile.delete();
			}
		}
	}

	/**
	 * update PDF.
	 * 
	 * @param inPdfFile input PDF file.
	 * @param outPdfFile output PDF file.
	 * @param copy_permission allow text copy. 1:allow, 0:not allow.
	 * @param edit_permission allow edit. 1:allow, 0:not allow.
	 * @param print_permission allow print. 1:allow, 0:not allow.
	 * @return decrypt parameter of this PDF.
	 * @throws IOException
	 * @throws DocumentException
	 */
	private static DecryptParam updatePDF(File inPdfFile, File outPdfFile, 
			int copy_permission, int edit_permission, int print_permission) throws IOException, DocumentException
	{
		// create output stream
		OutputStream fos = new FileOutputStream(outPdfFile);
		PdfReader reader = null;
		try
		{
		// create PDF reader
		reader = new PdfReader(inPdfFile.getCanonicalPath(), null);

		// create PDF stamper from PDF reader and set password
		PdfStamper stamper = new PdfStamper(reader, fos);
		// Encryption must be set before stamper.close(), because closing writes the output with
		// these settings. The returned keys describe this exact output file.
		DecryptParam decryptParam = SocialDRMUtil.setPassword(stamper, copy_permission, edit_permission, print_permission);
		stamper.close();
		
		return decryptParam;
		}
		finally
		{
			if(reader != null)
			{
				reader.close();
			}
			// close output stream
			fos.close();
		}
	}
	
	/**
	 * update process param.
	 * 
	 * @param processParam process parameter.
	 * @param decryptParam decrypt parameter of PDF.
	 * @return updated process parameter.
	 */
	private static String updateProcessParam(String processParam, DecryptParam decryptParam)
	{
		/*
		 * process_param:
		 * {
		 *  "cm":1,
		 *  "p":-60,
		 *  "o":"3903D4255143AB7413979869783249736E38E40CC28DC09E4A8226812D582569",
		 *  "u":"6D96AAB80BC201B9ECC59A946EA9CFD87719423A7366C0A4BAED35FBE5839100",
		 *  "id":"81B2ADC14E42FB14767CA7561EBF2B9B"
		 * }
		 */
		LinkedHashMap<String,Object> json = (LinkedHashMap<String,Object>) JSON.decode(processParam);
		// Existing keys keep their order in the LinkedHashMap, and these five are overwritten or
		// appended. The cast assumes process_param is a JSON object; any other JSON value fails
		// the cast.
		json.put("cm", new BigDecimal(decryptParam.getCryptMode()));
		json.put("p", new BigDecimal(decryptParam.getPermission()));
		// Byte arrays are stored as base16 text.
		json.put("o", Utility.base16enc(decryptParam.getOwnerKey()));
		json.put("u", Utility.base16enc(decryptParam.getUserKey()));
		json.put("id", Utility.base16enc(decryptParam.getDocumentId()));
		
		return JSON.encode(json);
	}
	
	/**
	 * update content info.
	 * 
	 * @param contentInfo content info.
	 * @param option option of SocialDRM
	 * @return updated content info.
	 */
	private static String updateContentInfo(String contentInfo, SocialDRMUpdateOption option)
	{
		// Null or empty content_info is sent back as null rather than as a new object holding only
		// pdf-permission.
		if(StringUtil.isEmpty(contentInfo))
		{
			return null;
		}
		// {"filterOverlap":false,"pdf-permission":"1,1,0","crypted-length":2139600,"data-size":2199746}
		String pdfPermissionValue = String.format("%d,%d,%d", 
				option.getPdf_permission_copy(), option.getPdf_permission_edit(), option.getPdf_permission_print());

		// Same copy,edit,print order as the option string. For example, copy=1, edit=1, print=0
		// gives "1,1,0".
		LinkedHashMap<String,Object> json = (LinkedHashMap<String,Object>) JSON.decode(contentInfo);
		json.put("pdf-permission", pdfPermissionValue);
		
		return JSON.encode(json);
	}
}
