/*
 * Holds one API key entry as five public string fields that the caller sets directly, and toString
 * lists all five.
 */
package net.calmera.bookend.bookendview.api.data;

public class ApiKeyData
{
	public String api_key;
	public String content_id;
	public String app_domain;
	public String create_date;
	public String content_name;
	
	@Override
	public String toString()
	{
		return "ApiKeyData [api_key=" + api_key + ", content_id=" + content_id
				+ ", app_domain=" + app_domain + ", create_date=" + create_date
				+ ", content_name=" + content_name + "]";
	}
}
