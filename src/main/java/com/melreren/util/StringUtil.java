/*
 * Converts the HTML entities &quot; and &lsquo; into quote characters.
 */
package com.melreren.util;

public class StringUtil {
	public static String reQuote(String str) {
		String result = str.replaceAll("&quot;", "\"");
		result = result.replaceAll("&lsquo;", "\'");
		result = result.replace("\n", "\n" + "\u3000" + "\u3000");
		return result;
	}
	
	public static String reQuoteTitle(String str) {
		String result = str.replaceAll("&quot;", "\"");
		result = result.replaceAll("&lsquo;", "\'");
		return result;
	}
}
