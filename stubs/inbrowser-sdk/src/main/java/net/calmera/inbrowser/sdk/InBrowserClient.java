// Stand-in for the in-browser converter SDK client: renders the input PDF's pages with PDFBox as PNG images into
// <outputDir>/<fileId>/, where fileId is the id the in-browser server (bookend.inbrowser.server in ConfigProperties)
// gives the file when the client, signed in with its e-mail and password, registers it there.
package net.calmera.inbrowser.sdk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import net.calmera.inbrowser.sdk.converter.model.ConverterOption;

public class InBrowserClient {
	public static class ConvertResult {
		private final String fileId;
		public ConvertResult(String fileId) { this.fileId = fileId; }
		public String getFileId() { return fileId; }
	}

	private final String email;
	private final String password;

	public InBrowserClient(String email, String password) {
		if (email == null || email.isEmpty() || password == null) throw new IllegalArgumentException("email and password are required");
		this.email = email;
		this.password = password;
	}

	public ConvertResult convert(ConverterOption option) throws IOException {
		File input = new File(option.getInputFile());
		if (!input.isFile()) throw new IOException("input file not found: " + input);
		try (PDDocument doc = PDDocument.load(input)) {
			String token = field(post("Login", "email_address", email, "password", password), "access_token");
			String fileId = field(post("RegisterContent", "access_token", token, "file_name", input.getName()), "file_id");
			post("Logout", "access_token", token);
			File dir = new File(option.getOutputDir(), fileId);
			dir.mkdirs();
			PDFRenderer renderer = new PDFRenderer(doc);
			for (int i = 0; i < doc.getNumberOfPages(); i++) {
				ImageIO.write(renderer.renderImageWithDPI(i, 100), "png", new File(dir, (i + 1) + ".png"));
			}
			return new ConvertResult(fileId);
		}
	}

	/** Posts the name/value pairs as a form to the server's API and returns its JSON answer, which must have status_code 200. */
	private static String post(String api, String... params) throws IOException {
		Properties config = ConfigProperties.getInstance().getConfig();
		String proxyHost = config.getProperty("proxy.host");
		Proxy proxy = proxyHost == null ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(config.getProperty("proxy.port"))));
		HttpURLConnection con = (HttpURLConnection) new URL(config.getProperty("bookend.inbrowser.server") + "api/v1.0/" + api).openConnection(proxy);
		if (config.getProperty("proxy.user") != null) {
			String auth = config.getProperty("proxy.user") + ":" + config.getProperty("proxy.pass");
			con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
		}
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = con.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = con.getInputStream()) {
			String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (!json.contains("\"status_code\":200")) throw new IOException(api + " failed: " + json);
			return json;
		}
	}

	private static String field(String json, String name) throws IOException {
		Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
		if (!m.find()) throw new IOException("no " + name + " in " + json);
		return m.group(1);
	}
}
