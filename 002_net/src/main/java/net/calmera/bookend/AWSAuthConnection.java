package net.calmera.bookend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import net.calmera.bookend.data.AwsInfo;
import net.telvirio.util.StringUtil;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to connect to AWS. There are methods for using the AWS API
 * including: get, put and delete.
 */
public class AWSAuthConnection {

	private static Logger _log = LogManager.getLogger(AWSAuthConnection.class);

	public static final int SECURE_PORT = 443;
	public static final int INSECURE_PORT = 80;

	private boolean isSecure;
	private int port;

	private String proxyHost;
	private int proxyPort;

	private String proxyUsername;
	private String proxyPassword;

	/**
	 * The port follows the scheme: 443 when secure, 80 otherwise.
	 */
	public AWSAuthConnection(boolean isSecure, String proxyHost, int proxyPort) {
		this(isSecure, (isSecure ? SECURE_PORT : INSECURE_PORT), proxyHost,
				proxyPort);
	}

	public AWSAuthConnection(boolean isSecure, int port, String proxyHost,
			int proxyPort) {
		this.isSecure = isSecure;
		this.port = port;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	public void setProxyAuth(String proxyUsername, String proxyPassword) {
		this.proxyUsername = proxyUsername;
		this.proxyPassword = proxyPassword;
	}

	/**
	 * Performs a HTTP GET request to AWS on the connection.
	 * 
	 * @param awsInfo
	 *            the AWS connection information.
	 * @param resourceId
	 *            the resource path in the bucket.
	 * @param eTagValue
	 *            the value sent as the Content-Type header.
	 * @param headers
	 *            headers to send in the request.
	 * @return the HttpURLConnection from which information about the response
	 *         can be retrieved.
	 * @exception MalformedURLException
	 * @exception IOException
	 */
	public HttpURLConnection get(AwsInfo awsInfo, String resourceId,
			String eTagValue, Map headers) throws MalformedURLException,
			IOException {
		return makeRequest("GET", awsInfo, resourceId, eTagValue, headers);
	}

	public HttpURLConnection put(AwsInfo awsInfo, String resourceId,
			InputStream is, String eTagValue, Map headers, int bufferSize)
			throws MalformedURLException, IOException {
		HttpURLConnection putRequest = makeRequest("PUT", awsInfo, resourceId,
				eTagValue, headers);
		putRequest.setDoOutput(true);
		// The declared body length comes from is.available(), so the stream must report its whole
		// remaining size up front. HttpURLConnection rejects a body whose length differs from the
		// declared one.
		putRequest.setFixedLengthStreamingMode(is.available());
		OutputStream os = putRequest.getOutputStream();

		byte[] buffer = new byte[bufferSize];
		int bytesRead;
		// total is read before the loop; an empty stream returns -1 on the first read, so no
		// percentage is ever computed.
		int total = is.available();
		int progress = 0;
		int percent = 0;
		int next_percent = 1;
		// log the progress every 10 percent
		while ((bytesRead = is.read(buffer, 0, bufferSize)) != -1) {
			progress += bytesRead;
			// Example: 5,000 of 20,000 bytes gives round(0.25 * 100) = 25.
			percent = Math.round((progress / (float) total) * 100);
			// next_percent holds the next ten-percent band to log, so each band is logged at most
			// once. At 37 percent it logs and sets next_percent to 4, so nothing more is logged
			// until 40. A chunk that jumps several bands logs only once.
			if (percent / 10 >= next_percent) {
				next_percent = (percent / 10) + 1;
				_log.info("upload: " + percent + "% (" + progress + "/" + total
						+ ")");
			}
			os.write(buffer, 0, bytesRead);
		}
		// The stream is flushed but not closed here; the caller reads the response from the
		// returned connection.
		os.flush();

		return putRequest;
	}

	/**
	 * Performs a HTTP DELETE request to AWS on the connection.
	 * 
	 * @param awsInfo
	 *            the AWS connection information.
	 * @param resourceId
	 *            the resource path in the bucket.
	 * @param eTagValue
	 *            the value sent as the Content-Type header.
	 * @param headers
	 *            headers to add to the request.
	 * @return the HttpURLConnection from which information about the response
	 *         can be retrieved.
	 */
	public HttpURLConnection delete(AwsInfo awsInfo, String resourceId,
			String eTagValue, Map headers) throws MalformedURLException,
			IOException {
		return makeRequest("DELETE", awsInfo, resourceId, eTagValue, headers);
	}

	/**
	 * Performs a HTTP request to AWS on the connection.
	 * 
	 * @param httpMethod
	 *            the method to perform.
	 * @param awsInfo
	 *            the AWS connection information.
	 * @param resourceId
	 *            the resource path in the bucket.
	 * @param eTagValue
	 *            the value sent as the Content-Type header.
	 * @param headers
	 *            headers to add to the request.
	 * @return the HttpURLConnection from which information about the response
	 *         can be retrieved.
	 */
	private HttpURLConnection makeRequest(String httpMethod,
			AwsInfo awsInfo, String resourceId, String eTagValue, Map headers)
			throws MalformedURLException, IOException {

		URL url = getURL(isSecure, awsInfo, port, resourceId);

		HttpURLConnection con = null;
		if (proxyHost != null && proxyHost.length() != 0) {
			// The socket is used only to get the proxy's resolved address for the Proxy object.
			Socket s = new Socket(this.proxyHost, this.proxyPort);
			Proxy proxy = new Proxy(Proxy.Type.HTTP, s.getRemoteSocketAddress());
			s.close();
			con = (HttpURLConnection) url.openConnection(proxy);
		} else
			con = (HttpURLConnection) url.openConnection();

		// Proxy Authentication
		if (this.proxyUsername != null && this.proxyPassword != null) {
			String encodedPwd;
			encodedPwd = new String(Utility.base64enc((new String(
					this.proxyUsername + ":" + this.proxyPassword)).getBytes()));
			con.setRequestProperty("Proxy-Authorization", "Basic " + encodedPwd);
		}

		// The method must be set before anything connects; HttpURLConnection refuses it
		// afterwards.
		con.setRequestMethod(httpMethod);

		if (!StringUtil.isEmpty(awsInfo.getDate()))
			con.setRequestProperty("Date", awsInfo.getDate());
		if (!StringUtil.isEmpty(eTagValue))
			con.setRequestProperty("Content-Type", eTagValue);
		// The signature header is sent only when both the access ID and the HMAC are present, in
		// the form "AWS id:hmac".
		if (!StringUtil.isEmpty(awsInfo.getAccessID())
				&& !StringUtil.isEmpty(awsInfo.getHMAC()))
			con.setRequestProperty("Authorization", "AWS "
					+ awsInfo.getAccessID() + ":" + awsInfo.getHMAC());

		// Caller headers are added last with addRequestProperty, so a key already set above gets
		// an extra value rather than replacing it.
		if (headers != null)
			addHeaders(con, headers);

		return con;
	}

	/**
	 * Adds the entries in the headers Map to the request as headers.
	 * 
	 * @param request
	 *            the HttpURLConnection to which add the headers.
	 * @param headers
	 *            headers to add to the request.
	 */
	private void addHeaders(HttpURLConnection request, Map headers) {
		if (headers != null) {
			Iterator iter = headers.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				request.addRequestProperty(key, (String) headers.get(key));
			}
		}
	}

	/**
	 * Gets the URL for requesting the resource from the bucket indicated.
	 * 
	 * @param isSecure
	 *            whether the connection should be made via https or not.
	 * @param awsInfo
	 *            the AWS connection information.
	 * @param port
	 *            the port on which the connection should be made.
	 * @param resourceId
	 *            the resource path in the bucket.
	 * @return the URL to request the resource.
	 */
	public URL getURL(boolean isSecure, AwsInfo awsInfo, int port,
			String resourceId) throws MalformedURLException {
		String server = null;

		server = getServer(awsInfo.getS3Host(), awsInfo.getBucketName());
		// resourceId is used as the URL path, so it should begin with "/".
		return new URL(isSecure ? "https" : "http", server, port, resourceId);
	}

	/**
	 * Returns the server to connect to for transactions with the specified
	 * bucket.
	 * 
	 * @param s3Host
	 *            the S3 host name.
	 * @param bucketName
	 *            the name of the bucket involved in the transaction.
	 * @return the server to connect to.
	 */
	public String getServer(String s3Host, String bucketName) {
		// Virtual-host style: bucket "books" on host "s3.example.com" gives
		// "books.s3.example.com".
		return bucketName + "." + s3Host;
	}

}
