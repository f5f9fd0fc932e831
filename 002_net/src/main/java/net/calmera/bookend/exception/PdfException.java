package net.calmera.bookend.exception;

public class PdfException extends Exception
{
	private static final long serialVersionUID = 1133066364203876029L;

	public PdfException()
	{
	}

	public PdfException(String message)
	{
		super(message);
	}

	public PdfException(Throwable cause)
	{
		super(cause);
	}

	public PdfException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
