package net.calmera.bookend;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import com.miritor.stubs.content.ContentServer;

import net.calmera.bookend.data.ContentsInfo;

/**
 * Starts the content-server stand-in (stubs/content-server) in-process, once per price plan, and runs
 * commands through EncryptorMain.main2 against it: licence API over http (--no-ssl), and the fixed
 * host names (storage, index-service, viewer-app) through it as --proxy-server.
 */
public abstract class ServerTestBase {

	protected static final String OWNER = "owner1", OWNER_PW = "ownerpw", APIKEY = "TESTAPIKEY0001";

	/** Writes a PDF with one page per text. */
	protected static File pdf(File f, String... pageTexts) throws Exception {
		try (PDDocument doc = new PDDocument()) {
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
