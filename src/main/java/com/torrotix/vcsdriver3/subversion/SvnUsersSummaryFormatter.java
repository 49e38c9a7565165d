/*
 * Reads plain-text log output line by line and, for each line that matches the revision header
 * pattern, records that change set's user and date in the shared summary. All the work happens in
 * doFormat. It stops early when another thread sets the done flag and stores any failure as the
 * formatting throwable. Whatever happens, it then marks itself done and wakes the threads waiting
 * on this object.
 */
package com.torrotix.vcsdriver3.subversion;

import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SvnUsersSummaryFormatter extends ChangeLogXmlFormatter
{
    ////////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////////

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss Z";

    /**
     * Matches a header of the form 'r<digits> | <user without spaces> | <date text> (...'. Group 2
     * is the user. Group 3 is the greedy run of non-'(' characters, backtracked to the last space
     * before the first '(', so it must fit DATE_PATTERN exactly.
     */
    private static final Pattern HEADER_PATTERN =
      Pattern.compile("^(r\\d+) \\| (\\S+) \\| ([^\\(]+) .*?$");

    ////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////////

    public SvnUsersSummaryFormatter(InputStream source, ChangeLogSummary summary)
    {
        super(source, summary);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Protected Methods
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * @see ChangeLogXmlFormatter#doFormat()
     */
    protected synchronized void doFormat()
    {
        // A fresh SimpleDateFormat per run, because that class keeps parse state and is not
        // thread-safe.
        DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);

        BufferedReader in = null;
        try
        {
            in = getReaderForStream(getSource());

            // The loop ends at end of input or as soon as the done flag is set; lines that are not
            // headers are skipped.
            for (String line = in.readLine();
                line != null && isNotDone();
                line = in.readLine())
            {
                Matcher header = HEADER_PATTERN.matcher(line);
                if (header.matches())
                {
                    String changeSetUser = header.group(2);
                    // If a header's date text does not parse, this throws, and the catch below
                    // ends the whole scan rather than skipping that one line.
                    Date changeSetDate = dateFormat.parse(header.group(3));

                    getSummary().addUser(changeSetUser, changeSetDate);
                }
            }

            in.close();
        }
        catch (Throwable t)
        {
            setFormattingThrowable(t);
        }
        finally
        {
            // Set even after a failure, so callers waiting for completion always wake; notifyAll
            // needs the monitor, which the synchronized method holds.
            setDone(true);
            notifyAll();
        }
    }

}
