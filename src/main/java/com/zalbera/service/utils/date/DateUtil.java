/*
 * Date helpers that build a new SimpleDateFormat on every call with Locale.US. No formatter is
 * shared between threads, and the output uses the same digits whatever the device locale.
 */
package com.zalbera.service.utils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/** 服务器时间格式 */
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static Date getSystemDateTime() {
		return new Date();
	}

	public static Date getDate() {
		return new Date();
	}

	public static Calendar getSystemCalendar() {
		return Calendar.getInstance();
	}

	public static String getSystemDateTimeString() {
		return getDateString(new Date(), DATE_TIME_PATTERN);
	}

	public static String getSimpleDateString(Date date) {
		return getDateString(date, DATE_TIME_PATTERN);
	}

	public static String getDateString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * 把服务器时间"yyyy-MM-dd HH:mm:ss"转为"HHmmss"
	 */
	public static String getHHmmssByDateTime(String dateTime) {
		try {
			// Parses the full server pattern and keeps only the time; for example, a value ending
			// in " 08:30:15" gives "083015".
			return getDateString(new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(dateTime), "HHmmss");
		} catch (ParseException e) {
			// Text that cannot be parsed becomes an unchecked exception that carries the input, so
			// callers need no try block.
			throw new IllegalArgumentException("bad server time: " + dateTime, e);
		}
	}
}
