package net.calmera.bookend.socialdrm;

/**
 * Alignment with a numeric code (1 to 3) and a one-letter code (l, c, r). Both parsers throw
 * IllegalArgumentException for anything else.
 */
public enum TextAlign
{
	LEFT(1),
	CENTER(2),
	RIGHT(3);
	
	private final int value;
	
	private TextAlign(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
	
	/**
	 * create TextAlign enum from value.
	 * 
	 * @param value value
	 * @return text align
	 */
	public static TextAlign fromValue(int value)
	{
		TextAlign ret = null;
		switch(value)
		{
			case 1:
				ret = LEFT;
				break;
			case 2:
				ret = CENTER;
				break;
			case 3:
				ret = RIGHT;
				break;
			default:
				throw new IllegalArgumentException("unknown value: " + value);
		}
		
		return ret;
	}
	
	/**
	 * get iText value.
	 * 
	 * @return iText value of this instance's TextAlign.
	 */
	public int getITextValue()
	{
		int ret = 0;
		// Switches on the stored code and translates it to the iText Element constant, instead of
		// returning value directly.
		switch(value)
		{
			case 1:
				ret = com.lowagie.text.Element.ALIGN_LEFT;
				break;
			case 2:
				ret = com.lowagie.text.Element.ALIGN_CENTER;
				break;
			case 3:
				ret = com.lowagie.text.Element.ALIGN_RIGHT;
				break;
			default:
				throw new IllegalArgumentException("unknown value: " + value);
		}
		
		return ret;
	}
	
	/**
	 * create TextAlign enum from string value.
	 * 
	 * @param stringValue string value
	 * @return text align
	 */
	public static TextAlign fromStringValue(String stringValue)
	{
		TextAlign ret = null;
		// Matching is case-sensitive, so "L" is rejected. A null stringValue throws
		// NullPointerException from the switch.
		switch(stringValue)
		{
			case "l":
				ret = LEFT;
				break;
			case "c":
				ret = CENTER;
				break;
			case "r":
				ret = RIGHT;
				break;
			default:
				throw new IllegalArgumentException("unknown value: " + stringValue);
		}
		
		return ret;
	}
	
	public String getStringValue()
	{
		String ret = null;
		switch(this)
		{
			case LEFT:
				ret = "l";
				break;
			case CENTER:
				ret = "c";
				break;
			case RIGHT:
				ret = "r";
				break;
			// Unreachable while the enum has only these three constants.
			default:
				throw new IllegalArgumentException("unknown value: " + this);
		}
		
		return ret;
	}
}
