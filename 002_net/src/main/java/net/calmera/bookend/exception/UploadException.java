package net.calmera.bookend.exception;

public class UploadException extends Exception
{
	private static final long serialVersionUID = -7928413473955731304L;

	public UploadException()
	{
	}

	public UploadException(String message)
	{
		super(message);
	}

	public UploadException(Throwable cause)
	{
		super(cause);
	}

	public UploadException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
