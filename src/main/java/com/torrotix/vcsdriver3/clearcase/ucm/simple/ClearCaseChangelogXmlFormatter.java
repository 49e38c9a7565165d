/*
 * Converts the text printed by the change-log command into change-log XML and fills the change-log
 * summary. doFormat opens a reader on the source and a writer on the XML sink. When rawLogSink is
 * set, the source is first wrapped together with that sink in a WritingInputStream. doFormat then
 * calls parseFileBlock, which reads every revision block into Revision objects before any XML is
 * written. Each revision is written as one change set holding one file. Whatever happens, doFormat
 * flushes the writer, closes the source, marks the formatter done and wakes waiting threads.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.simple;

import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.WritingInputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public final class ClearCaseChangelogXmlFormatter 
extends ChangeLogXmlFormatter {
    private static final Logger log = Logger.getLogger(ClearCaseChangelogXmlFormatter.class);
    
    /**
     * Pattern for the Date: value: eight digits of year, month and day, then a dot, then six
     * digits of 24-hour time with seconds.
     */
    private static final SynchronizedDateFormat CC_DATE = SynchronizedDateFormat.getInstance("yyyyMMdd.HHmmss");
    
    // Starts a new revision block.
    private static final String BEGIN_ACTION_TOKEN = "<-----";
    
    // Ends the current revision block.
    private static final String END_ACTION_TOKEN = "----->";
    
    private static final String ACTIVITY_TOKEN = "Activity:";
    
    private static final String ACTION_TOKEN = "Action:";
    
    private static final String DATE_TOKEN = "Date:";
    
    private static final String USER_TOKEN = "User:";
    
    private static final String OBJECT_TOKEN = "Object:";
    
    // As opposed to the others, the comment may span more than one line.
    private static final String COMMENT_TOKEN = "Comment:";
    
    /**
     * Optional; when null, doFormat reads the source directly.
     */
    private OutputStream rawLogSink;
    private OutputStream xmlLogSink;
    /**
     * out and in are assigned by doFormat, and parseFileBlock reads from in, so parseFileBlock
     * only works after doFormat has opened the reader.
     */
    private Writer out;
    private BufferedReader in;
    /**
     * Supplies the view path and the start date written into the change-log info.
     */
    private ClearCaseGetChangelogCommand command;
    
    public ClearCaseChangelogXmlFormatter(final InputStream source, 
                                      final OutputStream sink,
                                      final ClearCaseGetChangelogCommand command,
                                      final ChangeLogSummary summary) {
        super(source, summary);
        this.xmlLogSink = sink;
        this.command = command;
    }
    
    
    /**
     * Any Throwable, including runtime errors, is printed and stored with setFormattingThrowable
     * rather than thrown, so callers must check that result; the count and latest-change updates
     * at the end are then skipped.
     */
    @Override
    synchronized protected void doFormat() {
        try {
            String latestUser = null;
            // Starts at the epoch so any dated revision is later; if no revision has a date, the
            // summary receives the epoch and a null user.
            Date latestChangeSetDate = new Date(0);

            if (rawLogSink == null) {
                in = getReaderForStream(getSource());
            }
            else {
                in = getReaderForStream(new WritingInputStream(getSource(), rawLogSink));
            }
            
            out = getWriterForStream(xmlLogSink);

            // Parsing finishes before the header is written, so a read failure leaves the sink
            // with no XML at all.
            List revisionList = parseFileBlock();
            
            writeChangeLogBegin(out);
            
            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("clearcase");
            
            String branchName = this.command.getBranch();
            
            if (branchName == null) {
                branchName = "MAIN";
            }
            
            // The repository id is the view path with a prefix, e.g. a view path of /views/dev
            // gives "View: /views/dev".
            String repositoryId = "View: " + command.getViewPath();
            
            info.setRepositoryId(repositoryId);
            info.setStartDate(command.getDate());
            // The end date is the moment of formatting.
            info.setEndDate(new Date(System.currentTimeMillis()));
            
            writeChangeLogInfo(out, info);
            
            Iterator revisionListIter = revisionList.iterator();
            
            List stringList = new ArrayList();
            
            // isNotDone lets another thread stop the loop early, but the counts below still use
            // the full list size.
            while (revisionListIter.hasNext() && isNotDone()) {
                Revision revision = (Revision)revisionListIter.next();
                
                writeChangeSetBegin(out);
                
                // Only a strictly later date replaces the latest, so on equal dates the earlier
                // revision wins; e.g. dates 10:00, 12:00, 12:00 keep the second revision's user.
                // Revisions with a null date are never considered.
                if (revision.getDate() != null && latestChangeSetDate.before(revision.getDate())) {
                    latestUser = revision.getUsername();
                    latestChangeSetDate = revision.getDate();
                }
                
                writeChangeSetUser(out, revision.getUsername());
                writeChangeSetDate(out, revision.getDate());
                writeChangeSetId(out, revision.getActivity());
                
                // One list is reused for every revision, and clearing it keeps exactly one comment
                // string per change set.
                stringList.clear();
                stringList.add(revision.getComment());
                
                writeChangeSetComment(out, stringList);
                writeFileSetBegin(out);
                
                // Action and object text are written as parsed, including whatever followed the
                // token, such as a leading space.
                writeFileSetFile(out, revision.getAction(), revision.getFilename());
                
                writeFileSetEnd(out);
                writeChangeSetEnd(out);
                
                getSummary().addUser(revision.getUsername(), revision.getDate());
            }
            
            writeChangeLogEnd(out);
            
            // summary: set change log count
            getSummary().setChangeCount(revisionList.size());
            // Each revision counts as both one change and one change set, since every set holds a
            // single file.
            getSummary().setChangeSetCount(revisionList.size());
            
            getSummary().setLatestChangeSetDate(latestChangeSetDate);
            getSummary().setLatestChangeSetUser(latestUser);
        } 
        catch (Throwable t) { // so we can catch unchecked runtime exceptions
            t.printStackTrace();
            setFormattingThrowable(t);
            return;
        }
        finally {
            // Flushing even after a failure pushes any XML already written to the sink; flush and
            // close errors are ignored.
            if (out != null) {
                try {
                    out.flush();
                }
                catch (IOException e) {}
            }
            if (getSource() != null) {
                try {
                    getSource().close();
                }
                catch (IOException ioe) {}
            }
            
            // These calls sit inside the synchronized method, which holds the monitor that
            // notifyAll requires, and they wake threads waiting for formatting to finish.
            setDone(true);
            notifyAll();
        }
    }
    
    /**
     * Reads lines until input ends or the formatter is done. "<-----" starts a new Revision and
     * "----->" adds it to the list. Each token line stores the text after the token, e.g. "User:
     * jdoe" stores " jdoe". Any other non-blank line is appended to the comment after a newline,
     * e.g. "Comment: fix" then "more" gives " fix\nmore".
     */
    protected List parseFileBlock() 
    throws IOException {
        String line = null;
        List revList = new ArrayList();
        Revision revision = null;
        
        while ((line = in.readLine()) != null && isNotDone()) {
            // indexOf(...) == 0 means the line starts with the token; no token is a prefix of
            // another, so the order of the checks does not change which branch matches.
            if (line.indexOf(BEGIN_ACTION_TOKEN) == 0) {
                revision = new Revision();
            }
            else if (line.indexOf(ACTIVITY_TOKEN) == 0) {
                revision.setActivity(line.substring(ACTIVITY_TOKEN.length()));
                if (revision.getActivity() == null) {
                    revision.setActivity("");
                }
            }
            else if (line.indexOf(END_ACTION_TOKEN) == 0) {
                // Add revision to list.
                revList.add(revision);
            }
            else if (line.indexOf(ACTION_TOKEN) == 0) {
                revision.setAction(line.substring(ACTION_TOKEN.length()));
            }
            else if (line.indexOf(DATE_TOKEN) == 0) {
                try {
                    // An unparseable date is only logged at debug level and leaves the revision's
                    // date null, which keeps it out of latest-date tracking.
                    revision.setDate(CC_DATE.parse(line.substring(DATE_TOKEN.length())));
                }
                catch (ParseException pe) {
                    log.debug("Cannot parse date: " + line.substring(DATE_TOKEN.length()));
                }
            }
            else if (line.indexOf(USER_TOKEN) == 0) {
                revision.setUsername(line.substring(USER_TOKEN.length()));
            }
            else if (line.indexOf(OBJECT_TOKEN) == 0) { 
                revision.setFilename(line.substring(OBJECT_TOKEN.length()));
            }
            else if (line.indexOf(COMMENT_TOKEN) == 0) { 
                revision.setComment(line.substring(COMMENT_TOKEN.length()));
            }
            else {
                // Blank lines are dropped, and stray lines before the first "<-----" are ignored.
                if ((line.trim().length() > 0) && (revision != null)) {
                    revision.addComment("\n" + line);
                }
            }
        }
        return revList;
    }

    
    public OutputStream getRawLogSink() {
        return rawLogSink;
    }

    
    /**
     * Takes effect only if set before doFormat opens its reader.
     */
    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }
}
