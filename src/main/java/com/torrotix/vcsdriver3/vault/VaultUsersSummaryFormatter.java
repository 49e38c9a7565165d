/*
 * Reads an XML change listing from the source stream and records the user and date attributes of
 * each item element in the shared change-log summary. doFormat parses the whole stream as a DOM
 * document and walks the item elements in document order. It parses each date with DATE_PATTERN,
 * then calls addUser. Whatever the outcome, it marks the formatter done and wakes threads waiting
 * on its monitor.
 */
package com.torrotix.vcsdriver3.vault;

import com.torrotix.commons.xml.DOMUtils;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class VaultUsersSummaryFormatter
extends
    ChangeLogXmlFormatter {
    /*============================================================
     * CONSTANTS
     *============================================================*/
    private static final Logger log = Logger.getLogger(VaultUsersSummaryFormatter.class);
    
    /**
     * Uses a twelve-hour clock with seconds and an AM/PM marker, so 02:05:09 PM in the time part
     * is read as 14:05:09.
     */
    public final static String DATE_PATTERN =  "MM/dd/yyyy hh:mm:ss a";
    
    private static final String ITEM_ELEMENT = "item";
    private static final String DATE_ATTR = "date";
    private static final String USER_ATTR = "user";
    
    // constructor ------------------------------------------------------------
    public VaultUsersSummaryFormatter(InputStream source, ChangeLogSummary summary) {
        super(source, summary);
    }
    

    @Override
    protected synchronized void doFormat() {
        // Built per call rather than held in a field, since a SimpleDateFormat keeps mutable parse
        // state.
        DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        BufferedReader in = null;
        try {
            in = getReaderForStream(getSource());
            
            Document document = DOMUtils.loadDocument(getSource());
            NodeList itemNodes = document.getElementsByTagName(ITEM_ELEMENT);
            log.debug("Found " + itemNodes.getLength() + " change items");
            
            for (int i = 0; i < itemNodes.getLength(); i++) {
                if (itemNodes.item(i) instanceof Element) {
                    Element itemElement = (Element) itemNodes.item(i);
                    String changeTime = itemElement.getAttribute(DATE_ATTR);
                    String changeUser = itemElement.getAttribute(USER_ATTR);
    
                    // A missing date attribute comes back as an empty string, which fails to
                    // parse; the exception ends the whole loop, so later items are not added.
                    Date changeDate = dateFormat.parse(changeTime);
                    getSummary().addUser(changeUser, changeDate);
                }
            }
        }
        catch (Throwable t) {
            setFormattingThrowable(t);
            log.error(t);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            // These stay in finally so waiting threads are released even after a failure; the
            // recorded throwable is there for them to inspect.
            setDone(true);
            notifyAll();
        }
    }
}
