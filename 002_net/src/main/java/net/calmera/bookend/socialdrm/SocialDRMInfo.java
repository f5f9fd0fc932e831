/*
 * Reads the marks embedded in a local file and logs them. process picks a reader from the numeric
 * file type in EncryptorOption, and the case comments label the codes PDF, MP3, PNG and JPEG. The
 * matching show method then prints the result. PDF is read from a stream that this class opens and
 * closes, while the other readers take the File directly.
 */
package net.calmera.bookend.socialdrm;

import com.lowagie.text.DocumentException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.socialdrm.image.ImageInfoProcessor;
import net.calmera.bookend.socialdrm.image.JPEGInfoData;
import net.calmera.bookend.socialdrm.image.PNGInfoData;
import net.calmera.bookend.socialdrm.mp3.MP3InfoData;
import net.calmera.bookend.socialdrm.mp3.MP3InfoProcessor;
import net.calmera.bookend.socialdrm.pdf.PDFInfoData;
import net.calmera.bookend.socialdrm.pdf.PDFInfoProcessor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SocialDRMInfo 
{
	private static Logger _log = LogManager.getLogger(SocialDRMInfo.class);
	
	/**
	 * 
	 * @param options
	 * @throws IOException
	 * @throws DocumentException
	 * @throws DataFormatException 
	 */
	public static void process(EncryptorOption options) throws IOException, DocumentException, DataFormatException
	{
		File inputFile = options.getInput();
		_log.info("input = " + inputFile.getAbsolutePath());
		
		// An unmatched code raises IllegalArgumentException, naming the extension from
		// ContentsFileType.toFileExtString.
		final int fileType = options.getFileType();
		BufferedInputStream in;
		PDFInfoData infoData;
		MP3InfoData mp3Info;
		PNGInfoData pngInfo;
		JPEGInfoData jpegInfo;
		switch(fileType)
		{
		case 1:
			// PDF
			in = new BufferedInputStream(new FileInputStream(inputFile));
			// The stream is closed in finally even if parsing or logging throws.
			try {
				infoData = PDFInfoProcessor.process(in);
				showPdfInfoData(infoData);
			} finally {
				in.close();
			}
			break;
		case 105:
			// MP3
			mp3Info = MP3InfoProcessor.process(inputFile);
			showMP3InfoData(mp3Info);
			break;
		case 107:
			// PNG
			pngInfo = ImageInfoProcessor.processPNGFile(inputFile);
			showPNGInfoData(pngInfo);
			break;
		case 106:
			// JPEG
			jpegInfo = ImageInfoProcessor.processJPEGFile(inputFile);
			showJPEGInfoData(jpegInfo);
			break;
		default:
			throw new IllegalArgumentException("unsupported file type: " + ContentsFileType.toFileExtString(fileType));
		}
	}
	
	/**
	 * PDFInfoDataを表示する
	 * @param pdfInfoData
	 */
	static void showPdfInfoData(PDFInfoData pdfInfoData)
	{
		// DictDataを表示する
		PDFInfoData.DictData dictData = pdfInfoData.getDictData();
		// Trailer and Info are always printed, even when null, while Encrypt is printed only when
		// present.
		_log.info("[Invisible Data2]");
		_log.info("\tTrailer: \"" + dictData.getTrailerDictData() + "\"");
		_log.info("\tInfo   : \"" + dictData.getInfoDictData() + "\"");
		if(dictData.getEncryptDictData() != null){
			_log.info("\tEncrypt: \"" + dictData.getEncryptDictData() + "\"");
		}
		
		// 各ページデータを表示する
		ArrayList<PDFInfoData.PageData> pageDataArray = pdfInfoData.getPageDataArray();
		// Pages are numbered from 1 in the log, and fields that are null are left out.
		for(int i = 0; i < pageDataArray.size(); i ++)
		{
			_log.info("[Page " + (i + 1) + "]");
			PDFInfoData.PageData pageData = pageDataArray.get(i);
			if(pageData.getVisibleData1() != null){
				_log.info("\tVisible Data1  : \"" + pageData.getVisibleData1() + "\"");
			}
			if(pageData.getVisibleData2() != null){
				_log.info("\tVisible Data2  : \"" + pageData.getVisibleData2() + "\"");
			}
			if(pageData.getVisibleData3() != null){
				_log.info("\tVisible Data3  : \"" + pageData.getVisibleData3() + "\"");
			}
			if(pageData.getTransparentData1() != null){
				_log.info("\tTransparent Data1: \"" + pageData.getTransparentData1() + "\"");
			}
			if(pageData.getTransparentData2() != null){
				_log.info("\tTransparent Data2: \"" + pageData.getTransparentData2() + "\"");
			}
		}
	}
	
	/**
	 * MP3InfoDataを表示する
	 * @param infoData
	 */
	static void showMP3InfoData(MP3InfoData infoData)
	{
		_log.info("[ID3Tag Data]");
		// Every comment and user text frame is logged before the single invisible data value.
		for(int i = 0; i < infoData.getCommArray().size(); i ++)
		{
			_log.info("Comment: \"" + infoData.getCommArray().get(i) + "\"");
		}
		for(int i = 0; i < infoData.getTxxxArray().size(); i ++)
		{
			_log.info("Text Data: \"" + infoData.getTxxxArray().get(i) + "\"");
		}
		_log.info("[Invisible Data]");
		_log.info(infoData.getInvisibleData());
	}
	
	/**
	 * PNGInfoDataを表示する
	 * @param infoData
	 */
	static void showPNGInfoData(PNGInfoData infoData)
	{
		// Each value is printed as it is, including null, so an absent mark shows as "null".
		_log.info("[XMP Data]: " + infoData.getXmpData());
		_log.info("[Stegano Data]: " + infoData.getSteganographyData());
		_log.info("[EOF Data]: " + infoData.getEndOfFileData());
	}
	
	/**
	 * JPEGInfoDataを表示する
	 * @param infoData
	 */
	static void showJPEGInfoData(JPEGInfoData infoData)
	{
		_log.info("[XMP Data]: " + infoData.getXmpData());
		_log.info("[EXIF Data]: " + infoData.getExifData());
		_log.info("[EOF Data]: " + infoData.getEndOfFileData());
	}
}
