/*
 * Reads Perforce change descriptions line by line from a source stream and writes change log XML
 * to a sink, while filling a ChangeLogSummary with counts and the latest change. main turns
 * command line flags and positional arguments into a formatter and calls format. doFormat does the
 * parsing: it writes the log header and info block, then for each line starting with "Change "
 * reads the header, the comment lines up to "Affected files", and the "..." file lines. A change
 * set is written only when its user passes the user filter and at least one file passes the file
 * filter. Filters and the raw log sink must be set before format runs.
 */
package com.torrotix.vcsdriver3.perforce;

import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.FileNameFilter;
import com.torrotix.vcsdriver3.UserNameFilter;
import com.torrotix.vcsdriver3.WritingInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts Perforce change descriptions ("Change" header lines,
 * comment lines and "Affected files" lists) into change log XML.
 */
public final class PerforceChangelogXmlFormatter extends ChangeLogXmlFormatter {

    /** arg format for specifying date */
    public static final String DATE_ARG_PATTERN = "yyyy-MM-dd HH:mm:ss Z";

    // these are all used for handling Perforce output
    /** pattern used for converting Perforce date strings to Date objects */
    public static final String PERFORCE_DATE = "yyyy/MM/dd HH:mm:ss";
    public static final String PERFORCE_CHANGELOG_DATE = "yyyy/MM/dd:HH:mm:ss";
    public static final String ROOT_TOKEN = "Root:";
    public static final String VIEW_TOKEN = "View:";
    public static final String SERVER_DATE_TOKEN = "Server date:";
    /**
     * Prefix that marks the header line of each change; doFormat matches it with startsWith.
     */
    public static final String CHANGE_TOKEN = "Change ";
    public static final String AFFECTED_TOKEN = "Affected files";

    /** Optional sink that receives a copy of the raw input */
    private OutputStream rawLogSink;
    /**
     * XML destination given to the constructor; doFormat flushes it but never closes it.
     */
    private OutputStream xmlLogSink;

    /**
     * client and the two dates below are only copied into the ChangeLogInfo block; they do not
     * limit which changes are read.
     */
    private String client;
    private Date startDate;
    private Date endDate;

    /**
     * Convert string to Date Object, either from milliseconds or from DATE_ARG_PATTERN
     */
    private static Date readDate(String dateString)
    throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_ARG_PATTERN);
        // An all-digit string is taken as epoch milliseconds, so "86400000" is one day after the
        // epoch. Anything else must match DATE_ARG_PATTERN with a numeric zone such as "+0000", or
        // a ParseException is thrown.
        if (Pattern.matches("\\d+", dateString)) {
            return new Date(Long.parseLong(dateString));
        }
        return sdf.parse(dateString);
    }

    /**
     * Reads all lines of the given file.
     */
    private static List<String> readLines(String file)
    throws IOException {
        List<String> result = new ArrayList<String>();
        // Each line of the file becomes one filter entry, and the reader is closed in the finally
        // block even when reading fails.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line = reader.readLine();
            while (line != null) {
                result.add(line);
                line = reader.readLine();
            }
        }
        finally {
            reader.close();
        }
        return result;
    }

    /**
     * Command line entry point.
     */
    public static void main(String[] args)
    throws ParseException, IOException {
        List<String> userExcludes = new ArrayList<String>();
        List<String> fileFilters = new ArrayList<String>();
        String logFile = null;
        String outFile = null;
        String client = null;
        Date startDate = null;
        Date endDate = null;
        InputStream changelogInput;
        OutputStream xmlOutput;
        boolean verbose = false;
        String arg;
        // Arguments starting with "--" are options, and unknown options are ignored. Arguments
        // starting with a single "-" are skipped entirely.
        for (int i = 0; i < args.length; i++) {
            arg = args[i];
            if (arg.startsWith("--")) {
                if (arg.equals("--verbose")) {
                    verbose = true;
                }
                else if (arg.equals("--user-filter")) {
                    // The option consumes the next argument as a file name, and repeated filter
                    // options add to the same list.
                    userExcludes.addAll(readLines(args[++i]));
                }
                else if (arg.equals("--file-filter")) {
                    fileFilters.addAll(readLines(args[++i]));
                }
                else if (arg.equals("--in")) {
                    // Giving --in or --out twice throws IllegalArgumentException rather than
                    // silently overriding the first value.
                    if (logFile != null) {
                        throw new IllegalArgumentException("Only one input logFile can be specified");
                    }
                    logFile = args[++i];
                }
                else if (arg.equals("--out")) {
                    if (outFile != null) {
                        throw new IllegalArgumentException("Only one outFile can be specified");
                    }
                    outFile = args[++i];
                }
            }
            else if (!arg.startsWith("-")) {
                // Positional arguments are read in order: the first is the client, the second the
                // start date, the third the end date. Any further ones are ignored.
                if (client == null) {
                    client = arg;
                }
                else {
                    if (startDate == null) {
                        startDate = readDate(arg);
                    }
                    else if (endDate == null) {
                        endDate = readDate(arg);
                    }
                }
            }
        }
        // Without --in the log is read from standard input, and without --out the XML goes to
        // standard output.
        changelogInput = (logFile == null ? System.in : new FileInputStream(new File(logFile)));
        xmlOutput = (outFile == null ? System.out : new FileOutputStream(new File(outFile)));
        PerforceChangelogXmlFormatter formatter =
            new PerforceChangelogXmlFormatter(
                changelogInput,
                xmlOutput,
                new ChangeLogSummary(),
                client,
                startDate,
                endDate);
        // These replace the empty filters that the constructor installs.
        formatter.setFileFilter(new FileNameFilter(fileFilters));
        formatter.setUserFilter(new UserNameFilter(userExcludes));
        if (verbose) {
            // With --verbose, a copy of the raw input goes to standard error.
            formatter.setRawLogSink(System.err);
        }
        formatter.format();

        // The counts go to standard error so they never mix into XML written to standard output.
        System.err.println("Found " + formatter.summary().getChangeSetCount() + " change sets with " + formatter.summary().getChangeCount() + " changes");
    }

    public PerforceChangelogXmlFormatter(InputStream source,
                                         OutputStream sink,
                                         PerforceGetChangelogCommand command,
                                         ChangeLogSummary summary) {
        // Client and dates come from the command; its exclude arrays then replace the
        // constructor's empty filters.
        this(source,
             sink,
             summary,
             command.getClient(),
             command.getStartDate(),
             command.getEndDate());

        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }


    public PerforceChangelogXmlFormatter(InputStream source,
                                         OutputStream sink,
                                         ChangeLogSummary summary,
                                         String client,
                                         Date startDate,
                                         Date endDate) {
        super(source, summary);

        xmlLogSink = sink;

        this.client = client;
        this.startDate = startDate;
        this.endDate = endDate;

        // Empty filters are installed so a filter is always present even if no setter is called
        // later.
        setFileFilter(new FileNameFilter(new String[0]));
        setUserFilter(new UserNameFilter(new String[0]));
    }

    /**
     * Does the main work of this class by processing
     * the available data and chunking it into Changesets,
     * then writing the data out in XML
     */
    @Override
    protected synchronized void doFormat()
    throws IOException, ParseException {
        // Created per call; its pattern has no zone, so header dates are parsed in the JVM default
        // time zone.
        SimpleDateFormat perforceDateFormat = new SimpleDateFormat(PERFORCE_DATE);
        BufferedReader in = null;
        // With a raw log sink, the source is wrapped so that input is copied to the sink as it is
        // read.
        if (rawLogSink == null) {
            in = getReaderForStream(getSource());
        }
        else {
            in = getReaderForStream(new WritingInputStream(getSource(), rawLogSink));
        }
        try {
            Writer out = getWriterForStream(xmlLogSink);
            try {
                int changeSetCount = 0;
                int changeCount = 0;
                // Starts at the epoch so the first written change set replaces it. If no change
                // set is written, the latest user stays empty.
                Date latestChangeSetDate = new Date(0);
                String latestChangeUser = "";

                // Reused across changes and cleared at each header.
                List<String> commentLineStringList = new ArrayList<String>();

                // The header and info block are written before any input is read, so empty input
                // still yields a complete, empty log.
                writeChangeLogBegin(out);

                ChangeLogInfo info = new ChangeLogInfo();
                info.setRepositoryType("perforce");
                info.setRepositoryId(client);
                info.setStartDate(startDate);
                info.setEndDate(endDate);
                writeChangeLogInfo(out, info);

                // For a header such as "Change 42 by user@ws on ...", changePattern takes the
                // first digit run, "42", and userPattern takes "user".
                Pattern changePattern = Pattern.compile("(\\d+)");
                Pattern userPattern = Pattern.compile("(\\S+)@");
                Pattern datePattern = Pattern.compile("(\\d+)/(\\d+)/(\\d+) (\\d+):(\\d+):(\\d+)");

                String line = in.readLine();
                while (line != null
                    && isNotDone()) {
                    if (line != null
                        && line.startsWith(CHANGE_TOKEN)) {

                        // Get the change from perforce
                        // Change <changeset id> by <user>@<client> on <date time>
                        String changeSetId = null;
                        String changeSetUser = null;
                        Date changeSetDate = null;

                        Matcher changeMatcher = changePattern.matcher(line);
                        if (changeMatcher.find()) {
                            changeSetId = changeMatcher.group(1);
                        }

                        Matcher userMatcher = userPattern.matcher(line);
                        if (userMatcher.find()) {
                            changeSetUser = userMatcher.group(1);
                            Matcher dateMatcher = datePattern.matcher(line);
                            // The date search starts after the user name, so digits in the user or
                            // earlier in the line cannot be taken as the date.
                            if (dateMatcher.find(userMatcher.end(1))) {
                                changeSetDate = perforceDateFormat.parse(dateMatcher.group());
                            }
                        }
                        else {
                            // A header with no "@" gets user "unknown" and the epoch as its date.
                            changeSetUser = "unknown";
                            changeSetDate = new Date(0);
                        }
                        // The user is checked once per change. A rejected user's file lines are
                        // still read, so the reader stays in step with the input.
                        boolean isUserAcceptable = isUsernameAcceptable(changeSetUser);

                        List<String[]> fileSetList = new ArrayList<String[]>();
                        commentLineStringList.clear();

                        // Increment once to get to comment
                        line = in.readLine();

                        // Loop and add comment lines to list until we hit the affected files
                        while (line != null
                            && !line.startsWith(PerforceCommand.AFFECTED_TOKEN)) {
                            // Comment lines are trimmed, and blank ones are kept as empty strings.
                            commentLineStringList.add(line.trim());
                            line = in.readLine();
                        }

                        // Increment once to get past affected
                        line = in.readLine();

                        // Loop and add files to fileset list
                        while (line != null
                               && !line.startsWith("...")) {
                            // Skips the lines, usually blank, between "Affected files" and the
                            // first "..." line.
                            line = in.readLine();
                        }
                        while (line != null
                               && line.startsWith("...")) {
                            int poundIndex = line.indexOf("#");
                            if (poundIndex != -1) {
                                // The path runs from the first "/" up to "#". For "...
                                // //depot/a.c#3 edit" it is "//depot/a.c".
                                String fileName = line.substring(line.indexOf("/"), poundIndex);
                                if (isFilePathAcceptable(fileName)
                                    && isUserAcceptable) {
                                    // The change type is the text after the first space past "#",
                                    // trimmed, giving "edit" in the example above.
                                    String p4ChangeType = line.substring(line.indexOf(" ", poundIndex)).trim();
                                    // Counts accepted file entries, not change sets.
                                    changeCount++;

                                    String ahpChangeType;
                                    if ("add".equalsIgnoreCase(p4ChangeType)) {
                                        ahpChangeType = "A";
                                    }
                                    else if ("delete".equalsIgnoreCase(p4ChangeType)) {
                                        ahpChangeType = "D";
                                    }
                                    else {
                                        // Any action other than add or delete, for example edit or
                                        // integrate, becomes "M".
                                        ahpChangeType = "M";
                                    }
                                    fileSetList.add(new String[] { fileName, ahpChangeType });
                                }
                            }
                            line = in.readLine();
                        }

                        // End of the file list. Go ahead and write out the ChangeSet
                        if (isUserAcceptable
                            && fileSetList.size() > 0) {
                            // Only a strictly later date replaces the latest, so on a tie the
                            // first change set seen is kept.
                            if (changeSetDate.compareTo(latestChangeSetDate) > 0) {
                                latestChangeSetDate = changeSetDate;
                                latestChangeUser = changeSetUser;
                            }
                            changeSetCount++;
                            writeChangeSetBegin(out);
                            writeChangeSetId(out, changeSetId);
                            writeChangeSetUser(out, changeSetUser);
                            writeChangeSetDate(out, changeSetDate);
                            writeFileSetBegin(out);
                            for (int i = 0; i < fileSetList.size(); i++) {
                                String[] fileSetInfo = fileSetList.get(i);
                                writeFileSetFile(
                                    out,
                                    fileSetInfo[1],
                                    fileSetInfo[0]);
                            }
                            writeFileSetEnd(out);
                            // The comment is written after the file set, inside the change set.
                            writeChangeSetComment(out, commentLineStringList);
                            writeChangeSetEnd(out);

                        }

                        if (getSummary() != null) {
                            // Every header reaches the summary, including changes whose user was
                            // filtered out or whose files were all rejected.
                            getSummary().addUser(changeSetUser, changeSetDate);
                        }
                    }
                    // This also discards the line that ended the file list, so each "Change"
                    // header is expected one line after the last file line.
                    line = in.readLine();
                } // end of while loop
                // The closing element is written even when the loop stopped early because of the
                // done flag.
                writeChangeLogEnd(out);
                if (getSummary() != null) {
                    getSummary().setChangeCount(changeCount);
                    getSummary().setChangeSetCount(changeSetCount);
                    getSummary().setLatestChangeSetDate(latestChangeSetDate);
                    getSummary().setLatestChangeSetUser(latestChangeUser);
                }
            }
            finally {
                // The writer is only flushed, leaving the sink open for its owner.
                if (out != null) {
                    try {
                        out.flush();
                    }
                    catch (IOException e) {
                        // Ignore
                    }
                }
            }
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    // Ignore
                }
            }
            // Runs even after an exception, so waiters are always woken. notifyAll is legal here
            // because the synchronized method holds the monitor.
            setDone(true);
            notifyAll();
        }
    }

    public OutputStream getRawLogSink() {
        return rawLogSink;
    }

    /**
     * Must be set before format, because doFormat decides at its start whether to wrap the source.
     */
    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }
}
