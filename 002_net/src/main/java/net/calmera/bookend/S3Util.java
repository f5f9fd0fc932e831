/*
 * Moves content files between local disk and Amazon S3 through AWSAuthConnection. Before each
 * request, BookendHttpClient fetches from the bookend server the AwsInfo that authorizes it.
 * delete and put fetch that info per bucket and key. putWithRetry repeats put after any Throwable,
 * up to a configured count with a fixed sleep between tries. getBookendContent downloads a content
 * from a path built from its ID, picks the file type from the response Content-Type, then streams
 * the body into a file.
 */
package net.calmera.bookend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.TreeMap;

import net.calmera.bookend.data.AwsInfo;
import net.calmera.bookend.data.ContentsFileType;
import net.calmera.bookend.data.GetAwsInfoType;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.exception.UploadHttpStatusException;
import net.calmera.bookend.server.BookendHttpClient;
import net.calmera.bookend.socialdrm.LogInputStream;
import net.telvirio.exception.ServerResponseException;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Class to simplify amazon AWS access and contents data management.
 * </p>
 *
 */
public class S3Util {

	private static Logger _log = LogManager.getLogger(S3Util.class);

	/**
	 * Buffer size handed to conn.put for uploads: 1,048,576 bytes, which is 1 MiB.
	 */
	private static int UPLOAD_BUFF_SIZE = 1048576;

	public static void delete(ServerInfo server,
			String bucket, String key, GetAwsInfoType getType) throws Exception {

		AwsInfo ai = BookendHttpClient.getAwsInfo(server, "DELETE", bucket, key, null, getType);

		// Unlike put and getBookendContent, this connection is given no proxy host, port or
		// credentials from server.
		AWSAuthConnection conn = new AWSAuthConnection(true, null, 0);
		HttpURLConnection con = conn.delete(ai, bucket, key, null);

		_log.info("url = " + con.getURL());
		// Integer division keeps only the hundreds digit, so 204 gives 2 and passes, while 404
		// gives 4 and throws.
		int code = con.getResponseCode();
		// any non-2xx status is an error.
		if( code / 100 != 2 ) {
			throw new Exception("delete s3 content: " + code);
		}
	}

	public static void putWithRetry(File source,
			String bucket, String key, ServerInfo server, boolean public_read,
			GetAwsInfoType getType)
					throws IOException, ServerResponseException, UploadHttpStatusException {

		// number of failed attempts so far.
		int problemCount = 0;
		// get retry count in the configuration file.
		int tryMax = AppSetting.getInstance().networkRetryCount;
		// get retry sleep time from the configuration file.
		int sleepSec = AppSetting.getInstance().networkRetrySleep;

		// Each pass calls put once. With tryMax 3, put runs up to four times: three failures are
		// counted and slept on, and the fourth failure is rethrown. With tryMax 0, a single
		// failure is thrown at once.
		while( true ) {

			try {
				put( source, bucket, key, server, public_read, getType );
				break;

			} catch( Throwable e ) {
				if( problemCount>=tryMax ) {
					// Rethrowing the caught Throwable compiles because e is effectively final, so
					// only put's declared checked exceptions or unchecked throwables can escape.
					throw e; // retry limit exceeded.
				} else {
					problemCount++;

					_log.info("retry " + problemCount + " / " + tryMax + " caused by error : " + e.getMessage());
					// The seconds value is scaled by 1000, so a setting of 5 passes 5000 to
					// Utility.sleep.
					Utility.sleep(sleepSec*1000);
				}
			}
		}
	}

	public static void put(File source, String bucket, String key, ServerInfo server, boolean public_read,
			GetAwsInfoType getType)
					throws IOException, ServerResponseException, UploadHttpStatusException {

		// The same map goes to getAwsInfo and to conn.put, so both calls see the same optional ACL
		// header; TreeMap keeps the keys in sorted order.
		Map<String, String> headers = new TreeMap<String, String>();
		if( public_read ) {
			headers.put("x-amz-acl", "public-read");
		}
		
		AwsInfo ai = BookendHttpClient.getAwsInfo(server, "PUT", bucket, key, headers, getType);
		// The stream is opened before the try block, and the finally block closes it whether the
		// upload succeeds or throws.
		InputStream in = new FileInputStream(source.getPath());
		
		HttpURLConnection con = null;

		try {
			AWSAuthConnection conn = new AWSAuthConnection(false,
					server.get_proxyHost(), server.get_proxyPort());
			// An empty proxy user name skips proxy authentication. length() is called directly, so
			// the getter must return a non-null value.
			if( server.get_proxyUsername().length()>0 ) {
				conn.setProxyAuth(server.get_proxyUsername(), server.get_proxyPassword());
			}

			// ファイルのコンテンツをS3へPUT(アップロード)する
			_log.info("upload: " + key);
			con = conn.put(ai, bucket, in, key, headers, UPLOAD_BUFF_SIZE);

			_log.info("upload complete.");

			// HTTP Status not 200 is treated as error.
			int code = con.getResponseCode();
			// Only 200 counts as success here, which is stricter than the any-2xx test in delete.
			if( code != HttpURLConnection.HTTP_OK ) {
				
				// HTTP status: code : error message.
				String errMsg = "HTTP " + code + " : " + con.getResponseMessage(); 
				
				// add detail error message from server.
				InputStream errStream = con.getErrorStream();
				// HttpURLConnection returns null from getErrorStream when the server sent no error
				// body; the message then carries only the status line.
				if( errStream != null ) {

					ByteArrayOutputStream buff = new ByteArrayOutputStream();
					EncryptorUtil.copyStream(errStream, buff, 4096);
					errMsg += "\n" + buff.toString();
				}

				throw new UploadHttpStatusException( errMsg );
			}
			
		} finally {
			// The connection is released and the file stream closed on success, on a status error,
			// and on I/O failure alike.
			if( con != null ) {
				con.disconnect();
			}
			if( in != null ) {
				in.close();
			}
		}
	}

	/**
	 * <p>
	 * Get contents from amazon S3
	 * </p>
	 * 
	 * @param server server information
	 * @param contentsID contentsID
	 * @param destFile destination file path.
	 * @return file type
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws ServerResponseException
	 */
	public static int getBookendContent(ServerInfo server, String contentsID,
			File destFile) throws UnsupportedEncodingException, IOException, ServerResponseException {

		_log.info("download content from S3.");

		// Example: contentsID "ab1234" gives "/contents/ab/ab1234". An ID shorter than two
		// characters makes substring throw.
		final String path = "/contents/" + contentsID.substring(0, 2) + "/" + contentsID;
		AwsInfo ai = BookendHttpClient.getAwsInfo2(server, GetAwsInfoType.BOOKEND);

		// S3のコンテンツを取得
		AWSAuthConnection conn = new AWSAuthConnection(false,
				server.get_proxyHost(), server.get_proxyPort());
		if( server.get_proxyUsername().length()>0 ) {
			conn.setProxyAuth(server.get_proxyUsername(), server.get_proxyPassword());
		}

		HttpURLConnection con = conn.get(ai, path, null, null);

		int fileType;

		////////////////////////////////////////////////
		// Content-Type の値だけからファイルタイプの
		// 判定を行う.
		
		String contentsType = con.getHeaderField("Content-Type");
		// The match is exact apart from case, so a header carrying parameters after the media type
		// falls through to the exception.
		if( contentsType.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document") == 0 ) {
			fileType = ContentsFileType.TYPE_KRDOCX;
		} else if( contentsType.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") == 0 ) {
			fileType = ContentsFileType.TYPE_KRXLSX;
		} else if( contentsType.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation") == 0 ) {
			fileType = ContentsFileType.TYPE_KRPPTX;
		} else if( contentsType.compareToIgnoreCase("application/pdf") == 0 ) {
			fileType = ContentsFileType.TYPE_PDF;
		} else {
			// This is thrown before destFile is opened, so an unsupported type leaves no file
			// behind.
			throw new IllegalArgumentException("Content-Type: " + contentsType + " is not supported.");
		}

		// ダウンロード先ファイルへの書き込みストリームを開く.
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));
		BufferedInputStream s3_content_in = null;
		// completed becomes true only after the whole body has been copied; the finally block uses
		// it to decide whether to remove a partial file.
		boolean completed = false;
		try {
			s3_content_in = new BufferedInputStream(
				new LogInputStream(con.getInputStream(), con.getContentLength()));
			
			// S3からのコンテンツを保存する
			Utility.copyStream(s3_content_in, out, 4096);
			completed = true;
		} finally {
			try {
				if( s3_content_in != null ) {
					s3_content_in.close();
				}
			} finally {
				// out is closed even if closing the input throws, and only after that is a partly
				// written destFile deleted.
				out.close();
				if( !completed ) {
					destFile.delete();
				}
			}
		}

		return fileType;
	}

}
