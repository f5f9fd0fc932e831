package net.calmera.bookend.data;

import java.util.regex.Pattern;

/** 暗号化対象ファイルのパターン (i:含める / e:除外) */
public class TargetPattern
{
	public static final int PATTERN_TYPE_INCLUDE = 1;
	public static final int PATTERN_TYPE_EXCLUDE = 2;

	private int _type;
	private Pattern _pattern;

	public TargetPattern(int type, Pattern pattern) { _type = type; _pattern = pattern; }
	public Pattern get_pattern() { return _pattern; }
	public int get_type() { return _type; }
}
