/*
 * Registers a content file that is not DRM-protected with the bookend server and produces its side
 * outputs. regist builds a ContentsInfo from the command options, falling back on metadata read
 * from the file, and sets a plain content ID computed from the source. MP4 sources then go through
 * VideoAudioFileEncoder with no encryption, and for them the size and CRC that createContentsInfo
 * took from the source are replaced by those of the encoded output. The info is then sent to the
 * server, a search index is built for PDF and EPUB when requested, and page thumbnails are
 * created.
 */
package net.calmera.bookend;

import java.io.File;
import java.util.HashMap;

import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.data.MediaKey;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.search.FileType;
import net.calmera.bookend.search.Indexer;
import net.calmera.bookend.server.BookendHttpClient;
import net.calmera.bookend.thumb.Thumbnail;
import net.calmera.bookend.videoaudio.DistributionType;
import net.calmera.bookend.videoaudio.EncryptType;
import net.calmera.bookend.videoaudio.VideoAudioFileEncoder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Registers non-DRM content to the bookend server.
 * </p>
 *
 */
public class SetNonDRMContents 
{
	private static Logger _log = LogManager.getLogger(SetNonDRMContents.class);

	/**
	 * debug option flag.
	 */
	private boolean _debug = false;

	/**
	 * <p>
	 * 非DRMコンテンツの登録処理
	 * </p>
	 * 
	 * @param option encryptor option information
	 * @return content information.
	 * @throws Throwable
	 */
	public ContentsInfo regist(EncryptorOption option) throws Throwable {

		File srcFile = option.getInput();
		File destFile = option.getOutput();
		File mediaDataFile = option.getMediaDataFile();
		_log.info("input = \"" + srcFile + "\"");
		if( destFile != null ) {
			_log.info("output = \"" + destFile + "\"");
		}
		if( mediaDataFile != null ) {
			_log.info("media data = \"" + mediaDataFile + "\"");
		}
		// _debug is reset from the option on every call and is read only by the log check that
		// follows.
		_debug = option.getDebug();

		if( _debug ) {
			_log.info("### debug option enabled ###");
		}
		_log.info("file type = " + ContentsFileType.toFileExtString(option.getFileType()));
		
		// Only the types listed here are registered; any other type reaches the default branch and
		// throws IllegalArgumentException.
		switch( option.getFileType() ) {
		case ContentsFileType.TYPE_PDF:
		case ContentsFileType.TYPE_EPUB:
		case ContentsFileType.TYPE_BEC:
		case ContentsFileType.TYPE_MCM:
		case ContentsFileType.TYPE_EPUBX:
		case ContentsFileType.TYPE_EPUBXF:
		case ContentsFileType.TYPE_EPA:
		case ContentsFileType.TYPE_DOCX:
		case ContentsFileType.TYPE_XLSX:
		case ContentsFileType.TYPE_PPTX:
		case ContentsFileType.TYPE_MCMS:
		case ContentsFileType.TYPE_EPUBXFS:
		case ContentsFileType.TYPE_WCA:
		case ContentsFileType.TYPE_SHUNET:
		case ContentsFileType.TYPE_XLSM:
		case ContentsFileType.TYPE_MP4: {

			// This one ServerInfo serves both the registration call and the Indexer below.
			ServerInfo server = EncryptorUtil.createServerInfoFromEncryptorOption(option);

			//////////////////////////////////////////
			// コマンドオプションから登録用情報を取得する
			ContentsInfo contentsInfo = createContentsInfo(srcFile, option);

			// contentsID を取得する.
			String contentsID = ContentsID.getContentsID_PLAIN(srcFile);
			_log.info( "contentsID = " + contentsID );
			// The ID is computed from srcFile, the unencoded source, even for MP4, where the
			// registered file is the encoded output.
			contentsInfo.set_contentsID(contentsID);

			// いまのところ動画以外はなにもしない.
			switch( option.getFileType() ) {
			// MP4 needs an output file: createContentsInfo has already taken its path, and the
			// size and CRC below are read from it.
			case ContentsFileType.TYPE_MP4: {

				// 平文の contentsID で MediaKey を作成する.
				MediaKey key = new MediaKey("", contentsID, 0, 0);

				DistributionType distType = DistributionType.typeFromValue(option.getDistType());
				
				VideoAudioFileEncoder.encrypt(
						contentsInfo.get_fileType(), srcFile, destFile, mediaDataFile,
						key, EncryptType.NO_ENCRYPT, distType);
				// These overwrite the source size and CRC set in createContentsInfo, so the server
				// receives values for the encoded file.
				contentsInfo.set_fileSize( destFile.length() );
				contentsInfo.set_crc32(EncryptorUtil.getCRC32(destFile));
				break;
			}
			default: break;
			}

			// Bookendサーバにコンテンツの登録を行う.
			MediaKey mediaKey = BookendHttpClient.setNonDRMContents(server, contentsID, contentsInfo);
			
			// 販売コンテンツ設定でも、価格プランが1でない場合は販売モードにはならない.
			if(option.getProduct()) {
				// contentsInfo copied the product flag earlier and keeps it. Only option changes
				// here, which affects later users of option such as Indexer and Thumbnail.
				// Example: product requested with price plan 2 becomes false.
				if( mediaKey.getPricePlan() != 1) {
					option.setProduct(false);
				}
			}

			// PDF/EPUBなど、ファイルタイプにより検索インデックスの対象か否かを判定する.
			FileType fileType = null;
			// Only PDF and EPUB map to a FileType; for every other type fileType stays null and no
			// index is built.
			switch( option.getFileType() ) {
			case ContentsFileType.TYPE_PDF: fileType = FileType.PDF; break;
			case ContentsFileType.TYPE_EPUB: fileType = FileType.EPUB; break;
			default: break;
			}

			// 必要に応じて検索用のインデックスを作成する.
			if( option.getCreateSearchIndex() && fileType != null ) {
				Indexer idx = new Indexer(server, option);
				// The index is built from srcFile, together with the owner ID that the server
				// returned in mediaKey.
				idx.createIndex(fileType, srcFile,
						contentsInfo.get_contentsID(), mediaKey.getOwnerID());
			}
			
			/////////////////////////
			// サムネイル画像を指定ディレクトリに生成する.
			Thumbnail.createThumbnailsOfAllPages(srcFile, option, false);
			
			return contentsInfo;
		}
		default:
			throw new IllegalArgumentException("file type=" + option.getFileType() + " is not supported.");
		}
	}

	/**
	 * Builds the ContentsInfo from the options, using file metadata as a fallback. The metadata
	 * reader is chosen by file type: document, Office, or link-file readers.
	 */
	private ContentsInfo createContentsInfo(File srcFile, EncryptorOption option) throws Exception {
		
		// The map starts empty, so types with no reader (MP4, BEC, MCM, EPUBX, EPUBXF) skip every
		// metadata fallback and get page count 0.
		HashMap<String, String> map = new HashMap<String, String>();
		switch( option.getFileType() ) {
		case ContentsFileType.TYPE_PDF:
		case ContentsFileType.TYPE_EPUB:
		case ContentsFileType.TYPE_EPA:
		case ContentsFileType.TYPE_WCA:
			map = EncryptorUtil.getContentsInfo(option.getFileType(), srcFile);
			break;
			
		case ContentsFileType.TYPE_DOCX:
		case ContentsFileType.TYPE_XLSX:
		case ContentsFileType.TYPE_PPTX:
		case ContentsFileType.TYPE_XLSM:
			map = EncryptorUtil.getContentsInfo_Office(srcFile, option.getFileType());
			break;
		case ContentsFileType.TYPE_MCMS: 
		case ContentsFileType.TYPE_EPUBXFS: 
		case ContentsFileType.TYPE_SHUNET: 
			map = EncryptorUtil.getContentsInfo_LinkFile(srcFile, option.getFileType());
			break;
			
		default: break;
		}

		ContentsInfo info = new ContentsInfo();

		// 動画コンテンツだけは特殊処理
		switch( option.getFileType() ) {
		case ContentsFileType.TYPE_MP4: {
			// MP4 is registered under TYPE_BEMP4 with the output path, since the encoded file is
			// the one distributed.
			info.set_fileType(ContentsFileType.TYPE_BEMP4);
			info.set_filePath(option.getOutput().getAbsolutePath());
			break;
		}
		default:
			info.set_fileType(option.getFileType());
			info.set_filePath(option.getInput().getAbsolutePath());
			break;
		}
		
		info.set_title(option.getTitle());
		// An option value wins unless it is empty. Example: title "" with map title "Guide" gives
		// "Guide". The getters must return non-null strings because length() is called on them.
		if(option.getTitle().length()==0 && map.containsKey(EncryptorUtil.TITLE)) {
			info.set_title(map.get(EncryptorUtil.TITLE));
		}
		
		info.set_author(option.getAuthor());
		if(option.getAuthor().length()==0 && map.containsKey(EncryptorUtil.AUTHOR)) {
			info.set_author(map.get(EncryptorUtil.AUTHOR));
		}
		
		info.set_keywords(option.getKeywords());
		if(option.getKeywords().length()==0 && map.containsKey(EncryptorUtil.KEYWORDS)) {
			info.set_keywords(map.get(EncryptorUtil.KEYWORDS));
		}
		
		info.set_distributorName(option.getDistributorName());
		if( option.getDistributorName().length()==0 && map.containsKey(EncryptorUtil.DISTRIBUTOR_NAME)) {
			info.set_distributorName(map.get(EncryptorUtil.DISTRIBUTOR_NAME));
		}
		
		// The distributor URL has no metadata fallback and is always taken from the option.
		info.set_distributorURL(option.getDistributorURL());

		info.set_product(option.getProduct());

		// 原本ファイル名未入力の場合は入力ファイル名を連携する.
		info.set_originalFileName(
				option.getOrgFileName().length()==0 ? option.getInput().getName() : option.getOrgFileName());
		
		int pager = 0;
		if(map.containsKey(EncryptorUtil.PAGECOUNT)) {
			// parseInt throws NumberFormatException if the metadata page count is not a plain
			// integer.
			pager = Integer.parseInt(map.get(EncryptorUtil.PAGECOUNT));
		}
		info.set_pageCount(pager);
		
		// file size
		info.set_fileSize(srcFile.length());
		// The size and CRC come from the source file; regist replaces them for MP4 after encoding.
		info.set_crc32(EncryptorUtil.getCRC32(srcFile));
		
		return info;
	}
}
