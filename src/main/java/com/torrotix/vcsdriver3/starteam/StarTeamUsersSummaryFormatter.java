package com.torrotix.vcsdriver3.starteam;

import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.Date;

/**
 * This formatter is used to post process the output from the StarTeam users
 * command, which is in the form of record header information. This formatter
 * extracts the date and user information of each record and adds them to
 * the summary.
 */
public final class StarTeamUsersSummaryFormatter extends ChangeLogXmlFormatter {

    
    /**
     * Delimiter for each change entry in the stream of output. 
     */ 
    private static final String REVISION_DELIMITER = "--------------------"; 
 
    
    /**
     * Output token for date.
     */
    private static final String DATE_TOKEN = "Date:";
    
    
    /**
     * Output token for user name.
     */
    private static final String USER_TOKEN = "User:";


    /**
     * Constructor.
     * @param source this is the stream of revision transactions obtained
     *               by executing the StarTeam users command.
     * @param summary the command's summary object which gets populated
     *                as summary information is accumulated.
     */
    public StarTeamUsersSummaryFormatter(InputStream source, ChangeLogSummary summary) {
        super(source, summary);
    }


    /**
     * @see com.torrotix.vcsdriver3.ChangeLogXmlFormatter#doFormat()
     */
    @Override
    protected synchronized void doFormat() {
        // The method is synchronized so that notifyAll in the finally block can wake threads
        // waiting on this formatter.
        BufferedReader in = null;
        
        try    {
            in = getReaderForStream(getSource());
            
            Date date = null;
            String user = null;
            
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // This stops reading as soon as the formatter is marked done, even with lines
                // left.
                if (!isNotDone()) {
                    // we are done...regardless of the state of the reader...
                    break;
                }
                
                // A delimiter commits the record read since the previous one. The leading
                // delimiter finds both fields null and adds nothing. Lines after the last
                // delimiter are never added.
                if (line.startsWith(REVISION_DELIMITER)) {
                    if ((date != null) && (user != null)) {
                        getSummary().addUser(user, date);
                    }
                    
                    user = null;
                    date = null;
                    continue;
                }
                
                if (line.startsWith(DATE_TOKEN)) {
                    String dateStr = line.substring(DATE_TOKEN.length()).trim();
                    
                    try {
                        date = new Date(Long.parseLong(dateStr));
                    }
                    catch (Exception e) {
                        // An unparseable date becomes epoch 0. The record is still added if a user
                        // line follows.
                        date = new Date(0);
                    }
                }
                else if (line.startsWith(USER_TOKEN)) {
                    // An empty name gives "" rather than null, so such a record is still added.
                    user = line.substring(USER_TOKEN.length()).trim();
                }
            }
            
            in.close();
        }
        catch (Throwable t) {
            // Errors are recorded rather than thrown. The reader is not closed on this path.
            setFormattingThrowable(t);
        }
        finally {
            // This runs on failure too, so waiters are always released.
            setDone(true);
            notifyAll();
        }
    }
}
