package net.calmera.bookend.socialdrm.mp3;

/** MP3 ファイル内の ID3 タグ (ファイル先頭からの位置とタグのデータ) */
public class ID3TagInfo {
	private int offset;
	private byte[] data;

	public ID3TagInfo(int offset, byte[] data) {
		this.offset = offset;
		this.data = data;
	}

	public int getOffset() { return offset; }
	public byte[] getData() { return data; }
}
