/*
 * Checked exception for an unacceptable server response that can also carry a status code and
 * description. Only the three-argument constructor sets them, so the other constructors leave the
 * code at 0 and the description null.
 */
package net.telvirio.exception;

public class ServerResponseException extends Exception {

	public static final String RCSID = "$Id$";

	private int _statusCode;
	private String _statusDesc;

	public ServerResponseException() {
		super();
	}

	public ServerResponseException(Throwable cause) {
		super(cause);
	}

	public ServerResponseException(String message) {
		super(message);
	}

	public ServerResponseException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServerResponseException(String message, int statusCode,
			String statusDesc) {
		super(message);
		_statusCode = statusCode;
		_statusDesc = statusDesc;
	}

	public int get_statusCode() {
		return _statusCode;
	}

	public String get_statusDesc() {
		return _statusDesc;
	}

}
