/*
 * Checked exception raised by the typed API calls when a reply's status_code is not 200. It keeps
 * the code and description and builds its message from them, so 404 with "not found" reads "404:
 * not found".
 */
package net.calmera.bookend.bookendview.api;

@SuppressWarnings("serial")
public class BookendViewAPIException extends Exception {
	
	private int status_code;
	private String description;
	
	public BookendViewAPIException ( int status_code, String description ) {
		super( status_code + ": " + description );
		this.status_code = status_code;
		this.description = description;
	}
	
	public BookendViewAPIException ( int status_code, String description, Throwable cause ) {
		super( status_code + ": " + description, cause );
		this.status_code = status_code;
		this.description = description;
	}

	public int getStatus_code() {
		return status_code;
	}


	public String getDescription() {
		return description;
	}
	
	
}//class
