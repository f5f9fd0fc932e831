/*
 * Encryption methods, each with an integer code stored as one header byte; typeFromValue maps
 * codes 1 to 3 back and throws IllegalArgumentException for any other value.
 */
package net.calmera.bookend.videoaudio;

public enum EncryptType {
	NO_ENCRYPT(1),
	AES_128_CTR(2),
	BIT_INVERT(3);

	private final int value;

	private EncryptType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static EncryptType typeFromValue(int value) {
		switch(value) {
		case 1:
			return NO_ENCRYPT;
		case 2:
			return AES_128_CTR;
		case 3:
			return BIT_INVERT;
		default:
			throw new IllegalArgumentException("unknown value: " + value);
		}
	}
}
