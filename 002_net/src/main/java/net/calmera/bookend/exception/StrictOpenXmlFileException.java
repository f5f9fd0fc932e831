package net.calmera.bookend.exception;

public class StrictOpenXmlFileException extends Exception
{
	public StrictOpenXmlFileException()
	{
		super();
	}

	public StrictOpenXmlFileException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public StrictOpenXmlFileException(String message)
	{
		super(message);
	}

	public StrictOpenXmlFileException(Throwable cause)
	{
		super(cause);
	}
}
