/*
 * Gives each publish type a fixed integer code for storage (WEB_SERVER 1, S3 2); typeFromValue
 * reverses it and throws IllegalArgumentException for any other code.
 */
package net.calmera.bookend.bookendview;

public enum BookendViewPublishType {
	WEB_SERVER (1),
	S3 (2);
	
	private final int value;
	BookendViewPublishType(int v) { value = v; }
	public int getValue() { return value; }
	public static BookendViewPublishType typeFromValue(int v) {
		switch(v) {
			case 1:
				return BookendViewPublishType.WEB_SERVER;
			case 2:
				return BookendViewPublishType.S3;
			default:
				throw new IllegalArgumentException("unknown value: " + v);
		}
	}
}
