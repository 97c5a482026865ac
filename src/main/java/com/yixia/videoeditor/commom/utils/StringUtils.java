/*
 * Static text helpers: emptiness and blankness tests, a trim that also removes full-width spaces,
 * display helpers for counts and bold text, a width-weighted length for input limits, unicode
 * escape decoding, and the joining of topic lists. Most methods treat null as empty and return ""
 * rather than null; unicodeToUtf8 passes null through. isWhitespace and isWideChar are the shared
 * character rules that trim, isBlank and the length counters build on. getString reads through
 * ProxyApplication's context.
 */
package com.yixia.videoeditor.commom.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.yixia.videoeditor.ProxyApplication;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.UUID;

/**
 * 字符串工具类
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * null or no characters at all. Whitespace counts as content; callers that want to ignore it
	 * trim first or use {@link #isBlank(CharSequence)}.
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	/** Same test as {@link #isEmpty(CharSequence)}. */
	public static boolean isNullOrEmpty(CharSequence str) {
		return isEmpty(str);
	}

	/** null, empty, or only whitespace (full-width spaces included). */
	public static boolean isBlank(CharSequence str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** Null-safe equality: two nulls are equal, a null never equals a string. */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Strips whitespace, full-width spaces included, from both ends. null gives "", so the result
	 * can always be used directly.
	 */
	public static String trim(String str) {
		if (str == null) {
			return "";
		}
		int start = 0;
		int end = str.length();
		// Both loops use the wider isWhitespace rule, so a string wrapped in U+3000 ideographic
		// spaces trims to its inner text where String.trim would keep them.
		while (start < end && isWhitespace(str.charAt(start))) {
			start++;
		}
		// end > start stops the second loop at the first one's position, so an all-whitespace
		// string gives "".
		while (end > start && isWhitespace(str.charAt(end - 1))) {
			end--;
		}
		return str.substring(start, end);
	}

	private static boolean isWhitespace(char c) {
		// c <= ' ' matches what String.trim strips, control characters included, and isSpaceChar
		// adds no-break spaces such as U+00A0 that Character.isWhitespace leaves out.
		return c <= ' ' || Character.isWhitespace(c) || Character.isSpaceChar(c);
	}

	/** The text of a string resource, read through the application context. */
	public static String getString(int resId) {
		return ProxyApplication.getContext().getString(resId);
	}

	/** The value itself, or the replacement when the value is empty. */
	public static String replaceEmpty(String value, String replacement) {
		return isEmpty(value) ? replacement : value;
	}

	/** URL-encodes in UTF-8; null gives "". */
	public static String encode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every JVM must support, so this branch is not expected; it would
			// return the text unencoded.
			return str;
		}
	}

	/** The text in bold, for a TextView. */
	public static CharSequence bold(String text) {
		if (text == null) {
			text = "";
		}
		SpannableString span = new SpannableString(text);
		// The span covers the whole text; for "" it is a zero-length span.
		span.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * Short form of a count: below 10000 the number itself, then in units of 万 (10^4) and 亿
	 * (10^8) with one decimal, a trailing ".0" dropped. 12345 gives "1.2万", 20000 gives "2万".
	 */
	public static String getNumberFormat(long count) {
		if (count < 10000L) {
			return String.valueOf(count);
		}
		// "0.#" with RoundingMode.DOWN truncates to one decimal and drops a trailing zero: 19999
		// gives 1.9999 and so "1.9万", and 99999999 gives "9999.9万" rather than rounding up to
		// "10000万".
		DecimalFormat df = new DecimalFormat("0.#");
		df.setRoundingMode(RoundingMode.DOWN);
		if (count < 100000000L) {
			return df.format(count / 10000.0d) + "万";
		}
		// From 10^8 on, e.g. 150000000 gives 1.5 and so "1.5亿".
		return df.format(count / 100000000.0d) + "亿";
	}

	/** Like and viewer counts, in the same short form as {@link #getNumberFormat(long)}. */
	public static String parseCount(long count) {
		return getNumberFormat(count);
	}

	/**
	 * Display length: a Chinese or other full-width character counts 2, anything else 1. Limits
	 * are kept in these units and shown halved, see {@link #getLenText(int)}.
	 */
	public static int getStringLength(String str) {
		if (str == null) {
			return 0;
		}
		// E.g. "ab中文" has 2 wide and 2 other characters, giving 2*2+2 = 6.
		return getChineseCharCount(str) * 2 + getEnglishCount(str);
	}

	/** A length from {@link #getStringLength(String)} in shown units (two per unit, rounded up). */
	public static String getLenText(int length) {
		// Adding 1 before the integer division rounds up: 6 gives "3", 7 gives "4".
		return String.valueOf((length + 1) / 2);
	}

	/** Number of Chinese (and other full-width) characters. */
	public static int getChineseCharCount(String str) {
		if (str == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			if (isWideChar(str.charAt(i))) {
				count++;
			}
		}
		return count;
	}

	/** Number of characters that are not counted by {@link #getChineseCharCount(String)}. */
	public static int getEnglishCount(String str) {
		if (str == null) {
			return 0;
		}
		// Counts chars, not code points, so each half of a surrogate pair counts 1 here.
		return str.length() - getChineseCharCount(str);
	}

	private static boolean isWideChar(char c) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		// && binds tighter than ||, so the U+2018 to U+201F range limits only the
		// GENERAL_PUNCTUATION block; every other listed block counts whole.
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| block == Character.UnicodeBlock.GENERAL_PUNCTUATION && c >= '\u2018' && c <= '\u201F';
	}

	/**
	 * Turns "\\uXXXX" escapes in the text into the characters they stand for; other text is kept.
	 * null gives null.
	 */
	public static String unicodeToUtf8(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			if (c == '\\' && i + 1 < str.length() && (str.charAt(i + 1) == 'u' || str.charAt(i + 1) == 'U')
					&& isHex(str, i + 2, i + 6)) {
				// The cast keeps one UTF-16 unit, so a character outside the BMP has to arrive as
				// two escapes, which are rebuilt in order as its surrogate pair.
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int from, int to) {
		// Keeps the substring and charAt calls inside the text when an escape is cut off at its
		// end.
		if (to > s.length()) {
			return false;
		}
		for (int i = from; i < to; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Joins topics such as "#a#", "#b#" into "a#b": the wrapper is taken off both ends of each
	 * item, empty items are left out, and the rest are joined with the separator. This is the form
	 * the upload record stores and later splits on '#'.
	 */
	public static String newJoin(Collection<String> items, String separator, String wrapper) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (String item : items) {
				String bare = unwrap(item, wrapper);
				if (isEmpty(bare)) {
					continue;
				}
				// The separator goes only between kept items, so skipped items leave no doubled
				// separators: "#a#", "##", "#b#" with "#" as both separator and wrapper give
				// "a#b".
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(bare);
			}
		}
		return sb.toString();
	}

	/** The topics of a publish for the statistics report, in the form of {@link #newJoin}. */
	public static String statisJoin(Collection<String> items, String separator, String wrapper) {
		return newJoin(items, separator, wrapper);
	}

	private static String unwrap(String item, String wrapper) {
		if (item == null) {
			return null;
		}
		String s = item.trim();
		if (isNotEmpty(wrapper)) {
			// Loops so repeated wrappers go too: "##a##" becomes "a"; "##" is emptied by this
			// first loop and then skipped by newJoin.
			while (s.startsWith(wrapper)) {
				s = s.substring(wrapper.length());
			}
			while (s.endsWith(wrapper) && s.length() > 0) {
				s = s.substring(0, s.length() - wrapper.length());
			}
		}
		// Trims again so spaces just inside the wrapper are removed, e.g. "# a #" gives "a".
		return s.trim();
	}

	/** A new random id, e.g. for a request. */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
