package com.miritor.system.bookend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.miritor.system.ApiTestBase;
import com.miritor.system.bookend.api.model.BeContentDetail;
import java.io.File;
import java.nio.file.Files;
import net.calmera.bookend.EncryptorMain;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

/** The content server's stand-in between the two parts: what 002_net registers, 001_system reads back. */
class EncryptToDetailTest extends ApiTestBase {

    @Value("${bookend.licenseServ}")
    String licenseServer;

    @Test
    void encryptedPdfIsReadBackAsContentDetail() throws Throwable {
        File dir = Files.createTempDirectory("enc").toFile(), pdf = new File(dir, "in.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        String id = uid();
        String contentsId = EncryptorMain.main2(new String[] {"-cmd", "encrypt", "-i", pdf.getPath(), "-o", dir + "/out.krpdfx",
                "--license-server", licenseServer, "--apikey", API_KEY, "--website-host", "127.0.0.1", "--enc-type", "2",
                "--title", "T" + id, "--author", "A" + id, "--dist-name", "D" + id, "--contents-list", dir + "/list.csv"})
                .get_contentsID();
        BeContentDetail d = apiService.getContentDetail(API_KEY, contentsId, 1);
        assertEquals(contentsId, d.getKeyId());
        assertEquals(java.util.List.of("T" + id, "A" + id, "D" + id), java.util.List.of(d.getTitle(), d.getAuthor(), d.getDistributorName()));
        assertFalse(d.getDeleteFlag());
    }
}
