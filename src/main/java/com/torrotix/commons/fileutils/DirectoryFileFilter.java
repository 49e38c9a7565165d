package com.torrotix.commons.fileutils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Accepts the files under a base directory whose relative path matches an
 * include pattern (any file when there is none) and no exclude pattern.
 * Patterns use <code>**</code> for any folders, <code>*</code> and <code>?</code>
 * within one name; a pattern ending in / means everything under that folder.
 */
public class DirectoryFileFilter implements FileFilter {

    public static DirectoryFileFilter getFilter(File baseDir) {
        return new DirectoryFileFilter(baseDir);
    }

    private final File baseDir;

    private final List<Pattern> includes = new ArrayList<Pattern>();

    private final List<Pattern> excludes = new ArrayList<Pattern>();

    protected DirectoryFileFilter(File baseDir) {
        this.baseDir = baseDir;
    }

    public void addInclude(String pattern) {
        includes.add(toRegex(pattern));
    }

    public void addExclude(String pattern) {
        excludes.add(toRegex(pattern));
    }

    public boolean accept(File file) {
        String path = FileUtils.getRelativePath(baseDir, file);
        return (includes.isEmpty() || matchesAny(includes, path)) && !matchesAny(excludes, path);
    }

    private static boolean matchesAny(List<Pattern> patterns, String path) {
        for (Pattern pattern : patterns) {
            if (pattern.matcher(path).matches()) {
                return true;
            }
        }
        return false;
    }

    static Pattern toRegex(String pattern) {
        String glob = pattern.trim().replace('\\', '/');
        if (glob.endsWith("/")) {
            glob += "**";
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < glob.length(); i++) {
            char c = glob.charAt(i);
            if (glob.startsWith("**/", i)) {
                regex.append("(?:.*/)?");
                i += 2;
            }
            else if (glob.startsWith("**", i)) {
                regex.append(".*");
                i++;
            }
            else if (c == '*') {
                regex.append("[^/]*");
            }
            else if (c == '?') {
                regex.append("[^/]");
            }
            else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString());
    }
}
