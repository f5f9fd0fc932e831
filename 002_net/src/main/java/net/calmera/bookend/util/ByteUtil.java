/*
 * Returns a new array holding the first len bytes of data with every bit inverted; CryptUtil's
 * bit-invert stream uses it.
 */
package net.calmera.bookend.util;

public class ByteUtil {
	public ByteUtil() {
	}

	public static byte[] xor1buffer(byte data[], int len) {
		byte buffer[] = new byte[len];

		for (int i = 0; i < buffer.length; i++) {
			// invert every bit
			buffer[i] = (byte) ~data[i];
		}
		return buffer;
	}
}
