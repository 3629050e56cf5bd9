// Stand-in for the host platform's string helpers.
package com.miretra.utils;

import java.util.regex.Pattern;

public class StringUtil {
	public static String capitalizeFirstLetter(String s) {
		return s.length() == 0 ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static String escapeRegex(String s) {
		return Pattern.quote(s);
	}
}
