/*
 * Reads the get-users output line by line and records into the ChangeLogSummary each author whose
 * entry date falls inside the command's range. Only lines beginning with "date:" are examined, and
 * each is split on semicolons into a date token and an author token. doFormat runs under the
 * object's monitor and, however it ends, marks the formatter done and wakes any thread waiting on
 * it.
 */
package com.torrotix.vcsdriver3.integrity;

import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class IntegrityUsersSummaryFormatter extends ChangeLogXmlFormatter {
    private static final Logger log = Logger.getLogger(IntegrityUsersSummaryFormatter.class);

    private static final String INTEGRITY_DATE_STRING = "MMM dd, yyyy - hh:mm a";

    private static final String DATE_TAG = "date:";

    private static final String AUTHOR_TAG = "author:";

    private IntegrityGetUsersCommand command;

    private SynchronizedDateFormat dateFormat = null;

    public IntegrityUsersSummaryFormatter(InputStream source,
                                          IntegrityGetUsersCommand command,
                                          ChangeLogSummary summary,
                                          String dateFormat) {
        super(source, summary);
        this.command = command;

        // A null, empty or whitespace-only pattern falls back to INTEGRITY_DATE_STRING, so the
        // default applies whenever no usable pattern is passed.
        if (dateFormat == null || dateFormat.trim().length() == 0) {
            this.dateFormat = SynchronizedDateFormat.getInstance(INTEGRITY_DATE_STRING);
        }
        else {
            this.dateFormat = SynchronizedDateFormat.getInstance(dateFormat);
        }
    }

    @Override
    protected synchronized void doFormat() {
        try {
            BufferedReader in = getReaderForStream(getSource());
            String line = null;
            // Stops at end of input or once isNotDone turns false, whichever comes first.
            while ((line = in.readLine()) != null && isNotDone()) {
                if (line.startsWith(DATE_TAG)) {
                    Date date = null;
                    String user = null;
                    // the date token comes first, the author token follows it
                    StringTokenizer tokenizer = new StringTokenizer(line, ";");
                    String dateToken = tokenizer.nextToken();
                    try {
                        // A token that fails to parse is logged and leaves date null. That line is
                        // then skipped rather than ending the loop.
                        date = dateFormat.parse(dateToken.trim().substring(DATE_TAG.length()).trim());
                    }
                    catch (Exception e) {
                        log.error(e);
                    }

                    Date startDate = command.getStartDate();
                    Date endDate = command.getEndDate();
                    if (date != null) {
                        if (date.after(startDate) && date.before(endDate)) {
                            String userToken = tokenizer.nextToken();
                            // The author prefix is dropped and the rest lowercased, so "author: QA
                            // " becomes "qa" and names that differ only in case count as one user.
                            user = userToken.trim().substring(AUTHOR_TAG.length()).trim().toLowerCase();
                            if (user != null) {
                                getSummary().addUser(user, date);
                            }
                        }
                    }
                }

            }
        }
        catch (Throwable t) {
            // Any other exception, such as a line with no author token after the semicolon, ends
            // the loop. It is kept for the caller instead of being thrown.
            setFormattingThrowable(t);
        }
        finally {
            setDone(true);
            // notifyAll needs the monitor, which the synchronized method holds. It wakes threads
            // waiting for formatting to finish.
            notifyAll();
        }
    }
}
