package net.telvirio.util;

import java.util.ArrayList;

/**
 * 文字列操作のユーティリティ
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(String str, boolean trim) {
		return str == null || (trim ? str.trim() : str).length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** str が空でなければ末尾に append を付ける */
	public static String appendIfNotEmpty(String str, String append) {
		return isEmpty(str) ? str : str + append;
	}

	/** start と end に挟まれた最初の部分文字列。見つからなければ null */
	public static String getEnclosedSubString(String str, String start, String end) {
		return getEnclosedSubString(str, start, end, null);
	}

	public static String getEnclosedSubString(String str, String start, String end, String defaultValue) {
		if (str == null) return defaultValue;
		int s = str.indexOf(start);
		if (s < 0) return defaultValue;
		s += start.length();
		int e = str.indexOf(end, s);
		if (e < 0) return defaultValue;
		return str.substring(s, e);
	}

	public static String getRepeatedString(String str, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) sb.append(str);
		return sb.toString();
	}

	/** target の最初の出現位置の直後に insert を挿入する。target が無ければそのまま返す */
	public static String insertStringAfter(String str, String insert, String target) {
		int pos = str.indexOf(target);
		if (pos < 0) return str;
		pos += target.length();
		return str.substring(0, pos) + insert + str.substring(pos);
	}

	/** 固定長 (文字数) で分割する。最後の要素は短いことがある */
	public static ArrayList<String> splitFixedLength(String str, int length) {
		ArrayList<String> list = new ArrayList<String>();
		if (str == null) return list;
		for (int i = 0; i < str.length(); i += length) {
			list.add(str.substring(i, Math.min(str.length(), i + length)));
		}
		return list;
	}

	/** 16進文字列をバイト列に変換 */
	public static byte[] toHexArray(String hex) {
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}

	/** バイト列を16進文字列 (小文字) に変換 */
	public static String toHexCode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/**
	 * JSON文字列値として埋め込めるようにエスケープする
	 *
	 * @param s 対象文字列
	 * @return エスケープ後の文字列
	 */
	public static String escapeJson(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.toString();
	}
}
