/*
 * Null-tolerant string checks, and jiequ, which cuts a date-time string to its first 16
 * characters, dropping the seconds.
 */
package com.dornenor.client.postbank.util;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 截取日期时间，去掉秒：2015-03-01 10:20:30 → 2015-03-01 10:20
	 */
	public static String jiequ(String dateTime) {
		// Blank values and strings of 16 characters or fewer, such as "2015-03-01 10:20", come
		// back unchanged.
		if (isBlank(dateTime) || dateTime.length() <= 16) {
			return dateTime;
		}
		return dateTime.substring(0, 16);
	}
}
