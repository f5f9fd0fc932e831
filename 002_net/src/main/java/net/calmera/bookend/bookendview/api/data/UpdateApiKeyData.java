/*
 * Holds an ApiKeyData plus a status code and description, with no toString override.
 */
package net.calmera.bookend.bookendview.api.data;

public class UpdateApiKeyData
{
	public ApiKeyData data;
	public int status_code;
	public String description;
}
