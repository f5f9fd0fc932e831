/*
 * Numeric codes 1 to 5 for the kinds of embedded data; fromValue reverses getValue and rejects any
 * other number.
 */
package net.calmera.bookend.socialdrm.pdf;

public enum EmbeddedDataType {
	
	TEXT_HEADER(1),
	TEXT_FOOTER(2),
	TEXT_CENTER(3),
	TEXT_TRANSPARENT(4),
	DATA_INVISIBLE(5);

	private final int value;

	EmbeddedDataType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static EmbeddedDataType fromValue(int val) {
		switch (val) {
		case 1:
			return TEXT_HEADER;
		case 2:
			return TEXT_FOOTER;

		case 3:
			return TEXT_CENTER;

		case 4:
			return TEXT_TRANSPARENT;

		case 5:
			return DATA_INVISIBLE;

		default:
			throw new IllegalArgumentException("unknown value: " + val);
		}
	}
}
