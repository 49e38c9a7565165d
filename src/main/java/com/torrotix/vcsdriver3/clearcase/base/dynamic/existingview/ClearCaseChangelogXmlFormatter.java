/*
 * Turns the text log from the ClearCase get-changelog command into changelog XML and fills in a
 * summary of who changed what. doFormat opens a reader on the source and a writer on the XML sink,
 * then calls parseFileBlock to read every action block into Revision objects. parseFileBlock keeps
 * only the blocks that isRevisionAcceptable matches against the command's load rules and end date.
 * doFormat then writes a header and one change set for each kept revision that also passes the
 * inherited user and file filters, and records counts and users in the summary. The reader and
 * writer live in fields these methods share, so parseFileBlock only works once doFormat has set
 * them.
 */
package com.torrotix.vcsdriver3.clearcase.base.dynamic.existingview;

import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.FileNameFilter;
import com.torrotix.vcsdriver3.UserNameFilter;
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

/**
 * Each instance is bound to one command, whose view path, dates, load rules and exclusion lists
 * drive both parsing and filtering.
 */
public final class ClearCaseChangelogXmlFormatter
    extends ChangeLogXmlFormatter {
    private static final Logger log =
        Logger.getLogger(ClearCaseChangelogXmlFormatter.class);

    /**
     * Parses the text after a Date: token as eight date digits, a dot and six time digits; a value
     * that does not fit is logged, and that line sets no date on the revision.
     */
    private static final SynchronizedDateFormat CC_DATE =
        SynchronizedDateFormat.getInstance("yyyyMMdd.HHmmss");

    /**
     * A line starting with this opens an action block and one starting with END_ACTION_TOKEN
     * closes it; the field lines between them fill one Revision.
     */
    private static final String BEGIN_ACTION_TOKEN = "<-----";
    private static final String END_ACTION_TOKEN   = "----->";

    /**
     * Field prefixes are matched case-sensitively against the trimmed line, and the text after the
     * colon is stored unchanged, so a space after the colon stays in the value.
     */
    private static final String ACTION_TOKEN  = "Action:";
    private static final String DATE_TOKEN    = "Date:";
    private static final String USER_TOKEN    = "User:";
    private static final String OBJECT_TOKEN  = "Object:";
    private static final String LABELS_TOKEN  = "Labels:";
    private static final String EVENT_TOKEN   = "Event:";
    private static final String COMMENT_TOKEN = "Comment:";

    /**
     * Optional; when it is set before formatting, the source is read through a WritingInputStream
     * built with this stream.
     */
    private OutputStream rawLogSink;
    /**
     * Destination of the generated XML; doFormat wraps it with getWriterForStream.
     */
    private OutputStream xmlLogSink;

    /**
     * Both fields are opened in doFormat, and parseFileBlock reads from in, so parseFileBlock
     * cannot run on its own before doFormat.
     */
    private Writer out;
    private BufferedReader in;

    /**
     * Supplies the view path, start and end dates, load rules and exclusion arrays.
     */
    private ClearCaseGetChangelogCommand command;

    public ClearCaseChangelogXmlFormatter(
            InputStream source,
            OutputStream sink,
            ClearCaseGetChangelogCommand command,
            ChangeLogSummary summary) {
        super(source, summary);
        this.xmlLogSink = sink;
        this.command = command;
        // The filters are built once from the command's exclusion arrays, so setting new arrays on
        // the command afterwards does not change them.
        this.setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        this.setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }

    /**
     * Synchronized so that the notifyAll in the finally block can run; threads waiting on this
     * formatter are woken once done is set, whether formatting succeeded or failed.
     */
    @Override
    protected synchronized void doFormat() {

        try {
            log.debug("Starting to process the changelog");

            List revisionList = null;
            String latestUser = null;
            Date latestChangeSetDate = null;
            int revisionCount = 0;

            // The two branches differ only in how the source is wrapped; both end in the same
            // BufferedReader field.
            if (rawLogSink == null) {
                in = getReaderForStream(getSource());
            }
            else {
                in = getReaderForStream(
                        new WritingInputStream(getSource(), rawLogSink));
            }

            out = getWriterForStream(xmlLogSink);

            log.debug("Starting parse the file block");
            // Parsing finishes before any XML is written, so all accepted revisions are held in
            // memory at once.
            revisionList = parseFileBlock();
            log.debug("Finished parsing the file block");

            if (revisionList != null) {
                log.debug("Found " + revisionList.size() + " revisions");
            }
            else {
                log.debug("Revision list was null");
            }

            writeChangeLogBegin(out);

            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("ClearCase");
            info.setRepositoryId("View: " + command.getViewPath());
            info.setStartDate(command.getStartDate());
            // With no end date, the header reports the current time as the end, while
            // isRevisionAcceptable treats a null end date as open-ended.
            if (command.getEndDate() == null) {
                info.setEndDate(new Date(System.currentTimeMillis()));
            }
            else {
                info.setEndDate(command.getEndDate());
            }

            writeChangeLogInfo(out, info);

            Iterator revisionListIter = revisionList.iterator();

            List stringList = new ArrayList();
            // Stops early if the formatter is marked done elsewhere; revisions not yet visited are
            // then neither written nor counted.
            while (revisionListIter.hasNext() && isNotDone()) {
                Revision revision = (Revision) revisionListIter.next();

                // Only add changes that are acceptable.  This includes the
                // filtering of users and files.
                // Filtered action elements do not need to be added to the change set.
                if (isUsernameAcceptable(revision.getUsername()) &&
                        isFilePathAcceptable(revision.getFilename())) {

                    revisionCount++;

                    writeChangeSetBegin(out);

                    // latestUser and latestChangeSetDate come from the first revision in log order
                    // that passes the filters, and they are not updated afterwards.
                    if (latestUser == null) {
                        latestUser = revision.getUsername();
                        latestChangeSetDate = revision.getDate();
                    }

                    writeChangeSetUser(out, revision.getUsername());
                    writeChangeSetDate(out, revision.getDate());

                    // The list is reused for each revision and holds exactly one comment, which
                    // may carry continuation lines that parseFileBlock added with leading
                    // newlines.
                    stringList.clear();
                    stringList.add(revision.getComment());
                    writeChangeSetComment(out, stringList);

                    // Each change set contains exactly one file entry, which is why the change
                    // count and the change set count below are the same number.
                    writeFileSetBegin(out);
                    writeFileSetFile(
                            out,
                            revision.getAction(),
                            revision.getFilename());
                    writeFileSetEnd(out);

                    writeChangeSetEnd(out);
                }
                else {
                    // The two checks run again here only to log which of them failed.
                    log.debug("Username or FilePath was unacceptable");
                    log.debug("isUsernameAcceptable(revision.getUsername()) " +
                            isUsernameAcceptable(revision.getUsername()));
                    log.debug("isFilePathAcceptable(revision.getFilename()) " +
                            isFilePathAcceptable(revision.getFilename()));
                }
                // Every parsed revision adds its user to the summary, including revisions the user
                // or file filter rejected.
                getSummary().addUser(
                        revision.getUsername(), revision.getDate());

            }

            writeChangeLogEnd(out);
            log.debug("Added " + revisionCount + " revisions to the changelog");

            // Both counts equal revisionCount, because each accepted revision became one change
            // set holding one file.
            getSummary().setChangeCount(revisionCount);
            getSummary().setChangeSetCount(revisionCount);
            getSummary().setLatestChangeSetDate(latestChangeSetDate);
            getSummary().setLatestChangeSetUser(latestUser);
        }
        catch
            (Throwable t) {
            // Any Throwable is stored with setFormattingThrowable and not rethrown, so callers
            // must check it; the XML written so far may be incomplete.
            t.printStackTrace();
            setFormattingThrowable(t);
            log.error("Encountered an error formatting changelog", t);
        }
        finally {
            // out is still null if the failure happened before the writer was opened; flush and
            // close errors are ignored so that the done state is always reached.
            if (out != null) {
                try {
                    out.flush();
                }
                catch (IOException ex1) {
                }
            }
            if (getSource() != null) {
                try {
                    // The source is closed here, but the XML sink is only flushed, so closing the
                    // sink is left to whoever supplied it.
                    getSource().close();
                }
                catch (IOException ioe) {
                }
            }
            log.debug("Setting formatter to done state");
            // setDone comes before notifyAll so that woken waiters see the finished state.
            setDone(true);

            notifyAll();
        }
    }

    /**
     * Reads lines until the stream ends or the formatter is marked done, and returns the accepted
     * revisions in log order, never null. Example: the lines "<-----", "User:abc",
     * "Object:/v/src/a.c", "Comment:first", "second" and "----->" give one Revision with user
     * "abc", file name "/v/src/a.c" and comment "first", with "\nsecond" passed to addComment.
     * That Revision is kept only if isRevisionAcceptable returns true.
     */
    protected List parseFileBlock()
                throws IOException {
        log.debug("Processing File Block");

        String line = null;
        List revList = new ArrayList();
        Revision revision = null;
        while ((line = in.readLine()) != null && isNotDone()) {
            log.debug("In while loop");
        log.debug("Processing line:\"" + line + "\"");

            // Trimming lets indented lines match the token prefixes and turns blank lines into the
            // empty string, which falls to the last branch.
            line = line.trim();

            // A new begin marker replaces the current Revision, so an earlier block without an end
            // marker is dropped.
            if (line.startsWith(BEGIN_ACTION_TOKEN)) {
                log.debug("Begin Action Token");

                // Create a new revision object to transfer properties to
                revision = new Revision();
            }
            else if (line.startsWith(END_ACTION_TOKEN)) {
                log.debug("End Action Token");
                // Add the new object to the list of revisions
                if (revision != null) {
                    // Only add acceptable revisions to the Revision List
                    if (isRevisionAcceptable(revision)) {
                        // The Revision stays current after its end marker until the next begin
                        // marker replaces it.
                        revList.add(revision);
                    }
                }
            }
            else if (line.startsWith(ACTION_TOKEN)) {
                log.debug("Action Token");
                // Field lines that appear before any begin marker are ignored, because no Revision
                // exists yet.
                if (revision != null) {
                    revision.setAction(line.substring(ACTION_TOKEN.length()));
                }
            }
            else if (line.startsWith(DATE_TOKEN)) {
                log.debug("Date Token");
                if (revision != null) {
                    try {
                        revision.setDate(
                            CC_DATE.parse(line.substring(DATE_TOKEN.length())));
                    }
                    catch (ParseException pe) {
                        log.error("Cannot parse date: " +
                                line.substring(DATE_TOKEN.length()));
                    }
                }
            }
            else if (line.startsWith(USER_TOKEN)) {
                log.debug("User Token");
                if (revision != null) {
                    revision.setUsername(line.substring(USER_TOKEN.length()));
                }
            }
            else if (line.startsWith(OBJECT_TOKEN)) {
                log.debug("Object Token");
                if (revision != null) {
                    revision.setFilename(
                            line.substring(OBJECT_TOKEN.length()));
                }
            }
            else if (line.startsWith(LABELS_TOKEN)) {
                log.debug("Labels Token");
                if (revision != null) {
                    revision.setLabels(line.substring(LABELS_TOKEN.length()));
                }
            }
            else if (line.startsWith(EVENT_TOKEN)) {
                log.debug("Event Token");
                if (revision != null) {
                    revision.setEvent(line.substring(EVENT_TOKEN.length()));
                }
            }
            else if (line.startsWith(COMMENT_TOKEN)) {
                log.debug("Comment Token");
                if (revision != null) {
                    revision.setComment(
                            line.substring(COMMENT_TOKEN.length()));
                }
            }
            else if (line.length() > 0) {
                // Any other non-empty line continues the comment and is passed to addComment with
                // a leading newline, so multi-line comments keep their line breaks.
                log.debug("Comment Without Token");
                if (revision != null) {
                    revision.addComment("\n" + line);
                }
            }
            else {
                // Only blank lines reach this branch.
                log.debug("Unprocessed token");
            }
        }
        log.debug("Done with while loop");
        return revList;
    }

    /**
     * Determine whether the revision passed can be added to the changelog.
     * A revision is acceptable if, for one of the changelog rules:
     *
     * 1. The revision is before the end date (if both are known)
     * 2. The revision is in one of the paths specified in the rule
     * 3. The path matches the branch specified in the rule
     * 4. The label selected matches the rule's label
     *
     * @param revision the revision to check
     *
     * @return whether the revision is acceptable
     */
    private boolean isRevisionAcceptable(Revision revision) {
        // result starts false and is only ever set to true, so one matching rule is enough; the
        // loop goes through every rule and does not stop at the first match.
        boolean result = false;
        // Each rule row is read by position: [0] and [1] must both occur in the file name, [2] is
        // an optional branch and [3] an optional label.
        String [][] changeLogRules = command.getLoadRules();
        Date endDate = command.getEndDate();
        String fileName = revision.getFilename();
        String labels = revision.getLabels();
        String event = revision.getEvent();
        Date revisionDate = revision.getDate();

        log.debug("Checking if revision is acceptable");

        // A revision without an Object: line is rejected.
        if (fileName != null) {
            log.debug("There are " + changeLogRules.length + "changelog rules");

            for (int i = 0; i < changeLogRules.length; i++) {
                // This date test does not depend on the rule, so a revision dated at or after the
                // end date fails every rule; equal dates fail because after is strict.
                if (endDate == null || revisionDate == null ||
                        endDate.after(revisionDate)) {
                    if (fileName.indexOf(changeLogRules[i][0]) != -1 &&
                        fileName.indexOf(changeLogRules[i][1]) != -1) {
                        if (changeLogRules[i][2] == null
                            || fileName.indexOf(changeLogRules[i][2]) != -1) {

                            // A mkbranch that creates the rule's own branch is skipped for that
                            // rule. Example: with branch "dev", a mkbranch whose file name ends in
                            // "dev", "dev\0" or "dev/0" is not accepted, while a checkin on the
                            // same path goes on to the label tests.
                            if ("mkbranch".equals(revision.getAction()) &&
                                    changeLogRules[i][2] != null &&
                                    (revision.getFilename().endsWith(
                                            changeLogRules[i][2]) ||
                                    revision.getFilename().endsWith(
                                            changeLogRules[i][2] + "\\0") ||
                                    revision.getFilename().endsWith(
                                            changeLogRules[i][2] + "/0"))) {
                                log.debug("Found a maintenance mkbranch action");
                            }
                            else if (changeLogRules[i][3] == null) {
                                log.debug("No label specified");
                                result = true;
                            }
                            else if ("mklabel".equals(revision.getAction()) ||
                                "rmlabel".equals(revision.getAction())) {
                                log.debug("Label was made or removed");
                                if (event != null && event.indexOf(
                                    "\"" + changeLogRules[i][3] + "\"") != -1) {
                                    log.debug(
                                        "A matching label was made or removed");
                                    result = true;
                                }
                                else {
                                    log.debug("Label did not match the " +
                                                "changelog label for this path");
                                    log.debug(
                                        "changeLogRules[i][3]:" +
                                        changeLogRules[i][3]);
                                }
                            }
                            else if (labels != null
                                    && labels.indexOf(changeLogRules[i][3])
                                    != -1) {
                                log.debug(
                                    "Found a change that matched our label");
                                result = true;
                            }
                            else {
                                log.debug(
                                    "A label existed but did not match our "
                                    + "load rules");
                                log.debug(
                                    "changeLogRules[i][3]:"
                                    + changeLogRules[i][3]);
                                if (labels != null) {
                                    log.debug("labels:" + labels);
                                }
                            }
                        }
                        else {
                            log.debug(
                                "revision branch does not match the "
                                + "changelog branch for this path");
                            log.debug("changeLogRules[i][2]:" +
                                    changeLogRules[i][2]);
                        }
                    }
                    else {
                        log.debug(
                            "revision does not belong to one of the paths "
                            + "specified in the list of changelog rules");
                        log.debug("fileName:" + fileName);
                        log.debug("changeLogRules[i][0]:" +
                                changeLogRules[i][0]);
                        log.debug("changeLogRules[i][1]:" +
                                changeLogRules[i][1]);
                    }
                }
                else {
                    log.debug("Revision is not in our interval");
                    if (endDate != null) {
                        log.debug("endDate:" + endDate);
                    }
                    if (revisionDate != null) {
                        log.debug("revisionDate:" + revisionDate);
                    }
                }
            }
        }
        else {
            log.debug("File name is null");
        }
        log.debug("is revision accetpable " + result);
        return result;
    }

    public OutputStream getRawLogSink() {
        return this.rawLogSink;
    }

    /**
     * Takes effect only if called before doFormat runs, because the reader is built once at its
     * start.
     */
    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }
}
