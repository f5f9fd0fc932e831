package com.lowagie.text.pdf;

import com.lowagie.text.DocumentException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Accessors for package-private OpenPDF members used by net.calmera.bookend
 * (encryption state of writers/readers and the CJK font class), and ExtStamper, the stamper extras
 * that code took from a patched iText. It sits in this package because those members are package-private.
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

    /**
     * PdfStamper with extra keys in each page's over-content stream dictionary (that stream written with its own
     * compression level, so it can stay uncompressed), extra trailer entries, and close(true), which leaves the
     * caller's output stream open. The PDF is buffered so the trailer entries can be put in at close.
     */
    public static class ExtStamper extends PdfStamper {
        private final ByteArrayOutputStream buf;
        private final OutputStream target;
        private final Map<String, Object> overKeys = new HashMap<>();
        private final Map<String, String> trailerKeys = new HashMap<>();
        private int overCompression = PdfStream.DEFAULT_COMPRESSION;

        public ExtStamper(PdfReader reader, OutputStream os) throws DocumentException, IOException {
            this(reader, os, new ByteArrayOutputStream());
        }

        private ExtStamper(PdfReader reader, OutputStream os, ByteArrayOutputStream buf)
                throws DocumentException, IOException {
            super(reader, buf);
            this.buf = buf;
            this.target = os;
        }

        public Map<String, Object> getAdditionalKeyValuesForOverContent() {
            return overKeys;
        }

        public void setCompressionLevelForOverContent(int level) {
            overCompression = level;
        }

        public void addExtraTrailerKeyValue(Map<String, String> m) {
            trailerKeys.putAll(m);
        }

        @Override
        public void close() throws DocumentException, IOException {
            close(false);
        }

        public void close(boolean keepOpen) throws DocumentException, IOException {
            writeOverContents();
            super.close();
            byte[] pdf = buf.toByteArray();
            int at = lastIndexOf(pdf, "trailer");
            while (at >= 0 && at < pdf.length - 1 && !(pdf[at] == '<' && pdf[at + 1] == '<')) {
                at++;
            }
            if (at < 0 || at >= pdf.length - 1 || trailerKeys.isEmpty()) {
                target.write(pdf);
            } else {
                at += 2;
                target.write(pdf, 0, at);
                for (Map.Entry<String, String> e : trailerKeys.entrySet()) {
                    new PdfName(e.getKey()).toPdf(null, target);
                    target.write(' ');
                    new PdfString(e.getValue()).toPdf(null, target);
                }
                target.write(pdf, at, pdf.length - at);
            }
            target.flush();
            if (!keepOpen) {
                target.close();
            }
        }

        /** PdfStamperImp.alterContents for the pages that have over content, with the extra keys; they are then
         * taken out of pagesToContent so that close leaves them alone. */
        private void writeOverContents() throws IOException {
            PdfStamperImp w = stamper;
            for (Iterator<PdfStamperImp.PageStamp> it = w.pagesToContent.values().iterator(); it.hasNext(); ) {
                PdfStamperImp.PageStamp ps = it.next();
                if (ps.over == null) {
                    continue;
                }
                PdfDictionary pageN = ps.pageN;
                w.markUsed(pageN);
                PdfArray ar;
                PdfObject content = PdfReader.getPdfObject(pageN.get(PdfName.CONTENTS), pageN);
                if (content != null && content.isArray()) {
                    ar = (PdfArray) content;
                    w.markUsed(ar);
                } else {
                    ar = new PdfArray();
                    if (content != null && content.isStream()) {
                        ar.add(pageN.get(PdfName.CONTENTS));
                    }
                    pageN.put(PdfName.CONTENTS, ar);
                }
                ByteBuffer out = new ByteBuffer();
                if (ps.under != null) {
                    out.append(PdfContents.SAVESTATE);
                    w.applyRotation(pageN, out);
                    out.append(ps.under.getInternalBuffer());
                    out.append(PdfContents.RESTORESTATE);
                }
                out.append(PdfContents.SAVESTATE);
                PdfStream stream = new PdfStream(out.toByteArray());
                stream.flateCompress(w.getCompressionLevel());
                ar.addFirst(w.addToBody(stream).getIndirectReference());
                out.reset();
                out.append(' ');
                out.append(PdfContents.RESTORESTATE);
                ByteBuffer over = ps.over.getInternalBuffer();
                out.append(over.getBuffer(), 0, ps.replacePoint);
                out.append(PdfContents.SAVESTATE);
                w.applyRotation(pageN, out);
                out.append(over.getBuffer(), ps.replacePoint, over.size() - ps.replacePoint);
                out.append(PdfContents.RESTORESTATE);
                stream = new PdfStream(out.toByteArray());
                for (Map.Entry<String, Object> e : overKeys.entrySet()) {
                    Object v = e.getValue();
                    stream.put(new PdfName(e.getKey()), v instanceof Integer ? new PdfNumber((Integer) v)
                            : v instanceof PdfObject ? (PdfObject) v : new PdfString(String.valueOf(v)));
                }
                if (overCompression != PdfStream.NO_COMPRESSION) {
                    stream.flateCompress(overCompression);
                }
                ar.add(w.addToBody(stream).getIndirectReference());
                w.alterResources(ps);
                it.remove();
            }
        }

        private static int lastIndexOf(byte[] b, String s) {
            byte[] t = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            for (int i = b.length - t.length; i >= 0; i--) {
                int j = 0;
                while (j < t.length && b[i + j] == t[j]) {
                    j++;
                }
                if (j == t.length) {
                    return i;
                }
            }
            return -1;
        }
    }
}
