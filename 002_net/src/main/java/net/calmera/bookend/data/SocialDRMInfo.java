package net.calmera.bookend.data;

/** ソーシャルDRM処理結果の情報 */
public class SocialDRMInfo
{
	private String socialKey;

	public String getSocialKey() { return socialKey; }
	public void setSocialKey(String socialKey) { this.socialKey = socialKey; }

	public String toString(int tabNum)
	{
		String tabs = "";
		for (int i = 0; i < tabNum; i++)
		{
			tabs += "\t";
		}
		return tabs + "SocialKey = " + socialKey + "\n";
	}
}
