/*
 * Parses a TXXX frame's data into an encoding, description bytes and value bytes, the same way as
 * the COMM parser but with no language, so the description starts right after the single encoding
 * byte. get slices the frame out of the tag and parses it; overwriteValue writes value back where
 * it was parsed.
 */
package net.calmera.bookend.socialdrm.mp3;

import java.util.Arrays;

import net.telvirio.util.ByteUtil;

public class ID3TagFieldDataTXXXInfo {

	private ID3TagFieldType type = ID3TagFieldType.TXXX;

	/** 字符编码 */
	private ID3TagTextEncoding textEncoding = null;

	// 説明
	private byte[] description = null;
	// 値
	private byte[] value = null;

	/**
	 * These offsets are relative to the frame data start. With no separator, everything from index
	 * 1 is the value and description stays null.
	 */
	int offsetDescription;
	int offsetValue;

	public ID3TagFieldDataTXXXInfo(byte[] fieldData) {
		// フレームのデータフィールド
		int p = 0;
		
		// 先頭の1バイトが文字のエンコード
		this.textEncoding = ID3TagTextEncoding.fromValue(fieldData[0]);
		p++;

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
			// Example: a separator at index 6 gives description bytes 1 to 5 and a value starting
			// right after the separator bytes.
			this.offsetValue = separatorPos + separator.length;
			this.value = Arrays.copyOfRange(fieldData, this.offsetValue, fieldData.length);
		}
	}
	
	public static ID3TagFieldDataTXXXInfo get(ID3TagInfo id3TagInfo, ID3TagFieldInfo fieldInfo) {
		byte[] fieldData = fieldInfo.getFieldData(id3TagInfo);
		return new ID3TagFieldDataTXXXInfo(fieldData);
	}

	/**
	 * valueの値で元のデータを上書きする。
	 */
	public void overwriteValue(ID3TagInfo id3TagInfo, ID3TagFieldInfo fieldInfo) {
		// The target index adds offsetValue to the field's data offset in the full tag array, so
		// value has to fit in the span it was parsed from.
		ByteUtil.copyBytes(this.value, 0, id3TagInfo.getData(), fieldInfo.getFieldDataOffset() + this.offsetValue, this.value.length);
	}

	@Override
	public String toString() {
		return "ID3TagFieldDataTXXXInfo [textEncoding=" + textEncoding + ", description="
				+ Arrays.toString(description) + ", value=" + Arrays.toString(value) + "]";
	}

	public ID3TagTextEncoding getTextEncoding() {
		return textEncoding;
	}

	public void setTextEncoding(ID3TagTextEncoding textEncoding) {
		this.textEncoding = textEncoding;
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

}
