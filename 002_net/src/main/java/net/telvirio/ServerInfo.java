package net.telvirio;

import java.net.URI;
import java.net.URISyntaxException;

/*
 * サーバアドレスを扱うクラス
 */
public class ServerInfo {
	private String _serverHost;
	private int _serverPort;
	private String _username;
	private String _userpass;

	// prmServerName = {IPアドレス|ホスト名[:ポート番号] }
	// prmProtocol = {http|https|ftp}
	/**
	 * サーバの URL からホストやポートなどを解釈するクラス
	 * 
	 * @param prmProtocol
	 *            URLで指定されているプロトコル名(http/https/ftp)
	 * @param prmServerName
	 *            サーバ名
	 * @throws URISyntaxException
	 *             prmServerNameがホスト名として無効な場合
	 */
	public ServerInfo(String prmProtocol, String prmServerName)
			throws URISyntaxException {

		if(prmServerName.indexOf("://") == -1){
			prmServerName = prmProtocol + "://" + prmServerName; // スキームが無い場合はプロトコルを補う
		}

		URI uri = new URI(prmServerName);

		// getHost returns null when the string has no parsable server part, and that null is
		// stored as is.
		_serverHost = uri.getHost();
		// The default port follows the protocol argument, not the scheme inside the string. A
		// protocol other than http, https or ftp leaves the port at 0.
		if (uri.getPort() == -1) { // ポートが指定されていなかった場合は固定のポートを割り当てる
			if (prmProtocol.compareToIgnoreCase("http") == 0) {
				_serverPort = 80;
			} else if (prmProtocol.compareToIgnoreCase("https") == 0) {
				_serverPort = 443;
			} else if (prmProtocol.compareToIgnoreCase("ftp") == 0) {
				_serverPort = 21;
			}
		} else {
			_serverPort = uri.getPort();
		}

	}

	/**
	 * サーバの URL からホストやポートなどを解釈するクラス
	 * 
	 * @param prmProtocol
	 *            URLで指定されているプロトコル名(http/https/ftp)
	 * @param prmAddres
	 *            アドレスとポート
	 * @param prmName
	 *            FTPやBASIC認証のユーザ名
	 * @param prmPass
	 *            FTPやBASIC認証のパスワード
	 * @throws URISyntaxException
	 *             prmAddresがホスト名として無効な場合
	 */
	public ServerInfo(String prmProtocol, String prmAddres, String prmName,
			String prmPass) throws URISyntaxException {
		// The host and port are parsed first. The name and password are only stored, never
		// checked.
		this(prmProtocol, prmAddres);
		_username = prmName;
		_userpass = prmPass;
	}

	/**
	 * @return the _serverHost
	 */
	public String get_serverHost() {
		return _serverHost;
	}

	/**
	 * @param _serverhost
	 *            the _serverHost to set
	 */
	public void set_serverHost(String _serverhost) {
		_serverHost = _serverhost;
	}

	/**
	 * @return the _serverPort
	 */
	public int get_serverPort() {
		return _serverPort;
	}

	/**
	 * @param _serverport
	 *            the _serverPort to set
	 */
	public void set_serverPort(int _serverport) {
		_serverPort = _serverport;
	}

	/**
	 * @return the _username
	 */
	public String get_username() {
		return _username;
	}

	/**
	 * @param _username
	 *            the _username to set
	 */
	public void set_username(String _username) {
		this._username = _username;
	}

	/**
	 * @return the _userpass
	 */
	public String get_userpass() {
		return _userpass;
	}

	/**
	 * @param _userpass
	 *            the _userpass to set
	 */
	public void set_userpass(String _userpass) {
		this._userpass = _userpass;
	}

}
