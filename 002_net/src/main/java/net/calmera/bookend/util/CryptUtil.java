/*
 * Copies data from an input stream to an output stream, either with every bit inverted or through
 * a JCE AES cipher, and can also fill an IV with random bytes. Every AES entry point delegates to
 * processFileDataAES and differs only in direction, cipher transformation (CBC with PKCS5 padding
 * unless CTR is requested) and read buffer size. The caller owns both streams, and nothing here
 * closes or flushes them. Key and IV bytes go straight to the cipher, so their lengths must suit
 * AES and the chosen mode.
 */
package net.calmera.bookend.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CryptUtil {
	private static Logger _log = LogManager.getLogger(CryptUtil.class);
	
    /**
     * Read size used by the AES overloads that take no bufSize argument.
     */
    private static final int    DEFAULT_BUFF_SIZE = 4096;

	/**
	 * Selects which SecureRandom source getIVBytes uses; both values produce a SecureRandom.
	 */
	public static enum RandomGeneratorType {
		SECURE_RANDOM,
		RANDOM
	}

    /**
     * Writes the input stream to the output stream with every bit inverted.
     */
    static public void encryptFileDataXOR(InputStream in, OutputStream out,
    		int bufSize) throws IOException {
        int len;
        byte[] buffer;

        // Reads until read returns a non-positive count, and inverts and writes only the len bytes
        // actually read; a bufSize of 0 makes read return 0, so nothing is copied.
        while(true) {
            buffer = new byte[bufSize];
            len = in.read(buffer, 0, bufSize);
            if(len <= 0)
                break;
            out.write(ByteUtil.xor1buffer(buffer, len), 0, len);
        }
    }

    /*
     * Cipher modes used:
     * AES/CBC/PKCS5Padding (default)
     * AES/CTR/NoPadding
     */
    static public void encryptFileDataAES(byte[] keyBytes, byte[] ivBytes, InputStream in, OutputStream out)
    		throws Exception {
    	processFileDataAES(true, keyBytes, ivBytes,
    			in, out, null, DEFAULT_BUFF_SIZE);
    }
    static public void encryptFileDataAES(byte[] keyBytes, byte[] ivBytes, InputStream in, OutputStream out, int bufSize)
    		throws Exception {
    	processFileDataAES(true, keyBytes, ivBytes,
    			in, out, null, bufSize);
    }
    
    static public void encryptFileDataAES_CTR(byte[] keyBytes, byte[] ivBytes, InputStream in, OutputStream out, int bufSize)
    		throws Exception {
        processFileDataAES(true, keyBytes, ivBytes,
        		in, out, "AES/CTR/NoPadding", bufSize);
    }
    static public void decryptFileDataAES(byte[] keyBytes, byte[] ivBytes, InputStream in, OutputStream out)
    		throws Exception {
    	processFileDataAES(false, keyBytes, ivBytes,
    			in, out, null, DEFAULT_BUFF_SIZE);
    }
    static public void decryptFileDataAES(byte[] keyBytes, byte[] ivBytes, InputStream in, OutputStream out, int bufSize)
    		throws Exception {
    	processFileDataAES(false, keyBytes, ivBytes,
    			in, out, null, bufSize);
    }
    static public void decryptFileDataAES_CTR(byte[] keyBytes, byte[] ivBytes, InputStream in, OutputStream out, int bufSize)
    		throws Exception {
        processFileDataAES(false, keyBytes, ivBytes,
        		in, out, "AES/CTR/NoPadding", bufSize);
    }
	
	/**
	 * Feeds each chunk to Cipher.update and writes whatever output the cipher releases, then calls
	 * doFinal once at end of stream to flush held bytes. For example, a 10-byte input under CBC
	 * encryption gets nothing from update and 16 padded bytes from doFinal; without doFinal that
	 * tail would be lost.
	 */
	private static void processFileDataAES(boolean is_encrypt, byte[] keyBytes, byte[] ivBytes,
    		InputStream in, OutputStream out, String mode, int bufSize)
    		throws Exception {
        byte[] inbuf;
        byte[] outbuf;
        SecretKeySpec key;
        IvParameterSpec iv;
        Cipher ciph;
        
        if(mode == null)
        	mode = "AES/CBC/PKCS5Padding";

        key = new SecretKeySpec(keyBytes, "AES");
        iv = new IvParameterSpec(ivBytes);
        ciph = Cipher.getInstance(mode);
        ciph.init(is_encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
          key, iv);

        int readLen;
        
        while(true){
        	inbuf = new byte[bufSize];
        	readLen = in.read(inbuf);
        	if(readLen <= 0) {
        		break;
        	} else {
        		// Trims the buffer so the cipher never sees the unread zero tail; a 100-byte read
        		// into a 4096-byte buffer passes exactly 100 bytes.
        		if(readLen < inbuf.length)
        			inbuf = Arrays.copyOf(inbuf, readLen);
        	}
            outbuf = ciph.update(inbuf);
            if(outbuf.length > 0)
            	out.write(outbuf);
        }
        outbuf = ciph.doFinal();
        if(outbuf.length > 0)
        	out.write(outbuf);
    }
	
	/**
	 * Returns ivLen random bytes. SECURE_RANDOM asks for the SHA1PRNG algorithm by name and throws
	 * NoSuchAlgorithmException if no provider has it; RANDOM uses the platform default
	 * SecureRandom.
	 */
	public static byte[] getIVBytes(int ivLen, RandomGeneratorType type) throws NoSuchAlgorithmException {
		byte[] ivBytes = new byte[ivLen];

		switch (type) {
			case SECURE_RANDOM: {
                SecureRandom secRandom = SecureRandom.getInstance("SHA1PRNG");
                secRandom.nextBytes(ivBytes);
                break;
			}
			case RANDOM: {
                SecureRandom random = new SecureRandom();
                random.nextBytes(ivBytes);
                break;
			}
			default:
		}
		
		return ivBytes;
	}
}
