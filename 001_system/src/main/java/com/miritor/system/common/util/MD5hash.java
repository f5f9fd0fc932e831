package com.miritor.system.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5hash {

    private MD5hash() {
    }

    /** Lower-case hex MD5 of the UTF-8 text (what clients send as passwordHash). */
    public static String MD5Encrypt(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
