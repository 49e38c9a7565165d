package com.torrotix.commons.util;

import java.util.regex.Pattern;

/**
 * Turns a wildcard (<code>*</code> any characters, <code>?</code> one character)
 * into a pattern that matches a whole string.
 */
public final class WildcardToRegex {

    public static Pattern convert(String wildcard) {
        StringBuilder regex = new StringBuilder();
        for (char c : wildcard.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            }
            else if (c == '?') {
                regex.append('.');
            }
            else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString());
    }

    private WildcardToRegex() {
    }
}
