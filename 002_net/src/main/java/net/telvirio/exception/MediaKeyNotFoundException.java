/*
 * Checked exception for a media key lookup that finds nothing; all four constructors simply
 * delegate to the matching Exception constructor.
 */
package net.telvirio.exception;

public class MediaKeyNotFoundException extends Exception {
	public static final String RCSID = "$Id$";

	public MediaKeyNotFoundException() {
		super();
	}

	public MediaKeyNotFoundException(Throwable cause) {
		super(cause);
	}

	public MediaKeyNotFoundException(String message) {
		super(message);
	}

	public MediaKeyNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
