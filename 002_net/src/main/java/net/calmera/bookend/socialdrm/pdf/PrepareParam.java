package net.calmera.bookend.socialdrm.pdf;

import java.awt.Color;

import net.calmera.bookend.socialdrm.TextAlign;

/**
 * Watermark and output settings. Font sizes and character counts form pairs: calc fills whichever
 * member of a pair is unset from the page width, so a stored value may be overwritten.
 */
public class PrepareParam {
	/** 所有者の ID。*/
	private int ownerId;
	
	private BEEMBValue.Type type;
	/** ヘッダーのフォントサイズ。負の値は未設定。 */
	private float fontSizeHeader;
	private float fontSizeFooter;
	private float fontSizeCenter;
	private float fontSizeTransparent;
	private int charNumHeader;
	private int charNumFooter;
	private int charNumCenter;
	/** 透過文字列の文字数。  */
	private int charNumTransparent;
	/** 透明文字の文字数。  */
	private int charNumInvisible;
	
	/** テキストの左右揃え指定子。LEFT | CENTER | RIGHT。
	 */
	private TextAlign alignHeader;
	private TextAlign alignFooter;
	private TextAlign alignCenter;
	/** 文字の透過率（薄さ、色の薄さ）。 */
	private float transparency;
	/** 文字の色。 */
	private Color color;
	/** drm メッセージをいれる際の余白スペース幅。  */
	private int margin;
	
	
	private String pdf_open_password;
	/** 暗号化をするかどうか。 */
	private boolean pdf_encrypt;
	
	/** 暗号権限のレベル。*/
	private int pdf_perm_copy;
	private int pdf_perm_edit;
	private int pdf_perm_print;
	
	/** 文字のフォント。 */
	private FontName pdf_font;
	private boolean pdf_bold;
	private boolean pdf_italic;
	private boolean pdf_underline;
	/** 傾き文字列の回転角度。  */
	private int pdf_whole_text_rotation;
	/** 傾き文字列の行数。  */
	private int pdf_whole_text_lines;

	/** PDF 用の default パラメータを入れた、パラメータクラスのインスタンスを返す。
	 * @param ownerId 所有者の表す ID
	 * @return 設定をして返した PrepareParam インスタンス
	 */
	public static PrepareParam getDefaultPrepareParamForPDF(int ownerId){
		PrepareParam param = new PrepareParam();
		param.ownerId = ownerId;
		param.type = BEEMBValue.Type.Default;
		
		// フォントサイズのマイナス値は未設定を表す。
		param.fontSizeHeader = -1;
		param.fontSizeFooter = -1;
		param.fontSizeCenter = -1;
		// The transparent text size starts positive and is not touched by calc, unlike the header,
		// footer and center sizes.
		param.fontSizeTransparent = 1;
		param.charNumHeader = 50;
		param.charNumFooter = 50;
		param.charNumCenter = 20;
		param.charNumTransparent = 50;
		param.charNumInvisible = 200;
		
		param.alignHeader = TextAlign.RIGHT;
		param.alignFooter = TextAlign.LEFT;
		param.alignCenter = TextAlign.CENTER;
		param.transparency = 0.3f;
		// Mid gray in RGB.
		param.color = new Color(169,169,169);
		param.margin = 10;	// drm メッセージをいれる際の余白スペース幅。
		
		param.pdf_open_password = null;
		param.pdf_encrypt = true;
		// Only the copy level is nonzero by default; edit and print start at 0.
		param.pdf_perm_copy = 1;
		param.pdf_perm_edit = 0;
		param.pdf_perm_print = 0;

		param.pdf_font = FontName.KozMinPro_Regular;
		param.pdf_bold = false;
		param.pdf_italic = false;
		param.pdf_underline = false;
		param.pdf_whole_text_rotation = 30;
		param.pdf_whole_text_lines = 9;
		return param;
	}

	/** MP3 用の default パラメータを入れた、パラメータクラスのインスタンスを返す。
	 * @param ownerId 所有者の表す ID
	 * @return 設定をして返した PrepareParam インスタンス
	 */
	public static PrepareParam getDefaultPrepareParamForMP3(int ownerId){
		PrepareParam param = new PrepareParam();
		param.ownerId = ownerId;
		
		// Only these two counts are set. Every other field keeps the Java default of 0, false or
		// null, so type is null until setType is called.
		param.charNumHeader = 50;
		param.charNumInvisible = 200;
		return param;
	}

	@Override
	public String toString() {
		return "PrepareParam [ownerId=" + ownerId + ", type=" + type + ", fontSizeHeader=" + fontSizeHeader
				+ ", fontSizeFooter=" + fontSizeFooter + ", fontSizeCenter=" + fontSizeCenter + ", fontSizeTransparent="
				+ fontSizeTransparent + ", charNumHeader=" + charNumHeader + ", charNumFooter=" + charNumFooter
				+ ", charNumCenter=" + charNumCenter + ", charNumTransparent=" + charNumTransparent
				+ ", charNumInvisible=" + charNumInvisible + ", alignHeader=" + alignHeader + ", alignFooter="
				+ alignFooter + ", alignCenter=" + alignCenter + ", transparency=" + transparency + ", color=" + color
				+ ", margin=" + margin + ", pdf_open_password=" + pdf_open_password + ", pdf_encrypt=" + pdf_encrypt
				+ ", pdf_perm_copy=" + pdf_perm_copy + ", pdf_perm_edit=" + pdf_perm_edit + ", pdf_perm_print="
				+ pdf_perm_print + ", pdf_font=" + pdf_font + ", pdf_bold=" + pdf_bold + ", pdf_italic=" + pdf_italic
				+ ", pdf_underline=" + pdf_underline + ", pdf_whole_text_rotation=" + pdf_whole_text_rotation
				+ ", pdf_whole_text_lines=" + pdf_whole_text_lines + "]";
	}

	/**
	 * @return ownerId
	 */
	public int getOwnerId() {
		return ownerId;
	}

	/**
	 * @param ownerId セットする ownerId
	 */
	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * @return type
	 */
	public BEEMBValue.Type getType() {
		return type;
	}

	/**
	 * @param type セットする type
	 */
	public void setType(BEEMBValue.Type type) {
		this.type = type;
	}

	/**
	 * @return fontSizeHeader
	 */
	public float getFontSizeHeader() {
		return fontSizeHeader;
	}

	/**
	 * @param fontSizeHeader セットする fontSizeHeader
	 */
	public void setFontSizeHeader(float fontSizeHeader) {
		this.fontSizeHeader = fontSizeHeader;
	}

	/**
	 * @return fontSizeFooter
	 */
	public float getFontSizeFooter() {
		return fontSizeFooter;
	}

	/**
	 * @param fontSizeFooter セットする fontSizeFooter
	 */
	public void setFontSizeFooter(float fontSizeFooter) {
		this.fontSizeFooter = fontSizeFooter;
	}

	/**
	 * @return fontSizeCenter
	 */
	public float getFontSizeCenter() {
		return fontSizeCenter;
	}

	/**
	 * @param fontSizeCenter セットする fontSizeCenter
	 */
	public void setFontSizeCenter(float fontSizeCenter) {
		this.fontSizeCenter = fontSizeCenter;
	}

	/**
	 * @return fontSizeTransparent
	 */
	public float getFontSizeTransparent() {
		return fontSizeTransparent;
	}

	/**
	 * @param fontSizeTransparent セットする fontSizeTransparent
	 */
	public void setFontSizeTransparent(float fontSizeTransparent) {
		this.fontSizeTransparent = fontSizeTransparent;
	}

	/**
	 * @return charNumTransparent
	 */
	public int getCharNumTransparent() {
		return charNumTransparent;
	}

	/**
	 * @param charNumTransparent セットする charNumTransparent
	 */
	public void setCharNumTransparent(int charNumTransparent) {
		this.charNumTransparent = charNumTransparent;
	}

	/**
	 * @return charNumHeader
	 */
	public int getCharNumHeader() {
		return charNumHeader;
	}

	/**
	 * @param charNumHeader セットする charNumHeader
	 */
	public void setCharNumHeader(int charNumHeader) {
		this.charNumHeader = charNumHeader;
	}

	/**
	 * @return charNumFooter
	 */
	public int getCharNumFooter() {
		return charNumFooter;
	}

	/**
	 * @param charNumFooter セットする charNumFooter
	 */
	public void setCharNumFooter(int charNumFooter) {
		this.charNumFooter = charNumFooter;
	}

	/**
	 * @return charNumCenter
	 */
	public int getCharNumCenter() {
		return charNumCenter;
	}

	/**
	 * @param charNumCenter セットする charNumCenter
	 */
	public void setCharNumCenter(int charNumCenter) {
		this.charNumCenter = charNumCenter;
	}

	/**
	 * @return alignHeader
	 */
	public TextAlign getAlignHeader() {
		return alignHeader;
	}

	/**
	 * @param alignHeader セットする alignHeader
	 */
	public void setAlignHeader(TextAlign alignHeader) {
		this.alignHeader = alignHeader;
	}

	/**
	 * @return alignFooter
	 */
	public TextAlign getAlignFooter() {
		return alignFooter;
	}

	/**
	 * @param alignFooter セットする alignFooter
	 */
	public void setAlignFooter(TextAlign alignFooter) {
		this.alignFooter = alignFooter;
	}

	/**
	 * @return alignCenter
	 */
	public TextAlign getAlignCenter() {
		return alignCenter;
	}

	/**
	 * @param alignCenter セットする alignCenter
	 */
	public void setAlignCenter(TextAlign alignCenter) {
		this.alignCenter = alignCenter;
	}

	/**
	 * @return transparency
	 */
	public float getTransparency() {
		return transparency;
	}

	/**
	 * @param transparency セットする transparency
	 */
	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	/**
	 * @return color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @param color セットする color
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * @return margin
	 */
	public int getMargin() {
		return margin;
	}

	/**
	 * @param margin セットする margin
	 */
	public void setMargin(int margin) {
		this.margin = margin;
	}

	/**
	 * @return charNumInvisible
	 */
	public int getCharNumInvisible() {
		return charNumInvisible;
	}

	/**
	 * @param charNumInvisible セットする charNumInvisible
	 */
	public void setCharNumInvisible(int charNumInvisible) {
		this.charNumInvisible = charNumInvisible;
	}

	/**
	 * @return pdf_openPassword
	 */
	public String getPdf_openPassword() {
		return pdf_open_password;
	}

	/**
	 * @param pdf_openPassword セットする pdf_openPassword
	 */
	public void setPdf_openPassword(String pdf_openPassword) {
		this.pdf_open_password = pdf_openPassword;
	}

	/**
	 * @return pdf_encrypt
	 */
	public boolean isPdf_encrypt() {
		return pdf_encrypt;
	}

	/**
	 * @param pdf_encrypt セットする pdf_encrypt
	 */
	public void setPdf_encrypt(boolean pdf_encrypt) {
		this.pdf_encrypt = pdf_encrypt;
	}

	/**
	 * @return pdf_perm_copy
	 */
	public int getPdf_perm_copy() {
		return pdf_perm_copy;
	}

	/**
	 * @param pdf_perm_copy セットする pdf_perm_copy
	 */
	public void setPdf_perm_copy(int pdf_perm_copy) {
		this.pdf_perm_copy = pdf_perm_copy;
	}

	/**
	 * @return pdf_perm_edit
	 */
	public int getPdf_perm_edit() {
		return pdf_perm_edit;
	}

	/**
	 * @param pdf_perm_edit セットする pdf_perm_edit
	 */
	public void setPdf_perm_edit(int pdf_perm_edit) {
		this.pdf_perm_edit = pdf_perm_edit;
	}

	/**
	 * @return pdf_perm_print
	 */
	public int getPdf_perm_print() {
		return pdf_perm_print;
	}

	/**
	 * @param pdf_perm_print セットする pdf_perm_print
	 */
	public void setPdf_perm_print(int pdf_perm_print) {
		this.pdf_perm_print = pdf_perm_print;
	}

	/**
	 * @return pdf_font
	 */
	public FontName getPdf_font() {
		return pdf_font;
	}

	/**
	 * @param pdf_font セットする pdf_font
	 */
	public void setPdf_font(FontName pdf_font) {
		this.pdf_font = pdf_font;
	}

	/**
	 * @return pdf_bold
	 */
	public boolean isPdf_bold() {
		return pdf_bold;
	}

	/**
	 * @param pdf_bold セットする pdf_bold
	 */
	public void setPdf_bold(boolean pdf_bold) {
		this.pdf_bold = pdf_bold;
	}

	/**
	 * @return pdf_italic
	 */
	public boolean isPdf_italic() {
		return pdf_italic;
	}

	/**
	 * @param pdf_italic セットする pdf_italic
	 */
	public void setPdf_italic(boolean pdf_italic) {
		this.pdf_italic = pdf_italic;
	}

	/**
	 * @return pdf_underline
	 */
	public boolean isPdf_underline() {
		return pdf_underline;
	}

	/**
	 * @param pdf_underline セットする pdf_underline
	 */
	public void setPdf_underline(boolean pdf_underline) {
		this.pdf_underline = pdf_underline;
	}

	/**
	 * @return pdf_whole_text_rotation
	 */
	public int getPdf_whole_text_rotation() {
		return pdf_whole_text_rotation;
	}

	/**
	 * @param pdf_whole_text_rotation セットする pdf_whole_text_rotation
	 */
	public void setPdf_whole_text_rotation(int pdf_whole_text_rotation) {
		this.pdf_whole_text_rotation = pdf_whole_text_rotation;
	}

	/**
	 * @return pdf_whole_text_lines
	 */
	public int getPdf_whole_text_lines() {
		return pdf_whole_text_lines;
	}

	/**
	 * @param pdf_whole_text_lines セットする pdf_whole_text_lines
	 */
	public void setPdf_whole_text_lines(int pdf_whole_text_lines) {
		this.pdf_whole_text_lines = pdf_whole_text_lines;
	}

	/**
	 * Fills in missing font sizes or character counts for a page of the given width. type must be
	 * non-null, since a switch on a null enum throws NullPointerException. Fields are overwritten
	 * in place, so once a font size is positive, a later call with another width keeps that size
	 * and recomputes only the count.
	 */
	public void calc(float pageWidth){
		switch(type){
		case WholePage:
			if(fontSizeHeader < 0){
				fontSizeHeader = 30;
			}
			// ページ幅の 95% に入る文字数の２倍
			charNumHeader = 2 * (int)(pageWidth * 0.95f / fontSizeHeader);
			break;
		case Default:
			// 左右の余白を除いた幅
			float marked = pageWidth - margin * 2;
			// center はページ幅の 95% で推算。
			float mark = pageWidth * 0.95f;
			// A positive font size takes priority and the count is derived from it; otherwise a
			// positive count sets the font size. When both are zero or negative, the pair stays
			// unchanged. With the PDF defaults and width 595, the header size becomes 575 / 50 =
			// 11.5 and the center size 565.25 / 20 = 28.26.
			if(fontSizeHeader > 0){
				charNumHeader = (int)(marked / fontSizeHeader);
			}else if(charNumHeader > 0){
				fontSizeHeader = marked / charNumHeader;
			}
			if(fontSizeFooter > 0){
				charNumFooter = (int)(marked / fontSizeFooter);
			}else if(charNumFooter > 0){
				fontSizeFooter = marked / charNumFooter;
			}
			if(fontSizeCenter > 0){
				charNumCenter = (int)(mark / fontSizeCenter);
			}else if(charNumCenter > 0){
				fontSizeCenter = mark / charNumCenter;
			}
			break;
		// Types other than WholePage and Default leave every field as it is.
		default:
			break;
		}
	}
	
	
	public int getPdfFontStyle(){
		// The style bits combine: bold with italic gives 3, and all three give 7.
		int style = 0;
		if(pdf_bold){
			style |= 1;	// 太字
		}
		if(pdf_italic){
			style |= 2;	// 斜体
		}
		if(pdf_underline){
			style |= 4;	// 下線
		}
		return style;
	}
	
}
