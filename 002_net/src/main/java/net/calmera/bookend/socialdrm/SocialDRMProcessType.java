/*
 * Gives each processing mode sent with a new social key a fixed int; typeFromValue maps 0, 1 and 2
 * back and throws on anything else.
 */
package net.calmera.bookend.socialdrm;

public enum SocialDRMProcessType {
	OTHER(	0),
	DIRECT(	1),
	BACKEND(2);

	private final int value;

	private SocialDRMProcessType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	public static SocialDRMProcessType typeFromValue(int value) {
		switch (value) {
		case 0:	return OTHER;
		case 1:	return DIRECT;
		case 2:	return BACKEND;
		default:
			throw new IllegalArgumentException("unknown value: "+value);
		}
	}
}
