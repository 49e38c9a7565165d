/*
 * Scans a text stream line by line and calls addUser on the summary for each line beginning with
 * "Change ". The user is the run of non-space characters just before the first "@". The date is
 * the first date-time match found after that "@", or the current time if there is none. Reading
 * stops at the end of the stream or once isNotDone() is false.
 */
package com.torrotix.vcsdriver3.perforce;

import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.Date;

import org.apache.regexp.RE;

/**
 * Reads Perforce change output and fills the ChangeLogSummary with the users found in it.
 */
public final class PerforceUsersSummaryFormatter
    extends ChangeLogXmlFormatter {

    public PerforceUsersSummaryFormatter(InputStream source, ChangeLogSummary summary) {
        super(source, summary);
    }
    
    
    /**
     * Synchronized so that the notifyAll in the finally block runs while this object's monitor is
     * held, as Java requires.
     */
    @Override
    protected synchronized void doFormat() {
        BufferedReader in = null;
        try {
                // Set up the reader.
            in = getReaderForStream(getSource());
            String line = in.readLine();
            
            while(line != null && isNotDone()) {
                if (line != null && line.startsWith("Change ")) {
                    String changeSetUser = null;
                    Date changeSetDate = null;

                    RE dateRE = new RE("(\\d+)/(\\d+)/(\\d+) (\\d+):(\\d+):(\\d+)");
                    RE userRE = new RE("(\\S+)@");
                    
                    if (userRE.match(line)) {
                        changeSetUser = userRE.getParen(1);
                        
                        if (dateRE.match(line, userRE.getParenEnd(0))) {
                            changeSetDate = PerforceCommand.PERFORCE_DATE.parse(dateRE.getParen(0));
                        }
                        if (changeSetDate == null) {
                            changeSetDate = new Date();
                        }

                        getSummary().addUser(changeSetUser, changeSetDate);
                    }
                }
                line = in.readLine();
            }
            in.close();
        } catch(Throwable t) {
            // Catch any and all problems that may arise.
            setFormattingThrowable(t);
        } finally {
            // Placed in finally so that waiting threads wake even after a Throwable has been
            // caught and stored with setFormattingThrowable.
            setDone(true);
            notifyAll();
        }
    }
}
