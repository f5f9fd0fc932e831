package net.calmera.bookend;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.MissingOptionException;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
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
		pdf = ServerTestBase.pdf(new File(dir, "doc.pdf"), "Hello offline");
		png = ServerTestBase.image(new File(dir, "img.png"));
		jpg = ServerTestBase.image(new File(dir, "img.jpg"));
		epub = ServerTestBase.book(new File(dir, "book.epub"), java.nio.file.Files.readAllBytes(jpg.toPath()));
		mp3 = ServerTestBase.mp3(new File(dir, "a.mp3"));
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
	void createThumbDefaultCover() throws Throwable {
		// no cover in the EPUB: the title goes on cover1.jpg in the default white, from 14% of the width, baseline at 20% of the height
		File thumb = new File(dir, "thumb-default.jpg");
		run("-cmd", "create-thumb", "-i", ServerTestBase.book(new File(dir, "nocover.epub"), null).getPath(), "--thumb", thumb.getPath());
		BufferedImage img = ImageIO.read(thumb);
		int w = img.getWidth(), h = img.getHeight(), bg = sum(img.getRGB(w / 20, h * 19 / 100)), text = 0;
		for (int y = h * 16 / 100; y < h / 5; y++)
			for (int x = w * 14 / 100; x < w / 2; x++)
				if (Math.abs(sum(img.getRGB(x, y)) - bg) > 300) text++;
		assertTrue(text > 20, "title pixels unlike the background: " + text);
	}

	static int sum(int rgb) {
		return (rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF);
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
		assertNotNull(info.metaData.identifier);
		// a bookmark pointing at a named destination
		File named = new File(dir, "named.pdf");
		try (PDDocument doc = PDDocument.load(pdf)) {
			PDPageFitDestination fit = new PDPageFitDestination();
			fit.setPage(doc.getPage(0));
			COSDictionary dests = new COSDictionary();
			dests.setItem("chapter1", fit);
			doc.getDocumentCatalog().getCOSObject().setItem(COSName.DESTS, dests);
			PDOutlineItem item = new PDOutlineItem();
			item.setTitle("Chapter 1");
			item.setDestination(new PDNamedDestination("chapter1"));
			PDDocumentOutline outline = new PDDocumentOutline();
			outline.addLast(item);
			doc.getDocumentCatalog().setDocumentOutline(outline);
			doc.save(named);
		}
		File namedOut = new File(dir, "named.epub");
		run("-cmd", "create-epub", "-i", named.getPath(), "-o", namedOut.getPath(), "--epub-image-dpi", "50");
		assertTrue(namedOut.length() > 0);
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
	void coordinateEpubOptimizedKeepsJpeg() throws Throwable {
		File out = new File(dir, "optimized.epub");
		run("-cmd", "coordinate-epub", "-i", epub.getPath(), "-o", out.getPath(), "--epub-optimize", "1");
		try (ZipFile z = new ZipFile(out)) {
			byte[] cover = z.getInputStream(z.getEntry("OEBPS/images/cover.jpg")).readAllBytes();
			assertEquals(0xFFD8, (cover[0] & 0xFF) << 8 | cover[1] & 0xFF);
		}
	}

	@Test
	void zipSingleFile() throws Throwable {
		File out = new File(dir, "single.zip");
		net.telvirio.util.ZipUtil.zip(pdf.getPath(), out.getPath());
		try (ZipFile z = new ZipFile(out)) {
			assertEquals("doc.pdf", z.entries().nextElement().getName());
		}
	}

	@Test
	void coordinateEpubWithXhtmlDoctype() throws Throwable {
		// an InDesign book whose page names the XHTML 1.1 DTD: the DTD is not fetched, the audio is still rewritten
		String opf = "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">1</dc:identifier><dc:title>D</dc:title><meta name=\"generator\" content=\"Adobe InDesign CC\"/></metadata>"
				+ "<manifest><item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"p1\"/></spine></package>";
		String page = "<?xml version=\"1.0\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head><body><audio src=\"a.mp3\" controls=\"controls\"/></body></html>";
		File in = ServerTestBase.epub(new File(dir, "doctype.epub"), "META-INF/container.xml", ServerTestBase.CONTAINER, "OEBPS/content.opf", opf, "OEBPS/p1.xhtml", page);
		File out = new File(dir, "doctype-out.epub");
		run("-cmd", "coordinate-epub", "-i", in.getPath(), "-o", out.getPath());
		try (ZipFile z = new ZipFile(out)) {
			assertTrue(new String(z.getInputStream(z.getEntry("OEBPS/p1.xhtml")).readAllBytes(), "UTF-8").contains("preload=\"none\""));
		}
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
		CommandLine progressiveNoOut = ParseOption.getOption(new String[] { "-cmd", "progressive", "--key-id", "0123456789abcdef0123456789abcdef", "--progressive-url", "https://example.com/p" });
		assertThrows(MissingOptionException.class, () -> ParseOption.parseProgressiveOptions(progressiveNoOut));
		assertEquals(150, ParseOption.parseCreateEpubOptions(ParseOption.getOption(new String[] { "-cmd", "create-epub", "-i", pdf.getPath(), "-o", "x.epub" })).getEpubImageDpi());
		// without -o the output sits beside the input, also in a folder whose name has a dot
		File dotted = new File(dir, "v1.0"), noExt = new File(dotted, "doc");
		dotted.mkdir();
		java.nio.file.Files.copy(pdf.toPath(), noExt.toPath());
		assertEquals(new File(dotted.getCanonicalFile(), "doc.epub"), ParseOption.parseCreateEpubOptions(ParseOption.getOption(new String[] { "-cmd", "create-epub", "-i", noExt.getPath(), "--file-type", "pdf" })).getOutput());
		CommandLine dirIn = ParseOption.getOption(new String[] { "-cmd", "info", "-i", dir.getPath() });
		assertThrows(IllegalArgumentException.class, () -> ParseOption.parseInfoOptions(dirIn));
		File txt = new File(dir, "note.txt");
		java.nio.file.Files.write(txt.toPath(), new byte[] { 'x' });
		CommandLine unknownType = ParseOption.getOption(new String[] { "-cmd", "info", "-i", txt.getPath() });
		assertThrows(IllegalArgumentException.class, () -> ParseOption.parseInfoOptions(unknownType));
	}
}
