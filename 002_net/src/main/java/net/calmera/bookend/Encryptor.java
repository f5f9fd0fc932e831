/*
 * Encrypts an input file by handing the EncryptorOption to the encryptor class for its file type,
 * and returns the resulting ContentsInfo. Follow-up helpers use the same option to produce a
 * thumbnail, falling back to a drawn cover that uses the ContentsInfo title and author. Other
 * helpers tell the server to mark a contents ID as product or to cancel it. Already encrypted KR
 * types, TYPE_BEMP4 and unknown types are rejected with IllegalArgumentException.
 */
package net.calmera.bookend;

import java.io.File;
import java.io.IOException;

import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.epub.EncryptorEPUB;
import net.calmera.bookend.link.LinkFileEncryptor;
import net.calmera.bookend.office.OfficeEncryptor;
import net.calmera.bookend.pdf.EncryptorPDF;
import net.calmera.bookend.server.BookendHttpClient;
import net.calmera.bookend.thumb.Thumbnail;
import net.calmera.bookend.videoaudio.VideoAudioEncoder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Encryptor {
	private static Logger _log = LogManager.getLogger(Encryptor.class);

	/**
	 * Logs the type, then uses a new encryptor instance for each call. Each format family shares
	 * one class; for example, EPUB, BEC, EPA and WCA all go to EncryptorEPUB.
	 */
	public static ContentsInfo encrypt(EncryptorOption option) throws Throwable{
		_log.info("file type = " + option.getFileType() + "(" + ContentsFileType.toFileExtString(option.getFileType()) + ")");
		switch(option.getFileType()){
		case ContentsFileType.TYPE_PDF:
			return new EncryptorPDF().encrypt(option);
		case ContentsFileType.TYPE_EPUB:
		case ContentsFileType.TYPE_BEC:
		case ContentsFileType.TYPE_EPA:
		case ContentsFileType.TYPE_WCA:
			return new EncryptorEPUB().encrypt(option);
		case ContentsFileType.TYPE_DOCX:
		case ContentsFileType.TYPE_XLSX:
		case ContentsFileType.TYPE_PPTX:
		case ContentsFileType.TYPE_XLSM:
			return new OfficeEncryptor().encrypt(option);
		case ContentsFileType.TYPE_MCMS:
		case ContentsFileType.TYPE_EPUBXFS:
		case ContentsFileType.TYPE_EPUBS:
		case ContentsFileType.TYPE_SHUNET:
			return new LinkFileEncryptor().encrypt(option);
		case ContentsFileType.TYPE_MP4:
		    return new VideoAudioEncoder().encrypt(option);
		// All KR-prefixed types share one rejection message, separate from the one for TYPE_BEMP4.
		case ContentsFileType.TYPE_KRPDF:
		case ContentsFileType.TYPE_KREPUB:
		case ContentsFileType.TYPE_KRBEC:
		case ContentsFileType.TYPE_KRPDFX:
		case ContentsFileType.TYPE_KREPA:
		case ContentsFileType.TYPE_KRDOCX:
		case ContentsFileType.TYPE_KRXLSX:
		case ContentsFileType.TYPE_KRPPTX:
		case ContentsFileType.TYPE_KRMCMS:
		case ContentsFileType.TYPE_KREPUBXFS:
		case ContentsFileType.TYPE_KRMP4:
		case ContentsFileType.TYPE_KREPUBS:
		case ContentsFileType.TYPE_KRSHUNET:
		case ContentsFileType.TYPE_KRXLSM:
			throw new IllegalArgumentException("encrypted file can not specified.");
			
		case ContentsFileType.TYPE_BEMP4:
			throw new IllegalArgumentException("registered file can not specified.");
		default:
			throw new IllegalArgumentException("file type=" + option.getFileType() + " is not supported.");
		}
	}
	
	
	/**
	 * An existing thumbnail file is never overwritten. Otherwise the image is first taken from the
	 * content itself, and any exception there is logged and swallowed. If no file results, a cover
	 * is drawn from the option's base image, font and colour plus the title and author in
	 * contentsInfo.
	 */
	public static void createThumbnail(EncryptorOption option, ContentsInfo contentsInfo) throws IOException {
		File sourcefile = option.getInput();
		File outputfile = option.getThumb();
		int filetype = option.getFileType();

		if(!outputfile.exists()){
			try {
				// サムネイルの生成を試行
				switch (filetype) {
				case ContentsFileType.TYPE_PDF:
					_log.info("create thumbnail from first page.");
					Thumbnail.createThumbnailFromPDF(sourcefile, outputfile,option.getOwnerPassword());
					break;
				case ContentsFileType.TYPE_EPUB:
				case ContentsFileType.TYPE_BEC:
					_log.info("extract thumbnail file.");
					Thumbnail.extractThumbnailFromEPUB(sourcefile, filetype, outputfile);
					break;
				// Other types have no source image and fall through to the drawn cover below.
				default:
				}
			} catch (Exception e) {
				_log.error("get thumbnail from content failed.", e);
			}
		}
		
		// Checked again because extraction may have failed or written nothing; an IOException from
		// drawing the cover propagates to the caller.
		if(!outputfile.exists()){
			_log.info("create book cover image.");
			// 画像作成
			Thumbnail.createBookCover(option.getCoverBaseImageFile(), option.getThumb(),
					option.getThumbStrFontName(),
					contentsInfo.get_title(),
					contentsInfo.get_author(),
					option.getThumbStrColor()
					);
		}
	}
	
	/**
	 * Contacts the server only when the option's product flag is set; the server info is built
	 * from the same option.
	 */
	public static void setProductContents(String contentsId, EncryptorOption option) throws Exception{
		if(option.getProduct()){
			BookendHttpClient.setProductContents(
					EncryptorUtil.createServerInfoFromEncryptorOption(option), contentsId);
		}
	}
	
	/**
	 * Unlike setProductContents, this always calls the server, with no flag check.
	 */
	public static void cancelContents(String contentsId, EncryptorOption option) throws Exception{
		BookendHttpClient.cancelContents(
				EncryptorUtil.createServerInfoFromEncryptorOption(option), contentsId);
	}
}
