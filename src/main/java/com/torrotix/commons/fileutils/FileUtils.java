package com.torrotix.commons.fileutils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers.
 */
public final class FileUtils {

    /**
     * Makes sure the directory exists.
     * @throws IOException if it can not be created or is not a directory
     */
    public static void assertDirectory(File dir)
    throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Unable to create directory " + dir.getAbsolutePath());
        }
    }

    /**
     * Deletes a file, or a directory with all it holds.
     * @return whether nothing is left of it
     */
    public static boolean deleteFile(File file) {
        File[] children = file.isDirectory() && !isSymbolicLink(file) ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    static boolean isSymbolicLink(File file) {
        return Files.isSymbolicLink(file.toPath());
    }

    /**
     * @return the path with each separator turned into this platform's
     */
    public static String fixFileSeparator(String path) {
        return path == null ? null : path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /**
     * @return the files (not directories) under the base directory that the filter accepts
     */
    public static File[] getFilesRecursively(File baseDir, FileFilter filter) {
        List<File> result = new ArrayList<File>();
        collectFiles(baseDir, filter, result);
        return result.toArray(new File[result.size()]);
    }

    private static void collectFiles(File dir, FileFilter filter, List<File> result) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    collectFiles(child, filter, result);
                }
                else if (filter == null || filter.accept(child)) {
                    result.add(child);
                }
            }
        }
    }

    /**
     * @return the path of the file relative to the base directory, with / separators
     */
    public static String getRelativePath(File baseDir, File file) {
        return baseDir.getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath())
                .toString().replace(File.separatorChar, '/');
    }

    /**
     * @return the size of the file in the nearest unit, such as "1.5 KB"
     */
    public static String getNearestBytes(File file) {
        double size = file.length();
        String[] units = {"bytes", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + " " + units[0] : String.format("%.1f %s", size, units[unit]);
    }

    private FileUtils() {
    }
}
