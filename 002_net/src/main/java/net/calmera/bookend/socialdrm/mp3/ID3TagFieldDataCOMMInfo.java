/*
 * Parses the data part of a COMM frame into an encoding, a three-byte language, description bytes
 * and value bytes, and records where the value began. get copies the frame's bytes out of the
 * whole tag through ID3TagFieldInfo and runs the constructor. overwriteValue later copies value
 * back into the tag array at that same place. getValueByString turns the value into text using the
 * encoding byte and any byte order mark.
 */
package net.calmera.bookend.socialdrm.mp3;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import net.telvirio.util.ByteUtil;

public class ID3TagFieldDataCOMMInfo {

	private ID3TagFieldType type = ID3TagFieldType.COMM;

	/** 字符编码 */
	private ID3TagTextEncoding textEncoding = null;

	// コメントの言語。3バイト
	private String language = null;
	// コメントの内容を記述
	private byte[] description = null;
	// 値
	private byte[] value = null;

	/**
	 * Both offsets count from the start of the frame data, not from the start of the tag;
	 * offsetDescription stays 0 and description stays null when no separator is found.
	 */
	int offsetDescription;
	int offsetValue;

	public ID3TagFieldDataCOMMInfo(byte[] fieldData) {
		// フレームのデータフィールド
		int p = 0;
		
		// 先頭の1バイトが文字のエンコード
		this.textEncoding = ID3TagTextEncoding.fromValue(fieldData[0]);
		// The encoding lookup just above throws IllegalArgumentException for any byte but 0 or 1.
		// An empty array fails on index 0. Either way the constructor stops.
		p++;

		// コメントの言語。3バイト
		this.language = new String(Arrays.copyOfRange(fieldData, p, p + 3));
		// The language is decoded with the platform default charset; after it p is 4, where the
		// description begins.
		p += 3;
		
		byte[] separator = MP3Util.getFieldDataSeparator(textEncoding);

		int separatorPos = MP3Util.searchSeparator(this.type, this.textEncoding, fieldData);
		if (separatorPos == -1) {
			// セパレータが見つからないので、すべてvalueとする
			this.offsetValue = p;
			this.value = Arrays.copyOfRange(fieldData, this.offsetValue, fieldData.length);
		} else {
			// description
			this.offsetDescription = p;
			this.description = Arrays.copyOfRange(fieldData, this.offsetDescription, separatorPos);
			// Example: with the separator found at index 10, the description is bytes 4 to 9 and
			// the value starts at 10 plus the separator length.
			this.offsetValue = separatorPos + separator.length;
			this.value = Arrays.copyOfRange(fieldData, this.offsetValue, fieldData.length);
		}
	}
	
	public static ID3TagFieldDataCOMMInfo get(ID3TagInfo id3TagInfo, ID3TagFieldInfo fieldInfo) {
		byte[] fieldData = fieldInfo.getFieldData(id3TagInfo);
		return new ID3TagFieldDataCOMMInfo(fieldData);
	}

	/**
	 * valueの値で元のデータを上書きする。
	 */
	public void overwriteValue(ID3TagInfo id3TagInfo, ID3TagFieldInfo fieldInfo) {
		// Writes value.length bytes starting at the field's data offset plus offsetValue. The tag
		// keeps its layout only when the new value is as long as the parsed one.
		ByteUtil.copyBytes(this.value, 0, id3TagInfo.getData(), fieldInfo.getFieldDataOffset() + this.offsetValue, this.value.length);
	}

	@Override
	public String toString() {
		return "ID3TagFieldDataCOMMInfo [textEncoding=" + textEncoding + ", language=" + language + ", description="
				+ Arrays.toString(description) + ", value=" + Arrays.toString(value) + "]";
	}

	public ID3TagTextEncoding getTextEncoding() {
		return textEncoding;
	}

	public void setTextEncoding(ID3TagTextEncoding textEncoding) {
		this.textEncoding = textEncoding;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public byte[] getDescription() {
		return description;
	}

	public void setDescription(byte[] description) {
		this.description = description;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public int getOffsetDescription() {
		return offsetDescription;
	}

	public void setOffsetDescription(int offsetDescription) {
		this.offsetDescription = offsetDescription;
	}

	public int getOffsetValue() {
		return offsetValue;
	}

	public void setOffsetValue(int offsetValue) {
		this.offsetValue = offsetValue;
	}

	public String getValueByString() throws UnsupportedEncodingException {
		// A value declared ISO-8859-1 (encoding byte 0) is decoded as such. Otherwise a BOM needs
		// two bytes; shorter values and values without a BOM are decoded with the platform default
		// charset.
		if (this.textEncoding != null && this.textEncoding == ID3TagTextEncoding.ISO_8859_1) {
			return new String(this.value, "ISO-8859-1");
		}
		if (this.value.length > 1) {
			// BOMでバイト順を判定
			if (this.value[0] == (byte)(0xFF) && this.value[1] == (byte)(0xFE)) {
				// Example: bytes FF FE 41 00 skip the two-byte mark and decode as UTF-16LE to "A".
				return new String(this.value, 2, this.value.length - 2, "UTF-16LE");
			} else if (this.value[0] == (byte)(0xFE) && this.value[1] == (byte)(0xFF)) {
				return new String(this.value, 2, this.value.length - 2, "UTF-16BE");
			}
		}
		return new String(this.value);
	}
}
