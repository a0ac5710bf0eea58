/*
 * Small string helpers: safe integer parsing and turning photo list text into comma-separated
 * addresses.
 */
package com.evdatix.zhufensuper.utils;

import java.util.ArrayList;
import java.util.List;

/** 字符串工具 */
public class StringUtil {

	/** 转成整数，转不了时为 0 */
	public static int getStrToInt(String str) {
		try {
			// Trims first, so " 12 " gives 12; null, empty and non-numeric text all give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 把 PhotoList 的文本（如 ["http:\/\/a.png","b.png"]）整理成逗号分隔的地址 */
	public static String getPhoto(String photoList) {
		// Turns \/ into /, then drops brackets, quotes and whitespace, e.g. ["a.png","b.png"]
		// becomes a.png,b.png.
		return photoList.replace("\\/", "/").replaceAll("[\\[\\]\"\\s]", "");
	}

	/** 逗号分隔的文本转成 List，空项不要 */
	public static List<String> getListString(String str) {
		List<String> list = new ArrayList<String>();
		// The length check drops empty parts, e.g. ",a,,b" gives [a, b].
		for (String s : str.split(",")) {
			if (s.length() > 0) {
				list.add(s);
			}
		}
		return list;
	}
}
