/*
 * Turns the plain-text verbose Subversion log (`svn log -v` style) into the change log XML that
 * the base class writer methods produce, and records totals in a ChangeLogSummary. doFormat reads
 * the input line by line through a three-state machine: a revision header, then the changed-path
 * list, then the comment, which ends at the dashed delimiter line. Each revision is held in a
 * ChangeSet and a list of FileSet entries until its delimiter is reached. It is written only if
 * its date is in range, its user passes the user filter and at least one path passes the file
 * filter. main is a command-line entry point that builds a formatter from arguments and calls
 * format.
 */
package com.torrotix.vcsdriver3.subversion;

import com.torrotix.Range;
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
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SvnChangelogXmlFormatter extends ChangeLogXmlFormatter {

	/**
	 * Pattern for the date part of a header, e.g. "2010-03-04 12:00:00 +0100"; readDate also uses
	 * it for command-line dates.
	 */
	private static final String SVN_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss Z";
	/**
	 * A line starting with this closes the current revision and returns the parser to header
	 * matching.
	 */
	private static final String REVISION_DELIMITER = "------------------------------------------------------------------------";
	
	/**
	 * Example: "r42 | alice | 2010-03-04 12:00:00 +0100 (Thu, 04 Mar 2010) | 1 line" gives groups
	 * "42", "alice" and "2010-03-04 12:00:00 +0100"; backtracking drops the space before the next
	 * " | " or " (".
	 */
	private static final Pattern HEADER_PATTERN = Pattern.compile("^r(\\d+) \\| ([^|]+) \\| ([^\\(]+) .*?$");
	/**
	 * Matches a changed-path line with three leading spaces, an A/D/M/R action and a path whose
	 * leading slash or backslash is dropped; an optional " (from path:rev)" copy suffix is left
	 * out of the path, so "   A /trunk/b (from /trunk/a:10)" gives "A" and "trunk/b".
	 */
	private static final Pattern FILE_PATTERN = Pattern.compile("^   ([ADMR]) [/\\\\](.+?\\S)(?: \\(from .+:\\d+\\))?\\s*");
	
	/**
	 * Parse states for doFormat; the order header, file list, comment matches the layout of each
	 * revision block.
	 */
	private static final int REVISION_HEADER = 1;		
    private static final int REVISION_FILELIST = 2;
    private static final int REVISION_COMMENT = 3;

    private final OutputStream xmlLogSink;
    private final Date startDate;
    private final Date endDate;
    private final String url;
    
    /**
     * Optional; when set, doFormat reads the input through it and isFilePathAcceptable writes its
     * out-of-url warnings to it.
     */
    private OutputStream rawLogSink;
	
	
	/**
	 * Header values of the revision being parsed, held until its delimiter line decides whether it
	 * is written.
	 */
	static class ChangeSet {

		String id = null;
		String user = null;
		Date date = null;
		
		public ChangeSet(String id, String user, Date date) {
			this.id = id;
			this.user = user;
			this.date = date;
		}
	}
	
	/**
	 * One accepted changed path and its single-letter action, kept until the revision is written.
	 */
	static class FileSet {

		String filePath = null;
		String changeType = null;
		
		public FileSet(String filePath, String changeType) {
			this.filePath = filePath;
			this.changeType = changeType;
		}
	}
	
	
	/**
	 * A string of digits only is taken as milliseconds since the epoch; anything else must parse
	 * with SVN_DATE_PATTERN, otherwise ParseException is thrown.
	 */
	private static Date readDate(String dateString) throws ParseException {
	    DateFormat svnDateFormat = new SimpleDateFormat(SVN_DATE_PATTERN);
	    if (Pattern.matches("\\d+", dateString)) {
	        return new Date(Long.parseLong(dateString));
	    }
	    else {
	        return svnDateFormat.parse(dateString);
	    }
	}
	


	/**
	 * Returns every line of the named file in order and closes the reader even if reading fails;
	 * main uses it to load filter lists.
	 */
	private static List<String> readLines(String file) throws IOException {
        List<String> result = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                result.add(line);
            }
        } finally {
            reader.close();
        }
        return result;
    }
	
    /**
     * Options with a value ("--user-filter", "--file-filter", "--in", "--out") consume the next
     * argument, so a trailing option with no value throws ArrayIndexOutOfBoundsException. Other
     * "--" options and single-dash arguments are ignored. Bare arguments fill url, start date and
     * end date in that order, and any later bare arguments are dropped.
     */
    public static void main(String[] args) throws ParseException, IOException {
        List<String> userExcludes = new ArrayList<String>();
        List<String> fileFilters = new ArrayList<String>();
        String logFile = null;
        String outFile = null;
        String url = null;
        Date startDate = null;
        Date endDate = null;
        boolean verbose = false;
        
        for (int i=0; i<args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("--")) {
                if(arg.equals("--verbose")) {
                    verbose = true;
                }
                else if(arg.equals("--user-filter")) {
                    // Filter files may be given more than once; their lines accumulate.
                    userExcludes.addAll(readLines(args[++i]));
                }
                else if(arg.equals("--file-filter")) {
                    fileFilters.addAll(readLines(args[++i]));
                }
                else if(arg.equals("--in")) {
                    // A second "--in" or "--out" is rejected rather than replacing the first
                    // value.
                    if (logFile!=null) {
                        throw new IllegalArgumentException("Only one input logFile can be specified");
                    }
                    logFile = args[++i];
                }
                else if(arg.equals("--out")) {
                    if (outFile!=null) {
                        throw new IllegalArgumentException("Only one outFile can be specified");
                    }
                    outFile = args[++i];
                }
            }
            else if(!arg.startsWith("-")) {
                if (url==null) {
                    url = arg;
                }
                else if(startDate==null) {
                    startDate = readDate(arg);
                }
                else if(endDate==null) {
                    endDate = readDate(arg);
                }
            }
        }
        // Messages go to standard error so standard output can carry only the XML when no "--out"
        // is given.
        System.err.println("Using "+userExcludes.size()+" userExcludes and "+fileFilters.size()+" File Filters");
        InputStream changelogInput;
        if(logFile==null) {
            changelogInput = System.in;
        }
        else {
            changelogInput = new FileInputStream(new File(logFile));
        }
        
        OutputStream xmlOutput;
        if(outFile==null) {
            xmlOutput = System.out;
        }
        else {
            xmlOutput = new FileOutputStream(new File(outFile));
        }
        
        SvnChangelogXmlFormatter fmt = new SvnChangelogXmlFormatter(changelogInput, xmlOutput, url, startDate, endDate);
        fmt.setUserFilter(new UserNameFilter(userExcludes));
        fmt.setFileFilter(new FileNameFilter(fileFilters));
        
        if(verbose) {
            // In verbose mode the raw log input and any path warnings appear on standard error.
            fmt.setRawLogSink(System.err);
        }

        fmt.format();
        
        System.err.println("Found "+fmt.summary().getChangeSetCount()+" change sets with "+fmt.summary().getChangeCount()+" changes");
    }

    /**
     * Creates its own summary and installs filters built from empty arrays; main replaces them
     * through the setters afterwards.
     */
    public SvnChangelogXmlFormatter(InputStream in, OutputStream xml, String url, Date startDate, Date endDate) {
        super(in, new ChangeLogSummary());
        xmlLogSink = xml;
        this.startDate = startDate;
        this.endDate = endDate;
        this.url = url;
        setFileFilter(new FileNameFilter(new String[0]));
        setUserFilter(new UserNameFilter(new String[0]));
    }

    /**
     * Takes dates, module url and exclusion arrays from the command; the summary is supplied by
     * the caller, so totals are written into that shared object.
     */
    public SvnChangelogXmlFormatter(InputStream source, OutputStream sink, SvnGetChangelogCommand command, ChangeLogSummary summary) {
        super(source, summary);
        this.xmlLogSink = sink;
        this.startDate = command.getStartDate();
        this.endDate = command.getEndDate();
        this.url = command.getModuleUrl();
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }

    @Override
    protected synchronized void doFormat() throws ParseException, IOException {
        DateFormat dateFormat = new SimpleDateFormat(SVN_DATE_PATTERN);
        Writer out = null;
        BufferedReader in = null;
        try {
            // With a raw sink, the source is read through a WritingInputStream tied to that sink
            // instead of directly.
            if (this.rawLogSink==null) {
                in = getReaderForStream(getSource());
            }
            else {
                in = getReaderForStream(new WritingInputStream(getSource(), this.rawLogSink));
            }
            out = this.getWriterForStream(this.xmlLogSink);
            
            int changeSetCount = 0;
            int changeCount = 0;
            boolean ignoreRestOfChangeset = false;
            // Epoch start value, so the first written revision always becomes the latest; if none
            // is written, the summary gets the epoch and a null user.
            Date latestChangeSetDate = new Date(0);
            String latestChangeSetUser = null;
            
            Date startDate = this.startDate;
            Date endDate = this.endDate;
            
            // Missing bounds default to the current time for the end and the epoch for the start,
            // so a null range means everything up to now.
            if (endDate==null) {
                endDate = new Date();
            }
            
            if (startDate==null) {
                startDate = new Date(0);
            }
            
            Range dateRange = Range.leftHalfOpen(startDate, endDate);
            
            // content of change set comment lines
            List<String> commentLineStringList = new ArrayList<String>();

            writeChangeLogBegin(out);
            
            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("svn");
            info.setRepositoryId(this.url);
            // The info block gets the configured dates as given, possibly null, not the defaults
            // used for filtering.
            info.setStartDate(this.startDate);
            info.setEndDate(this.endDate);
            writeChangeLogInfo(out, info);
            
            // Lines before the first header, including the opening delimiter, fail HEADER_PATTERN
            // and are skipped.
            int parseState = REVISION_HEADER;

            boolean isUserAcceptable = true;
            boolean isFileAcceptable = true;
            
            ChangeSet currentChangeSet = null;
            List<FileSet> fileSetList = new ArrayList<FileSet>();

            // Also stops early once isNotDone() returns false; the closing XML and summary are
            // still written after the loop.
            for (String line = in.readLine(); line != null && isNotDone(); line = in.readLine()) {
                switch (parseState) {
                    case REVISION_HEADER: {
                        { //match the header in the line
                            Matcher header = HEADER_PATTERN.matcher(line);
                            if (header.matches()) {
                                String changeSetId = header.group(1);
                                String changeSetUser = header.group(2);
                                Date changeSetDate = dateFormat.parse(header.group(3));
                                // An out-of-range revision still moves to the file-list state so
                                // its lines are consumed, but ignoreRestOfChangeset stops anything
                                // from being collected.
                                if (dateRange.contains(changeSetDate)) {
                                    // A rejected user leaves currentChangeSet null, which blocks
                                    // writing at the delimiter.
                                    isUserAcceptable = this.isUsernameAcceptable(changeSetUser);
                                    if (isUserAcceptable) {
                                        currentChangeSet = new ChangeSet(changeSetId, changeSetUser, changeSetDate);
                                    }
                                    // Every in-range user is recorded in the summary, including
                                    // users the filter rejects.
                                    getSummary().addUser(changeSetUser, changeSetDate);
                                    ignoreRestOfChangeset = false;
                                }
                                else {
                                    ignoreRestOfChangeset = true;
                                }
                                parseState = REVISION_FILELIST;
                            }
                        }
                        break;
                    }
                    case REVISION_FILELIST: {
                        Matcher file = FILE_PATTERN.matcher(line);
                        if (file.matches()) {
                            String changeType = file.group(1);
                            String path = file.group(2);

                            // The overridden check also requires the path to contain url.
                            isFileAcceptable = this.isFilePathAcceptable(path);

                            if (!ignoreRestOfChangeset && isFileAcceptable && isUserAcceptable) {
                                // changeCount rises only for paths that will be written, since the
                                // user and range checks here match those at the delimiter.
                                changeCount++;
                                fileSetList.add(new FileSet(path, changeType));
                            }
                        }
                        else if (line.trim().length() == 0) {
                            parseState = REVISION_COMMENT;
                        }

                        break;
                    }
                    case REVISION_COMMENT: {
                        
                        if (line.startsWith(REVISION_DELIMITER)) {
                            // A revision whose paths were all filtered out has an empty
                            // fileSetList and is dropped without output.
                            if (!ignoreRestOfChangeset && isUserAcceptable && currentChangeSet != null && fileSetList.size() > 0) { 
                                // Only a strictly later date replaces the latest, so on equal
                                // dates the first revision read is kept.
                                if (currentChangeSet.date.compareTo(latestChangeSetDate) > 0) {
                                    latestChangeSetDate = currentChangeSet.date;
                                    latestChangeSetUser = currentChangeSet.user;
                                }
                                changeSetCount++;
                                writeChangeSetBegin(out);
                                writeChangeSetId(out, currentChangeSet.id);
                                writeChangeSetUser(out, currentChangeSet.user);
                                writeChangeSetDate(out, currentChangeSet.date);
                                writeFileSetBegin(out);
                                for (int i=0; i<fileSetList.size(); i++) {
                                    FileSet fileSet = fileSetList.get(i);
                                    writeFileSetFile(out, fileSet.changeType, fileSet.filePath);
                                }
                                writeFileSetEnd(out);
                                writeChangeSetComment(out, commentLineStringList);
                                writeChangeSetEnd(out);
                            }
                            // State is reset for every delimiter, written or not, so nothing
                            // carries into the next revision.
                            currentChangeSet = null;
                            fileSetList.clear();
                            commentLineStringList.clear();
                            parseState = REVISION_HEADER;
                        }
                        else {
                            // Comment lines are kept as read, blank ones included.
                            commentLineStringList.add(line);
                        }

                        break;
                    }
                }
            }
            
            writeChangeLogEnd(out);
            
            if(this.getSummary()!=null) {
                getSummary().setChangeCount(changeCount);
                getSummary().setChangeSetCount(changeSetCount);
                getSummary().setLatestChangeSetDate(latestChangeSetDate);
                getSummary().setLatestChangeSetUser(latestChangeSetUser);
            }
        }
        finally {
            // The writer is only flushed, not closed, leaving the caller's output stream open; the
            // input reader is closed.
            if (out!=null) {
                try {
                    out.flush();
                }
                catch (IOException e) {}
            }
            
            if (in!=null) {
                try {
                    in.close();
                }
                catch (IOException e) {}
            }
            // done is set even when parsing throws, and notifyAll wakes any thread waiting on this
            // formatter's monitor.
            this.setDone(true);
            notifyAll();
        }
    }

    public OutputStream getRawLogSink() {
        return rawLogSink;
    }

    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }

    @Override
    public boolean isFilePathAcceptable(String filePath) {
        // Paths without url as a substring are rejected before the inherited filter runs; e.g.
        // with url "trunk/app", "trunk/app/A.java" goes on to the filter and "branches/x/A.java"
        // is refused.
        boolean result = false;
        if (filePath!=null && filePath.indexOf(url)!=-1) {
            result = super.isFilePathAcceptable(filePath);
        }
        else if(filePath!=null && getRawLogSink()!=null) {
            // The PrintWriter is flushed but not closed, so the raw sink stays usable for the rest
            // of the log.
            PrintWriter printWriter = new PrintWriter(getRawLogSink());
            printWriter.println("WARNING!!! Detected change that does not belong to "+url+": "+filePath);
            printWriter.flush();
        }
        return result;
    }
}
