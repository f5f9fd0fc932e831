/*
 * Yields only the text between the data element's start tag and the next '<'. The constructor
 * skips past the third '>' (or to end of stream), and read then returns bytes until it meets '<',
 * after which it reports end of stream for good.
 */
package net.calmera.bookend.office;

import java.io.IOException;
import java.io.InputStream;

/**
 * <b>DocumentDataInputStream.java</b>
 * <ul>
 * <li>概要：Bookend暗号化したOffice文章から暗号化されたデータを取り出すストリーム</li>
 * <li>留意：このクラスはスレッドセーフではない</li>
 * </ul>
 * 
 */
public class DocumentDataInputStream extends InputStream {

	private InputStream input = null;

	private boolean finish = false;

	@Override
	public void close() throws IOException {
		input.close();
	}

	public DocumentDataInputStream(InputStream ins) throws IOException {
		this.input = ins;

		int bound = 0;
		int ch;

		// 3つ目の'>'（XML宣言、BookendDocument、dataの開始タグ）までを読み飛ばす
		while ((ch = this.input.read()) != '>' || ++bound != 3) {
			// ストリームの終端に達した場合は読み飛ばしを終了する
			if (ch == -1)
				break;
		}
	}

	@Override
	public int available() throws IOException {
		// Reports 1 until the end is reached, not a real byte count.
		return this.finish ? 0 : 1;
	}

	@Override
	public int read() throws IOException {
		if (this.finish)
			return -1;

		int data = input.read();

		if (data == '<') {
			this.finish = true;
			data = -1;
		}

		return data;
	}
}
