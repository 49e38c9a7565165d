/*
 * Reads Vault history XML from the source stream and, when it holds exactly one item element,
 * keeps that item's version attribute. Any other count leaves the version as it was. doFormat
 * records and logs any failure, then marks the formatter done and notifies waiting threads, so
 * getVersion is meaningful only after formatting has finished.
 */
package com.torrotix.vcsdriver3.vault;

import com.torrotix.commons.xml.DOMUtils;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class to read the version of the most recent change from the Vault
 * history xml output.
 */
public final class VaultRecentVersionFormatter
extends ChangeLogXmlFormatter {
    // **********************************************************************
    // Class data
    // **********************************************************************

    private static final Logger log =
        Logger.getLogger(VaultRecentVersionFormatter.class);

    /* Tag names and attributes from changelog xml. */
    private static final String ITEM_ELEMENT =
        "item";
    private static final String VERSION_ATTR =
        "version";

    // **********************************************************************
    // Instance data
    // **********************************************************************

    /** The version of the single change item found in the output. */
    private String version;

    // **********************************************************************
    // Instance methods
    // **********************************************************************


    public VaultRecentVersionFormatter(InputStream source) {
        // No ChangeLogSummary is passed because this formatter only extracts a version.
        super(source, null);
    }

    @Override
    protected synchronized void doFormat() {
        BufferedReader in = null;

        try {
            in = getReaderForStream(getSource());

            // The document is parsed straight from the source stream; the reader opened just above
            // is only closed afterwards.
            Document document = DOMUtils.loadDocument(getSource());
            NodeList itemNodes = document.getElementsByTagName(ITEM_ELEMENT);

            log.debug("Found " + itemNodes.getLength() + " change items");
            // Exactly one item is required. Zero or several items log the no-changes message and
            // leave version null unless setVersion was called.
            if (itemNodes != null && itemNodes.getLength() == 1) {
                if (itemNodes.item(0) instanceof Element ) {
                    Element itemElement = (Element) itemNodes.item(0);
                    // getAttribute gives an empty string, not null, when the single item has no
                    // version attribute.
                    this.version= itemElement.getAttribute(VERSION_ATTR);
                }
            }

            else {
                log.debug("No changes were made");
            }
        }
        catch (Throwable t) {
            // Parse failures are stored for the caller and logged, not rethrown.
            setFormattingThrowable(t);
            log.error(t);
        }
        finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) {}
            }

            // Runs on every path, and while the lock is held because doFormat is synchronized, so
            // waiters are released even after an error.
            setDone(true);
            notifyAll();
        }
    }


    /**
     * Null until a single-item document has been formatted, or until setVersion was called.
     */
    public String getVersion() {
        return this.version;
    }


    public void setVersion(String version) {
        this.version = version;
    }

}
