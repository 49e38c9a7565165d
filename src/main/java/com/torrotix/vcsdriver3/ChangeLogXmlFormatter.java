package com.torrotix.vcsdriver3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base of the formatters that read the output of a source control tool and write it as a
 * change log XML (the format that {@link ChangeLogSaxHandler} reads), and of the formatters that
 * only fill a {@link ChangeLogSummary}.
 * <p>
 * A subclass implements {@link #doFormat()}, which reads {@link #getSource()}, writes through
 * the <code>write...</code> methods, and at its end calls <code>setDone(true)</code> and
 * <code>notifyAll()</code>. It runs in the caller's thread through {@link #format()}, or in a
 * thread of its own through {@link #formatAsynchronously()} and {@link #waitForCompletion()}.
 * The formatter itself is the monitor.
 */
public abstract class ChangeLogXmlFormatter
implements ChangeLogXmlConstants {
    //**********************************************************************************************
    // CLASS DATA
    //**********************************************************************************************

    private static final Logger log = Logger.getLogger(ChangeLogXmlFormatter.class);

    private static final String INDENT = "  ";

    //**********************************************************************************************
    // INSTANCE DATA
    //**********************************************************************************************

    private final InputStream source;
    private final ChangeLogSummary summary;
    private final StreamHelper streamHelper = new StreamHelper();
    private UserNameFilter userFilter;
    private FileNameFilter fileFilter;
    private Thread formattingThread;
    private volatile Throwable formattingThrowable;
    private volatile boolean done;

    //**********************************************************************************************
    // CONSTRUCTOR
    //**********************************************************************************************

    /**
     * Constructor.
     * @param source The tool output to read, or null if the subclass is fed otherwise.
     * @param summary The summary to fill, may be null.
     */
    protected ChangeLogXmlFormatter(InputStream source, ChangeLogSummary summary) {
        this.source = source;
        this.summary = summary;
    }

    //**********************************************************************************************
    // FORMATTING
    //**********************************************************************************************

    /**
     * Do the formatting work. Ends with <code>setDone(true)</code> and <code>notifyAll()</code>.
     * @throws ParseException If the tool output cannot be parsed.
     * @throws IOException If reading or writing fails.
     */
    protected abstract void doFormat()
    throws ParseException, IOException;


    /**
     * Format in the calling thread.
     * @throws ParseException If the subclass throws it.
     * @throws IOException If the subclass throws it.
     * @throws IllegalStateException If the formatter has already been started.
     */
    public synchronized void format()
    throws ParseException, IOException {
        if (this.formattingThread != null) {
            throw new IllegalStateException("Formatter already running");
        }

        this.formattingThread = Thread.currentThread();
        this.setDone(false);
        try {
            this.doFormat();
        }
        finally {
            this.setDone(true);
            this.notifyAll();
        }
    }// format()


    /**
     * Format in a new thread; what it throws is kept as the formatting throwable.
     * @throws IllegalStateException If the formatter has already been started.
     */
    public synchronized void formatAsynchronously() {
        if (this.formattingThread != null) {
            throw new IllegalStateException("Formatter already running");
        }

        Runnable asynchronousFormatter = new Runnable() {
            public void run() {
                runAsynchronously();
            }
        };

        this.formattingThread = new Thread(asynchronousFormatter,
                this.getClass().getSimpleName() + "-formatter");
        this.setDone(false);
        this.formattingThread.start();
    }// formatAsynchronously()


    /**
     * Wait until the formatting is done.
     * @throws InterruptedException If the waiting thread is interrupted.
     * @throws IllegalStateException If the formatter was never started.
     */
    public synchronized void waitForCompletion()
    throws InterruptedException {
        if (this.formattingThread == null) {
            throw new IllegalStateException("Formatter not running");
        }

        while (this.isNotDone()) {
            this.wait();
        }
    }// waitForCompletion()


    /**
     * Get what stopped the formatting.
     * @return The throwable, or null if the formatting did not fail.
     */
    public Throwable getFormattingThrowable() {
        return this.formattingThrowable;
    }// getFormattingThrowable()


    /**
     * Keep what stopped the formatting.
     * @param t The throwable.
     */
    protected void setFormattingThrowable(Throwable t) {
        this.formattingThrowable = t;
    }// setFormattingThrowable()


    /**
     * Check whether the formatting is still to go on.
     * @return True until the formatting is done.
     */
    protected boolean isNotDone() {
        return !this.done;
    }// isNotDone()


    /**
     * Set the done flag.
     * @param done True once the formatting is done.
     */
    protected void setDone(boolean done) {
        this.done = done;
    }// setDone()


    /**
     * The body of the formatting thread; it holds the monitor while formatting, as
     * {@link #format()} does.
     */
    private synchronized void runAsynchronously() {
        try {
            this.doFormat();
        }
        catch (Throwable t) {
            this.setFormattingThrowable(t);
            log.error("Formatting failed", t);
        }
        finally {
            this.setDone(true);
            this.notifyAll();
        }
    }// runAsynchronously()

    //**********************************************************************************************
    // ACCESSOR METHODS
    //**********************************************************************************************

    /**
     * Get the tool output this formatter reads.
     * @return The source stream, may be null.
     */
    protected InputStream getSource() {
        return this.source;
    }// getSource()


    /**
     * Get the summary this formatter fills.
     * @return The summary, may be null.
     */
    public ChangeLogSummary getSummary() {
        return this.summary;
    }// getSummary()


    /**
     * Get the summary this formatter fills.
     * @return The summary, may be null.
     */
    public ChangeLogSummary summary() {
        return this.summary;
    }// summary()


    /**
     * Set the user names to leave out.
     * @param userFilter The filter, or null to keep all users.
     */
    public void setUserFilter(UserNameFilter userFilter) {
        this.userFilter = userFilter;
    }// setUserFilter()


    /**
     * Set the file paths to leave out.
     * @param fileFilter The filter, or null to keep all files.
     */
    public void setFileFilter(FileNameFilter fileFilter) {
        this.fileFilter = fileFilter;
    }// setFileFilter()


    /**
     * Check a user against the user filter.
     * @param username A user name.
     * @return False if the user filter matches the name.
     */
    public boolean isUsernameAcceptable(String username) {
        return (this.userFilter == null) || !this.userFilter.isAMatch(username);
    }// isUsernameAcceptable()


    /**
     * Check a file path against the file filter.
     * @param filePath A file path.
     * @return False if the file filter matches the path.
     */
    public boolean isFilePathAcceptable(String filePath) {
        return (this.fileFilter == null) || !this.fileFilter.isAMatch(filePath);
    }// isFilePathAcceptable()

    //**********************************************************************************************
    // STREAM HELPERS
    //**********************************************************************************************

    /**
     * Get a reader for a stream.
     * @param in The stream.
     * @return A buffered reader on it.
     */
    protected BufferedReader getReaderForStream(InputStream in) {
        return this.streamHelper.getBufferedReaderForStream(in);
    }// getReaderForStream()


    /**
     * Get a UTF-8 writer for a stream, the encoding the change log declares.
     * @param out The stream.
     * @return A buffered writer on it.
     */
    protected Writer getWriterForStream(OutputStream out) {
        return this.streamHelper.getWriterForStream(out);
    }// getWriterForStream()

    //**********************************************************************************************
    // XML WRITING
    //**********************************************************************************************

    /**
     * Write the XML declaration and open the change log.
     * @param out The writer.
     */
    protected void writeChangeLogBegin(Writer out) {
        write(out, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + TAG_CHANGE_LOG + ">\n");
    }// writeChangeLogBegin()


    /**
     * Close the change log.
     * @param out The writer.
     */
    protected void writeChangeLogEnd(Writer out) {
        write(out, "</" + TAG_CHANGE_LOG + ">\n");
    }// writeChangeLogEnd()


    /**
     * Write the header of the change log.
     * @param out The writer.
     * @param info The header; null fields are left out.
     */
    protected void writeChangeLogInfo(Writer out, ChangeLogInfo info) {
        StringBuilder xml = new StringBuilder();
        xml.append(INDENT).append('<').append(TAG_LOG_INFO).append(">\n");
        appendElement(xml, 2, TAG_LOG_INFO_REPO_TYPE, info.getRepositoryType());
        appendElement(xml, 2, TAG_LOG_INFO_REPO_ID, info.getRepositoryId());
        appendElement(xml, 2, TAG_LOG_INFO_START_DATE, formatDate(info.getStartDate()));
        appendElement(xml, 2, TAG_LOG_INFO_END_DATE, formatDate(info.getEndDate()));
        xml.append(INDENT).append("</").append(TAG_LOG_INFO).append(">\n");
        write(out, xml.toString());
    }// writeChangeLogInfo()


    /**
     * Open a change set.
     * @param out The writer.
     */
    protected void writeChangeSetBegin(Writer out) {
        write(out, INDENT + "<" + TAG_CHANGE_SET + ">\n");
    }// writeChangeSetBegin()


    /**
     * Close a change set.
     * @param out The writer.
     */
    protected void writeChangeSetEnd(Writer out) {
        write(out, INDENT + "</" + TAG_CHANGE_SET + ">\n");
    }// writeChangeSetEnd()


    /**
     * Write the id of a change set.
     * @param out The writer.
     * @param id The id; nothing is written if null.
     */
    protected void writeChangeSetId(Writer out, String id) {
        writeElement(out, TAG_CHANGE_SET_ID, id);
    }// writeChangeSetId()


    /**
     * Write the user of a change set.
     * @param out The writer.
     * @param user The user; nothing is written if null.
     */
    protected void writeChangeSetUser(Writer out, String user) {
        writeElement(out, TAG_CHANGE_SET_USER, user);
    }// writeChangeSetUser()


    /**
     * Write the date of a change set.
     * @param out The writer.
     * @param date The date; nothing is written if null.
     */
    protected void writeChangeSetDate(Writer out, Date date) {
        writeElement(out, TAG_CHANGE_SET_DATE, formatDate(date));
    }// writeChangeSetDate()


    /**
     * Write the comment of a change set.
     * @param out The writer.
     * @param comment The comment, may have several lines; nothing is written if null.
     */
    protected void writeChangeSetComment(Writer out, String comment) {
        writeElement(out, TAG_CHANGE_SET_COMMENT, comment);
    }// writeChangeSetComment()


    /**
     * Write the comment of a change set.
     * @param out The writer.
     * @param commentLines The comment lines; nothing is written if null or empty.
     */
    protected void writeChangeSetComment(Writer out, List<?> commentLines) {
        if ((commentLines != null) && !commentLines.isEmpty()) {
            StringBuilder comment = new StringBuilder();
            for (Object line : commentLines) {
                if (line != null) {
                    if (comment.length() > 0) {
                        comment.append('\n');
                    }
                    comment.append(line);
                }
            }
            writeChangeSetComment(out, comment.toString());
        }
    }// writeChangeSetComment()


    /**
     * Write the properties of a change set.
     * @param out The writer.
     * @param properties The property names and values, in the order to write them; nothing is
     * written if null or empty.
     */
    protected void writeChangeSetProperties(Writer out, Map<String, String> properties) {
        if ((properties != null) && !properties.isEmpty()) {
            StringBuilder xml = new StringBuilder();
            xml.append(INDENT).append(INDENT).append('<').append(TAG_PROPERTIES).append(">\n");
            for (Map.Entry<String, String> property : properties.entrySet()) {
                xml.append(INDENT).append(INDENT).append(INDENT);
                xml.append('<').append(TAG_PROPERTY).append(">\n");
                appendElement(xml, 4, TAG_PROPERTY_NAME, property.getKey());
                appendElement(xml, 4, TAG_PROPERTY_VALUE,
                        property.getValue() != null ? property.getValue() : "");
                xml.append(INDENT).append(INDENT).append(INDENT);
                xml.append("</").append(TAG_PROPERTY).append(">\n");
            }
            xml.append(INDENT).append(INDENT).append("</").append(TAG_PROPERTIES).append(">\n");
            write(out, xml.toString());
        }
    }// writeChangeSetProperties()


    /**
     * Open the file set of a change set.
     * @param out The writer.
     */
    protected void writeFileSetBegin(Writer out) {
        write(out, INDENT + INDENT + "<" + TAG_FILE_SET + ">\n");
    }// writeFileSetBegin()


    /**
     * Close the file set of a change set.
     * @param out The writer.
     */
    protected void writeFileSetEnd(Writer out) {
        write(out, INDENT + INDENT + "</" + TAG_FILE_SET + ">\n");
    }// writeFileSetEnd()


    /**
     * Write a changed file.
     * @param out The writer.
     * @param changeType The change type, as the repository names it.
     * @param filePath The file path.
     */
    protected void writeFileSetFile(Writer out, String changeType, String filePath) {
        writeFileSetFile(out, changeType, filePath, null, null);
    }// writeFileSetFile()


    /**
     * Write a changed file with its revision.
     * @param out The writer.
     * @param changeType The change type, as the repository names it.
     * @param filePath The file path.
     * @param revision The revision number, may be null.
     */
    protected void writeFileSetFile(Writer out, String changeType, String filePath,
            String revision) {
        writeFileSetFile(out, changeType, filePath, revision, null);
    }// writeFileSetFile()


    /**
     * Write a changed file with its change date.
     * @param out The writer.
     * @param changeType The change type, as the repository names it.
     * @param filePath The file path.
     * @param changeDate The date of the change, may be null.
     */
    protected void writeFileSetFile(Writer out, String changeType, String filePath,
            Date changeDate) {
        writeFileSetFile(out, changeType, filePath, null, changeDate);
    }// writeFileSetFile()


    private void writeFileSetFile(Writer out, String changeType, String filePath,
            String revision, Date changeDate) {
        StringBuilder xml = new StringBuilder();
        xml.append(INDENT).append(INDENT).append(INDENT).append('<').append(TAG_FILE);
        appendAttribute(xml, ATTRIB_CHANGE_TYPE, changeType);
        appendAttribute(xml, ATTRIB_REVISION_NUM, revision);
        appendAttribute(xml, ATTRIB_CHANGE_DATE, formatDate(changeDate));
        xml.append('>').append(escape(filePath != null ? filePath : ""));
        xml.append("</").append(TAG_FILE).append(">\n");
        write(out, xml.toString());
    }// writeFileSetFile()


    /**
     * Write a leaf element of a change set, if the value is not null.
     */
    private void writeElement(Writer out, String tag, String value) {
        if (value != null) {
            StringBuilder xml = new StringBuilder();
            appendElement(xml, 2, tag, value);
            write(out, xml.toString());
        }
    }// writeElement()


    private static void appendElement(StringBuilder xml, int depth, String tag, String value) {
        if (value != null) {
            for (int i = 0; i < depth; i++) {
                xml.append(INDENT);
            }
            xml.append('<').append(tag).append('>').append(escape(value));
            xml.append("</").append(tag).append(">\n");
        }
    }// appendElement()


    private static void appendAttribute(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }// appendAttribute()


    private static String formatDate(Date date) {
        return (date != null) ? ChangeLogInfo.formatDate(date) : null;
    }// formatDate()


    /**
     * Escape text for XML content and attribute values; characters that XML 1.0 does not allow
     * (control characters, lone surrogates) are dropped.
     */
    private static String escape(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    result.append("&amp;");
                    break;
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                case '\r':
                    result.append("&#13;");
                    break;
                default:
                    if (Character.isHighSurrogate(c) && (i + 1 < text.length())
                            && Character.isLowSurrogate(text.charAt(i + 1))) {
                        result.append(c).append(text.charAt(++i));
                    }
                    else if ((c == '\t') || (c == '\n')
                            || ((c >= 0x20) && (c < 0xFFFE) && !Character.isSurrogate(c))) {
                        result.append(c);
                    }
                    break;
            }
        }
        return result.toString();
    }// escape()


    private static void write(Writer out, String xml) {
        try {
            out.write(xml);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }// write()

}
