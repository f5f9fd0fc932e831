package net.calmera.bookend.decrypt;

import java.io.File;

import net.calmera.bookend.ContentsID;
import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.data.GetOwnerContentKeyGetResponse;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.office.EncryptedOfficeUtil;
import net.calmera.bookend.server.BookendHttpClient;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 暗号化済みコンテンツ(KRPDF/KRPDFX/暗号化Office文書)を復号するクラス。
 * コンテンツの暗号化鍵はコンテンツIDをもとにサーバから取得する。
 */
public class Decryptor {

	private static Logger _log = LogManager.getLogger(Decryptor.class);

	public ContentsInfo process(EncryptorOption option) throws Exception {
		File input = option.getInput();
		File output = option.getOutput();
		int fileType = option.getFileType();
		_log.info("input = \"" + input.getAbsolutePath() + "\"");
		_log.info("output = \"" + output.getAbsolutePath() + "\"");

		String contentsID = ContentsID.getContentsID(fileType, input);
		_log.info("contentsId = " + contentsID);
		ServerInfo serverInfo = EncryptorUtil.createServerInfoFromEncryptorOption(option);
		GetOwnerContentKeyGetResponse res = BookendHttpClient.getOwnerContentKeyGet(serverInfo, contentsID);
		// The key is the hex key issued by GenerateKey; its first 32 bytes are the content key.
		byte[] key = Utility.base16dec(res.getEncryptionKey().substring(0, 64));

		int outType = decrypt(input, output, fileType, key);

		ContentsInfo info = new ContentsInfo();
		info.set_contentsID(contentsID);
		info.set_fileType(outType);
		info.set_filePath(output.getAbsolutePath());
		info.set_fileSize(output.length());
		info.set_originalFileName(input.getName());
		return info;
	}

	/**
	 * 鍵を指定して復号する。
	 * @return 復号後のファイルタイプ
	 */
	public static int decrypt(File input, File output, int fileType, byte[] key) throws Exception {
		switch (fileType) {
		case ContentsFileType.TYPE_KRPDF:
			// KRPDF: 鍵はユーザーパスワード。JavaScriptと認証用フォームも削除する
			KRPDFDecryptorUtil.removeSecurity(input, output, key, 2);
			return ContentsFileType.TYPE_PDF;
		case ContentsFileType.TYPE_KRPDFX:
			// KRPDFX: 鍵はオーナーパスワード
			new KRPDFXDecryptor().decrypt(input, output, key);
			return ContentsFileType.TYPE_PDF;
		case ContentsFileType.TYPE_KRDOCX:
		case ContentsFileType.TYPE_KRXLSX:
		case ContentsFileType.TYPE_KRPPTX:
		case ContentsFileType.TYPE_KRXLSM:
			EncryptedOfficeUtil.getDecryptFile(input, fileType, key, output);
			return (fileType == ContentsFileType.TYPE_KRXLSM) ? ContentsFileType.TYPE_XLSM : fileType - 1;
		default:
			throw new IllegalArgumentException("file type=" + fileType + " is not supported.");
		}
	}
}
