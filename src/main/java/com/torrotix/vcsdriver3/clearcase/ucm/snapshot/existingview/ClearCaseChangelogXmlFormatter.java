package com.torrotix.vcsdriver3.clearcase.ucm.snapshot.existingview;

import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.FileNameFilter;
import com.torrotix.vcsdriver3.UserNameFilter;
import com.torrotix.vcsdriver3.WritingInputStream;
import com.torrotix.vcsdriver3.clearcase.ucm.dynamic.Revision;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public final class ClearCaseChangelogXmlFormatter 
        extends ChangeLogXmlFormatter {

    /**
     * Logger
     */
    private static final Logger log = 
        Logger.getLogger(ClearCaseChangelogXmlFormatter.class);

    private static final String CC_DATE_FORMAT = "yyyyMMdd.HHmmss";
    public static final String CHANGE_PROPERTY_DEFECT = "defects";
    
    // parser tokens
    private static final String BEGIN_ACTION_TOKEN = "<-----";
    private static final String END_ACTION_TOKEN = "----->";
    private static final String ACTIVITY_TOKEN = "Activity:";
    private static final String ACTION_TOKEN = "Action:";
    private static final String DATE_TOKEN = "Date:";
    private static final String USER_TOKEN = "User:";
    private static final String OBJECT_TOKEN = "Object:";
    // a multi-line token
    private static final String COMMENT_TOKEN = "Comment:";
    private static final String MKBRANCH_TOKEN = "mkbranch";

    private OutputStream rawLogSink;
    private OutputStream xmlLogSink;
    private Writer out;
    private BufferedReader in;
    private ClearCaseGetBaselineChangelogCommand baselineCommand;
    private final Pattern clearQuestDefectPattern;
    
    static class RevisionComparator 
    implements Comparator<Revision> {
        
        // comparator
        public RevisionComparator() {
            // default constructor
        }
        
        public int compare(Revision base, Revision target) {
            StringBuffer baseStr = new StringBuffer();
            StringBuffer targetStr = new StringBuffer();
            // Basically, we group by activity, then user, then date
            if (base.activity != null) {
                baseStr.append(base.activity);
            } else {
                baseStr.append("0");
            }
            if (base.userName != null) {
                baseStr.append(base.userName);
            } else {
                baseStr.append("0");
            }
            if (base.date != null) {
                baseStr.append(base.date.getTime());
            } else {
                baseStr.append("0");
            }
            if (target.activity != null) {
                targetStr.append(target.activity);
            } else {
                targetStr.append("0");
            }
            if (target.userName != null) {
                targetStr.append(target.userName);
            } else {
                targetStr.append("0");
            }
            if (target.date != null) {
                targetStr.append(target.date.getTime());
            } else {
                targetStr.append("0");
            }
            return baseStr.toString().compareTo(targetStr.toString());
        }
    }
    
    private final SimpleDateFormat CC_DATE = 
        new SimpleDateFormat(CC_DATE_FORMAT);
    
    public ClearCaseChangelogXmlFormatter(InputStream source, OutputStream sink,
            ClearCaseGetBaselineChangelogCommand command, 
            ChangeLogSummary summary) {
        
        super(source,summary);
        this.xmlLogSink = sink;
        this.baselineCommand = command;
        if (command.getClearQuestRegEx() != null && 
                command.getClearQuestRegEx().length() > 0) {
            this.clearQuestDefectPattern = Pattern.compile(
                    command.getClearQuestRegEx());
        } else {
            this.clearQuestDefectPattern = null;
        }
        FileNameFilter fileFilter = 
                new FileNameFilter(command.getFileExcludeArray());
        this.setFileFilter(fileFilter);

        UserNameFilter userFilter = 
            new UserNameFilter(command.getUserExcludeArray());
    this.setUserFilter(userFilter);
    }

    /**
     * Method that does the actual formatting and writing to the sink.
     */
    @Override
    protected synchronized void doFormat() {
        try {
            String latestUser = null;
            Date latestChangeSetDate = null;
            int revisionCount = 0;
            // Initialize the input and output streams
            if (this.rawLogSink == null) {
                // no raw log sink to write the input to,
                // so just read the source input stream
                this.in = getReaderForStream(getSource());
            } else {
                // wrap the source input stream so that the input can be
                // echoed to the raw log sink
                this.in = getReaderForStream(
                        new WritingInputStream(getSource(), this.rawLogSink));
            }
            this.out = getWriterForStream(this.xmlLogSink);
            // ok, now do the work
            List<Revision> revisionList = parseFileBlock();
            Collections.sort(revisionList, new RevisionComparator());
            writeChangeLogBegin(this.out);
            
            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("ClearCase");
            info.setRepositoryId("View: " + this.baselineCommand.getViewPath());
            info.setStartDate(this.baselineCommand.getStartDate());
            if (this.baselineCommand.getEndDate()==null){
                info.setEndDate(new Date(System.currentTimeMillis()));
            }else{
                info.setEndDate(this.baselineCommand.getEndDate());
            }
            
            writeChangeLogInfo(this.out, info);
            Iterator<Revision> revisionListIter = revisionList.iterator();
            Revision revision = null;
            List<String> stringList = new ArrayList<String>();
            
            while (revisionListIter.hasNext() && isNotDone()) {
                revision = revisionListIter.next();
                if (isUsernameAcceptable(revision.getUsername()) 
                        && isFilePathAcceptable(revision.getFilename())
                        && !isRevisionActionMkBranch(revision)) {
                    revisionCount ++;
                    writeChangeSetBegin(this.out);
                    if (latestUser == null) {
                        latestUser = revision.getUsername();
                        latestChangeSetDate = revision.getDate();
                    } else {
                        if (latestChangeSetDate == null || (revision.getDate() != null
                                && !latestChangeSetDate.after(revision.getDate()))) {
                            latestUser = revision.getUsername();
                            latestChangeSetDate = revision.getDate();
                        }
                    }
                    writeChangeSetId(this.out,revision.getActivity());
                    writeChangeSetUser(this.out, revision.getUsername());
                    writeChangeSetDate(this.out, revision.getDate());
                    stringList.clear();
                    stringList.add(revision.getComment());
                    writeChangeSetComment(this.out, stringList);
                    writeFileSetBegin(this.out);
                    writeFileSetFile(this.out,
                            revision.getAction(), 
                            revision.getFilename());
                    writeFileSetEnd(out);
                    writeDefectId(this.out, revision);
                    writeChangeSetEnd(this.out);
                }
                getSummary().addUser(revision.getUsername(), revision.getDate());
            }
            
            writeChangeLogEnd(this.out);
            
            getSummary().setChangeCount(revisionCount);
            getSummary().setChangeSetCount(revisionCount);
            getSummary().setLatestChangeSetDate(latestChangeSetDate);
            getSummary().setLatestChangeSetUser(latestUser);
            
        } catch (Throwable t) {
            // catch any errors from the parsing and formatting process and set 
            // this thread's throwable attribute so it can be rethrown in the 
            // calling thread
            t.printStackTrace();
            setFormattingThrowable(t);
        } finally {
            // flush the output stream and close the input stream
            if (this.out != null) {
                try {
                    this.out.flush();
                } catch (IOException ioe) {
                    //error flushing stream, can't do anything about
                }
            }
            if (this.getSource() != null) {
                try {
                    this.getSource().close();
                } catch (IOException ioe) {
                    //error closing stream, can't do anything about
                }
            }
            // completed
            setDone(true);
            // notify any thread waiting on any synchronization with this one
            notifyAll();
        }
    }

    private void writeDefectId(Writer writer, Revision revision) {
        if (this.clearQuestDefectPattern != null 
                && revision.getActivity() != null 
                && revision.getActivity().length() > 0) {
            // if it is a CQ activity, write out to CQ activity id to the 
            // changelog
            Matcher matcher = 
                this.clearQuestDefectPattern.matcher(revision.getActivity());
            
            if (matcher.matches()) {
                LinkedHashMap<String, String> props = 
                    new LinkedHashMap<String, String>();
                props.put(CHANGE_PROPERTY_DEFECT, revision.getActivity());
                writeChangeSetProperties(this.out, props);
            }
        }
    }
    
    /**
     * Filters out mkbranch types from being written to the log file.
     * @param revision
     * @return true is the revision action was mkbranch
     */
    private boolean isRevisionActionMkBranch(Revision revision) {
        boolean result = false;
        if (MKBRANCH_TOKEN.equals(revision.getAction())) {
            log.debug("This is a mkbranch revision it will be ignored");
            result = true;
        }
        
        return result;
    }
    
    /**
     * Parses the input stream and collects the accepted revisions.
     * @return a List of revision objects
     */
    protected List<Revision> parseFileBlock() throws IOException {
        String line = null;
        List<Revision> revList = new ArrayList<Revision>();
        Revision revision = null;
        
        while ((line = this.in.readLine()) != null && isNotDone()) {
            if (line.indexOf(BEGIN_ACTION_TOKEN) == 0) {
                // Start a new revision
                revision = new Revision();
            } else if (line.indexOf(END_ACTION_TOKEN) == 0) {
                // End a new revision
                if (isRevisionAcceptable(revision)) {
                    revList.add(revision);
                }
            } else if (line.indexOf(ACTIVITY_TOKEN) == 0) {
                // It's an activity line.
                revision.setActivity(line.substring(ACTIVITY_TOKEN.length()));
            } else if (line.indexOf(ACTION_TOKEN) == 0) {
                // It's an action line
                revision.setAction(line.substring(ACTION_TOKEN.length()));
            } else if (line.indexOf(DATE_TOKEN) == 0) {
                // It's a date line
                try {
                    revision.setDate(CC_DATE.parse(
                            line.substring(DATE_TOKEN.length())));
                } catch (ParseException pe) {
                    log.error("Cannot parse date: " + 
                            line.substring(DATE_TOKEN.length()));
                }
            } else if (line.indexOf(USER_TOKEN) == 0) {
                // It's a user line.
                revision.setUsername(line.substring(USER_TOKEN.length()));
            } else if (line.indexOf(OBJECT_TOKEN) == 0) {
                // It's an object line
                revision.setFilename(line.substring(OBJECT_TOKEN.length()));
            } else if (line.indexOf(COMMENT_TOKEN) == 0) {
                // It's a comment, or the start of a comment
                revision.setComment(line.substring(COMMENT_TOKEN.length()));
            } else if (line.trim().length() > 0) {
                // It's a comment line (assumed not to start with a standard 
                // token)
                if (revision != null) {
                    revision.addComment("\n" + line);
                }
            } 
            //else: assume empty line; skip
        }
        return revList;
    }
    
    /**
     * Filters out revisions that are not valid based on the loadRules, start 
     * date and end date.
     * @param revision the revision to check
     * @return true if the revision is valid and in scope
     */
    private boolean isRevisionAcceptable(Revision revision) {
        boolean result = true;
        String[] loadRules = this.baselineCommand.getLoadRules();
        log.debug("loadRules:"+ Arrays.toString(loadRules));
        //Check the LoadRules
        boolean found = false;
        for (String loadRule: loadRules) {
            if (revision.getFilename() != null 
                    && revision.getFilename().indexOf(loadRule) != -1) {
                found = true;
                break;
            }
        }
        if (!found) {
            result = false;
            log.debug("Revision was not in load rules");
            log.debug("revision File Name:"+ revision.getFilename());
        }
        
        log.debug("is Revision Acceptable "+ result);
        
        return result;
    }

    public OutputStream getRawLogSink() {
        return this.rawLogSink;
    }

    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }
}
