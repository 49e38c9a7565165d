package com.torrotix.commons.logfile;

import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Makes the log file for a path: gzip-compressed when its name ends in .gz,
 * else plain text.
 */
public final class LogFileFactory {

    public static ILogFile getInstance(File file) {
        if (file.getName().endsWith(".gz")) {
            return new AbstractLogFile(file) {
                protected InputStream decode(InputStream in)
                throws IOException {
                    return new GZIPInputStream(in);
                }
                protected OutputStream encode(OutputStream out)
                throws IOException {
                    return new GZIPOutputStream(out);
                }
            };
        }
        return new AbstractLogFile(file) {
            protected InputStream decode(InputStream in) {
                return in;
            }
            protected OutputStream encode(OutputStream out) {
                return out;
            }
        };
    }

    private LogFileFactory() {
    }
}
