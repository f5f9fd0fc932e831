/*
 * Response holder for logout that carries just a status code and a description.
 */
package net.calmera.bookend.bookendview.api.data;

public class LogoutData
{
	public int status_code;
	public String description;
	
	@Override
	public String toString()
	{
		return "LogoutData [status_code=" + status_code + ", description="
				+ description + "]";
	}
}
