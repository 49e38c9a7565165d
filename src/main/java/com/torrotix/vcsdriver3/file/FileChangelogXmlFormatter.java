/*
 * Writes an XML change log to a file one revision at a time instead of parsing an input stream.
 * The constructor opens the file, and a caller then drives it in order: startChangelog writes the
 * opening and repository info, addRevision writes a single-file change set per accepted revision
 * while counting them and tracking the latest date, and endChangelog writes the closing, fills the
 * summary and closes the streams.
 */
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

public final class FileChangelogXmlFormatter
    extends ChangeLogXmlFormatter {

    private Writer out;

    private OutputStream xmlLogSink;

    private ChangeLogSummary summary;

    private FileGetChangelogCommand command;

    private int changeCount;

    private Date latestChangeSetDate;

    public FileChangelogXmlFormatter(
            File changelogFile,
            FileGetChangelogCommand command,
            ChangeLogSummary summary) throws IOException {
        // No source stream is given, because entries arrive through addRevision; doFormat below
        // does nothing.
        super(null, summary);
        changeCount = 0;
        // Starting at the epoch lets any real revision date replace it; if no revision is
        // accepted, the summary reports this epoch date.
        latestChangeSetDate = new Date(0);
        this.summary = summary;
        this.command = command;
        this.setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        // createNewFile only creates a missing file, and the FileOutputStream opened next
        // truncates an existing one, so each formatter starts the log empty.
        changelogFile.createNewFile();
        xmlLogSink = new BufferedOutputStream(
                new FileOutputStream(changelogFile));
    }

    /**
     * {@inheritDoc}
     */
    protected void doFormat()
        throws ParseException, IOException {
    }


    /**
     * Must run before addRevision or endChangelog, since it creates the writer both use; the
     * repository id is the command's working directory path.
     */
    public void startChangelog() {
        out = this.getWriterForStream(xmlLogSink);
        this.writeChangeLogBegin(out);

        ChangeLogInfo info = new ChangeLogInfo();
        info.setRepositoryType("file");
        info.setRepositoryId(command.getWorkDir().getPathStr());
        info.setStartDate(command.getStartDate());
        info.setEndDate(command.getEndDate());

        this.writeChangeLogInfo(out, info);
    }



    /**
     * The change count and change-set count are the same number because each accepted revision
     * becomes its own change set; no user is tracked, so the latest user is a fixed placeholder.
     * Flush and close failures are ignored.
     */
    public void endChangelog() {
        this.writeChangeLogEnd(out);

        if (summary != null) {
            summary.setChangeCount(changeCount);
            summary.setChangeSetCount(changeCount);
            summary.setLatestChangeSetDate(latestChangeSetDate);
            summary.setLatestChangeSetUser("unknown");
        }

        try {
            out.flush();
        }
        catch (IOException ioe) { /* nothing to see here */ }

        try {
            out.close();
        }
        catch (IOException ioe) {

        }


        try {
            xmlLogSink.flush();
        }
        catch (IOException ioe) { /* nothing to see here */ }

        try {
            xmlLogSink.close();
        }
        catch (IOException ioe) {

        }
    }

    /**
     * A revision is written only when both arguments are non-null and the filter built from the
     * command's file exclusion patterns accepts the name; it becomes one change set holding one
     * file marked modified.
     */
    public void addRevision(String fileName,
                            Date changeDate) {
        if ((fileName != null) && (changeDate != null)
                && this.isFilePathAcceptable(fileName)) {
            this.writeChangeSetBegin(out);
            this.writeChangeSetDate(out, changeDate);
            this.writeFileSetBegin(out);
            this.writeFileSetFile(out, "modified",
                fileName);
            this.writeFileSetEnd(out);
            this.writeChangeSetEnd(out);

            changeCount++;

            if (changeDate.after(latestChangeSetDate)) {
                latestChangeSetDate = changeDate;
            }
        }
    }
}
