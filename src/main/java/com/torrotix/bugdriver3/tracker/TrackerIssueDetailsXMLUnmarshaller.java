/*
 * Reads issue-details XML from a stream and stores the resulting TrackerIssue objects on a
 * TrackerIssueDetailsCommand. doUnmarshalling loads the DOM, makes one TrackerIssue per "issue"
 * element, and passes each direct child element to unmarshallIssueChildElement, which fills fields
 * by tag name. Module associations are parsed with the inherited unmarshallModuleAssociations. The
 * parsed list goes onto the command rather than into the inherited result field. Whether parsing
 * succeeds or fails, the finally block marks the work done and wakes threads waiting on this
 * object.
 */
package com.torrotix.bugdriver3.tracker;

import com.torrotix.commons.xml.DOMUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TrackerIssueDetailsXMLUnmarshaller
 * 
 * This class is used to parse the xml output from the issue details script
 */
public class TrackerIssueDetailsXMLUnmarshaller extends TrackerIssueModuleAssociationXMLUnmarshaller {
    protected static final String TYPE_ELEMENT = "issue-type";
    protected static final String DESCRIPTION_ELEMENT = "issue-description";
    protected static final String STATUS_ELEMENT = "issue-status";
    protected static final String NAME_ELEMENT = "issue-name";

    /**
     * Receives the parsed issues through setIssueList, which replaces any list it already holds.
     */
    private TrackerIssueDetailsCommand command;


    /**
     * Constructs an unmarshaller that reads issues from the specified source stream
     * and stores them on the specified command.
     */
    public TrackerIssueDetailsXMLUnmarshaller(TrackerIssueDetailsCommand command, InputStream source) {
        super(source);
        this.command = command;
    }


    @Override
    protected void doUnmarshalling() {
        try {
            Document document = DOMUtils.loadDocument(source);
            // getElementsByTagName returns matching elements at any depth, in document order.
            NodeList issueNodes = document.getElementsByTagName(ISSUE_ELEMENT);
            
            List issueList = new ArrayList();
            for (int i=0; i<issueNodes.getLength(); i++) {
                if (issueNodes.item(i) instanceof Element) {
                    Element issueElement = (Element)issueNodes.item(i);
                    TrackerIssue issue = new TrackerIssue();
                    
                    NodeList childNodes = issueElement.getChildNodes();
                    // Only direct children are examined, and text or whitespace nodes between
                    // elements are skipped.
                    for (int j=0; j<childNodes.getLength(); j++) {
                        Node issueChildNode = childNodes.item(j);
                        if (issueChildNode instanceof Element) {
                            Element element = (Element)issueChildNode;
                            unmarshallIssueChildElement(element, issue);
                        }
                    }
                    // An issue is added even when no child tag matched, so an empty issue element
                    // yields a TrackerIssue with no fields set.
                    issueList.add(issue);
                }
            }
            // Reached only on success; if parsing throws, the command keeps whatever list it had
            // before.
            command.setIssueList(issueList);
            
        }
        catch (Throwable t) {
            // Any Throwable, including Errors, is recorded here for the caller to inspect instead
            // of being rethrown.
            unmarshallingException = t;
            t.printStackTrace();
        }
        finally {
            // notifyAll must be called while holding this object's monitor, otherwise it throws
            // IllegalMonitorStateException; doing it in finally means the done flag is set even
            // after a failure.
            synchronized (this) {
                setDone(true);
                notifyAll();
            }
        }
    }
    
    /**
     * Overloads rather than overrides the parent method, because the second parameter is a
     * TrackerIssue instead of an IssueFileAssociationMap. Unknown tags are ignored, and a repeated
     * scalar tag overwrites the earlier value.
     */
    protected void unmarshallIssueChildElement(Element issueChildElement, TrackerIssue issue) {
        if (issueChildElement.getTagName() != null && issueChildElement.getTagName().equals(ID_ELEMENT)) {
            issue.setId(DOMUtils.getChildText(issueChildElement));
        }
        else if (issueChildElement.getTagName() != null && issueChildElement.getTagName().equals(TYPE_ELEMENT)) {
            issue.setType(DOMUtils.getChildText(issueChildElement));
        }
        else if (issueChildElement.getTagName() != null && issueChildElement.getTagName().equals(DESCRIPTION_ELEMENT)) {
            issue.setDescription(DOMUtils.getChildText(issueChildElement));
        }
        else if (issueChildElement.getTagName() != null && issueChildElement.getTagName().equals(STATUS_ELEMENT)) {
            issue.setStatus(DOMUtils.getChildText(issueChildElement));
        }
        else if (issueChildElement.getTagName() != null && issueChildElement.getTagName().equals(NAME_ELEMENT)) {
            issue.setName(DOMUtils.getChildText(issueChildElement));
        }
        else if (issueChildElement.getTagName() != null && issueChildElement.getTagName().equals(MODULE_ASSOCIATIONS_ELEMENT)) {
            // Searches every descendant of module-associations, not only its direct children.
            NodeList modAssocNodes = issueChildElement.getElementsByTagName(MODULE_ASSOCIATION_ELEMENT);
            List associationList = unmarshallModuleAssociations(modAssocNodes);
            issue.addAssociations(associationList);
        }
    }
}
