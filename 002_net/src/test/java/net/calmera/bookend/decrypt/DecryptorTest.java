package net.calmera.bookend.decrypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import net.calmera.bookend.Encryptor;
import net.calmera.bookend.EncryptorOption;
import net.calmera.bookend.ParseOption;
import net.calmera.bookend.ServerTestBase;
import net.calmera.bookend.data.ContentsInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Encrypts a generated PDF and DOCX (--no-upload) and decrypts them with the decrypt command's code
 * path; the key comes from the content-server stand-in (GenerateKey, owner/content/key/v1/get).
 */
class DecryptorTest extends ServerTestBase {

    @TempDir
    Path tmp;

    private String[] args(String cmd, File in, File out, boolean key) throws Exception {
        return cat(key ? new String[]{"-cmd", cmd, "-i", in.getPath(), "-o", out.getPath(), "--no-upload", "--cover-base-image", in.getPath()}
                : new String[]{"-cmd", cmd, "-i", in.getPath(), "-o", out.getPath()}, net(port()), login());
    }

    private ContentsInfo roundTrip(File in, File enc, File dec) throws Throwable {
        EncryptorOption opt = ParseOption.parseEncryptOptions(ParseOption.getOption(args("encrypt", in, enc, true)));
        Encryptor.encrypt(opt);
        EncryptorOption dopt = ParseOption.parseDecryptOptions(ParseOption.getOption(args("decrypt", enc, dec, false)));
        return new Decryptor().process(dopt);
    }

    @Test
    void pdfRoundTrip() throws Throwable {
        File in = tmp.resolve("a.pdf").toFile();
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(in));
        doc.open();
        doc.add(new Paragraph("Hello secret PDF"));
        doc.close();
        File enc = tmp.resolve("a.krpdf").toFile();
        File dec = tmp.resolve("b.pdf").toFile();

        ContentsInfo info = roundTrip(in, enc, dec);

        assertEquals(32, info.get_contentsID().length());
        assertTrue(new PdfReader(enc.getPath()).isEncrypted());
        PdfReader r = new PdfReader(dec.getPath());
        assertTrue(!r.isEncrypted());
        assertTrue(new PdfTextExtractor(r).getTextFromPage(1).contains("Hello secret PDF"));
    }

    @Test
    void docxRoundTrip() throws Throwable {
        File in = tmp.resolve("a.docx").toFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(in))) {
            put(z, "[Content_Types].xml", "<?xml version=\"1.0\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>");
            put(z, "_rels/.rels", "<?xml version=\"1.0\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>");
            put(z, "word/document.xml", "<?xml version=\"1.0\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
                    + "<w:body><w:p><w:r><w:t>Hello secret DOCX</w:t></w:r></w:p></w:body></w:document>");
        }
        File enc = tmp.resolve("a.krdocx").toFile();
        File dec = tmp.resolve("b.docx").toFile();

        ContentsInfo info = roundTrip(in, enc, dec);

        assertEquals(16, info.get_fileType());
        assertTrue(!new String(Files.readAllBytes(enc.toPath()), StandardCharsets.ISO_8859_1).contains("Hello secret DOCX"));
        assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(dec.toPath()));
    }

    private static void put(ZipOutputStream z, String name, String data) throws Exception {
        z.putNextEntry(new ZipEntry(name));
        z.write(data.getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
    }
}
