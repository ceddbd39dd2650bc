/*
 * Case-insensitive regex helpers: a whole-string match, and replacing whole-word matches with
 * randomly picked alternatives.
 */
package com.ralvanex.framework.utils;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringWrapper {


	/**
	 * matches() needs the pattern to cover all of text, not just a part of it; case folding covers
	 * Unicode letters too.
	 */
	public static boolean string_match(String text, String pattern) {

		final Pattern pt = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		final Matcher mt = pt.matcher(text);
		return mt.matches();
	}

	/**
	 * Each whole-word match of the search alternation gets its own random pick from the
	 * "|"-separated replacements. Example: text "hi and hi", search "hi|hey", replace "yo|sup" can
	 * give "yo and sup". Text with no match comes back unchanged. Replacements go through
	 * appendReplacement, so "$" and "\" in them are read as group references and escapes.
	 */
	public static String string_replace_array_random(String text, String search_pattern_array, String replace_pattern_array) {

		String[] patterns = replace_pattern_array.split("\\|");

		final Pattern pt = Pattern.compile("(?i)\\b(" + search_pattern_array + ")\\b");
		final Matcher mt = pt.matcher(text);
		if (mt.find()) {
			final StringBuffer bf = new StringBuffer();
			final Random r = new Random();
			do {
				mt.appendReplacement(bf, patterns[r.nextInt(patterns.length)]);
			} while (mt.find());
			mt.appendTail(bf);
			text= bf.toString();
		}

		return text;
	}


}
