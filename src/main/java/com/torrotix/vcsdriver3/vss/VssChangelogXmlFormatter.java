/*
 * Turns raw VSS history text from the source stream into change-log XML on the sink, and fills the
 * shared summary with counts, the latest change set and users seen. The constructor takes the
 * get-changelog command, which supplies the repository details and the exclusion filters. doFormat
 * writes the log header, then scans the text with a chain of regular expressions. It writes each
 * accepted revision as its own change set holding one file. An optional raw sink, set before
 * doFormat runs, receives a copy of the input as it is read.
 */
package com.torrotix.vcsdriver3.vss;

import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.FileNameFilter;
import com.torrotix.vcsdriver3.UserNameFilter;
import com.torrotix.vcsdriver3.WritingInputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.regexp.RE;
import org.apache.regexp.ReaderCharacterIterator;

/**
 * Class used to format XML. Overrides ChangeLogXmlFormatter.
 */

public final class VssChangelogXmlFormatter extends ChangeLogXmlFormatter {
    /*============================================================
     * INSTANCE MEMBERS
     *============================================================*/
    
    // build up --
    private OutputStream xmlLogSink;

    // run time --
    private OutputStream rawLogSink;
    /**
     * The reader and writer are opened anew on each doFormat call; the writer wraps the sink given
     * to the constructor.
     */
    private Writer out;
    private BufferedReader in;
    
    // formatting state --
    private VssGetChangelogCommand command;
    
    /*============================================================
     * CONSTRUCTORS
     *============================================================*/
    public VssChangelogXmlFormatter(
            InputStream source,
            OutputStream sink,
            VssGetChangelogCommand command,
            ChangeLogSummary summary) {

        super(source, summary);
        this.xmlLogSink = sink;
        this.command = command;
        
        // The filters are built from the command's exclude arrays here, so those arrays must be
        // set on the command before this formatter is created.
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }
    
    /*============================================================
     * LISTENER METHODS
     *============================================================*/
    /**
     * Reads the raw VSS history from the source stream and writes it to the sink as XML.
     */
     protected synchronized void doFormat() {
        int changeCount = 0;
        int changeSetCount = 0;
        // Starts at the epoch, so the first dated revision replaces it; it stays at the epoch if
        // no accepted revision carried a date.
        Date latestChangeSetDate = new Date(0l);
        String latestChangeSetUser = null;
        
        List commentList = new ArrayList();
        try {
            // With a raw sink, the source is wrapped so the input is copied to it as the reader
            // consumes it.
            if (rawLogSink == null) {
                in = getReaderForStream(getSource());
            }
            else {
                in = getReaderForStream(new WritingInputStream(getSource(), rawLogSink));
            }
            out = getWriterForStream(xmlLogSink);
            
            writeChangeLogBegin(out);
            
            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("vss");
            String branchName = command.getProject();
            // Root and project are joined with a spaced dash, so root R and project P give the id
            // "R - P".
            String repositoryId = command.getRoot() + " - " + branchName;
            info.setRepositoryId(repositoryId);
            info.setStartDate(command.getStartDate());
            info.setEndDate(command.getEndDate());
            writeChangeLogInfo(out, info);
            
            ReaderCharacterIterator rci = new ReaderCharacterIterator(in);
            
            // Recognises a file header, which is five asterisks around one whitespace-padded
            // token, and captures that token with its padding.
            RE checkinRE = new RE( "\\*{5}(\\s+\\S+\\s+)\\*{5}", RE.MATCH_SINGLELINE );
            // Takes the text up to the next asterisk run and allows one run of one to four
            // asterisks inside it. A run of five or more stops the first branch, and the plain
            // second branch matches instead.
            RE checkinRevisionRE = new RE( "([^*]+)(\\*{1,4})([^*]+)|([^*]+)"); 
            // Finds the next block start: twenty-two asterisks then a non-asterisk, a
            // five-asterisk file header, or a seventeen-asterisk Version header.
            RE catchAllRE = new RE("((\\*{22}[^*])|(\\*{5}(\\s+)(\\S+)(\\s+)\\*{5})|(\\*{17}(\\s+)Version (\\d+)(\\s+)\\*{17}))");
            RE versionRE = new RE( "^Version ([:digit:]+)", RE.MATCH_MULTILINE );
            RE labelRE = new RE( "Label: ([^\\n]+)\\n");
            RE userRE = new RE("User: (\\S+)");
            RE dateRE = new RE("Date:\\s+(\\S+)");
            RE timeRE = new RE("Time:\\s+(\\S+)");
            RE vssCommentRE = new RE("(\\S+[^\\n]+)\\n");
            RE userCommentRE = new RE("((Comment: )|(comment: ))\\S+(([^\\n]+)\\n)+");
            
            boolean matches = true;
            for(int index = 0; matches; ) {
                if (catchAllRE.match(rci, index)) {
                    String fileName = null;
                    // Only a file-header hit yields a file name; for the other two block starts
                    // fileName stays null, and the file is later written as an empty string.
                    if(checkinRE.match(catchAllRE.getParen(0))) {
                        fileName = checkinRE.getParen(1);
                    }
                    int endIndex = catchAllRE.getParenEnd(0);

                    boolean addRevision = true;
                    
                    // define our conventional revision slots
                    class Revision {
                        public String username = null;
                        public String file = null;
                        public Date date = null;
                        public String comment = null;
                        public String type = null;
                        public String revision = null;
                    }
                    // A fresh Revision is made for each block, and each slot stays null unless its
                    // pattern matched.
                    Revision rev = new Revision();
                    
                    // grab the rest of a checkin, i.e. a series of asterisks followed by a version...
                    if (checkinRevisionRE.match(rci, endIndex)) {
                        String revision = checkinRevisionRE.getParen(0);

                        int subIndex = 0;
                        String version = null;
                        // A Version line supplies the revision number. A Label line instead marks
                        // the entry to be skipped entirely, so it is neither written nor added to
                        // the summary.
                        if(versionRE.match(revision)) {
                            subIndex = versionRE.getParenEnd(0);
                            version = versionRE.getParen(1);
                        }
                        else if(labelRE.match(revision)) {
                            subIndex = labelRE.getParenEnd(0);
                            addRevision = false;
                        }

                        // User, date and time are each searched from the end of the previous
                        // match, so a date is taken only after a user and a time only after a
                        // date; subIndex ends after the last one found.
                        if(userRE.match(revision, subIndex)) {
                            subIndex = userRE.getParenEnd(0);
                            rev.username = userRE.getParen(1);

                            if(dateRE.match(revision, userRE.getParenEnd(0))) {
                                subIndex = dateRE.getParenEnd(0);
                                if(timeRE.match(revision, dateRE.getParenEnd(0))) {
                                    subIndex = timeRE.getParenEnd(0);
                                    // Date and time are joined with ';' and an 'm' is appended to
                                    // suit MM/dd/yy;hh:mma, so a time token such as 2:05p becomes
                                    // 2:05pm.
                                    rev.date = VssCommand.VSS_CHANGELOG_DATE.parse(dateRE.getParen(1)+";"+timeRE.getParen(1)+"m");
                                }
                            }
                        }
                        
                        // The first non-blank line after the header fields is the action line. Its
                        // keyword gives the change type, and a line with no known keyword drops
                        // the entry.
                        if(vssCommentRE.match(revision, subIndex)) {
                            if((rev.type = getRevisionType(vssCommentRE.getParen(1))) != null) {
                                // conditionally capture this revision...
                            
                                if (fileName != null) {
                                    rev.file = fileName.trim();
                                }
                                else {
                                    rev.file = "";
                                }
                                rev.comment = vssCommentRE.getParen(1);
                            
                                if (version != null) {
                                    rev.revision = version;
                                }
                            }
                            else {
                                addRevision = false;
                            }
                            
                            // A Comment: or comment: block found after the action line is appended
                            // to the action text on a new line.
                            if(userCommentRE.match(revision, vssCommentRE.getParenEnd(0))) {
                                if(rev.comment == null) {
                                    rev.comment = "";
                                }
                                rev.comment += "\n" + userCommentRE.getParen(0);
                            }
                        }
                        
                        if(addRevision) {
                            // Entries that fail the user or file filter are not written, but their
                            // user is still added to the summary below.
                            if (isUsernameAcceptable(rev.username) && isFilePathAcceptable(rev.file)) {
                                // Each revision becomes its own change set, so the two counters
                                // always rise together.
                                changeCount++;
                                changeSetCount++;
        
                                // write out the mod...
                                commentList.clear();
                                commentList.add(rev.comment);
                                writeChangeSetBegin(out);
                                writeChangeSetUser(out, rev.username);
                                writeChangeSetDate(out, rev.date);
                                writeChangeSetComment(out, commentList);
                                writeFileSetBegin(out);
                                
                                // Only a strictly later date replaces the latest, so on a tie the
                                // revision seen first keeps it.
                                if ((rev.date != null) && (rev.date.compareTo(latestChangeSetDate) > 0)) {
                                    latestChangeSetDate = rev.date;
                                    latestChangeSetUser = rev.username;
                                }
                                if (rev.revision != null) {
                                    writeFileSetFile(out, rev.type, rev.file, rev.revision);
                                }
                                else {
                                    writeFileSetFile(out, rev.type, rev.file);
                                }
                                writeFileSetEnd(out);
                                writeChangeSetEnd(out);
                            }
                            getSummary().addUser(rev.username, rev.date);
                        }
                        
                        // advance...
                        index = checkinRevisionRE.getParenEnd(0); 
                    } 
                    else {
                        index = endIndex;
                    }
                    
                    // Scanning resumes at the end of the revision text, or at the end of the block
                    // start when no revision text followed. An index of -1 ends the loop;
                    // otherwise the loop stops once no further block start is found.
                    if(index == -1) {
                        matches = false;
                    }
                }
                else {
                    matches = false;
                }
            }
            
            writeChangeLogEnd(out);
            
            // Summary totals are set only when the scan completes; a throwable skips them and is
            // recorded for the caller instead.
            getSummary().setChangeCount(changeCount);
            getSummary().setChangeSetCount(changeSetCount);
            getSummary().setLatestChangeSetDate(latestChangeSetDate);
            getSummary().setLatestChangeSetUser(latestChangeSetUser);
        }
        catch (Throwable t) {
            setFormattingThrowable(t);
        }
        finally {
            // The writer is flushed but not closed, so the sink stays open after formatting.
            if (out != null) {
                try {
                    out.flush();
                }
                catch (IOException e) {
                }
            }
            setDone(true);
            notifyAll();
        }
    }
     
    /**
     * Returns the first keyword in array order found anywhere in the line, matched
     * case-sensitively, or null if none is found; a line holding both added and deleted gives
     * added.
     */
    private String getRevisionType(String comment) {
        String result = null;

        String[] commands = {
            "Checked in", "Created", "added", "deleted", "moved", "merged", "renamed"
        };

        for(int i = 0; i < commands.length; ++i) {
            if(comment.indexOf(commands[i]) != -1) {
                result = commands[i];
                break;
            }
        }

        return result;
    }

    public OutputStream getRawLogSink() {
        return rawLogSink;
    }

    /** 
     * If set, raw input will be written to this stream.
     */
    public void setRawLogSink(OutputStream rawLogSink) {
        // Read only when doFormat starts, so it must be set before formatting to take effect.
        this.rawLogSink = rawLogSink;
    }
}
