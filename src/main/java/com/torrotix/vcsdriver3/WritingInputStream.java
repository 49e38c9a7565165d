package com.torrotix.vcsdriver3;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An input stream that copies every byte read from its source to a sink, for example the raw
 * output of a tool to a log while a formatter parses it.
 */
public class WritingInputStream
extends FilterInputStream {

    private final OutputStream sink;

    /**
     * Constructor.
     * @param source The stream to read.
     * @param sink The stream that receives a copy of what is read.
     */
    public WritingInputStream(InputStream source, OutputStream sink) {
        super(source);
        this.sink = sink;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read()
    throws IOException {
        int result = super.read();
        if (result == -1) {
            this.sink.flush();
        }
        else {
            this.sink.write(result);
        }
        return result;
    }// read()


    /**
     * {@inheritDoc}
     */
    @Override
    public int read(byte[] buffer, int offset, int length)
    throws IOException {
        int result = super.read(buffer, offset, length);
        if (result == -1) {
            this.sink.flush();
        }
        else {
            this.sink.write(buffer, offset, result);
        }
        return result;
    }// read()


    /**
     * Mark and reset are not supported, as they would copy bytes twice.
     */
    @Override
    public boolean markSupported() {
        return false;
    }// markSupported()


    /**
     * Closes the source and flushes the sink; the sink is left open.
     */
    @Override
    public void close()
    throws IOException {
        try {
            super.close();
        }
        finally {
            this.sink.flush();
        }
    }// close()
}
