package com.torrotix.vcsdriver3.cvsdriver;

import com.torrotix.Range;
import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.FileNameFilter;
import com.torrotix.vcsdriver3.UserNameFilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Implementation of 
 *  ChangeLogXmlFormatter that reads the output of <code>cvs log</code> or <code>cvs rlog</code>
 *  and writes it as change log XML.
 * <p>
 * CVS keeps revisions per file. Revisions with the same commit id form one change set; revisions
 * without a commit id (older servers) join the change set of the same user and comment whose
 * latest revision is at most {@link #CHANGE_SET_WINDOW} older.
 */
public final class CvsChangelogXmlFormatter 
    extends ChangeLogXmlFormatter {

    //**********************************************************************************************
    // CLASS
    //**********************************************************************************************
    private static final Logger log = Logger.getLogger(CvsChangelogXmlFormatter.class);

    /** Date format of cvs 1.12, used when the command gives none */
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    /** Longest time between two revisions of a change set without commit id, in milliseconds */
    private static final long CHANGE_SET_WINDOW = 60 * 1000L;

    private static final String RCS_FILE_TOKEN = "RCS file:";
    private static final String REVISION_TOKEN = "revision ";
    private static final String DATE_TOKEN = "date:";
    private static final String BRANCHES_TOKEN = "branches:";
    private static final String REVISION_SEPARATOR = "----------------------------";
    private static final String FILE_SEPARATOR =
        "=============================================================================";

    /**
     * A change set being built.
     */
    private static final class Group {
        String commitId;
        List<Revision> revisions = new ArrayList<Revision>();
        Date latest;
    }

    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************

    private final OutputStream xmlLogSink;
    private final CvsGetChangelogCommand command;
    private final SynchronizedDateFormat dateFormat;
    private final String repositoryDir;

    /** Commit id of each parsed revision, null where the log has none */
    private final Map<Revision, String> commitIds = new HashMap<Revision, String>();

    /**
     * Constructor
     * @param   source      the cvs log output to read
     * @param   sink        where the change log XML goes
     * @param   command     the command: root, module, dates, filters and date format
     * @param   summary     the summary to fill
     */
    public CvsChangelogXmlFormatter(
            InputStream source,
            OutputStream sink,
            CvsGetChangelogCommand command,
            ChangeLogSummary summary) {

        super(source, summary);
        this.xmlLogSink = sink;
        this.command = command;
        String format = command.getDateFormat();
        if (format == null || format.length() == 0) {
            format = DEFAULT_DATE_FORMAT;
        }
        // cvs prints UTC times; a format without zone reads them so
        this.dateFormat = SynchronizedDateFormat.getInstance(format, TimeZone.getTimeZone("UTC"));
        String root = command.getCvsRoot();
        this.repositoryDir = (root != null && root.indexOf('/') != -1)
            ? root.substring(root.indexOf('/')).replaceAll("/+$", "") : null;
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }


    /**
     * @see
     *  ChangeLogXmlFormatter#doFormat()
     */
    @Override
    protected synchronized void doFormat()
    throws ParseException, IOException {
        Writer out = null;
        try {
            List<Revision> revisions = parse(getReaderForStream(getSource()));
            // stable: revisions of one date keep the order of the log
            revisions.sort(Comparator.comparing(Revision::getDate));

            Date startDate = command.getStartDate() != null ? command.getStartDate() : new Date(0);
            Date endDate = command.getEndDate() != null ? command.getEndDate() : new Date();
            Range dateRange = Range.leftHalfOpen(startDate, endDate);

            List<Group> groups = new ArrayList<Group>();
            Map<String, Group> openGroups = new HashMap<String, Group>();
            for (Revision revision : revisions) {
                if (!dateRange.contains(revision.getDate())) {
                    continue;
                }
                getSummary().addUser(revision.getUsername(), revision.getDate());
                if (!isUsernameAcceptable(revision.getUsername())
                        || !isFilePathAcceptable(revision.getFilename())) {
                    continue;
                }
                String commitId = commitIds.get(revision);
                String key = commitId != null ? commitId
                    : revision.getUsername() + "\n" + revision.getComment();
                Group group = openGroups.get(key);
                if (group == null || (commitId == null
                        && revision.getDate().getTime() - group.latest.getTime() > CHANGE_SET_WINDOW)) {
                    group = new Group();
                    group.commitId = commitId;
                    groups.add(group);
                    openGroups.put(key, group);
                }
                group.revisions.add(revision);
                group.latest = revision.getDate();
            }

            out = getWriterForStream(xmlLogSink);
            writeChangeLogBegin(out);
            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("cvs");
            info.setRepositoryId(command.getModule() != null
                    ? command.getMaskedCvsRoot() + "/" + command.getModule() : command.getMaskedCvsRoot());
            info.setStartDate(command.getStartDate());
            info.setEndDate(command.getEndDate());
            writeChangeLogInfo(out, info);

            int changeCount = 0;
            Date latestDate = new Date(0);
            String latestUser = null;
            for (Group group : groups) {
                Revision first = group.revisions.get(0);
                writeChangeSetBegin(out);
                writeChangeSetId(out, group.commitId);
                writeChangeSetUser(out, first.getUsername());
                writeChangeSetDate(out, group.latest);
                writeFileSetBegin(out);
                for (Revision revision : group.revisions) {
                    String type = revision.wasDeleted() ? "deleted" : revision.wasAdded() ? "added" : "modified";
                    writeFileSetFile(out, type, revision.getFilename(), revision.getRevNum());
                    changeCount++;
                }
                writeFileSetEnd(out);
                writeChangeSetComment(out, Arrays.asList(first.getComment().split("\n")));
                writeChangeSetEnd(out);
                if (group.latest.after(latestDate)) {
                    latestDate = group.latest;
                    latestUser = first.getUsername();
                }
            }
            writeChangeLogEnd(out);

            getSummary().setChangeCount(changeCount);
            getSummary().setChangeSetCount(groups.size());
            getSummary().setLatestChangeSetDate(latestDate);
            getSummary().setLatestChangeSetUser(latestUser);
        }
        finally {
            if (out != null) {
                out.flush();
            }
            setDone(true);
            notifyAll();
        }
    }


    /**
     * Reads the revisions of every file of the log.
     */
    private List<Revision> parse(BufferedReader in)
    throws IOException, ParseException {
        List<Revision> revisions = new ArrayList<Revision>();
        String fileName = null;
        Revision revision = null;
        StringBuilder comment = null;
        boolean inHeader = true;

        for (String line = in.readLine(); line != null && isNotDone(); line = in.readLine()) {
            boolean endOfRevision = line.equals(REVISION_SEPARATOR) || line.equals(FILE_SEPARATOR);
            if (endOfRevision && revision != null) {
                revision.setComment(comment.toString());
                revisions.add(revision);
                revision = null;
                comment = null;
            }
            if (line.equals(FILE_SEPARATOR)) {
                inHeader = true;
            }
            else if (line.equals(REVISION_SEPARATOR)) {
                inHeader = false;
            }
            else if (inHeader) {
                if (line.startsWith(RCS_FILE_TOKEN)) {
                    fileName = toFileName(line.substring(RCS_FILE_TOKEN.length()).trim());
                }
            }
            else if (revision == null && line.startsWith(REVISION_TOKEN)) {
                revision = new Revision();
                revision.setFilename(fileName);
                revision.setRevNum(line.substring(REVISION_TOKEN.length()).trim().split("\\s")[0]);
            }
            else if (revision != null && comment == null && line.startsWith(DATE_TOKEN)) {
                readDateLine(revision, line);
                comment = new StringBuilder();
            }
            else if (comment != null && comment.length() == 0 && line.startsWith(BRANCHES_TOKEN)) {
                // the branches of the revision, not its comment
            }
            else if (comment != null) {
                if (comment.length() > 0) {
                    comment.append('\n');
                }
                comment.append(line);
            }
        }
        return revisions;
    }


    /**
     * Reads <code>date: ...;  author: ...;  state: ...;  lines: +1 -0;  commitid: ...;</code>.
     */
    private void readDateLine(Revision revision, String line)
    throws ParseException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String field : line.split(";")) {
            int colon = field.indexOf(':');
            if (colon != -1) {
                fields.put(field.substring(0, colon).trim(), field.substring(colon + 1).trim());
            }
        }
        try {
            revision.setDate(dateFormat.parse(fields.get("date")));
        }
        catch (ParseException e) {
            log.debug("Date not in format " + dateFormat.toPattern() + ": " + line);
            throw new ParseException("Unparseable date \"" + fields.get("date") + "\" for format \""
                    + dateFormat.toPattern() + "\"", e.getErrorOffset());
        }
        revision.setUsername(fields.get("author"));
        revision.wasDeleted = "dead".equals(fields.get("state"));
        revision.wasAdded = !fields.containsKey("lines");
        commitIds.put(revision, fields.get("commitid"));
    }


    /**
     * Makes the RCS file path relative to the repository, without <code>,v</code> and
     * <code>Attic/</code>.
     */
    private String toFileName(String rcsFile) {
        String result = rcsFile.endsWith(",v") ? rcsFile.substring(0, rcsFile.length() - 2) : rcsFile;
        result = result.replace("/Attic/", "/");
        if (repositoryDir != null && result.startsWith(repositoryDir + "/")) {
            result = result.substring(repositoryDir.length() + 1);
        }
        return result;
    }
}
