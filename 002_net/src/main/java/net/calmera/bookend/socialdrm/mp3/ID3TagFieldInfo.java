/*
 * Records where one frame sits inside the tag byte array: its start, its ID, and the offset and
 * length of its data part. getFieldData slices out that data for the frame parsers, and the
 * parsers reuse fieldDataOffset when they write a value back.
 */
package net.calmera.bookend.socialdrm.mp3;

import java.util.Arrays;

/**
 * ID3タグのフィールド情報。
 *
 */
public class ID3TagFieldInfo {

	/** タグ情報のバイト列中の位置 */
	private int offset;
	/** フィールドID */
	private String fieldId;
	/** データバイト列の位置 */
	private int fieldDataOffset;
	/** データバイト列の長さ */
	private int fieldDataSize;
	
	public ID3TagFieldInfo(int offset, String fieldId, int fieldDataOffset, int fieldDataSize) {
		this.offset = offset;
		this.fieldId = fieldId;
		this.fieldDataOffset = fieldDataOffset;
		this.fieldDataSize = fieldDataSize;
	}

	@Override
	public String toString() {
		return "ID3TagFieldInfo [offset=" + offset + ", fieldId=" + fieldId + ", fieldDataOffset=" + fieldDataOffset
				+ ", fieldDataSize=" + fieldDataSize + "]";
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public int getFieldDataOffset() {
		return fieldDataOffset;
	}

	public void setFieldDataOffset(int fieldDataOffset) {
		this.fieldDataOffset = fieldDataOffset;
	}

	public int getFieldDataSize() {
		return fieldDataSize;
	}

	public void setFieldDataSize(int fieldDataSize) {
		this.fieldDataSize = fieldDataSize;
	}
	
	public byte[] getFieldData(ID3TagInfo id3TagInfo) {
		// Copies fieldDataSize bytes from fieldDataOffset, so offset 20 and size 15 give bytes 20
		// to 34; edits to the copy do not reach the tag.
		return Arrays.copyOfRange(id3TagInfo.getData(), this.fieldDataOffset, this.fieldDataOffset + this.fieldDataSize);
	}

}
