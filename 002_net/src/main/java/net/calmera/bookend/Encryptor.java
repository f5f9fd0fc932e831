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
	 * Each type goes to one encryptor. Already encrypted types and registered type 30 are rejected
	 * with their own messages; any other type is reported as unsupported.
	 */
	public static ContentsInfo encrypt(EncryptorOption option) throws Throwable{
		_log.info("file type = " + option.getFileType() + "(" + ContentsFileType.toFileExtString(option.getFileType()) + ")");
		switch(option.getFileType()){
		case 1:
			return new EncryptorPDF().encrypt(option);
		case 6:
		case 8:
		case 15:
		case 26:
			return new EncryptorEPUB().encrypt(option);
		case 16:
		case 18:
		case 20:
		case 101:
			return new OfficeEncryptor().encrypt(option);
		case 22:
		case 24:
		case 32:
		case 50:
			return new LinkFileEncryptor().encrypt(option);
		case 103:
		    return new VideoAudioEncoder().encrypt(option);
		case 2:
		case 7:
		case 9:
		case 10:
		case 14:
		case 17:
		case 19:
		case 21:
		case 23:
		case 25:
		case 31:
		case 33:
		case 51:
		case 102:
			throw new IllegalArgumentException("encrypted file can not specified.");
			
		case 30:
			throw new IllegalArgumentException("registered file can not specified.");
		default:
			throw new IllegalArgumentException("file type=" + option.getFileType() + " is not supported.");
		}
	}
	
	
	public static void createThumbnail(EncryptorOption option, ContentsInfo contentsInfo) throws IOException {
		File sourcefile = option.getInput();
		File outputfile = option.getThumb();
		int filetype = option.getFileType();

		// An existing thumbnail file is kept. Extraction is tried only when it is absent, and
		// extraction failures are logged, not thrown.
		if(!outputfile.exists()){
			try {
				// サムネイルの生成を試行
				switch (filetype) {
				case 1:
					_log.info("create thumbnail from first page.");
					Thumbnail.createThumbnailFromPDF(sourcefile, outputfile,option.getOwnerPassword());
					break;
				case 6:
				case 8:
					_log.info("extract thumbnail file.");
					Thumbnail.extractThumbnailFromEPUB(sourcefile, filetype, outputfile);
					break;
				default:
				}
			} catch (Exception e) {
				_log.error("get thumbnail from content failed.", e);
			}
		}
		
		// This runs when extraction failed, produced no file, or the type has no extractor. The
		// cover is drawn from the title and author.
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
	
	public static void setProductContents(String contentsId, EncryptorOption option) throws Exception{
		// Contents are registered as a product only when the option requests it.
		if(option.getProduct()){
			BookendHttpClient.setProductContents(
					EncryptorUtil.createServerInfoFromEncryptorOption(option), contentsId);
		}
	}
	
	/**
	 * Cancellation is sent regardless of the product option.
	 */
	public static void cancelContents(String contentsId, EncryptorOption option) throws Exception{
		BookendHttpClient.cancelContents(
				EncryptorUtil.createServerInfoFromEncryptorOption(option), contentsId);
	}
}
