package com.torrotix.vcsdriver3.starteam;

import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.FileNameFilter;
import com.torrotix.vcsdriver3.UserNameFilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * This formatter reads the audit records that the StarTeam change log program prints
 * ({@link StarTeamGetChangelog}) and writes them as change log XML, one change set for each
 * record, oldest first, less the excluded users and files. The comment is the last field of a
 * record and may go on over several lines.
 */
public final class StarTeamChangelogXmlFormatter extends ChangeLogXmlFormatter {

    
    /**
     * Delimiter for each change entry in the stream of output. 
     */ 
    private static final String REVISION_DELIMITER = "--------------------"; 
    
    private static final String FILE_PATH_TOKEN = "File Path:";
    
    private static final String DATE_TOKEN = "Date:";
    
    private static final String USER_TOKEN = "User:";
    
    private static final String EVENT_TOKEN = "Event:";
    
    private static final String REVISION_TOKEN = "Revision:";
    
    private static final String COMMENT_TOKEN = "Comment:";
    
    
    /**
     * One audit record.
     */
    private static final class Record {
        String filePath;
        Date date;
        String user;
        String event;
        String revision;
        StringBuilder comment;
    }
    
    
    private final OutputStream xmlLogSink;
    
    private final StarTeamGetChangelogCommand command;


    /**
     * Constructor.
     * @param source the records printed by the StarTeam change log program
     * @param sink where the change log XML goes
     * @param command the command: connection, dates and excludes
     * @param summary the command's summary object which gets populated
     */
    public StarTeamChangelogXmlFormatter(InputStream source, OutputStream sink,
            StarTeamGetChangelogCommand command, ChangeLogSummary summary) {
        super(source, summary);
        this.xmlLogSink = sink;
        this.command = command;
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }


    /**
     * @see com.torrotix.vcsdriver3.ChangeLogXmlFormatter#doFormat()
     */
    @Override
    protected synchronized void doFormat()
    throws IOException {
        List<Record> records = new ArrayList<Record>();
        BufferedReader in = getReaderForStream(getSource());
        Record record = new Record();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.startsWith(REVISION_DELIMITER)) {
                if (record.filePath != null) {
                    records.add(record);
                }
                record = new Record();
            }
            else if (record.comment != null) {
                record.comment.append('\n').append(line);
            }
            else if (line.startsWith(FILE_PATH_TOKEN)) {
                record.filePath = line.substring(FILE_PATH_TOKEN.length());
            }
            else if (line.startsWith(DATE_TOKEN)) {
                record.date = new Date(Long.parseLong(line.substring(DATE_TOKEN.length()).trim()));
            }
            else if (line.startsWith(USER_TOKEN)) {
                record.user = line.substring(USER_TOKEN.length()).trim();
            }
            else if (line.startsWith(EVENT_TOKEN)) {
                record.event = line.substring(EVENT_TOKEN.length()).trim();
            }
            else if (line.startsWith(REVISION_TOKEN)) {
                record.revision = line.substring(REVISION_TOKEN.length()).trim();
            }
            else if (line.startsWith(COMMENT_TOKEN)) {
                record.comment = new StringBuilder(line.substring(COMMENT_TOKEN.length()));
            }
        }
        if (record.filePath != null) {
            records.add(record);
        }
        // stable: records of one date keep the order of the output
        records.sort(Comparator.comparing((Record r) -> r.date));
        
        Writer out = getWriterForStream(xmlLogSink);
        writeChangeLogBegin(out);
        ChangeLogInfo info = new ChangeLogInfo();
        info.setRepositoryType("starteam");
        info.setRepositoryId(command.getServerName() + ":" + command.getServerPort() + "/"
            + command.getProjectName() + "/" + command.getViewName());
        info.setStartDate(command.getStartDate());
        info.setEndDate(command.getEndDate());
        writeChangeLogInfo(out, info);
        
        int changeCount = 0;
        Date latestDate = new Date(0);
        String latestUser = null;
        for (Record r : records) {
            getSummary().addUser(r.user, r.date);
            if (!isUsernameAcceptable(r.user) || !isFilePathAcceptable(r.filePath)) {
                continue;
            }
            writeChangeSetBegin(out);
            writeChangeSetUser(out, r.user);
            writeChangeSetDate(out, r.date);
            writeFileSetBegin(out);
            writeFileSetFile(out, r.event, r.filePath,
                (r.revision == null || r.revision.length() == 0) ? null : r.revision);
            writeFileSetEnd(out);
            String comment = r.comment != null ? r.comment.toString().trim() : "";
            if (comment.length() > 0) {
                writeChangeSetComment(out, comment);
            }
            writeChangeSetEnd(out);
            changeCount++;
            if (!r.date.before(latestDate)) {
                latestDate = r.date;
                latestUser = r.user;
            }
        }
        writeChangeLogEnd(out);
        out.flush();
        
        getSummary().setChangeCount(changeCount);
        getSummary().setChangeSetCount(changeCount);
        getSummary().setLatestChangeSetDate(latestDate);
        getSummary().setLatestChangeSetUser(latestUser);
        
        setDone(true);
        notifyAll();
    }
}
