package net.telvirio.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dateに対する操作ユーティリティ
 */
public class DateUtil {
////////////////////////////////////////////////////////////////////////////////
// Header Area
////////////////////////////////////////////////////////////////////////////////
	public static final String RCSID = "$Id$";
	private static final Logger _log = LogManager.getLogger(DateUtil.class);	
////////////////////////////////////////////////////////////////////////////////
// Constant Area
////////////////////////////////////////////////////////////////////////////////
	public static final String _DATE_MAX = "9999-12-30 23:59:59";
	public static final String _DATE_MIN = "1000-01-02 00:00:00";

	// フォーマッタ
	private static final SimpleDateFormat _fmtYear = 
		new SimpleDateFormat("yyyy");
	private static final SimpleDateFormat _fmtMonth = 
		new SimpleDateFormat("MM");
////////////////////////////////////////////////////////////////////////////////
// Method Area
////////////////////////////////////////////////////////////////////////////////
	/**
	 * 文字列をDateにする。
	 * 文字列にタイムゾーンが無い場合は現在のタイムゾーンで作成する。
	 * @param str 日時を表す文字列
	 * @return 変換されたDateデータ
	 */
	public static Date toDate(String str) {
		return DateUtil.toDate(str, null);
	}
	/**
	 * 文字列をDateにする。
	 * 文字列にタイムゾーンが無い場合は指定のタイムゾーンで作成する。
	 * @param str 日時を表す文字列
	 * @param tz タイムゾーン(nullは現在の標準タイムゾーン)
	 * @return 変換されたDateデータ
	 */
	public static Date toDate(String str, TimeZone tz) {
		if(tz == null) tz = TimeZone.getDefault();
		if(str == null) return null;
		SimpleDateFormat sdf = null;
		// Exactly 19 characters matches the zone-less pattern, and only then is tz applied. Any
		// other length must end in a zone, as formatXml writes it, and that zone overrides tz.
		if(str.length() == 19) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(tz);
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		}
		try {
			return sdf.parse(str);
		} catch(ParseException e) {
			_log.warn("Exchanging to Date failed.", e);
			// A parse failure is only logged, so callers get null here just as for null input.
			return null;
		}
	}
	/**
	 * Dateデータを文字列にする。現在のタイムゾーンから文字列も作成する。
	 * @param date Dateデータ
	 * @return フォーマットした文字列
	 */
	public static String formatXml(Date date) {
		return formatXml(date, null);
	}
	/**
	 * Dateデータを文字列にする。
	 * @param date Dateデータ
	 * @param tz タイムゾーン(nullは現在の標準タイムゾーン)
	 * @return フォーマットした文字列
	 */
	public static String formatXml(Date date, TimeZone tz) {
		if(tz == null) tz = TimeZone.getDefault();
		// Later dates are clamped to getMax. date must not be null, since after() is called on it.
		if(date.after(getMax())) date = getMax();
		SimpleDateFormat sdf = 
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(tz);
		// The "GMT+hh:mm" suffix lets toDate parse the result back with its zone pattern.
		return sdf.format(date) + " " + getGMTString(date, tz);
	}
	/**
	 * Dateデータを文字列にする。
	 * タイムゾーンは付加しない。
	 * @param date Dateデータ
	 * @return フォーマットした文字列
	 */
	public static String toStringWithoutGMT(Date date) {
		return toStringWithoutGMT(date, null);
	}
	/**
	 * Dateデータを文字列にする。
	 * タイムゾーンは付加しない。
	 * @param date Dateデータ
	 * @param tz タイムゾーン(nullは現在の標準タイムゾーン)
	 * @return フォーマットした文字列
	 */
	public static String toStringWithoutGMT(Date date, TimeZone tz) {
		if(tz == null) tz = TimeZone.getDefault();
		if(date.after(getMax())) date = getMax();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(tz);
		return sdf.format(date);
	}
	/**
	 * Dateデータをデータベース文字列にする。
	 * @param date Dateデータ
	 * @return フォーマットした文字列
	 */
	public static String toDbString(Date date) {
		return toDbString(date, (TimeZone)null);
	}
	/**
	 * Dateデータをデータベース文字列にする。
	 * @param date Dateデータ
	 * @param tzName タイムゾーン名
	 * @return フォーマットした文字列
	 */
	public static String toDbString(Date date, String tzName) {
		return toDbString(date, TimeZone.getTimeZone(tzName));
	}
	/**
	 * Dateデータをデータベース文字列にする。
	 * @param date Dateデータ
	 * @param tz タイムゾーン(nullは現在の標準タイムゾーン)
	 * @return フォーマットした文字列
	 */
	public static String toDbString(Date date, TimeZone tz) {
		// Unlike formatXml, this does not clamp to getMax.
		if(date == null) throw new IllegalArgumentException("date is null.");
		if(tz == null) tz = TimeZone.getDefault();
		SimpleDateFormat sdf = 
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(tz);
		return sdf.format(date);
	}
	/**
	 * 現在時刻を取得する。
	 * @param offset 現在時刻に加える秒数
	 * @return 現在時刻
	 */
	public static Date getNow(long offset) {
		// offset is in seconds and is scaled as a long: 3600 gives one hour ahead.
		return new Date(System.currentTimeMillis() + (offset * 1000));
	}
	/**
	 * 現在時刻を取得する。
	 * @return 現在時刻
	 */
	public static Date getNow() {
		return getNow(0);
	}
	/**
	 * 有効期限なしの期限を取得する。
	 * @return 期限切れ無を表す日付
	 */
	public static Date getMax() {
		// _DATE_MAX has no zone, so the instant returned depends on the current default time zone.
		return toDate(_DATE_MAX);
	}
	/**
	 * 最小の日付を取得する。
	 * @return 最小の日付
	 */
	public static Date getMin() {
		return toDate(_DATE_MIN);
	}
	/**
	 * 現在時刻が渡されたDateが指す時刻を超えているか判定する。
	 * @param time 判定対象の時刻
	 * @return true: 期限切れ, false: 有効
	 */
	public static boolean isExpired(Date time) {
		Date now = DateUtil.getNow();
		// Uses a strict comparison, so a time equal to now is not yet expired.
		return now.after(time);
	}
	/**
	 * Dateデータを年月(yyyyMM)の文字列にする。
	 * @param date Dateデータ
	 * @return フォーマットした文字列
	 */
	public static String toYYYYMM(Date date) {
		return toYYYYMM(date, null);
	}
	/**
	 * Dateデータを年月(yyyyMM)の文字列にする。
	 * @param date Dateデータ
	 * @param tz タイムゾーン(nullは現在の標準タイムゾーン)
	 * @return フォーマットした文字列
	 */
	public static String toYYYYMM(Date date, TimeZone tz) {
		if(date == null) throw new IllegalArgumentException("date is null.");
		if(tz == null) tz = TimeZone.getDefault();
		SimpleDateFormat sdf = 
			new SimpleDateFormat("yyyyMM");
		sdf.setTimeZone(tz);
		return sdf.format(date);
	}
	/**
	 * デフォルトのタイムゾーンを keyring.defaultTimeZoneIDを指定して切り替える
	 */
	public static void setDefaultTimeZone() {
		String tzid = System.getProperty("keyring.defaultTimeZoneID");
		if(tzid != null) {
			boolean exist = false;
			// Unknown IDs are skipped here because TimeZone.getTimeZone would otherwise fall back
			// to GMT. An unknown ID leaves the default unchanged.
			String[] tzids = TimeZone.getAvailableIDs();
			for(int i = 0; i < tzids.length; i++) {
				if(tzids[i].equals(tzid)) exist = true;
			}
			if(exist) TimeZone.setDefault(TimeZone.getTimeZone(tzid));
		}
		_log.info("Set default timezone to [" +
				TimeZone.getDefault().getID() + "]");
	}
	/**
	 * 日付から年を取り出す。
	 * @param date 日付
	 * @param tz タイムゾーン(nullは現在の標準タイムゾーン)
	 * @return 年
	 */
	public static synchronized int getYear(Date date, TimeZone tz) {
		if (date == null) throw new IllegalArgumentException("date is required.");
		if (tz == null) tz = TimeZone.getDefault();
		// The formatter is shared, so its zone is set again on every call.
		DateUtil._fmtYear.setTimeZone(tz);
		try {
			return Integer.parseInt(DateUtil._fmtYear.format(date));
		} catch (NumberFormatException e) {
			throw new IllegalStateException("Failed to format date : " + e.getMessage());
		}
	}
	/**
	 * 日付から月を取り出す。
	 * @param date 日付
	 * @param tz タイムゾーン(nullは現在の標準タイムゾーン)
	 * @return 月
	 */
	public static synchronized int getMonth(Date date, TimeZone tz) {
		if (date == null) throw new IllegalArgumentException("date is required.");
		if (tz == null) tz = TimeZone.getDefault();
		DateUtil._fmtMonth.setTimeZone(tz);
		try {
			return Integer.parseInt(DateUtil._fmtMonth.format(date));
		} catch (NumberFormatException e) {
			throw new IllegalStateException("Failed to format date : " + e.getMessage());
		}
	}
	/**
	 * Calendarから文字列に変換する
	 * @param cal Calendar
	 * @param format フォーマット
	 * @return 文字列
	 */
	public static String cal2str(Calendar cal, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Formats in the calendar's own zone, not the default one.
		sdf.setTimeZone(cal.getTimeZone());
		return sdf.format(cal.getTime());
	}
	/**
	 * 西暦、月などよりDateオブジェクトを取得する。
	 * @param year 年(西暦)
	 * @param month 月(1-12)
	 * @param date 日(1-31)
	 * @param hour 時(0-23)
	 * @param minute 分(0-59)
	 * @param second 秒(0-59)
	 * @return Dateオブジェクト
	 */
	@SuppressWarnings("deprecation")
    static public Date getDate(int year, int month, int date, int hour, int minute, int second) {
		// The deprecated constructor takes the year minus 1900 and a zero-based month: year 2000
		// becomes 100 and month 1 becomes 0. Fields are read in the default zone, and values out
		// of range roll over.
		return new Date(year - 1900, month - 1, date, hour, minute, second);
	}
	////////////////////////////////////////////////////////////////////////////////
	// Private Method Area
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * タイムゾーンとのオフセット幅から"GMT+09:00"などの文字列を作成する。
	 * @param date Dateデータ
	 * @param tz タイムゾーン
	 * @return 作成された文字列
	 */
	private static String getGMTString(Date date, TimeZone tz) {
		// Hours and minutes are printed as two digits each: 9 hours gives
		// "GMT+09:00" and -5 hours gives "GMT-05:00".
		DecimalFormat df = new DecimalFormat("00");
		// The zone's full offset at this date, including any daylight shift.
		int difference = tz.getOffset(date.getTime());
		int minutes = Math.abs(difference) / 60000;
		return "GMT" + (difference < 0 ? "-" : "+") + df.format(minutes / 60) + ":" + df.format(minutes % 60);
	}
}
