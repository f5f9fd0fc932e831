/*
 * Response holder listing ApiKeyData entries; toString prints them through Arrays.toString, which
 * yields "null" if the array is unset.
 */
package net.calmera.bookend.bookendview.api.data;

import java.util.Arrays;

public class ListApiKeyData
{
	public ApiKeyData[] data;
	public int status_code;
	public String description;
	
	@Override
	public String toString()
	{
		return "ListApiKeyData [data=" + Arrays.toString(data)
				+ ", status_code=" + status_code + ", description="
				+ description + "]";
	}
}
