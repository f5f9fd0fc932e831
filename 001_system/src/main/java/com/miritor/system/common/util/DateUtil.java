package com.miritor.system.common.util;

import com.miritor.system.common.exception.ApplicationException;
import com.miritor.system.controller.response.APIStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers. Dates are kept as "UTC wall-clock" values: a Date whose fields in the JVM's zone
 * read as the UTC time (identical to the instant when the JVM runs in UTC).
 */
public final class DateUtil {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final ZoneId JAPAN = ZoneId.of("Asia/Tokyo");

    private DateUtil() {
    }

    /** Current time as UTC wall clock. */
    public static Date getUTCNow() {
        return convertToUTC(new Date());
    }

    /** Shifts a JVM-local time to its UTC wall clock. */
    public static Date convertToUTC(Date date) {
        return date == null ? null : new Date(convertToUTC(date.getTime()));
    }

    public static long convertToUTC(long time) {
        return time - TimeZone.getDefault().getOffset(time);
    }

    /** Reads "yyyy-MM-dd HH:mm:ss" as wall-clock time in zoneId and returns its UTC wall clock; null when the text does not parse. */
    public static Date convertToUTC(ZoneId zoneId, String dateTime) {
        return convertToUTC(zoneId, dateTime, DATE_TIME_FORMAT);
    }

    public static Date convertToUTC(ZoneId zoneId, String dateTime, String pattern) {
        if (zoneId == null || dateTime == null) return null;
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern.replace("yyyy", "uuuu")).withResolverStyle(ResolverStyle.STRICT);
            LocalDateTime local = LocalDateTime.parse(dateTime, formatter);
            LocalDateTime utc = local.atZone(zoneId).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
            return Date.from(utc.atZone(ZoneId.systemDefault()).toInstant());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** UTC wall clock to the wall clock of zoneId. */
    public static Date convertUTCToTimeZone(Date utcDate, ZoneId zoneId) {
        if (utcDate == null) return null;
        LocalDateTime utc = LocalDateTime.ofInstant(utcDate.toInstant(), ZoneId.systemDefault());
        LocalDateTime local = utc.atOffset(ZoneOffset.UTC).atZoneSameInstant(zoneId).toLocalDateTime();
        return Date.from(local.atZone(ZoneId.systemDefault()).toInstant());
    }

    /** Formats a UTC wall-clock date as Japan time; "" for null. */
    public static String convertUTCtoJapan(Date utcDate, String pattern) {
        if (utcDate == null) return "";
        return new SimpleDateFormat(pattern).format(convertUTCToTimeZone(utcDate, JAPAN));
    }

    /** Zone of the given id, Asia/Tokyo when blank; an unknown id gives ERR_ZONE_ID. */
    public static ZoneId getZoneId(String timeZone) {
        if (timeZone == null || timeZone.trim().isEmpty()) return JAPAN;
        try {
            return ZoneId.of(timeZone.trim());
        } catch (RuntimeException e) {
            throw new ApplicationException(APIStatus.ERR_ZONE_ID);
        }
    }

    /** Strict parse; a wrong text gives ERR_DATE_FORMAT. */
    public static Date parseStringToDate(String text, SimpleDateFormat format) {
        if (text == null) throw new ApplicationException(APIStatus.ERR_DATE_FORMAT);
        SimpleDateFormat strict = (SimpleDateFormat) format.clone();
        strict.setLenient(false);
        try {
            return strict.parse(text);
        } catch (ParseException e) {
            throw new ApplicationException(APIStatus.ERR_DATE_FORMAT);
        }
    }

    /** Parses "yyyy-MM-dd HH:mm:ss"; null when it does not parse. */
    public static Date toDate(String text) {
        if (text == null) return null;
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "yyyy/MM/dd HH:mm:ss" text used by the Bookend API; null for null. */
    public static String toString(Date date) {
        return getConvertDateString(date, "yyyy/MM/dd HH:mm:ss");
    }

    public static String getConvertDateString(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String getConvertDateString(Date date, TimeZone timeZone, String pattern) {
        if (date == null) return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        if (timeZone != null) format.setTimeZone(timeZone);
        return format.format(date);
    }

    public static Date setTime(Date date, int hour, int minute, int second, int millisecond) {
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    public static Date presetToStartOfDate(Date date) {
        return setTime(date, 0, 0, 0, 0);
    }

    /** 23:59:59 of the same day (no milliseconds, so the database keeps the day). */
    public static Date presetToEndOfDate(Date date) {
        return setTime(date, 23, 59, 59, 0);
    }

    public static Date addDays(Date date, Integer days) {
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days == null ? 0 : days);
        return calendar.getTime();
    }
}
