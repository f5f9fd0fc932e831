/*
 * Holds the encryptor version 1.27.6; FULL_STRING_VERSION joins all three numbers, while
 * SHORT_STRING_VERSION gives only "1.27".
 */
package net.calmera.bookend;

public class EncryptorVersion {

	public static final int MAJOR = 1;
	public static final int MINOR = 27;
	public static final int MINOR2 = 6;

	public static final String FULL_STRING_VERSION = String.valueOf(MAJOR)
			+ "." + String.valueOf(MINOR) + "." + String.valueOf(MINOR2);
	public static final String SHORT_STRING_VERSION = String.valueOf(MAJOR)
			+ "." + String.valueOf(MINOR);

}
