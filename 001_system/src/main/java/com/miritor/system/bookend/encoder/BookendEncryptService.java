/*
 * Encrypts one document by passing a command-line style argument array to EncryptorMain.main2 and
 * returns the ContentsInfo it produces. doEnCode derives the output path from the input path and
 * format, then delegates to encryptDocument, which fills in option values and picks one of two
 * argument layouts based on the format. The configuration directory, copy setting, license server
 * and contents list come from Spring property injection, so the methods depend on a
 * container-managed instance. Both methods log failures and return null rather than throwing.
 */
package com.miritor.system.bookend.encoder;

import com.miritor.system.common.util.FileUtil;

import java.io.File;

import net.calmera.bookend.EncryptorMain;
import net.calmera.bookend.data.ContentsInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 「ドキュメントを暗号化して」を実施クラス
 */
@Component
public class BookendEncryptService {
	private static final Logger log = LoggerFactory.getLogger(BookendEncryptService.class);
	/**
	 * This is inserted between the base name and the format; for "/docs/a.pdf" with format
	 * ".krpdf" the output becomes "/docs/a_output.krpdf".
	 */
	String preFixPath = "_output";
	
	@Value("${bookend.config.data.path}")
	private String BOOKEND_CONFIG_PATH;
	
	@Value("${bookend.copy}")
	private String BOOKEND_COPY;
	
	@Value("${bookend.licenseServ}")
	private String BOOKEND_LICENSE_SERVER;
	
	@Value("${bookend.contentsList}")
	private String BOOKEND_CONTENTS_LIST;

	@Value("${bookend.logging.file}")
	private String LOG_FILE_PATH;
	
	/**
	 * Cuts at the last dot, so "book.v2.pdf" gives "book.v2"; null yields null, and a name with no
	 * dot is returned unchanged.
	 */
	public static String getPreffix(String fileName) {
        if (fileName == null)
            return null;
        int point = fileName.lastIndexOf(".");
        if (point != -1) {
            return fileName.substring(0, point);
        }
        return fileName;
	}
	
	/**
	 * format is appended as given and must include its leading dot, because encryptDocument
	 * compares it with ".krpdf" and ".krpdfx"; the thumbnail path is the base name plus ".jpg".
	 */
	public ContentsInfo doEnCode(String target_path, boolean printable, String title, String format, String domain, String apiKey, String beWebsiteHost,String distributorName,String author) {
		try {
			String targetFile = getPreffix(target_path);
			String outPutPath = targetFile+preFixPath+format;
			// Printable output gets an extra "_prt_" marker, for example
			// "/docs/a_output_prt_.krpdf".
			if (printable) {
				outPutPath = targetFile+preFixPath+"_prt_"+format;
			}
			
			return encryptDocument(target_path,outPutPath,printable,title,targetFile+".jpg",format, domain, apiKey, beWebsiteHost,distributorName,author);
		} catch (Exception e) {
			log.error("Process doEnCode error \n Document path: " + target_path + "\n Mesaage: " + e.getMessage() + " Error " + e);
		}
		return null;
	}
	
	private ContentsInfo encryptDocument(String targetFilePath,String outputPath
			,boolean printable,String title, String thumbnail_file,String format, String domain, String apiKey, String beWebsiteHost,String distributorName,String author) {
		// Each null text argument becomes an empty string, so every option value in the argument
		// array is non-null.
		if (title == null) {
			title = "";
		}
		if (domain == null) {
			domain = "";
		}
		if (apiKey == null) {
			apiKey = "";
		}
		if (beWebsiteHost == null) {
			beWebsiteHost = "";
		}
		if (distributorName == null) {
			distributorName = "";
		}
		if (author == null) {
			author = "";
		}
		String strPrintable ="";
		String target_file_txt_path = BOOKEND_CONFIG_PATH+"/target_file.txt";
		String encryptType ="1";
		ContentsInfo contentsInfo = null;

		// The print option is "2" when printable and "0" otherwise.
		if (printable) {
			strPrintable = "2";
		}else {
			strPrintable ="0";
		}
		
		if (!new File(thumbnail_file).exists()) {
			thumbnail_file = BOOKEND_CONFIG_PATH+"/noimage.jpg";
		}
		
		String[] args = null;
		
				
		// Only ".krpdfx" switches the encryption type to "2"; ".krpdf" and all other formats keep
		// "1".
		if(".krpdfx".equals(format)) {
				encryptType = "2";
		}
		
		// formats other than krpdf/krpdfx also carry the EPUB encryption type
		if(!".krpdfx".equals(format)&&!".krpdf".equals(format)) {
			// BOOKEND_CONTENTS_LIST is concatenated to BOOKEND_CONFIG_PATH with no separator, so
			// the property must supply any slash itself.
			args = new String[]{
			        "-i", targetFilePath,
			        "-o", outputPath,
	        		"--domain", domain,
			        "--print", strPrintable,
			        "--copy", BOOKEND_COPY,
			        "--license-server", BOOKEND_LICENSE_SERVER,
			        "--apikey", apiKey,
			        "--website-host", beWebsiteHost,
			        "--contents-list", BOOKEND_CONFIG_PATH+BOOKEND_CONTENTS_LIST,
			        "--title",title,
			        "--author",author,
			        "--dist-name",distributorName,
			        "--res-dir",BOOKEND_CONFIG_PATH,
			        "--target-file",target_file_txt_path,
			        "--enc-type", encryptType,
			        "--epub-enc-type", "KREPUBB_RC4_128",
			        "--create-search-index","1",
			        "--bookend-view-size", "200,1000,2000",
			        "--bookend-view-high-text-quality","1",
			        "--bookend-view-high-graphic-quality","0"
			        };
		}else {
			// The krpdf/krpdfx layout drops --epub-enc-type and adds the bare --bookend-view
			// switch, which takes no value; all other options match the branch above.
			args = new String[]{
			        "-i", targetFilePath,
			        "-o", outputPath,
	        		"--domain", domain,
			        "--print", strPrintable,
			        "--copy", BOOKEND_COPY,
			        "--license-server", BOOKEND_LICENSE_SERVER,
			        "--apikey", apiKey,
			        "--website-host", beWebsiteHost,
			        "--contents-list", BOOKEND_CONFIG_PATH+BOOKEND_CONTENTS_LIST,
			        "--title",title,
			        "--author",author,
			        "--dist-name",distributorName,
			        "--res-dir",BOOKEND_CONFIG_PATH,
			        "--target-file",target_file_txt_path,
			        "--enc-type", encryptType,
			        "--create-search-index","1",
			        "--bookend-view",
			        "--bookend-view-size", "200,1000,2000",
			        "--bookend-view-high-text-quality","1",
			        "--bookend-view-high-graphic-quality","0"
			        };
		}
				
		try {
			log.info(" Debug start Encode document" + targetFilePath+"/"+title);
			
			// Any Throwable from the library is logged and leaves contentsInfo null, which then
			// becomes the return value.
			contentsInfo = EncryptorMain.main2(args);
		} catch (Throwable e) {
			log.error("Process doEnCode error \n Document path: " + targetFilePath + "\n Mesaage: " + e.getMessage() + "\n Error ", e);
		}
		
		// This runs after success and failure alike, so the encrypted output file is removed and
		// only the returned ContentsInfo remains.
		FileUtil.deleteFile(outputPath);
		
		return contentsInfo;
		
	}
}
