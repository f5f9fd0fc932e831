package net.calmera.bookend.bookendview;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.calmera.bookend.ServerTestBase;
import net.calmera.bookend.data.ContentsInfo;

/** --bookend-view on encrypt/regist (viewer API of the stand-in, and local conversion) and all-page thumbnails. */
class BookendViewTest extends ServerTestBase {
	@TempDir
	static File dir;
	static File pdf;

	@BeforeAll
	static void fixtures() throws Exception {
		pdf = new File(dir, "v.pdf");
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(pdf);
		}
	}

	@Test
	void encryptThroughViewerApi() throws Throwable {
		ContentsInfo ci = run("encrypt", "-i", pdf.getPath(), "-o", dir + "/v.krpdf", "--bookend-view");
		assertNotNull(ci.get_bookendViewInfo().getFileId());
	}

	@Test
	void registThroughViewerApi() throws Throwable {
		ContentsInfo ci = run("regist", "-i", pdf.getPath(), "--bookend-view");
		assertNotNull(ci.get_bookendViewInfo().getFileId());
	}

	@Test
	void encryptLocalConversion() throws Throwable {
		File prop = new File(dir, "local.properties"), out = new File(dir, "l.krpdf");
		Files.writeString(prop.toPath(), "convert.type=2\n");
		ContentsInfo ci = run("encrypt", "-i", pdf.getPath(), "-o", out.getPath(), "--bookend-view", "--bookend-view-prop-file", prop.getPath());
		String id = ci.get_bookendViewInfo().getFileId();
		assertTrue(new File(out.getPath() + ".bookendview-files", id).isDirectory());
	}

	@Test
	void allPageThumbnailsOfFixedLayoutEpub() throws Throwable {
		File epub = new File(dir, "fxl.epub");
		String x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title><meta name=\"viewport\" content=\"width=600,height=800\"/></head><body style=\"background:#fc0\">%s</body></html>";
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(epub))) {
			byte[] mt = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
			ZipEntry e = new ZipEntry("mimetype");
			e.setMethod(ZipEntry.STORED);
			e.setSize(mt.length);
			CRC32 crc = new CRC32();
			crc.update(mt);
			e.setCrc(crc.getValue());
			z.putNextEntry(e);
			z.write(mt);
			String[][] files = {{"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
					{"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:uuid:2</dc:identifier><dc:title>Fixed</dc:title><dc:language>en</dc:language><meta property=\"dcterms:modified\">2020-01-01T00:00:00Z</meta><meta property=\"rendition:layout\">pre-paginated</meta></metadata>"
							+ "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/><item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"p2\" href=\"p2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"p1\"/><itemref idref=\"p2\"/></spine></package>"},
					{"OEBPS/nav.xhtml", String.format(x, "<nav xmlns:epub=\"http://www.idpf.org/2007/ops\" epub:type=\"toc\"><ol><li><a href=\"p1.xhtml\">1</a></li></ol></nav>")},
					{"OEBPS/p1.xhtml", String.format(x, "<p>One</p>")}, {"OEBPS/p2.xhtml", String.format(x, "<p>Two</p>")}};
			for (String[] f : files) {
				z.putNextEntry(new ZipEntry(f[0]));
				z.write(f[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		ContentsInfo ci = run("encrypt", "-i", epub.getPath(), "-o", dir + "/fxl.krepub", "--upload-all-page-thumbnails", "1",
				"--firefox-path", "/usr/bin/firefox-esr");
		assertNotNull(ci.get_contentsID());
	}
}
