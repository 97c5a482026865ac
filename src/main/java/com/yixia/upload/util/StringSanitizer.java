package com.yixia.upload.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text checks and the cleaning of device values that go into upload requests and the upload log,
 * whose fields are separated by '|', '_', '&' and '='.
 */
public class StringSanitizer {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * The value trimmed, with every character other than ASCII letters, digits, '.' and '-'
     * replaced by '-', so it cannot split a field; null gives "".
     */
    public static String sanitize(String s) {
        if (s == null) {
            return "";
        }
        return s.trim().replaceAll("[^A-Za-z0-9.\\-]", "-");
    }

    /**
     * The leading version number of the value ("7.1.1-beta" gives "7.1.1"); null or a value that
     * does not start with a digit gives "".
     */
    public static String sanitizeVersion(String s) {
        if (s == null) {
            return "";
        }
        Matcher m = Pattern.compile("^[0-9]+(\\.[0-9]+)*").matcher(s.trim());
        return m.find() ? m.group() : "";
    }
}
