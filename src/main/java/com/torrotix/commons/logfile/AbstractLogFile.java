package com.torrotix.commons.logfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * A log file on disk; subclasses say how its bytes are encoded.
 */
public abstract class AbstractLogFile implements ILogFile {

    private final File file;

    private OutputStream out;

    protected AbstractLogFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    protected abstract InputStream decode(InputStream in)
    throws IOException;

    protected abstract OutputStream encode(OutputStream out)
    throws IOException;

    public synchronized OutputStream getOutputStream()
    throws IOException {
        if (out == null) {
            // shared by the command's streams: writes are serialized, close is idempotent
            final OutputStream encoded = encode(new FileOutputStream(file));
            out = new FilterOutputStream(encoded) {
                private boolean closed = false;
                @Override
                public synchronized void write(byte[] b, int off, int len)
                throws IOException {
                    encoded.write(b, off, len);
                }
                @Override
                public synchronized void write(int b)
                throws IOException {
                    encoded.write(b);
                }
                @Override
                public synchronized void close()
                throws IOException {
                    if (!closed) {
                        closed = true;
                        encoded.close();
                    }
                }
            };
        }
        return out;
    }

    public String getLines(long min, long max)
    throws IOException {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = openReader();
        try {
            String line;
            for (long i = 0; i < max && (line = reader.readLine()) != null; i++) {
                if (i >= min) {
                    result.append(line).append('\n');
                }
            }
        }
        finally {
            reader.close();
        }
        return result.toString();
    }

    public long getLineCount()
    throws IOException {
        long result = 0;
        BufferedReader reader = openReader();
        try {
            while (reader.readLine() != null) {
                result++;
            }
        }
        finally {
            reader.close();
        }
        return result;
    }

    public synchronized void close()
    throws IOException {
        if (out != null) {
            out.close();
        }
    }

    private BufferedReader openReader()
    throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return new BufferedReader(new InputStreamReader(decode(new FileInputStream(file))));
    }
}
