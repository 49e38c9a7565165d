package com.torrotix.commons.util;

/**
 * String helpers.
 */
public final class StringUtil {

    /**
     * @return the string forms of the items, separated by the separator
     */
    public static String join(Object[] items, String separator) {
        StringBuilder result = new StringBuilder();
        for (Object item : items) {
            if (result.length() > 0) {
                result.append(separator);
            }
            result.append(item);
        }
        return result.toString();
    }

    private StringUtil() {
    }
}
