package net.calmera.bookend.exception;

public class PdfLayerException extends Exception
{
	private static final long serialVersionUID = 3887106005383677539L;

	public PdfLayerException()
	{
	}

	public PdfLayerException(String message)
	{
		super(message);
	}

	public PdfLayerException(Throwable cause)
	{
		super(cause);
	}

	public PdfLayerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
