package com.torrotix.commons.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Stream helpers.
 */
public final class IO {

    public static BufferedInputStream buffer(InputStream in) {
        return new BufferedInputStream(in);
    }

    public static BufferedOutputStream buffer(OutputStream out) {
        return new BufferedOutputStream(out);
    }

    public static DataInputStream data(InputStream in) {
        return new DataInputStream(in);
    }

    public static DataOutputStream data(OutputStream out) {
        return new DataOutputStream(out);
    }

    public static LineNumberReader number(Reader reader) {
        return new LineNumberReader(reader);
    }

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException e) {
                // nothing more to do
            }
        }
    }

    private IO() {
    }
}
