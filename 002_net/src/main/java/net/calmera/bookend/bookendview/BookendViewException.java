/*
 * Checked exception for BookendView errors; each of its five constructors passes its arguments
 * unchanged to the matching Exception constructor.
 */
package net.calmera.bookend.bookendview;

@SuppressWarnings("serial")
public class BookendViewException extends Exception
{
	public BookendViewException()
	{
		super();
	}

	public BookendViewException(String detailMessage)
	{
		super(detailMessage);
	}

	public BookendViewException(Throwable throwable)
	{
		super(throwable);
	}

	public BookendViewException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	/**
	 * As in Exception, passing false for writableStackTrace skips filling in the stack trace.
	 */
	public BookendViewException(String detailMessage, Throwable throwable, boolean enableSuppression, boolean writableStackTrace)
	{
		super(detailMessage, throwable, enableSuppression, writableStackTrace);
	}
}
