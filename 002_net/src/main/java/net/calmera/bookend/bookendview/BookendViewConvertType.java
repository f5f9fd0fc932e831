/*
 * Maps conversion modes to codes 1 (SERVER) and 2 (LOCAL) and back; typeFromValue throws
 * IllegalArgumentException for any other code.
 */
package net.calmera.bookend.bookendview;

public enum BookendViewConvertType
{
	SERVER(1),
	LOCAL(2);

	private final int value;
	BookendViewConvertType(int value) { this.value = value; }
	public int getValue() { return value; }

	public static BookendViewConvertType typeFromValue(int value)
	{
		switch( value ) {
		case 1:
			return SERVER;
		case 2:
			return LOCAL;
		}
		throw new IllegalArgumentException("unknown value: " + value);
	}
}
