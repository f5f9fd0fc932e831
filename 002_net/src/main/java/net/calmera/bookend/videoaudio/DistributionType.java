/*
 * Distribution modes, each with the integer code written into the encrypted file header;
 * typeFromValue maps a code back and rejects anything but 1 or 2.
 */
package net.calmera.bookend.videoaudio;

public enum DistributionType {
	DOWNLOAD(1),
	PROGRESSIVE(2);

	private final int value;

	private DistributionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static DistributionType typeFromValue(int value) {
		switch(value) {
		case 1:
			return DOWNLOAD;
		case 2:
			return PROGRESSIVE;
		default:
			throw new IllegalArgumentException("unknown value: " + value);
		}
	}
}
