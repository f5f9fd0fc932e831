/*
 * Uploads a content file, its thumbnails and optional media data to keys under contents/<first two
 * characters of the ID>/<ID>, each through S3Util.putWithRetry. upload checks the input and
 * thumbnail paths and derives the contents ID from the file type and input. It then either unzips
 * the archive type and uploads every extracted file, with a MIME type chosen by extension, or
 * sends the input as one object. After the content it sends the thumbnail, the per-page thumbnails
 * and, if given, the media data. uploadThumb sends only the thumbnail, under an ID supplied in the
 * options.
 */
package net.calmera.bookend;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.GetAwsInfoType;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.exception.UploadException;
import net.calmera.bookend.exception.UploadHttpStatusException;
import net.telvirio.exception.ServerResponseException;
import net.telvirio.util.FileUtil;
import net.telvirio.util.ImageUtil;
import net.telvirio.util.ZipUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Uploader
{
	private static Logger _log = LogManager.getLogger(Uploader.class);
	/**
	 * Set from the options at the start of each public call and read only to log that debug mode
	 * is on; the value stays on the instance between calls.
	 */
	private boolean _debug = false;


	//--------------------------------------------------------------------------
	// コンテンツ変換・アップロード
	//--------------------------------------------------------------------------

	// コンテンツを変換・アップロード
	public void upload(EncryptorOption option) throws Exception
	{
		//------------------------------------------------------------
		// コマンドオプションを設定
		//------------------------------------------------------------
		_log.info( "file type = " + ContentsFileType.toFileExtString(option.getFileType()));
		_log.info( "input = \"" + option.getInput() + "\"" );
		_log.info( "thumb = \"" + option.getThumb() + "\"" );

		// デバッグオプション
		_debug = option.getDebug();
		if( _debug )
		{
			_log.info( "### debug option enabled ###" );
		}

		// Built once and passed to every upload below.
		ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(option);

		//------------------------------------------------------------
		// 入力ファイルの存在チェック＆ContentsID作成
		//------------------------------------------------------------
		if( ! option.getInput().exists() ) { throw new UploadException( "input file is not exists." ); }
		// Both exists and isFile are checked, so a directory given as -i or -thumb is rejected
		// with its own message before any contents ID is computed.
		if( ! option.getInput().isFile() ) { throw new UploadException( "opution -i is not a file path." ); }
		if( ! option.getThumb().exists() ) { throw new UploadException( "thumbnail file is not exists." ); }
		if( ! option.getThumb().isFile() ) { throw new UploadException( "opution -thumb is not a file path." ); }

		// A null ID means the input was not accepted for its file type; it is logged first, so the
		// log shows 'null' before the exception. Every key below takes the first two characters of
		// this ID, so it must be at least two characters long.
		String contentsID = ContentsID.getContentsID( option.getFileType(), option.getInput() );
		_log.info( "ContentsID = '" + contentsID + "'" );
		if( contentsID == null ) { throw new UploadException( "input file is invalid." ); }


		// ファイルタイプごとに処理を分岐
		switch( option.getFileType() )
		{
		case ContentsFileType.TYPE_KREPUBB:
			// zip解凍してアップロード
			File tmpDir = File.createTempFile( "_be", null, null );
			// createTempFile makes an empty file with a unique name; deleting it frees that path
			// to be used as the extraction directory.
			tmpDir.delete();
			try
			{
				ZipUtil.unzip( option.getInput().getCanonicalPath(), tmpDir.getCanonicalPath() );
				uploadAllFiles( tmpDir, contentsID, serverInfo );
			}
			finally
			{
				// Runs on success or failure, so the extracted tree is removed even when an upload
				// throws; the exists check covers an unzip that failed before the directory was
				// made.
				if( tmpDir.exists() ) FileUtil.deleteDirectory( tmpDir, true );
			}
			break;
		default:
			// それ以外は単純アップロード
			_log.info( "contents uploading..." );
			// Every file type other than the archive type goes up as a single object whose MIME
			// type comes from the file type, not from the extension.
			String fileMimeType = EncryptorUtil.getFileMimeType( option.getFileType() );
			uploadContent( option.getInput(), contentsID, fileMimeType, serverInfo );
			break;
		}

		// サムネイルを更新
		_log.info( "thumbnail uploading..." );
		// The thumbnail is shrunk before it is uploaded, and it is always sent as image/jpeg.
		ImageUtil.shrinkImage( option.getThumb(), 500 );
		uploadThumbnail( option.getThumb(), contentsID, "image/jpeg", serverInfo );
		// Runs after the main thumbnail; a null or missing page-thumbnail directory is skipped,
		// and otherwise the directory is deleted once every page is sent.
		updateThumbnailOfAllPages( option.getThumbsDir(), contentsID, "image/jpeg", serverInfo );
		
		// メディアデータファイルを更新
		if( option.getMediaDataFile() != null)
		{
			_log.info( "media data uploading..." );
			// Media data is optional and is sent with the MIME type derived from the content's
			// file type.
			String fileMimeType = EncryptorUtil.getFileMimeType( option.getFileType() );
			uploadMediaData( option.getMediaDataFile(), contentsID, fileMimeType, serverInfo );
		}
	}


	// サムネイル画像だけアップロード
	public void uploadThumb(EncryptorOption option) throws Exception
	{
		_log.info( "thumb = \"" + option.getThumb() + "\"" );

		// ContentID取得
		_log.info( "ContentsID = '" + option.getKeyID() + "'" );

		// デバッグオプション
		_debug = option.getDebug();
		if( _debug )
		{
			_log.info( "### debug option enabled ###" );
		}

		// サーバ情報設定
		ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(option);

		//------------------------------------------------------------
		// 入力ファイルの存在チェック
		//------------------------------------------------------------
		if( ! option.getThumb().exists() ) { throw new UploadException( "thumbnail file is not exists." ); }
		if( ! option.getThumb().isFile() ) { throw new UploadException( "opution -thumb is not a file path." ); }

		// サムネイルだけアップロード
		_log.info( "thumbnail uploading..." );
		// Unlike upload, no contents ID is derived, the thumbnail is not shrunk, and page
		// thumbnails and media data are left alone; the key ID from the options is used as is, so
		// it also needs at least two characters.
		uploadThumbnail( option.getThumb(), option.getKeyID(), "image/jpeg", serverInfo );
	}


	// コンテンツをアップロード
	public void uploadContent( File inputFile, String contentsID, String mimeType, ServerInfo serverInfo ) throws IOException, ServerResponseException, UploadHttpStatusException
	{
		// Key layout: ID 'ab123' gives '/' + urlencode('contents/ab/ab123'); an ID shorter than
		// two characters throws StringIndexOutOfBoundsException.
		String url = "/" + EncryptorUtil.urlencode("contents/" + contentsID.substring(0,2) + "/" + contentsID);

		S3Util.putWithRetry(inputFile, url, mimeType, serverInfo, true, null);
	}

	// サムネイルをアップロード
	private void uploadThumbnail( File inputFile, String contentsID, String mimeType, ServerInfo serverInfo ) throws IOException, ServerResponseException, UploadHttpStatusException
	{
		// Same layout as uploadContent with '_thumb' appended, e.g. 'contents/ab/ab123_thumb', so
		// the thumbnail sits beside the content object rather than under it.
		String url = "/" + EncryptorUtil.urlencode("contents/" + contentsID.substring(0,2) + "/" + contentsID + "_thumb");

		S3Util.putWithRetry(inputFile, url, mimeType, serverInfo, true, null);
	}

	// 各ページのサムネイルをアップロード
	private void updateThumbnailOfAllPages( File dir, String contentsID, String mimeType, ServerInfo serverInfo ) throws IOException, ServerResponseException, UploadHttpStatusException
	{
		// A missing directory is not an error; nothing is uploaded or deleted.
		if( dir == null || ! dir.exists() ) return;

		File[] thumbFiles = dir.listFiles();
		for( int i = 0 ; i < thumbFiles.length ; i++ )
		{
			// The page ID is the file name without its extension, e.g. 'p001.jpg' gives the key
			// 'contents/ab/ab123/p001'.
			String pageID = FileUtil.removeFileExtension( thumbFiles[i].getName() );

			String url = "/contents/" + contentsID.substring(0,2) + "/" + contentsID + "/" + pageID;
			url = "/" + EncryptorUtil.urlencode(url.substring(1)); // keep the leading "/" unencoded, as uploadContent does

			// Page thumbnails pass false and the ALL_PAGE_THUMBS type, whereas the other uploads
			// in this class pass true and null.
			S3Util.putWithRetry(thumbFiles[i], url, mimeType, serverInfo, false, GetAwsInfoType.ALL_PAGE_THUMBS);
		}
		// Deletion happens only after the loop ends; if any upload throws, the directory and its
		// files remain.
		FileUtil.deleteDirectory( dir, true );
	}

	private void uploadMediaData( File inputFile, String contentsID, String mimeType, ServerInfo serverInfo ) throws IOException, ServerResponseException, UploadHttpStatusException
	{
		// The '_data' suffix puts the media data beside the content, e.g.
		// 'contents/ab/ab123_data'.
		String url = "/" + EncryptorUtil.urlencode("contents/" + contentsID.substring(0,2) + "/" + contentsID + "_data");

		S3Util.putWithRetry(inputFile, url, mimeType, serverInfo, true, null);
	}

	private void uploadAllFiles(File contentsDir, String contentsID, ServerInfo serverInfo ) throws IOException, ServerResponseException, UploadHttpStatusException
	{
		//------------------------------------------------------------
		// フォルダ以下のファイル一覧を取得
		//------------------------------------------------------------
		List fileList = FileUtil.getFilenameList( contentsDir, null, true );
		// The relative list is built from fileList, and the loop reads both lists by the same
		// index, so their orders must match.
		List relFileList = FileUtil.getRelativeFileNameList( contentsDir, fileList );

		//------------------------------------------------------------
		// ファイルをアップロード（暗号化しない）
		//------------------------------------------------------------
		for( int i = 0 ; i < relFileList.size(); i++ )
		{
			_log.info( "upload: " + (i + 1) + " / " + relFileList.size() );

			File file = (File)fileList.get(i);
			String filename = (String)relFileList.get(i);
			// The regex matches one backslash, turning a Windows relative path such as
			// OEBPS\img\a.png into OEBPS/img/a.png for the key.
			filename = filename.replaceAll( "\\\\", "/" );

			// アップロード
			String url = "/" + EncryptorUtil.urlencode("contents/" + contentsID.substring(0,2) + "/" + contentsID + "/" + filename);

			// Each extracted file keeps its relative path under the contents folder, e.g.
			// 'contents/ab/ab123/OEBPS/img/a.png', with a MIME type picked from its extension.
			S3Util.putWithRetry(file, url, getMimeType(file), serverInfo, true, null);
		}
	}

	// ファイルの拡張子よりMIME-TYPEを取得
	private String getMimeType(File file)
	{
		// Fallback for any extension not listed below.
		String ret = "application/octet-stream";

		String ext = FileUtil.getFileExtension(file.getAbsolutePath());
		// Extensions are compared with their leading dot and without regard to case, so
		// 'Cover.JPG' maps to image/jpeg and 'a.htm' falls back to application/octet-stream.
		if( ext.compareToIgnoreCase(".css") == 0 )
		{
			ret = "text/css";
		}
		else if( ext.compareToIgnoreCase(".jpg") == 0 || ext.compareToIgnoreCase(".jpeg") == 0 )
		{
			ret = "image/jpeg";
		}
		else if( ext.compareToIgnoreCase(".js") == 0 )
		{
			ret = "application/x-javascript";
		}
		else if( ext.compareToIgnoreCase(".ncx") == 0 )
		{
			ret = "application/x-dtbncx+xml";
		}
		else if( ext.compareToIgnoreCase(".opf") == 0 )
		{
			ret = "application/oebps-package+xml";
		}
		else if( ext.compareToIgnoreCase(".otf") == 0 )
		{
			ret = "application/x-font-otf";
		}
		else if( ext.compareToIgnoreCase(".png") == 0 )
		{
			ret = "image/png";
		}
		else if( ext.compareToIgnoreCase(".tif") == 0 || ext.compareToIgnoreCase(".tiff") == 0 )
		{
			ret = "image/tiff";
		}
		else if( ext.compareToIgnoreCase(".ttf") == 0 )
		{
			ret = "application/x-font-ttf";
		}
		else if( ext.compareToIgnoreCase(".xhtml") == 0 )
		{
			ret = "application/xhtml+xml";
		}
		else if( ext.compareToIgnoreCase(".xml") == 0 )
		{
			ret = "text/xml";
		}

		return ret;
	}
}
