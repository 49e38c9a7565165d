package com.torrotix.vcsdriver3.cvsdriver;

import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Implementation of 
 *  ChangeLogXmlFormatter that produces a ChangeLogSummary.
 */
public final class CvsUsersSummaryFormatter 
    extends ChangeLogXmlFormatter {

    //**********************************************************************************************
    // CLASS
    //**********************************************************************************************
    private static final SynchronizedDateFormat CVS_DATE =
        SynchronizedDateFormat.getInstance("yyyy/MM/dd HH:mm:ss");
    
    /**
     * Expected line shape: "date: 2004/01/02 03:04:05;  author: Bob;  state: Exp;". Each token's
     * prefix is stripped by its length, giving the date "2004/01/02 03:04:05" and the user "bob".
     */
    private static final String DATE_TOKEN = "date:";
    private static final String AUTHOR_TOKEN = "author:";
    
    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************
    
    /** Reader to the changelog data */
    private BufferedReader in;
    
    private SynchronizedDateFormat dateFormat = null;
    
    /**
     * Constructor
     * @param   source          the cvs log output to read
     * @param   summary         the summary to add users to
     * @param   dateFormatStr   date format of the log entries, or null/empty for the default cvs format
     */
    public CvsUsersSummaryFormatter(
            InputStream source, 
            ChangeLogSummary summary, 
            String dateFormatStr) {
        
        super(source, summary);
        // An empty format string falls back to CVS_DATE, the same as null.
        if (dateFormatStr != null && dateFormatStr.length() > 0) {
            dateFormat = SynchronizedDateFormat.getInstance(dateFormatStr);
        } else {
            dateFormat = CVS_DATE;
        }
    }
    
    
    /**
     * @see
     *  ChangeLogXmlFormatter#doFormat()
     */
    protected synchronized void doFormat() {
        
        // The method is synchronized because the finally block calls notifyAll. That call needs
        // this object's monitor, and without it throws IllegalMonitorStateException.
        try {
        
        // setup reader
        in = getReaderForStream(getSource());
        
        String line = null;
        
        // Reading ends at end of stream or once isNotDone is false, whichever comes first.
        while ((line = in.readLine()) != null
                && isNotDone()) {

            // only revision lines carry date and author
            if (line.startsWith(DATE_TOKEN)) {
                
                Date date = null;
                String user = null;
                boolean addUser = false;
                
                StringTokenizer tokenizer = new StringTokenizer(line, ";");
                
                // Only the first two ';' tokens are read, and anything after the author is
                // ignored. A date line with no ';' makes the second nextToken throw, which ends
                // the whole parse through the outer catch.
                String dateToken = tokenizer.nextToken();
                try {
                    // A date that cannot be parsed leaves date null, so only this line is skipped
                    // and the rest of the log is still read.
                    date = dateFormat.parse(dateToken.trim().substring(DATE_TOKEN.length()).trim());
                }
                catch (Exception e) {
                    // no op
                }
                
                String userToken = tokenizer.nextToken();
                // Lowercasing means "Bob" and "bob" are passed to addUser as the same name.
                user = userToken.trim().substring(AUTHOR_TOKEN.length()).trim().toLowerCase();
                
                if (user != null) {
                    addUser = true;
                }
                
                // only add the user if the date could be parsed
                if (date == null) {
                    addUser = false;
                }
                
                if (addUser) {
                    getSummary().addUser(user, date);
                }                
            }
        }
        
        
        }
        catch (Throwable t) {
            // Any failure, including NoSuchElementException from the tokenizer, is stored rather
            // than rethrown.
            setFormattingThrowable(t);
        }
        finally {
            // set done so waiting threads leave waiting
            setDone(true);
            // This runs on success and failure alike, so waiting threads are always released.
            notifyAll();
        }
    }
}
