/*
 * Holds content settings read from JSON. Each public field is bound by a JSONIC @JSONHint to a
 * hyphenated key, since hyphens cannot appear in Java field names. All fields use object types and
 * default to null, so a key missing from the JSON stays distinguishable from false or zero. Text,
 * PDF and Zip options sit side by side in one flat object, and the field comments tell which
 * content kind each group applies to.
 */
package net.calmera.bookend.socialdrm;

import net.arnx.jsonic.JSONHint;

public class SocialDRMContentInfo {
    /**
     * The sizes are held as strings, so any numeric parsing is left to the caller.
     */
    @JSONHint(name = "vd-data-size")
    public String vd_data_size = null;

    @JSONHint(name = "ivd-data-size")
    public String ivd_data_size = null;

    /** テキストの大きさ。 */
    @JSONHint(name = "text-size")
    public String text_size = null;

    /** テキストの場合:テキストの色。 */
    @JSONHint(name = "text-color")
    public String text_color = null;

    /** テキストの場合:テキストの透過率。 */
    @JSONHint(name = "text-transparency")
    public String text_transparency = null;

    /**
     * テキストの場合:テキストをどの辺りに表示するか。
     */
    @JSONHint(name = "text-align")
    public String text_align = null;

    /** テキストの場合:テキストの端からの余白。 */
    @JSONHint(name = "text-margin")
    public String text_margin = null;

    /** PDFの場合:透かし方式。 */
    @JSONHint(name = "pdf-type")
    public Integer pdf_type = null;

    /** PDFの場合:暗号化のownerパスワード。 */
    @JSONHint(name = "pdf-ownerpass")
    public String pdf_ownerpass = null;

    /** PDFの場合:暗号化のpermission。 */
    @JSONHint(name = "pdf-permission")
    public String pdf_permission = null;

    /** PDFの場合:テキスト埋め込みのフォント名。 */
    @JSONHint(name = "pdf-font-name")
    public String pdf_font_name = null;

    /** PDFの場合:テキスト埋め込みの文字。太文字か否か。 */
    @JSONHint(name = "pdf-bold")
    public Boolean pdf_bold = null;

    /** PDFの場合:テキスト埋め込みの文字。イタリックか否か。 */
    @JSONHint(name = "pdf-italic")
    public Boolean pdf_italic = null;

    /** PDFの場合:テキスト埋め込みの文字。アンダーラインをひくか否か。 */
    @JSONHint(name = "pdf-underline")
    public Boolean pdf_underline = null;


    /** PDFの場合:メインテキストの斜めの角度。 */
    @JSONHint(name = "pdf-whole-text-rotation")
    public Integer pdf_whole_text_rotation = null;

    /** PDFの場合:メインテキストのライン数。 */
    @JSONHint(name = "pdf-whole-text-lines")
    public Integer pdf_whole_text_lines = null;

    /** Zipの場合:Zipのエンコード。 */
    @JSONHint(name = "zip-encode")
    public String zip_encode = null;

}
