package com.lowagie.text.pdf;

import com.lowagie.text.DocumentException;

import java.io.IOException;

/**
 * Accessors for package-private OpenPDF members used by net.calmera.bookend
 * (encryption state of writers/readers and the CJK font class).
 */
public final class PdfInternalAccess {

    private PdfInternalAccess() {
    }

    public static PdfEncryption getEncryption(PdfWriter writer) {
        return writer.getEncryption();
    }

    public static PdfEncryption getDecrypt(PdfReader reader) {
        return reader.getDecrypt();
    }

    public static byte[] getUserKey(PdfEncryption enc) {
        return enc.userKey;
    }

    public static byte[] getOwnerKey(PdfEncryption enc) {
        return enc.ownerKey;
    }

    public static int getPermissions(PdfEncryption enc) {
        return enc.permissions;
    }

    public static byte[] getDocumentID(PdfEncryption enc) {
        return enc.documentID;
    }

    /** Sets the stamper's encryption keeping the given file ID pair (the keys are derived from id0). */
    public static void setEncryption(PdfStamper stamper, byte[] userPassword, byte[] ownerPassword, int permissions,
            int mode, byte[] id0, byte[] id1) throws DocumentException {
        stamper.setEncryption(userPassword, ownerPassword, permissions, mode);
        PdfEncryption enc = stamper.getWriter().crypto;
        enc.setupByUserPassword(id0, userPassword, enc.ownerKey, enc.permissions);
        stamper.setOverrideFileId(PdfEncryption.createInfoId(id0, id1));
    }

    /** Creates a CJK font whose CIDFont dictionary is written without the /W widths array. */
    public static BaseFont createCJKFontWithoutW(String fontName, String encoding, boolean embedded)
            throws DocumentException, IOException {
        return new CJKFont(fontName, encoding, embedded) {
            @Override
            void writeFont(PdfWriter writer, PdfIndirectReference ref, Object[] params)
                    throws DocumentException, IOException {
                super.writeFont(writer, ref, new Object[]{new IntHashtable()});
            }
        };
    }
}
