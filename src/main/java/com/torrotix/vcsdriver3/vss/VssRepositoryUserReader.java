/*
 * Scans raw VSS history line by line and adds each user, with the date and time on the same line,
 * to the shared change-log summary. A line counts only when it holds User:, Date: and Time:, and
 * user names are lowercased. The reader marks itself done and wakes waiters whether or not reading
 * fails.
 */
package com.torrotix.vcsdriver3.vss;

import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.Date;

/**
 * Read the unique users from a change log file
 * and add them to the ChangeLogSummary object.
 */
public final class VssRepositoryUserReader 
extends ChangeLogXmlFormatter {
    /*============================================================
     * CONSTRUCTORS
     *============================================================*/
    public VssRepositoryUserReader(InputStream source, ChangeLogSummary summary) {
        super(source, summary);
    }
    
    /*============================================================
     * BUSINESS METHODS
     *============================================================*/
     protected synchronized void doFormat() {
        String userToken = "User:";
        String dateToken = "Date:";
        String timeToken = "Time:";
        SynchronizedDateFormat dateFormat = 
            SynchronizedDateFormat.getInstance("MM/dd/yy hh:mma");

        try {
            BufferedReader in = getReaderForStream(getSource());
            
            String line = null;

            while((line = in.readLine()) != null) {
                // A line that fails to parse, or whose tokens appear out of order so that
                // substring throws, is skipped without ending the scan.
                try {
                    if((line.indexOf(userToken) != -1) && 
                            (line.indexOf(dateToken) != -1) &&
                            (line.indexOf(timeToken) != -1)) {
                        // Fields are cut by token position: the user runs from User: to Date:, the
                        // date from Date: to Time:, and the time to the line end, so "User:  Bob
                        // Date:" yields bob.
                        String userName = line.substring(line.indexOf(userToken) + userToken.length(), line.indexOf(dateToken)).trim().toLowerCase();
                        String dateStr = line.substring(line.indexOf(dateToken) + dateToken.length(), line.indexOf(timeToken)).trim();
                        String timeStr = line.substring(line.indexOf(timeToken) + timeToken.length()).trim();
                        
                        // The text parsed is the date, a space, then the time, matching MM/dd/yy
                        // hh:mma; unlike the changelog formatter, no 'm' is appended.
                        Date date = dateFormat.parse(dateStr + " " + timeStr);
                        
                        getSummary().addUser(userName, date);
                    }
                }
                catch(Exception ignored) {
                }
            }
        } 
        catch (Throwable t) {
            setFormattingThrowable(t);
        } finally {
            setDone(true);
            notifyAll();
        }
    }
}
