/*
 * Parses a BEEMB string once, in the constructor, into a layout type and, for the Default type,
 * header, center and footer alignments. Bad input throws IllegalArgumentException or
 * NumberFormatException.
 */
package net.calmera.bookend.socialdrm.pdf;

import net.calmera.bookend.socialdrm.TextAlign;

public class BEEMBValue {
	
	public enum Type {
		Default,
		WholePage;

		public static Type fromValue(int val) {
			switch(val) {
			case 1: return Default;
			case 2: return WholePage;
			default:
				throw new IllegalArgumentException("unknown value: " + val);
			}
		}
	};
	
	private String _value;
	private Type _type;
	private TextAlign headerTextAlign;
	private TextAlign centerTextAlign;
	private TextAlign footerTextAlign;

	public static String valueForDefault(TextAlign headerTextAlign, TextAlign centerTextAlign, TextAlign footerTextAlign) {
		// Builds the short form, with no "-1" prefix and one digit per alignment; e.g. alignments
		// 1, 2 and 3 give "123".
		return String.format("%d%d%d", headerTextAlign.getValue(), centerTextAlign.getValue(), footerTextAlign.getValue());
	}

	public static String valueForWholePage() {
		// init reads this as the "-1" prefix plus type code 02, which gives WholePage and leaves
		// all alignments null.
		return "-102";
	}

	public BEEMBValue(String value) {
		_value = value;
		init();
	}

	public Type getType() {
		return _type;
	}
	
	public TextAlign getHeaderTextAlign() {
		return headerTextAlign;
	}

	public TextAlign getCenterTextAlign() {
		return centerTextAlign;
	}

	public TextAlign getFooterTextAlign() {
		return footerTextAlign;
	}

	public void setFooterTextAlign(TextAlign textAlign) {
		this.footerTextAlign = textAlign;
	}

	private void init() {
		String rest = _value;
		
		// 先頭が"-1"の場合はTypeが指定されている
		if (rest.startsWith("-1")) {
			
			rest = rest.substring(2);
			
			// 先頭2桁の値はTypeを表す
			getTypeValue(rest);

			switch(_type) {
			case Default:
				// Alignment取得
				rest = rest.substring(2);
				// With the prefix, the Default type needs three alignment digits after the two
				// type digits, e.g. "-101123".
				getTextAlignValueForDefaultType(rest);
				break;
			case WholePage:
				// 特に追加の値取得なし
				break;
			}
		} else {
			// デフォルト: ヘッダー、中央、フッターの配置を各1桁で指定
			_type = Type.Default;
			getTextAlignValueForDefaultType(rest);
		}
	}
	
	private void getTextAlignValueForDefaultType(String rest) {
		// Only the first three characters are read; anything after them is ignored.
		checkValueLength(rest, 3);
		headerTextAlign = TextAlign.fromValue(new Integer(rest.substring(0, 1)));
		rest = rest.substring(1);
		centerTextAlign = TextAlign.fromValue(new Integer(rest.substring(0, 1)));
		rest = rest.substring(1);
		footerTextAlign = TextAlign.fromValue(new Integer(rest.substring(0, 1)));
	}

	private void getTypeValue(String rest) {
		checkValueLength(rest, 2);
		_type = Type.fromValue(new Integer(rest.substring(0, 2)));
	}
	
	/**
	 * The message quotes the whole original value, not just the remaining part.
	 */
	private void checkValueLength(String value, int len) {
		if (value.length() < len) {
			throw new IllegalArgumentException("invalid BEEMB value: " + _value);
		}
	}
}
