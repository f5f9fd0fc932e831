package com.miritor.system.common.util;

import java.security.SecureRandom;
import java.util.UUID;

public final class CommonUtil {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String LOWER = "abcdefghijkmnopqrstuvwxyz";
    private static final String DIGITS = "23456789";

    private CommonUtil() {
    }

    /** Random salt appended to the password hash before encoding. */
    public static String generateSalt() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Random id of 32 hex digits (the id / key_create_session columns hold 32 characters). */
    public static String generateUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Random reference code (10 upper-case letters/digits). */
    public static String generateCode() {
        return pick(UPPER + DIGITS, 10);
    }

    /** Strict: 12 characters with upper, lower and digit; otherwise 8 lower-case letters/digits. */
    public static String generatePassword(boolean isStrict) {
        if (!isStrict) return pick(LOWER + DIGITS, 8);
        String body = pick(UPPER, 1) + pick(LOWER, 1) + pick(DIGITS, 1) + pick(UPPER + LOWER + DIGITS, 9);
        char[] chars = body.toCharArray();
        for (int i = chars.length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            char t = chars[i]; chars[i] = chars[j]; chars[j] = t;
        }
        return new String(chars);
    }

    private static String pick(String chars, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }
}
