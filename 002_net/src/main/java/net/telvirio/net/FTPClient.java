/*
 * Wraps the Commons Net FTP client so each operation reports failure as an FtpException. The
 * exception holds the server's last reply text when a command returns false, or wraps the
 * IOException when one is thrown. Callers choose the control charset at construction and call
 * connect before any transfer or directory call. All methods share the one wrapped client and act
 * on the session that connect opened.
 */
package net.telvirio.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.telvirio.ServerInfo;
import net.telvirio.exception.FtpException;

import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

	private org.apache.commons.net.ftp.FTPClient _ftpClient = null;

	public FTPClient() {
		_ftpClient = new org.apache.commons.net.ftp.FTPClient();
		_ftpClient.setControlEncoding(System.getProperty("file.encoding"));
	}

	public FTPClient(String charset) {
		_ftpClient = new org.apache.commons.net.ftp.FTPClient();
		_ftpClient.setControlEncoding(charset);
	}

	/**
	 * Requires a non-null proxyServer when useSocks is true. Each step throws before the next one
	 * runs, so a refused greeting stops the call before login is tried.
	 */
	public void connect(ServerInfo serverInfo, boolean useSocks,
			ServerInfo proxyServer, boolean usePassive) throws FtpException {
		try {
			if (useSocks) {
				// These are JVM-wide system properties, so they stay set after this call and apply
				// to sockets the JVM opens later.
				System.setProperty("socksProxyHost",
						proxyServer.get_serverHost());
				System.setProperty("socksProxyPort", String
						.valueOf(proxyServer.get_serverPort()));
			}

			_ftpClient.connect(serverInfo.get_serverHost(), serverInfo
					.get_serverPort());
			// A reply outside the 2xx range means the server turned the session down.
			if (!FTPReply.isPositiveCompletion(_ftpClient.getReplyCode())) {
				throw new FtpException(_ftpClient.getReplyString());
			}

			if (!(_ftpClient.login(serverInfo.get_username(), serverInfo
					.get_userpass()))) {
				throw new FtpException(_ftpClient.getReplyString());
			}

			if (usePassive) {
				_ftpClient.enterLocalPassiveMode();
				// enterLocalPassiveMode sends no command to the server, so this re-checks the
				// reply code left by login.
				if (!FTPReply.isPositiveCompletion(_ftpClient.getReplyCode())) {
					throw new FtpException(_ftpClient.getReplyString());
				}
			}
		} catch (IOException e) {
			throw new FtpException(e);
		}
	}

	public void disconnect() throws FtpException {
		try {
			_ftpClient.disconnect();
		} catch (IOException e) {
			throw new FtpException(e);
		}
	}

	/**
	 * mode is a Commons Net file type constant such as binary or ASCII. A false return throws the
	 * server's refusal text.
	 */
	public void setMode(int mode) throws FtpException {
		try {
			if (!_ftpClient.setFileType(mode)) {
				throw new FtpException(_ftpClient.getReplyString());
			}
		} catch (IOException e) {
			throw new FtpException(e);
		}
	}

	public void upload(InputStream inputStream, String remoteFilePath)
			throws FtpException {
		try {
			// For "a/b/f.txt", idx is 3, so mkdirs("a/b") runs first. A name with no slash is
			// stored relative to the current directory without creating anything.
			int idx = remoteFilePath.lastIndexOf('/');
			if (idx != -1) {
				mkdirs(remoteFilePath.substring(0, idx));
			}

			if (!_ftpClient.storeFile(remoteFilePath, inputStream)) {
				throw new FtpException(_ftpClient.getReplyString());
			}
		} catch (IOException e) {
			throw new FtpException(e);
		}
	}

	public void mkdirs(String remotePath) throws FtpException {
		try {
			// Builds each prefix in turn, "a" then "a/b", and sends a make-directory request for
			// each. Results are ignored, so an existing directory does not stop the walk.
			String[] paths = remotePath.split("/");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < paths.length; i++) {
				sb.append(paths[i]);
				_ftpClient.makeDirectory(sb.toString());
				sb.append('/');
			}
		} catch (IOException e) {
			throw new FtpException(e);
		}
	}

	public void download(String remoteFilePath, OutputStream output)
			throws FtpException {
		try {
			// A false return means the retrieval failed, and the server's reply text is thrown.
			if (!_ftpClient.retrieveFile(remoteFilePath, output)) {
				throw new FtpException(_ftpClient.getReplyString());
			}
		} catch (IOException e) {
			throw new FtpException(e);
		}
	}

	public void delete(String remoteFilePath) throws FtpException {
		try {
			if (!_ftpClient.deleteFile(remoteFilePath)) {
				throw new FtpException(_ftpClient.getReplyString());
			}
		} catch (IOException e) {
			throw new FtpException(e);
		}
	}

}
