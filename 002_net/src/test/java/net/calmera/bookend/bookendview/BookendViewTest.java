package net.calmera.bookend.bookendview;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.calmera.bookend.ServerTestBase;
import net.calmera.bookend.bookendview.api.BookendViewAPI;
import net.calmera.bookend.bookendview.api.data.ApiKeyData;
import net.calmera.bookend.data.ContentsInfo;
import net.calmera.bookend.data.ServerInfo;
import net.calmera.bookend.server.BookendHttpClient;

/** --bookend-view on encrypt/regist (viewer API of the stand-in, and local conversion) and all-page thumbnails. */
class BookendViewTest extends ServerTestBase {
	@TempDir
	static File dir;
	static File pdf;

	@BeforeAll
	static void fixtures() throws Exception {
		pdf = pdf(new File(dir, "v.pdf"), "");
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
		File prop = new File(dir, "local.properties"), out = new File(dir, "l.krpdf"), list = new File(dir, "l.csv");
		Files.writeString(prop.toPath(), "convert.type=2\nviewer.url=http://viewer-app.example/view\n");
		ContentsInfo ci = run("encrypt", "-i", pdf.getPath(), "-o", out.getPath(), "--bookend-view", "--bookend-view-prop-file", prop.getPath(), "--contents-list", list.getPath());
		BookendViewInfo bvi = ci.get_bookendViewInfo();
		assertTrue(new File(out.getPath() + ".bookendview-files", bvi.getFileId() + "/1.png").isFile());
		BookendViewUserInfo u = BookendHttpClient.getBookendViewUserInfo(new ServerInfo(OWNER, OWNER_PW, null, null, "127.0.0.1", port(), "127.0.0.1", port(), "", "", false));
		ApiKeyData[] keys = BookendViewAPI.listApiKey(BookendViewAPI.login(u.getEmailAddress(), u.getPassword(), false).data.access_token).data;
		assertTrue(Arrays.stream(keys).anyMatch(k -> k.content_id.equals(bvi.getFileId()) && k.api_key.equals(bvi.getApiKey())));
		assertTrue(Files.readString(list.toPath()).contains("http://viewer-app.example/view?id=" + bvi.getFileId() + "&key=" + bvi.getApiKey()));
	}

	@Test
	void allPageThumbnailsOfFixedLayoutEpub() throws Throwable {
		String x = String.format(XHTML, "<meta name=\"viewport\" content=\"width=600,height=800\"/>", "%s").replace("<body>", "<body style=\"background:#fc0\">");
		File epub = epub(new File(dir, "fxl.epub"), "META-INF/container.xml", CONTAINER,
				"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:uuid:2</dc:identifier><dc:title>Fixed</dc:title><dc:language>en</dc:language><meta property=\"dcterms:modified\">2020-01-01T00:00:00Z</meta><meta property=\"rendition:layout\">pre-paginated</meta></metadata>"
						+ "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/><item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"p2\" href=\"p2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"p1\"/><itemref idref=\"p2\"/></spine></package>",
				"OEBPS/nav.xhtml", String.format(x, "<nav epub:type=\"toc\"><ol><li><a href=\"p1.xhtml\">1</a></li></ol></nav>"),
				"OEBPS/p1.xhtml", String.format(x, "<p>One</p>"), "OEBPS/p2.xhtml", String.format(x, "<p>Two</p>"));
		ContentsInfo ci = run("encrypt", "-i", epub.getPath(), "-o", dir + "/fxl.krepub", "--upload-all-page-thumbnails", "1",
				"--firefox-path", "/usr/bin/firefox-esr");
		assertNotNull(ci.get_contentsID());
	}
}
