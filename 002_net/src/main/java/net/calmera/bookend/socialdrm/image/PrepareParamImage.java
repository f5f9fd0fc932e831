/*
 * Collects watermark text settings for images from built-in defaults, each replaced by the
 * matching SocialDRMInitOption value whenever that value is non-null. getProcessParamObject then
 * flattens the settings into nested maps with short keys for processing.
 */
package net.calmera.bookend.socialdrm.image;

import java.awt.Color;
import java.util.HashMap;

import net.calmera.bookend.socialdrm.SocialDRMInitOption;
import net.calmera.bookend.socialdrm.TextAlign;

/**
 * 画像向け処理時のパラメータ
 */
public class PrepareParamImage {
	private int ownerId;
	private float fontSizeHeader;
	private float fontSizeCenter;
	private float fontSizeFooter;
	private TextAlign alignHeader;
	private TextAlign alignFooter;
	private double transparency;
	private Color color;
	private int margin;
	private String fontName;

	/**
	 * siOption must not be null; any option left null keeps its built-in default.
	 */
	public PrepareParamImage(int ownerId, SocialDRMInitOption siOption) {
		this.ownerId = ownerId;

		fontSizeHeader = 15f;
		fontSizeCenter = 15f;
		fontSizeFooter = 15f;
		alignHeader = TextAlign.RIGHT;
		alignFooter = TextAlign.LEFT;
		transparency = 0.3;
		color = new Color(169, 169, 169);
		margin = 10;
		fontName = "IPAexGothic";

		//引数のパラメータで設定
		if (siOption.getText_size1() != null)
			fontSizeHeader = siOption.getText_size1();
		if (siOption.getText_size2() != null)
			fontSizeCenter = siOption.getText_size2();
		if (siOption.getText_size3() != null)
			fontSizeFooter = siOption.getText_size3();
		// text_size1, text_size2 and text_size3 feed the header, center and footer sizes, but
		// text_align1 and text_align2 feed the header and footer, because center text has no
		// alignment.
		if (siOption.getText_align1() != null)
			alignHeader = siOption.getText_align1();
		if (siOption.getText_align2() != null)
			alignFooter = siOption.getText_align2();
		if (siOption.getText_margin() != null)
			margin = siOption.getText_margin();
		if (siOption.getText_transparency() != null)
			transparency = siOption.getText_transparency().floatValue();
		if (siOption.getText_color() != null)
			color = siOption.getText_color();
		if (siOption.getText_font_name() != null)
			fontName = siOption.getText_font_name();
	}

	@Override
	public String toString() {
		return "PrepareParamImage [ownerId=" + ownerId + ", fontSizeHeader=" + fontSizeHeader + ", fontSizeCenter="
				+ fontSizeCenter + ", fontSizeFooter=" + fontSizeFooter + ", alignHeader=" + alignHeader + ", alignFooter=" + alignFooter
				+ ", transparency=" + transparency + ", color=" + color + ", margin=" + margin + ", fontName=" + fontName
				+ "]";
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public float getFontSizeHeader() {
		return fontSizeHeader;
	}

	public void setFontSizeHeader(float fontSizeHeader) {
		this.fontSizeHeader = fontSizeHeader;
	}

	public float getFontSizeCenter() {
		return fontSizeCenter;
	}

	public void setFontSizeCenter(float fontSizeCenter) {
		this.fontSizeCenter = fontSizeCenter;
	}

	public float getFontSizeFooter() {
		return fontSizeFooter;
	}

	public void setFontSizeFooter(float fontSizeFooter) {
		this.fontSizeFooter = fontSizeFooter;
	}

	public TextAlign getAlignHeader() {
		return alignHeader;
	}

	public void setAlignHeader(TextAlign alignHeader) {
		this.alignHeader = alignHeader;
	}

	public TextAlign getAlignFooter() {
		return alignFooter;
	}

	public void setAlignFooter(TextAlign alignFooter) {
		this.alignFooter = alignFooter;
	}

	public double getTransparency() {
		return transparency;
	}

	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * このクラスのインスタンスを処理用にパラメータ化する。
	 */
	public HashMap<String, Object> getProcessParamObject() {
		HashMap<String, Object> processParamObject;
		processParamObject = new HashMap<String, Object>();

		HashMap<String, Object> textSizePo = new HashMap<String, Object>();
		textSizePo.put("u", new Float(fontSizeHeader));
		textSizePo.put("c", new Float(fontSizeCenter));
		textSizePo.put("b", new Float(fontSizeFooter));
		processParamObject.put("ts", textSizePo);

		HashMap<String, Object> colorPo = new HashMap<String, Object>();
		colorPo.put("r", new Integer(color.getRed()));
		colorPo.put("g", new Integer(color.getGreen()));
		colorPo.put("b", new Integer(color.getBlue()));
		processParamObject.put("tc", colorPo);

		processParamObject.put("tt", new Double(transparency));

		HashMap<String, Object> align = new HashMap<String, Object>();
		// Both alignments must be non-null here. The constructor guarantees that, but the setters
		// assign whatever they are given.
		align.put("u", alignHeader.getStringValue());
		align.put("b", alignFooter.getStringValue());
		processParamObject.put("ta", align);

		processParamObject.put("tm", new Integer(margin));
		processParamObject.put("tf", fontName);

		return processParamObject;
	}

}
