/*
 * Scans the same change set log format as the changelog formatter but writes no XML: for each
 * block closed by a separator line, it passes that block's author and date to the summary's
 * addUser. The scan stops at end of input or once isNotDone turns false. Failures are recorded
 * with setFormattingThrowable, and setDone and notifyAll then wake waiting threads.
 */
package com.torrotix.vcsdriver3.mercurial;

import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MercurialUsersSummaryFormatter extends ChangeLogXmlFormatter {
        
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm Z";

    /**
     * Shared and not thread-safe, so each parse locks it; a date that does not fit the pattern
     * throws, which ends the scan and is recorded as the formatting error.
     */
    private static final SimpleDateFormat DATE_FORMAT =
        new SimpleDateFormat(DATE_PATTERN);            
    private static final String AUTHOR = "author:";
    private static final String DATE = "date:";
    private static final String END_CHANGE_SET = "=============";   

    /**
     * One block's author and date; if a key repeats within a block, the last value is kept.
     */
    public static class User {
        String username;
        Date lastSeen;
    }
    
    public MercurialUsersSummaryFormatter(InputStream source,
        ChangeLogSummary summary) {
        super(source, summary);
    }
    
    protected synchronized void doFormat() {

        BufferedReader in = null;
        
        try {
            in = getReaderForStream(getSource());
                        
            String line = in.readLine();            
            User currentUser = new User();
            
            // isNotDone is checked before each line, so another thread marking this formatter done
            // stops the scan between lines.
            while (line != null && isNotDone()) {
                if (line.startsWith(AUTHOR)) {
                    currentUser.username = getLineValue(line, AUTHOR);
                }
                else if (line.startsWith(DATE)) {                    
                    String dateStr = getLineValue(line, DATE); 
                    if (dateStr != null && dateStr.length() > 0) {
                        synchronized (DATE_FORMAT) {
                            currentUser.lastSeen = DATE_FORMAT.parse(dateStr);
                        }
                    }
                }
                else if (line.startsWith(END_CHANGE_SET)) {
                    // Author and date are passed even when the block lacks them, so addUser may
                    // receive null; a trailing block with no separator is never added.
                    getSummary().addUser(currentUser.username, currentUser.lastSeen);             
                    currentUser = new User();                    
                }                
                
                line = in.readLine();
            }
            
            in.close();
        }
        catch (Throwable t) {
            setFormattingThrowable(t);
        }
        finally {
            setDone(true);
            notifyAll();
        }
    }
    
    public String getLineValue(String line, String key) {
        String result = null;
        String valueStr = line.substring(key.length());
        if (valueStr != null && valueStr.length() > 0) {
            result = valueStr.trim();
        }
        
        return result;
    }
}
