/*
 * Static helpers for checking and formatting user-entered text: blank tests, phone and password
 * patterns, phone masking and distance display.
 */
package com.selnetra.util;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null、空串或只有空白时为 true */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}

	/** 大陆手机号：1 开头的 11 位数字，第二位为 3-9 */
	public static boolean isTell(String s) {
		// matches needs the whole string to fit, so surrounding spaces or a "+86" prefix fail.
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	/** 密码：6-16 位字母或数字 */
	public static boolean isPass(String s) {
		return s != null && s.matches("[A-Za-z0-9]{6,16}");
	}

	/** 隐藏手机号中间几位：13812345678 → 138****5678 */
	public static String replaceTell(String tell) {
		if (tell == null) return "";
		if (tell.length() < 8) return tell;
		StringBuilder sb = new StringBuilder(tell);
		// Keeps the first three and last four characters, so an 8-character value gets one star:
		// "12345678" becomes "123*5678".
		for (int i = 3; i < tell.length() - 4; i++) sb.setCharAt(i, '*');
		return sb.toString();
	}

	/** 距离（米）显示为 "850m" 或 "1.2km"，不是数字时原样返回 */
	public static String getDistance(String juli) {
		if (juli == null) return "";
		try {
			double m = Double.parseDouble(juli);
			// Locale.CHINA fixes "." as the decimal point; e.g. "1234" gives "1.2km" and "850.4"
			// gives "850m".
			return m < 1000 ? Math.round(m) + "m" : String.format(Locale.CHINA, "%.1fkm", m / 1000);
		} catch (NumberFormatException e) {
			return juli;
		}
	}
}
