/*
 * Checked exception for cipher failures; each constructor forwards its message and cause to
 * Exception, and the no-argument one leaves both null.
 */
package net.telvirio.exception;

public class CipherException extends Exception {
	public static final String RCSID = "$Id$";

	public CipherException() {
	}

	public CipherException(Throwable cause) {
		super(cause);
	}

	public CipherException(String message) {
		super(message);
	}

	public CipherException(String message, Throwable cause) {
		super(message, cause);
	}

}
