/*
 * Checked exception that FTPClient throws, holding either the server's reply text or the wrapped
 * IOException.
 */
package net.telvirio.exception;

public class FtpException extends Exception {

	public FtpException() {
		super();
	}

	public FtpException(String message) {
		super(message);
	}

	public FtpException(Throwable cause) {
		super(cause);
	}

	public FtpException(String message, Throwable cause) {
		super(message, cause);
	}
}
