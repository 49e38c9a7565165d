package com.torrotix.commons.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOM helpers.
 */
public final class DOMUtils {

    /**
     * Parses the stream into a document.
     */
    public static Document loadDocument(InputStream in)
    throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        return factory.newDocumentBuilder().parse(in);
    }

    /**
     * @return the text held by the element, or null if it has none
     */
    public static String getChildText(Element element) {
        if (element == null || !element.hasChildNodes()) {
            return null;
        }
        return element.getTextContent();
    }

    /**
     * @return the first child element of the given name, or null
     */
    public static Element getFirstChild(Element parent, String name) {
        Element[] children = getChildElementArray(parent, name);
        return children.length > 0 ? children[0] : null;
    }

    /**
     * @return the text of the first child element of the given name, or null
     */
    public static String getFirstChildText(Element parent, String name) {
        return getChildText(getFirstChild(parent, name));
    }

    /**
     * @return the child elements of the given name
     */
    public static Element[] getChildElementArray(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        if (parent != null) {
            NodeList nodes = parent.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node instanceof Element && name.equals(((Element) node).getTagName())) {
                    result.add((Element) node);
                }
            }
        }
        return result.toArray(new Element[result.size()]);
    }

    /**
     * @return the texts of the child elements of the given name
     */
    public static List<String> getChildElementValues(Element parent, String name) {
        List<String> result = new ArrayList<String>();
        for (Element child : getChildElementArray(parent, name)) {
            result.add(getChildText(child));
        }
        return result;
    }

    private DOMUtils() {
    }
}
