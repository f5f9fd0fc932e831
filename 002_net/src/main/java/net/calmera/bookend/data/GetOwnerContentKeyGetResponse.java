/*
 * Adds an encryption key string to the Status and StatusDescription fields inherited from
 * JSONBaseResponse, and toString prints all three.
 */
package net.calmera.bookend.data;

import net.calmera.bookend.server.JSONBaseResponse;

public class GetOwnerContentKeyGetResponse extends JSONBaseResponse
{
	private String EncryptionKey;

	@Override
	public String toString()
	{
		return "GetOwnerContentKeyGetResponse [encryptionKey="
				+ EncryptionKey + ", Status=" + Status
				+ ", StatusDescription=" + StatusDescription + "]";
	}

	public String getEncryptionKey()
	{
		return EncryptionKey;
	}

	public void setEncryptionKey(String encryptionKey)
	{
		EncryptionKey = encryptionKey;
	}
}
