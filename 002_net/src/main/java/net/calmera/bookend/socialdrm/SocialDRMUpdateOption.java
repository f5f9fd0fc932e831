/*
 * Holds one update request: a social key plus copy, edit and print PDF permission flags that start
 * as null. The flags come from their setters or from parsing a comma-separated option value, and
 * isSetPdfPermission tells SocialDRMUpdate whether all three are present before it reads them.
 */
package net.calmera.bookend.socialdrm;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SocialDRMUpdateOption
{
	private static Logger _log = LogManager.getLogger(SocialDRMUpdateOption.class);

	/**
	 * social key for updating
	 */
	private String socialKey;

	/**
	 * allow text copy in PDF. 1: allow, 0: not allow
	 */
	private Integer pdf_permission_copy = null;
	
	/**
	 * allow text edit in PDF. 1: allow, 0: not allow
	 */
	private Integer pdf_permission_edit = null;
	
	/**
	 * allow text print in PDF. 1: allow, 0: not allow
	 */
	private Integer pdf_permission_print = null;

	public void setPdfPermissionFromOptionValue(String optionValue)
	{
		// Parts map by position to copy, edit, then print, so "1, 0,1" gives copy 1, edit 0, print
		// 1. Parts past the third are ignored, missing ones leave that field as it was, and a
		// non-numeric part throws NumberFormatException.
		String[] strs = optionValue.split(",");
		for(int ii = 0; ii < strs.length; ii ++)
		{
			switch(ii)
			{
				case 0:
					pdf_permission_copy = Integer.parseInt(strs[ii].trim());
					break;
				case 1:
					pdf_permission_edit = Integer.parseInt(strs[ii].trim());
					break;
				case 2:
					pdf_permission_print = Integer.parseInt(strs[ii].trim());
					break;
			}
		}
	}
	
	public String getSocialKey()
	{
		return socialKey;
	}

	public void setSocialKey(String socialKey)
	{
		this.socialKey = socialKey;
	}

	public Integer getPdf_permission_copy()
	{
		return pdf_permission_copy;
	}

	public void setPdf_permission_copy(Integer pdf_permission_copy)
	{
		this.pdf_permission_copy = pdf_permission_copy;
	}

	public Integer getPdf_permission_edit()
	{
		return pdf_permission_edit;
	}

	public void setPdf_permission_edit(Integer pdf_permission_edit)
	{
		this.pdf_permission_edit = pdf_permission_edit;
	}

	public Integer getPdf_permission_print()
	{
		return pdf_permission_print;
	}

	public void setPdf_permission_print(Integer pdf_permission_print)
	{
		this.pdf_permission_print = pdf_permission_print;
	}

	public boolean isSetPdfPermission()
	{
		// A single null flag makes this false, so SocialDRMUpdate.process returns before it
		// unboxes the getters into int parameters, which would throw on null.
		if(pdf_permission_copy == null || pdf_permission_edit == null || pdf_permission_print == null)
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString()
	{
		return "SocialDRMUpdateOption [socialKey=" + socialKey + 
				", pdf_permission_copy=" + pdf_permission_copy + 
				", pdf_permission_edit=" + pdf_permission_edit + 
				", pdf_permission_print=" + pdf_permission_print + "]";
	}
}
