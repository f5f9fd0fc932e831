/*
 * A checked exception for SocialDRM processing, whose constructors each delegate to the matching
 * Exception constructor.
 */
package net.calmera.bookend.socialdrm;

/**
 * SocialDRM関連の例外
 */
public class SocialDRMException extends Exception 
{

	private static final long serialVersionUID = -1013201536253734603L;


	public SocialDRMException() {
		super();
	}

	public SocialDRMException(String message) {
		super(message);
	}

	public SocialDRMException(Throwable cause) {
		super(cause);
	}

	public SocialDRMException(String message, Throwable cause) {
		super(message, cause);
	}

	public SocialDRMException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	
}
