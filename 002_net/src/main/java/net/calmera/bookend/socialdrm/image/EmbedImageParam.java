/*
 * Holds the settings for text drawn onto an image and for hidden bytes embedded in it, and builds
 * them from two parsed maps. create reads the content type from the spec map and the visible
 * strings from the data map. It turns the "ivd1" string into invisible bytes using the option's
 * download key. It then overrides the field defaults with whatever size, color, alpha, alignment,
 * margin and font entries the spec map supplies. Any field whose entry is absent keeps its initial
 * value, and the setters can still change values after creation.
 */
package net.calmera.bookend.socialdrm.image;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedHashMap;

import net.calmera.bookend.socialdrm.SocialDRMContentType;
import net.calmera.bookend.socialdrm.SocialDRMEmbed;
import net.calmera.bookend.socialdrm.SocialDRMEmbedOption;
import net.calmera.bookend.socialdrm.TextAlign;

import org.apache.commons.cli.ParseException;

public class EmbedImageParam {
	/**
	 * Stays null until assigned. create returns null instead of an instance when the spec map has
	 * no "t" number.
	 */
	SocialDRMContentType contentType = null;
	
	/**
	 * Each visible string is null when the data map lacks its "vd" key.
	 */
	private String dataHeader = null;
	private String dataFooter = null;
	private String dataCenter = null;
	/**
	 * Filled only from the "ivd1" entry, otherwise null.
	 */
	private byte[] dataInvisible = null;

	/**
	 * Default used when the "ts" map has no u, c or b entry for that position.
	 */
	private int fontSizeHeader = 15;
	private int fontSizeFooter = 15;
	private int fontSizeCenter = 15;

	/**
	 * Components default to 0. create copies intValue without a range check, so out-of-range
	 * numbers are stored unchanged.
	 */
	private int textColorR = 0;
	private int textColorG = 0;
	private int textColorB = 0;
	/**
	 * Read with doubleValue, so fractional values such as 0.5 are kept.
	 */
	private double textAlpha = 0.3;

	/**
	 * Header defaults to right and footer to left. Center text has no alignment field.
	 */
	private TextAlign alignHeader = TextAlign.RIGHT;
	private TextAlign alignFooter = TextAlign.LEFT;

	/**
	 * Defaults kept unless the spec map supplies "tm" or "tf".
	 */
	private int textMargin = 10;
	private String textFontName = "IPAexGothic";
	
	@Override
	public String toString() {
		// Arrays.toString prints the byte contents, or "null" when no invisible data is set.
		return "EmbedImageParam [contentType=" + contentType + ", dataHeader="
				+ dataHeader + ", dataFooter=" + dataFooter + ", dataCenter="
				+ dataCenter + ", dataInvisible="
				+ Arrays.toString(dataInvisible) + ", fontSizeHeader="
				+ fontSizeHeader + ", fontSizeFooter=" + fontSizeFooter
				+ ", fontSizeCenter=" + fontSizeCenter + ", textColorR="
				+ textColorR + ", textColorG=" + textColorG + ", textColorB="
				+ textColorB + ", textAlpha=" + textAlpha + ", alignHeader="
				+ alignHeader + ", alignFooter=" + alignFooter
				+ ", textMargin=" + textMargin + ", textFontName="
				+ textFontName + "]";
	}

	public SocialDRMContentType getContentType() {
		return contentType;
	}

	public void setContentType(SocialDRMContentType contentType) {
		this.contentType = contentType;
	}

	public String getDataHeader() {
		return dataHeader;
	}

	public void setDataHeader(String dataHeader) {
		this.dataHeader = dataHeader;
	}

	public String getDataFooter() {
		return dataFooter;
	}

	public void setDataFooter(String dataFooter) {
		this.dataFooter = dataFooter;
	}

	public String getDataCenter() {
		return dataCenter;
	}

	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
	}

	public byte[] getDataInvisible() {
		return dataInvisible;
	}

	public void setDataInvisible(byte[] dataInvisible) {
		this.dataInvisible = dataInvisible;
	}

	public int getFontSizeHeader() {
		return fontSizeHeader;
	}

	public void setFontSizeHeader(int fontSizeHeader) {
		this.fontSizeHeader = fontSizeHeader;
	}

	public int getFontSizeFooter() {
		return fontSizeFooter;
	}

	public void setFontSizeFooter(int fontSizeFooter) {
		this.fontSizeFooter = fontSizeFooter;
	}

	public int getFontSizeCenter() {
		return fontSizeCenter;
	}

	public void setFontSizeCenter(int fontSizeCenter) {
		this.fontSizeCenter = fontSizeCenter;
	}

	public int getTextColorR() {
		return textColorR;
	}

	public void setTextColorR(int textColorR) {
		this.textColorR = textColorR;
	}

	public int getTextColorG() {
		return textColorG;
	}

	public void setTextColorG(int textColorG) {
		this.textColorG = textColorG;
	}

	public int getTextColorB() {
		return textColorB;
	}

	public void setTextColorB(int textColorB) {
		this.textColorB = textColorB;
	}

	public double getTextAlpha() {
		return textAlpha;
	}

	public void setTextAlpha(double textAlpha) {
		this.textAlpha = textAlpha;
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

	public int getTextMargin() {
		return textMargin;
	}

	public void setTextMargin(int textMargin) {
		this.textMargin = textMargin;
	}

	public String getTextFontName() {
		return textFontName;
	}

	public void setTextFontName(String textFontName) {
		this.textFontName = textFontName;
	}

	/**
	 * The spec map must hold "ts", "tc" and "ta" as maps, because containsKey is called on each
	 * without a null check. If one is absent, a NullPointerException is thrown; a value of the
	 * wrong type fails its cast. The option is dereferenced only when "ivd1" is present.
	 */
	@SuppressWarnings("unchecked")
	public static EmbedImageParam create(SocialDRMEmbedOption option,
			LinkedHashMap<String, Object> specMap,
			LinkedHashMap<String, Object> dataMap) throws ParseException,
			UnsupportedEncodingException, IOException {

		EmbedImageParam param = new EmbedImageParam();
		Number number = null;
		String string = null;

		//content type
		number = (specMap.containsKey("t")) ? (Number)specMap.get("t") : null;
		// A missing or null "t" ends parsing before any data is read or invisible bytes are
		// generated.
		if(number == null) {
			return null;
		}
		// The integer code is mapped to the enum by SocialDRMContentType.typeFromValue.
		param.setContentType(SocialDRMContentType.typeFromValue(number.intValue()));
		
		//data
		string = (dataMap.containsKey("vd1")) ? (String)dataMap.get("vd1") : null;
		// The keys map by number: vd1 to header, vd2 to center, vd3 to footer.
		param.setDataHeader(string);
		string = (dataMap.containsKey("vd2")) ? (String)dataMap.get("vd2") : null;
		param.setDataCenter(string);
		string = (dataMap.containsKey("vd3")) ? (String)dataMap.get("vd3") : null;
		param.setDataFooter(string);
		string = (dataMap.containsKey("ivd1")) ? (String)dataMap.get("ivd1") : null;
		// The string is encoded as UTF-8 before generation; that getBytes call is why
		// UnsupportedEncodingException is declared.
		if(string != null) {
			param.setDataInvisible(SocialDRMEmbed.generateInvisibleData(
					option.getDownloadKey(), string.getBytes("UTF-8")));
		}
		
		//text size
		LinkedHashMap<String, Object> tsMap = (LinkedHashMap<String, Object>)specMap.get("ts");
		// Example: {"u":20} sets the header to 20 while center and footer stay 15. A key present
		// with a null value counts as absent.
		number = (tsMap.containsKey("u")) ? (Number)tsMap.get("u") : null;
		if(number != null) {
			// intValue truncates, so 12.7 becomes 12.
			param.setFontSizeHeader(number.intValue());
		}
		number = (tsMap.containsKey("c")) ? (Number)tsMap.get("c") : null;
		if(number != null) {
			param.setFontSizeCenter(number.intValue());
		}
		number = (tsMap.containsKey("b")) ? (Number)tsMap.get("b") : null;
		if(number != null) {
			param.setFontSizeFooter(number.intValue());
		}

		//text color
		LinkedHashMap<String, Object> tcMap = (LinkedHashMap<String, Object>)specMap.get("tc");
		// Color channels come from the "tc" map keys r, g and b, each applied only when present.
		number = (tcMap.containsKey("r")) ? (Number)tcMap.get("r") : null;
		if(number != null) {
			param.setTextColorR(number.intValue());
		}
		number = (tcMap.containsKey("g")) ? (Number)tcMap.get("g") : null;
		if(number != null) {
			param.setTextColorG(number.intValue());
		}
		number = (tcMap.containsKey("b")) ? (Number)tcMap.get("b") : null;
		if(number != null) {
			param.setTextColorB(number.intValue());
		}
		
		//text transparent
		number = (specMap.containsKey("tt")) ? (Number)specMap.get("tt") : null;
		// Transparency is taken from the top-level "tt" entry, not from a nested map.
		if(number != null) {
			param.setTextAlpha(number.doubleValue());
		}
		
		//text align
		LinkedHashMap<String, Object> taMap = (LinkedHashMap<String, Object>)specMap.get("ta");
		// In "ta", u sets the header and b the footer. Strings are converted by
		// TextAlign.fromStringValue.
		string = (taMap.containsKey("u")) ? (String)taMap.get("u") : null;
		if(string != null) {
			param.setAlignHeader(TextAlign.fromStringValue(string));
		}
		string = (taMap.containsKey("b")) ? (String)taMap.get("b") : null;
		if(string != null) {
			param.setAlignFooter(TextAlign.fromStringValue(string));
		}
		
		//text margin
		number = (specMap.containsKey("tm")) ? (Number)specMap.get("tm") : null;
		// The margin arrives as a Number and is truncated to int.
		if(number != null) {
			param.setTextMargin(number.intValue());
		}

		//text font name
		string = (specMap.containsKey("tf")) ? (String)specMap.get("tf") : null;
		if(string != null) {
			param.setTextFontName(string);
		}
		
		// Every field not set above still holds its declared default.
		return param;
	}

}
