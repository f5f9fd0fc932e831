/*
 * Repairs the server host stored in one content's metadata. It downloads the content named by the
 * option's key ID, decrypts the metadata and reduces the host to its bare form. Only if that
 * changes something is the metadata re-encrypted, written over the metadata part of an unzipped
 * copy, rezipped and uploaded under the same content ID. Each temporary file and the unzip
 * directory are removed in finally.
 */
package net.calmera.bookend.office;

import java.io.File;

import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.S3Util;
import net.calmera.bookend.Uploader;
import net.calmera.bookend.data.ServerInfo;
import net.telvirio.util.FileUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <b>FixMetaDataProcessor.java</b>
 * <ul>
 * <li>概要：暗号化済コンテンツのメタデータを修繕するクラス</li>
 * </ul>
 */
public class FixMetaDataProcessor {

	private static Logger _log = LogManager.getLogger(FixMetaDataProcessor.class);

	/**
	 * メタデータを修繕する
	 *
	 * @param option エンクリプタのオプション
	 */
	public static void process(EncryptorOption option) throws Exception {
		String contentsId = option.getKeyID();
		_log.info("contentsId = " + contentsId );
		// webApiへの接続情報を作成
		ServerInfo serviceInfo = EncryptorUtil.createServerInfoFromEncryptorOption(option);

		File contentsFile = File.createTempFile("_BE", null);
		File tmpFile = null;
		File unzipDir = null;
		File metadataFile = null;
		try {
			// コンテンツファイルをS3からダウンロードする
			int contentType = S3Util.getBookendContent(serviceInfo, contentsId, contentsFile);

			// 書き換えたZIPファイルの出力先を作成する
			tmpFile = File.createTempFile("_BE", null);

			_log.info("get meta data.");
			MetaData data = EncryptedOfficeUtil.getMetaData(contentsFile, contentType);
			// Returning here still runs finally, so the downloaded file is removed when nothing
			// needs fixing.
			if (!fixMetaData(data)) {
				_log.info("## This conten has correct meta data. We don't need any fix.");
				return;
			}

			String encEnvData = EncryptedOfficeUtil.encryptMetadata(data);
			String s = EncryptedOfficeUtil.createBookendMetadataCustomXML(encEnvData);

			metadataFile = File.createTempFile("_BE", null);
			FileUtil.writeFileData(s.getBytes(), metadataFile, 4096);

			_log.info("unzip file.");
			unzipDir = OfficeFileEditor.unzipFile(contentsFile);

			_log.info("overwrite meta data file.");
			// ZIP展開したメタデータファイルのパス名を取得
			String paths = EncryptedOfficeUtil.getMetaDataFilePath(contentsFile, contentType);
			FileUtil.copy(metadataFile, new File(unzipDir, paths));

			_log.info("zip file.");
			// 書き換えたcustomXMLファイルをZIP化しZIPファイルを出力する
			OfficeFileEditor.zipFile(unzipDir, tmpFile);

			String mime = EncryptorUtil.getFileMimeType(contentType);
			Uploader uploader = new Uploader();
			uploader.uploadContent(tmpFile, contentsId, mime, serviceInfo);
		} finally {
			if (metadataFile != null) {
				metadataFile.delete();
			}

			if (unzipDir != null) {
				FileUtil.deleteDirectory(unzipDir, true);
			}

			if (contentsFile != null) {
				contentsFile.delete();
			}

			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
	}

	private static boolean fixMetaData(MetaData data) {
		boolean fixed = false;

		String host = data.get_bookendServerHost();

		int index = host.indexOf("://");
		if (index >= 0) {
			fixed = true;
			host = host.substring(index + 3);
		}

		index = host.indexOf("/");
		if (index >= 0) {
			fixed = true;
			host = host.substring(0, index);
		}

		// The host is set only when something was removed, and the return value tells process
		// whether to upload.
		if (fixed) {
			_log.info("fix: \"" + data.get_bookendServerHost() + "\" to \"" + host + "\"");
			data.set_bookendServerHost(host);
		}

		return fixed;
	}
}
