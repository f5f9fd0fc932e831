/*
 * Holds the allowed ranges and defaults for BookendView conversion: scramble size 4 to 10, DPI 10
 * to 400, and thumbnail, small and medium values. The converter falls back to the three default
 * DPIs when no DPI list is given, and each default size lies inside its tier's range.
 */
package net.calmera.bookend.bookendview;

public class BookendView
{
	public static final int MIN_SCRAMBLE_SIZE = 4;
	public static final int MAX_SCRAMBLE_SIZE = 10;

	public static final int MIN_DPI = 10;
	public static final int MAX_DPI = 400;

	public static final int DEFAULT_THUMB_DPI = 20;
	public static final int DEFAULT_SMALL_DPI = 100;
	public static final int DEFAULT_MEDIUM_DPI = 200;

	public static final int DEFAULT_THUMB_SIZE = 200;
	public static final int DEFAULT_SMALL_SIZE = 1000;
	public static final int DEFAULT_MEDIUM_SIZE = 2000;

	public static final int MIN_THUMB_SIZE = 10;
	public static final int MAX_THUMB_SIZE = 400;

	public static final int MIN_SMALL_SIZE = 50;
	public static final int MAX_SMALL_SIZE = 3000;

	public static final int MIN_MEDIUM_SIZE = 100;
	public static final int MAX_MEDIUM_SIZE = 4000;
}
