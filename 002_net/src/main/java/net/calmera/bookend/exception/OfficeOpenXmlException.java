package net.calmera.bookend.exception;

public class OfficeOpenXmlException extends Exception
{
	public OfficeOpenXmlException()
	{
		super();
	}

	public OfficeOpenXmlException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public OfficeOpenXmlException(String message)
	{
		super(message);
	}

	public OfficeOpenXmlException(Throwable cause)
	{
		super(cause);
	}
}
