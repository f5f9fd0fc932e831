package com.miritor.system.common.util;

import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.controller.response.APIStatus;

import java.security.SecureRandom;

public final class StringUtil {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String DIGITS = "0123456789";

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotNullAndNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    /** User name: 6 to 64 of letters, digits, '_', '.', '-'; otherwise ERR_INVALID_USER_NAME_FORMAT. */
    public static void validFormatUserName(String userName) {
        if (userName == null || !userName.matches("^[A-Za-z0-9_.-]{6,64}$")) {
            throw new ApplicationException(APIStatus.ERR_INVALID_USER_NAME_FORMAT);
        }
    }

    /** Coupon name: letters, digits, '_' and '-' only; otherwise ERR_INVALID_NAME_FORMAT. */
    public static void isValidFormatName(String name) {
        if (name == null || !name.matches("^[A-Za-z0-9_-]+$")) {
            throw new ApplicationException(APIStatus.ERR_INVALID_NAME_FORMAT);
        }
    }

    /** Host/domain normalisation: drops the scheme and any trailing '/'. */
    public static String replace(String value) {
        if (value == null) return null;
        return value.replaceFirst("^(?i)https?://", "").replaceAll("/+$", "");
    }

    /** Text for one CSV cell: line breaks become the literal "\n". */
    public static String replaceAll(String value) {
        if (value == null) return null;
        return value.replace("\r\n", "\\n").replace("\r", "\\n").replace("\n", "\\n");
    }

    /** Inverse of replaceAll for imported CSV text: the literal "\n" becomes a line break. */
    public static String replaceAllStr(String value) {
        if (value == null) return null;
        return value.replace("\\n", "\n");
    }

    /** Search value: quotes and backslashes are removed so the value can sit in the JSON query. */
    public static String replaceValue(String value) {
        if (value == null) return null;
        return value.replace("\\", "").replace("\"", "");
    }

    /** Full-width digits (０-９) to half-width. */
    public static String toHalfNumber(String value) {
        if (value == null) return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            sb.append(c >= '０' && c <= '９' ? (char) (c - '０' + '0') : c);
        }
        return sb.toString();
    }

    /** The forgot-password body must carry the ${password} placeholder. */
    public static void validateBody(String body, Constant.SentEmailType type) {
        if (body == null) throw new ApplicationException(APIStatus.ERR_BODY_SENT_MAIL_INVALID);
        if (type == Constant.SentEmailType.FORGOT_PASSWORD && !body.contains("${password}")) {
            throw new ApplicationException(APIStatus.ERR_BODY_SENT_MAIL_INVALID);
        }
    }

    public static String generateRandomString(int length, boolean withDigits) {
        String chars = withDigits ? LETTERS + DIGITS : LETTERS;
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }
}
