/*
 * Turns a font name string into one of six constants and builds a com.lowagie Font for it. The
 * three CJK fonts use an embedded BaseFont with the UniJIS-UCS2-HW-H encoding. The other three are
 * made from the library's standard font constants.
 */
package net.calmera.bookend.socialdrm.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfInternalAccess;

import java.io.IOException;

public enum FontName {
    KozMinPro_Regular,
    HeiseiMin_W3,
    HeiseiKakuGo_W5,
    COURIER,
    HELVETICA,
    TIMES_ROMAN,
    ;

    /**
     * The CJK strings here are also the names passed to the font factory.
     */
    private static final String FONT_KOZMIN_PRO_REGULAR = "KozMinPro-Regular";
    private static final String FONT_HEISEIMIN_W3 = "HeiseiMin-W3";
    private static final String FONT_HEISEIKAKUGO_W5 = "HeiseiKakuGo-W5";
    private static final String FONT_COURIER = "COURIER";
    private static final String FONT_HELVETICA = "HELVETICA";
    private static final String FONT_TIMES_ROMAN = "TIMES_ROMAN";

    private static final String ENCODING = "UniJIS-UCS2-HW-H";

    /**
     * Matching ignores case, so "heiseimin-w3" gives HeiseiMin_W3. The CJK fonts need the
     * hyphenated form, so "KozMinPro_Regular" is rejected, while COURIER, HELVETICA and
     * TIMES_ROMAN match their constant names.
     */
    public static FontName fromValue(String value) {
        if (value.equalsIgnoreCase(FONT_KOZMIN_PRO_REGULAR))
            return KozMinPro_Regular;
        else if (value.equalsIgnoreCase(FONT_HEISEIMIN_W3))
            return HeiseiMin_W3;
        else if (value.equalsIgnoreCase(FONT_HEISEIKAKUGO_W5))
            return HeiseiKakuGo_W5;
        else if (value.equalsIgnoreCase(FONT_COURIER))
            return COURIER;
        else if (value.equalsIgnoreCase(FONT_HELVETICA))
            return HELVETICA;
        else if (value.equalsIgnoreCase(FONT_TIMES_ROMAN))
            return TIMES_ROMAN;
        else
            throw new IllegalArgumentException("invalid font name value: " + value);
    }

    /**
     * disableWriteW only affects the three CJK fonts; size and style are passed through unchanged.
     */
    public Font createFont(boolean disableWriteW, int size, int style) throws IOException, DocumentException {
        Font font = null;
        switch (this) {
            case KozMinPro_Regular:
                font = createFont(FONT_KOZMIN_PRO_REGULAR, ENCODING, disableWriteW, size, style);
                break;

            case HeiseiMin_W3:
                font = createFont(FONT_HEISEIMIN_W3, ENCODING, disableWriteW, size, style);
                break;

            case HeiseiKakuGo_W5:
                font = createFont(FONT_HEISEIKAKUGO_W5, ENCODING, disableWriteW, size, style);
                break;

            case COURIER:
                font = new Font(Font.COURIER, size, style);
                break;

            case HELVETICA:
                font = new Font(Font.HELVETICA, size, style);
                break;

            case TIMES_ROMAN:
                font = new Font(Font.TIMES_ROMAN, size, style);
                break;

            // Reached only if a constant is added without its own case.
            default:
                throw new IllegalArgumentException("unknown font: " + this);
        }
        return font;
    }

    private static Font createFont(String fontName, String encoding, boolean disableWriteW, int size, int style) throws IOException, DocumentException {
        // When disableWriteW is true the base font comes from
        // PdfInternalAccess.createCJKFontWithoutW, otherwise from BaseFont.createFont. Both
        // receive the same name, encoding and embedded flag, and either may throw IOException or
        // DocumentException.
        Font font;BaseFont bf = disableWriteW ? PdfInternalAccess.createCJKFontWithoutW(fontName, encoding, BaseFont.EMBEDDED)
                : BaseFont.createFont(fontName, encoding, BaseFont.EMBEDDED);
        font = new Font(bf, size, style);


        return font;
    }
}
