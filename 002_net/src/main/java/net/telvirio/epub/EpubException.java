/*
 * Checked exception declared by the EPUB routines here, such as the optimizer's overwrite methods;
 * every constructor passes its arguments unchanged to the matching Exception constructor.
 */
package net.telvirio.epub;

public class EpubException extends Exception {

	public EpubException() {
		super();
	}

	public EpubException(String message) {
		super(message);
	}

	public EpubException(Throwable cause) {
		super(cause);
	}

	public EpubException(String message, Throwable cause) {
		super(message, cause);
	}

	public EpubException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
