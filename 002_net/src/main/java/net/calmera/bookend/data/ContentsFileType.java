/*
 * Maps content file types between integer codes and lowercase extension strings. The int and
 * string constants are tied together only by FILE_EXT_ARRAY, a table of ExtValuePair entries. Both
 * lookups scan that table from the start and stop at the first match. Two extensions share a code,
 * so the lookups are not symmetric: fileExtToInt accepts both spellings, while toFileExtString
 * returns the spelling listed first. An unknown code yields an empty string, and an unknown
 * extension yields 0, the TYPE_INVALID code.
 */
package net.calmera.bookend.data;

public class ContentsFileType
{
	/**
	 * Codes are not contiguous: 28, 29 and the ranges 35 to 49 and 52 to 100 have no constant, so
	 * toFileExtString returns an empty string for them.
	 */
	public static final int TYPE_INVALID = 0;
	public static final int TYPE_PDF = 1;
	public static final int TYPE_KRPDF = 2;
	public static final int TYPE_XMDF = 3;
	public static final int TYPE_DOTBOOK = 4;
	public static final int TYPE_KRM = 5;
	public static final int TYPE_EPUB = 6;
	public static final int TYPE_KREPUB = 7;
	public static final int TYPE_BEC = 8;
	public static final int TYPE_KRBEC = 9;
	public static final int TYPE_KRPDFX = 10;
	public static final int TYPE_MCM = 11;
	public static final int TYPE_EPUBX = 12;
	public static final int TYPE_EPUBXF = 13;
	public static final int TYPE_KREPA = 14;
	public static final int TYPE_EPA = 15;
	public static final int TYPE_DOCX = 16;
	public static final int TYPE_KRDOCX = 17;
	public static final int TYPE_XLSX = 18;
	public static final int TYPE_KRXLSX = 19;
	public static final int TYPE_PPTX = 20;
	public static final int TYPE_KRPPTX = 21;
	public static final int TYPE_MCMS = 22;
	public static final int TYPE_KRMCMS = 23;
	public static final int TYPE_EPUBXFS = 24;
	public static final int TYPE_KREPUBXFS = 25;
	public static final int TYPE_WCA = 26;
	public static final int TYPE_KRWCA = 27;
	public static final int TYPE_BEMP4 = 30;
	public static final int TYPE_KRMP4 = 31;
	public static final int TYPE_EPUBS = 32;
	public static final int TYPE_KREPUBS = 33;
	public static final int TYPE_KREPUBB = 34;
	public static final int TYPE_SHUNET = 50;
	public static final int TYPE_KRSHUNET = 51;
	public static final int TYPE_XLSM = 101;
	public static final int TYPE_KRXLSM = 102;
	public static final int TYPE_MP4 = 103;
	public static final int TYPE_ZIP = 104;
	public static final int TYPE_MP3 = 105;
	public static final int TYPE_JPEG = 106;
	public static final int TYPE_PNG = 107;	
	
	public static final String TYPE_STR_PDF = "pdf";
	public static final String TYPE_STR_KRPDF = "krpdf";
	public static final String TYPE_STR_XMDF = "xmdf";
	public static final String TYPE_STR_DOTBOOK = "book";
	public static final String TYPE_STR_KRM = "krm";
	public static final String TYPE_STR_EPUB = "epub";
	public static final String TYPE_STR_KREPUB = "krepub";
	public static final String TYPE_STR_BEC = "bec";
	public static final String TYPE_STR_KRBEC = "krbec";
	public static final String TYPE_STR_KRPDFX = "krpdfx";
	public static final String TYPE_STR_MCM = "mcm";
	public static final String TYPE_STR_EPUBX = "epubx";
	/**
	 * mcc has no code of its own; the table maps it to TYPE_EPUBX.
	 */
	public static final String TYPE_STR_MCC = "mcc";
	public static final String TYPE_STR_EPUBXF = "epubxf";
	public static final String TYPE_STR_KREPA = "krepa";
	public static final String TYPE_STR_EPA = "epa";
	public static final String TYPE_STR_DOCX = "docx";
	public static final String TYPE_STR_KRDOCX = "krdocx";
	public static final String TYPE_STR_XLSX = "xlsx";
	public static final String TYPE_STR_KRXLSX = "krxlsx";
	public static final String TYPE_STR_PPTX = "pptx";
	public static final String TYPE_STR_KRPPTX = "krpptx";
	public static final String TYPE_STR_MCMS = "mcms";
	public static final String TYPE_STR_KRMCMS = "krmcms";
	public static final String TYPE_STR_EPUBXFS = "epubxfs";
	public static final String TYPE_STR_KREPUBXFS = "krepubxfs";
	public static final String TYPE_STR_WCA = "wca";
	public static final String TYPE_STR_KRWCA = "krwca";
	public static final String TYPE_STR_BEMP4 = "bemp4";
	public static final String TYPE_STR_KRMP4 = "krmp4";
	public static final String TYPE_STR_EPUBS = "epubs";
	public static final String TYPE_STR_KREPUBS = "krepubs";
	public static final String TYPE_STR_KREPUBB = "krepubb";
	public static final String TYPE_STR_SHUNET = "shunet";
	public static final String TYPE_STR_KRSHUNET = "krshunet";
	public static final String TYPE_STR_XLSM = "xlsm";
	public static final String TYPE_STR_KRXLSM = "krxlsm";
	public static final String TYPE_STR_MP4 = "mp4";
	public static final String TYPE_STR_ZIP = "zip";
	public static final String TYPE_STR_MP3 = "mp3";
	public static final String TYPE_STR_JPEG = "jpeg";
	/**
	 * jpg is a second spelling that the table maps to TYPE_JPEG, alongside jpeg.
	 */
	public static final String TYPE_STR_JPG = "jpg";
	public static final String TYPE_STR_PNG = "png";
	
	/**
	 * Order matters: for a code listed twice, the earlier entry wins in toFileExtString, so
	 * TYPE_EPUBX gives "epubx" and TYPE_JPEG gives "jpeg", never "mcc" or "jpg". The first entry
	 * makes code 0 map to an empty extension, and an empty extension map back to 0. The array is
	 * public and each pair has setters, so changing an entry alters both lookups for every caller.
	 */
	public static final ExtValuePair[] FILE_EXT_ARRAY = 
	{
		new ExtValuePair("", TYPE_INVALID),
		new ExtValuePair(TYPE_STR_PDF, TYPE_PDF),
		new ExtValuePair(TYPE_STR_KRPDF, TYPE_KRPDF),
		new ExtValuePair(TYPE_STR_XMDF, TYPE_XMDF),
		new ExtValuePair(TYPE_STR_DOTBOOK, TYPE_DOTBOOK),
		new ExtValuePair(TYPE_STR_KRM, TYPE_KRM),
		new ExtValuePair(TYPE_STR_EPUB, TYPE_EPUB),
		new ExtValuePair(TYPE_STR_KREPUB, TYPE_KREPUB),		
		new ExtValuePair(TYPE_STR_BEC, TYPE_BEC),
		new ExtValuePair(TYPE_STR_KRBEC, TYPE_KRBEC),
		new ExtValuePair(TYPE_STR_KRPDFX, TYPE_KRPDFX),		
		new ExtValuePair(TYPE_STR_MCM, TYPE_MCM),
		new ExtValuePair(TYPE_STR_EPUBX, TYPE_EPUBX),
		new ExtValuePair(TYPE_STR_MCC, TYPE_EPUBX),
		new ExtValuePair(TYPE_STR_EPUBXF, TYPE_EPUBXF),
		new ExtValuePair(TYPE_STR_KREPA, TYPE_KREPA),
		new ExtValuePair(TYPE_STR_EPA, TYPE_EPA),
		new ExtValuePair(TYPE_STR_DOCX, TYPE_DOCX),
		new ExtValuePair(TYPE_STR_KRDOCX, TYPE_KRDOCX),		
		new ExtValuePair(TYPE_STR_XLSX, TYPE_XLSX),
		new ExtValuePair(TYPE_STR_KRXLSX, TYPE_KRXLSX),		
		new ExtValuePair(TYPE_STR_PPTX, TYPE_PPTX),
		new ExtValuePair(TYPE_STR_KRPPTX, TYPE_KRPPTX),		
		new ExtValuePair(TYPE_STR_MCMS, TYPE_MCMS),
		new ExtValuePair(TYPE_STR_KRMCMS, TYPE_KRMCMS),
		new ExtValuePair(TYPE_STR_EPUBXFS, TYPE_EPUBXFS),
		new ExtValuePair(TYPE_STR_KREPUBXFS, TYPE_KREPUBXFS),
		new ExtValuePair(TYPE_STR_WCA, TYPE_WCA),
		new ExtValuePair(TYPE_STR_KRWCA, TYPE_KRWCA),
		new ExtValuePair(TYPE_STR_BEMP4, TYPE_BEMP4),
		new ExtValuePair(TYPE_STR_KRMP4, TYPE_KRMP4),
		new ExtValuePair(TYPE_STR_EPUBS, TYPE_EPUBS),
		new ExtValuePair(TYPE_STR_KREPUBS, TYPE_KREPUBS),
		new ExtValuePair(TYPE_STR_KREPUBB, TYPE_KREPUBB),
		new ExtValuePair(TYPE_STR_SHUNET, TYPE_SHUNET),
		new ExtValuePair(TYPE_STR_KRSHUNET, TYPE_KRSHUNET),	
		new ExtValuePair(TYPE_STR_XLSM, TYPE_XLSM),
		new ExtValuePair(TYPE_STR_KRXLSM, TYPE_KRXLSM),		
		new ExtValuePair(TYPE_STR_MP4, TYPE_MP4),
		new ExtValuePair(TYPE_STR_ZIP, TYPE_ZIP),
		new ExtValuePair(TYPE_STR_MP3,TYPE_MP3),
		new ExtValuePair(TYPE_STR_JPEG, TYPE_JPEG),
		new ExtValuePair(TYPE_STR_JPG, TYPE_JPEG),
		new ExtValuePair(TYPE_STR_PNG, TYPE_PNG)
	};
	

	/**
	 * ファイル種別文字列取得
	 * 
	 * @param contentsFileType
	 *        ファイル種別値。
	 * @return ファイル種別文字列。文字列が存在しない場合は、空文字列が返ります。 
	 */
	public static String toFileExtString(int contentsFileType)
	{
		// Linear scan in table order; for example, 106 stops at the jpeg entry before reaching jpg
		// and returns "jpeg".
		for (int index=0; index < FILE_EXT_ARRAY.length; index++)
		{
			if (FILE_EXT_ARRAY[index].getValue() == contentsFileType)
			{
				return FILE_EXT_ARRAY[index].getExt();
			}
		}
		// Reached for any code with no entry, such as 99.
		return "";
	}

	/**
	 * ファイル種別文字列の値取得
	 * 
	 * @param ext
	 *        ファイル種別文字列
	 * @return ファイル種別値。文字列が存在しない場合は、0が返ります。 
	 */
	public static int fileExtToInt(String ext)
	{
		// Lowercasing lets "JPG" match the jpg entry and return 106; a null ext throws
		// NullPointerException here. After that the match is exact, so "jpg " with a trailing
		// space or ".jpg" with a dot finds nothing.
		String extLocal = ext.toLowerCase();
		for (int index = 0; index < FILE_EXT_ARRAY.length; index++)
		{
			// compareTo gives 0 exactly when the two strings are equal, so this is a plain
			// equality test.
			if (FILE_EXT_ARRAY[index].getExt().compareTo(extLocal) == 0)
			{
				return FILE_EXT_ARRAY[index].getValue();
			}
		}
		// Same value as TYPE_INVALID, so callers cannot tell an unknown extension from the empty
		// one.
		return 0;
	}	

	/**
	 * Mutable pair of an extension and a code; the shared table is built from these instances.
	 */
	public static class ExtValuePair
	{
		private String _ext;
		private int _value;
		
		public ExtValuePair(String ext, int value)
		{
			this._ext = ext;
			this._value = value;
		}
		
		public String getExt()
		{
			return this._ext;
		}		
		public void setExt(String value)
		{
			this._ext = value;
		}
		
		public int getValue()
		{
			return this._value;
		}
		public void setValue(int value)
		{
			this._value = value;
		}
	}
}
