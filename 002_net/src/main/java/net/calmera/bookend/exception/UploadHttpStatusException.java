package net.calmera.bookend.exception;

public class UploadHttpStatusException extends Exception
{
	private static final long serialVersionUID = 9175487366240591052L;

	public UploadHttpStatusException()
	{
	}

	public UploadHttpStatusException(String message)
	{
		super(message);
	}

	public UploadHttpStatusException(Throwable cause)
	{
		super(cause);
	}

	public UploadHttpStatusException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
