package net.calmera.bookend.search;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miritor.stubs.search.SearchEmbedServer;

import net.calmera.bookend.ServerTestBase;
import net.calmera.bookend.data.ContentsInfo;

/** --create-search-index on encrypt/regist and -cmd create-search-index, via the proxy and direct (+ embeddings). */
class SearchIndexTest extends ServerTestBase {
	@TempDir
	static File dir;
	static SearchEmbedServer es;

	@BeforeAll
	static void start() throws Exception {
		es = new SearchEmbedServer(0);
		System.setProperty("aws.endpointUrlBedrockRuntime", "http://127.0.0.1:" + es.getPort());
	}

	@AfterAll
	static void stop() {
		es.stop();
	}

	static File pdf(String word) throws Exception {
		return pdf(new File(dir, word + ".pdf"), word + " page 1", word + " page 2");
	}

	String[] direct(String... more) {
		return cat(new String[] {"--use-open-search-proxy", "0", "--es-url", "http://127.0.0.1:" + es.getPort(),
				"--es-access-key", "AKIDTEST", "--es-secret-key", "SECRET"}, more);
	}

	/** Content ids the content server's page search finds for the word. */
	static String search(String word) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/BookEnd/owner/es_content_pages/v2/search").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("APIKey=" + APIKEY + "&Query=" + word).getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void encryptThroughProxy() throws Throwable {
		ContentsInfo ci = run("encrypt", "-i", pdf("Aardvark").getPath(), "-o", dir + "/a.krpdf", "--create-search-index", "1");
		assertTrue(search("aardvark page 2").contains(ci.get_contentsID()));
	}

	@Test
	void registThroughProxy() throws Throwable {
		ContentsInfo ci = run("regist", "-i", pdf("Bison").getPath(), "--create-search-index", "1");
		assertTrue(search("bison page 1").contains(ci.get_contentsID()));
	}

	@Test
	void registThroughProxyWithEmbedOption() throws Throwable {
		// embeddings are made in the direct mode only; through the proxy the index is made without them
		ContentsInfo ci = run("regist", "-i", pdf("Gazelle").getPath(), "--create-search-index", "1", "--create-text-embed", "1");
		assertTrue(search("gazelle page 1").contains(ci.get_contentsID()));
	}

	@Test
	void commandThroughProxy() throws Throwable {
		File f = pdf("Cougar");
		ContentsInfo ci = run("encrypt", "-i", f.getPath(), "-o", dir + "/c.krpdf");
		assertFalse(search("cougar").contains(ci.get_contentsID()));
		// the content info the command reads holds a size of 2 GiB or more
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/BookEnd/SetContentsInfo").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("OwnerLoginName=" + OWNER + "&OwnerPassword=" + OWNER_PW + "&KeyID=" + ci.get_contentsID() + "&FileType=2&FileSize=3000000000").getBytes());
		assertEquals(200, c.getResponseCode());
		run("create-search-index", "-i", f.getPath(), "--key-id", ci.get_contentsID(), "--owner-id", "1");
		assertTrue(search("cougar page 2").contains(ci.get_contentsID()));
	}

	@Test
	void encryptDirectWithEmbed() throws Throwable {
		int calls = es.embedCalls;
		ContentsInfo ci = run("encrypt", direct("-i", pdf("Dingo").getPath(), "-o", dir + "/d.krpdf",
				"--create-search-index", "1", "--create-text-embed", "1"));
		var doc = es.indices.get("bookend-contents-v2").get(ci.get_contentsID());
		assertTrue(doc.toString().contains("Dingo page 2"));
		assertEquals(1536, doc.get("pages").get(1).get("text_embed").get(0).get("knn").size());
		assertEquals(calls + 2, es.embedCalls);
	}

	@Test
	void registDirect() throws Throwable {
		ContentsInfo ci = run("regist", direct("-i", pdf("Eland").getPath(), "--create-search-index", "1", "--es-index-name", "idx2"));
		assertTrue(es.indices.get("idx2").get(ci.get_contentsID()).toString().contains("Eland page 1"));
	}

	@Test
	void epubTocDirect() throws Throwable {
		// an EPUB 3 nav (epub:type="toc") whose entry holds its title as text before a nested list
		String opf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:uuid:2</dc:identifier><dc:title>Toc</dc:title><dc:language>en</dc:language><meta property=\"dcterms:modified\">2020-01-01T00:00:00Z</meta></metadata>"
				+ "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/><item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"p1\"/></spine></package>";
		File f = epub(new File(dir, "toc.epub"), "META-INF/container.xml", CONTAINER, "OEBPS/content.opf", opf,
				"OEBPS/nav.xhtml", String.format(XHTML, "", "<nav epub:type=\"toc\"><ol><li>Part 1<ol><li><a href=\"p1.xhtml\">Chapter 1</a></li></ol>\n</li></ol></nav>"),
				"OEBPS/p1.xhtml", String.format(XHTML, "", "<p>Gecko</p>"));
		ContentsInfo ci = run("encrypt", direct("-i", f.getPath(), "-o", dir + "/toc.krepub", "--create-search-index", "1"));
		assertEquals("[Part 1,[Chapter 1]]", es.indices.get("bookend-contents-v2").get(ci.get_contentsID()).get("toc").asText());
	}

	@Test
	void commandDirect() throws Throwable {
		File f = pdf("Ferret");
		ContentsInfo ci = run("encrypt", "-i", f.getPath(), "-o", dir + "/f.krpdf");
		run("create-search-index", direct("-i", f.getPath(), "--key-id", ci.get_contentsID(), "--owner-id", "1", "--create-text-embed", "1"));
		assertTrue(es.indices.get("bookend-contents-v2").get(ci.get_contentsID()).toString().contains("Ferret page 2"));
	}
}
