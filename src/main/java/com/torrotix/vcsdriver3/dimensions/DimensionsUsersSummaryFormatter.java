/*
 * Parses a plain-text listing into per-user change dates on the summary. doFormat skips lines
 * until one starts with HEADER_TOKEN, then skips Special:, indented and blank lines until the
 * first other line ends the header. After that, each indented line yields a user name (its first
 * word) and a date passed to addUser, while non-indented lines are read as path lines. The whole
 * pass runs under this object's lock and always ends, in finally, by marking the formatter done
 * and notifying waiters.
 */
package com.torrotix.vcsdriver3.dimensions;

import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.Date;

import org.apache.regexp.RE;

public class DimensionsUsersSummaryFormatter 
    extends ChangeLogXmlFormatter {
    
    private static final SynchronizedDateFormat DIMENSIONS_DATE = 
        SynchronizedDateFormat.getInstance("dd-MMM-yyyy hh:mm:ss");
    public static final String ITEMS_TOKEN = "ITEMS";
    public static final String ITEM_COUNT_TOKEN = "Number of Items";
    public static final String HEADER_TOKEN = "Work Set Directory";
    public static final String FINISH_TOKEN = "Operation completed";
    public static final String SPECIAL_TOKEN = "Special:";
    

    public DimensionsUsersSummaryFormatter(InputStream source, ChangeLogSummary summary) {
        super(source, summary);
    }
    
    protected synchronized void doFormat() {
        BufferedReader in = null;
        try {
            in = this.getReaderForStream(this.getSource());
            
            String line = null;
            String fileName = null;
            String path = null;
            String dateStr = null;
            String username =  null;
            String status = null;
            // usernameExp matches leading whitespace plus the first token, so trimming its match
            // gives the first word of an indented line; indentedExp only tests that a line starts
            // with whitespace followed by a non-space character.
            RE usernameExp = new RE("^\\s+\\S+");
            RE indentedExp = new RE("^\\s+\\S");
            RE dateExp = new RE("\\d{1,2}-\\D{3}-\\d{4} \\d{1,2}:\\d{1,2}:\\d{1,2}");
            // headerTokenFound turns true once a line starts with HEADER_TOKEN, and headerDone
            // turns true on the first later line that is not Special:, indented or blank; neither
            // flag is set back after that.
            boolean headerDone = false;
            boolean headerTokenFound = false;
            while((line = in.readLine()) != null) {       
                if (!headerTokenFound) {
                    if (line.startsWith(HEADER_TOKEN)) {
                        headerTokenFound = true;
                    }
                    else {
                        headerTokenFound = false;
                    }
                }
                else if (!headerDone) {
                    if (line.startsWith(SPECIAL_TOKEN) || indentedExp.match(line) || line.trim().equals("")) {
                        headerDone = false;
                    }
                    else {
                        headerDone = true;
                    }
                }
                // The line that ends the header is handled in this same pass, while item-list and
                // item-count lines are skipped.
                if (headerDone && !line.trim().startsWith(ITEMS_TOKEN) &&!line.trim().startsWith(ITEM_COUNT_TOKEN)) {
                    if (indentedExp.match(line)) {
                        // The date is the first span matching the d-MMM-yyyy h:m:s shape anywhere
                        // on the line, and the user is the first word, so a line starting with
                        // spaces then user1 yields user1.
                        dateExp.match(line);
                        dateStr = dateExp.getParen(0).trim();
                        Date changeDate = DIMENSIONS_DATE.parse(dateStr);
                        usernameExp.match(line);
                        username = usernameExp.getParen(0).trim();  
                        this.getSummary().addUser(username, changeDate);
                    }    
                    else if (line.trim().equals("") || line.startsWith(FINISH_TOKEN)) {

                    }
                    else {
                        // A non-indented line is taken as a path line: the text before its last
                        // colon becomes path, and the following line is read and dropped, so the
                        // loop resumes two lines later; a line with no colon makes substring
                        // throw, which lands in the catch below.
                        int endColon = line.lastIndexOf(':');          		          		 
                        path = line.substring(0, endColon).trim();
                        line = in.readLine();
                    }
                }
            }
        }
        catch (Throwable t) {
            // Parse, index or read failures are recorded for the caller rather than thrown out of
            // doFormat.
            this.setFormattingThrowable(t);
        }
        finally {
            // Signalling in finally wakes waiters after success or failure; notifyAll needs the
            // lock that synchronized on doFormat provides.
            this.setDone(true);
            this.notifyAll();
        }
    }
}
