/*
 * Gives each content convert type a fixed integer code, 1 to 3 in declaration order, for storage;
 * typeFromValue maps a code back to its constant and throws IllegalArgumentException for any other
 * number, such as 0 or 4.
 */
package net.calmera.bookend.bookendview;

public enum SetBookendViewContentConvertType {
	BOOKEND_SERVER_WITH_BOOKEND_S3 (1),
	LOCAL_WITH_OWN_S3 (2),
	LOCAL_WITH_OWN_WEB_SERVER (3);
	
	private final int value;
	SetBookendViewContentConvertType (int v) { value = v; }
	public int getValue() { return value; }
	public static SetBookendViewContentConvertType typeFromValue(int v) {
		switch(v) {
		case 1:
			return SetBookendViewContentConvertType.BOOKEND_SERVER_WITH_BOOKEND_S3;
		case 2:
			return SetBookendViewContentConvertType.LOCAL_WITH_OWN_S3;
		case 3:
			return SetBookendViewContentConvertType.LOCAL_WITH_OWN_WEB_SERVER;
		default:
			throw new IllegalArgumentException("unknown value: " + v);
		}
	}
}
