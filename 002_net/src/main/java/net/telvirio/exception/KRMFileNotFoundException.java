/*
 * Checked exception whose four constructors forward an optional message and an optional cause to
 * Exception, with no extra state of its own.
 */
package net.telvirio.exception;

/**
 * KRM ファイルが見つからなかった場合に発生する例外
 *
 */
public class KRMFileNotFoundException extends Exception {
	public static final String RCSID = "$Id$";

	public KRMFileNotFoundException() {
		super();
	}

	public KRMFileNotFoundException(Throwable cause) {
		super(cause);
	}

	public KRMFileNotFoundException(String message) {
		super(message);
	}

	public KRMFileNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
