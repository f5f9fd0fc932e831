package net.calmera.bookend.socialdrm;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miritor.stubs.content.ContentServer;

import net.calmera.bookend.EncryptorMain;
import net.calmera.bookend.ServerTestBase;

/**
 * Social DRM commands. The storage GET/DELETE and sd-embed's inner step use https on port 443 without
 * proxy, so this class runs its own stand-in on 80 (storage PUT) and 443 (licence API and storage),
 * with a JVM hosts file (src/test/resources/s3local.hosts) for the bucket host names and a generated certificate the JVM trusts.
 */
class SocialDrmTest extends ServerTestBase {
	@TempDir
	static File dir;
	static File pdf, log;

	@BeforeAll
	static void start() throws Exception {
		File ks = new File(dir, "cs.p12");
		// read only before the first name lookup in this JVM: surefire's argLine should set it too
		if (System.getProperty("jdk.net.hosts.file") == null)
			System.setProperty("jdk.net.hosts.file", SocialDrmTest.class.getResource("/s3local.hosts").getPath());
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cs",
				"-keyalg", "RSA", "-dname", "CN=s3.local", "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(),
				"-storepass", "changeit", "-ext", "SAN=dns:bookend-socialdrm.s3.local,dns:bookend-contents.s3.local,ip:127.0.0.1")
				.inheritIO().start().waitFor());
		System.setProperty("javax.net.ssl.trustStore", ks.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance("PKIX");
		tmf.init(java.security.KeyStore.getInstance(ks, "changeit".toCharArray()));
		javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		javax.net.ssl.SSLContext.setDefault(ssl); // in case another test already made the default one
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		ContentServer.main(new String[] {"--port", "80", "--https-port", "443", "--keystore", ks.getPath(),
				"--owner", OWNER + ":" + OWNER_PW + ":" + APIKEY});
		log = new File(dir, "sd.log");
		pdf = pdf(new File(dir, "doc.pdf"), "Social page");
	}

	static Object sd(String cmd, String... rest) throws Throwable {
		return EncryptorMain.main2(cat(new String[] {"-cmd", cmd, "--license-server", "127.0.0.1:443", "--log-file", log.getPath()}, login(), rest));
	}

	static String init(File f) throws Throwable {
		String key = EncryptorMain.main2(cat(new String[] {"-cmd", "sd-init", "--license-server", "127.0.0.1:443", "-i", f.getPath()}, login()))
				.get_socialDRMInfo().getSocialKey();
		assertNotNull(key);
		return key;
	}

	static File image(String name) throws Exception {
		return image(new File(dir, name));
	}

	static File zip(String name, String... entries) throws Exception {
		return zip(new File(dir, name), entries);
	}

	String embedAndInfo(String key, String ext, String... more) throws Throwable {
		File out = new File(dir, key + "." + ext);
		sd("sd-embed", cat(new String[] {"--sd-social-key", key, "--sd-visible-data1", "VisUser42", "--sd-visible-data2", "C", "--sd-visible-data3", "F", "--sd-invisible-data1", "Hidden77", "-o", out.getPath()}, more));
		assertTrue(out.length() > 0);
		Files.writeString(log.toPath(), "");
		sd("sd-info", "-i", out.getPath());
		return Files.readString(log.toPath());
	}

	@Test
	void pdfInitEmbedInfoUpdateDelete() throws Throwable {
		String key = init(pdf);
		String info = embedAndInfo(key, "pdf", "--sd-invisible-data2", "Hidden88");
		// visible data comes back in full-width letters (PDFEmbedProcessor.convertString)
		assertTrue(info.matches("(?s).*Visible Data2  : \"\uFF23\".*Transparent Data1: \"Hidden77\".*") && info.matches("(?s).*Trailer: \"[^\"]*Hidden88\".*"), info);
		sd("sd-update", "--sd-social-key", key, "--sd-pdf-permission", "0,0,0");
		File out = new File(dir, "upd.pdf");
		sd("sd-embed", "--sd-social-key", key, "--sd-visible-data1", "V", "--sd-visible-data2", "C", "--sd-visible-data3", "F", "-o", out.getPath());
		try (PDDocument d = PDDocument.load(out)) {
			assertFalse(d.getCurrentAccessPermission().canPrint());
		}
		sd("sd-delete", "--sd-social-key", key);
		assertThrows(Throwable.class, () -> sd("sd-embed", "--sd-social-key", key, "-o", dir + "/gone.pdf"));
	}

	@Test
	void pdfWholePageWithoutTransparentData() throws Throwable {
		String key = EncryptorMain.main2(cat(new String[] {"-cmd", "sd-init", "--license-server", "127.0.0.1:443", "-i", pdf.getPath(), "--sd-pdf-type", "2"}, login()))
				.get_socialDRMInfo().getSocialKey();
		File out = new File(dir, "whole.pdf");
		sd("sd-embed", "--sd-social-key", key, "--sd-visible-data1", "VisUser42", "--sd-visible-data2", "C", "--sd-visible-data3", "F", "-o", out.getPath());
		Files.writeString(log.toPath(), "");
		sd("sd-info", "-i", out.getPath());
		String info = Files.readString(log.toPath());
		// visible data comes back in full-width letters (PDFEmbedProcessor.convertString)
		assertTrue(info.contains("Visible Data1  : \"\uFF36\uFF49\uFF53\uFF35\uFF53\uFF45\uFF52\uFF14\uFF12"), info);
	}

	@Test
	void mp3File() throws Throwable {
		assertTrue(embedAndInfo(init(mp3(new File(dir, "a.mp3"))), "mp3").contains("Hidden77"));
		// a comment declared ISO-8859-1 is shown as written
		File latin = new File(dir, "latin.mp3");
		byte[] audio = Files.readAllBytes(mp3(latin).toPath());
		byte[] comm = "\0eng\0caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) (10 + comm.length)});
		b.write(new byte[] {'C', 'O', 'M', 'M', 0, 0, 0, (byte) comm.length, 0, 0});
		b.write(comm);
		b.write(audio, 10 + audio[9], audio.length - 10 - audio[9]);
		Files.write(latin.toPath(), b.toByteArray());
		Files.writeString(log.toPath(), "");
		sd("sd-info", "-i", latin.getPath());
		String info = Files.readString(log.toPath());
		assertTrue(info.contains("Comment: \"caf\u00e9\""), info);
	}

	@Test
	void jpeg() throws Throwable {
		assertTrue(embedAndInfo(init(image("a.jpg")), "jpg").contains("Hidden77"));
		// narrower than "..." at the smallest font size
		File narrow = new File(dir, "narrow.jpg");
		ImageIO.write(new BufferedImage(4, 160, BufferedImage.TYPE_INT_RGB), "jpg", narrow);
		assertTrue(embedAndInfo(init(narrow), "jpg").contains("Hidden77"));
	}

	@Test
	void png() throws Throwable {
		// 48 px wide: the steganography copy runs over pixel rows, the first ending inside its fixed header
		File f = new File(dir, "a.png");
		ImageIO.write(new BufferedImage(48, 160, BufferedImage.TYPE_INT_RGB), "png", f);
		String info = embedAndInfo(init(f), "png");
		assertTrue(info.matches("(?s).*\\[Stegano Data\\]: [^\n]*Hidden77.*"), info);
	}

	@Test
	void epubAndZip() throws Throwable {
		init(book(new File(dir, "b.epub"), null));
		String key = init(zip("c.zip", "a.txt", "hello"));
		File out = new File(dir, "c-out.zip");
		sd("sd-embed", "--sd-social-key", key, "--sd-visible-data1", "VisUser42", "-o", out.getPath());
		assertTrue(out.length() > 0);
		// an epub inside a zip comes back whole
		File out2 = new File(dir, "e-out.zip");
		sd("sd-embed", "--sd-social-key", init(zip("e.zip", "d.epub", "epub data")), "--sd-visible-data1", "VisUser42", "-o", out2.getPath());
		try (ZipFile z = new ZipFile(out2)) {
			assertEquals("epub data", new String(z.getInputStream(z.getEntry("d.epub")).readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
