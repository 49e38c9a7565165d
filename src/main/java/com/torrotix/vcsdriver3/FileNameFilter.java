package com.torrotix.vcsdriver3;

import com.torrotix.commons.util.WildcardToRegex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Matches file paths against a list of wildcard patterns (<code>*</code> and <code>?</code>).
 * A pattern must match the whole path.
 */
public class FileNameFilter {

    List<Pattern> filterList = new ArrayList<Pattern>();

    /**
     * Constructor.
     * @param filterArray The wildcard patterns, may be null.
     */
    public FileNameFilter(String[] filterArray) {
        if (filterArray != null) {
            for (String element : filterArray) {
                this.filterList.add(WildcardToRegex.convert(element.trim()));
            }
        }
    }

    /**
     * Constructor.
     * @param filters The wildcard patterns, may be null.
     */
    public FileNameFilter(List<String> filters) {
        if (filters != null) {
            for (String filter : filters) {
                this.filterList.add(WildcardToRegex.convert(filter.trim()));
            }
        }
    }

    /**
     * Check a file path against the patterns.
     * @param input A file path.
     * @return True if the path is not null and one of the patterns matches all of it.
     */
    public boolean isAMatch(String input) {
        boolean result = false;
        if (input != null) {
            for (Pattern rule : this.filterList) {
                if (rule.matcher(input).matches()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
