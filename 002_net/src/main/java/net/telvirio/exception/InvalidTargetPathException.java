/*
 * Checked exception for a rejected target path; its constructors differ only in whether a message,
 * a cause or both are passed up to Exception.
 */
package net.telvirio.exception;

/**
 * 許可されないパスを指定したときに発生する例外
 *
 */
public class InvalidTargetPathException extends Exception {
	public static final String RCSID = "$Id$";

	public InvalidTargetPathException() {
		super();
	}

	public InvalidTargetPathException(String message) {
		super(message);
	}

	public InvalidTargetPathException(Throwable cause) {
		super(cause);
	}

	public InvalidTargetPathException(String message, Throwable cause) {
		super(message, cause);
	}

}
