/*
 * Detects a file's character encoding by reading the whole file into memory and trying three
 * detectors in turn, where the first one that gives an answer wins: universalchardet, then ICU,
 * then CharsetToolkit's guess. The public detectCharset accepts the result only if it matches one
 * of the charset names the caller allows.
 */
package com.miritor.system.common.util;

import com.glaforge.i18n.io.CharsetToolkit;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;
import org.springframework.stereotype.Component;

@Component
public class CharsetDetector {
    private static final int BUF_SIZE = 4096;

    /**
     * Returns the matching allowed charset, or null when detection fails or the detected charset
     * is not in the list. Charset.compareTo compares canonical names ignoring case, so "utf-8"
     * matches a detected UTF-8. An unknown name in charsets makes Charset.forName throw here,
     * outside the try in getCharset.
     */
    public Charset detectCharset(File file, String[] charsets) {
        Charset fileCharset = getCharset(file);
        System.out.println(fileCharset);
        if(fileCharset == null) {
            return null;
        }

        for(String charsetName : charsets) {
            Charset charset = Charset.forName(charsetName);
            if(charset.compareTo(fileCharset) == 0) {
                return charset;
            }
        }

        return null;
    }

    private Charset detectCharset(File file, Charset charset) {
        Charset fileCharset = getCharset(file);
        if(fileCharset == null) {
            return null;
        }
        return (charset.compareTo(fileCharset) == 0) ? charset : null;
    }

    private Charset getCharset(File file) {
        try {
            byte[] buf = new byte[BUF_SIZE];
            int bytesRead;
            BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));

            //save all read input
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            //limiter for max read input size
            long count = 0;
            int EOF = -1;
            // The count check runs after each read, so reading stops once more than
            // Integer.MAX_VALUE bytes are buffered. The size check below then throws, and the
            // catch at the end turns that into a null result.
            while (EOF != (bytesRead = input.read(buf)) && count <= Integer.MAX_VALUE) {
                output.write(buf, 0, bytesRead);
                count += bytesRead;
            }
            input.close();

            if (count > Integer.MAX_VALUE) {
                throw new RuntimeException("Inputstream too large.");
            }

            byte[] data = output.toByteArray();
            UniversalDetector universalDetector = new UniversalDetector(null);
            universalDetector.handleData(data, 0, data.length);
            universalDetector.dataEnd();

            String universalDetectorCharset = universalDetector.getDetectedCharset();
            universalDetector.reset();

            if (universalDetectorCharset != null) {
                return Charset.forName(universalDetectorCharset);
            }

            com.ibm.icu.text.CharsetDetector ibmCharsetDetector = new com.ibm.icu.text.CharsetDetector();
            ibmCharsetDetector.setText(data);
            // The input filter makes ICU ignore markup tags, so they do not skew its statistics.
            ibmCharsetDetector.enableInputFilter(true);

            CharsetMatch ibmCharsetMatch = ibmCharsetDetector.detect();
            if (ibmCharsetMatch != null) {
                return Charset.forName(ibmCharsetMatch.getName());
            }
            String charsetToolkit = new CharsetToolkit(data).guessEncoding().displayName();

            if (charsetToolkit == null) {
                return null;
            }

            return Charset.forName(charsetToolkit);

        } catch (Exception e) {
        } 
         // Every failure ends here as null, including an unreadable file, an oversized one, or a
         // detector result that Java does not support as a charset name.
         return null;
    }
}
