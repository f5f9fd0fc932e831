/*
 * Response holder that pairs a status code and a description with an ApiKeyData entry, which
 * toString prints through that entry's own toString.
 */
package net.calmera.bookend.bookendview.api.data;

public class CreateApiKeyData
{
	public ApiKeyData data;
	public int status_code;
	public String description;
	
	@Override
	public String toString()
	{
		return "CreateApiKeyData [data=" + data + ", status_code="
				+ status_code + ", description=" + description + "]";
	}

}
