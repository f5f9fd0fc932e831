package net.calmera.bookend.search.elasticsearch;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * AWS Signature Version 4 でリクエストに署名し, 付与するヘッダを作る (サービス名 es)
 */
public class AWSV4Auth {

	private static final String SERVICE = "es";
	private static final String ALGORITHM = "AWS4-HMAC-SHA256";

	public static Header[] createHeaderArray(String host, String region, String accessKey, String secretKey,
			String method, String path, TreeMap<String, String> params, String body) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return createHeaderArray(host, region, accessKey, secretKey, method, path, params, body, fmt.format(new Date()));
	}

	static Header[] createHeaderArray(String host, String region, String accessKey, String secretKey,
			String method, String path, TreeMap<String, String> params, String body, String amzDate) {
		try {
			String date = amzDate.substring(0, 8);
			String payloadHash = hex(sha256(body == null ? "" : body));
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (query.length() > 0) query.append('&');
					query.append(encode(e.getKey())).append('=').append(encode(e.getValue() == null ? "" : e.getValue()));
				}
			}
			StringBuilder uri = new StringBuilder();
			for (String seg : (path == null || path.isEmpty() ? "/" : path).split("/", -1)) {
				if (uri.length() > 0 || seg.isEmpty()) uri.append(uri.length() == 0 && seg.isEmpty() ? "" : "/");
				uri.append(encode(seg));
			}
			String canonicalUri = uri.length() == 0 ? "/" : uri.toString();
			if (!canonicalUri.startsWith("/")) canonicalUri = "/" + canonicalUri;
			String signedHeaders = "host;x-amz-content-sha256;x-amz-date";
			String canonicalRequest = method.toUpperCase() + "\n" + canonicalUri + "\n" + query + "\n"
					+ "host:" + host + "\n" + "x-amz-content-sha256:" + payloadHash + "\n" + "x-amz-date:" + amzDate + "\n\n"
					+ signedHeaders + "\n" + payloadHash;
			String scope = date + "/" + region + "/" + SERVICE + "/aws4_request";
			String stringToSign = ALGORITHM + "\n" + amzDate + "\n" + scope + "\n" + hex(sha256(canonicalRequest));
			byte[] key = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), date);
			key = hmac(key, region);
			key = hmac(key, SERVICE);
			key = hmac(key, "aws4_request");
			String signature = hex(hmac(key, stringToSign));
			String authorization = ALGORITHM + " Credential=" + accessKey + "/" + scope + ", SignedHeaders=" + signedHeaders
					+ ", Signature=" + signature;
			return new Header[] {
					new BasicHeader("x-amz-date", amzDate),
					new BasicHeader("x-amz-content-sha256", payloadHash),
					new BasicHeader("Authorization", authorization) };
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static byte[] sha256(String s) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] hmac(byte[] key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
