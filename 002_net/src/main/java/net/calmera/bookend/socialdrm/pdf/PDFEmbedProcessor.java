package net.calmera.bookend.socialdrm.pdf;

import com.lowagie.text.pdf.PdfEncryption;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import net.calmera.bookend.socialdrm.InputBuffer;
import net.calmera.bookend.socialdrm.SocialDRMException;
import net.calmera.bookend.socialdrm.TextAlign;
import net.telvirio.util.ByteUtil;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PDFEmbedProcessor {

	private static Logger _log = LogManager
			.getLogger(PDFEmbedProcessor.class);
	
	/**
	 * Rewrites every object from the start of the stream to the end, one "N G obj ... endobj" at a
	 * time. Each object's byte length is kept unchanged, so later byte offsets in the file are not
	 * shifted. Header, center and footer data must be non-null, because their lengths are read
	 * before any null check.
	 */
	public static void process(InputStream is, OutputStream os, EmbedParam param) throws IOException, SocialDRMException {
		
		convertEmbedParamString(param);
		
		InputBuffer ib = new InputBuffer(is);
		// Parse the pdf data to extract the object data and write it to os
		while (true) {
			
			int objBegin = ib.searchNextToken(" obj".getBytes(), 0, 0, false);
			if (objBegin == -1) {
				break; // no more objects
			}

			int objGenNum[] = PDFUtil.getObjNumGenNum(ib.getBuff(), objBegin);
			int objNum = objGenNum[0];
			int genNum = objGenNum[1];
			int objEnd = ib.searchNextToken("endobj".getBytes(), objBegin, 0, false);
			if (objEnd == -1) {
				throw new SocialDRMException("\"endobj\" is not found.");
			}
			objEnd = ib.indexOfAfterCrLf(objEnd + 1);

			_log.debug("objNum: " + objNum + ", genNum: " + genNum + ", begin: " + objBegin + ", endPos: " + objEnd);

			// Copies from buffer offset 0, not from objBegin, so any bytes before the object
			// header (file header, comments) are written out together with the object.
			byte[] objData = Arrays.copyOfRange(ib.getBuff(), 0, objEnd);

			// Search the beginning of the object's stream data
			int streamBegin = PDFUtil.getStreamDataBegin(objData);
			// Only stream objects carrying /BEEMBType get visible data. Objects without a stream
			// are checked for the invisible /BEEMB string instead.
			if (streamBegin >= 0) {

				// Search /BEEMBType value
				BEEMBValue beembType = getBEEMBTypeValue(objData, streamBegin);
				if (beembType != null) {
					_log.debug("/BEEMBType = " + beembType);

					// Search the end of object's stream data
					int streamEnd = PDFUtil.getStreamDataEnd(objData);

					// Decrypt the stream data
					if (param.isDecrypt()) {
						decryptObjectData(objNum, genNum, objData,
								streamBegin, streamEnd, param.getDecryptParam());
					}

					// get the dummy data object from the object data
					EmbeddedData data = getEmbeddedData(objNum, genNum, objData, streamBegin, beembType, param);
					_log.debug("data = " + data);
	
					// overwrite the dummy data with social data 
					if (data != null) {
						overwriteEmbeddedData(data, objData, param);
					}

					// Encrypt the stream data again
					if (param.isDecrypt()) {
						// Runs the same per-object transform over the same [streamBegin,
						// streamEnd) range after the overwrite, so the stream is written back in
						// the form it was read.
						decryptObjectData(objNum, genNum, objData,
								streamBegin, streamEnd, param.getDecryptParam());
					}
				}
			} else {
				
				// dummy data may be invisible
				overwriteInvisibleData(objData, param, objNum, genNum);
			}

			// Write the processed object data to the output stream
			os.write(objData);

			// Move the pointer to the end of the object
			ib.truncate(objEnd);
		}
		
		// dummy data may be invisible
		overwriteInvisibleData(ib.getBuff(), param);
		
		os.write(ib.getBuff());
	}
	
	private static BEEMBValue getBEEMBTypeValue(byte[] objData, int streamBegin) {
		
		// Search "/BEEMBType"
		int pos = ByteUtil.indexOfBytes(objData, "/BEEMBType".getBytes(), 0, streamBegin);
		if (pos < 0) {
			return null; // /BEEMBType is not found
		}
		
		// get the next number
		pos = ByteUtil.getNextNumber(objData, pos + "/BEEMBType".length());
		int end = ByteUtil.getNextNoNumber(objData, pos);
		
		String beembTypeS = new String(objData, pos, end - pos);
		BEEMBValue beembType = new BEEMBValue(beembTypeS);

		return beembType;
	}

	private static void decryptObjectData(int objNum, int genNum, byte[] objData,
			int begin, int end, DecryptParam param) {
		
		// Decrypt pdf object stream data
		
		PdfEncryption decrypt = new PdfEncryption();
		decrypt.setCryptoMode(param.getCryptMode(), 0);
		decrypt.setupByUserPassword(param.getDocumentId(), null,
				param.getOwnerKey(), param.getPermission());
		decrypt.setHashKey(objNum, genNum);
		byte[] decrypted =  decrypt.decryptByteArray(Arrays.copyOfRange(objData, begin, end));

		// store the decrypted data
		ByteUtil.copyBytes(decrypted, 0, objData, begin, decrypted.length);
	}

	/**
	 * Scans the stream for dummy strings and records one Info per string, in stream order; that
	 * order decides each entry's type. Returns an empty list, not null, when no marker is found.
	 */
	private static EmbeddedData getEmbeddedData(int objNum, int genNum, byte[] objData,
			int streamBegin,  BEEMBValue beembType, EmbedParam param) throws SocialDRMException {
		
		// Search dummy data from the object data(=stream data)
		// for replacing with social data
		
		// calculate the dummy data markers, which are "2830003000" and "3000300029" in hex
		// ('(' and ')' are 0x28 and 0x29)
		String hexDec = "3000";
		String dummyBegin = "28" + hexDec + hexDec;
		String dummyEnd = hexDec + hexDec + "29";
		
		EmbeddedData data = new EmbeddedData();
		data.setObj_num(objNum);
		data.setGen_num(genNum);
		
		int begin = streamBegin;
		int typeNum = 0;
		while (true) {
			// get the dummy data beginning offset
			int dummyTextBegin = ByteUtil.indexOfBytes(objData, Utility.base16dec(dummyBegin), begin, 0);
			if (dummyTextBegin == -1) {
				break; // there is no more dummy data
			}
			dummyTextBegin += 1; // get past '(' char
			
			// get the dummy data ending offset
			int dummyTextEnd = ByteUtil.indexOfBytes(objData, Utility.base16dec(dummyEnd), dummyTextBegin, 0);
			if (dummyTextEnd == -1) {
				break; // there is no dummy data end
			}
			// The end marker is 5 bytes long, so adding 4 lands on its ')'. Example: "(" at 10
			// gives begin 11; an end marker at 17 gives end 21, size 10, and the parentheses are
			// not counted.
			dummyTextEnd += 4; // points to the closing ')'
			
			// get the X, Y coordinate from Tm statement
	
			// find "Tm" string
			int tmPos = ByteUtil.indexOfBytes(objData, "Tm".getBytes(), begin, dummyTextBegin);
			if (tmPos == -1) {
				break; // there is no Tm statement
			}
			
			// get Y coordinate
			int tmEnd = ByteUtil.getPreviousWhiteSpace(objData, tmPos);
			int beg = ByteUtil.getPreviousNumber(objData, tmPos);
			int tmBegin = ByteUtil.getPreviousWhiteSpace(objData, beg+1)+1;
			float tmy = Float.parseFloat(new String(Arrays.copyOfRange(objData, tmBegin, tmEnd)));
			int tmyBegin = tmBegin;
			int tmyEnd = tmEnd;
			
			// get X coordinate
			tmEnd = ByteUtil.getPreviousWhiteSpace(objData, tmBegin);
			beg = ByteUtil.getPreviousNumber(objData, tmBegin);
			tmBegin = ByteUtil.getPreviousWhiteSpace(objData, beg+1)+1;
			float tmx = Float.parseFloat(new String(Arrays.copyOfRange(objData, tmBegin, tmEnd)));
	
			// get font size
			// find "Tf" string
			int tfPos = ByteUtil.indexOfBytes(objData, "Tf".getBytes(), begin, dummyTextBegin);
			if (tfPos == -1) {
				break; // there is no Tf statement
			}
			// Only the font size just before Tf is read. The font name operand before it is
			// skipped.
			int tfEnd = ByteUtil.getPreviousNumber(objData, tfPos) + 1;
			int tfBegin = ByteUtil.getPreviousWhiteSpace(objData, tfEnd) + 1;
			float tfSize = Float.parseFloat(new String(Arrays.copyOfRange(objData, tfBegin, tfEnd)));
			
			// store collected data
			
			EmbeddedData.Info info = data.new Info();
			
			switch (beembType.getType()) {
				case Default:
					switch (typeNum) {
						case 0:
							info.setType(EmbeddedDataType.TEXT_HEADER);
							info.setTextAlign(beembType.getHeaderTextAlign());
							break;
						case 1:
							info.setType(EmbeddedDataType.TEXT_CENTER);
							info.setTextAlign(beembType.getCenterTextAlign());
							break;
						case 2:
							info.setType(EmbeddedDataType.TEXT_FOOTER);
							info.setTextAlign(beembType.getFooterTextAlign());
							break;
						case 3:
							info.setType(EmbeddedDataType.TEXT_TRANSPARENT);
							info.setTextAlign(TextAlign.LEFT);
							break;
						default:
							// The Default layout allows at most four dummy strings. A fifth one
							// makes the whole run fail.
							throw new SocialDRMException("unknown dummy data found: " + typeNum);
					}
					break;
					
				case WholePage:
					switch (typeNum) {
						case 0:
							info.setType(EmbeddedDataType.TEXT_TRANSPARENT);
							info.setTextAlign(TextAlign.LEFT);
							break;
						// Example for entries 0..4 with center data present: transparent, center,
						// header, center, header. Without center data every entry from 1 on is a
						// header.
						default:
							// Note: odd entries are center, even entries are header
							if (param.getDataCenter() == null ||
							    param.getDataCenter().length == 0 || 
							    typeNum % 2 == 0) {
								// header only
								info.setType(EmbeddedDataType.TEXT_HEADER);
							} else {
								// header and center
								info.setType(EmbeddedDataType.TEXT_CENTER);
							}
							info.setTextAlign(TextAlign.LEFT);
							break;
					}
					break;	
			}
			info.setFontSize(tfSize);
			info.setDummyDataSize(dummyTextEnd - dummyTextBegin);
			info.setX(tmx);
			info.setY(tmy);
			info.setDummyDataOffset(data.new Offset(dummyTextBegin, dummyTextEnd)); // [ begin, end)
			info.setTextOprXOffset(data.new Offset(tmBegin, tmEnd)); // [ begin, end)
			info.setTextOprYOffset(data.new Offset(tmyBegin, tmyEnd)); // [ begin, end)
			
			data.getInfo().add(info);
			
			// get ready for next data
			begin = dummyTextEnd + 1;
			typeNum++;
		}
		return data;
	}

	/**
	 * Writes the social text into each dummy string without changing the object's byte length. An
	 * entry whose message is null keeps its dummy string; the remaining entries are still written.
	 */
	private static void overwriteEmbeddedData(EmbeddedData data, byte[] objData, EmbedParam param)
			throws UnsupportedEncodingException, SocialDRMException, IOException {
		
		for (EmbeddedData.Info info: data.getInfo()) {

			byte[] msgData = null;
			switch (info.getType()) {
			case TEXT_HEADER:
				msgData = param.getDataHeader();
				break;
			case TEXT_CENTER:
				msgData = param.getDataCenter();
				break;
			case TEXT_FOOTER:
				msgData = param.getDataFooter();
				break;
			case TEXT_TRANSPARENT:
				msgData = param.getDataTransparent();
				break;
			default:
				throw new SocialDRMException("unknown type: " + info.getType());
			}
			
			EmbeddedData.Offset dummyDataOffset = info.getDummyDataOffset();
			
			if (msgData == null) {
				// if msgData is null, social data for this type does not exist;
				// skip this entry
				continue;
			}

			int msgDataLength = msgData.length;
			msgData = PDFUtil.escapeString(msgData);
			_log.debug("escaped msgData = (" + msgData.length + " bytes): " + Utility.base16enc(msgData));
			// embeddedData length - original msgData length
			// This value is used when adjusting the X position
			int modifiedMsgDataLength = msgData.length - msgDataLength;
			
			// adjust msgData to the dummy data size
			int maxDataSize = info.getDummyDataSize();
			_log.debug("maxDataSize = " + maxDataSize);
			if (msgData.length > maxDataSize) {
				// truncate data
				msgData = Arrays.copyOf(msgData, maxDataSize);
				// adjust data to make sure \ escape character is complete.
				while (msgData.length > 0 && msgData[msgData.length - 1] == '\\') {
					msgData = Arrays.copyOf(msgData, msgData.length - 1);
				}
				_log.debug("msgData = (" + msgData.length + " bytes): " + Utility.base16enc(msgData));
			}
			// overwrite the dummy data with social data
			ByteUtil.copyBytes(msgData, 0, objData, dummyDataOffset.getBegin(), msgData.length);
			if (msgData.length < maxDataSize) {
				// close data string
				int close = dummyDataOffset.getBegin() + msgData.length;
				// The range ends one past the old ')', so a shorter text gets ')' right after it
				// and spaces up to and over the old ')'. Example: begin 11, size 10, text 4 bytes:
				// ')' at 15, spaces at 16..21.
				int end = dummyDataOffset.getBegin() + info.getDummyDataSize() + 1;
				objData[close] = ')';
				Arrays.fill(objData, close + 1, end, (byte)' ');
			}
			
			if (info.getTextAlign() == TextAlign.RIGHT || info.getTextAlign() == TextAlign.CENTER) {
				// modify X coordinate to align social data text to right for RIGHT alignment 
				// and to center for CENTER alignment
				int adjust = info.getDummyDataSize() / 2 - (msgData.length - modifiedMsgDataLength) / 2;
				if (adjust > 0) {
					if (info.getTextAlign() == TextAlign.CENTER) {
						// adjust half
						adjust /= 2;
					}
					float newX = info.getX() + info.getFontSize() * adjust;
					// The fractional part of the new x is dropped.
					int x = (int)newX;
					byte[] newXData = String.format("%d", x).getBytes();
					
					// rewrite the X coordinate using the same spaces in the original
					EmbeddedData.Offset rewriteOffset = info.getTextOprXOffset();
					int newSize = newXData.length;
					int size = rewriteOffset.length();
					// x is only rewritten when the new digits fit into the original field, padded
					// with spaces. Otherwise the entry keeps its original x and the next entry is
					// processed.
					if (newSize > size) {
						_log.error("## abort rewrite X from: '" + new String(objData, rewriteOffset.getBegin(), rewriteOffset.length()) + 
								"' to: '"  + new String(newXData) + "'");
						continue;
					} else if (newSize < size) {
						// fill new data with space
						newXData = Arrays.copyOf(newXData, size);
						Arrays.fill(newXData, newSize, size, (byte)' ');
					}
					_log.debug("rewrite X from: '" + new String(objData, rewriteOffset.getBegin(), rewriteOffset.length()) + 
							"' to: '"  + new String(newXData) + "'");
					ByteUtil.copyBytes(newXData, 0, objData, info.getTextOprXOffset().getBegin(), newXData.length);
				}
			}
		}
	}

	/**
	 * Overwrites the first string after "/BEEMB" in place. objNum -1 marks bytes that are outside
	 * any object.
	 */
	private static void overwriteInvisibleData(byte[] objData, EmbedParam param, int objNum, int genNum) throws IOException {

		byte[] msgData = param.getDataInvisible();
		if (msgData == null) {
			// if msgData is null, invisible data does not exist
			return;
		}
		
		// get the beginning offset of the string following "/BEEMB"
		int pos = ByteUtil.indexOfBytes(objData, "/BEEMB".getBytes(), 0, 0);
		if (pos < 0) {
			return; // "/BEEMB" does not exist
		}
		int dataBegin = PDFUtil.getNextBeginPDFString(objData, pos);
		if (dataBegin < 0) {
			return; // string data does not exist
		}
		int dataEnd = PDFUtil.getNextEndPDFString(objData, dataBegin);
		if (dataEnd < 0) { // no string end
			return;
		}
		
		dataBegin = dataBegin + 1; // get past '(' character
		int dataSize = dataEnd - dataBegin;
		
		_log.debug("dataSize = " + dataSize + ", (" + dataBegin + " - " + dataEnd + ")");
		
		// decrypt the data when the object is not the Encryption dictionary
		if (objNum > 0 && param.isDecrypt() && 
				!isEncryptDict(objData)) {
			// decrypt msgData by using the object number, generated number and decrypt param
			DecryptParam decryptParam = param.getDecryptParam();
			PdfEncryption decrypt = new PdfEncryption();
			decrypt.setCryptoMode(decryptParam.getCryptMode(), 0);
			decrypt.setupByUserPassword(decryptParam.getDocumentId(), null,
					decryptParam.getOwnerKey(), decryptParam.getPermission());
			decrypt.setHashKey(objNum, genNum);
			msgData =  decrypt.decryptByteArray(msgData);
		}
		
		// escape string for pdf and adjust to the dummy data size
		msgData = PDFUtil.escapeString(msgData);
		if (msgData.length > dataSize) {
			// truncate data
			msgData = Arrays.copyOf(msgData, dataSize);
		}
		
		// adjust data to make sure \ escape character is correct
		if (msgData.length > 0 && msgData[msgData.length - 1] == '\\'
				&& (msgData.length < 2 || msgData[msgData.length - 2] != '\\')) {
			msgData = Arrays.copyOf(msgData, msgData.length - 1);
		}
		
		// close data string (add ')')
		if (msgData.length < dataSize) {
			int padding = msgData.length;
			msgData = Arrays.copyOf(msgData, dataSize + 1);
			Arrays.fill(msgData, padding, msgData.length, (byte)' ');
			msgData[padding] = ')';
		}
		
		_log.debug("escapedata = " + Utility.base16enc(msgData));
		
		// overwrite the dummy data
		ByteUtil.copyBytes(msgData, 0, objData, dataBegin, msgData.length);
	}
	
	private static void overwriteInvisibleData(byte[] objData, EmbedParam param) throws IOException {
		overwriteInvisibleData(objData, param, -1, -1);
	}
	
	/**
	 * True when "/U" and "/O" both appear anywhere in the object, including as the start of longer
	 * names.
	 */
	private static boolean isEncryptDict(byte[] objData) {
		// check the object keys contain /U (user password entry)
		if (ByteUtil.indexOfBytes(objData, "/U".getBytes(), 0, 0) < 0) {
			return false;
		}
		
		// check the object keys contain /O (owner password entry)
		if (ByteUtil.indexOfBytes(objData, "/O".getBytes(), 0, 0) < 0) {
			return false;
		}
		return true;
	}
	
	private static void convertEmbedParamString(EmbedParam param) throws UnsupportedEncodingException {

		_log.debug("original data header = ( " + param.getDataHeader().length + " bytes): "
				+ Utility.base16enc(param.getDataHeader()));
		_log.debug("original data center = ( " + param.getDataCenter().length + " bytes): " 
				+ Utility.base16enc(param.getDataCenter()));
		_log.debug("original data footer = ( " + param.getDataFooter().length + " bytes): "
				+ Utility.base16enc(param.getDataFooter()));
		
		param.setDataHeader(convertString(param.getDataHeader()));
		param.setDataCenter(convertString(param.getDataCenter()));
		param.setDataFooter(convertString(param.getDataFooter()));
		
		_log.debug("converted data header = ( " + param.getDataHeader().length + " bytes): "
				+ Utility.base16enc(param.getDataHeader()));
		_log.debug("converted data center = ( " + param.getDataCenter().length + " bytes): " 
				+ Utility.base16enc(param.getDataCenter()));
		_log.debug("converted data footer = ( " + param.getDataFooter().length + " bytes): "
				+ Utility.base16enc(param.getDataFooter()));
	}
	
	/**
	 * Input and output are UTF-16BE. Printable ASCII except space becomes a fullwidth or
	 * typographic form, so the text never holds ASCII '(', ')' or '\\'. Every mapped character
	 * takes 2 bytes, as its source did, so the byte length stays the same.
	 */
	private static byte[] convertString(byte[] data) throws UnsupportedEncodingException {
		StringBuffer sbuff = new StringBuffer();
		String str = new String(data, "UTF-16BE");
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch(c) {
			case '!':
				sbuff.append('！');
				break;
			case '"':
				sbuff.append('”');
				break;
			case '#':
				sbuff.append('＃');
				break;
			case '$':
				sbuff.append('＄');
				break;
			case '%':
				sbuff.append('％');
				break;
			case '&':
				sbuff.append('＆');
				break;
			case '\'':
				sbuff.append('’');
				break;
			case '(':
				sbuff.append('（');
				break;
			case ')':
				sbuff.append('）');
				break;
			case '*':
				sbuff.append('＊');
				break;
			case '+':
				sbuff.append('＋');
				break;
			case ',':
				sbuff.append('，');
				break;
			case '-':
				sbuff.append('−');
				break;
			case '.':
				sbuff.append('．');
				break;
			case '/':
				sbuff.append('／');
				break;
			case '0':
				sbuff.append('０');
				break;
			case '1':
				sbuff.append('１');
				break;
			case '2':
				sbuff.append('２');
				break;
			case '3':
				sbuff.append('３');
				break;
			case '4':
				sbuff.append('４');
				break;
			case '5':
				sbuff.append('５');
				break;
			case '6':
				sbuff.append('６');
				break;
			case '7':
				sbuff.append('７');
				break;
			case '8':
				sbuff.append('８');
				break;
			case '9':
				sbuff.append('９');
				break;
			case ':':
				sbuff.append('：');
				break;
			case ';':
				sbuff.append('；');
				break;
			case '<':
				sbuff.append('＜');
				break;
			case '=':
				sbuff.append('＝');
				break;
			case '>':
				sbuff.append('＞');
				break;
			case '?':
				sbuff.append('？');
				break;
			case '@':
				sbuff.append('＠');
				break;
			case 'A':
				sbuff.append('Ａ');
				break;
			case 'B':
				sbuff.append('Ｂ');
				break;
			case 'C':
				sbuff.append('Ｃ');
				break;
			case 'D':
				sbuff.append('Ｄ');
				break;
			case 'E':
				sbuff.append('Ｅ');
				break;
			case 'F':
				sbuff.append('Ｆ');
				break;
			case 'G':
				sbuff.append('Ｇ');
				break;
			case 'H':
				sbuff.append('Ｈ');
				break;
			case 'I':
				sbuff.append('Ｉ');
				break;
			case 'J':
				sbuff.append('Ｊ');
				break;
			case 'K':
				sbuff.append('Ｋ');
				break;
			case 'L':
				sbuff.append('Ｌ');
				break;
			case 'M':
				sbuff.append('Ｍ');
				break;
			case 'N':
				sbuff.append('Ｎ');
				break;
			case 'O':
				sbuff.append('Ｏ');
				break;
			case 'P':
				sbuff.append('Ｐ');
				break;
			case 'Q':
				sbuff.append('Ｑ');
				break;
			case 'R':
				sbuff.append('Ｒ');
				break;
			case 'S':
				sbuff.append('Ｓ');
				break;
			case 'T':
				sbuff.append('Ｔ');
				break;
			case 'U':
				sbuff.append('Ｕ');
				break;
			case 'V':
				sbuff.append('Ｖ');
				break;
			case 'W':
				sbuff.append('Ｗ');
				break;
			case 'X':
				sbuff.append('Ｘ');
				break;
			case 'Y':
				sbuff.append('Ｙ');
				break;
			case 'Z':
				sbuff.append('Ｚ');
				break;
			case '[':
				sbuff.append('［');
				break;
			case '\\':
				sbuff.append('＼');
				break;
			case ']':
				sbuff.append('］');
				break;
			case '^':
				sbuff.append('＾');
				break;
			case '_':
				sbuff.append('＿');
				break;
			case '`':
				sbuff.append('‘');
				break;
			case 'a':
				sbuff.append('ａ');
				break;
			case 'b':
				sbuff.append('ｂ');
				break;
			case 'c':
				sbuff.append('ｃ');
				break;
			case 'd':
				sbuff.append('ｄ');
				break;
			case 'e':
				sbuff.append('ｅ');
				break;
			case 'f':
				sbuff.append('ｆ');
				break;
			case 'g':
				sbuff.append('ｇ');
				break;
			case 'h':
				sbuff.append('ｈ');
				break;
			case 'i':
				sbuff.append('ｉ');
				break;
			case 'j':
				sbuff.append('ｊ');
				break;
			case 'k':
				sbuff.append('ｋ');
				break;
			case 'l':
				sbuff.append('ｌ');
				break;
			case 'm':
				sbuff.append('ｍ');
				break;
			case 'n':
				sbuff.append('ｎ');
				break;
			case 'o':
				sbuff.append('ｏ');
				break;
			case 'p':
				sbuff.append('ｐ');
				break;
			case 'q':
				sbuff.append('ｑ');
				break;
			case 'r':
				sbuff.append('ｒ');
				break;
			case 's':
				sbuff.append('ｓ');
				break;
			case 't':
				sbuff.append('ｔ');
				break;
			case 'u':
				sbuff.append('ｕ');
				break;
			case 'v':
				sbuff.append('ｖ');
				break;
			case 'w':
				sbuff.append('ｗ');
				break;
			case 'x':
				sbuff.append('ｘ');
				break;
			case 'y':
				sbuff.append('ｙ');
				break;
			case 'z':
				sbuff.append('ｚ');
				break;
			case '{':
				sbuff.append('｛');
				break;
			case '|':
				sbuff.append('｜');
				break;
			case '}':
				sbuff.append('｝');
				break;
			case '~':
				sbuff.append('\u301c');
				break;
			default:
				sbuff.append(c);
			}
		}
		return sbuff.toString().getBytes("UTF-16BE");
	}
}
