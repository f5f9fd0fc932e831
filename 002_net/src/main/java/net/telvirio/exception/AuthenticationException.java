/*
 * Checked exception for a failed authentication; its four constructors pass a message, a cause,
 * both or neither straight to Exception.
 */
package net.telvirio.exception;

/**
 * 認証エラーを表す例外
 *
 */
public class AuthenticationException extends Exception {
	public static final String RCSID = "$Id$";

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(Throwable e) {
		super(e);
	}

	public AuthenticationException(String string) {
		super(string);
	}

	public AuthenticationException(String string, Throwable e) {
		super(string, e);
	}

}
