/*
 * Holds the optional settings applied while preparing content, each one null until set, so
 * SocialDRMInit.setPrepareParam can tell set values from defaults. The FromOptionValue methods
 * parse comma-separated option strings into fields by position. The plain accessors read and write
 * the fields directly, without the checks those parsers apply. The zip charset is used only when
 * archive entry names are decoded.
 */
package net.calmera.bookend.socialdrm;

import java.awt.Color;
import java.nio.charset.Charset;

import net.calmera.bookend.socialdrm.pdf.FontName;

public class SocialDRMInitOption {

	/**
	 * The first four are filled by position from setVdDataSizeFromOptionValue; ivd_data_size can
	 * be set only through its own setter.
	 */
	private Integer vd_data_size1 = null;
	private Integer vd_data_size2 = null;
	private Integer vd_data_size3 = null;
	private Integer vd_data_size4 = null;
	private Integer ivd_data_size = null;

	private Float text_size1 = null;
	private Float text_size2 = null;
	private Float text_size3 = null;

	private Color text_color = null;
	private Float text_transparency = null;
	private TextAlign text_align1 = null;
	private TextAlign text_align2 = null;
	private Integer text_margin = null;
	private String text_font_name = null;

	/**
	 * Limited to 1 or 2 only when it comes through setPdfTypeFromOptionValue.
	 */
	private Integer pdf_type = null;
	private String pdf_openPassword = null;
	private Boolean pdf_ownerpass = null;
	private Integer pdf_permission_copy = null;
	private Integer pdf_permission_edit = null;
	private Integer pdf_permission_print = null;
	private FontName pdf_font = null;
	private Boolean pdf_bold = null;
	private Boolean pdf_italic = null;
	private Boolean pdf_underline = null;
	private Integer pdf_whole_text_rotation = null;
	private Integer pdf_whole_text_lines = null;

	// for zip file
	private Charset zip_charset = null;

	/**
	 * Example: "10, 20" sets sizes 1 and 2 to 10 and 20 and leaves 3 and 4 untouched. Values after
	 * the fourth are ignored. An empty item, as in "10,,30", or the empty string throws
	 * NumberFormatException.
	 */
	public void setVdDataSizeFromOptionValue(String optValue) {
		String[] split = optValue.split(",");
		for (int i=0; i<split.length; ++i) {
			switch (i) {
			case 0:	vd_data_size1 = Integer.parseInt(split[i].trim());
					break;
			case 1:	vd_data_size2 = Integer.parseInt(split[i].trim());
					break;
			case 2:	vd_data_size3 = Integer.parseInt(split[i].trim());
					break;
			case 3:	vd_data_size4 = Integer.parseInt(split[i].trim());
					break;
			}
		}
	}

	/**
	 * Example: "12.5,10" sets sizes 1 and 2 to 12.5 and 10. Values after the third are ignored,
	 * and a non-numeric item throws NumberFormatException.
	 */
	public void setTextSizeFromOptionValue(String optValue) {
		String[] split = optValue.split(",");
		for (int i=0; i<split.length; ++i) {
			switch (i) {
			case 0:	text_size1 = new Float(split[i].trim());
					break;
			case 1:	text_size2 = new Float(split[i].trim());
					break;
			case 2:	text_size3 = new Float(split[i].trim());
					break;
			}
		}
	}

	/**
	 * Exactly three parts are required, e.g. "255, 0, 0" for red. A trailing comma is dropped by
	 * split, so "1,2,3," is still accepted. A component outside 0 to 255 makes the Color
	 * constructor throw IllegalArgumentException.
	 */
	public void setTextColorFromOptionValue(String optValue) {
		String[] values = optValue.split(",");
		if (values.length != 3)
			throw new IllegalArgumentException("invalid value: "+optValue);
		int r = Integer.parseInt(values[0].trim());
		int g = Integer.parseInt(values[1].trim());
		int b = Integer.parseInt(values[2].trim());
		text_color = new Color(r, g, b);
	}

	/**
	 * Only lowercase l, c and r are accepted, so "Left" throws while "left" gives LEFT.
	 */
	private TextAlign charToTextAligh(char c) {
		switch (c) {
		case 'l':	return TextAlign.LEFT;
		case 'c':	return TextAlign.CENTER;
		case 'r':	return TextAlign.RIGHT;
		}
		throw new IllegalArgumentException("invalid text align: "+c);
	}

	/**
	 * Only the first character of each trimmed item counts: "l, r" sets align1 to LEFT and align2
	 * to RIGHT. A blank item such as " " throws StringIndexOutOfBoundsException, and items after
	 * the second are ignored.
	 */
	public void setTextAlignFromOptionValue(String optValue) {
		String[] split = optValue.split(",");
		for (int i=0; i<split.length; ++i) {
			switch (i) {
			case 0:	text_align1 = charToTextAligh(split[i].trim().charAt(0));
					break;
			case 1:	text_align2 = charToTextAligh(split[i].trim().charAt(0));
					break;
			}
		}
	}

	public void setPdfTypeFromOptionValue(int optValue) {
		if (optValue < 1 || optValue > 2)
			throw new IllegalArgumentException("invalid pdf type value: " + optValue);
		pdf_type = optValue;
	}

	/**
	 * The value is not trimmed, so " 1" throws NumberFormatException. "0" gives false, "1" gives
	 * true, and any other number throws IllegalArgumentException.
	 */
	public void setPdfOwnerpassFromOptionValue(String optValue) {
		switch (Integer.parseInt(optValue)) {
		case 0:	pdf_ownerpass = false;
				break;
		case 1:	pdf_ownerpass = true;
				break;
		default:
			throw new IllegalArgumentException("invalid value: " + optValue);
		}
	}

	/**
	 * Example: "1,0,1" sets copy to 1, edit to 0 and print to 1. Items after the third are
	 * ignored.
	 */
	public void setPdfPermissionFromOptionValue(String optValue) {
		String[] split = optValue.split(",");
		for (int i=0; i<split.length; ++i) {
			switch (i) {
			case 0:	pdf_permission_copy = Integer.parseInt(split[i].trim());
					break;
			case 1:	pdf_permission_edit = Integer.parseInt(split[i].trim());
					break;
			case 2:	pdf_permission_print = Integer.parseInt(split[i].trim());
					break;
			}
		}
	}

	/**
	 * Lists every field and is what process writes to the log when it starts.
	 */
	@Override
	public String toString() {
		return "SocialDRMInitOption [vd_data_size1=" + vd_data_size1
				+ ", vd_data_size2=" + vd_data_size2 + ", vd_data_size3="
				+ vd_data_size3 + ", vd_data_size4=" + vd_data_size4
				+ ", ivd_data_size=" + ivd_data_size + ", text_size1="
				+ text_size1 + ", text_size2=" + text_size2 + ", text_size3="
				+ text_size3 + ", text_color=" + text_color
				+ ", text_transparency=" + text_transparency
				+ ", text_align1=" + text_align1 + ", text_align2="
				+ text_align2 + ", text_margin=" + text_margin
				+ ", text_font_name=" + text_font_name + ", pdf_type="
				+ pdf_type + ", pdf_openPassword=" + pdf_openPassword
				+ ", pdf_ownerpass=" + pdf_ownerpass
				+ ", pdf_permission_copy=" + pdf_permission_copy
				+ ", pdf_permission_edit=" + pdf_permission_edit
				+ ", pdf_permission_print=" + pdf_permission_print
				+ ", pdf_font=" + pdf_font
				+ ", pdf_bold=" + pdf_bold
				+ ", pdf_italic=" + pdf_italic
				+ ", pdf_underline=" + pdf_underline
				+ ", pdf_whole_text_rotation=" + pdf_whole_text_rotation
				+ ", pdf_whole_text_lines=" + pdf_whole_text_lines
				+ ", zip_charset=" + zip_charset
				+ "]";
	}

	/**
	 * Like every accessor below, this stores and returns the value as is, skipping the parsing and
	 * range checks above, so setPdf_type(5) is kept unchanged.
	 */
	public Integer getVd_data_size1() {
		return vd_data_size1;
	}

	public void setVd_data_size1(Integer vd_data_size1) {
		this.vd_data_size1 = vd_data_size1;
	}

	public Integer getVd_data_size2() {
		return vd_data_size2;
	}

	public void setVd_data_size2(Integer vd_data_size2) {
		this.vd_data_size2 = vd_data_size2;
	}

	public Integer getVd_data_size3() {
		return vd_data_size3;
	}

	public void setVd_data_size3(Integer vd_data_size3) {
		this.vd_data_size3 = vd_data_size3;
	}

	public Integer getVd_data_size4() {
		return vd_data_size4;
	}

	public void setVd_data_size4(Integer vd_data_size4) {
		this.vd_data_size4 = vd_data_size4;
	}

	public Integer getIvd_data_size() {
		return ivd_data_size;
	}

	public void setIvd_data_size(Integer ivd_data_size) {
		this.ivd_data_size = ivd_data_size;
	}

	public Float getText_size1() {
		return text_size1;
	}

	public void setText_size1(Float text_size1) {
		this.text_size1 = text_size1;
	}

	public Float getText_size2() {
		return text_size2;
	}

	public void setText_size2(Float text_size2) {
		this.text_size2 = text_size2;
	}

	public Float getText_size3() {
		return text_size3;
	}

	public void setText_size3(Float text_size3) {
		this.text_size3 = text_size3;
	}

	public Color getText_color() {
		return text_color;
	}

	public void setText_color(Color text_color) {
		this.text_color = text_color;
	}

	public Float getText_transparency() {
		return text_transparency;
	}

	public void setText_transparency(Float text_transparency) {
		this.text_transparency = text_transparency;
	}

	public TextAlign getText_align1() {
		return text_align1;
	}

	public void setText_align1(TextAlign text_align1) {
		this.text_align1 = text_align1;
	}

	public TextAlign getText_align2() {
		return text_align2;
	}

	public void setText_align2(TextAlign text_align2) {
		this.text_align2 = text_align2;
	}

	public Integer getText_margin() {
		return text_margin;
	}

	public void setText_margin(Integer text_margin) {
		this.text_margin = text_margin;
	}

	public String getText_font_name() {
		return text_font_name;
	}

	public void setText_font_name(String text_font_name) {
		this.text_font_name = text_font_name;
	}

	public Integer getPdf_type() {
		return pdf_type;
	}

	public void setPdf_type(Integer pdf_type) {
		this.pdf_type = pdf_type;
	}

	public String getPdf_openPassword() {
		return pdf_openPassword;
	}

	public void setPdf_openPassword(String pdf_openPassword) {
		this.pdf_openPassword = pdf_openPassword;
	}

	public Boolean getPdf_ownerpass() {
		return pdf_ownerpass;
	}

	public void setPdf_ownerpass(Boolean pdf_ownerpass) {
		this.pdf_ownerpass = pdf_ownerpass;
	}

	public Integer getPdf_permission_copy() {
		return pdf_permission_copy;
	}

	public void setPdf_permission_copy(Integer pdf_permission_copy) {
		this.pdf_permission_copy = pdf_permission_copy;
	}

	public Integer getPdf_permission_edit() {
		return pdf_permission_edit;
	}

	public void setPdf_permission_edit(Integer pdf_permission_edit) {
		this.pdf_permission_edit = pdf_permission_edit;
	}

	public Integer getPdf_permission_print() {
		return pdf_permission_print;
	}

	public void setPdf_permission_print(Integer pdf_permission_print) {
		this.pdf_permission_print = pdf_permission_print;
	}

	public Charset getZip_charset() {
		return zip_charset;
	}

	/**
	 * Passing null here brings back the default-charset fallback used when reading archives.
	 */
	public void setZip_charset(Charset zip_charset) {
		this.zip_charset = zip_charset;
	}

	public FontName getPdf_font() {
		return pdf_font;
	}

	public void setPdf_font(FontName pdf_font) {
		this.pdf_font = pdf_font;
	}

	public Boolean getPdf_bold() {
		return pdf_bold;
	}

	public void setPdf_bold(Boolean pdf_bold) {
		this.pdf_bold = pdf_bold;
	}

	public Boolean getPdf_italic() {
		return pdf_italic;
	}

	public void setPdf_italic(Boolean pdf_italic) {
		this.pdf_italic = pdf_italic;
	}

	public Boolean getPdf_underline() {
		return pdf_underline;
	}

	public void setPdf_underline(Boolean pdf_underline) {
		this.pdf_underline = pdf_underline;
	}

	public Integer getPdf_whole_text_rotation() {
		return pdf_whole_text_rotation;
	}

	public void setPdf_whole_text_rotation(Integer pdf_whole_text_rotation) {
		this.pdf_whole_text_rotation = pdf_whole_text_rotation;
	}

	public Integer getPdf_whole_text_lines() {
		return pdf_whole_text_lines;
	}

	/**
	 * As with the other PDF fields, a non-null value here replaces the PrepareParam default during
	 * setPrepareParam.
	 */
	public void setPdf_whole_text_lines(Integer pdf_whole_text_lines) {
		this.pdf_whole_text_lines = pdf_whole_text_lines;
	}

}
