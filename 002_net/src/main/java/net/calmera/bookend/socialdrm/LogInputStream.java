package net.calmera.bookend.socialdrm;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogInputStream extends FilterInputStream {
	private static Logger _log = LogManager.getLogger(LogInputStream.class);

	private int contentLength = 0;
	private int totalReadLen = 0;

	/**
	 * The next tenth of progress that triggers a log line, starting at 10%.
	 */
	private int count = 1;

	/**
	 * Creates a <code>FilterInputStream</code>
	 * by assigning the  argument <code>in</code>
	 * to the field <code>this.in</code> so as
	 * to remember it for later use.
	 *
	 * @param contentLength 進捗表示に使うコンテンツ長。
	 * @param in            the underlying input stream, or
	 *                      <code>null</code> if this instance is to be
	 *                      created without an underlying stream.
	 */
	public LogInputStream(InputStream in, int contentLength) {
		super(in);
		this.contentLength = contentLength;
	}

	@Override
	public int read() throws IOException {
		int data = super.read();
		if (data >= 0) {
			totalReadLen++;
			this.outputProgress("read()");
		}
		return data;
	}

	/**
	 * @param b	結果の入れ物
	 * @return	読み込みデータ数（b.lengthが上限。）
	 * @throws IOException
	 */
	@Override
	public int read(byte[] b) throws IOException {
		int readLen = super.read(b);
		if (readLen > 0) {
			totalReadLen += readLen;
			this.outputProgress("read(byte[])");
		}
		return readLen;
	}

	/**
	 *
	 * @param b		結果の入れ物。
	 * @param off	結果を入れ始めるoffset。
	 * @param len	読み込む最大長。
	 * @return		読み込みデータ数（len以下）
	 * @throws IOException
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int readLen = super.read(b, off, len);
		if (readLen > 0) {
			totalReadLen += readLen;
			this.outputProgress("read(byte[], int, int)");
		}

		return readLen;
	}

	private void outputProgress(String funcname) {
		// Multiplying by 100.0F keeps this in float, so large byte counts do not overflow int. A
		// contentLength of 0 makes the ratio infinite, so only one line is ever logged.
		float per = totalReadLen * 100.0F / contentLength;
		int waritsu = (int) (per / 10);
		if (waritsu >= count) {
			//1割毎の表示
			count = waritsu + 1; //次
			_log.info(String.format("read: %3.0f%% (%10d/%10d)", per, totalReadLen, contentLength));
		}

	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public int getTotalReadLen() {
		return totalReadLen;
	}

	public void setTotalReadLen(int totalReadLen) {
		this.totalReadLen = totalReadLen;
	}

}
