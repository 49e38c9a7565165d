/*
 * Turns Dimensions change-log text into change-log XML. doFormat opens the reader and writer, then
 * parseFileBlock turns each indented item line after the header into a Revision.
 * disambiguateByUser and then disambiguateByDate group those revisions into buckets, one committer
 * each, whose times follow each other closely. Each bucket becomes a ChangeSet, and the change
 * sets are written oldest first after the user, date and file filters are applied. The reader
 * field is shared, so parseFileBlock must run only after doFormat has opened it, and waiting
 * threads are woken through setDone and notifyAll when formatting ends.
 */
package com.torrotix.vcsdriver3.dimensions;

import com.torrotix.commons.util.SynchronizedDateFormat;
import com.torrotix.vcsdriver3.Change;
import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.ChangeSet;
import com.torrotix.vcsdriver3.FileNameFilter;
import com.torrotix.vcsdriver3.UserNameFilter;
import com.torrotix.vcsdriver3.WritingInputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.regexp.RE;

public class DimensionsChangelogXmlFormatter
extends ChangeLogXmlFormatter {

    /**
     * Parses the date text taken from each item line, for example 05-Mar-2021 14:07:09.
     */
    private static final SynchronizedDateFormat DIMENSIONS_DATE =
            SynchronizedDateFormat.getInstance("dd-MMM-yyyy HH:mm:ss");
    /**
     * parseFileBlock skips lines whose trimmed text starts with ITEMS_TOKEN or ITEM_COUNT_TOKEN.
     * HEADER_TOKEN marks the start of the header, SPECIAL_TOKEN lines stay inside it, and a
     * FINISH_TOKEN line is never taken as a directory.
     */
    public static final String ITEMS_TOKEN = "ITEMS";
    public static final String ITEM_COUNT_TOKEN = "Number of Items";
    public static final String HEADER_TOKEN = "Work Set Directory";
    public static final String FINISH_TOKEN = "Operation completed";
    public static final String SPECIAL_TOKEN = "Special:";
    /**
     * A revision that comes less than this many milliseconds after the previous revision by the
     * same user joins that revision's change set.
     */
    private static final long MIN_MILLIS_BETWEEN_REVISIONS = 2000; // 2 seconds

    /**
     * One parsed item line; filePath is the current directory prefix joined to the file name, and
     * status later becomes the change type.
     */
    static class Revision {
        String filePath;
        Date date;
        String username;
        String status;
        String itemDescriptor;

        public Revision(String filePath, Date date, String username, String status, String itemDescriptor) {
            this.filePath = filePath;
            this.date = date;
            this.username = username;
            this.status = status;
            this.itemDescriptor = itemDescriptor;
        }

        public String getFilePath() {
            return filePath;
        }

        public Date getDate() {
            return date;
        }

        public String getUsername() {
            return username;
        }

        public String getStatus() {
            return status;
        }

        public String getItemDescriptor() {
            return itemDescriptor;
        }
    };

    /**
     * Optional. When set before doFormat runs, the source is read through a WritingInputStream
     * built on this stream.
     */
    private OutputStream rawLogSink;

    private OutputStream xmlLogSink;

    /**
     * Opened by doFormat and read by parseFileBlock, so parseFileBlock works only after doFormat
     * has set it.
     */
    private BufferedReader in = null;

    private DimensionsGetChangelogCommand command;

    /**
     * The filters are built here from the command's exclude arrays, so a later setFileExcludeArray
     * or setUserExcludeArray call on the command does not reach this formatter.
     */
    public DimensionsChangelogXmlFormatter(
                                     InputStream source,
                                     OutputStream sink,
                                     DimensionsGetChangelogCommand command,
                                     ChangeLogSummary summary) {
        super(source, summary);

        this.xmlLogSink = sink;

        this.command = command;

        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }

    /**
     * Reads the rest of the input and returns one Revision per indented item line found after the
     * header. Directory lines set the path prefix for the item lines that follow them.
     */
    private List<Revision> parseFileBlock() {

        List<Revision> result = new ArrayList<Revision>();

        String line = null;

        // items and path
        String fileName = null;
        String path = null;

        // should combine these into an item descriptor
        String dateStr = null;
        String username = null;
        String status = null;

        try {
            // usernameExp takes the first token of an indented line, and indentedExp only tests
            // for indentation. itemExp finds a quoted descriptor containing a colon and ending in
            // a semicolon and digits. dateExp finds the date that DIMENSIONS_DATE parses.
            RE usernameExp = new RE("^\\s+\\S+");
            RE indentedExp = new RE("^\\s+\\S");
            RE itemExp = new RE("\"\\S+:.+;\\d+\"");
            RE dateExp = new RE("\\d{1,2}-\\D{3}-\\d{4} \\d{1,2}:\\d{1,2}:\\d{1,2}");

            // The header starts at a line beginning with HEADER_TOKEN. It ends at the first later
            // line that is not blank, not indented and not a SPECIAL_TOKEN line, and every line up
            // to that point is skipped.
            boolean headerDone = false;
            boolean headerTokenFound = false;
            while ((line = in.readLine()) != null) {
                if (!headerTokenFound) {
                    // look for the first line of the header
                    if (line.startsWith(HEADER_TOKEN)) {
                        headerTokenFound = true;
                    } else {
                        headerTokenFound = false;
                    }
                } else {
                    // if header started and we haven't found end of the header
                    if (!headerDone) {
                        // once a line is neither a "Special:" token, a nested item nor blank, the header block is over.
                        if (!line.startsWith(SPECIAL_TOKEN) && !indentedExp.match(line) && !line.trim().equals("")) {
                            // The line that ends the header is not skipped. It falls through to
                            // the checks below, where it is normally handled as a directory line.
                            headerDone = true;
                        } else {
                            headerDone = false;
                        }
                    } // else - the header is already done, so do nothing.
                }

                // only lines after the header are parsed
                if (!headerDone) {
                    continue;
                }

                // "ITEMS" token and "Number of Items" come first after the header
                if (!line.trim().startsWith(ITEMS_TOKEN) && !line.trim().startsWith(ITEM_COUNT_TOKEN)) {
                    // Handle nested items
                    if (indentedExp.match(line)) {

                        // Parse nested item into a Revision object and add to result
                        itemExp.match(line);
                        // getParen(0) is the whole match, so the descriptor keeps its quotes.
                        // Example: for the line   alice 05-Mar-2021 14:07:09 Updated "A:b;3"
                        // x.java the code gives username alice, the date shown, status Updated and
                        // file name x.java.
                        String itemDescriptor = itemExp.getParen(0).trim();

                        dateExp.match(line);
                        dateStr = dateExp.getParen(0).trim();

                        usernameExp.match(line);
                        username = usernameExp.getParen(0).trim();

                        int descriptorIndex = line.indexOf(itemDescriptor);
                        int indexEndOfDescriptor = descriptorIndex + itemDescriptor.length();
                        // if we have anything left on the line, get the file name
                        if (line.length() > (indexEndOfDescriptor + 2)) {
                            fileName = line.substring(indexEndOfDescriptor + 1).trim();
                        }

                        int dateIndex = line.indexOf(dateStr);
                        int indexEndOfDate = dateIndex + dateStr.length();
                        // The status is the text between the date and the descriptor, so the date
                        // must come before the descriptor on the line.
                        status = line.substring(indexEndOfDate + 1, descriptorIndex).trim();

                        Date changeDate = DIMENSIONS_DATE.parse(dateStr);
                        // path and fileName are joined as they are, with nothing added between
                        // them.
                        String fullyQualifiedFilename = path + fileName;
                        Revision revision = new Revision(fullyQualifiedFilename, changeDate, username, status, itemDescriptor);

                        result.add(revision);
                        continue;
                    // A non-blank, non-item line starts a new directory section
                    } else if (!line.trim().equals("") && !line.startsWith(FINISH_TOKEN)) {
                        // Text before the last colon becomes the prefix for the item lines that
                        // follow; for example src/main/: gives src/main/.
                        int endColon = line.lastIndexOf(':');
                        path = line.substring(0, endColon).trim(); // TODO: should use file lib #getCanonicalFile() and append filesep
                        // The line straight after a directory line is read and dropped without any
                        // check.
                        line = in.readLine();

                        continue;
                    }
                }
            } // end while loop

        } catch (Throwable t) {
            // Any failure, such as a malformed item line, is recorded for the caller and ends the
            // parse, but the revisions gathered so far are still returned.
            setFormattingThrowable(t);
        }

        return result;
    }

    /**
     * Groups revisions by exact username in a HashMap, so the order of the buckets is unspecified,
     * and revisions with a null username share one bucket. If isNotDone turns false, the remaining
     * revisions are left out.
     */
    private List<List<Revision>> disambiguateByUser(List<Revision> revisionList) {
        Map<String, List<Revision>> revisionBucketMap = new HashMap<String, List<Revision>>();
        Iterator<Revision> revisionIter = revisionList.iterator();
        while (revisionIter.hasNext() && isNotDone()) {
            Revision revision = revisionIter.next();
            String user = revision.getUsername();
            List<Revision> bucket = revisionBucketMap.get(user);
            if (bucket != null) {
                bucket.add(revision);
            } else {
                bucket = new ArrayList<Revision>();
                bucket.add(revision);
                revisionBucketMap.put(user, bucket);
            }
        }
        return new ArrayList<List<Revision>>(revisionBucketMap.values());
    }

    private List<List<Revision>> disambiguateByDate(List<List<Revision>> revisionBucketList) {
        List<List<Revision>> resultingRevisionBucketList = new ArrayList<List<Revision>>();
        Iterator<List<Revision>> revisionBucketIter = revisionBucketList.iterator();
        while (revisionBucketIter.hasNext() && isNotDone()) {
            List<Revision> revisionBucket = revisionBucketIter.next();

            // Despite its name, this comparator sorts oldest first. The sort reorders the bucket
            // lists passed in.
            Comparator<Revision> byDateNewestToOldest = new Comparator<Revision>() {
                public int compare(Revision r1, Revision r2) {
                    return (r1.getDate().compareTo(r2.getDate()));
                }
            };
            Collections.sort(revisionBucket, byDateNewestToOldest);

            // the revisions are now sorted from oldest to newest;
            // split them into separate updates by the time between consecutive revisions
            Iterator<Revision> revisionIter = revisionBucket.iterator();
            if (revisionIter.hasNext()) {
                Revision revision = revisionIter.next();
                long previousRevisionTime = revision.getDate().getTime();
                List<Revision> finalRevisionBucket = new ArrayList<Revision>();
                finalRevisionBucket.add(revision);
                while (revisionIter.hasNext() && isNotDone()) {
                    revision = revisionIter.next();
                    long currentRevisionTime = revision.getDate().getTime();
                    long revisionInterval = currentRevisionTime - previousRevisionTime;
                    // if the revision interval is pretty small, assume it's part of the same logical change
                    if (revisionInterval < MIN_MILLIS_BETWEEN_REVISIONS) {
                        // go ahead and add the current revision to the change bucket
                        finalRevisionBucket.add(revision);
                    } else {
                        // the interval is greater, so the current change bucket is filled up and we need to start a new changeset
                        resultingRevisionBucketList.add(finalRevisionBucket);
                        finalRevisionBucket = new ArrayList<Revision>();
                        finalRevisionBucket.add(revision);
                    }
                    previousRevisionTime = currentRevisionTime;
                }
                // add the last change bucket to our result list
                resultingRevisionBucketList.add(finalRevisionBucket);
            }
        }
        // Every returned bucket holds at least one revision and only one user's revisions, sorted
        // oldest first.
        return resultingRevisionBucketList;
    }

    /**
     * Parse the change log and write it out as XML.
     */
    @Override
    protected synchronized void doFormat() {
        // Does the whole run: it writes the header and info, then parses, groups, filters and
        // writes the change sets, and fills in the summary. Any throwable is recorded instead of
        // thrown.
        Writer out = null;

        try {
            // The raw sink is read here, so setting it after this point has no effect on this run.
            if (rawLogSink == null) {
                in = getReaderForStream(getSource());
            } else {
                in = getReaderForStream(
                    new WritingInputStream(getSource(), rawLogSink));
            }

            out = getWriterForStream(xmlLogSink);

            int changeSetCount = 0;
            int changeCount = 0;

            Date latestChangeSetDate = new Date(0);
            String latestChangeSetUser = null;

            // Null dates become the epoch and the current time, but only for filtering. The info
            // block below gets the command's own values, which may be null.
            Date startDate = command.getStartDate();
            Date endDate = command.getEndDate();
            if (endDate == null) {
                endDate = new Date();
            }
            if (startDate == null) {
                startDate = new Date(0);
            }

            writeChangeLogBegin(out);

            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("dimensions");
            info.setRepositoryId(command.getHost());
            info.setStartDate(command.getStartDate());
            info.setEndDate(command.getEndDate());

            writeChangeLogInfo(out, info);

            // Once the file sections have been consumed, we have a list
            // of revisions that need to be disambiguated into sets of changes.

            List<Revision> revisionList = parseFileBlock();

            List<List<Revision>> revisionBucketList = null;
            revisionBucketList = disambiguateByUser(revisionList);
            // User grouping comes first, so the time split runs inside each committer's revisions
            // only.
            revisionBucketList = disambiguateByDate(revisionBucketList);

            // at this point, the revisions have been grouped into change buckets based on
            //     o identical committer and
            //     o commit times within a reasonable span of time

            List<ChangeSet> changeSetList = new ArrayList<ChangeSet>();
            Iterator<List<Revision>> revisionBucketIter = revisionBucketList.iterator();
            while (revisionBucketIter.hasNext() && isNotDone()) {
                List<Revision> revisionBucket = revisionBucketIter.next();
                // Buckets are never empty, and after the ascending sort the first revision is the
                // earliest, so it gives the change set's user and date.
                Revision firstRevision = revisionBucket.get(0);
                String user = firstRevision.getUsername();
                Date date = firstRevision.getDate();
                ChangeSet changeSet = new ChangeSet();
                changeSet.setUser(user);
                changeSet.setDate(date);
                Iterator<Revision> revisionIter = revisionBucket.iterator();
                while (revisionIter.hasNext() && isNotDone()) {
                    Revision revision = revisionIter.next();
                    Change change = new Change();
                    change.setType(revision.getStatus());
                    change.setPath(revision.getFilePath());
                    changeSet.addChange(change);
                }

                changeSetList.add(changeSet);
            }

            // This comparator is ascending despite its name, so change sets are written oldest
            // first.
            Comparator<ChangeSet> byDateNewestToOldest = new Comparator<ChangeSet>() {
                public int compare(ChangeSet cs1, ChangeSet cs2) {
                    return (cs1.getDate().compareTo(cs2.getDate()));
                }
            };
            Collections.sort(changeSetList, byDateNewestToOldest);

            Iterator<ChangeSet> changeSetIter = changeSetList.iterator();
            while (changeSetIter.hasNext() && isNotDone()) {
                ChangeSet changeSet = changeSetIter.next();

                // Both date bounds are strict. A change set dated exactly at the start or end date
                // is left out; for example, with start 10:00:00, a set at 10:00:00 is dropped.
                if (        isUsernameAcceptable(changeSet.getUser())
                        &&  startDate.before(changeSet.getDate())
                        &&  endDate.after(changeSet.getDate())) {

                    List<String[]> changeList = new ArrayList<String[]>();
                    Iterator<Change> changeIter = changeSet.getChangeList().iterator();
                    while (changeIter.hasNext() && isNotDone()) {
                        Change change = changeIter.next();
                        if (isFilePathAcceptable(change.getPath())) {
                            changeCount++;
                            changeList.add(new String[] { change.getPath(), change.getType() });
                        }
                    }

                    // A change set whose files were all filtered out is neither written nor
                    // counted, but its files are not counted either.
                    if (changeList.size() > 0) {
                        changeSetCount++;

                        writeChangeSetBegin(out);
                        writeChangeSetUser(out, changeSet.getUser());
                        writeChangeSetDate(out, changeSet.getDate());

                        writeFileSetBegin(out);

                        Date changeSetDate = changeSet.getDate();
                        // latestChangeSetDate stays at the epoch and latestChangeSetUser stays
                        // null when no change set is written.
                        if (changeSetDate.compareTo(latestChangeSetDate) > 0) {
                            latestChangeSetDate = changeSetDate;
                            latestChangeSetUser = changeSet.getUser();
                        }

                        for (int i = 0; i < changeList.size(); i++) {
                            String[] changeInfo = changeList.get(i);
                            // The arguments are passed as type first, then path, the reverse of
                            // the order stored in changeInfo.
                            writeFileSetFile(out, changeInfo[1], changeInfo[0]);
                        }
                        writeFileSetEnd(out);
                        writeChangeSetEnd(out);
                    }
                }
                // addUser runs for every change set reached, including those dropped by the user,
                // date or file filters.
                if (this.getSummary() != null) {
                    this.getSummary().addUser(changeSet.getUser(), changeSet.getDate());
                }
            }

            writeChangeLogEnd(out);

            // The summary totals are set only when the run finishes without a throwable.
            if (getSummary() != null) {
                getSummary().setChangeCount(changeCount);
                getSummary().setChangeSetCount(changeSetCount);
                getSummary().setLatestChangeSetDate(latestChangeSetDate);
                getSummary().setLatestChangeSetUser(latestChangeSetUser);
            }
        }
        catch (Throwable t) {
            // The return still runs the finally block, so waiters are woken even after a failure.
            setFormattingThrowable(t);
            return;
        }
        finally {
            if (out != null) {
                try {
                    // The writer is flushed but not closed, which leaves xmlLogSink open for its
                    // owner, while the reader is closed.
                    out.flush();
                }
                catch (IOException ignore) { }
            }
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ignore) { }
            }

            // doFormat is synchronized, so it holds this monitor and notifyAll can wake the
            // threads that are waiting for the formatting to finish.
            setDone(true);

            notifyAll();
        }
    }

    /**
     * Must be set before doFormat starts for the raw text to be copied out.
     */
    public OutputStream getRawLogSink() {
        return this.rawLogSink;
    }


    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }

}
