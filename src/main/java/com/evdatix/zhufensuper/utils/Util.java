/*
 * Reads this app's version name, produces and parses times as ten-digit second timestamps, turns a
 * time gap into a relative Chinese label, and compares dotted version names number by number.
 * Version names go through versionNumbers before isNewer, which treats missing parts as 0.
 */
package com.evdatix.zhufensuper.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 版本与时间的工具 */
public class Util {

	public static final String TEMP_ONE = "yyyy-MM-dd HH:mm:ss";

	/** 本应用的版本名 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 当前时间的10位时间戳（秒） */
	public static String getCurrentTimeTop10() {
		// Whole seconds since the epoch, truncated, e.g. 1700000000123 ms gives "1700000000".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static String getCurrentTime(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** 按格式解析时间，返回10位时间戳（秒）；解析不了时返回 null */
	public static String date2TimeStamp(String date, String format) {
		try {
			// Parses in the default time zone; only ParseException is caught, so a bad format
			// pattern still throws.
			return String.valueOf(new SimpleDateFormat(format).parse(date).getTime() / 1000);
		} catch (ParseException e) {
			return null;
		}
	}

	/** date 距 now 多久，如 "3分钟前" */
	public static String getDatePoor(String date, String now) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(TEMP_ONE);
		// Whole minutes, truncated, e.g. 90 minutes gives "1小时前" and 2000 minutes gives 2000 /
		// 1440 = 1 "天前"; a date after now gives a negative count and so "刚刚".
		long minutes = (format.parse(now).getTime() - format.parse(date).getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return minutes / (60 * 24) + "天前";
		}
		// 30 days or more shows the first ten characters, the yyyy-MM-dd part of a TEMP_ONE time.
		return date.substring(0, 10);
	}

	/** 版本名拆成各段数字，如 "V2.1.3" -> {2, 1, 3} */
	public static int[] versionNumbers(String version) {
		// Characters other than digits and dots go first, so "V2.1.3" gives "2.1.3"; an empty part
		// becomes 0 through getStrToInt, e.g. "2..3" gives {2, 0, 3}.
		String[] parts = version.replaceAll("[^0-9.]", "").split("\\.");
		int[] numbers = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			numbers[i] = StringUtil.getStrToInt(parts[i]);
		}
		return numbers;
	}

	/** 版本 a 是否比 b 新：逐段比较，缺的段当作 0 */
	public static boolean isNewer(int[] a, int[] b) {
		// E.g. {2, 1} against {2, 0, 9}: the second step compares 1 with 0 and returns true; equal
		// versions such as {2} and {2, 0} return false.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? a[i] : 0;
			int y = i < b.length ? b[i] : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
