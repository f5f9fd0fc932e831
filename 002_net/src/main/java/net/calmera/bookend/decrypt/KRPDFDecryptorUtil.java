package net.calmera.bookend.decrypt;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * KeyringのPDFからセキュリティを解除するユーティリティークラス
 * 
 *
 */
public class KRPDFDecryptorUtil {

    private static Logger _log = LogManager.getLogger(KRPDFDecryptorUtil.class);

    /**
     * パスワードを入力せずにファイルを開けるようにする。
     * 
     * @param input
     * @param output
     * @param password
     * @param options 2 JavaScriptやKeyringより付けられた透かしも削除
     * @throws DocumentException
     * @throws IOException
     */
    public static void removeSecurity(File input, File output, byte[] password, int options) throws IOException,
            DocumentException {
        // Opens the input with the given password and writes a copy through a stamper; only
        // options == 2 also strips scripts and Keyring annotations, while XMP cleanup always runs.
        _log.info("remove security...");

        // 256bitより長いpasswordは256bitにつめる
        byte[] realPW = password;
        // Only the first 32 bytes are used, e.g. a 40-byte password keeps bytes 0 to 31; shorter
        // ones pass unchanged.
        if (realPW.length > 32) // 256/8
        {
            realPW = Arrays.copyOfRange(realPW, 0, 32);
        }

        PdfReader reader = new PdfReader(input.getAbsolutePath(), realPW);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(output));

        if (options == 2)
        {
            removeJavaScript(stamper);
            removeAllAnnotationOfKrpdf(stamper);
        }
        removeXmpMetaData(stamper);
        stamper.close();
    }

    public static void removeJavaScript(PdfStamper stamper) throws DocumentException {
        _log.info("remove javascript...");
        String js = "";
        stamper.addJavaScript(js);

        PdfWriter writer = stamper.getWriter();

        // 印刷後のactionを削除する
        PdfAction pnull = null;
        writer.setAdditionalAction(PdfWriter.DID_PRINT, pnull);

        // open page actionを削除する
        int nPage = stamper.getReader().getNumberOfPages();
        // Page numbers are 1-based, so the loop runs 1..nPage inclusive.
        for (int i = 1; i <= nPage; i++) {
            stamper.setPageAction(PdfWriter.PAGE_OPEN, pnull, i);
        }
    }

    public static void removeXmpMetaData(PdfStamper stamper) throws IOException {
        _log.info("remove xmp metadata...");

        byte[] metaByte = stamper.getReader().getMetadata();
        if (metaByte == null) {
            return;
        }
        String metaStr = new String(metaByte, "UTF-8");

        StringBuffer metaSB = new StringBuffer(metaStr);
        _log.debug("original XMP metadata: '" + metaSB + "'");

        // Keyringのxmp rdf tagを抜き出して削除する
        String krdfKeyring = "http://calmera.net/xap/1.0/";
        // Returns without changing the metadata if the Keyring namespace, an enclosing opening tag
        // or a closing tag is missing.
        int pStartKeyring = metaSB.indexOf(krdfKeyring);
        if (pStartKeyring == -1) {
            return;
        }
        // Walks back from the namespace to the rdf:Description that contains it.
        pStartKeyring = metaSB.lastIndexOf("<rdf:Description", pStartKeyring);
        if (pStartKeyring == -1) {
            return;
        }
        int pEndKeyring = metaSB.indexOf("</rdf:Description>", pStartKeyring);
        if (pEndKeyring == -1) {
            return;
        }
        // Extends the cut past the closing tag (18 characters), e.g. opening tag at 420 and
        // closing at 700 deletes 420..717.
        pEndKeyring += "</rdf:Description>".length();
        metaSB.delete(pStartKeyring, pEndKeyring);

        // removed.
        stamper.setXmpMetadata(metaSB.toString().getBytes("UTF-8"));
    }

    /**
     * Each name is removed at most once as an annotation and once as a form field.
     */
    private static void removeAllAnnotationOfKrpdf(PdfStamper stamper) throws IOException, DocumentException {
        _log.info("remove annotation...");
        removeAnnotation(stamper, "KRAuthText", true);
        removeAnnotation(stamper, "beppdf.logo", true);
        removeAnnotation(stamper, "beppdf.submit.mail", true);
        removeAnnotation(stamper, "beppdf.submit.pin", true);
        removeAnnotation(stamper, "beppdf.bg", true);
        removeAnnotation(stamper, "beppdf.CheckCode", true);
        removeAnnotation(stamper, "beppdf.ContentsID", true);
        removeAnnotation(stamper, "beppdf.desc1", true);
        removeAnnotation(stamper, "beppdf.desc1_jp", true);
        removeAnnotation(stamper, "beppdf.desc2", true);
        removeAnnotation(stamper, "beppdf.desc2_jp", true);
        removeAnnotation(stamper, "beppdf.EnableCopyNum", true);
        removeAnnotation(stamper, "beppdf.Language", true);
        removeAnnotation(stamper, "beppdf.LibraryID", true);
        removeAnnotation(stamper, "beppdf.mailaddr", true);
        removeAnnotation(stamper, "beppdf.MailAddress", true);
        removeAnnotation(stamper, "beppdf.OS", true);
        removeAnnotation(stamper, "beppdf.OwnerID", true);
        removeAnnotation(stamper, "beppdf.PIN", true);
        removeAnnotation(stamper, "beppdf.pincode", true);
        removeAnnotation(stamper, "beppdf.ResponseType", true);
        removeAnnotation(stamper, "beppdf.UserID", true);
    }

    public static void removeAnnotation(PdfStamper stamper, String annotName, boolean firstPageOnly)
            throws IOException, DocumentException {
        _log.debug("remove annotation1: " + annotName);

        int nPage = stamper.getReader().getNumberOfPages();
        for (int i = 1; i <= nPage; i++) {
            _log.debug("page: " + i);

            PdfDictionary pageObj = stamper.getReader().getPageN(i);
            if (pageObj == null) {
                continue;
            }

            // annotsを削除
            PdfObject annotsObj = pageObj.getDirectObject(PdfName.ANNOTS);
            // A page without an array-valued /Annots is skipped and does not count toward
            // firstPageOnly.
            if (annotsObj == null || (annotsObj.isArray() == false)) {
                continue;
            }
            PdfArray annotsArray = (PdfArray) annotsObj;

            // 削除対象のname(/T)を持つannotを削除
            removeAnnotDictFromArray(annotsArray, annotName);

            // 配列が空ならannotsごと消す
            if (annotsArray.size() == 0) {
                pageObj.remove(PdfName.ANNOTS);
            }

            // With firstPageOnly, the scan stops after the first page that has an /Annots array,
            // not strictly page 1.
            if (firstPageOnly) {
                break;
            }
        }

        // Fieldsを削除
        PdfDictionary catalog = stamper.getReader().getCatalog();
        if (catalog == null) {
            return;
        }
        PdfDictionary acroFormDict = catalog.getAsDict(PdfName.ACROFORM);
        if (acroFormDict == null) {
            return;
        }
        PdfArray fieldsArray = acroFormDict.getAsArray(PdfName.FIELDS);
        if (fieldsArray == null) {
            return;
        }

        // 削除対象のname(/T)を持つfieldを削除
        removeAnnotDictFromArray(fieldsArray, annotName);

        // 配列が空ならfields(acroform)ごと消す
        if (fieldsArray.size() == 0) {
            // An empty field list drops the whole AcroForm, not just /Fields.
            catalog.remove(PdfName.ACROFORM);
        }
    }

    private static void removeAnnotDictFromArray(PdfArray list, String targetName) {
        for (int i = 0; i < list.size(); i++) {
            PdfDictionary annot = list.getAsDict(i);
            if (annot == null) {
                continue;
            }
            PdfString pstr = annot.getAsString(PdfName.T);
            if (pstr == null) {
                continue;
            }
            // Decoded with the platform default charset and compared case-insensitively.
            String name = new String(pstr.getBytes());

            // annotの/Tと削除対象の名前が一致したら削除
            if (name.equalsIgnoreCase(targetName)) {
                list.remove(i);
                _log.debug("deleted");
                // Only the first match is removed; later duplicates stay until another call.
                return; // 配列の一部を削除して配列が変更するため
            }
        }
    }
}
