package com.fenvorix.purchase.common;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * "cmd@@a@@b" gives cmd "cmd" and pids {"a", "b"}; an empty or null text leaves cmd null.
 */
public class ParamsCommand {

	public String cmd = null;
	public String[] pids = null;

	public ParamsCommand(String text, String sep) {
		if (text != null && text.length() > 0) {
			String[] parts = parser(text, sep);
			cmd = parts[0];
			pids = Arrays.copyOfRange(parts, 1, parts.length);
		}
	}

	public static String[] parser(String text, String sep) {
		return text.split(Pattern.quote(sep));
	}
}
