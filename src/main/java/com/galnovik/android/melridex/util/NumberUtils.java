/*
 * Reports whether a string is one or more ASCII digits, with no sign, point or spaces.
 */
package com.galnovik.android.melridex.util;

import java.util.regex.Pattern;

public class NumberUtils {
	public static boolean isNumeric(String str){
		if (str==null||"".equalsIgnoreCase(str)) {
			return false;
		}
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
}
