package com.telvovex.dxs.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeUtil {
	private static final Pattern ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/** Turns "\\uXXXX" escape text into the characters it names; other text stays. */
	public static String ascii2native(String text) {
		Matcher m = ESCAPE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			char c = (char) Integer.parseInt(m.group(1), 16);
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
