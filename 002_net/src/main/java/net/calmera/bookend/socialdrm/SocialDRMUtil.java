package net.calmera.bookend.socialdrm;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfEncryption;
import com.lowagie.text.pdf.PdfInternalAccess;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.DataFormatException;

import net.calmera.bookend.AWSAuthConnection;
import net.calmera.bookend.EncryptorUtil;
import net.calmera.bookend.data.AwsInfo;
import net.calmera.bookend.data.GetAwsInfoType;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.server.BookendHttpClient;
import net.calmera.bookend.socialdrm.pdf.DecryptParam;
import net.calmera.bookend.socialdrm.pdf.PDFUtil;
import net.telvirio.Deflate;
import net.telvirio.exception.ServerResponseException;
import net.telvirio.util.ByteUtil;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SocialDRMUtil
{
	private static Logger _log = LogManager.getLogger(SocialDRMUtil.class);

	/**
	 * Hex text used to locate embedded data inside a string. It must stay in step with the header
	 * bytes written by createInvisibleData.
	 */
	private static final String HEADER_HEX = "2adc917f";
	
	/**
	 * 指定回数繰り返された文字列を取得する。
	 * 
	 * @param str 繰り返す文字列
	 * @param count 繰り返す回数
	 * @return 指定回数繰り返した文字列。
	 */
	public static String getConsecutiveString(String str, int count)
	{
		// A count of zero or less gives an empty string.
		StringBuffer sb = new StringBuffer();
		
		for(int ii = 0; ii < count; ii ++)
		{
			sb.append(str);
		}
		
		return sb.toString();
	}
	
	/**
	 * invisible data を生成する。
	 * 
	 * invisible data のデータ構造：
	 *   <4byte ヘッダ><圧縮された以下のデータ>
	 *     <日時文字列>,<データのタグ>,<データ>
	 * @param tag invisible data のタグ
	 * @param data グローバルデータ
	 * @return invisible data
	 * @throws IOException
	 */
	public static byte[] createInvisibleData(String tag, byte[] data) throws IOException
	{
		ByteArrayOutputStream baosTemp = new ByteArrayOutputStream();
		// These getBytes() calls use the platform default charset, while decodeInvisibleData reads
		// UTF-8. A non-ASCII tag round-trips only when the default is UTF-8.
		baosTemp.write(SocialDRMUtil.getDateString().getBytes());
		baosTemp.write(",".getBytes());
		baosTemp.write(tag.getBytes());
		baosTemp.write(",".getBytes());
		baosTemp.write(data);
	
		byte[] dataOrigin = baosTemp.toByteArray();
		byte[] dataZipped = Deflate.deflate(dataOrigin, 1024);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The header is written uncompressed ahead of the deflated body. decodeInvisibleData skips
		// exactly 4 bytes, so the header length must stay 4.
		baos.write(Const.INVISIBLE_DATA_HEADER);
		baos.write(dataZipped);

		return baos.toByteArray();
	}

	/**
	 * UTC の現在時刻を取得する。
	 * 
	 * @return UTC 現在時刻。(format = "yyyy/MM/dd HH:mm:ss")
	 */
	public static String getDateString()
	{
		// A new SimpleDateFormat is built on each call, and the time is always UTC whatever the
		// default zone is. HH is 24-hour and every field is zero-padded.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(cal.getTimeZone());
		
		return sdf.format(cal.getTime());
	}
	
	/**
	 * social key からオリジナルファイルの S3 の path を取得する。
	 * 
	 * @param socialKey social key
	 * @return オリジナルファイルの S3 の path
	 */
	public static String getS3path(String socialKey)
	{
		/*
		 * /SOCIALKEY/org
		 */
		return "/" + socialKey + "/org";
	}
	
	/**
	 * SocialDRMContentType から各コンテンツファイルタイプの mime type を取得する。
	 * 
	 * @param contentType コンテントタイプ
	 * @return contentType に対応する各コンテンツファイルタイプの mime type。
	 * 
	 * @throws IllegalArgumentException 未知のコンテントタイプが指定された場合。
	 */
	public static String getMimeType(SocialDRMContentType contentType)
	{
		return EncryptorUtil.getFileMimeType(socialDRMContentTypeToContentFileType(contentType));
	}

	/**
	 * SocialDRMContentType からコンテンツファイルタイプに変換する。
	 * 
	 * @param contentType コンテントタイプ
	 * @return コンテンツファイルタイプ
	 * @throws IllegalArgumentException 未知のコンテントタイプが指定された場合。
	 */
	public static int socialDRMContentTypeToContentFileType(SocialDRMContentType contentType)
	{
		int contentFileType = 0;
		// A null contentType makes the switch throw NullPointerException before reaching default.
		switch(contentType)
		{
			case ZIP:
				// These codes are passed to EncryptorUtil.getFileMimeType; keep them matching what
				// it expects.
				contentFileType = 104;
				break;
			case MP3:
				contentFileType = 105;
				break;
			case PDF:
				contentFileType = 1;
				break;
			case EPUB:
				contentFileType = 6;
				break;
			case JPEG:
				contentFileType = 106;
				break;
			case PNG:
				contentFileType = 107;
				break;
			default:
				throw new IllegalArgumentException("unknown content type: " + contentType);
		}
		
		return contentFileType;
	}
	
	/**
	 * Social DRM の invisible data のヘッダをチェックする。
	 * 
	 * @param data invisible data
	 * @return true: invisible data のヘッダ。
	 * 		   false: invisible data のヘッダではない。
	 */
	public static boolean checkInvisibleDataHeader(byte[] data)
	{
		if(ByteUtil.compareByteArray(data, 0, Const.INVISIBLE_DATA_HEADER, 0, 0x4))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Social DRM の invisible data をデコードする。
	 * 
	 * @param data invisible data。<br>
	 * フォーマット：<4byte ヘッダ> + <Deflate 圧縮された以下のデータ>
	 *     <日時文字列> + "," + <タグ> + "," + <グローバルデータ>
	 * @return デコードされた invisible data
	 * @throws IOException ストリームのエラーが発生した場合。
	 * @throws DataFormatException 無効な Deflate データが含まれる場合。 
	 */
	public static String decodeInvisibleData(byte[] data) throws IOException, DataFormatException
	{
		if(!checkInvisibleDataHeader(data))
		{
			// Data without the header yields "" rather than an exception.
			return "";
		}
		
		// Deflate のデータを解凍する。
		byte[] buf = Deflate.inflate(Arrays.copyOfRange(data, 4, data.length), 1024);
		String embedData = new String(buf, "UTF-8");
		
		return embedData;
	}

	/**
	 * 文字列から invisible data を抜き取る
	 * 
	 * @param str 文字列
	 * @return invisible data
	 */
	public static byte[] getEmbeddedDataFromString(String str)
	{
		// Returns null when the header hex is absent.
		int index = str.indexOf(HEADER_HEX);
		if(index < 0)
		{
			return null;
		}
		
		// 次のスペースを探し、見つかった場合はその位置までを invisible データとする。
		int nextIndex = str.indexOf(" ", index + HEADER_HEX.length());
		if(nextIndex < 0)
		{
			nextIndex = str.length();
		}
		
		// The header hex is kept at the start, so the decoded bytes begin with the header, as
		// decodeInvisibleData requires. The data runs to the next space or to the end of the
		// string.
		return Utility.base16dec(str.substring(index, nextIndex));
	}
	
	/**
	 * S3 への URL Connection を取得する。
	 * 
	 * @param encryptor_info Server へ接続する情報
	 * @param socialKey social key
	 * @param contentType コンテンツタイプ
	 * @return S3 への URL Connection
	 * @throws IOException
	 * @throws ServerResponseException
	 */
	public static HttpURLConnection openS3Connection(ServerInfo encryptor_info, String socialKey, SocialDRMContentType contentType)
		throws IOException, ServerResponseException
	{
		// S3 へ接続する情報を取得する
		String path = SocialDRMUtil.getS3path(socialKey);
		String mimeType = SocialDRMUtil.getMimeType(contentType);
		AwsInfo awsInfo = BookendHttpClient.getAwsInfo(
				encryptor_info, "GET", path, mimeType, null, GetAwsInfoType.SOCIAL_DRM);

		// S3 へ接続する
		AWSAuthConnection conn = new AWSAuthConnection(true, null, 0);
		return conn.get(awsInfo, path, mimeType, null);
	}

	/**
	 * コンテンツファイルを S3 からダウンロードする。
	 * 
	 * @param encryptor_info Server へ接続する情報
	 * @param socialKey social key
	 * @param contentType コンテンツタイプ
	 * @param outputFile ダウンロードしたファイルを保存するファイル
	 * 
	 * @throws IOException
	 * @throws ServerResponseException  Server から不正な Response が返ってきた場合。
	 */
	public static void downloadContent(ServerInfo encryptor_info, String socialKey, SocialDRMContentType contentType, File outputFile)
		throws IOException, ServerResponseException
	{
		InputStream is = null;
		OutputStream os = null;
		try
		{
			HttpURLConnection conn = openS3Connection(encryptor_info, socialKey, contentType);
			// Only logged. It is -1 when the server sends no length.
			int len = conn.getContentLength();
			_log.info("url = " + conn.getURL());
			_log.debug("contentLength = " + len);
			
			os = new BufferedOutputStream(new FileOutputStream(outputFile));
			is = new BufferedInputStream(
					new LogInputStream(conn.getInputStream(), conn.getContentLength()));
			Utility.copyStream(is, os, 4096);
		}
		finally
		{
			if(is != null)
			{
				is.close();
			}
			if(os != null)
			{
				os.close();
			}
		}
	}

	/**
	 * 渡されたオブジェクトにパスワードを設定する。
	 * オーナーパスワードにはランダムなデータを使用する。
	 * 
	 * @param stamper stamper
	 * @param copy_permission allow text copy. 1:allow, 0:not allow.
	 * @param edit_permission allow edit. 1:allow, 0:not allow.
	 * @param print_permission allow print. 1:allow, 0:not allow.
	 * @return decrypt parameter of this PDF.
	 * @throws DocumentException
	 */
	public static DecryptParam setPassword(PdfStamper stamper, 
			int copy_permission, int edit_permission, int print_permission) throws DocumentException
	{
		// The user password is null, so the PDF opens without one. The owner password is 32 random
		// bytes that are never returned, so permissions can only be lifted with the keys captured
		// below.
		stamper.setEncryption(
				// ユーザー パスワード
				null, 
				Utility.genRandomData(32), 
				PDFUtil.getPDFWriterPermissionValue(copy_permission, edit_permission, print_permission), 
				PdfWriter.STANDARD_ENCRYPTION_128);

		DecryptParam decryptParam = new DecryptParam();
		// Read back after setEncryption because the keys, permissions and document ID are produced
		// by it. These values are what process_param stores.
		PdfEncryption enc = PdfInternalAccess.getEncryption(stamper.getWriter());
		decryptParam.setCryptMode(enc.getCryptoMode());
		decryptParam.setUserKey(PdfInternalAccess.getUserKey(enc));
		decryptParam.setOwnerKey(PdfInternalAccess.getOwnerKey(enc));
		decryptParam.setPermission(PdfInternalAccess.getPermissions(enc));
		decryptParam.setDocumentId(PdfInternalAccess.getDocumentID(enc));
		
		return decryptParam;
	}
}
