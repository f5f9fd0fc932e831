package net.telvirio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;

import net.telvirio.OS;

import org.apache.commons.codec.binary.Base64;

/** ユーティリティークラス */
public class Utility {
	/**
	 * 例外のスタックトレースを文字列として返す
	 * @param e 例外
	 * @return スタックトレース
	 */
	public static String getStackTraceString(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * 指定された範囲内でランダムな数値を生成する
	 * @param min 最小値（自身を含む）
	 * @param max 最大値（自身を含む）
	 * @return 生成されたランダムな数値
	 */
	public static int getRangedRandom(int min, int max) {
		// With min 1 and max 6 the value lies in [1, 7) and truncates to 1..6, both ends included.
		return (int)(Math.random() * (max - min + 1) + min);
	}

	/**
	 * 2つのバイト配列を比較して結果を返す。
	 * 配列が同じ長さで、全く同じ並びの場合のみtrueを返す
	 * @param a_byteArray 比較するバイト配列1
	 * @param b_byteArray 比較するバイト配列2
	 * @return 2つのバイト配列が一致した場合はtrue
	 */
	public static boolean compareByteArray(byte[] a_byteArray, byte[] b_byteArray) {
		/* サイズチェック */
		if (a_byteArray.length != b_byteArray.length)
			return false;

		/* バイト単位で比較 */
		for (int i = 0; i < a_byteArray.length; i++) {
			if (a_byteArray[i] != b_byteArray[i]) {
				return false;
			}
		}

		/* 等しい */
		return true;
	}

	/**
	 * 指定されたサイズ分のランダムなバイト配列を生成する
	 * @param len データ領域のサイズ
	 * @return 生成されたランダムなデータ
	 */
	public static byte[] genRandomData(int len) {
		byte[] byteArray = new byte[len];
		SecureRandom rand = new SecureRandom();
		rand.nextBytes(byteArray);
		return byteArray;
	}

	/**
	 * bytesをBASE16エンコードします
	 * @param bytes BASE16エンコードするbytesの配列
	 * @return BASE16エンコードされたString
	 */
	public static String base16enc(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// The mask maps negative bytes to 0..255, e.g. (byte)0xA5 is -91 and becomes 165,
			// written as "a5".
			int v = bytes[i] & 0xFF;
			// Pads single hex digits so every byte takes exactly two lowercase characters, e.g. 10
			// becomes "0a".
			if (v < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(v));	
		}
		return sb.toString();
	}

	/**
	 * BASE16エンコードされたStringをbytesにデコードします
	 * @param s BASE16エンコードされたString
	 * @return String のデコードされた byte[]
	 */
	public static byte[] base16dec(String s) {
		// Each byte needs two characters, so odd lengths are rejected. A pair that is not hex
		// makes parseInt throw NumberFormatException.
		if(s.length() % 2 != 0) throw new IllegalArgumentException("string length is not even.");
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0, j = 0; i < s.length(); i += 2, j++) {
			String p = s.substring(i, i + 2);
		   	// The cast keeps the low 8 bits, so "ff" parses to 255 and is stored as -1.
		   	bytes[j] = (byte)Integer.parseInt(p, 16);
		}
		return bytes;
	}

	/**
	 * bytesをBASE64エンコードします
	 * @param bytes BASE64エンコードするbytesの配列
	 * @return BASE64でエンコードされたString
	 */
	public static String base64enc(byte[] bytes) {
		return new String(Base64.encodeBase64(bytes));
	}

	/**
	 * BASE64エンコードされたStringをbytesにデコードします
	 * @param s BASE64エンコードされたString
	 * @return String のデコードされた byte[]
	 */
	public static byte[] base64dec(String s) {
		return Base64.decodeBase64(s.getBytes());
	}

	/**
	 * ストリームをコピーする。コピー先のストリームはオープンしたままとする
	 * @param is コピー元の入力ストリーム
	 * @param os コピー先の出力ストリーム
	 * @param bufferSize コピー単位のバイト数
	 * @throws IOException
	 */
	public static void copyStream(InputStream is, OutputStream os, int bufferSize) throws IOException {
		byte[] byteArray = new byte[bufferSize];
		
		while (true) {
			/* バッファサイズ分入力 */
			int bytesRead = is.read(byteArray, 0, bufferSize);

			/* 入力終了 */
			if (bytesRead == -1)
				break;

			/* 出力 */
			os.write(byteArray, 0, bytesRead);
		}
		// The destination is flushed but left open, as the method comment promises.
		os.flush();
	}

	/**
	 * ストリームを読み込んで、全データを返す
	 * @param is 入力ストリーム
	 * @return 読み込んだ全データ
	 * @throws IOException
	 */
	public static byte[] readStream(InputStream is, int bufferSize) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		copyStream(is, baos, bufferSize);
		return baos.toByteArray();
	}

	/** 文字列を整数に変換する。失敗した場合は既定値を返す。 */
	public static int parseInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** ドットで区切った4つまでの数値をバージョンとして比較する。正しいバージョンではないからといってエラーにはしない。 */
	public static int compareVersionString(String version1, String version2) {
		if (version1 == null) {
			version1 = "";
		}

		if (version2 == null) {
			version2 = "";
		}

		// Each element that is missing or not a number counts as 0, so "1.2" equals "1.2.0" and
		// "1.10" is greater than "1.9". Elements past the fourth are ignored.
		String[] elements1 = version1.split("\\.");
		String[] elements2 = version2.split("\\.");

		int result = 0;
		for (int i = 0; i < 4; i++) {
			int number1 = 0;
			if (elements1.length > i) {
				number1 = parseInt(elements1[i], 0);
			}

			int number2 = 0;
			if (elements2.length > i) {
				number2 = parseInt(elements2[i], 0);
			}

			if (number1 < number2) {
				result = -1;
				break;
			} else if (number1 > number2) {
				result = 1;
				break;
			}
		}

		return result;
	}

	/**
	 * 実行環境のOSを取得する。
	 * @return OS
	 */
	public static OS getOS()
	{
		/* Javaのosシステムプロパティ */
		final String OS_NAME_WINDOWS_LOWER="windows";
		final String OS_NAME_MAC_LOWER="mac";
		final String OS_NAME_LINUX_LOWER="linux";

		// Matching is on the lower-cased prefix, so "Mac OS X" maps to Mac.
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.startsWith(OS_NAME_WINDOWS_LOWER)) {
			return OS.Windows;
		} else if (osName.startsWith(OS_NAME_MAC_LOWER)) {
			return OS.Mac;
		} else if (osName.startsWith(OS_NAME_LINUX_LOWER)) {
			return OS.Linux;
		} else {
			return OS.Other;
		}
	}

	/**
	 * 指定されたミリ秒の間スレッドを休止する。
	 * @param ms 休止時間(ミリ秒)
	 */
	public static void sleep(int ms)
	{
		try
		{
			// An interrupt ends the sleep early and is discarded, so the caller returns normally.
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
			/* nop */
		}
	}
}
