package net.calmera.bookend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import com.miritor.stubs.content.ContentServer;

import net.calmera.bookend.data.ContentsInfo;
import net.telvirio.epub.EpubUtil;

/**
 * Starts the content-server stand-in (stubs/content-server) in-process, once per price plan, and runs
 * commands through EncryptorMain.main2 against it: licence API over http (--no-ssl), and the fixed
 * host names (storage, index-service, viewer-app) through it as --proxy-server.
 */
public abstract class ServerTestBase {

	protected static final String OWNER = "owner1", OWNER_PW = "ownerpw", APIKEY = "TESTAPIKEY0001";

	/** Writes a PDF with one page per text, titled "Test Title" by "Test Author". */
	protected static File pdf(File f, String... pageTexts) throws Exception {
		try (PDDocument doc = new PDDocument()) {
			doc.getDocumentInformation().setTitle("Test Title");
			doc.getDocumentInformation().setAuthor("Test Author");
			for (String text : pageTexts) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA, 20);
					cs.newLineAtOffset(72, 700);
					cs.showText(text);
					cs.endText();
				}
			}
			doc.save(f);
		}
		return f;
	}

	/** Writes an EPUB with EpubUtil.zip (stored mimetype first): name/content pairs, content a String, byte[] or null (left out). */
	protected static File epub(File f, Object... entries) throws Exception {
		File d = new File(f.getPath() + ".d");
		write(d, "mimetype", "application/epub+zip");
		for (int i = 0; i + 1 < entries.length; i += 2) write(d, (String) entries[i], entries[i + 1]);
		EpubUtil.zip(d.getPath(), f.getPath(), true);
		return f;
	}

	protected static final String CONTAINER = "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>";
	protected static final String XHTML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>t</title>%s</head><body>%s</body></html>";

	/** Writes a reflowable EPUB 3 titled "Epub Title" by "Epub Author" with one page, "Hello EPUB", and the cover JPEG if given. */
	protected static File book(File f, byte[] cover) throws Exception {
		String c = cover == null ? "" : "<img src=\"../images/cover.jpg\" alt=\"\"/>";
		return epub(f, "META-INF/container.xml", CONTAINER, "OEBPS/images/cover.jpg", cover,
				"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:uuid:1</dc:identifier><dc:title>Epub Title</dc:title><dc:creator>Epub Author</dc:creator><dc:language>en</dc:language><meta property=\"dcterms:modified\">2020-01-01T00:00:00Z</meta></metadata>"
						+ "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/><item id=\"p1\" href=\"text/p1.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ (cover == null ? "" : "<item id=\"cover\" href=\"images/cover.jpg\" media-type=\"image/jpeg\" properties=\"cover-image\"/>") + "</manifest><spine><itemref idref=\"p1\"/></spine></package>",
				"OEBPS/nav.xhtml", String.format(XHTML, "", "<nav epub:type=\"toc\"><ol><li><a href=\"text/p1.xhtml\">Page 1</a></li></ol></nav>"),
				"OEBPS/text/p1.xhtml", String.format(XHTML, "", "<p>Hello EPUB</p>" + c));
	}

	/** Writes a zip of name/text pairs. */
	protected static File zip(File f, String... entries) throws Exception {
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i + 1 < entries.length; i += 2) {
				z.putNextEntry(new ZipEntry(entries[i]));
				z.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return f;
	}

	private static void write(File dir, String name, Object data) throws Exception {
		if (data == null) return;
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data instanceof byte[] ? (byte[]) data : ((String) data).getBytes(StandardCharsets.UTF_8));
	}

	/** Writes an MP3: an ID3v2.3 tag with a title, then 20 silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz). */
	protected static File mp3(File f) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] title = "\0Song".getBytes(StandardCharsets.ISO_8859_1);
		b.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) (10 + title.length)});
		b.write(new byte[] {'T', 'I', 'T', '2', 0, 0, 0, (byte) title.length, 0, 0});
		b.write(title);
		for (int i = 0; i < 20; i++) {
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x64;
			b.write(frame);
		}
		Files.write(f.toPath(), b.toByteArray());
		return f;
	}

	/** Writes a 120x160 orange image in the format of the file's extension. */
	protected static File image(File f) throws Exception {
		BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 120, 160);
		g.dispose();
		ImageIO.write(img, f.getName().substring(f.getName().lastIndexOf('.') + 1), f);
		return f;
	}

	private static final Map<String, Integer> PORTS = new HashMap<>();

	/** Port of a stand-in whose owners have the given price plan ("2" as shipped; "1" only for tests). */
	protected static synchronized int server(String pricePlan) throws Exception {
		Integer p = PORTS.get(pricePlan);
		if (p == null) {
			try (ServerSocket s = new ServerSocket(0)) {
				p = s.getLocalPort();
			}
			String old = System.getProperty("contentserver.test-price-plan");
			System.setProperty("contentserver.test-price-plan", pricePlan);
			try {
				ContentServer.main(new String[] {"--port", "" + p, "--owner", OWNER + ":" + OWNER_PW + ":" + APIKEY});
			} finally {
				if (old == null) System.clearProperty("contentserver.test-price-plan");
				else System.setProperty("contentserver.test-price-plan", old);
			}
			PORTS.put(pricePlan, p);
		}
		return p;
	}

	/** Port of the default stand-in (price plan 2). */
	protected static int port() throws Exception {
		return server("2");
	}

	/** Server options for the stand-in on the given port. */
	protected static String[] net(int port) {
		String h = "127.0.0.1:" + port;
		return new String[] {"--license-server", h, "--no-ssl", "--proxy-server", h};
	}

	/** Options that sign in with login and password. */
	protected static String[] login() {
		return new String[] {"--userid", OWNER, "--password", OWNER_PW};
	}

	/** Options that sign in with the API key. */
	protected static String[] apikey() {
		return new String[] {"--apikey", APIKEY, "--website-host", "www.example.com"};
	}

	/** main2 with -cmd CMD, the default stand-in's server options, login and the rest. */
	protected static ContentsInfo run(String cmd, String... rest) throws Throwable {
		return EncryptorMain.main2(cat(new String[] {"-cmd", cmd}, net(port()), login(), rest));
	}

	protected static String[] cat(String[]... parts) {
		List<String> l = new ArrayList<>();
		for (String[] p : parts) l.addAll(Arrays.asList(p));
		return l.toArray(new String[0]);
	}
}
