/*
 * Writes encrypted media files as a little-endian header followed by the processed payload.
 * encrypt draws one random 16-byte IV and calls generateHeaderAndDataFile once for DOWNLOAD or
 * twice for PROGRESSIVE, so both files share the same IV and key. Each call writes to a temp file
 * first and copies it to the destination only after all data is written. getContentsID reads the
 * key ID back from a header laid out here.
 */
package net.calmera.bookend.videoaudio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.calmera.bookend.data.MediaKey;
import net.calmera.bookend.util.CryptUtil;
import net.telvirio.util.ByteUtil;
import net.telvirio.util.FileUtil;
import net.telvirio.util.Utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VideoAudioFileEncoder {
	private static Logger _log = LogManager.getLogger(VideoAudioFileEncoder.class);

	public static byte BEMP4_FILE_SIGNATURE[] = new byte[] {
		0x4b, 0x52, 0x4d, 0x45,	0x65, (byte) 0xe7, (byte) 0xbd, (byte) 0xc1 };
	public static byte KRMP4_FILE_SIGNATURE[] = new byte[] {
		0x4b, 0x52, 0x4d, 0x63,	0x35, (byte) 0xd3,	0x41, (byte) 0x90};
	/**
	 * Serves as both the IV length and the key length requested from MediaKey for AES-128 CTR.
	 */
	public static int KEY_SIZE = 16;
	public static int ENC_BUFF_SIZE = 1024 * 40;

	public static void encrypt(
			int fileType, File input, File output, File mediaDataFile, MediaKey mediaKey,
			EncryptType encType, DistributionType distType) throws Exception {
		byte ivBytes[] = CryptUtil.getIVBytes(
				KEY_SIZE, CryptUtil.RandomGeneratorType.SECURE_RANDOM);

		switch(distType){
			case DOWNLOAD:
				generateHeaderAndDataFile(
						fileType, input, output, mediaKey, ivBytes, encType, distType, true);
				break;
			case PROGRESSIVE:
				// header-only output, full data in the media data file
				generateHeaderAndDataFile(
						fileType, input, output, mediaKey, ivBytes, encType, distType, false);
				generateHeaderAndDataFile(
						fileType, input, mediaDataFile, mediaKey, ivBytes, encType, distType, true);
				break;
			default:
				break;
		}
	}

	public static void generateHeaderAndDataFile(
			int fileType, File input, File output, MediaKey mediaKey, byte ivBytes[],
			EncryptType encType, DistributionType distType, boolean isEncrypt) throws Exception {

		BufferedInputStream bfin =
				new BufferedInputStream(new FileInputStream(input.getPath()));
		File tempFile = null;
		BufferedOutputStream bfout = null;
		try {
			tempFile = File.createTempFile("_be", null, null);
			bfout = new BufferedOutputStream(new FileOutputStream(tempFile.getPath()));

			// The header's file size comes from available() before any payload bytes are read, so
			// it reflects what the input stream reports as remaining at that point.
			bfout.write(getHeaderData(fileType, bfin.available(), ivBytes,
					mediaKey.getKeyID(), encType, distType));

			// With isEncrypt false, only the header is written.
			if(isEncrypt){
				switch (encType) {
					case NO_ENCRYPT:
						Utility.copyStream(bfin, bfout, ENC_BUFF_SIZE);
						break;
					case AES_128_CTR:
						CryptUtil.encryptFileDataAES_CTR(
								mediaKey.getKey(KEY_SIZE), ivBytes, bfin, bfout, ENC_BUFF_SIZE);
						break;
					case BIT_INVERT:
						CryptUtil.encryptFileDataXOR(bfin, bfout, ENC_BUFF_SIZE);
						break;
					default:
						break;
				}
			}

			// The streams are closed before the copy so the temp file is complete on disk; the
			// finally block repeats the closes for the error path and deletes the temp file in
			// every case.
			bfin.close();
			bfout.flush();
			bfout.close();
			FileUtil.copy(tempFile, output);
		} finally {
			try {
				bfin.close();
				if(bfout != null) bfout.close();
			} finally {
				if(tempFile != null) tempFile.delete();
			}
		}
	}

	/**
	 * Skips the 8-byte signature plus 10 bytes (encrypt code 1, distribution code 1, header size
	 * 4, file size 4) to reach the 32-byte key ID, which is decoded with the default charset.
	 */
	public static String getContentsID(File input) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(input));

		try {
			byte buf[] = new byte[8];
			in.read(buf);

			if(!ByteUtil.compareByteArray(buf, BEMP4_FILE_SIGNATURE) &&
					!ByteUtil.compareByteArray(buf, KRMP4_FILE_SIGNATURE))
				throw new IllegalArgumentException("invalid file format.");
			in.skip(10);

			buf = new byte[32];
			in.read(buf);

			return new String(buf);
		} finally {
			in.close();
		}
	}


	/**
	 * Writes the fields in this order: signature, encrypt code, distribution code, header size,
	 * input size, key ID bytes and extension count; type 31 adds one extension made of the "BEIV"
	 * tag, the IV length and the IV. The key ID must encode to 32 bytes: a longer one throws
	 * BufferOverflowException, and a shorter one shifts every later field.
	 */
	private static byte[] getHeaderData(int fileType, int fileSize, byte ivBytes[], String mediaKeyID,
			EncryptType encType, DistributionType distType) {
		int headerSize = getHeaderOffset(fileType, ivBytes);
		ByteBuffer buf = ByteBuffer.allocate(headerSize);
		buf.order(ByteOrder.LITTLE_ENDIAN);	// little endian

		switch(fileType){
			case 30:	// BEMP4
				buf.put(BEMP4_FILE_SIGNATURE);
				break;
			case 31:	// KRMP4
				buf.put(KRMP4_FILE_SIGNATURE);
				break;
			default:
				throw new java.lang.IllegalArgumentException("invalid file type: " + fileType);
		}

		buf.put((byte)encType.getValue());
		buf.put((byte)distType.getValue());
		buf.putInt(headerSize);
		buf.putInt(fileSize);
		buf.put(mediaKeyID.getBytes());

		if(fileType == 31){
			buf.putShort((short)1);
			buf.put("BEIV".getBytes());
			buf.putInt(ivBytes.length);
			buf.put(ivBytes);
		} else {
			buf.putShort((short)0);
		}

		return buf.array();
	}

	/**
	 * For example, type 30 gives 8+1+1+4+4+32+2 = 52 bytes, and type 31 with a 16-byte IV adds
	 * 4+4+16 for a total of 76.
	 */
	private static int getHeaderOffset(int fileType, byte ivBytes[]) {
		int offset = 0;

		offset += 8;			// signature
		offset += 1;			// encryptType
		offset += 1;			// distributionType
		offset += 4;			// file head size
		offset += 4;			// file size
		offset += 32;			// mediaKeyID

		offset += 2;			// extension count

		if(fileType == 31){
			offset += 4;		// "BEIV" tag
			offset += 4;		// IV length
			offset += ivBytes.length;
		}

		return offset;
	}
}
