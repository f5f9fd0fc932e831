package net.calmera.bookend.socialdrm.pdf;

import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.socialdrm.TextAlign;

/** PDF オブジェクト内に用意された埋め込み領域の情報 */
public class EmbeddedData {
	private int obj_num;
	private int gen_num;
	private List<Info> info = new ArrayList<Info>();

	public int getObj_num() { return obj_num; }
	public void setObj_num(int obj_num) { this.obj_num = obj_num; }
	public int getGen_num() { return gen_num; }
	public void setGen_num(int gen_num) { this.gen_num = gen_num; }
	public List<Info> getInfo() { return info; }

	/** オブジェクトデータ内の範囲 [begin, end) */
	public class Offset {
		private int begin;
		private int end;

		public Offset(int begin, int end) { this.begin = begin; this.end = end; }
		public int getBegin() { return begin; }
		public int getEnd() { return end; }
		public int length() { return end - begin; }
	}

	/** 一つの埋め込みテキストの情報 */
	public class Info {
		private EmbeddedDataType type;
		private TextAlign textAlign;
		private float fontSize;
		private int dummyDataSize;
		private float x;
		private float y;
		private Offset dummyDataOffset;
		private Offset textOprXOffset;
		private Offset textOprYOffset;

		public EmbeddedDataType getType() { return type; }
		public void setType(EmbeddedDataType type) { this.type = type; }
		public TextAlign getTextAlign() { return textAlign; }
		public void setTextAlign(TextAlign textAlign) { this.textAlign = textAlign; }
		public float getFontSize() { return fontSize; }
		public void setFontSize(float fontSize) { this.fontSize = fontSize; }
		public int getDummyDataSize() { return dummyDataSize; }
		public void setDummyDataSize(int dummyDataSize) { this.dummyDataSize = dummyDataSize; }
		public float getX() { return x; }
		public void setX(float x) { this.x = x; }
		public float getY() { return y; }
		public void setY(float y) { this.y = y; }
		public Offset getDummyDataOffset() { return dummyDataOffset; }
		public void setDummyDataOffset(Offset dummyDataOffset) { this.dummyDataOffset = dummyDataOffset; }
		public Offset getTextOprXOffset() { return textOprXOffset; }
		public void setTextOprXOffset(Offset textOprXOffset) { this.textOprXOffset = textOprXOffset; }
		public Offset getTextOprYOffset() { return textOprYOffset; }
		public void setTextOprYOffset(Offset textOprYOffset) { this.textOprYOffset = textOprYOffset; }
	}
}
