/*
 * Checked exception that carries an HTTP status code along with the usual message and cause.
 * HttpClient throws it from its status check with the message "HTTP status error: " plus the code
 * whenever a response is not 200.
 */
package net.telvirio.exception;

public class HttpClientException extends Exception {
	private static final long serialVersionUID = 3742671648456427998L;

	/**
	 * Every constructor sets this field. It has no getter and is package-private, so only code in
	 * this package can read it.
	 */
	int statusCode;

	public HttpClientException(int statusCode) {
		this.statusCode = statusCode;
	}

	public HttpClientException(int statusCode, String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
		this.statusCode = statusCode;
	}

	public HttpClientException(int statusCode, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	public HttpClientException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public HttpClientException(int statusCode, Throwable cause) {
		super(cause);
		this.statusCode = statusCode;
	}

}
