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

/**
 * Formats an XML changelog from AccuRev's XML stream listing.
 */
public class AccurevChangelogXmlFormatter extends ChangeLogXmlFormatter {
    
    /**
     * The work item property in the changelog.
     */
    public static final String CHANGE_PROPERTY_WORK_ITEMS = "workItems";

    /**
     * The accurev transaction element name.
     */
    private static final String TRANSACTION_ELEMENT = "transaction";
    
    /**
     * The accurev comment element name.
     */
    private static final String COMMENT_ELEMENT = "comment";
    
    /**
     * The accurev version element name.
     */
    private static final String VERSION_ELEMENT = "version";
    
    /**
     * The accurev issue number element name.
     */
    private static final String ISSUE_NUM_ELEMENT = "issueNum";

    /**
     * The accurev element id attribute name.
     */
    private static final String ID_ATTR = "id";
    
    /**
     * The accurev element path attribute name.
     */
    private static final String PATH_ATTR = "path";
    
    /**
     * The accurev element user attribute name.
     */
    private static final String USER_ATTR = "user";
    
    /**
     * The accurev element time attribute name.
     */
    private static final String TIME_ATTR = "time";
    
    /**
     * The accurev element type attribute name.
     */
    private static final String TYPE_ATTR = "type";
    
    /**
     * The AccuRev file prefix.
     */
    private static final String FILE_PREFIX = "/./";
    
    /**
     * The sink for the raw log.
     */
    private OutputStream rawLogSink;
    
    /**
     * The sink for the formatted XML changelog.
     */
    private OutputStream xmlLogSink;
    
    /**
     * The get changelog command.
     */
    private AccurevGetChangelogCommand command;

    static class ChangeSet {
        String id = null;
        String user = null;
        Date date = null;
        
        public ChangeSet (String id, String user, Date date){
            this.id = id;
            this.user = user;
            this.date = date;
        }
    }
    
    /**
     * Constructor with streams
     */
    public AccurevChangelogXmlFormatter(InputStream oriSource, 
    		                            OutputStream savePath, 
    		                            AccurevGetChangelogCommand command, 
    		                            ChangeLogSummary summary) {
        
        super(oriSource, summary);
        
        this.xmlLogSink = savePath;
        this.command = command;
        
        // setup the user and file filters
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }

    /* (non-Javadoc)
     * @see com.torrotix.vcsdriver3.ChangeLogXmlFormatter#doFormat()
     */
    @Override
    synchronized protected void doFormat() {
        Writer out = null;
        try {
            out = getWriterForStream(xmlLogSink);

            int changeSetCount = 0;
            int changeCount = 0;
            Date latestChangeSetDate = new Date(0);
            String latestChangeSetUser = null;

            Date startDate = command.getStartDate();
            Date endDate = command.getEndDate();

            if (endDate == null) {
                endDate = new Date();
            }

            if (startDate == null) {
                startDate = new Date(0);
            }
            
            // begin changelog
            writeChangeLogBegin(out);
            
            // write the changelog info
            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("Accurev");
            info.setRepositoryId(command.getStreamName());
            info.setStartDate(command.getStartDate());
            info.setEndDate(command.getEndDate());
            writeChangeLogInfo(out, info);
              
            // load the XML into a document
            Document document = DOMUtils.loadDocument(getSource());
            NodeList transactionNodes = document.getElementsByTagName(TRANSACTION_ELEMENT);
            
            // loop through each transaction node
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
                    StringBuffer workItemBuf = new StringBuffer();
                    LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();

                    long time = new Long(changeSetTime).longValue();
                    Date changeSetDate = new Date((time * 1000));

                    Range dateRange = Range.leftHalfOpen(startDate, endDate);

                    if (dateRange.contains(changeSetDate)) {
                        if (isUsernameAcceptable(changeSetUser)) {
                            currentChangeSet = new ChangeSet(changeSetId, changeSetUser, changeSetDate);

                            NodeList transactionChildNodes = transactionElement.getChildNodes();
                            
                            for (int j = 0; j < transactionChildNodes.getLength(); j++) {
                                Node transactionChildNode = transactionChildNodes.item(j);
                                if (transactionChildNode instanceof Element) {
                                    Element element = (Element) transactionChildNode;
                                    if ((element.getTagName() != null) && element.getTagName().equals(COMMENT_ELEMENT)) {
                                        changeSetComment = DOMUtils.getChildText(element);
                                    } else if ((element.getTagName() != null) && element.getTagName().equals(VERSION_ELEMENT)) {
                                        String path = element.getAttribute(PATH_ATTR);
                                        if (path.indexOf(FILE_PREFIX) == 0) {
                                            path = path.substring(FILE_PREFIX.length());
                                        }
                                        if (isFilePathAcceptable(path)) {  
                                            filePathList.add(path);
                                            changeCount++;
                                        }
                                        
                                        // handle work item properties
                                        NodeList versionChildNodes = transactionChildNode.getChildNodes();
                                        for (int k = 0; k < versionChildNodes.getLength(); k++){
                                            Node versionChildNode = versionChildNodes.item(k);
                                            if (versionChildNode instanceof Element) {
                                                Element issueElement = (Element) versionChildNode;
                                                
                                                if ((issueElement.getTagName() != null) &&
                                                        issueElement.getTagName().equals(ISSUE_NUM_ELEMENT)) {
                                                    // if not empty add a comma separator
                                                    if (workItemBuf.length() != 0){
                                                        workItemBuf.append(",");
                                                    }
                                                    
                                                    String issueNum = issueElement.getTextContent().toString();
                                                    workItemBuf.append(issueNum);
                                                }
                                            }
                                        }
                                        props.put(CHANGE_PROPERTY_WORK_ITEMS, workItemBuf.toString());
                                    }
                                }
                            }

                            if (filePathList.size() > 0) {
                                if (currentChangeSet.date.compareTo(latestChangeSetDate) > 0){
                                    latestChangeSetDate = currentChangeSet.date;
                                    latestChangeSetUser = currentChangeSet.user;
                                }
                                changeSetCount++;
                                
                                // begin changeset
                                writeChangeSetBegin(out);
                                writeChangeSetId(out, currentChangeSet.id);

                                // write the changeset author
                                writeChangeSetUser(out, currentChangeSet.user);

                                // write the changeset date
                                writeChangeSetDate(out, currentChangeSet.date);
                                
                                // begin fileset
                                writeFileSetBegin(out);
                                
                                // loop through all the files
                                for (int j = 0; j < filePathList.size(); j++) {
                                    String path = filePathList.get(j);
                                    writeFileSetFile(out, changeSetType, path);
                                }
                                
                                // end fileset
                                writeFileSetEnd(out);
                                
                                List<String> changeSetCommenList = new ArrayList<String>();
                                changeSetCommenList.add(changeSetComment);
                                writeChangeSetComment(out, changeSetCommenList);

                                // write the properties
                                writeChangeSetProperties(out, props);
                                
                                // end changeset
                                writeChangeSetEnd(out);
                            }
                        }
                        
                        if (getSummary() != null) {
                            getSummary().addUser(changeSetUser, changeSetDate);
                        }
                    }
                }
            }
           
            // end changelog
            writeChangeLogEnd(out);

            // set the summary values.
            if (getSummary() != null) {
                getSummary().setChangeCount(changeCount);
                getSummary().setChangeSetCount(changeSetCount);
                getSummary().setLatestChangeSetDate(latestChangeSetDate);
                getSummary().setLatestChangeSetUser(latestChangeSetUser);
            }
        } catch (Throwable t) {
            setFormattingThrowable(t);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException ioe) {
                    // noop
                }
            }

            setDone(true);

            notifyAll();
        }
    }
    
    /**
     * @return The output stream for the raw log
     */
    public OutputStream getRawLogSink() {
        return rawLogSink;
    }

    /**
     * @param rawLogSink The rawLogSink to set.
     */
    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }

}
