/*
 * Fills numbered "{i}" placeholders with the arguments' text by plain string replacement.
 */
package com.jaltatec.blesports.util;

public class StringUtil {

	/**
	 * Replaces each "{i}" in the pattern with String.valueOf(args[i]). Unlike MessageFormat,
	 * numbers are not grouped and quotes are kept as they are; a placeholder without an argument
	 * stays in the text.
	 */
	public static String format(String pattern, Object... args) {
		String ret = pattern;
		for (int i = 0; args != null && i < args.length; i++) {
			// Replacement runs in index order, so a "{1}" inside the text of args[0] is replaced
			// later too; ("{0} of {1}", 3, 10) gives "3 of 10".
			ret = ret.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return ret;
	}
}
