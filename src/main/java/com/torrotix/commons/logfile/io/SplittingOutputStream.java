package com.torrotix.commons.logfile.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything to two streams.
 */
public class SplittingOutputStream extends OutputStream {

    private final OutputStream first;

    private final OutputStream second;

    public SplittingOutputStream(OutputStream first, OutputStream second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void write(int b)
    throws IOException {
        first.write(b);
        second.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len)
    throws IOException {
        first.write(b, off, len);
        second.write(b, off, len);
    }

    @Override
    public void flush()
    throws IOException {
        first.flush();
        second.flush();
    }

    @Override
    public void close()
    throws IOException {
        try {
            first.close();
        }
        finally {
            second.close();
        }
    }
}
