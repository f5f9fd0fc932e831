package net.calmera.bookend;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.MissingOptionException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.calmera.bookend.data.ContentsInfo;
import net.telvirio.epub.EpubPackageDocumentInfo;
import net.telvirio.epub.EpubUtil;

/** Offline commands through EncryptorMain.main2, on files generated here. */
class EncryptorMainOfflineTest {

	@TempDir
	static File dir;
	static File pdf, epub, mp3, png, jpg, log;

	@BeforeAll
	static void fixtures() throws Exception {
		log = new File(dir, "test.log");
		pdf = new File(dir, "doc.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 24);
				cs.newLineAtOffset(72, 700);
				cs.showText("Hello offline");
				cs.endText();
			}
			PDDocumentInformation info = doc.getDocumentInformation();
			info.setTitle("Test Title");
			info.setAuthor("Test Author");
			doc.save(pdf);
		}
		png = image("img.png", "png");
		jpg = image("img.jpg", "jpg");
		epub = new File(dir, "book.epub");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(epub))) {
			byte[] mt = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry e = new ZipEntry("mimetype");
			e.setMethod(ZipEntry.STORED);
			e.setSize(mt.length);
			CRC32 crc = new CRC32();
			crc.update(mt);
			e.setCrc(crc.getValue());
			zos.putNextEntry(e);
			zos.write(mt);
			put(zos, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			put(zos, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:uuid:1</dc:identifier><dc:title>Epub Title</dc:title><dc:creator>Epub Author</dc:creator><dc:language>en</dc:language><meta property=\"dcterms:modified\">2020-01-01T00:00:00Z</meta></metadata>"
					+ "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/><item id=\"p1\" href=\"text/p1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"cover\" href=\"images/cover.jpg\" media-type=\"image/jpeg\" properties=\"cover-image\"/></manifest><spine><itemref idref=\"p1\"/></spine></package>");
			String xhtml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>t</title></head><body>%s</body></html>";
			put(zos, "OEBPS/nav.xhtml", String.format(xhtml, "<nav epub:type=\"toc\"><ol><li><a href=\"text/p1.xhtml\">Page 1</a></li></ol></nav>"));
			put(zos, "OEBPS/text/p1.xhtml", String.format(xhtml, "<p>Hello EPUB</p><img src=\"../images/cover.jpg\" alt=\"\"/>"));
			zos.putNextEntry(new ZipEntry("OEBPS/images/cover.jpg"));
			zos.write(java.nio.file.Files.readAllBytes(jpg.toPath()));
		}
		mp3 = new File(dir, "a.mp3");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] title = "\0Song".getBytes(StandardCharsets.ISO_8859_1);
		b.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) (10 + title.length) });
		b.write(new byte[] { 'T', 'I', 'T', '2', 0, 0, 0, (byte) title.length, 0, 0 });
		b.write(title);
		for (int i = 0; i < 20; i++) { // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: 417-byte frames
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x64;
			b.write(frame);
		}
		java.nio.file.Files.write(mp3.toPath(), b.toByteArray());
	}

	static File image(String name, String format) throws Exception {
		BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 120, 160);
		g.dispose();
		File f = new File(dir, name);
		ImageIO.write(img, format, f);
		return f;
	}

	static void put(ZipOutputStream zos, String name, String text) throws Exception {
		zos.putNextEntry(new ZipEntry(name));
		zos.write(text.getBytes(StandardCharsets.UTF_8));
	}

	static ContentsInfo run(String... args) throws Throwable {
		String[] all = java.util.Arrays.copyOf(args, args.length + 2);
		all[args.length] = "--log-file";
		all[args.length + 1] = log.getPath();
		return EncryptorMain.main2(all);
	}

	@Test
	void help() throws Throwable {
		assertNull(run("-h"));
		assertNull(EncryptorMain.main2(new String[0]));
	}

	@Test
	void listFonts() throws Throwable {
		assertNull(run("-cmd", "list-fonts"));
	}

	@Test
	void info() throws Throwable {
		ContentsInfo p = run("-cmd", "info", "-i", pdf.getPath());
		assertEquals("Test Title", p.get_title());
		assertEquals("Test Author", p.get_author());
		ContentsInfo e = run("-cmd", "info", "-i", epub.getPath());
		assertEquals("Epub Title", e.get_title());
		assertEquals("Epub Author", e.get_author());
	}

	@Test
	void research() throws Throwable {
		run("-cmd", "research", "-i", pdf.getPath());
		assertTrue(new File(pdf.getPath() + "-page001.txt").length() > 0);
	}

	@Test
	void createThumb() throws Throwable {
		File thumb = new File(dir, "thumb-pdf.jpg");
		run("-cmd", "create-thumb", "-i", pdf.getPath(), "--thumb", thumb.getPath());
		BufferedImage img = ImageIO.read(thumb);
		assertTrue(Math.max(img.getWidth(), img.getHeight()) <= 500);
		File ethumb = new File(dir, "thumb-epub.jpg");
		run("-cmd", "create-thumb", "-i", epub.getPath(), "--thumb", ethumb.getPath());
		assertEquals(120, ImageIO.read(ethumb).getWidth());
	}

	@Test
	void sdInfo() throws Throwable {
		for (File f : new File[] { pdf, png, jpg, mp3 }) {
			assertNull(run("-cmd", "sd-info", "-i", f.getPath()), f.getName());
		}
		assertThrows(IllegalArgumentException.class, () -> run("-cmd", "sd-info", "-i", epub.getPath()));
	}

	@Test
	void createEpub() throws Throwable {
		File out = new File(dir, "created.epub");
		run("-cmd", "create-epub", "-i", pdf.getPath(), "-o", out.getPath(), "--epub-image-dpi", "50");
		EpubPackageDocumentInfo info = EpubUtil.getPackageDocumentInfoFromEpub(out, null);
		assertEquals(1, info.spine.items.size());
		assertEquals(net.telvirio.epub.EpubRenditionLayout.FixedLayout, info.metaData.getRenditionLayout());
	}

	@Test
	void coordinateEpub() throws Throwable {
		File out = new File(dir, "coordinated.epub");
		run("-cmd", "coordinate-epub", "-i", epub.getPath(), "-o", out.getPath());
		try (ZipFile z = new ZipFile(out)) {
			assertEquals("mimetype", z.entries().nextElement().getName());
			assertEquals(ZipEntry.STORED, z.getEntry("mimetype").getMethod());
		}
		assertEquals("Epub Title", EpubUtil.getPackageDocumentInfoFromEpub(out, null).metaData.title);
	}

	@Test
	void errors() {
		assertThrows(MissingOptionException.class, () -> run("-cmd", "no-such-cmd"));
		assertThrows(IllegalArgumentException.class, () -> run("-cmd", "info", "-i", new File(dir, "missing.pdf").getPath()));
		assertThrows(MissingOptionException.class, () -> run("-cmd", "info"));
	}

	@Test
	void optionRules() throws Exception {
		assertEquals(1, ParseOption.getCmdValue(ParseOption.getOption(new String[] { "-i", "x" })));
		assertEquals(18, ParseOption.getCmdValue(ParseOption.getOption(new String[] { "--cmd", "Coordinate-EPUB" })));
		CommandLine noOut = ParseOption.getOption(new String[] { "-cmd", "coordinate-epub", "-i", epub.getPath() });
		assertThrows(IllegalArgumentException.class, () -> ParseOption.parseCoordinateEpubOptions(noOut));
		CommandLine badDpi = ParseOption.getOption(new String[] { "-cmd", "create-epub", "-i", pdf.getPath(), "-o", "x.epub", "--epub-image-dpi", "-1" });
		assertThrows(IllegalArgumentException.class, () -> ParseOption.parseCreateEpubOptions(badDpi));
		assertEquals(150, ParseOption.parseCreateEpubOptions(ParseOption.getOption(new String[] { "-cmd", "create-epub", "-i", pdf.getPath(), "-o", "x.epub" })).getEpubImageDpi());
		CommandLine dirIn = ParseOption.getOption(new String[] { "-cmd", "info", "-i", dir.getPath() });
		assertThrows(IllegalArgumentException.class, () -> ParseOption.parseInfoOptions(dirIn));
		File txt = new File(dir, "note.txt");
		java.nio.file.Files.write(txt.toPath(), new byte[] { 'x' });
		CommandLine unknownType = ParseOption.getOption(new String[] { "-cmd", "info", "-i", txt.getPath() });
		assertThrows(IllegalArgumentException.class, () -> ParseOption.parseInfoOptions(unknownType));
	}
}
