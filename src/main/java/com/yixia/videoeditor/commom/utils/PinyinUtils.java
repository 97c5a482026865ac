/*
 * Sorts pinyin spellings into index sections A to Z with a trailing "#" section, breaking ties
 * within a section by a case-insensitive comparison of the whole spelling.
 */
package com.yixia.videoeditor.commom.utils;

/**
 * Ordering of names by their pinyin spelling.
 */
public class PinyinUtils {

	private PinyinUtils() {
	}

	/**
	 * Orders two pinyin spellings by their first letter, ignoring case; names that do not start
	 * with a letter A-Z (digits, symbols, empty or null) come after all letters, as the "#"
	 * section of an index does. Equal first letters fall back to the whole spellings.
	 */
	public static int compareFirstLetter(String pinyin1, String pinyin2) {
		char c1 = firstLetter(pinyin1);
		char c2 = firstLetter(pinyin2);
		if (c1 != c2) {
			if (c1 == '#') {
				return 1;
			}
			if (c2 == '#') {
				return -1;
			}
			// Plain letter order, e.g. 'B' against 'D' gives -1.
			return c1 < c2 ? -1 : 1;
		}
		// Also reached when both are '#', so two nulls compare equal and "1abc" against null
		// compares "1abc" with "".
		String s1 = pinyin1 == null ? "" : pinyin1;
		String s2 = pinyin2 == null ? "" : pinyin2;
		return s1.compareToIgnoreCase(s2);
	}

	private static char firstLetter(String pinyin) {
		if (pinyin == null || pinyin.length() == 0) {
			return '#';
		}
		char c = Character.toUpperCase(pinyin.charAt(0));
		return c >= 'A' && c <= 'Z' ? c : '#';
	}
}
