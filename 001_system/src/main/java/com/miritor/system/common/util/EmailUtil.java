package com.miritor.system.common.util;

import java.util.regex.Pattern;

public final class EmailUtil {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)+$");

    private EmailUtil() {
    }

    public static boolean isEmailFormat(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
