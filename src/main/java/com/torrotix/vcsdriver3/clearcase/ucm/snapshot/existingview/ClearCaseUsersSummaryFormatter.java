/*
 * Reads text lines from the source stream and, for each line holding both a "User:" and a "Date:"
 * marker, adds the user and the parsed date to the ChangeLogSummary. doFormat runs under the
 * object's monitor and stops at end of input or once isNotDone turns false. Its finally block
 * marks the formatter done, closes the source and calls notifyAll, so threads waiting on this
 * object wake whether reading succeeded or failed. Any Throwable thrown during reading is stored
 * through setFormattingThrowable.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.snapshot.existingview;

import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Formatter to generate a users summary from ClearCase output.
 *
 */
public final class ClearCaseUsersSummaryFormatter extends ChangeLogXmlFormatter {
    /** Logger */
    private static final Logger log = 
        Logger.getLogger(ClearCaseUsersSummaryFormatter.class);

    /** Date format pattern */
    private static final SynchronizedDateFormat CC_DATE = SynchronizedDateFormat.getInstance("yyyyMMdd.HHmmss");
    
    /** Date token */
    private static final String DATE_TOKEN = "Date:";
    
    /** User token */
    private static final String USER_TOKEN = "User:";
    
    /**
     * Constructor.
     * @param source the source stream to read.
     * @param summary the {@link ChangeLogSummary} to populate.
     */
    public ClearCaseUsersSummaryFormatter(InputStream source, ChangeLogSummary summary) {
        super(source, summary);
    }
    
    /**
     * @see com.torrotix.vcsdriver3.ChangeLogXmlFormatter#doFormat()
     */
    protected synchronized void doFormat() {
        try {
            BufferedReader in = getReaderForStream(getSource());
            String line = null;
            String user = null;
            Date date = null;
            // isNotDone is checked after each read, so a done flag set during formatting stops
            // processing at the next line.
            while (((line = in.readLine()) != null) && isNotDone()) {
                if ((line.indexOf(DATE_TOKEN) != -1) && (line.indexOf(USER_TOKEN) != -1)) {
                    try {
                        // The user is the text between the end of "User:" and the start of
                        // "Date:", trimmed and lower-cased, so "User: Admin Date: ..." gives
                        // "admin". User must come before Date on the line; otherwise substring
                        // throws StringIndexOutOfBoundsException, which the outer catch records,
                        // ending the read.
                        user = line.substring(line.indexOf(USER_TOKEN) + USER_TOKEN.length(), line
                                .indexOf(DATE_TOKEN)).trim().toLowerCase();
                        // Everything after "Date:" is trimmed and parsed with the pattern
                        // yyyyMMdd.HHmmss: eight date digits, a dot, then six time digits.
                        date = CC_DATE.parse(line.substring(line.indexOf(DATE_TOKEN) + DATE_TOKEN
                                .length()).trim());
                        getSummary().addUser(user, date);
                    }
                    catch (ParseException pe) {
                        // A bad date skips only this line; the user is not added and reading goes
                        // on.
                        log.error("Cannot parse line: " + line);
                    }
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            setFormattingThrowable(t);
        }
        finally {
            setDone(true);
            try {
                // A failure to close is ignored so that notifyAll still runs.
                getSource().close();
            }
            catch (IOException ioe) {
            }
            // Calling notifyAll requires holding the monitor, which the synchronized method
            // provides.
            notifyAll();
        }
    }
}
