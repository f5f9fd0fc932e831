package net.calmera.bookend.exception;

public class InvalidCharException extends Exception
{
	private static final long serialVersionUID = 666656323813482777L;

	public InvalidCharException()
	{
	}

	public InvalidCharException(String message)
	{
		super(message);
	}

	public InvalidCharException(Throwable cause)
	{
		super(cause);
	}

	public InvalidCharException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
