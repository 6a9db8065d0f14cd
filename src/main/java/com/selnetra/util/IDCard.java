/*
 * Validates a mainland ID number by running checks in a fixed order: length, digits, last
 * character, birth date, then the 18-digit checksum, and returns the message of the first check
 * that fails. Input is trimmed and upper-cased first, so a lowercase x is accepted.
 */
package com.selnetra.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号码校验：18 位（GB 11643，ISO 7064 MOD 11-2 校验码）或旧的 15 位号码
 */
public class IDCard {
	/** 前 17 位的加权因子 */
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和除以 11 的余数对应的校验码 */
	private static final String CHECK_CODE = "10X98765432";

	/**
	 * 校验身份证号码
	 * @return 有效时返回 ""，否则返回错误信息
	 */
	public String IDCardValidate(String idNumber) throws ParseException {
		String id = idNumber == null ? "" : idNumber.trim().toUpperCase(Locale.US);
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		boolean old = id.length() == 15;
		if (!(old ? id : id.substring(0, 17)).matches("\\d+")) {
			return old ? "15位身份证号码应全部为数字" : "18位身份证号码前17位应全部为数字";
		}
		if (!old && !id.substring(17).matches("[0-9X]")) {
			return "身份证号码最后一位应为数字或X";
		}
		String birth = old ? "19" + id.substring(6, 12) : id.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(birth, pos);
		// Strict parsing rejects impossible dates such as 20160230, and a value like "18991231"
		// sorts below "1900" and is refused.
		if (date == null || pos.getIndex() != birth.length() || birth.compareTo("1900") < 0) {
			return "身份证号码中的出生日期无效";
		}
		if (date.after(new Date())) {
			return "身份证号码中的出生日期不能晚于今天";
		}
		if (!old) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHT[i];
			}
			// The weighted digit sum modulo 11 indexes CHECK_CODE: a sum of 189 leaves 2, so the
			// last character must be X.
			if (id.charAt(17) != CHECK_CODE.charAt(sum % 11)) {
				return "身份证号码校验位错误，不是有效的身份证号码";
			}
		}
		return "";
	}
}
