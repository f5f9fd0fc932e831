package net.calmera.bookend.exception;

public class EmbeddedObjectOfficeFileException extends Exception
{
	public EmbeddedObjectOfficeFileException()
	{
	}
	
	public EmbeddedObjectOfficeFileException(String message)
	{
		super(message);
	}
	
	public EmbeddedObjectOfficeFileException(Throwable cause)
	{
		super(cause);
	}
	
	public EmbeddedObjectOfficeFileException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
