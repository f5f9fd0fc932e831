package com.miritor.system.common.util;

import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.controller.response.APIStatus;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.net.util.SubnetUtils;

/**
 * Checks that throw ApplicationException with the given status when they fail.
 */
public final class ValidatorUtil {

    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IP = Pattern.compile("^" + OCTET + "(\\." + OCTET + "){3}$");
    private static final Pattern IP_SUBNET = Pattern.compile("^" + OCTET + "(\\." + OCTET + "){3}/(3[0-2]|[12]?\\d)$");
    private static final Pattern DOMAIN = Pattern.compile("^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,63}$");
    private static final Pattern PATH = Pattern.compile("^[A-Za-z0-9_-]{1,64}$");

    private ValidatorUtil() {
    }

    public static void notNull(Object object, APIStatus apiStatus) {
        if (object == null) throw new ApplicationException(apiStatus);
    }

    public static void notNull(Object object, APIStatus apiStatus, String message) {
        if (object == null) throw new ApplicationException(apiStatus, message);
    }

    public static void mustNull(Object object, APIStatus apiStatus) {
        if (object != null) throw new ApplicationException(apiStatus);
    }

    /** Rejects null, blank strings and empty collections/maps/arrays. */
    public static void notNullAndNotEmpty(Object object, APIStatus apiStatus) {
        if (isEmpty(object)) throw new ApplicationException(apiStatus);
    }

    public static void notNullAndNotEmpty(Object object, APIStatus apiStatus, String message) {
        if (isEmpty(object)) throw new ApplicationException(apiStatus, message);
    }

    private static boolean isEmpty(Object object) {
        if (object == null) return true;
        if (object instanceof CharSequence) return object.toString().trim().isEmpty();
        if (object instanceof Collection) return ((Collection<?>) object).isEmpty();
        if (object instanceof Map) return ((Map<?, ?>) object).isEmpty();
        if (object instanceof Object[]) return ((Object[]) object).length == 0;
        return false;
    }

    public static void validateEmail(String email) {
        if (!EmailUtil.isEmailFormat(email)) throw new ApplicationException(APIStatus.ERR_INVALID_EMAIL_FORMAT);
    }

    /** Accepts an email address or a user name (6-64 of letters, digits, '_', '.', '-'). */
    public static void validateEmailOrUsername(String value) {
        if (!EmailUtil.isEmailFormat(value) && (value == null || !value.matches("^[A-Za-z0-9_.-]{6,64}$"))) {
            throw new ApplicationException(APIStatus.ERR_INVALID_USER_NAME_OR_EMAIL_FORMAT);
        }
    }

    /** Service admin path: 1-64 of letters, digits, '_' and '-'. */
    public static void validatePathServiceAdmin(String path) {
        if (path == null || !PATH.matcher(path).matches()) throw new ApplicationException(APIStatus.ERR_INVALID_PATH);
    }

    public static void isValidDomain(String domain) {
        if (domain == null || !DOMAIN.matcher(domain).matches()) throw new ApplicationException(APIStatus.ERR_DOMAIN_INVALID);
    }

    public static boolean isValidFormatIPAddress(String ipAddress) {
        return ipAddress != null && IP.matcher(ipAddress.trim()).matches();
    }

    public static boolean isValidFormatIPSubnet(String ipSubnet) {
        return ipSubnet != null && IP_SUBNET.matcher(ipSubnet.trim()).matches();
    }

    /** Prefix length of "a.b.c.d/n"; 32 for a bare address. */
    public static int getSubnet(String ipSubnet) {
        int slash = ipSubnet.indexOf('/');
        return slash < 0 ? 32 : Integer.parseInt(ipSubnet.substring(slash + 1).trim());
    }

    /** True when ipAddress equals the allowed address or lies in the allowed "a.b.c.d/n" range. */
    public static boolean checkSubnet(String ipAddress, String allowed) {
        if (ipAddress == null || allowed == null) return false;
        String ip = ipAddress.trim();
        String range = allowed.trim();
        if (!isValidFormatIPAddress(ip)) return false;
        if (isValidFormatIPAddress(range)) return ip.equals(range);
        if (!isValidFormatIPSubnet(range)) return false;
        SubnetUtils subnet = new SubnetUtils(range);
        subnet.setInclusiveHostCount(true);
        return subnet.getInfo().isInRange(ip);
    }
}
