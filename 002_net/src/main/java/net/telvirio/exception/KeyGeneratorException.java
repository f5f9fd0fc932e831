/*
 * Checked exception for key generation failures; each constructor forwards its message, its cause,
 * both or neither to Exception.
 */
package net.telvirio.exception;

public class KeyGeneratorException extends Exception {
	public static final String RCSID = "$Id$";

	public KeyGeneratorException() {
		super();
	}

	public KeyGeneratorException(Throwable cause) {
		super(cause);
	}

	public KeyGeneratorException(String message) {
		super(message);
	}

	public KeyGeneratorException(String message, Throwable cause) {
		super(message, cause);
	}

}
