/*
 * Defines one public constant, a fixed four-byte header array.
 */
package net.calmera.bookend.socialdrm;

public class Const {
    public static final byte[] INVISIBLE_DATA_HEADER = {0x2A, (byte) 0xDC, (byte) 0x91, 0x7F};

}
