/*
 * Reads issue XML from a stream into an IssueFileAssociationMap that links issue ids to file
 * associations. doUnmarshalling visits each "issue" element and passes its direct child elements,
 * in document order, to unmarshallIssueChildElement. An issue-id element calls setCurrentIssue on
 * the shared map, and a module-associations element adds a list of FileAssociation objects through
 * addFileAssociations. Because the calls follow document order, associations placed before an
 * issue's id are added before setCurrentIssue is called for that issue. The finished map goes into
 * the inherited result field, and the finally block always sets done and notifies waiting threads.
 */
package com.torrotix.bugdriver3.tracker;

import com.torrotix.bugdriver3.FileAssociation;
import com.torrotix.bugdriver3.IssueFileAssociationMap;
import com.torrotix.commons.xml.DOMUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TrackerIssueModuleAssociationXMLUnmarshaller
 * 
 * This class is used to parse issue module associations from xml output
 * into an IssueFileAssociationMap.
 */
public class TrackerIssueModuleAssociationXMLUnmarshaller extends TrackerOutputXMLUnmarshallerBase {
    /**
     * Protected so the details subclass matches the same tag names when it reads id and
     * association elements.
     */
    protected static final String ISSUE_ELEMENT = "issue";
    protected static final String ID_ELEMENT = "issue-id";
    protected static final String MODULE_ASSOCIATIONS_ELEMENT = "module-associations";
    protected static final String MODULE_ASSOCIATION_ELEMENT = "module-association";

    /**
     * Read only by unmarshallModuleAssociationElement when filling a FileAssociation.
     */
    private static final String FILE_NAME_ELEMENT = "file-name";
    private static final String FOUND_REVISION_ELEMENT = "found-revision";
    private static final String FIXED_REVISION_ELEMENT = "fixed-revision";

    /**
     * Constructs an unmarshaller producing an IssueFileAssociationMap
     * from the specified source stream.
     */
    public TrackerIssueModuleAssociationXMLUnmarshaller(InputStream source) {
        super(source);
    }


    @Override
    protected void doUnmarshalling() {
        try {
            Document document = DOMUtils.loadDocument(source);
            // Matches "issue" elements at any depth, not just children of the root.
            NodeList issueNodes = document.getElementsByTagName(ISSUE_ELEMENT);
            
            // Shared by every call to unmarshallIssueChildElement during this pass, so the
            // current-issue setting carries over from one child element to the next.
            IssueFileAssociationMap issueModuleAssociationMap = new IssueFileAssociationMap();
            for (int i=0; i<issueNodes.getLength(); i++) {
                if (issueNodes.item(i) instanceof Element) {
                    Element issueElement = (Element)issueNodes.item(i);
                    
                    NodeList childNodes = issueElement.getChildNodes();
                    for (int j=0; j<childNodes.getLength(); j++) {
                        Node issueChildNode = childNodes.item(j);
                        if (issueChildNode instanceof Element) {
                            Element element = (Element)issueChildNode;
                            unmarshallIssueChildElement(element, issueModuleAssociationMap);
                        }
                    }
                }
            }
            // Assigned only after the whole document has been processed; on failure result is left
            // unchanged and unmarshallingException is set instead.
            result = issueModuleAssociationMap;
            
        }
        catch (Throwable t) {
            // Catching Throwable means parse errors and runtime failures alike end up in
            // unmarshallingException rather than escaping this method.
            unmarshallingException = t;
            t.printStackTrace();
        }
        finally {
            // The monitor is required by notifyAll; running this in finally ensures a thread
            // waiting for completion is woken after success and after failure.
            synchronized (this) {
                setDone(true);
                notifyAll();
            }
        }
    }
    
    /**
     * Dispatches on tag name; any other tag is ignored.
     */
    protected void unmarshallIssueChildElement(Element issueChildElement, IssueFileAssociationMap issueModuleAssociationMap) {
        if (issueChildElement.getTagName() != null && issueChildElement.getTagName().equals(ID_ELEMENT)) {
            // Uses the element's text as the issue id.
            issueModuleAssociationMap.setCurrentIssue(DOMUtils.getChildText(issueChildElement));
        }
        else if (issueChildElement.getTagName() != null && issueChildElement.getTagName().equals(MODULE_ASSOCIATIONS_ELEMENT)) {
            // getElementsByTagName searches all descendants, so module-association elements nested
            // deeper inside module-associations are also collected.
            NodeList modAssocNodes = issueChildElement.getElementsByTagName(MODULE_ASSOCIATION_ELEMENT);
            List associationList = unmarshallModuleAssociations(modAssocNodes);
            issueModuleAssociationMap.addFileAssociations(associationList);
        }
    }


    /**
     * Builds one FileAssociation per node in the list. Nodes returned by getElementsByTagName are
     * elements, so each module-association element yields one filled entry. An empty node list
     * gives an empty result.
     */
    protected List unmarshallModuleAssociations(NodeList modAssocNodes) {
        List result = new ArrayList();
        for (int i=0; i<modAssocNodes.getLength(); i++) {
            FileAssociation fileAssociation = new FileAssociation();
            Node modAssocNode = modAssocNodes.item(i);
            if (modAssocNode instanceof Element) {
                Element modAssocElement = (Element)modAssocNode;
                unmarshallModuleAssociationElement(modAssocElement, fileAssociation);
            }
            result.add(fileAssociation);
        }
        return result;
    }


    /**
     * Fills the association from its direct child elements by tag name. A missing tag leaves that
     * field unset, and a repeated tag keeps the last value read.
     */
    private void unmarshallModuleAssociationElement(Element modAssocElement, FileAssociation fileAssociation) {
        NodeList modAssocChildNodes = modAssocElement.getChildNodes();
        for (int i=0; i<modAssocChildNodes.getLength(); i++) {
            Node modAssocChildNode = modAssocChildNodes.item(i);
            if (modAssocChildNode instanceof Element) {
                Element modAssocChildElement = (Element)modAssocChildNode;
                if (modAssocChildElement.getTagName() != null && modAssocChildElement.getTagName().equals(FILE_NAME_ELEMENT)) {
                    fileAssociation.setFileName(DOMUtils.getChildText(modAssocChildElement));
                }
                else if (modAssocChildElement.getTagName() != null && modAssocChildElement.getTagName().equals(FOUND_REVISION_ELEMENT)) {
                    fileAssociation.setFoundRevision(DOMUtils.getChildText(modAssocChildElement));
                }
                else if (modAssocChildElement.getTagName() != null && modAssocChildElement.getTagName().equals(FIXED_REVISION_ELEMENT)) {
                    fileAssociation.setFixedRevision(DOMUtils.getChildText(modAssocChildElement));
                }
            }
        }
    }
}
