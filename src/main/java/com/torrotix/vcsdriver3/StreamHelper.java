/*
 * Wraps raw byte streams in buffered character streams: the writer always encodes as UTF-8, while
 * the reader decodes with the platform default charset.
 */
package com.torrotix.vcsdriver3;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class StreamHelper {

    /**
     * UTF-8 is a charset every Java platform must support, so the empty catch is not expected to
     * run and the result is not null in practice.
     */
    public Writer getWriterForStream(OutputStream out) {
        Writer result = null;
        try {
            result = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        }
        catch (UnsupportedEncodingException impossible) {}
        return result;
    }

    public BufferedReader getBufferedReaderForStream(InputStream in) {
        return new BufferedReader(new InputStreamReader(in));
    }
}
