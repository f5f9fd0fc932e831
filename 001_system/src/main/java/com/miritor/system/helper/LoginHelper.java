/*
 * Reports a mobile-app login only when the header is non-empty and reads "true", ignoring case and
 * surrounding spaces.
 */
package com.miritor.system.helper;

import com.miritor.system.common.util.StringUtil;

import org.springframework.stereotype.Component;

@Component
public class LoginHelper {

    public boolean isLoginMobileApp(String isMobileAppHeader) {
        return StringUtil.isNotNullAndNotEmpty(isMobileAppHeader) && isMobileAppHeader.trim().equalsIgnoreCase("true");
    }
}
