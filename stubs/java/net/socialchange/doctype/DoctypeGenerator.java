package net.socialchange.doctype;

/**
 * Replacement of the doctype-changer library's <code>DoctypeGenerator</code>:
 * gives the declaration a document is read with.
 */
public interface DoctypeGenerator {

    /**
     * @param old the document's own declaration, or null if it has none
     * @return the declaration to read the document with, or null for none
     */
    Doctype generate(Doctype old);
}
