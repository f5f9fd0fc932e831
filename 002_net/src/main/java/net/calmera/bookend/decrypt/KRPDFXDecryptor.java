package net.calmera.bookend.decrypt;

import com.lowagie.text.DocumentException;

import java.io.File;
import java.io.IOException;

/**
 * KeyringPDFX版を複合化するクラス
 * 
 *
 */
public class KRPDFXDecryptor {

    public KRPDFXDecryptor() {

    }

    /**
     * The password is passed as is; removeSecurity trims it to 32 bytes.
     */
    public void decrypt(File input, File output, byte[] password) throws IOException, DocumentException {
        // 2以外を指定するため、JavaScriptと透かしは削除しない
        KRPDFDecryptorUtil.removeSecurity(input, output, password, 10);
    }
}
