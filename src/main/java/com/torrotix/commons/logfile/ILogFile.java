package com.torrotix.commons.logfile;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A log file that a command writes and that is read by ranges of lines.
 */
public interface ILogFile {

    /**
     * @return the stream that writes to the log
     */
    OutputStream getOutputStream()
    throws IOException;

    /**
     * @return the lines from min (inclusive) to max (exclusive), counted from 0,
     *         each ended by a new line
     */
    String getLines(long min, long max)
    throws IOException;

    /**
     * @return the number of lines in the log
     */
    long getLineCount()
    throws IOException;

    void close()
    throws IOException;
}
