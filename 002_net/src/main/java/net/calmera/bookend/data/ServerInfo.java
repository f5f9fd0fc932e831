package net.calmera.bookend.data;

/**
 * ライセンスサーバへの接続情報 (認証情報, ホスト, プロキシ, SSL)
 */
public class ServerInfo
{
	private String _userID;
	private String _password;
	private String _apikey;
	private String _webSiteHost;
	private String _licenseHost;
	private int _licensePort;
	private String _proxyHost;
	private int _proxyPort;
	private String _proxyUsername;
	private String _proxyPassword;
	private boolean _useSSL;

	public ServerInfo(String userID, String password, String apikey, String webSiteHost, String licenseHost, int licensePort,
			String proxyHost, int proxyPort, String proxyUsername, String proxyPassword, boolean useSSL)
	{
		_userID = userID;
		_password = password;
		_apikey = apikey;
		_webSiteHost = webSiteHost;
		_licenseHost = licenseHost;
		_licensePort = licensePort;
		_proxyHost = proxyHost;
		_proxyPort = proxyPort;
		_proxyUsername = proxyUsername;
		_proxyPassword = proxyPassword;
		_useSSL = useSSL;
	}

	public String get_userID() { return _userID; }
	public String get_password() { return _password; }
	public String get_apikey() { return _apikey; }
	public String get_webSiteHost() { return _webSiteHost; }
	public String get_licenseHost() { return _licenseHost; }
	public int get_licensePort() { return _licensePort; }
	public String get_proxyHost() { return _proxyHost; }
	public int get_proxyPort() { return _proxyPort; }
	public String get_proxyUsername() { return _proxyUsername; }
	public String get_proxyPassword() { return _proxyPassword; }
	public boolean is_useSSL() { return _useSSL; }
}
