package com.torrotix.vcsdriver3.pvcs;

import com.torrotix.Range;
import com.torrotix.commons.util.SynchronizedDateFormat;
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
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Transforms raw PVCS changelog information into changelog XML.
 */
public final class PVCSChangelogXmlFormatter
    extends ChangeLogXmlFormatter {

    private static final String REVISION_START = "-----------------------------------";
    private static final String END_OF_FILEBLOCK = "===================================";

    private static final String ARCHIVE_STRING = "Archive:";
    private static final String REVISION_STRING = "Rev";
    private static final String CHECKED_IN_STRING = "Checked in:";
    private static final String AUTHOR_STRING = "Author id:";
    private static final String LINES_CHANGED_STRING = "lines deleted/added/moved:";
    private static final String BRANCHES_STRING = "Branches:";

    
    private OutputStream rawLogSink;
    private OutputStream xmlLogSink;


    private PVCSGetChangelogCommand command;
    
    public PVCSChangelogXmlFormatter(InputStream source, OutputStream sink, PVCSGetChangelogCommand command,
        ChangeLogSummary summary) {
        super(source, summary);
        xmlLogSink = sink;

        this.command = command;
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }

    
    
    @Override
    protected synchronized void doFormat() {
        Writer out = null;
        BufferedReader in = null;
        
        try {
            if (rawLogSink == null) {
                in = getReaderForStream(getSource());
            }
            else {
                in = getReaderForStream(new WritingInputStream(getSource(), rawLogSink));
            }
            
            out = getWriterForStream(xmlLogSink);
            int changeCount = 0;
            
            // Maintain latest changeset information for the summary file.
            Date latestChangeSetDate = new Date(0);
            String latestUser = null;
            
            String currentFileName = null;
            
            /* Information to save as we parse the raw log */
            String currentUserName = null;
            Date currentDate = null;
            String currentRevision = null;
            
            /**
             * Boolean to indicated that we are reading inside an revision block of information
             * Used when the file-block doesn't contain any revisions.
             */
            boolean isReadingRevision = false;
            
            /**
             * Boolean to indicate that we are reading inside comment lines
             * Used when we first hit the user/date/comment line in a revision block
             */
            boolean isReadingComment = false;
            
            boolean ignoreBranchRevisions = command.getBranch() == null && command.getLabel() == null;

            SynchronizedDateFormat alternateOutDateFormat = SynchronizedDateFormat.getInstance("MMM dd yyyy HH:mm:ss");
            SynchronizedDateFormat outDateFormat = SynchronizedDateFormat.getInstance("dd MMM yyyy HH:mm:ss");
            
            if (command.getChangelogOutDateFormat() != null) {
                outDateFormat = command.getChangelogOutDateFormat();
            }

            Date startDate = command.getStartDate();
            Date endDate = command.getEndDate();
            endDate = endDate != null ? endDate : new Date();
            startDate = startDate != null ? startDate : new Date(0);
           
            Range dateRange = Range.leftHalfOpen(startDate, endDate);
            
            // Holds a bag of comment lines for each one encountered.
            List commentLineStringList = new ArrayList();
            
            ChangeLogInfo info = null;
            // Write the beginning of the ChangeLog, the info file.
            writeChangeLogBegin(out);

            info = new ChangeLogInfo();
            info.setRepositoryType("PVCS");
            info.setRepositoryId(command.getRepositoryId());
            info.setStartDate(startDate);
            info.setEndDate(endDate);

            writeChangeLogInfo(out, info);
            
            /* Read in through each raw log entry, to parse/skip and parse it out into fields. */
            String line = in.readLine();
            
            while(line != null && isNotDone()) {
                if (ignoreBranchRevisions 
                    && line.startsWith("  ")
                    && isReadingRevision) {
                    
				    // Do nothing with branch revision lines when we are
				    // not doing a branch or label query
				    
                }
                else {
                    /* Try and parse out the information we need, no matter where it may be in the
                     * FileBlock, we'll always need:
                     * ARCHIVE_STRING so we know what file we are setting the changesets accross. */
                    line = line.trim();
                        
                    /* Parse out useful information based on what line we are on. */
                    if (line.startsWith(ARCHIVE_STRING)) {
                        /* File name. */
                        currentFileName = line.substring(ARCHIVE_STRING.length()).trim();
                    }
                    else if (line.startsWith(REVISION_STRING) && !isReadingComment) {
                        /* Revision number. */
                        if (isReadingRevision) {
                            currentRevision = line.substring(REVISION_STRING.length()).trim();
                        }
                    }
                    else if (line.startsWith(CHECKED_IN_STRING)) {
                        /* Date of the revision. */
                        try {
                            currentDate = outDateFormat.parse(line.substring(CHECKED_IN_STRING.length()).trim());
                        }
                        catch (ParseException pe) {
                            currentDate = alternateOutDateFormat.parse(line.substring(CHECKED_IN_STRING.length()).trim());
                        }
                    }
                    else if (line.startsWith(AUTHOR_STRING)) {
                        /* Start our comments. */
                        /* Who checked in the revision. */
                        int lineCountIndex = line.indexOf(LINES_CHANGED_STRING);
                        
                        if (lineCountIndex < 0) {
                            currentUserName = line.substring(AUTHOR_STRING.length()).trim();
                        }
                        else {
                            currentUserName = line.substring(AUTHOR_STRING.length(), lineCountIndex).trim();
                        }

                        isReadingComment = true;
                    }
                    else if (line.startsWith(BRANCHES_STRING)) {
                        /* Ignore Branches, they aren't needed with out branchFile information. */
                    }
                    else if (line.startsWith(REVISION_START) || line.startsWith(END_OF_FILEBLOCK)) {
                        /* At the end of this FileBlock or new revision Block, we have to:
                         *
                         * 1.  Write this FileBlock to the ChangeSet, if we have something
                         *     stored in currentRevision.
                         * 2.  Signal that we no longer are reading comments
                         * 3.  Reset all necessary variables for the next FileBlock. */

                        if (currentRevision != null) {
                            getSummary().addUser(currentUserName, currentDate);
                            
                            if (dateRange.contains(currentDate) 
                                && isUsernameAcceptable(currentUserName)
                                && isFilePathAcceptable(currentFileName)) {
                                changeCount++;
                                writeChangeSetBegin(out);
                                writeChangeSetId(out, currentRevision);
                                writeChangeSetUser(out, currentUserName);
                                writeChangeSetDate(out, currentDate);
                                writeFileSetBegin(out);
                            
                                writeFileSetFile(out, "revision", currentFileName);
                            
                                writeFileSetEnd(out);
                                writeChangeSetComment(out, commentLineStringList);
                                writeChangeSetEnd(out);
                            
                                if (latestChangeSetDate.before(currentDate)) {
                                    // If this file was more recent than anything before.
                                    latestChangeSetDate = currentDate;
                                    latestUser = currentUserName;
                                }
                            }
                            
                        }
                        
                        if (line.startsWith(END_OF_FILEBLOCK)) {
                            /* Reset filename and other values. */
                            currentFileName = null;
                            isReadingRevision = false;
                        }
                        else {
                            isReadingRevision = true;
                        }
                            
                        currentDate = null;
                        currentUserName = null;
                        commentLineStringList.clear();
                        currentRevision = null;
                        isReadingComment = false;
                    }
                    else if (isReadingComment) {
                        /* When reading comments simply add the line onto the list of comment strings for this file block. */
                        commentLineStringList.add(line);
                    }
                }
                    
                /* Read the next line in of raw log text. */
                line = in.readLine();
            }

            /* Write the end of the ChangeLog. */
            writeChangeLogEnd(out);
            
            if (getSummary() != null) {
                getSummary().setChangeCount(changeCount);
                getSummary().setChangeSetCount(changeCount);
                getSummary().setLatestChangeSetDate(latestChangeSetDate);
                getSummary().setLatestChangeSetUser(latestUser);
            }
        }
        catch(Throwable t) {
            setFormattingThrowable(t);
            t.printStackTrace();
        }
        finally {
            if (out != null) {
                try {
                    out.flush();
                }
                catch (IOException e) {
                    //Do nothing since we'll have loss of data or an already written error anyways.
                }
            }

            if (in != null) { 
                try {
                    in.close(); 
                }
                catch (IOException e) {}
            }
            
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
}
