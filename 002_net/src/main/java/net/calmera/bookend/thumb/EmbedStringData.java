/*
 * Holds one text block to draw on an image, with its placement, size limits and colours.
 * drawTextOnImage lowers fontSize in place as it fits the text.
 */
package net.calmera.bookend.thumb;

import java.awt.Color;

public class EmbedStringData
{
	public String text;
	public String fontName;
	public int fontSize;
	/**
	 * x and y are fractions of the image width and height, not pixels.
	 */
	public float x;
	public float y;
	public float maxLines;
	public int minFontSize;
	public Color textColor;
	public Color bgColor;
	public Color bgLineColor;
	
	EmbedStringData(String text, String fontName, int fontSize, float x, float y, float maxLines, int minFontSize, Color textColor, Color bgColor, Color bgLineColor)
	{
		this.text = text;
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.x = x;
		this.y = y;
		this.maxLines = maxLines;
		this.minFontSize = minFontSize;
		this.textColor = textColor;
		this.bgColor = bgColor;
		this.bgLineColor = bgLineColor;
	}
}
