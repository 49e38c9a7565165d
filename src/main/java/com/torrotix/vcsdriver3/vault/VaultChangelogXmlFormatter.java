/*
 * Turns Vault history XML, read from the source stream, into the framework's changelog XML on the
 * sink stream. Items inside the command's date range that pass the user and file filters are
 * grouped into ChangeSet objects by transaction id, with each item kept as a Change. Each group is
 * then written as one changeset with its file set and its distinct comments. Counts, plus the date
 * and user of the newest accepted item, go to the ChangeLogSummary when there is one. doFormat
 * always finishes by marking the formatter done and notifying waiters.
 */
package com.torrotix.vcsdriver3.vault;

import com.torrotix.Range;
import com.torrotix.commons.xml.DOMUtils;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class to translate the Vault history xml output into
 * the formalized changelog xml format used by the framework.
 */
public final class VaultChangelogXmlFormatter
extends ChangeLogXmlFormatter {
    // **********************************************************************
    // Class data
    // **********************************************************************

    private static final Logger log =
        Logger.getLogger(VaultChangelogXmlFormatter.class);

    /** The SimpleDateFormat pattern for the changelog date attribute. */
    public static final String DATE_PATTERN =
        "MM/dd/yyyy hh:mm:ss a";

    /* Tag names and attributes from changelog xml. */
    private static final String ITEM_ELEMENT =
        "item";
    /**
     * The txid attribute groups items into changesets, and it must parse as a long because
     * ChangeSet converts it with new Long.
     */
    private static final String TRANSACTION_ID_ATTR =
        "txid";
    private static final String DATE_ATTR =
        "date";
    private static final String NAME_ATTR =
        "name";
    private static final String TYPE_ATTR=
        "typeName";
    private static final String VERSION_ATTR =
        "version";
    private static final String USER_ATTR =
        "user";
    private static final String ACTION_ATTR =
        "actionString";
    private static final String COMMENT_ATTR =
        "comment";

    // **********************************************************************
    // Instance data
    // **********************************************************************

    private OutputStream rawLogSink;

    /** The sink stream to write the formated changelog xml to. */
    private OutputStream xmlLogSink;

    /**
     * Supplies the date range, the exclude arrays and the host written as the repository id.
     */
    private VaultGetChangelogCommand command;

    // **********************************************************************
    // Static classes
    // **********************************************************************

    static class ChangeSet {
        /**
         * Transaction id of every Change in the list; the map key in doFormat is the same id kept
         * as the original attribute string.
         */
        Long id = null;
        /**
         * Changes stay in document order, and doFormat takes the changeset's user and date from
         * the first one.
         */
        List changes = new ArrayList();

        ChangeSet(String id) {
            this.id = new Long(id);
        }

        ChangeSet(Long id) {
            this.id = id;
        }

        /**
         * Trims the comment only to test whether it is blank. A blank or null comment leaves
         * Change.comment null, and a non-blank one is stored untrimmed.
         */
        void addChange(String name,
                       String type,
                       String user,
                       Date   date,
                       String comment) {
            Change change = null;

            if (comment != null && comment.trim().length() > 0) {
                change = new Change(name, type, user, date, comment);
            }
            else {
                change = new Change(name, type, user, date);
            }

            changes.add(change);
        }
    }

    /**
     * One accepted history item: file name, change type, user, date and optional comment.
     */
    static class Change {
        String name    = null;
        String type    = null;
        String comment = null;
        String user    = null;
        Date   date    = null;

        Change(String name,
               String type,
               String user,
               Date   date) {
            this.name = name;
            this.type = type;
            this.date = date;
            this.user = user;
        }

        Change(String name,
               String type,
               String user,
               Date   date,
               String comment) {
            this.name    = name;
            this.type    = type;
            this.date    = date;
            this.user    = user;
            this.comment = comment;
        }
    }

    // **********************************************************************
    // Instance methods
    // **********************************************************************


    public VaultChangelogXmlFormatter(InputStream source,
                                      OutputStream sink,
                                      VaultGetChangelogCommand command,
                                      ChangeLogSummary summary) {
        // The summary handed to the base class may be null; doFormat checks for that before
        // filling it in.
        super(source, summary);
        this.xmlLogSink = sink;
        this.command = command;
        // The exclude arrays may be null; both filters are built from them here, once, before any
        // item is read.
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }


    /**
     * Synchronized so that notifyAll in the finally block runs while this thread holds the lock.
     */
    @Override
    protected synchronized void doFormat() {

        // 12-hour clock with an AM/PM marker, using the default locale and time zone; a date
        // attribute in any other form throws ParseException and aborts the run.
        DateFormat dateFormat =
            new SimpleDateFormat(DATE_PATTERN);

        Writer out = null;
        BufferedReader in = null;

        try {
            // With a raw log sink set, the source is wrapped in a WritingInputStream together with
            // that sink. The reader built here is only closed in the finally block.
            if (rawLogSink == null) {
                in = getReaderForStream(getSource());
            }
            else {
                in =
                    getReaderForStream(
                        new WritingInputStream(getSource(), rawLogSink));
            }

            out = getWriterForStream(xmlLogSink);

            // changeSetCount counts distinct transaction ids and changeCount counts accepted
            // items. With no accepted items, the summary gets the epoch and a null user.
            int changeSetCount = 0;
            int changeCount = 0;
            Date latestChangeSetDate = new Date(0);
            String latestChangeSetUser = null;


            // set date range.  start and end date limits changes reported
            Date startDate = command.getStartDate();
            Date endDate   = command.getEndDate();
            if (endDate == null) {
                endDate = new Date();
            }
            if (startDate == null) {
                startDate = new Date(0);
            }
            // Null dates were replaced above with the epoch and now, so the range always has both
            // bounds.
            Range<Date> dateRange = Range.leftHalfOpen(startDate, endDate);


            writeChangeLogBegin(out);

            // write basic changelog info
            ChangeLogInfo info =  new ChangeLogInfo();
            // The info block records the command's own start and end dates, which may be null, not
            // the defaulted bounds used for filtering.
            info.setRepositoryType("vault");
            info.setRepositoryId(command.getResolvedHost());
            info.setStartDate(command.getStartDate());
            info.setEndDate(command.getEndDate());
            writeChangeLogInfo(out, info);

            // The XML is parsed from the source stream itself, wrapped again with the raw log sink
            // when one is set.
            Document document = DOMUtils.loadDocument(rawLogSink == null
                ? getSource()
                : new WritingInputStream(getSource(), rawLogSink));
            // getElementsByTagName matches item elements at any depth, in document order.
            NodeList itemNodes = document.getElementsByTagName(ITEM_ELEMENT);
            Map changeSetId2Changes = new HashMap();

            log.debug("Found " + itemNodes.getLength() + " change items");

            for (int i = 0; i < itemNodes.getLength(); i++ ) {
                if (itemNodes.item(i) instanceof Element ) {

                    Element itemElement = (Element) itemNodes.item(i);
                    // getAttribute returns an empty string for a missing attribute, so an item
                    // without a date fails to parse and a missing comment counts as blank.
                    String changeSetId = itemElement.getAttribute(TRANSACTION_ID_ATTR);
                    String changeTime = itemElement.getAttribute(DATE_ATTR);
                    String changeType = itemElement.getAttribute(TYPE_ATTR);
                    String changeUser = itemElement.getAttribute(USER_ATTR);
                    String fileName = itemElement.getAttribute(NAME_ATTR);
                    String comment = itemElement.getAttribute(COMMENT_ATTR);

                    Date changeDate = dateFormat.parse(changeTime);

                    // An item is kept only if its date is in range and both the user and the file
                    // path pass the filters; rejected items affect no count.
                    if (dateRange.contains(changeDate)
                            && isUsernameAcceptable(changeUser)
                            && isFilePathAcceptable(fileName)) {
                        // First sight of a txid creates the ChangeSet and counts it. Later items
                        // with the same id are appended to that set.
                        if (changeSetId2Changes.containsKey(changeSetId)) {
                            ((ChangeSet)changeSetId2Changes.get(changeSetId))
                                .addChange(fileName,
                                           changeType,
                                           changeUser,
                                           changeDate,
                                           comment);
                        }
                        else {
                            ChangeSet changeSet = new ChangeSet(changeSetId);
                            changeSet.addChange(fileName,
                                                changeType,
                                                changeUser,
                                                changeDate,
                                                comment);
                            changeSetId2Changes.put(changeSetId,changeSet);
                            changeSetCount++;

                        }

                        // Strict comparison means that, on equal dates, the user of the item seen
                        // first wins.
                        if (changeDate.compareTo(latestChangeSetDate) > 0) {
                            latestChangeSetDate = changeDate;
                            latestChangeSetUser = changeUser;
                        }

                        changeCount++;
                    }
                }
            }

            // Changesets come out in HashMap iteration order, which follows neither id nor date.
            Collection values = changeSetId2Changes.values();
            Iterator changeSetItr = values.iterator();
            while (changeSetItr.hasNext()) {
                ChangeSet changeSet = (ChangeSet)changeSetItr.next();
                //Get list of unique changeset comment (only includes unique comments)
                List changeSetCommentList = new ArrayList();
                writeChangeSetBegin(out);
                writeChangeSetId(out, changeSet.id.toString());

                for (int i = 0; i < changeSet.changes.size(); i++) {

                    Change change = (Change) changeSet.changes.get(i);

                    // Every Change in a ChangeSet was added with it, so index 0 always exists. Its
                    // user and date stand for the whole changeset and open the file set.
                    if (i == 0) {
                        writeChangeSetUser(out, change.user);
                        writeChangeSetDate(out, change.date);
                        writeFileSetBegin(out);
                    }

                    // Each file entry carries its own change type, name and date.
                    writeFileSetFile(out,
                        change.type,
                        change.name,
                        change.date);
                    //Add change comment to changeset comment list if not already present
                    if (!changeSetCommentList.contains(change.comment)) {
                        // Equal comments are written once per changeset. Changes with blank
                        // comments add a single null entry to the list.
                        changeSetCommentList.add(change.comment);
                    }
                }
                writeFileSetEnd(out);
                //write all comments for the changeset
                writeChangeSetComment(out, changeSetCommentList);
                writeChangeSetEnd(out);
            }

            // The closing tag is written only after every changeset. An exception midway leaves
            // the output unterminated, and the summary is then left unset.
            writeChangeLogEnd(out);

            if (getSummary() != null) {
                getSummary().setChangeCount(changeCount);
                getSummary().setChangeSetCount(changeSetCount);
                getSummary().setLatestChangeSetDate(latestChangeSetDate);
                getSummary().setLatestChangeSetUser(latestChangeSetUser);
            }
        }
        catch (Throwable t) {
            // Any failure, including bad dates or non-numeric txids, is stored for the caller and
            // logged rather than rethrown.
            setFormattingThrowable(t);
            log.error(t);
        }
        finally {
            // The writer is flushed but not closed, so the caller still owns the sink stream.
            if (out != null) {
                try { out.flush(); } catch (IOException e) {}
            }
            if (in != null) {
                try { in.close(); } catch (IOException e) {}
            }

            // Done is set even after a failure, so waiters are always released.
            setDone(true);
            notifyAll();
        }
    }

    /**
     * Null unless set; must be set before doFormat runs to take effect.
     */
    public OutputStream getRawLogSink() {
        return rawLogSink;
    }

    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }
}
