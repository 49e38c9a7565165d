/*
 * Reads Bugzilla bug-details XML from an input stream, strips its DOCTYPE, builds a DOM and turns
 * each bug element that has no error attribute into a BugzillaBug handed to the command's addBug.
 * A run happens either in the calling thread through unmarshall or in a new thread through
 * unmarshallAsynchronously, and both refuse to start once a thread has been recorded, so an
 * instance runs once. Completion is signalled through the volatile done flag and notifyAll on this
 * object's monitor; the waitForCompletion variants loop on that flag, and abort sets it without
 * stopping the parse. Any Throwable from parsing is printed and stored for
 * getUnmarshallingException rather than thrown.
 */
package com.torrotix.bugdriver3.bugzilla;

import com.torrotix.commons.xml.DOMUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.socialchange.doctype.Doctype;
import net.socialchange.doctype.DoctypeChangerStream;
import net.socialchange.doctype.DoctypeGenerator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the Bugzilla bug details XML into bugs on the command.
 */
public class BugillaBugDetailsXMLUnmarshaller {

    /**
     * getElementsByTagName matches this tag at any depth of the document, not only directly under
     * the root.
     */
    private static final String BUG = "bug";
    
    /**
     * Each of these child tags of a bug element maps to one BugzillaBug setter in doUnmarshall;
     * child tags not listed here are skipped.
     */
    private static final String BUG_ID = "bug_id";
    private static final String CREATION_DATE = "creation_ts";
    private static final String NAME = "short_desc";
    private static final String LAST_MODIFIED = "delta_ts";
    private static final String PRODUCT = "product";
    private static final String COMPONENT = "component";
    private static final String VERSION = "version";
    private static final String REPRODUCTION_PLATFORM = "rep_platform";
    private static final String OPERATING_SYTEM = "op_sys";
    private static final String STATUS = "bug_status";
    private static final String RESOLUTION = "resolution";
    private static final String PRIORITY = "priority";
    private static final String SEVERITY = "bug_severity";
    private static final String MILESTONE = "target_milestone";
    private static final String REPORTER = "reporter";
    private static final String ASSIGNED_TO = "assigned_to";
    /**
     * Each occurrence of this tag becomes one addComment call, so a bug can collect many comments.
     */
    private static final String COMMENT = "long_desc";
    
    /**
     * Child tags of a long_desc element, gathered into the three arguments of addComment.
     */
    private static final String WHO = "who";
    private static final String WHEN = "bug_when";
    private static final String TEXT = "thetext";
    
    /**
     * Used for creation_ts, delta_ts and bug_when in the default time zone; parse(String) stops
     * after the minutes field, so trailing seconds or zone text are ignored, while text that does
     * not match throws ParseException.
     */
    private final SimpleDateFormat dateFormat = 
        new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    private OutputStream rawLogSink;
    private InputStream source;
    /**
     * Receives every parsed bug, in document order.
     */
    private BugzillaGetBugDetailsCommand command;

    /**
     * Set by unmarshall or unmarshallAsynchronously and never cleared, so it both blocks a second
     * start and tells waitForCompletion that a run was started.
     */
    private Thread unmarshallingThread = null;
    /**
     * Holds the Throwable caught by doUnmarshall; it stays null on success, and abort leaves it
     * untouched.
     */
    private Throwable unmarshallingException = null;
    /**
     * Volatile so isNotDone sees the value written by the parsing thread; it is cleared before
     * each start and set true in doUnmarshall's finally block or by abort.
     */
    private volatile boolean done = false;

    /**
     * Constructor.
     * @param source Provides the bug details XML
     * @param command Receives the parsed bugs
     */
    public BugillaBugDetailsXMLUnmarshaller(InputStream source, BugzillaGetBugDetailsCommand command) {
        super();
        this.source = source;
        this.command = command;
    }


    /**
     * Actually performs the unmarshalling.
     */
    protected synchronized void doUnmarshall() {
        // Every failure, including a ParseException from a date or an error while loading the DOM,
        // ends in the catch below, so callers learn of it only through getUnmarshallingException.
        try {
            // Passing in null to set the DOCTYPE to null in the stream passed into loadDocument()
            DoctypeChangerStream changer = new DoctypeChangerStream(source);
            // The generator returns null for whatever DOCTYPE the stream declares, so the text
            // reaching loadDocument carries no DOCTYPE declaration.
            changer.setGenerator(
                new DoctypeGenerator() {
                    public Doctype generate(Doctype old) {
                        return null;
                    }
                }
            );

            // The whole document is loaded before any bug is handed to the command.
            Document document = DOMUtils.loadDocument(changer);
            NodeList bugNodes = document.getElementsByTagName(BUG);
            
            for (int i = 0; i < bugNodes.getLength(); i++) {
                // a bug Bugzilla does not know or does not show comes with an error and no fields
                if (bugNodes.item(i) instanceof Element && !((Element) bugNodes.item(i)).hasAttribute("error")) {
                    Element bugElement = (Element) bugNodes.item(i);
                    
                    // A fresh bug per bug element; fields whose tags are absent stay at the bug's
                    // defaults.
                    BugzillaBug bug = new BugzillaBug();
                    
                    NodeList childNodes = bugElement.getChildNodes();
                    
                    // Only direct children are examined; a repeated scalar tag overwrites the
                    // earlier value, while each long_desc adds another comment.
                    for (int j = 0; j < childNodes.getLength(); j++) {
                        Node bugChildNode = childNodes.item(j);
                        
                        if (bugChildNode instanceof Element) {
                            Element element = (Element) bugChildNode;
                            // getTagName returns the qualified name, so a prefixed tag such as
                            // "bz:bug_id" matches none of these branches.
                            if (element.getTagName() != null && element.getTagName().equals(BUG_ID)) {
                                String id = DOMUtils.getChildText(element);
                                bug.setId(id);
                            } else if (element.getTagName() != null && element.getTagName().equals(CREATION_DATE)) {
                                String creationDateStr = DOMUtils.getChildText(element);
                                // A creation_ts that does not match the pattern throws and ends
                                // the whole run: bugs already passed to the command stay there,
                                // and this bug and all later ones are dropped.
                                bug.setCreationTime(dateFormat.parse(creationDateStr));
                            } else if (element.getTagName() != null && element.getTagName().equals(NAME)) {
                                String name = DOMUtils.getChildText(element);
                                bug.setName(name);
                            } else if (element.getTagName() != null && element.getTagName().equals(LAST_MODIFIED)) {
                                String lastModifiedStr = DOMUtils.getChildText(element);
                                // Parsed the same way as creation_ts, so a bad delta_ts also ends
                                // the run.
                                bug.setLastModified(dateFormat.parse(lastModifiedStr));
                            } else if (element.getTagName() != null && element.getTagName().equals(PRODUCT)) {
                                String product = DOMUtils.getChildText(element);
                                bug.setProduct(product);
                            } else if (element.getTagName() != null && element.getTagName().equals(COMPONENT)) {
                                String component = DOMUtils.getChildText(element);
                                bug.setComponent(component);
                            } else if (element.getTagName() != null && element.getTagName().equals(VERSION)) {
                                String version = DOMUtils.getChildText(element);
                                bug.setVersion(version);
                            } else if (element.getTagName() != null && element.getTagName().equals(REPRODUCTION_PLATFORM)) {
                                String reproductionPlatform = DOMUtils.getChildText(element);
                                bug.setReproduciblePlatform(reproductionPlatform);
                            } else if (element.getTagName() != null && element.getTagName().equals(OPERATING_SYTEM)) {
                                String operatingSystem = DOMUtils.getChildText(element);
                                bug.setOperatingSystem(operatingSystem);
                            } else if (element.getTagName() != null && element.getTagName().equals(STATUS)) {
                                String status = DOMUtils.getChildText(element);
                                bug.setStatus(status);
                            } else if (element.getTagName() != null && element.getTagName().equals(RESOLUTION)) {
                                String resolution = DOMUtils.getChildText(element);
                                bug.setResolution(resolution);
                            } else if (element.getTagName() != null && element.getTagName().equals(PRIORITY)) {
                                String priority = DOMUtils.getChildText(element);
                                bug.setPriority(priority);
                            } else if (element.getTagName() != null && element.getTagName().equals(SEVERITY)) {
                                String severity = DOMUtils.getChildText(element);
                                bug.setSeverity(severity);
                            } else if (element.getTagName() != null && element.getTagName().equals(MILESTONE)) {
                                String milestone = DOMUtils.getChildText(element);
                                bug.setMilestone(milestone);
                            } else if (element.getTagName() != null && element.getTagName().equals(REPORTER)) {
                                String reporter = DOMUtils.getChildText(element);
                                bug.setReporter(reporter);
                            } else if (element.getTagName() != null && element.getTagName().equals(ASSIGNED_TO)) {
                                String assignedTo = DOMUtils.getChildText(element);
                                bug.setAssignedTo(assignedTo);
                            } else if (element.getTagName() != null && element.getTagName().equals(COMMENT)) {
                                // Reset for each long_desc so values from one comment never carry
                                // into the next.
                                NodeList bugGrandchildNodes = element.getChildNodes();
                                String who = null;
                                Date when = null;
                                String text = null;
                                
                                for (int k = 0; k < bugGrandchildNodes.getLength(); k++) {
                                    Node bugGrandchildNode = bugGrandchildNodes.item(k);
                                    
                                    if (bugGrandchildNode instanceof Element) {
                                        Element commentChildElement = (Element) bugGrandchildNode;
                                        
                                        if (commentChildElement.getTagName() != null && commentChildElement.getTagName().equals(WHO)) {
                                            who = DOMUtils.getChildText(commentChildElement);
                                        } else if (commentChildElement.getTagName() != null && commentChildElement.getTagName().equals(WHEN)) {
                                            String whenStr = DOMUtils.getChildText(commentChildElement);
                                            // A bug_when that does not match the pattern ends the
                                            // run like the other dates.
                                            when = dateFormat.parse(whenStr);
                                        } else if (commentChildElement.getTagName() != null && commentChildElement.getTagName().equals(TEXT)) {
                                            text = DOMUtils.getChildText(commentChildElement);
                                        }
                                    }
                                }
                                // Called even when children are missing, passing null for each
                                // absent who, bug_when or thetext.
                                bug.addComment(who, when, text);
                            }
                        }
                    }
                    // Added only after all of its children have been read.
                    command.addBug(bug);
                }
            }
            
        } catch (Throwable t) {
            // The trace goes to standard error before the Throwable is stored.
            t.printStackTrace();
            unmarshallingException = t;
        } finally {
            // In finally so waiters are released on success and on failure alike; notifyAll is
            // allowed here because doUnmarshall is synchronized and holds this monitor.
            setDone(true);
            notifyAll();
        }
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
     * Performs unmarshalling in the current thread.
     */
    public synchronized void unmarshall() {
        // A finished run also counts, since the field is never cleared; each stream needs a new
        // instance.
        if (unmarshallingThread != null) {
            throw new IllegalStateException("Formatter already running");
        }
        
        unmarshallingThread = Thread.currentThread();
        
        setDone(false);
        // Runs while holding this monitor, which doUnmarshall re-enters, so done is already true
        // when unmarshall returns and a later waitForCompletion returns at once.
        doUnmarshall();
    }


    /**
     * Performs unmarshalling in a background thread. 
     */
    public synchronized void unmarshallAsynchronously() {
        if (unmarshallingThread != null) {
            throw new IllegalStateException("Formatter already running");
        }

        // The new thread can enter the synchronized doUnmarshall only after this method releases
        // the monitor.
        Runnable asynchronousFormatter = new Runnable() {
            public void run() {
                doUnmarshall();
            }
        };
            
        unmarshallingThread 
            = new Thread(asynchronousFormatter);
            
        // Cleared before the start, undoing any earlier abort, so waiters block until
        // doUnmarshall's finally block runs.
        setDone(false);
        unmarshallingThread.start();
    }


    /**
     * Get the unmarshalling exception, if there is one.
     * @return The unmarshalling exception, if there is one.
     */
    public Throwable getUnmarshallingException() {
        // Unsynchronized read; the stored value is reliably visible once waitForCompletion has
        // returned, since both sides use this monitor, and null then means the run succeeded or
        // was aborted.
        return unmarshallingException;
    }


    /**
     * Waits for the unmarshalling to complete.
     * @throws InterruptedException if the thread is interrupted while waiting. 
     */
    public synchronized void waitForCompletion() 
    throws InterruptedException {
        // Calling before either start method throws IllegalStateException instead of waiting
        // forever.
        if (unmarshallingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }

        // The loop guards against spurious wakeups and ends only once doUnmarshall's finally block
        // or abort has set done.
        while (isNotDone()) {
            wait();
        }
    }


    /**
     * Waits for the unmarshalling to complete, re-checking after each timeout.
     * @param timeout The maximum milliseconds of each single wait
     */
    public synchronized void waitForCompletion(long timeout) 
    throws InterruptedException {
        if (unmarshallingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }

        while (isNotDone()) {
            // The timeout bounds each single wait, not the total: the loop waits again until done,
            // and a timeout of 0 waits without limit.
            wait(timeout);
        }
    }


    /**
     * Waits for the unmarshalling to complete, re-checking after each timeout.
     * @param timeout The maximum milliseconds of each single wait
     * @param nanos The additional nanoseconds, in the range 0-999999,
     *     of each single wait
     */
    public synchronized void waitForCompletion(long timeout, int nanos) 
    throws InterruptedException {
        if (unmarshallingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }

        while (isNotDone()) {
            // The loop still waits until done; a negative timeout or nanos outside 0-999999 make
            // Object.wait throw IllegalArgumentException.
            wait(timeout, nanos);
        }
    }
    
    
    /**
     * @return true if done.
     */
    private boolean isDone() {
        return done;
    }

    
    /**
     * @return true if not done.
     * @see isDone()
     */
    private boolean isNotDone() {
        return !isDone();
    }


    /** 
     * Sets the done flag.
     * @param done The done flag value to set.
     */
    private void setDone(boolean done) {
        this.done = done;
    }
    

    /**
     * Marks the unmarshalling as done and wakes up any waiting threads.
     * The unmarshalling exception, if any, is left as it is.
     */
    public synchronized void abort() {
        // Because doUnmarshall holds this monitor for its whole parse, a call made during a parse
        // runs only after the parse ends; it never interrupts parsing or removes bugs already
        // added.
        setDone(true);
        notifyAll();
    }
}
