/*
 * Login response with a status code and a description, plus a nested Data holding the user's
 * names, numeric role id, user id, email address and access token.
 */
package net.calmera.bookend.bookendview.api.data;

public class LoginData
{
	public Data data;
	public int status_code;
	public String description;
	
	@Override
	public String toString()
	{
		return "LoginData [data=" + data + ", status_code=" + status_code
				+ ", description=" + description + "]";
	}

	/**
	 * Non-static inner class, so each Data instance needs an enclosing LoginData to be created.
	 */
	public class Data
	{
	     public String first_name;
	     public String middle_name;
	     public String last_name;
	     public int role_id;
	     public String user_id;
	     public String access_token;
	     public String email_address;
	     
	     @Override
	     public String toString()
	     {
	     	return "Data [first_name=" + first_name + ", middle_name="
	     			+ middle_name
	     			+ ", last_name=" + last_name + ", role_id=" + role_id
	     			+ ", user_id=" + user_id + ", access_token="
	     			+ access_token + ", email_address=" + email_address + "]";
	     }
	}
}
