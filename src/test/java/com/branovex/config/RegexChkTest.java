/*
 * Plain JUnit checks of RegexChk's validators, without Robolectric. Passing and failing inputs sit
 * next to each other at each boundary.
 */
package com.branovex.config;

import org.junit.Test;

import static org.junit.Assert.*;

public class RegexChkTest {

	@Test
	public void phonePasswordNameAndEmailRules() {
		assertTrue(RegexChk.checkCellPhone("13300000011"));
		// A phone must start with 1 and have exactly 11 digits.
		assertFalse(RegexChk.checkCellPhone("23300000011"));
		assertFalse(RegexChk.checkCellPhone("1330000001"));
		assertTrue(RegexChk.checkPw("abc123"));
		assertFalse(RegexChk.checkPw("abc12"));
		// Passwords need at least 6 characters, and a symbol is refused even at length 6.
		assertFalse(RegexChk.checkPw("abc12!"));
		assertTrue(RegexChk.checkUsername("a12345"));
		assertFalse(RegexChk.checkUsername("1abcdef"));
		assertTrue(RegexChk.checkNickname("小林"));
		assertFalse(RegexChk.checkNickname("林"));
		assertTrue(RegexChk.checkEmailWithSuffix("a.b@example.com"));
		assertFalse(RegexChk.checkEmailWithSuffix("a@b"));
	}

	@Test
	public void checkInputCountsWideCharactersTwice() {
		// For type "1", wide characters count as 2: "小林ab" counts 2+2+1+1 = 6 and passes, "小a"
		// counts 3 and fails. Nine wide characters count 18 and fail, and "-" fails whatever the
		// length.
		assertTrue(RegexChk.checkInput("1", "小林ab"));
		assertFalse(RegexChk.checkInput("1", "小a"));
		assertFalse(RegexChk.checkInput("1", "abc-d"));
		assertFalse(RegexChk.checkInput("1", "一二三四五六七八九"));
		assertTrue(RegexChk.checkInput("2", "13300000011"));
		assertFalse(RegexChk.checkInput("3", "a@b"));
		// For type "4", 20 wide characters (40) pass, and one more letter (41) fails.
		assertTrue(RegexChk.checkInput("4", "一二三四五六七八九十一二三四五六七八九十"));
		assertFalse(RegexChk.checkInput("4", "一二三四五六七八九十一二三四五六七八九十a"));
		// For type "5", 120 characters pass and 121 fail. Type "9" accepts an empty string.
		assertTrue(RegexChk.checkInput("5", new String(new char[120]).replace('\0', 'x')));
		assertFalse(RegexChk.checkInput("5", new String(new char[121]).replace('\0', 'x')));
		assertTrue(RegexChk.checkInput("9", ""));
	}
}
