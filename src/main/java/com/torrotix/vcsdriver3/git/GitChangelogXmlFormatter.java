/*
 * Turns git log text into the XML change log and fills the change log summary. doFormat reads
 * commits one at a time through readNextChangeSet, which chains getChangelogId, getAuthor,
 * getChangeDate, getDescription and getFileChanges, each consuming the next lines of one shared
 * reader in that order. Commits that pass the user filter and keep at least one unfiltered file
 * are collected, then written as change sets with their files and message, and the totals go to
 * the summary. The file and user filters come from the command in setCommand, and completion is
 * signalled under the object's lock for waiting callers.
 */
package com.torrotix.vcsdriver3.git;

import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.FileNameFilter;
import com.torrotix.vcsdriver3.UserNameFilter;
import com.torrotix.vcsdriver3.WritingInputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class GitChangelogXmlFormatter
    extends ChangeLogXmlFormatter {
    private static final Logger log = Logger
            .getLogger(GitChangelogXmlFormatter.class);

    
    /**
     * A commit header is the word commit, one whitespace character and a 40-digit hex id, alone on
     * the line.
     */
    private static final Pattern idPattern = Pattern.compile(
            "^commit\\s([a-fA-F0-9]{40})$");
    
    private static final Pattern authorPattern = Pattern.compile(
            "^Author:\\s(.+)$");
    /**
     * Captures the part of the bracketed email before the @, which becomes the changeset author.
     */
    private static final Pattern emailPattern = Pattern.compile(
            "<(\\S+)@\\S+>");
    
    private static final Pattern datePattern = Pattern.compile(
            "^Date:\\s+(.+)$");
    
    /**
     * Message lines are indented by four whitespace characters; the group keeps what follows them.
     */
    private static final Pattern descriptionPattern = Pattern.compile(
            "^\\s{4}(.*)$");
    
    /**
     * Only M, A and D status lines match, with whitespace then the path; any other line ends a
     * commit's file list.
     */
    private static final Pattern modifiedFilePattern = Pattern.compile(
            "^([M|A|D])\\s+(.*)$");

    private OutputStream rawLogSink;
    
    private OutputStream xmlLogSink;
    
    private GitGetChangelogCommand command;

    /**
     * @param source
     * @param sink , the xml log sink
     * @param command
     * @param summary
     */
    public GitChangelogXmlFormatter(
            InputStream source,
            OutputStream sink,
            GitGetChangelogCommand command,
            ChangeLogSummary summary) {
        super(source, summary);

        this.setXmlLogSink(sink);
        this.setCommand(command);
    }

    /* @see com.torrotix.vcsdriver3.ChangeLogXmlFormatter#doFormat() */
    protected synchronized void doFormat() {
        Writer out = null;
        BufferedReader in = null;

        try {
            // When a raw sink is set, in wraps the source in a WritingInputStream together with
            // that sink; in is the stream closed in finally.
            if (this.getRawLogSink() == null) {
                in = this.getReaderForStream(this.getSource());
            }
            else {
                in = this.getReaderForStream(
                    new WritingInputStream(this.getSource(),
                        this.getRawLogSink()));
            }
            out = this.getWriterForStream(this.getXmlLogSink());

            // changeCount sums files over kept changesets, and the epoch start date lets any real
            // commit date replace it.
            int changeCount = 0;
            Date latestChangeSetDate = new Date(0);
            String latestChangeSetUser = null;
            
            Date startDate = this.getCommand().getStartDate();
            Date endDate = this.getCommand().getEndDate();

            
            // if no end date is given, the end date is now
            if (endDate==null) {
                endDate = new Date();
            }
            
            // if no start date is given, the start date is 0
            if (startDate == null) {
                startDate = new Date(0);
            }
            
            this.writeChangeLogBegin(out);

            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("git");
            info.setRepositoryId(this.getCommand().getResolvedRepoUrl());
            // The info block records the command's own dates, which may be null, not the defaults
            // filled in above.
            info.setStartDate(this.getCommand().getStartDate());
            info.setEndDate(this.getCommand().getEndDate());

            this.writeChangeLogInfo(out, info);

            // Commits are parsed from this reader, built directly over the source with the
            // platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
              getSource()));

            GitChangeSet nextChangeSet;
            List<GitChangeSet> changeSets = new ArrayList<GitChangeSet>();
            // Reading stops at the first null, which comes at end of input or at a commit whose
            // author or date line doesn't match; commits with a filtered author, or with no files
            // left after file filtering, are read but dropped.
            do {
                nextChangeSet = readNextChangeSet(reader);
                if (nextChangeSet != null
                        && this.isUsernameAcceptable(nextChangeSet.getAuthor())
                        && nextChangeSet.getChangedFilesCount() > 0) {
                    changeSets.add(nextChangeSet);
                }
            } 
            while (nextChangeSet != null);
            
            for (GitChangeSet changeSet : changeSets) {
                changeCount += changeSet.getChangedFilesCount();
                // before is strict, so among commits sharing the latest date the first one listed
                // supplies the user; dates 5, 9, 9 in listing order give date 9 and the second
                // commit's author.
                if (latestChangeSetDate.before(changeSet.getDate())) {
                    latestChangeSetDate = changeSet.getDate();
                    latestChangeSetUser = changeSet.getAuthor();
                }
            
                this.writeChangeSetBegin(out);
                this.writeChangeSetId(out, changeSet.getId());
                this.writeChangeSetUser(out, changeSet.getAuthor());
                this.writeChangeSetDate(out, changeSet.getDate());
                this.writeFileSetBegin(out);
                
                
                // Files are written grouped as deleted, added, then modified, each group in sorted
                // order because GitChangeSet keeps them in TreeSets.
                for (String file: changeSet.getDeletedFiles()) {
                    this.writeFileSetFile(out, "D",
                            file);
                }

                for (String file: changeSet.getAddedFiles()) {
                    this.writeFileSetFile(out, "A",
                            file);
                }

                for (String file: changeSet.getModifiedFiles()) {
                    this.writeFileSetFile(out, "M",
                            file);
                }
                
                this.writeFileSetEnd(out);

                this.writeChangeSetComment(out, changeSet.getDescription());
                
                this.writeChangeSetEnd(out);
            }

            this.writeChangeLogEnd(out);

            // With no kept commits the summary gets zero counts, the epoch date and a null user.
            if (this.getSummary() != null) {
                this.getSummary().setChangeCount(changeCount);
                this.getSummary().setChangeSetCount(changeSets.size());
                this.getSummary().setLatestChangeSetDate(latestChangeSetDate);
                this.getSummary().setLatestChangeSetUser(latestChangeSetUser);
            }
        }
        catch (Throwable t) {
            this.setFormattingThrowable(t);

            if (GitChangelogXmlFormatter.log.isEnabledFor(Level.ERROR)) {
                GitChangelogXmlFormatter.log.error(t);
            }
        }
        finally {
            // The XML writer is only flushed, not closed, so the XML sink is left open.
            if (out != null) {
                try {
                    out.flush();
                }
                catch (IOException ioe) { /* nothing to see here */
                }
            }

            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ioe) {

                }
            }

            // Signalling in finally wakes waiters after success or failure; notifyAll needs the
            // lock that synchronized on doFormat provides.
            this.setDone(true);
            this.notifyAll();
        }
    }
    
    /**
     * Reads the next commit from the log, or returns null when none is left.
     */
    private GitChangeSet readNextChangeSet(BufferedReader reader) 
            throws IOException {
        GitChangeSet changeSet;
        // Each step reads exactly the next expected line; a missing id, author or date returns
        // null, which ends the caller's loop.
        changeSet = this.newChangeSet();
        
        changeSet.setId(getChangelogId(reader));
        
        if (changeSet.getId() == null) {
            return null;
        }
        
        changeSet.setAuthor(getAuthor(reader));
        
        if (changeSet.getAuthor() == null) {
            return null;
        }
        
        try {
            changeSet.setDate(getChangeDate(reader));
            if (changeSet.getDate() == null) {
                return null;
            }
        }
        catch (ParseException e) {
            // A date line that matches but can't be parsed is wrapped as an IOException, which
            // doFormat records as the formatting failure.
            throw new IOException("Unparseable commit date", e);
        }

        changeSet.setDescription(getDescription(reader));
        
        if (changeSet.getDescription() == null) {
            return null;
        }
        
        return getFileChanges(reader, changeSet);
    }

    private GitChangeSet getFileChanges(BufferedReader reader, 
            GitChangeSet changeSet) throws IOException {
        String line;
        Matcher m;
        
        // Reads until a line is not a status line; that line, usually the blank separator before
        // the next commit, is consumed here. Paths rejected by the file filter are skipped without
        // ending the list.
        while ((line = reader.readLine()) != null) {
            m = modifiedFilePattern.matcher(line);
            if (m.matches()) {
                String type = m.group(1);
                String file = m.group(2).trim();
                if (!this.isFilePathAcceptable(file)) {
                    continue;
                }
                if ("A".equals(type)) {
                    changeSet.addAddedFile(file);
                }
                else if ("D".equals(type)) {
                    changeSet.addDeletedFile(file);
                }
                else {
                    changeSet.addModifiedFile(file);
                }
            }
            else {
                break;
            }
        }
        
        return changeSet;
    }

    private String getDescription(BufferedReader reader) throws IOException {
        StringBuilder description = new StringBuilder();
        // The first line after the date, a blank separator, is discarded unchecked. Matching
        // message lines are joined with newlines, the first non-matching line ends the message and
        // is consumed, and the trimmed result is never null.
        String line = reader.readLine(); // read blank line
        Matcher m;
        do {
            line = reader.readLine();
            if (line == null) {
                break;
            }
            m = descriptionPattern.matcher(line);
            if (m.matches()) {
                description.append(m.group(1));
                description.append("\n");
            }
        }
        while (m.matches());

        return description.toString().trim();
    }

    /**
     * Skips lines until a commit line is found and returns its id.
     */
    private String getChangelogId(BufferedReader reader) throws IOException {
        // Returns null only at end of input; lines before the next commit header, such as
        // leftovers of the previous commit, are skipped.
        String id = null;
        String line = reader.readLine();
        
        if (line != null) {
            Matcher m = idPattern.matcher(line);
            while (! m.matches()) {
                line = reader.readLine();
                if (line == null) {
                    return null;
                }
                m = idPattern.matcher(line);
            }

            id = m.group(1);
        }

        return id;
    }
    
    private String getAuthor(BufferedReader reader) throws IOException {
        String author = null;
        // The author must be on the line right after the commit header; if that line isn't an
        // Author: line with a bracketed email, null is returned.
        String line = reader.readLine();
        
        Matcher m;
        
        if (line != null) {
            m = authorPattern.matcher(line);
            
            if (m.matches()) {
                m = emailPattern.matcher(m.group(1));
                if (m.find()) {
                    author = m.group(1);
                }
            }
        }
        
        return author;
    }
    
    private Date getChangeDate(BufferedReader reader)
            throws IOException, ParseException {
        Date changeDate = null;
        Matcher m;
        String line = reader.readLine();
        
        if (line != null) {
            m = datePattern.matcher(line);
            if (m.matches()) {
                // A new formatter per call keeps the non-thread-safe SimpleDateFormat unshared;
                // the English locale is needed to read day and month names, and Z reads a numeric
                // zone offset such as +0100.
                SimpleDateFormat dateFormatter = new SimpleDateFormat(
                        "EE MMM dd HH:mm:ss yyyy Z", Locale.ENGLISH);
                changeDate = dateFormatter.parse(m.group(1));
            }
        }

        return changeDate;
    }

    /**
     * Returns the trimmed text after key, or null when nothing follows it: line Date: x with key
     * Date: gives x. A remainder of only spaces gives an empty string, not null, since the length
     * is checked before trimming; a line shorter than key throws.
     */
    public String getLineValue(String line, String key) {
        String result = null;
        String valueStr = line.substring(key.length());
        
        if (valueStr != null && valueStr.length() > 0) {
            result = valueStr.trim();
        }
        
        return result;
    }

    /**
     * @return the rawLogSink
     */
    protected OutputStream getRawLogSink() {
        return rawLogSink;
    }

    /**
     * @param rawLogSink the rawLogSink to set
     */
    protected void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }

    /**
     * @return the xmlLogSink
     */
    protected OutputStream getXmlLogSink() {
        return xmlLogSink;
    }

    /**
     * @param xmlLogSink the xmlLogSink to set
     */
    protected void setXmlLogSink(OutputStream xmlLogSink) {
        this.xmlLogSink = xmlLogSink;
    }

    /**
     * @return the command
     */
    protected GitGetChangelogCommand getCommand() {
        return command;
    }

    /**
     * @param command the command to set
     */
    protected void setCommand(GitGetChangelogCommand command) {
        this.command = command;
        // Filters are built once from the command's exclusion arrays when the command is set, so
        // command must be non-null here.
        this.setFileFilter(
            this.newFileNameFilter(command.getFileExcludeArray()));
        this.setUserFilter(
            this.newUserNameFilter(command.getUserExcludeArray()));
    }
    
    /**
     * Called once per readNextChangeSet attempt, so each commit starts from a fresh, empty
     * changeset.
     */
    protected GitChangeSet newChangeSet() {
        return new GitChangeSet();
    }
    
    protected FileNameFilter newFileNameFilter(String[] excludeArray) {
        return new FileNameFilter(excludeArray);
    }
    
    protected UserNameFilter newUserNameFilter(String[] excludeArray) {
        return new UserNameFilter(excludeArray);
    }
}
