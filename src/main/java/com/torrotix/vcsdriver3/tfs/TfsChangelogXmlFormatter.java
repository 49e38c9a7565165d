/*
 * Turns a changelog XML document read from the source stream into the common changelog XML written
 * to the sink, and fills in an optional summary. doFormat makes one pass over the change-set
 * elements. It keeps a change set only if its date falls in the command's date range, its user
 * passes the user filter and at least one of its paths passes the file filter. Each kept change
 * set is written with its id, user, date, files, comment and work items, while counters and the
 * latest date and user are gathered for the summary. Any failure is stored on the formatter
 * instead of being thrown. The writer is then flushed, the formatter is marked done and threads
 * waiting on this object are woken.
 */
package com.torrotix.vcsdriver3.tfs;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class TfsChangelogXmlFormatter extends ChangeLogXmlFormatter {
	
    // consider an object-oriented SimpleDateFormat - similar to bean
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss 'Z'";
    
    /**
     * Key of the single change-set property that holds all work items of a change set as one
     * comma-joined, backslash-escaped string.
     */
    public static final String CHANGE_PROPERTY_WORK_ITEMS = "workItems";
    
    /**
     * Names of elements read from the source document: change-sets under the root, then change-set
     * children for id, comment, user, date, change and work-item, and change children for type and
     * item.
     */
    private static final String ELEMENT_CHANGE_SETS = "change-sets";
    private static final String ELEMENT_CHANGE_SET = "change-set";
    private static final String ELEMENT_CHANGE_SET_ID = "change-id"; 
    private static final String ELEMENT_CHANGE_SET_COMMENT = "change-comment";
    private static final String ELEMENT_CHANGE_SET_USER = "change-user";
    private static final String ELEMENT_CHANGE_SET_DATE = "change-date";
    private static final String ELEMENT_CHANGE = "change";
    private static final String ELEMENT_CHANGE_TYPE = "change-type";
    private static final String ELEMENT_CHANGE_ITEM = "change-item";
    private static final String ELEMENT_WORK_ITEM = "work-item";
    
    
    /**
     * Exposed through a getter and setter only; doFormat writes to xmlLogSink alone.
     */
    private OutputStream rawLogSink;
    private OutputStream xmlLogSink;
       
    /**
     * Supplies the server URL, the date bounds and the exclude arrays that drive filtering.
     */
    private TfsGetChangelogCommand command;
    
    
    public TfsChangelogXmlFormatter(
        InputStream source, 
        OutputStream sink,
        TfsGetChangelogCommand command,
        ChangeLogSummary summary) {
        
        // The base class keeps the source and summary, which doFormat reads back through getSource
        // and getSummary.
        super(source, summary);


        xmlLogSink = sink;
        this.command = command;
        
        // The filters are built once, from copies returned by the command's exclude getters, so
        // replacing the command's arrays afterwards does not change this formatter's filtering.
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }


    /**
     * Synchronized because the finally block calls notifyAll, which requires holding this object's
     * monitor.
     */
    protected synchronized void doFormat() {
       
        Writer out = null;
        
        try {
            // Get the xml log sink
            out = getWriterForStream(getXmlLogSink());
            
            int changeSetCount = 0;
            int changeCount = 0;
            // Starts at the epoch so the first written change set always replaces it;
            // latestChangeSetUser stays null when nothing is written.
            Date latestChangeSetDate = new Date(0);
            String latestChangeSetUser = null;
            
            // Start date
            Date startDate = getCommand().getStartDate();
         
            // End date
            Date endDate = getCommand().getEndDate();
            // A missing end bound means now, and a missing start bound means the epoch, so an
            // unset range accepts every past change set.
            if (endDate == null) {
                endDate = new Date();
            }
            
            if (startDate == null) {
                startDate = new Date(0);
            }
            
            // Write the changelog begin XML tag
            writeChangeLogBegin(out);
             
            // Create the changelog info XML section
            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("tfs");
            // The info records the defaulted bounds, not the raw command values, so the output
            // shows the range actually applied.
            info.setRepositoryId(getCommand().getServerUrl());
            info.setStartDate(startDate);
            info.setEndDate(endDate);
            
            // Write the changelog info XML 
            writeChangeLogInfo(out, info);
            
            /**
             * The dates in the change log XML carry a literal 'Z' suffix; they are parsed as UTC.
             */
            DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            // The pattern quotes Z, so the suffix is matched as text and carries no zone; this
            // line makes a value such as "... 10:00:00 Z" read as 10:00 UTC instead of local time.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            
            // Load the document from the source
            Document document = DOMUtils.loadDocument(getSource());
            Element docElement = document.getDocumentElement();
            
            // Change sets element
            Element changeSetsElement = DOMUtils.getFirstChild(docElement, ELEMENT_CHANGE_SETS);
            
            // Change set elements
            Element[] changeSetElements = DOMUtils.getChildElementArray(changeSetsElement, ELEMENT_CHANGE_SET);
            
            // iterate over all changesets
            for (int i = 0; i < changeSetElements.length; i++) {
                
                // All paths present in current change set
                List<TfsFilePathInfo> filePathList = new ArrayList<TfsFilePathInfo>();
                
                // changeset id
                String changeSetId = DOMUtils.getFirstChildText(changeSetElements[i], ELEMENT_CHANGE_SET_ID);
                
                // changeset date
                String changeSetDateStr = 
                    DOMUtils.getFirstChildText(changeSetElements[i], ELEMENT_CHANGE_SET_DATE);
                
                // changeset user
                String changeSetUser = DOMUtils.getFirstChildText(changeSetElements[i], ELEMENT_CHANGE_SET_USER);
                
                // changeset comment
                String changeSetComment =
                    DOMUtils.getFirstChildText(changeSetElements[i], ELEMENT_CHANGE_SET_COMMENT);
                
                // A malformed date throws here; the catch below then stops formatting for the
                // whole log, leaving the output without its closing tag.
                Date changeSetDate = dateFormat.parse(changeSetDateStr);                
                Range dateRange = Range.leftHalfOpen(startDate, endDate);
                
                /**
                 * Add the current change set to the change-log only if it's valid and within the date 
                 * range. Later, add its latest date and user and any other information to the Summary
                 */
                if (dateRange.contains(changeSetDate)) {
                    // A change set from a rejected user is not written, yet its user is still
                    // added to the summary further down, because that call sits outside this
                    // check.
                    if (isUsernameAcceptable(changeSetUser)) {
                        
                        // Filter changeset entries based on filePath.
                        Element[] changeElements = 
                            DOMUtils.getChildElementArray(changeSetElements[i], ELEMENT_CHANGE);
                        
                        for (int j = 0; j < changeElements.length; j++) {
                            String changeType = 
                                DOMUtils.getFirstChildText(changeElements[j], ELEMENT_CHANGE_TYPE);
                            String changeItem =
                                DOMUtils.getFirstChildText(changeElements[j], ELEMENT_CHANGE_ITEM); 
                            
                            // Rejected paths are dropped one by one; if every path is rejected,
                            // the list stays empty and the change set is skipped entirely.
                            if (isFilePathAcceptable(changeItem)) {
                                TfsFilePathInfo pathInfo = new TfsFilePathInfo(changeType, changeItem);
                                filePathList.add(pathInfo);
                                // Counts only accepted paths, and each accepted path is written,
                                // so changeCount equals the number of file entries in the output.
                                changeCount++;
                            }
                        }
                        
                        // Write the change set if atleast one file is added.
                        if (filePathList.size() > 0) {
                            
                            /**
                             * Keep track of the summary date and user while writing the changesets to the 
                             * change log. Keeping the single loop helps as otherwise we will have to 
                             * maintain two loops which can become uncontrollable as format gets more complex. 
                             */
                            if (changeSetDate.compareTo(latestChangeSetDate) > 0) {
                                // The strict comparison means that among change sets with equal
                                // dates, the user of the first one written is kept.
                                latestChangeSetDate = changeSetDate;
                                latestChangeSetUser = changeSetUser;
                            }
                            
                            changeSetCount++;
                            
                            // The write order fixes the element order of each change set: id,
                            // user, date, files, comment, then optional properties, then the end
                            // tag.
                            writeChangeSetBegin(out);
                            writeChangeSetId(out, changeSetId);
                            writeChangeSetUser(out, changeSetUser);
                            writeChangeSetDate(out, changeSetDate);
                            writeFileSetBegin(out);
                            
                            for (TfsFilePathInfo pathInfo : filePathList) {
                                writeFileSetFile(out, pathInfo.getChangeType(), pathInfo.getPath());                                
                            }
                            
                            writeFileSetEnd(out);
                            
                            // writeChangeSetComment takes a list, so the single comment text is
                            // wrapped in a one-element list.
                            List changeSetCommenList = new ArrayList();
                            changeSetCommenList.add(changeSetComment);
                            writeChangeSetComment(out, changeSetCommenList);
                            
                            // Finally write work items
                            List workItems = DOMUtils.getChildElementValues(changeSetElements[i], 
                                ELEMENT_WORK_ITEM);
                            // The properties block is written only when the change set has at
                            // least one work-item element.
                            if (workItems.size() > 0) {
                                StringBuffer workItemBuf = new StringBuffer();
                                for (int w = 0; w < workItems.size(); w++) {
                                    String workItem = (String) workItems.get(w);
                                    // escape backslashes and commas, since the items are joined with commas
                                    workItem = workItem.replace("\\", "\\\\");
                                    workItem = workItem.replace(",", "\\,");
                                    workItemBuf.append(workItem);
                                    if (w < workItems.size() - 1) {
                                        workItemBuf.append(",");
                                    }
                                }
                                
                                // Insertion order is preserved, though only one key is put here.
                                LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
                                props.put(CHANGE_PROPERTY_WORK_ITEMS, workItemBuf.toString());
                                
                                writeChangeSetProperties(out, props);
                            }
                            
                            writeChangeSetEnd(out);
                        }
                    }
                    
                    // synchronize with summary whose users must always match changelog.
                    if (getSummary() != null) {
                        // Runs for every change set inside the date range, including those dropped
                        // by the user or file filters.
                        getSummary().addUser(changeSetUser, changeSetDate);
                    }
                }
            }
            
            // Reached only when no exception occurred, so a failed run leaves the changelog
            // without its end tag.
            writeChangeLogEnd(out);
            
            if (getSummary() != null) {
                // The summary totals are set only on success; after a failure they keep whatever
                // values they had before.
                getSummary().setChangeCount(changeCount);
                getSummary().setChangeSetCount(changeSetCount);
                getSummary().setLatestChangeSetDate(latestChangeSetDate);
                getSummary().setLatestChangeSetUser(latestChangeSetUser);
            }
        }
        catch (Throwable t) {
            // Every Throwable, errors included, is recorded instead of rethrown, so callers must
            // inspect the stored throwable after completion.
            setFormattingThrowable(t);
        }
        finally {
            if (out != null) {
                try {
                    // The writer is flushed but not closed, so the sink stream stays open for its
                    // owner; a flush failure is ignored so that setDone still runs.
                    out.flush();
                }
                catch (IOException e) { }
            }
            
            // setDone is called before notifyAll while the lock is held, so a woken waiter sees
            // done already set.
            setDone(true);
            notifyAll();
        }
    }

	/**
	 * @return the command
	 */
	public TfsGetChangelogCommand getCommand() {
		return command;
	}
	/**
	 * @return the rawLogSink
	 */
	public OutputStream getRawLogSink() {
		return rawLogSink;
	}
	/**
	 * @param rawLogSink the rawLogSink to set
	 */
	public void setRawLogSink(OutputStream rawLogSink) {
		this.rawLogSink = rawLogSink;
	}
	/**
	 * @return the xmlLogSink
	 */
	public OutputStream getXmlLogSink() {
		return xmlLogSink;
	}
}
