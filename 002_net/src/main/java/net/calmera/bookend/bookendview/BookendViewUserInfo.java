package net.calmera.bookend.bookendview;

/** BookendView のログイン情報 */
public class BookendViewUserInfo
{
	private String emailAddress;
	private String password;

	public BookendViewUserInfo(String emailAddress, String password)
	{
		this.emailAddress = emailAddress;
		this.password = password;
	}

	public String getEmailAddress() { return emailAddress; }
	public String getPassword() { return password; }
}
