package com.miritor.system.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.common.util.Constant;
import com.miritor.system.common.util.DateUtil;
import com.miritor.system.common.util.StringUtil;
import com.miritor.system.common.util.ValidatorUtil;
import com.miritor.system.controller.response.APIStatus;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class CommonRulesTest {

    static void fails(APIStatus status, Executable call) {
    assertEquals(status, assertThrows(ApplicationException.class, call).getApiStatus());
    }

    // ConstantCodes
    @Test
    void getEnumRejectsUnknownAndMissingCodes() {
        assertEquals(Constant.SystemRole.SYSTEM_ADMIN, Constant.SystemRole.getEnum(Constant.SystemRole.SYSTEM_ADMIN.getLevel()));
        fails(APIStatus.ERR_BAD_PARAMS, () -> Constant.SearchField.getEnum(999));
        fails(APIStatus.ERR_BAD_PARAMS, () -> Constant.SortFieldType.getEnum(null));
        fails(APIStatus.ERR_BAD_PARAMS, () -> Constant.ParamSeriesContent.checkEnum(0));
        assertNull(Constant.Status.getName(-1));
    }

    @Test
    void searchFieldListHoldsEveryCode() {
        assertEquals(Constant.SearchField.values().length, Constant.SearchField.toCommaSeparatedString().split(",").length);
    }

    // Dates
    @Test
    void wallClockInZoneBecomesUtc() {
        Date tokyo = DateUtil.convertToUTC(ZoneId.of("Asia/Tokyo"), "2024-03-01 09:00:00");
        Date utc = DateUtil.convertToUTC(ZoneOffset.UTC, "2024-03-01 09:00:00");
        assertEquals(9 * 3600_000L, utc.getTime() - tokyo.getTime());
        assertEquals("2024/03/01 09:00", DateUtil.convertUTCtoJapan(tokyo, "yyyy/MM/dd HH:mm"));
    }

    @Test
    void badTextOrZoneIsRefused() {
        assertNull(DateUtil.convertToUTC(ZoneOffset.UTC, " 00:00:00"));
        assertNull(DateUtil.toDate("2024-02-30 00:00:00"));
        fails(APIStatus.ERR_DATE_FORMAT, () -> DateUtil.parseStringToDate("2024/13/01", new SimpleDateFormat("yyyy/MM/dd")));
        fails(APIStatus.ERR_ZONE_ID, () -> DateUtil.getZoneId("Mars/Base"));
    }

    @Test
    void endOfDayKeepsTheDay() {
        Date end = DateUtil.presetToEndOfDate(DateUtil.toDate("2024-03-01 10:00:00"));
        assertEquals("2024-03-01 23:59:59", DateUtil.getConvertDateString(end, "yyyy-MM-dd HH:mm:ss"));
    }

    // Validators
    @Test
    void emptyValuesAndBadFormatsAreRefused() {
        fails(APIStatus.ERR_USER_NOT_FOUND, () -> ValidatorUtil.notNull(null, APIStatus.ERR_USER_NOT_FOUND));
        fails(APIStatus.ERR_INTERNAL_SERVER, () -> ValidatorUtil.notNullAndNotEmpty("  ", APIStatus.ERR_INTERNAL_SERVER));
        fails(APIStatus.ERR_BAD_PARAMS, () -> ValidatorUtil.notNullAndNotEmpty(Collections.emptyList(), APIStatus.ERR_BAD_PARAMS));
        fails(APIStatus.ERR_EMAIL_ALREADY_EXISTS, () -> ValidatorUtil.mustNull("x", APIStatus.ERR_EMAIL_ALREADY_EXISTS));
        fails(APIStatus.ERR_INVALID_EMAIL_FORMAT, () -> ValidatorUtil.validateEmail("user@"));
        fails(APIStatus.ERR_INVALID_PATH, () -> ValidatorUtil.validatePathServiceAdmin("a/b"));
        fails(APIStatus.ERR_INVALID_USER_NAME_FORMAT, () -> StringUtil.validFormatUserName("abc"));
    }

    @Test
    void subnetMatching() {
        assertTrue(ValidatorUtil.checkSubnet("10.1.2.3", "10.1.0.0/16"));
        assertFalse(ValidatorUtil.checkSubnet("10.2.0.1", "10.1.0.0/16"));
        assertTrue(ValidatorUtil.checkSubnet("192.168.0.5", "192.168.0.5"));
        assertFalse(ValidatorUtil.isValidFormatIPAddress("256.1.1.1"));
        assertEquals(24, ValidatorUtil.getSubnet("10.0.0.0/24"));
    }
}
