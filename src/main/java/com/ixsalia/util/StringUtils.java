/*
 * Null-tolerant string helpers: emptiness testing, number parsing with fallback values,
 * phone-number formatting, hyphen-grouped abbreviation and joining of long arrays.
 */
package com.ixsalia.util;

import androidx.annotation.NonNull;

/**
 * String 工具类
 */
public class StringUtils {
	
	/**
	 * 判断字符串是否为Null、"null"或"",为空返回true
	 * @param str 输入一个字符串
	 * @return 字符串是否为Null、"null"或"",为空返回true
	 */
	public static boolean isEmpty(String str){
		// "null" is matched after trimming, but the plain empty test is not trimmed, so " null "
		// counts as empty while "   " does not.
		if(str==null || "null".equals(str.trim()) || "".equals(str)){
			return true;
		}
		return false;
	}
	
	/**
	 * 将该String强制转换为double类型，出现异常则返回0
	 * @param str 字符串
	 * @return 出现异常返回0
	 */
	public static double toDouble(String str){
		return toDoubleOrDefault(str, 0.0);
	}

	/**
	 * 将该String强制转换为double类型，为空或出现异常则返回defaultValue
	 * @param str 字符串
	 * @param defaultValue 为空或出现异常时返回的值
	 */
	public static double toDoubleOrDefault(String str, double defaultValue) {
		try {
			if (str != null && str.length()>0) {				
				// Overwrites the fallback only when parsing succeeds; "abc" leaves defaultValue,
				// and null or "" skip parsing.
				defaultValue = Double.parseDouble(str);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}


	/**
	 * 将该String强制转换为int类型，出现异常则返回0
	 * @param str 字符串
	 * @return 出现异常返回0
	 */
	public static int toInt(String str){
		int num = 0;
		if (str != null && !"".equals(str)) {
			try {
				// Values outside int range or with non-digits, such as "12a", throw
				// NumberFormatException and yield 0.
				num = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return num;
	}

	/**
	 * 将该String强制转换为Long类型，出现异常则返回0
	 * @param str 字符串
	 * @return 出现异常返回0
	 */
	public static long toLong(String str) {
		long num = 0;
		if (str != null && !"".equals(str)) {
			try {
				num = Long.parseLong(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return num;
	}
	
	/**
	 * 格式化手机号码
	 * <p>
	 * 11位手机号码，则格式化为 123-2345-6789 的格式
	 * <li>非11位手机号码，则对其截取并增加...结尾</li>
	 * @param phone 手机号码
	 * @param maxLength 可显示的最大长度
	 * @return 格式化的手机号码字符串
	 */
	public static String formatPhone(String phone,int maxLength){
		String str = null;
		if (phone == null || "".equals(phone)) {
			str = "";
		}else if(phone.length() == 11){
			str = new StringBuffer().append(phone.substring(0, 3)).append("-").append(phone.substring(3, 7)).append("-")
					.append(phone.substring(7, 11)).toString();
		}else if(phone.length() > maxLength){
			str = new StringBuffer().append(phone.substring(0, maxLength)).append("...").toString();
		}else{
			str = phone;
		}
		return str;
	}
	
	/**
	 * 缩写(abbreviation)String字符串
	 * <p>
	 * 长度不超过可显示长度且不少于7位时，每4位用"-"分隔
	 * @param inputStr 输入字符串
	 * @param abbreviationLetterCount 可显示长度
	 * @return 缩写后的String
	 */
	public static String abbreviate(String inputStr,int abbreviationLetterCount) {
		String outputStr = "";
		// Longer than the limit gives the first abbreviationLetterCount characters plus "...",
		// three characters more than the limit.
		if (inputStr.length() > abbreviationLetterCount) {
			outputStr = new StringBuffer().append(inputStr.substring(0, abbreviationLetterCount)).append("...").toString();
		}else if (inputStr.length() >=7) {
			StringBuffer buffer = new StringBuffer();
			// Peels four characters at a time and appends the remaining four or fewer once
			// reached: "ABCDEFGHIJ" gives "ABCD-EFGH-IJ", "ABCDEFGH" gives "ABCD-EFGH".
			while (inputStr.length()-4 > 0) {
				String tmpStr = inputStr.substring(0, 4);
				buffer.append(tmpStr);
				buffer.append("-");
				inputStr = inputStr.substring(4,inputStr.length());
				if (inputStr.length() <= 4) {
					buffer.append(inputStr);
				}
			}
			outputStr = buffer.toString();
		}else {
			outputStr = inputStr;
		}
		return outputStr;
	}

	public static String join(@NonNull long[] array, String spliter) {
		StringBuilder rtnValue = new StringBuilder();
		for (long longValue : array) {
			// The separator is added only once the builder holds text, so the first value has
			// none: {1, 2, 3} with "," gives "1,2,3".
			if (!isEmpty(rtnValue.toString())) {
				rtnValue.append(spliter);
			}
			rtnValue.append(longValue);
		}
		return rtnValue.toString();
	}
}
