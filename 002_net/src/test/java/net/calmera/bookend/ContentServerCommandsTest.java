package net.calmera.bookend;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.calmera.bookend.data.ContentsInfo;

/** Commands that use the content server, through EncryptorMain.main2 against the stand-in. */
class ContentServerCommandsTest extends ServerTestBase {

	@TempDir
	static File dir;

	static File pdf(String name, String text) throws Exception {
		return pdf(new File(dir, name), text);
	}

	static File zip(String name, String... entries) throws Exception {
		return zip(new File(dir, name), entries);
	}

	static final String CT = "<?xml version=\"1.0\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"><Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Override PartName=\"/%s\" ContentType=\"application/vnd.openxmlformats-officedocument.%s\"/></Types>";
	static final String RELS = "<?xml version=\"1.0\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"%s\"/></Relationships>";

	static File office(String ext) throws Exception {
		String part = ext.equals("docx") ? "word/document.xml" : ext.equals("xlsx") ? "xl/workbook.xml" : "ppt/presentation.xml";
		String type = ext.equals("docx") ? "wordprocessingml.document.main+xml" : ext.equals("xlsx") ? "spreadsheetml.sheet.main+xml" : "presentationml.presentation.main+xml";
		String body = ext.equals("docx")
				? "<?xml version=\"1.0\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:r><w:t>Hello secret DOCX</w:t></w:r></w:p></w:body></w:document>"
				: ext.equals("xlsx") ? "<?xml version=\"1.0\"?><workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheets/></workbook>"
				: "<?xml version=\"1.0\"?><p:presentation xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"/>";
		return zip("o." + ext, "[Content_Types].xml", String.format(CT, part, type), "_rels/.rels", String.format(RELS, part), part, body);
	}

	static File epub(String name) throws Exception {
		return book(new File(dir, name), null);
	}

	static File file(String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** Bytes stored under the contents ID (public-read objects, through the stand-in as proxy). */
	static byte[] stored(String id, String suffix) throws Exception {
		URL u = new URL("http://bookend-contents.s3.local/contents/" + id.substring(0, 2) + "/" + id + suffix);
		HttpURLConnection c = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port())));
		return c.getResponseCode() == 200 ? c.getInputStream().readAllBytes() : null;
	}

	static String contentsId(File out) throws Throwable {
		return EncryptorMain.main2(new String[] {"-cmd", "info", "-i", out.getPath()}).get_contentsID();
	}

	/** Encrypts with the given options; checks the output's contents ID, its upload and the list line. */
	static ContentsInfo encrypt(File in, String out, boolean upload, String... opts) throws Throwable {
		File o = new File(dir, out), list = new File(dir, "list-" + out + ".csv");
		ContentsInfo ci = EncryptorMain.main2(cat(new String[] {"-i", in.getPath(), "-o", o.getPath(), "--contents-list", list.getPath(),
				"--cover-base-image", jpg().getPath(), "--target-file", target().getPath()}, net(port()), opts, upload ? new String[0] : new String[] {"--no-upload"}));
		assertNotNull(ci.get_contentsID());
		assertEquals(ci.get_contentsID(), contentsId(o));
		assertTrue(Files.readString(list.toPath()).contains(ci.get_contentsID()));
		// EPUB types are stored unzipped, one object per entry
		assertEquals(upload, stored(ci.get_contentsID(), out.endsWith(".krepubb") ? "/mimetype" : "") != null);
		return ci;
	}

	static File jpg() throws Exception {
		File f = new File(dir, "cover.jpg");
		if (!f.exists()) javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 80, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	static File target() throws Exception {
		return file("target_file.txt", "i:.*\\.xhtml$\n".getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void encryptPdfBothEncTypes() throws Throwable {
		File in = pdf("p.pdf", "Hello secret PDF");
		encrypt(in, "p.krpdf", true, cat(login(), new String[] {"--enc-type", "1"}));
		encrypt(in, "p.krpdfx", false, cat(apikey(), new String[] {"--enc-type", "2"}));
	}

	@Test
	void encryptEpub() throws Throwable {
		encrypt(epub("e.epub"), "e.krepubb", true, cat(apikey(), new String[] {"--epub-enc-type", "KREPUBB_RC4_128"}));
		encrypt(epub("e2.epub"), "e2.krepub", false, login());
		// a target file with a one-character pattern line
		File target = file("target_short.txt", "i:.*\\.xhtml$\nx\n".getBytes(StandardCharsets.UTF_8));
		assertNotNull(EncryptorMain.main2(cat(new String[] {"-i", epub("e3.epub").getPath(), "-o", new File(dir, "e3.krepub").getPath(),
				"--cover-base-image", jpg().getPath(), "--target-file", target.getPath(), "--no-upload"}, net(port()), login())).get_contentsID());
		// media embedded too: an audio element whose source is a child element
		File e4 = epub("e4.epub"), d = new File(e4.getPath() + ".d");
		Files.writeString(new File(d, "OEBPS/text/p1.xhtml").toPath(), String.format(XHTML, "", "<audio controls=\"controls\"><source src=\"a.mp3\"/></audio>"));
		Files.write(new File(d, "OEBPS/text/a.mp3").toPath(), new byte[64]);
		net.telvirio.epub.EpubUtil.zip(d.getPath(), e4.getPath(), true);
		encrypt(e4, "e4.krepubb", false, cat(apikey(), new String[] {"--epub-enc-type", "KREPUBB_RC4_128", "--epub-target-element", "xhtml,image,media"}));
	}

	@Test
	void encryptFixedLayoutEpubWithoutViewport() throws Throwable {
		// a fixed-layout page without a viewport meta: its page thumbnail is taken at the browser's own size
		File in = epub(new File(dir, "fxl.epub"), "META-INF/container.xml", CONTAINER,
				"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:uuid:3</dc:identifier><dc:title>Fixed</dc:title><dc:language>en</dc:language><meta property=\"dcterms:modified\">2020-01-01T00:00:00Z</meta><meta property=\"rendition:layout\">pre-paginated</meta></metadata>"
						+ "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/><item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"p1\"/></spine></package>",
				"OEBPS/nav.xhtml", String.format(XHTML, "", "<nav epub:type=\"toc\"><ol><li><a href=\"p1.xhtml\">1</a></li></ol></nav>"),
				"OEBPS/p1.xhtml", String.format(XHTML, "", "<p>One</p>"));
		encrypt(in, "fxl.krepub", false, cat(login(), new String[] {"--upload-all-page-thumbnails", "1", "--firefox-path", "/usr/bin/firefox-esr"}));
	}

	@Test
	void encryptOffice() throws Throwable {
		for (String ext : new String[] {"docx", "xlsx", "pptx"}) encrypt(office(ext), "o.kr" + ext, true, login());
	}

	@Test
	void encryptMp4Mp3AndLink() throws Throwable {
		encrypt(file("v.mp4", new byte[4096]), "v.krmp4", true, login());
		// MP3 is a social-DRM type only: encrypt refuses it
		assertThrows(IllegalArgumentException.class, () -> encrypt(file("a.mp3", new byte[4096]), "a.krmp3", false, login()));
		encrypt(file("l.mcms", "<?xml version=\"1.0\"?><LinkTicket version=\"1.0\"><URL>https://example.com/x</URL><Type>mcms</Type><Title>T</Title></LinkTicket>".getBytes()), "l.krmcms", false, login());
	}

	/** Encrypts on the stand-in at the port, decrypts, and returns [product flag on the server, decrypted text]. */
	static String[] sale(int port, String name, boolean product) throws Throwable {
		File enc = new File(dir, name + ".krpdf"), dec = new File(dir, name + "-d.pdf");
		String[] a = cat(new String[] {"-i", pdf(name + ".pdf", "Sale").getPath(), "-o", enc.getPath(), "--no-upload", "--cover-base-image", jpg().getPath(),
				"--contents-list", new File(dir, name + ".csv").getPath()}, net(port), login(), product ? new String[] {"--product"} : new String[0]);
		String id = EncryptorMain.main2(a).get_contentsID();
		EncryptorMain.main2(cat(new String[] {"-cmd", "decrypt", "-i", enc.getPath(), "-o", dec.getPath()}, net(port), login()));
		try (PDDocument d = PDDocument.load(dec)) {
			return new String[] {"" + ownerContentsInfo(port, id, 2).contains("<Product>true</Product>"), new PDFTextStripper().getText(d)};
		}
	}

	static String ownerContentsInfo(int port, String id, int type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/BookEnd/GetOwnerContentsInfo").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("OwnerLoginName=" + OWNER + "&OwnerPassword=" + OWNER_PW + "&KeyID=" + id + "&Type=" + type).getBytes());
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void productAndWatermarkFollowPricePlan() throws Throwable {
		String[] r = sale(port(), "s2", true); // plan 2: not for sale, no watermark
		assertEquals("false", r[0]);
		assertFalse(r[1].contains("Test Contents"));
		r = sale(server("1"), "s1", true); // plan 1: registered for sale
		assertEquals("true", r[0]);
		assertFalse(r[1].contains("Test Contents"));
		r = sale(server("1"), "s1w", false); // plan 1, not for sale: watermarked
		assertEquals("false", r[0]);
		assertTrue(r[1].contains("Test Contents"));
	}

	@Test
	void refusedLoginAndMissingInputFail() {
		File out = new File(dir, "x.krpdf");
		assertThrows(net.telvirio.exception.ServerResponseException.class, () -> EncryptorMain.main2(cat(new String[] {"-i", pdf("r.pdf", "r").getPath(), "-o", out.getPath(), "--no-upload",
				"--userid", OWNER, "--password", "wrong"}, net(port()))));
		assertFalse(out.exists());
		assertThrows(IllegalArgumentException.class, () -> run("encrypt", "-i", new File(dir, "none.pdf").getPath()));
	}

	@Test
	void uploadAndThumbupload() throws Throwable {
		File in = pdf("u.pdf", "Upload");
		String id = encrypt(in, "u.krpdf", false, login()).get_contentsID();
		run("upload", "-i", new File(dir, "u.krpdf").getPath(), "--thumb", jpg().getPath());
		assertNotNull(stored(id, ""));
		run("thumbupload", "--key-id", id, "--thumb", jpg().getPath());
		assertArrayEquals(Files.readAllBytes(jpg().toPath()), stored(id, "_thumb"));
	}

	@Test
	void registMp4() throws Throwable {
		File out = new File(dir, "r.bemp4");
		ContentsInfo ci = run("regist", "-i", file("r.mp4", new byte[2048]).getPath(), "-o", out.getPath(), "--cover-base-image", jpg().getPath(),
				"--contents-list", new File(dir, "rl.csv").getPath());
		assertEquals(ci.get_contentsID(), contentsId(out));
		assertNotNull(stored(ci.get_contentsID(), ""));
	}

	@Test
	void decryptPdfAndDocx() throws Throwable {
		encrypt(pdf("d.pdf", "Hello decrypted"), "d.krpdf", false, login());
		File dec = new File(dir, "d-out.pdf");
		run("decrypt", "-i", new File(dir, "d.krpdf").getPath(), "-o", dec.getPath());
		try (PDDocument d = PDDocument.load(dec)) {
			assertTrue(new PDFTextStripper().getText(d).contains("Hello decrypted"));
		}
		File docx = office("docx");
		encrypt(docx, "d.krdocx", false, login());
		File out = new File(dir, "d-out.docx");
		run("decrypt", "-i", new File(dir, "d.krdocx").getPath(), "-o", out.getPath());
		assertArrayEquals(Files.readAllBytes(docx.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	void fixMetadataAndLayerPane() throws Throwable {
		String doc = encrypt(office("docx"), "f.krdocx", true, login()).get_contentsID();
		run("fix-metadata", "--key-id", doc);
		assertNotNull(stored(doc, ""));
		String pdf = encrypt(pdf("f.pdf", "Layers"), "f.krpdf", true, login()).get_contentsID();
		run("fix-krpdf-layer-pane", "--key-id", pdf);
		assertNotNull(stored(pdf, ""));
	}

	@Test
	void progressive() throws Throwable {
		String id = encrypt(epub("g.epub"), "g.krepub", true, login()).get_contentsID();
		File out = new File(dir, "g.krepubs");
		ContentsInfo ci = run("progressive", "--key-id", id, "--progressive-url", "https://example.com/p", "-o", out.getPath(),
				"--cover-base-image", jpg().getPath(), "--contents-list", new File(dir, "gl.csv").getPath());
		assertEquals(ci.get_contentsID(), contentsId(out));
		assertNotNull(stored(ci.get_contentsID(), ""));
	}

	@Test
	void convertOldKrpdf() throws Throwable {
		// an old KRPDF: krauth.js 2.1.0 and no Krnsafp entry in the info dictionary
		File js = new File(dir, "js");
		js.mkdir();
		file("js/krlib.js", net.calmera.bookend.pdf.PdfJS.KRLIB.getBytes(StandardCharsets.UTF_8));
		file("js/krauth_pageopen.js", net.calmera.bookend.pdf.PdfJS.KRAUTH_PAGEOPEN.getBytes(StandardCharsets.UTF_8));
		file("js/krauth_didprint.js", net.calmera.bookend.pdf.PdfJS.KRAUTH_DIDPRINT.getBytes(StandardCharsets.UTF_8));
		file("js/krauth.js", net.calmera.bookend.pdf.PdfJS.KRAUTH.replace("krauth_version=\"2.2.0\"", "krauth_version=\"2.1.0\"").getBytes(StandardCharsets.UTF_8));
		File cur = new File(dir, "c0.krpdf"), old = new File(dir, "c.krpdf"), conv = new File(dir, "c-converted.krpdf");
		String id = encrypt(pdf("c.pdf", "Old"), "c0.krpdf", false, cat(login(), new String[] {"--js-dir", js.getPath(), "--domain", "example.com"})).get_contentsID();
		String hex = ownerContentsInfo(port(), id, 1).replaceAll("(?s).*<Key>(\\w+)</Key>.*", "$1").substring(0, 64);
		com.lowagie.text.pdf.PdfReader r = new com.lowagie.text.pdf.PdfReader(cur.getPath(), net.telvirio.util.Utility.base16dec(hex));
		com.lowagie.text.pdf.PdfStamper st = new com.lowagie.text.pdf.PdfStamper(r, new FileOutputStream(old), '\0', true);
		java.util.HashMap<String, String> info = new java.util.HashMap<>();
		info.put("Krnsafp", null);
		st.setMoreInfo(info);
		st.close();
		run("convert-old-krpdf", "-i", old.getPath());
		assertEquals(id, contentsId(conv));
		// once converted, nothing more to do
		net.calmera.bookend.pdf.ConvertOldKRPDFException e = assertThrows(net.calmera.bookend.pdf.ConvertOldKRPDFException.class,
				() -> run("convert-old-krpdf", "-i", conv.getPath()));
		assertEquals(net.calmera.bookend.pdf.ConvertOldKRPDFException.NOT_REQUIRED_TO_UPDATE, e.getErrorCode());
	}

	@Test
	void encryptOverHttpsAsSystemCalls() throws Throwable {
		File ks = new File(dir, "cs.p12");
		Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cs", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.getPath(),
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, k.waitFor());
		int http, https;
		try (java.net.ServerSocket a = new java.net.ServerSocket(0); java.net.ServerSocket b = new java.net.ServerSocket(0)) {
			http = a.getLocalPort();
			https = b.getLocalPort();
		}
		com.miritor.stubs.content.ContentServer.main(new String[] {"--port", "" + http, "--https-port", "" + https, "--keystore", ks.getPath(),
				"--owner", "owner2:pw2:TESTAPIKEY0002"});
		java.security.KeyStore trust = java.security.KeyStore.getInstance("PKCS12");
		try (java.io.InputStream in = new java.io.FileInputStream(ks)) {
			trust.load(in, "changeit".toCharArray());
		}
		javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS"), old = javax.net.ssl.SSLContext.getDefault();
		ctx.init(null, tmf.getTrustManagers(), null);
		javax.net.ssl.SSLContext.setDefault(ctx);
		try {
			File out = new File(dir, "h.krpdf");
			ContentsInfo ci = EncryptorMain.main2(new String[] {"-i", pdf("h.pdf", "Https").getPath(), "-o", out.getPath(), "--domain", "example.com",
					"--print", "1", "--copy", "0", "--license-server", "127.0.0.1:" + https, "--apikey", "TESTAPIKEY0002", "--website-host", "www.example.com",
					"--contents-list", new File(dir, "hl.csv").getPath(), "--title", "T", "--author", "A", "--dist-name", "D", "--enc-type", "1",
					"--epub-enc-type", "KREPUBB_RC4_128", "--cover-base-image", jpg().getPath(), "--no-upload"});
			assertEquals(ci.get_contentsID(), contentsId(out));
		} finally {
			javax.net.ssl.SSLContext.setDefault(old);
		}
	}
}
