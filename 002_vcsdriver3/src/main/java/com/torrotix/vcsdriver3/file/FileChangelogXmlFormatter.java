package com.torrotix.vcsdriver3.file;

import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.FileNameFilter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.text.ParseException;
import java.util.Date;

public final class FileChangelogXmlFormatter extends ChangeLogXmlFormatter {
    
    /**
     * The writer for the changelog.
     */
    private Writer out;
    
    /** The output stream. */
    private OutputStream xmlLogSink;
    
    /**
     * The change count.
     */
    private int changeCount = 0;
    
    /**
     * The date of the latest change.
     */
    private Date latestChangeSetDate = new Date(0);

    /**
     * The file get changelog command.
     */
    private FileGetChangelogCommand command;
    
    /**
     * Constructor
     * 
     * @throws IOException thrown if we have an error opening the output stream.
     */
    public FileChangelogXmlFormatter(File changelogFile, 
            						 FileGetChangelogCommand command, 
            						 ChangeLogSummary summary)
    	throws IOException {
        
        super(null, summary);
        this.command = command;
        
        // setup the file filter
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        
        changelogFile.createNewFile();
        
        xmlLogSink = new BufferedOutputStream(new FileOutputStream(changelogFile));
    }

    /**
     * This should be called to start the changelog.
     */
    public void startChangelog() {
        out = getWriterForStream(xmlLogSink);

        writeChangeLogBegin(out);
        
        // write the changelog info
        ChangeLogInfo info = new ChangeLogInfo();
        info.setRepositoryType("file");
        info.setRepositoryId(command.getWorkDir().getPathStr());
        info.setStartDate(command.getStartDate());
        info.setEndDate(command.getEndDate());
        writeChangeLogInfo(out, info);
    }
    
    /**
     * This should be called to end the changelog.
     */
    public void endChangelog() {
        writeChangeLogEnd(out);

        // set the summary values.
        if (getSummary() != null) {
            getSummary().setChangeCount(changeCount);
            getSummary().setChangeSetCount(changeCount);
            getSummary().setLatestChangeSetDate(latestChangeSetDate);
            getSummary().setLatestChangeSetUser("unknown");
        }

        try {
            out.flush();
        } catch (IOException ioe) {
            // noop
        }
        
        try {
            out.close();
        } catch (IOException ioe) {
            // noop
        }
        
        try {
            xmlLogSink.flush();
        } catch (IOException ioe) {
            // noop
        }
        
        try {
            xmlLogSink.close();
        } catch (IOException ioe) {
            // noop
        }
    }
    
    /**
     * Adds the specified file to the changelog
     * @param fileName the specified file to add
     * @param changeDate the changed date
     */
    public void addRevision(String fileName, Date changeDate) {
        if (fileName == null) {
            return;
        }
        if (changeDate == null) {
            return;
        }
        if (isFilePathAcceptable(fileName)) {
            // begin changeset
            writeChangeSetBegin(out);

            // write the changeset date
            writeChangeSetDate(out, changeDate);
            
            // begin fileset
            writeFileSetBegin(out);
            
            writeFileSetFile(out, "modified", fileName);
            
            // end fileset
            writeFileSetEnd(out);
            
            // end changeset
            writeChangeSetEnd(out);
            
            changeCount++;
            
            if (changeDate.after(latestChangeSetDate)) {
                latestChangeSetDate = changeDate;
            }
        }
    }

    @Override
    protected void doFormat() throws ParseException, IOException {

    }
}
