/*
 * Response holder that carries only a status code and a description, with no key payload.
 */
package net.calmera.bookend.bookendview.api.data;

public class DeleteApiKeyData
{
	public int status_code;
	public String description;
	
	@Override
	public String toString()
	{
		return "DeleteApiKeyData [status_code=" + status_code
				+ ", description=" + description + "]";
	}
}
