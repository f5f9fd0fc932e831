/*
 * Text encodings for the first byte of COMM and TXXX frame data, each holding its byte value.
 */
package net.calmera.bookend.socialdrm.mp3;

public enum ID3TagTextEncoding {

	/** ISO-8859-1(ISO Latin-1) */
	ISO_8859_1(0x00),
	/** Unicode(ISO/IEC 10646-1:1993) with UTF-16 encoding(ISO/IEC 10646-1
	:1993, UTF-16) */
	UNICODE(0x01),
	
	;

	private final int value;

	private ID3TagTextEncoding(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Any other value, including a negative one from a signed byte, throws
	 * IllegalArgumentException.
	 */
	public static ID3TagTextEncoding fromValue(int value) {
		switch (value) {
		case 0x00:
			return ISO_8859_1;
		case 0x01:
			return UNICODE;
		}
		throw new IllegalArgumentException("invalid value: " + value);
	}
	
}
