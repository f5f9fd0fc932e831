/*
 * Reads an ID3v2 tag out of an MP3 byte buffer, splits its body into frames, fills '*' placeholder
 * runs in TXXX and COMM values with prepared bytes, and copies the body back to the same offset.
 * The expected order is getID3TagData, getID3TagFieldInfo, overWritePreparedField, then
 * setID3TagData. Frame offsets are relative to the body array held by ID3TagInfo, and the
 * placeholder writers replace bytes in place without changing any length. Separately,
 * getInvisibleData returns a file's trailing data, and normalizeID3Tag uses jaudiotagger to drop
 * ID3v1, upgrade v2.2 to v2.3 and copy missing fields.
 */
package net.calmera.bookend.socialdrm.mp3;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calmera.bookend.socialdrm.Const;
import net.calmera.bookend.socialdrm.InputBuffer;
import net.telvirio.util.ByteUtil;
import net.telvirio.util.FileUtil;
import net.telvirio.util.StringUtil;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v23Tag;

public class MP3Util {

	static private Logger _log = LogManager.getLogger(MP3Util.class);

	/**
	 * ID3Tag Fieldのデータ区切り文字の取得
	 *
	 * @param textEncoding
	 * @return 区切り文字のエンコードデータ
	 */
	public static byte[] getFieldDataSeparator(ID3TagTextEncoding textEncoding) {
		byte[] delimitter;
		// ISO-8859-1 strings end with one zero byte and UNICODE strings, two bytes per character,
		// end with two, so the separator matches the character width; any other encoding is
		// rejected.
		switch(textEncoding) {
		case ISO_8859_1:
			delimitter = new byte[] {0x00};
			break;
		case UNICODE:
			delimitter = new byte[] {0x00, 0x00};
			break;
		default:
			throw new IllegalArgumentException("invalid text encoding: " + textEncoding);
		}
		return delimitter;
	}


	/**
	 * ID3 Tagのデータサイズの値を取得
	 *
	 * @param encodedValue ID3 Tagのデータサイズ(各バイト7bitのエンコード値)
	 * @return 実際のデータサイズの値
	 */
	public static int decodeDataSize(byte[] encodedValue) {
		if (encodedValue.length != 4) {
			throw new IllegalArgumentException("buff size must be 4.");
		}

		byte[] buff = Arrays.copyOf(encodedValue, encodedValue.length);

		// ID3v2 stores the tag size as a synchsafe integer, four bytes of 7 bits each, and these
		// shifts pack the 28 bits into a plain big-endian int; e.g. 00 00 02 01 becomes 00 00 01
		// 01, which is 2*128+1 = 257.
		buff[3] = (byte)((buff[3] & 0x7F) | ((buff[2] << 7) & 0x80));
		buff[2] = (byte)(((buff[2] >> 1) & 0x7F) | ((buff[1] << 6) & 0xC0));
		buff[1] = (byte)(((buff[1] >> 2) & 0x3F) | ((buff[0] << 5) & 0xE0));
		buff[0] = (byte)((buff[0] >> 3) & 0x1F);

		_log.debug("original data: " + Utility.base16enc(encodedValue) + ", decoded data: " + Utility.base16enc(buff));

		ByteBuffer bb = ByteBuffer.wrap(buff);
		bb.order(ByteOrder.BIG_ENDIAN);
		return bb.getInt();
	}


	/**
	 * ID3 Tagデータを取得
	 *
	 * @param audioBuffer 音声データのバッファ
	 * @return ID3 tag情報
	 */
	public static ID3TagInfo getID3TagData(InputBuffer audioBuffer) throws IOException {
		// Searches for the first "ID3" marker from the start of the buffer; if there is none, the
		// audio has no ID3v2 tag and null is returned.
		int offset = audioBuffer.searchNextToken("ID3".getBytes(),0,0,true);
		if (offset == -1) {
			return null;
		}

		// The 10-byte header is 3 marker bytes, 2 version, 1 flag and 4 size, and each step moves
		// offset past one part.
		offset += 3;

		//version取得
		byte[] versionInfo = audioBuffer.getBuff(offset, 2);
		offset += 2;

		//flag取得
		byte[] flagInfo = audioBuffer.getBuff(offset, 1);
		offset += 1;

		//サイズ取得
		int size = MP3Util.decodeDataSize(audioBuffer.getBuff(offset, 4));
		offset += 4;

		//ID3 Tagデータ取得
		byte[] data = audioBuffer.getBuff(offset, size);

		// offset now points just past the header, where setID3TagData writes the body back; size
		// does not include the header.
		ID3TagInfo id3TagInfo = new ID3TagInfo(offset, data);
		return id3TagInfo;
	}


	public static void setID3TagData(InputBuffer audioBuffer, ID3TagInfo info) {
		// Only the body bytes are copied back, so the data must be as long as when it was read,
		// because neither the size header nor the audio after the tag is adjusted.
		ByteUtil.copyBytes(info.getData(), 0, audioBuffer.getBuff(), info.getOffset(), info.getData().length);
	}


	/**
	 * ID3Tag Fieldの情報を取得
	 *
	 * @param id3TagInfo ID3 tag情報
	 * @return ID3Tag Fieldの情報
	 */
	public static List<ID3TagFieldInfo> getID3TagFieldInfo(ID3TagInfo id3TagInfo) throws UnsupportedEncodingException {
		List<ID3TagFieldInfo> ret = new ArrayList<ID3TagFieldInfo>();

		byte[] data = id3TagInfo.getData();
		int offset = 0;

		// A zero byte where a frame ID should start marks padding and ends the walk.
		while(offset < data.length && data[offset] != 0x00) {

			// フィールドヘッダ(10バイト)が収まらない場合は終了
			if (data.length - offset < 10) {
				break;
			}

			//Field ID取得
			int fieldIdOffset = offset;
			String fieldId = new String(data, offset, 4);
			offset += 4;

			//Field Dataサイズ取得
			ByteBuffer bb = ByteBuffer.wrap(data, offset, 4);
			bb.order(ByteOrder.BIG_ENDIAN);
			// In v2.3 frame sizes are plain big-endian ints, not synchsafe, and they exclude the
			// 10-byte frame header.
			int fieldSize = bb.getInt();
			offset += 4;

			//Flag取得
			offset += 2;

			// Field Dataサイズがタグデータの範囲外の場合は終了
			if (fieldSize < 0 || fieldSize > data.length - offset) {
				_log.debug("invalid field size: " + fieldSize + ", field id: " + fieldId);
				break;
			}

			//Field Data情報取得
			int fieldDataOffset = offset;
			offset += fieldSize;

			// Example: a frame at body offset 0 with size 20 gives fieldIdOffset 0 and
			// fieldDataOffset 10, and the next frame is read at 30.
			ret.add(new ID3TagFieldInfo(fieldIdOffset, fieldId, fieldDataOffset, fieldSize));
		}

		return ret;
	}


	/**
	 * フィールドデータの追記領域を準備データで上書き(不足分はスペース埋め)
	 *
	 * @param id3TagInfo ID3 tag情報
	 * @param fieldInfoList ID3 Tagフィールド情報(TXXX、COMM)
	 * @param commFieldPrepared COMMフィールドに書き込むデータ
	 * @param txxxFieldPrepared TXXXフィールドに書き込むデータ
	 */
	public static void overWritePreparedField(ID3TagInfo id3TagInfo, List<ID3TagFieldInfo> fieldInfoList, byte[] commFieldPrepared, byte[] txxxFieldPrepared) throws UnsupportedEncodingException {
		for(ID3TagFieldInfo info : fieldInfoList) {
			String fieldId = info.getFieldId();
			// IDs are matched case-insensitively and other frames are skipped. Each match is
			// parsed, its value patched and written back, and every matching frame is filled from
			// the first prepared byte.
			if (fieldId.compareToIgnoreCase("TXXX") == 0) {
				ID3TagFieldDataTXXXInfo fieldDataTXXXInfo = ID3TagFieldDataTXXXInfo.get(id3TagInfo, info);
				overWriteTXXXFieldData(fieldDataTXXXInfo.getValue(), txxxFieldPrepared);
				fieldDataTXXXInfo.overwriteValue(id3TagInfo, info);
			} else if (fieldId.compareToIgnoreCase("COMM") == 0) {
				ID3TagFieldDataCOMMInfo fieldDataCOMMInfo = ID3TagFieldDataCOMMInfo.get(id3TagInfo, info);
				overWriteCOMMFieldData(fieldDataCOMMInfo.getValue(), commFieldPrepared);
				fieldDataCOMMInfo.overwriteValue(id3TagInfo, info);
			}
		}
	}

	/**
	 * COMMフィールド値の追記領域('*'の2バイト文字)を準備データで上書き(不足分はスペース埋め)
	 *
	 * @param data 対象のフィールド値データ
	 * @param preparedData 書き込むデータ
	 */
	public static void overWriteCOMMFieldData(byte[] data,  byte[] preparedData) throws UnsupportedEncodingException {

		for(int i = 0, j = 0; i < data.length; ++i) {
			byte b = data[i];

			// Each placeholder is the pair 2A 00, '*' in little-endian UTF-16, and takes the next
			// two prepared bytes, or 20 00 (a space) once they run out; e.g. 2A 00 2A 00 with
			// prepared 41 00 becomes 41 00 20 00.
			if (b == 0x2A && data[i + 1] == 0x00) {
				data[i] = (byte) (j < preparedData.length ? preparedData[j] : 0x20);
				data[i + 1] = (byte) (j < preparedData.length ? preparedData[j + 1] : 0x00);
				++i;
				j += 2;
			}
		}
	}


	/**
	 * TXXXフィールド値の追記領域('*')を準備データで上書き(不足分はスペース埋め)
	 *
	 * @param data 対象のフィールド値データ
	 * @param preparedData 書き込むデータ
	 */
	public static void overWriteTXXXFieldData(byte[] data, byte[] preparedData) throws UnsupportedEncodingException {
		for(int i = 0, j = 0; i < data.length; ++i) {
			byte b = data[i];

			// Each '*' byte takes the next prepared byte, or a space once those run out; e.g.
			// "****" with prepared "AB" becomes "AB  ".
			if (b == 0x2A) {
				data[i] = (byte) (j < preparedData.length ? preparedData[j++] : 0x20);
			}
		}
	}


	/**
	 * 不可視情報の読み込み
	 *
	 * @return 不可視情報(最後のヘッダ以降のデータ)
	 */
	public static byte[] getInvisibleData(File file) throws IOException {

		byte[] data = FileUtil.readAsByteArray(file);

		int offset = -1;

		// Each search starts one byte past the previous hit, so offset ends at the last header in
		// the file.
		while(true) {
			int i = ByteUtil.indexOfBytes(data, Const.INVISIBLE_DATA_HEADER, offset + 1, 0);
			if (i == -1)
				break;

			offset = i;
		}

		if (offset == -1)
			return null;

		// The result starts with the header itself; null means no header was found.
		return Arrays.copyOfRange(data, offset, data.length);
	}


	public static int searchSeparator(ID3TagFieldType type, ID3TagTextEncoding textEncoding, byte[] data) {
		int startOffset = 0;
		// Skips the value prefix that comes before the description, the encoding byte plus a
		// 3-byte language for COMM and the encoding byte only for TXXX; returns the index of the
		// separator that ends the description, or -1.
		switch(type) {
		case COMM:
			startOffset = 4;
			break;
		case TXXX:
			startOffset = 1;
			break;
		default:
			throw new IllegalArgumentException("invalid type: " + type);
		}

		byte[] separator = MP3Util.getFieldDataSeparator(textEncoding);

		int offset = startOffset;
		while(true) {
			int index = ByteUtil.indexOfBytes(data, separator, offset, 0);
			if (index == -1)
				return -1;

			switch(textEncoding) {
			case ISO_8859_1:
				return index;
			case UNICODE:
				// A two-zero match counts only when its distance from the current search start is
				// even; otherwise the search resumes one byte after it.
				if (((offset - index) % 2) == 0)
					return index;
				break;
			default:
				break;
			}

			offset = index + 1;
		}
	}

	/*
	 * ID3 Tag周りを整理
	 *
	 * 整理方針
	 * - V1タグなら削除
	 * - V2.2は2.3に変換
	 * - V1フィールドにデータがあり、変換後のタグの同等フィールドにデータが無い場合はコピー
	 */

	public static Tag normalizeID3Tag(MP3File mp3File) throws IOException {

		// V1を退避
		ID3v1Tag v1 = null;

		// The v1 object is kept after deletion so its fields can still be copied below.
		if (mp3File.hasID3v1Tag()) {
			_log.debug("delete ID3v1 tag.");
			v1 = mp3File.getID3v1Tag();
			mp3File.delete(v1);
		}

		// v2.3tag変換
		AbstractID3v2Tag tag = mp3File.getID3v2Tag();
		// Major version 2 is ID3v2.2, which is replaced by a v2.3 copy so the tag has the 4-byte
		// frame IDs and sizes that getID3TagFieldInfo parses.
		if (tag != null && tag.getMajorVersion() == 2) {
			_log.debug("convert ID3v2.2 to ID3v2.3.");
			ID3v23Tag v23Tag = new ID3v23Tag(tag);
			mp3File.setTag(v23Tag);
		}


		// 変換後のtagを取得
		Tag v1v2tag = mp3File.getTagOrCreateAndSetDefault();

		if (v1v2tag != null && v1 != null) {
			// v1にあってv1v2tagにないフィールドはコピー

			FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.YEAR, FieldKey.COMMENT, FieldKey.TRACK, FieldKey.GENRE};

			for(FieldKey key : keys) {

				String v1v2Value = v1v2tag.getFirst(key);
				String v1Value = v1.getFirst(key);

				try {
					// Existing v2 values always win. A v1 value the tag rejects is logged and
					// skipped, and the remaining keys are still processed.
					if (StringUtil.isEmpty(v1v2Value)) {
						if (!StringUtil.isEmpty(v1Value)) {
							_log.debug("copy ID3v1 field: " + key + ", value:" + v1Value);
							v1v2tag.setField(key, v1Value);
						}
					}
				} catch (FieldDataInvalidException e) {
					_log.error("## ignored exception", e);
				}
			}
		}

		return v1v2tag;
	}

}
