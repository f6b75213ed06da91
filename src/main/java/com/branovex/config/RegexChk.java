/*
 * Checks user-entered strings (user names, nicknames, passwords, mobile numbers, email addresses)
 * against fixed regular expressions. Each checker hands its pattern to startCheck, which requires
 * the whole string to match. checkInput picks a check by a type code, or for some codes applies
 * only a length limit measured by strlength, which counts every char at or above 0x80 as two
 * units.
 */
package com.branovex.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexChk {

	public RegexChk() {
	}
	
	/**
	 * The pattern is compiled again on every call, and matches() needs the entire input to fit, so
	 * the leading ^ in some patterns changes nothing; a null string makes matcher() throw
	 * NullPointerException.
	 */
	private static boolean startCheck(String reg, String string){
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(string);
		return matcher.matches();
	}
	
	/**
	 * 檢測用戶名字的合法性
	 * @param userName
	 * @return 檢測合法返回true，否則返回false
	 */
	public static boolean checkUsername(String userName) {
		// A letter followed by 5 to 24 letters, digits or underscores gives a total of 6 to 25
		// chars: "a12345" passes, but "1abcde" fails on its first char.
		String reg = "^[a-zA-Z][0-9A-Za-z_]{5,24}";
		return startCheck(reg, userName);
	}

	/**
	 * 檢測昵稱的合法性
	 * @param nickName
	 * @return 檢測合法返回true，否則返回false
	 */
	public static boolean checkNickname(String nickName) {
		// Accepts only 2 to 8 characters from the range 一 to 龥; ASCII letters or digits anywhere
		// make it fail.
		String reg = "[一-龥]{2,8}";
		return startCheck(reg, nickName);
	}

	/**
	 * 檢測密碼的合法性
	 * @param password
	 * @return 檢測合法返回true，否則返回false
	 */
	public static boolean checkPw(String password) {
		String reg = "[0-9A-Za-z]{6,25}";
		return startCheck(reg, password);
	}
	
	/**
	 * 檢測手機號碼的合法性
	 * @param cellPhoneNr
	 * @return 檢測合法返回true，否則返回false
	 */
	public static boolean checkCellPhone(String cellPhoneNr) {
		// Exactly 11 digits with a leading 1, for example "13800000000"; a "+" prefix or any
		// spaces fail.
		String reg = "^[1][\\d]{10}";
		return startCheck(reg, cellPhoneNr);
	}
	
	/**
	 * 檢測電子郵箱的合法性
	 * @param email
	 * @return 檢測合法返回true，否則返回false
	 */
	public static boolean checkEmailWithSuffix(String email) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return startCheck(regex, email);
	}
	
	public static boolean checkInput(String type ,String tips){
		boolean isOk = false;
		//1 账号    2 手机号码   3 电子邮件
		if("1".equals(type)){
			// The limit is in strlength units: "abcd" counts 4 and is checked further, two CJK
			// characters also count 4, and a single CJK character counts 2 and falls through to
			// return false.
			if(strlength(tips)>=4&&strlength(tips)<=16){
				String regex = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{1,16}$";
				Pattern pattern = Pattern.compile(regex);
				return pattern.matcher(tips).matches();
			}
		}else if("2".equals(type)){
			isOk=checkCellPhone(tips);
		}else if("3".equals(type)){
			isOk=checkEmailWithSuffix(tips);
		}else if("4".equals(type)){//个人地址
			if(strlength(tips)<=40){
				isOk=true;
			}
		}else if("5".equals(type)){//网站
			if(strlength(tips)<=120){
				isOk=true;
			}
		}else{
			// An unrecognised or null type code is accepted without looking at tips.
			isOk=true;
		}
		return isOk;
	}
	
	private static boolean isLetter(char c) { 
		int k = 0x80; 
		// Integer division by 0x80 gives 0 only for chars 0 to 127, so this is true exactly for
		// ASCII.
		return c / k == 0 ? true : false; 
	} 


	// Non-ASCII characters count as two
	private static int strlength(String s) { 
		// Null counts as length 0, so for types 4 and 5 a null value passes the length limit.
		if (s == null) 
			return 0; 
		char[] c = s.toCharArray(); 
		int len = 0; 
		for(int i=0;i<c.length;i++) { 
			len++; 
			if (!isLetter(c[i])) { 
			len++; 
			} 
		} 
		return len; 
	} 

}
