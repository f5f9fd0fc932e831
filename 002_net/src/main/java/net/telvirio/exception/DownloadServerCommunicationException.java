/*
 * Checked exception for a failed exchange with a download server; the four constructors differ
 * only in whether a message, a cause or both reach Exception.
 */
package net.telvirio.exception;

public class DownloadServerCommunicationException extends Exception {
	public static final String RCSID = "$Id$";

	public DownloadServerCommunicationException() {
	}

	public DownloadServerCommunicationException(Throwable cause) {
		super(cause);
	}

	public DownloadServerCommunicationException(String message) {
		super(message);
	}

	public DownloadServerCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}

}
