/*
 * Reads the user-history text from the source stream one line at a time and splits each "user |
 * timestamp" line into a user name and a UTC date. It records on the shared ChangeLogSummary each
 * user whose date falls inside the command's date range. The loop stops early once the formatter
 * is marked done. In every case it ends by marking itself done and waking threads that wait on
 * this object.
 */
package com.torrotix.vcsdriver3.tfs;

import com.torrotix.Range;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TfsUsersSummaryFormatter
extends ChangeLogXmlFormatter {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss 'Z'";
    /**
     * Group 1 is greedy, so the user is everything before the last " | " that is followed by a
     * non-pipe character, and group 2 is the timestamp text. Lines that don't match are skipped
     * without error.
     */
    private static final Pattern LINE_PATTERN = Pattern.compile("^(.+) \\| ([^|].+)$");

    private TfsGetUsersCommand command;

    public TfsUsersSummaryFormatter(InputStream source, TfsGetUsersCommand command, ChangeLogSummary summary) {
        super(source, summary);
        this.command = command;
    }

    @Override
    protected void doFormat() {
        try {
            BufferedReader in = getReaderForStream(getSource());
            try {
                DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                // The pattern matches the trailing Z only as quoted literal text, so the zone has
                // to be set here for the parsed instants to be read as UTC.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date startDate = command.getStartDate();
                Date endDate = command.getEndDate();
                // A missing end defaults to now and a missing start to the epoch, so a command
                // with no dates covers all history up to the moment of formatting.
                if (endDate == null) {
                    endDate = new Date();
                }
                if (startDate == null) {
                    startDate = new Date(0);
                }
                Range<Date> dateRange = Range.leftHalfOpen(startDate, endDate);
                for (String line = in.readLine(); ((line != null) && isNotDone()); line = in.readLine()) {
                    Matcher match = LINE_PATTERN.matcher(line);
                    if (match.matches()) {
                        String user = match.group (1);
                        // Drops any domain prefix, so "DOMAIN\builder" becomes "builder". Names
                        // without a backslash pass through unchanged.
                        int index = user.indexOf('\\');
                        if (index != -1) {
                            user = user.substring(index + 1);
                        }
                        String dateStr = match.group(2);
                        // A timestamp that doesn't parse throws ParseException, which the catch
                        // below records and which ends the whole pass.
                        Date date = dateFormat.parse(dateStr);
                        if (dateRange.contains(date)) {
                            getSummary().addUser(user, date);
                        }
                    }
                }
            }
            catch (Throwable t) {
                setFormattingThrowable(t);
                t.printStackTrace();
            }
            finally {
                try {
                    in.close();
                }
                catch (IOException ignored) {
                }
            }
        }
        finally {
            // Done is set and notifyAll is called under this object's lock, so callers blocked in
            // wait() on the formatter wake up even when formatting failed.
            synchronized (this) {
                setDone(true);
                notifyAll();
            }
        }
    }

}
