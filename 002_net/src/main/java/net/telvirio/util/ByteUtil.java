package net.telvirio.util;

public class ByteUtil {
	/**
	 * バイト配列の比較(バイト配列全体)
	 * @param dat1 バイト配列１
	 * @param dat2 バイト配列２
	 * @return 成否
	 */
    public static final boolean compareByteArray(
    		byte[] dat1,
    		byte[] dat2) {
    	// Arrays of different length are unequal without looking at their contents. A null
    	// argument throws NullPointerException.
    	if(dat1.length != dat2.length) return false;
    	for(int i = 0; i < dat1.length; i++)
    		if(dat1[i] != dat2[i]) return false;
    	return true;
    }
	/**
	 * バイト配列の比較
	 * @param dat ターゲットのバイト配列
	 * @param ix ターゲット開始位置
	 * @param tstData 比較するデータ
	 * @param tstIx 比較するデータ開始位置
	 * @param len 比較長
	 * @return 成否
	 */
    public static final boolean compareByteArray(
    		byte[] dat,
    		int ix,
    		byte[] tstData,
    		int tstIx,
    		int len) {
		// There are no bounds checks, so a range past either array throws
		// ArrayIndexOutOfBoundsException. A len of 0 always gives true.
		for(int i = 0; i < len; i++)
			if(dat[ix + i] != tstData[tstIx + i]) return false;
		return true;
    }
	/**
	 * バイト配列の検索
	 * @param data バイト配列
	 * @param bytes 検索バイト配列
	 * @param i 開始位置
	 * @param end 終了位置(0の場合はバイト配列の末尾)
	 * @return 出現位置(見つからない場合は-1を返す)
	 */
	public static int indexOfBytes(byte[] data, byte[] bytes, int i, int end) {
		// An end of 0 means the whole array, so an explicit empty range cannot be requested.
		if(end == 0) end = data.length;
		for(; i < end; i++) {
			// This stops once fewer than bytes.length bytes remain before end, so the inner loop
			// never reads past end. With end 10 and a 3-byte pattern, the last start tried is 7.
			if(end - i < bytes.length) break;
			if(data[i] == bytes[0]) {
				if(bytes.length == 1) return i;
				int j;
				for(j = 1; j < bytes.length; j++) {
					if(data[i + j] != bytes[j]) break;
				}
				if(j == bytes.length) return i;
			}
		}
		return -1;
	}
	/**
	 * バイト配列のコピー
	 */
	public static void copyBytes(
			byte[] dat, int ix, byte[] dst, int dstIx, int len) {
		for(int i = 0; i < len; i++) {
			dst[dstIx + i] = dat[ix + i];
		}
	}
	/**
	 * 指定位置から前にある数値の位置を返す(直前に符号があればその位置)。
	 * @param ba テキスト
	 * @param pos 位置
	 * @return 見つからなければ-1
	 */
	public static int getPreviousNumber(byte[] ba, int pos) {
		while(true) {
			// pos is decremented before any read, so the byte at pos itself is never examined.
			if(--pos < 0) return -1;
			if(ByteUtil.isNumber(ba[pos])) {
				break;
			}
		}
		// Scanning backwards, the first digit met is the last digit of its run. A sign is reported
		// only when it sits directly before that digit.
		if(pos > 0 && (ba[pos - 1] == '-' || ba[pos -1] == '+'))
			return pos - 1;
		else
			return pos;
	}
	/**
	 * 指定位置から次の途切れない数値を返す。
	 * @param ba テキスト
	 * @param pos 位置
	 * @return 見つからなければ-1
	 */
	public static int getNextNumber(byte[] ba, int pos) {
		while(true) {
			if(++pos >= ba.length) return -1;
			if(ByteUtil.isNumber(ba[pos])) {
				break;
			}
		}
		// The pos > 0 guard matters when the caller passes -1: pos becomes 0, and there is no byte
		// before it.
		if(pos > 0 && (ba[pos - 1] == '-' || ba[pos -1] == '+'))
			return pos - 1;
		else
			return pos;
	}
	/**
	 * 指定位置から次の数値以外のものを返す。
	 * @param ba テキスト
	 * @param pos 位置
	 * @return 見つからなければ-1
	 */
	public static int getNextNoNumber(byte[] ba, int pos) {
		while(true) {
			if(++pos >= ba.length) return -1;
			if(!ByteUtil.isNumber(ba[pos])) {
				break;
			}
		}
		return pos;
	}
	/**
	 * バイト列が数値か判断する
	 * @param b バイト
	 * @return 判断結果
	 */
	public static boolean isNumber(byte b) {
		if('0' <= b && b <= '9') return true;
		return false;
	}
	/**
	 * 指定位置から次の英字以外のものを返す。
	 * @param ba テキスト
	 * @param pos 位置
	 * @return 見つからなければ-1
	 */
	public static int getNextNoAlphanet(byte[] ba, int pos) {
		while(true) {
			if(++pos >= ba.length) return -1;
			if(!ByteUtil.isAlphabet(ba[pos])) {
				break;
			}
		}
		return pos;
	}
	/**
	 * バイト列が英字か判断する
	 * @param b バイト
	 * @return 判断結果
	 */
	public static boolean isAlphabet(byte b) {
		// Bytes 0x80-0xFF sign-extend to chars 0xFF80-0xFFFF, and the test is made on those code
		// points.
		if(Character.isLetter((char)b)) return true;
		return false;
	}
	/**
	 * 指定された位置から指定文字が出現する位置を返す。
	 * @param ba テキスト
	 * @param pos バイトのインデックス
	 * @param ch 目的の文字
	 * @return 目的の文字のインデックス(見つからなければ-1)
	 */
	public static int getNextChar(byte[] ba, int pos, char ch) {
		int i = pos;
		while(true) {
			i++;
			if(i >= ba.length) return -1;
			if(ba[i] == ch) return i;
		}
	}
	/**
	 * 指定位置からさかのぼって改行文字が見つかる位置を返す。
	 * @param ba テキスト
	 * @param pos 位置
	 * @return 見つからなければ-1
	 */
	public static int getPreviousCrLf(byte[] ba, int pos) {
		while(true) {
			if(--pos < 0) return -1;
			if(ba[pos] == '\r' || ba[pos] == '\n') {
				return pos;
			}
		}
	}
	/**
	 * 指定位置から改行文字が途切れる場所のすぐ前を返す。
	 * つまり、さかのぼって初めて異なる文字が出てきたバイトの場所。
	 * @param ba テキスト
	 * @param pos 位置
	 * @return 見つからなければ-1
	 */
	public static int skipPreviousCrLf(byte[] ba, int pos) {
		if(pos < 0) return -1;
		int crlf = ByteUtil.getPreviousCrLf(ba, pos);
		if(crlf < 0) {
			return -1;
		}
		if(ba[crlf] == '\r') {
			return crlf -1;
		} else if(ba[crlf] == '\n') {
			// A CR LF pair counts as one break. For "ab\r\n" from pos 4, the '\n' is found at 3
			// and 1 is returned.
			if(crlf > 0 && ba[crlf -1] == '\r')
				return crlf -2;
			else
				return crlf -1;
		} else
			return -1;
	}
	/**
	 * 指定位置から改行文字が見つかる位置を返す。
	 * @param ba テキスト
	 * @param pos 位置
	 * @return 見つからなければ-1
	 */
	public static int getNextCrLf(byte[] ba, int pos) {
		while(true) {
			if(++pos > ba.length - 1) return -1;
			if(ba[pos] == '\r' || ba[pos] == '\n') {
				return pos;
			}
		}
	}
	/**
	 * 指定位置から改行文字が途切れる場所のすぐ後ろを返す
	 * @param ba テキスト
	 * @param pos 位置
	 * @return 見つからなければ-1
	 */
	public static int skipCrLf(byte[] ba, int pos) {
		if(pos < 0) return -1;
		int crlf = ByteUtil.getNextCrLf(ba, pos);
		if(crlf < 0) {
			return -1;
		}
		if(ba[crlf] == '\r') {
			// The length check comes before peeking at the byte after a CR.
			if(ba.length > crlf + 1 && ba[crlf + 1] == '\n')
				return crlf + 2;
			else
				return crlf + 1;
		} else if(ba[crlf] == '\n') {
			return crlf + 1;
		} else
			return -1;
	}
	/**
	 * 指定位置から空白文字が見つかる位置を返す。
	 * @param ba テキスト
	 * @param pos 位置
	 * @return 見つからなければ-1
	 */
	public static int getPreviousWhiteSpace(byte[] ba, int pos) {
		while(true) {
			if(--pos < 0) return -1;
			if(ba[pos] == ' ') {
				return pos;
			}
		}
	}
	/**
	 * ビットを反転させたバイト配列を返す。
	 * @param in 反転させるバイト配列
	 * @return 反転させたバイト配列
	 */
	public static byte[] invert(byte[] in) {
		byte[] out = new byte[in.length];
		for(int i = 0; i < in.length; i++)
			out[i] = (byte)~in[i];
	    return out;
	}
}
