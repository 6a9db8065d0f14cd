/*
 * Tests the validators and formatters in com.selnetra.util with plain JUnit, without Robolectric.
 * IDCardValidate returns an empty string for an accepted number and otherwise the message naming
 * the first failed check. The StringUtil checks cover phone numbers, passwords, blank text, phone
 * masking and distance labels.
 */
package com.selnetra;

import com.selnetra.util.IDCard;
import com.selnetra.util.StringUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules in com.selnetra.util that the real-name, login, registration and list screens rest on. */
public class RulesTest {

	private final IDCard card = new IDCard();

	@Test
	public void idCardAcceptsValidNumbers() throws Exception {
		// Both 18-digit and 15-digit numbers are accepted, and the final X check character may be
		// either case.
		assertEquals("", card.IDCardValidate("440304199003071248"));
		assertEquals("", card.IDCardValidate("11010519491231002X"));
		assertEquals("", card.IDCardValidate("11010519491231002x"));
		assertEquals("", card.IDCardValidate("440304900307124"));
	}

	@Test
	public void idCardRejectsBadNumbersWithTheirMessage() throws Exception {
		// Changing only the last character breaks the check digit; invalid dates and future dates
		// each get their own message.
		assertEquals("身份证号码校验位错误，不是有效的身份证号码", card.IDCardValidate("440304199003071247"));
		assertEquals("身份证号码校验位错误，不是有效的身份证号码", card.IDCardValidate("110105194912310021"));
		assertEquals("身份证号码中的出生日期无效", card.IDCardValidate("110101199902301231"));
		assertEquals("身份证号码中的出生日期无效", card.IDCardValidate("440304901307124"));
		assertEquals("身份证号码中的出生日期不能晚于今天", card.IDCardValidate("110101209901011239"));
		assertEquals("身份证号码长度应该为15位或18位", card.IDCardValidate("4403041990030712"));
		// Null is reported under the length rule, not as an exception.
		assertEquals("身份证号码长度应该为15位或18位", card.IDCardValidate(null));
		assertEquals("18位身份证号码前17位应全部为数字", card.IDCardValidate("44030419900307A248"));
		assertEquals("15位身份证号码应全部为数字", card.IDCardValidate("44030490030712X"));
		assertEquals("身份证号码最后一位应为数字或X", card.IDCardValidate("44030419900307124Y"));
	}

	@Test
	public void phonePasswordAndEmptinessRules() {
		// A number must be exactly 11 digits, and its leading digits must be allowed: 138 and 199
		// pass, 128 fails.
		assertTrue(StringUtil.isTell("13812345678"));
		assertTrue(StringUtil.isTell("19912345678"));
		assertFalse(StringUtil.isTell("12812345678"));
		assertFalse(StringUtil.isTell("1381234567"));
		assertFalse(StringUtil.isTell("138123456789"));
		assertFalse(StringUtil.isTell("1381234567a"));
		assertFalse(StringUtil.isTell(null));

		// Passwords must be 6 to 16 characters with no spaces; "abc12" is 5 characters and the
		// 17-character string is too long.
		assertTrue(StringUtil.isPass("abc123"));
		assertTrue(StringUtil.isPass("Abcdef1234567890"));
		assertFalse(StringUtil.isPass("abc12"));
		assertFalse(StringUtil.isPass("Abcdef12345678901"));
		assertFalse(StringUtil.isPass("abc 123"));
		assertFalse(StringUtil.isPass(null));

		assertTrue(StringUtil.isNull(null));
		assertTrue(StringUtil.isNull(""));
		// Whitespace-only strings count as empty, and isNotNull is the inverse.
		assertTrue(StringUtil.isNull(" \t"));
		assertFalse(StringUtil.isNull(" a "));
		assertTrue(StringUtil.isNotNull("0"));
		assertFalse(StringUtil.isNotNull("  "));
	}

	@Test
	public void phoneMaskingAndDistanceText() {
		// An 11-digit number has its middle four digits masked. Shorter input is returned
		// unchanged, and null gives "".
		assertEquals("138****5678", StringUtil.replaceTell("13812345678"));
		assertEquals("1234567", StringUtil.replaceTell("1234567"));
		assertEquals("", StringUtil.replaceTell(null));

		assertEquals("850m", StringUtil.getDistance("850"));
		// Values below 1000 are rounded to whole metres, so 2.6 becomes 3m. From 1000 up the value
		// is shown in km with one decimal: 12345.6 becomes 12.3km. Non-numeric text passes through
		// unchanged.
		assertEquals("3m", StringUtil.getDistance("2.6"));
		assertEquals("1.0km", StringUtil.getDistance("1000"));
		assertEquals("12.3km", StringUtil.getDistance("12345.6"));
		assertEquals("未知", StringUtil.getDistance("未知"));
		assertEquals("", StringUtil.getDistance(null));
	}
}
