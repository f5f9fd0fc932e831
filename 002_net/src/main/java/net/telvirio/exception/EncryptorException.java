/*
 * Checked exception for encryption failures; each constructor hands its message and cause
 * unchanged to Exception.
 */
package net.telvirio.exception;

public class EncryptorException extends Exception {
	public static final String RCSID = "$Id$";

	public EncryptorException() {
		super();
	}

	public EncryptorException(String s) {
		super(s);
	}

	public EncryptorException(Throwable t) {
		super(t);
	}

	public EncryptorException(String s, Throwable t) {
		super(s, t);
	}

}
