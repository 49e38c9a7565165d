/*
 * Reads a Harvest log file named hsv.log from the command's work directory and adds to the
 * ChangeLogSummary each user whose change falls inside the command's date range. doFormat walks
 * the file as a small state machine: a line of dashes marks the line before it as a column header,
 * the "modifier" and "modified" columns are located in that header, and each later non-blank line
 * is read as a row until a blank line ends the table. Rows are split on runs of five spaces and
 * the date column is parsed with the command's revision date format. No XML is written; the
 * summary is the only output, and any failure is stored before the formatter is marked done.
 */
package com.torrotix.vcsdriver3.harvest;

import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A formatter that collects the users found in Harvest log output into a summary.
 */
public final class HarvestUsersSummaryFormatter extends ChangeLogXmlFormatter {
    // Class Member Variables ===================================================
    
    private final static String REVISION_START_DELIMITER = "--------------";
    /**
     * Fields are the trimmed text between matches of exactly five spaces; text after the last
     * five-space run is never taken, so a column that is to be read must be followed by a
     * separator.
     */
    private final static Pattern SEPARATOR_PATTERN = Pattern.compile("(     )");

    // Attributes ===============================================================

    /**
     * The command whose results will be formatted.
     */
    private HarvestGetUsersCommand command;

    // Constructors =============================================================
    
    /**
     * Parameterized Constructor.
     * @param command {@link #command}.
     * @param summary the summary the users are added to.
     */
    public HarvestUsersSummaryFormatter(
        HarvestGetUsersCommand command,
        ChangeLogSummary summary) {
        
        // No source stream is given to the base class; input comes from the log file opened in
        // doFormat.
        super(null, summary);

        this.command = command;
    }
    
    // Public Methods ===========================================================

    /**
     * This is where the work of the formatter happens.
     */
    @Override
    protected synchronized void doFormat() {
        BufferedReader in = null;
        File logFile = null;
        InputStream source = null;

        // A fresh format built from the command's stored pattern, or null when none was set; with
        // null, parsing the first complete row throws and the throwable is stored through
        // setFormattingThrowable.
        SimpleDateFormat harvestDateFormat = command.getRevisionDateFormat();

        try {
            // Without a work directory the file is looked up in the current directory. A missing
            // file throws FileNotFoundException, which is stored like any other failure.
            logFile = new File(command.getWorkDir() != null ? command.getWorkDir().getPathFile() : new File("."), "hsv.log");
            source = new FileInputStream(logFile);
            in = getReaderForStream(source);
            
            Date startDate = command.getStartDate();
            Date endDate = command.getEndDate();
            // With no end date, the range runs up to the moment of formatting.
            if (endDate == null) {
                endDate = new Date();
            }

            // Both bounds go through getLocalDate with the command's time zone before any row is
            // compared.
            endDate = getLocalDate(endDate, command.getTimeZone());
            if (startDate == null) {
                // Default to one year after the epoch
                startDate = new Date(31536000000L);
            }

            startDate = getLocalDate(startDate, command.getTimeZone());
            
            boolean isReadingChanges = false;
            String previousLine = null;
            // userIndex and dateIndex are 1-based column positions; 0 means the header had no such
            // column, and since count starts at 1 for the first field, 0 never matches.
            int userIndex = 0;
            int dateIndex = 0;

            // isNotDone lets the read stop early once the formatter has been marked done.
            for (String line = in.readLine(); line != null && isNotDone(); line = in.readLine()) {
                // Get rid of empty lines if we are processing the changes
                if (isReadingChanges && line.trim().length() > 0) {

                    Matcher matcher = SEPARATOR_PATTERN.matcher(line);
                    int index = 0;
                    int count = 0;
                    boolean isCompleteChange = false;
                    String user = null;
                    String date = null;
                    // Example: with userIndex 2 and dateIndex 3, the row "a.c     user1     <date>
                    // x" yields "a.c", "user1" and "<date>"; the third field completes the change
                    // and the loop stops without reading "x".
                    while (matcher.find() && !isCompleteChange) {
                        String value = line.substring(index, matcher.start()).trim();
                        index = matcher.end();
                        if ((++count) == userIndex) {
                            user = value;
                        }
                        else if (count == dateIndex) {
                            date = value;
                            isCompleteChange = true;
                        }
                    }

                    // A row whose date column is never reached, such as a short row, adds nothing.
                    if (isCompleteChange) {
                        Date changeDate = harvestDateFormat.parse(date);
                        // Both bounds are exclusive: a change stamped exactly at startDate or
                        // endDate is left out.
                        if (endDate.after(changeDate)
                            && startDate.before(changeDate)) {
                            
                            getSummary().addUser(user, changeDate);
                        }
                    }
                }
                else if (line.startsWith(REVISION_START_DELIMITER)) {
                    // The dash line opens a table; the non-blank line just before it is taken as
                    // the header.
                    isReadingChanges = true;
                    // A dash line with no remembered line since the last blank line cannot name
                    // columns, so the whole read fails here.
                    if (previousLine == null) {
                        throw new IllegalStateException("Did not find column names!");
                    }
                    
                    Matcher matcher = SEPARATOR_PATTERN.matcher(previousLine);
                    int index = 0;
                    int count = 0;
                    while (matcher.find()) {
                        String value = previousLine.substring(index, matcher.start()).trim();
                        index = matcher.end();
                        
                        ++count;
                        // Column names match case-insensitively after trimming; if a name appears
                        // twice, the later column wins.
                        if (value.trim().toLowerCase().equals("modifier")) {
                            userIndex = count;
                        }
                        else if (value.trim().toLowerCase().equals("modified")) {
                            dateIndex = count;
                        }
                    }
                }
                else if (line.trim().length() == 0) {
                    // A blank line closes the table and forgets the header, so the next table
                    // needs its own header and dash line.
                    isReadingChanges = false;
                    previousLine = null;
                }
                else {
                    // Outside a table, each non-blank line is remembered as the possible header
                    // for a following dash line.
                    previousLine = line;
                }
            } // for all lines in log
            
            in.close();
            source.close();
        } catch (Throwable t) {
            // Save off the throwable for later.
            setFormattingThrowable(t);
        } finally {
            // Setup notifyAll() fairly quick.
            setDone(true);
            // Done is set and waiters are woken in finally, so threads waiting on this formatter's
            // monitor are released whether the read succeeded or failed; the method is
            // synchronized, which notifyAll requires.
            notifyAll();
        }
    }

    /**
     * Returns remoteDate itself when the default zone equals remoteTimezone. Otherwise it sets the
     * date on a calendar in remoteTimezone, copies that calendar's epoch milliseconds into a
     * calendar in the default zone, and returns a new Date from it.
     */
    private Date getLocalDate(
        Date remoteDate,
        TimeZone remoteTimezone) {

        Date result = remoteDate;

        TimeZone localTimezone = Calendar.getInstance().getTimeZone();
        if (!localTimezone.equals(remoteTimezone)) {
            // Move remote date to local time.
            Calendar remote = Calendar.getInstance(remoteTimezone);
            remote.setTime(remoteDate);
            Calendar local = Calendar.getInstance();
            local.setTimeInMillis(remote.getTimeInMillis());
            result = local.getTime();
        }

        return result;
    }
}
