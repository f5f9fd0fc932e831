/*
 * Finds the quoted values of one attribute on one kind of element in XHTML text and replaces them
 * with base64 data URIs built from files. findElementAttributeValue first blanks out comments with
 * replaceComment, which keeps every offset, so the positions stored in FoundInfo index into the
 * caller's original body. replaceFoundInfoToDataUri then splices each value in order, shifting
 * later offsets by the growing length change, and createDataUriFromFile picks the MIME type via
 * getMimeType.
 */
package net.telvirio.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XhtmlUtil
{
	/**
	 * Overwrites each comment, from "<!--" to the next "-->", with spaces while keeping CR and LF,
	 * so length and line breaks stay the same; an unclosed "<!--" ends the scan. Example:
	 * "a<!--x-->b" becomes "a", eight spaces, "b".
	 */
	public static String replaceComment(String body)
	{
		final String COMMENT_START = "<!--";
		final String COMMENT_END = "-->";

		int startIndex = 0;
		while (true)
		{
			int commentStart = body.indexOf(COMMENT_START, startIndex);
			if (commentStart < 0)
				break;
			int commentEnd = body.indexOf(COMMENT_END, commentStart + COMMENT_START.length());
			if (commentEnd < 0)
				break;
			commentEnd += COMMENT_END.length();
			var buf = new StringBuffer();
			buf.append(body.substring(0, commentStart));
			for (int j = commentStart; j < commentEnd; ++j)
			{
				if ((body.charAt(j) == '\r') || (body.charAt(j) == '\n'))
					buf.append(body.charAt(j));
				else
					buf.append(" ");
			}
			buf.append(body.substring(commentEnd));
			body = buf.toString();
			// The rebuilt string has the same length, so commentEnd still points just past the
			// blanked comment.
			startIndex = commentEnd;
		}

		return body;
	}

	/**
	 * start is the first offset of value and end is the offset just after it; value excludes the
	 * quotes.
	 */
	public static class FoundInfo
	{
		public int start;
		public int end;
		public String value;
	}

	public static List<FoundInfo> findElementAttributeValue(String body, String tagName, String attrbuteName)
	{
		var replacedBody = replaceComment(body);

		// The lookahead requires the whole tag name, so "img" does not match "imgx". The lazy part
		// skips quoted strings, so a '>' inside a quoted value does not end the tag. The attribute
		// must follow a space or ':'. Group 1 holds a double-quoted value and group 2 a
		// single-quoted one.
		var pattern = "<" + tagName + "(?=[\\s/>])(?:[^>\"']|\"[^\"]*\"|'[^']*')*?[ :]" + attrbuteName + "=(?:\"(.*?)\"|'(.*?)')";
		Matcher m = Pattern.compile(pattern, Pattern.DOTALL).matcher(replacedBody);
		var list = new ArrayList<FoundInfo>();
		while (m.find() == true)
		{
			// An empty double-quoted value sets group 1 to "" rather than null, so it still
			// selects group 1.
			int group = (m.group(1) != null) ? 1 : 2;
			var info = new FoundInfo();
			info.value = m.group(group);
			info.start = m.start(group);
			info.end = m.end(group);
			list.add(info);
		}
		return list;
	}

	public static String replaceFoundInfoToDataUri(String body, List<FoundInfo> entryList, List<File> fileList) throws IOException
	{
		if (entryList.size() != fileList.size())
			throw new IllegalArgumentException("foundInfoList.size() and fileList.size() must be equal.");

		// sizeUpDown is the total length change from earlier splices, which maps original offsets
		// into the current body; entries must come in ascending order. Example: a 10-char value
		// replaced by a 40-char URI makes it 30, so an entry at 100 is spliced at 130.
		int sizeUpDown = 0;
		for (int i = 0; i < entryList.size(); ++i)
		{
			FoundInfo entry = entryList.get(i);
			File file = fileList.get(i);
			if (StringUtil.isEmpty(entry.value) == true)
				continue;

			String newValue = createDataUriFromFile(file);
			body = body.substring(0, entry.start + sizeUpDown) + newValue + body.substring(entry.end + sizeUpDown);
			sizeUpDown += newValue.length() - entry.value.length();
		}
		return body;
	}

	public static String createDataUriFromFile(File file) throws IOException
	{
		byte data[] = FileUtil.readAsByteArray(file);
		String mimeType = getMimeType(file);
		String base64 = Utility.base64enc(data);
		return "data:" + mimeType + ";base64," + base64;
	}

	/**
	 * Compares the extension of the canonical path, ignoring case; any other extension yields
	 * application/octet-stream.
	 */
	public static String getMimeType(File file) throws IOException
	{
		String ext = FileUtil.getFileExtension(file.getCanonicalPath());

		if ((ext.compareToIgnoreCase(".jpg") == 0) || (ext.compareToIgnoreCase(".jpeg") == 0))
			return "image/jpeg";
		if (ext.compareToIgnoreCase(".png") == 0)
			return "image/png";
		if (ext.compareToIgnoreCase(".gif") == 0)
			return "image/gif";
		if (ext.compareToIgnoreCase(".gif") == 0)
			return "image/gif";
		if (ext.compareToIgnoreCase(".webp") == 0)
			return "image/webp";
		if (ext.compareToIgnoreCase(".mp3") == 0)
			return "audio/mp3";
		if (ext.compareToIgnoreCase(".mp4") == 0)
			return "video/mp4";

		return "application/octet-stream";
	}
}
