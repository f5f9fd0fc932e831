/*
 * Enum that pairs each request kind with a fixed int code, which typeFromValue converts back to a
 * constant.
 */
package net.calmera.bookend.data;

public enum GetAwsInfoType
{
	/**
	 * 無効な場合はこちらを指定します。
	 */
	INVALID(0),

	/**
	 * Bookendのbxmlを取得する場合は、こちらを指定します。
	 */
	BOOKEND(1),

	/**
	 * LASS-SocialDRMのDefault.lmcを取得する場合はこちらを指定します。
	 */
	SOCIAL_DRM(2),

	/**
	 * BookendViewでbecファイルを利用する時に全ページのサムネールファイルを取得する場合、
	 * こちらを指定します。
	 */
	ALL_PAGE_THUMBS(4);

	private final int value;

	private GetAwsInfoType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Reverse lookup by code: 3, or any value other than 0, 1, 2 and 4, throws
	 * IllegalArgumentException instead of returning INVALID.
	 */
	public static GetAwsInfoType typeFromValue(int value)
	{
		switch (value)
		{
			case 0:
				return INVALID;
			case 1:
				return BOOKEND;
			case 2:
				return SOCIAL_DRM;
			case 4:
				return ALL_PAGE_THUMBS;
			default:
				throw new IllegalArgumentException("unknown value: " + value);
		}
	}

}
