/*
 * Reads a changelog XML document from the source stream and writes it to the sink in the shared
 * changelog format. It keeps only transactions whose date falls in the command's range, whose user
 * passes the user filter and which touch at least one file the file filter accepts. The
 * constructor takes the filters and dates from an AccurevGetChangelogCommand. doFormat walks the
 * transaction, comment, version and issueNum elements and writes one change set per kept
 * transaction. It also fills the optional ChangeLogSummary with counts and the latest change set.
 * Failures are recorded instead of thrown, and completion is signalled on this object's monitor.
 */
package com.torrotix.vcsdriver3.accurev.newworkspace;

import com.torrotix.Range;
import com.torrotix.commons.xml.DOMUtils;
import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.FileNameFilter;
import com.torrotix.vcsdriver3.UserNameFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccurevChangelogXmlFormatter extends ChangeLogXmlFormatter {

    /**
     * The work item property in the changelog.
     */
    public static final String CHANGE_PROPERTY_WORK_ITEMS = "workItems";

    /**
     * Element and attribute names read from the input XML; a version's path attribute may start
     * with FILE_PREFIX, which is stripped before filtering.
     */
    private static final String TRANSACTION_ELEMENT = "transaction";
    private static final String COMMENT_ELEMENT = "comment";
    private static final String VERSION_ELEMENT = "version";
    private static final String ISSUE_NUM_ELEMENT = "issueNum";

    private static final String ID_ATTR = "id";
    private static final String PATH_ATTR = "path";
    private static final String USER_ATTR = "user";
    private static final String TIME_ATTR = "time";
    private static final String TYPE_ATTR = "type";
    private static final String FILE_PREFIX = "/./";

    /**
     * Only stored and returned by its accessors; doFormat writes to xmlLogSink.
     */
    private OutputStream rawLogSink;
    private OutputStream xmlLogSink;

    private AccurevGetChangelogCommand command;

    /**
     * 
     * @param source Input stream containing the change log xml
     * @param sink Output stream to write the formatted change log to
     * @param command accurev change log command values
     * @param summary to track change summary
     */
    public AccurevChangelogXmlFormatter(InputStream source,
                                        OutputStream sink,
                                        AccurevGetChangelogCommand command,
                                        ChangeLogSummary summary) {
        super(source, summary);
        xmlLogSink = sink;
        this.command = command;
        // Both filters are built once here from the command's exclude arrays; for the user filter,
        // a null array gives no patterns.
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }

    /**
     * Synchronized so that the notifyAll in the finally block runs while this object's monitor is
     * held and can wake threads waiting on this formatter.
     */
    @Override
    protected synchronized void doFormat() {
        Writer out = null;
        try {
            out = getWriterForStream(xmlLogSink);
            int changeSetCount = 0;
            int changeCount = 0;
            // Starts at the epoch, so the first written change set with a later date replaces it;
            // if nothing is written it stays at the epoch and latestChangeSetUser stays null.
            Date latestChangeSetDate = new Date(0);
            String latestChangeSetUser = null;

            Date startDate = command.getStartDate();
            Date endDate = command.getEndDate();
            // A missing end means now and a missing start means the epoch, so a command without
            // dates takes transactions dated from the epoch up to the present.
            if (endDate == null) {
            	endDate = new Date();
            }
            if (startDate == null) {
            	startDate = new Date(0);
            }

            writeChangeLogBegin(out);
            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("Accurev");
            // The header records the command's stream and its dates as they were set, so a null
            // date stays null here even though filtering used the defaults above.
            info.setRepositoryId(command.getStreamName());
            info.setStartDate(command.getStartDate());
            info.setEndDate(command.getEndDate());
            writeChangeLogInfo(out, info);
            // The whole source is parsed into a DOM before any change set is written, and
            // getElementsByTagName finds transaction elements at any depth.
            Document document = DOMUtils.loadDocument(getSource());
            NodeList transactionNodes = document.getElementsByTagName(TRANSACTION_ELEMENT);
            for (int i = 0; i < transactionNodes.getLength(); i++) {
                if (transactionNodes.item(i) instanceof Element) {
                    List<String> filePathList = new ArrayList<String>();
                    ChangeSet currentChangeSet = null;
                    Element transactionElement = (Element) transactionNodes.item(i);
                    String changeSetId = transactionElement.getAttribute(ID_ATTR);
                    String changeSetTime = transactionElement.getAttribute(TIME_ATTR);
                    String changeSetType = transactionElement.getAttribute(TYPE_ATTR);
                    String changeSetUser = transactionElement.getAttribute(USER_ATTR);
                    String changeSetComment = null;
                    // Work items from all version elements of one transaction are gathered here
                    // into a comma-separated list without repeats.
                    StringBuffer workItemBuf = new StringBuffer();
                    LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
                    // The time attribute holds seconds, which are multiplied into milliseconds:
                    // for example "1500000000" becomes 1500000000000 ms. A missing or non-numeric
                    // value throws, and the catch below then ends the whole run.
                    long time = new Long(changeSetTime).longValue();
                    Date changeSetDate = new Date(time * 1000);

                    // A transaction whose date the range does not contain is skipped entirely,
                    // including its summary user entry.
                    Range dateRange = Range.leftHalfOpen(startDate, endDate);
                    if (dateRange.contains(changeSetDate)) {
                        // A rejected user gets no change set but is still passed to the summary
                        // below.
                        if (isUsernameAcceptable(changeSetUser)) {
                            currentChangeSet = new ChangeSet(changeSetId, changeSetUser, changeSetDate);
                            NodeList transactionChildNodes = transactionElement.getChildNodes();
                            for (int j = 0; j < transactionChildNodes.getLength(); j++) {
                                Node transactionChildNode = transactionChildNodes.item(j);
                                if (transactionChildNode instanceof Element) {
                                    Element element = (Element) transactionChildNode;
                                    // If a transaction has several comment elements, the last one
                                    // wins.
                                    if (element.getTagName() != null && element.getTagName().equals(COMMENT_ELEMENT)) {
                                        changeSetComment = DOMUtils.getChildText(element);
                                    }
                                    else if (element.getTagName() != null && element.getTagName().equals(VERSION_ELEMENT)) {
                                        String path = element.getAttribute(PATH_ATTR);
                                        // Only a leading prefix is removed: "/./src/A.java"
                                        // becomes "src/A.java", while a path with "/./" elsewhere
                                        // is kept whole.
                                        if (path.indexOf(FILE_PREFIX) == 0) {
                                            path = path.substring(FILE_PREFIX.length());
                                        }
                                        // Each accepted path adds one to changeCount; one accepted
                                        // path is enough for the change set to be written, so the
                                        // count matches the files written.
                                        if (isFilePathAcceptable(path)) {
                                            filePathList.add(path);
                                            changeCount++;
                                        }

                                        // handle work item properties
                                        NodeList versionChildNodes = transactionChildNode.getChildNodes();
                                        for (int k = 0; k < versionChildNodes.getLength(); k++) {
                                            Node versionChildNode = versionChildNodes.item(k);
                                            if (versionChildNode instanceof Element) {
                                                Element issueElement = (Element) versionChildNode;
                                                // Wrapping both sides in commas avoids partial hits:
                                                // with "12,34", the item "3" is checked as ",3,"
                                                // against ",12,34,", is not found and gets appended,
                                                // while "34" is skipped.
                                                if ((issueElement.getTagName() != null) &&
                                                        issueElement.getTagName().equals(ISSUE_NUM_ELEMENT) &&
                                                        !("," + workItemBuf + ",").contains("," + issueElement.getTextContent() + ",")) {
                                                    // if not empty add a comma separator
                                                    if (workItemBuf.length() != 0) {
                                                        workItemBuf.append(",");
                                                    }
                                                    workItemBuf.append(issueElement.getTextContent());
                                                }
                                            }
                                        }
                                        // Overwritten after each version with the growing list, so
                                        // the map ends up holding every issue of the transaction;
                                        // the map stays empty when there is no version element.
                                        props.put(CHANGE_PROPERTY_WORK_ITEMS, workItemBuf.toString());
                                    }
                                }
                            }
                            // A transaction with no accepted file is dropped; it neither counts as
                            // a change set nor can become the latest one.
                            if (filePathList.size() > 0) {
                                // Only strictly later dates win, so on equal dates the transaction
                                // that comes first in the document keeps the latest user.
                                if (currentChangeSet.date.compareTo(latestChangeSetDate) > 0) {
                                    latestChangeSetDate = currentChangeSet.date;
                                    latestChangeSetUser = currentChangeSet.user;
                                }
                                changeSetCount++;
                                writeChangeSetBegin(out);
                                // Change Set Id
                                writeChangeSetId(out, currentChangeSet.id);
                                // Change Set Username
                                writeChangeSetUser(out, currentChangeSet.user);
                                // Change Set Date
                                writeChangeSetDate(out, currentChangeSet.date);
                                // Change Set FileSet
                                writeFileSetBegin(out);
                                for (int j = 0; j < filePathList.size(); j++) {
                                    String path = filePathList.get(j);
                                    // The transaction's type attribute is written for every file
                                    // of the change set.
                                    writeFileSetFile(out, changeSetType, path);
                                }
                                writeFileSetEnd(out);
                                // Change Set Comment
                                List<String> changeSetCommenList = new ArrayList<String>();
                                // The list always holds exactly one element, which is null when
                                // the transaction had no comment element.
                                changeSetCommenList.add(changeSetComment);
                                writeChangeSetComment(out, changeSetCommenList);
                                // write the properties
                                writeChangeSetProperties(out, props);
                                writeChangeSetEnd(out);
                            }
                        }
                        // Runs for every in-range transaction, whether or not its user passed the
                        // filter or any of its files was accepted.
                        if (getSummary() != null) {
                            getSummary().addUser(changeSetUser, changeSetDate);
                        }
                    }
                }
            }
            // The summary totals are set only after the closing element is written; an exception
            // before this point leaves them unset.
            writeChangeLogEnd(out);
            if (getSummary() != null) {
                getSummary().setChangeCount(changeCount);
                getSummary().setChangeSetCount(changeSetCount);
                getSummary().setLatestChangeSetDate(latestChangeSetDate);
                getSummary().setLatestChangeSetUser(latestChangeSetUser);
            }
        }
        catch (Throwable t) {
            // Any failure, including XML parse errors and number errors, is stored for the caller
            // instead of propagating.
            setFormattingThrowable(t);
        }
        finally {
            if (out != null) {
                try {
                    // The writer is flushed but not closed, which leaves xmlLogSink open for its
                    // owner; flush errors are ignored.
                    out.flush();
                }
                catch (IOException ignore) {}
            }
            // Runs after success and failure alike, so threads waiting on this formatter are woken
            // and can check the done flag and any stored throwable.
            setDone(true);
            notifyAll();
        }
    }

    public OutputStream getRawLogSink() {
        return rawLogSink;
    }

    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }

    /**
     * Plain holder for one kept transaction's id, user and date while its files are collected.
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
}
