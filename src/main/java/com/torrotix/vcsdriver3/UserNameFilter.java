/*
 * Holds wildcard patterns, each trimmed and converted to a regular expression, and reports whether
 * a user name fully matches any of them; the two constructors build the same list, one from an
 * array and one from a list.
 */
package com.torrotix.vcsdriver3;

import com.torrotix.commons.util.WildcardToRegex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserNameFilter {

    /**
     * Stays empty when the constructor gets null, and isAMatch then returns false for every input.
     */
    List<Pattern> filterList = new ArrayList<Pattern>();

    public UserNameFilter(String[] filterArray) {
        if (filterArray != null) {
            for (String element : filterArray) {
                Pattern pattern = WildcardToRegex.convert(element.trim());
                this.filterList.add(pattern);
            }
        }
    }

    public UserNameFilter(List<String> filters) {
        if (filters != null) {
            for (String filter : filters) {
                Pattern pattern = WildcardToRegex.convert(filter.trim());
                this.filterList.add(pattern);
            }
        }
    }

    /**
     * Uses matches(), so the whole name must fit a pattern rather than just part of it; the loop
     * stops at the first hit, and null input returns false.
     */
    public boolean isAMatch(String input) {
        boolean result = false;
        if (input != null) {
            Iterator iterator = filterList.iterator();
            while (iterator.hasNext()) {
                Pattern rule = (Pattern) iterator.next();
                Matcher stringMatcher = rule.matcher(input);
                if (stringMatcher.matches()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
