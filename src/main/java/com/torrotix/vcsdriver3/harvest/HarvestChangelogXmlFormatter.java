package com.torrotix.vcsdriver3.harvest;

import com.torrotix.vcsdriver3.ChangeLogInfo;
import com.torrotix.vcsdriver3.ChangeLogSummary;
import com.torrotix.vcsdriver3.ChangeLogXmlFormatter;
import com.torrotix.vcsdriver3.FileNameFilter;
import com.torrotix.vcsdriver3.UserNameFilter;
import com.torrotix.vcsdriver3.WritingInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is here to trasform Harvest output to AntiVC 
 * change log XML.
 *
 */
public final class HarvestChangelogXmlFormatter extends ChangeLogXmlFormatter {
    /** String denoting the start of the changes section of the HSV log */
    private static final String REVISION_START_DELIMITER = "--------------"; //$NON-NLS-1$

    /** A pattern describing how the HSV log separates columns */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("(     )"); //$NON-NLS-1$

    /** Raw HSV sink stream */
    private OutputStream rawLogSink;
    
    /** Transformed XML sink stream */
    private OutputStream xmlLogSink;
    
    /** Harvest change log command */
    private HarvestGetChangelogCommand command;

    /**
     * Constructor
     * @param destStream the destination for the transformed XML data
     * @param command the command that fetched the RAW data
     * @param summary the change log summary
     */
    public HarvestChangelogXmlFormatter(OutputStream destStream, 
            HarvestGetChangelogCommand command, 
            ChangeLogSummary summary) {
        super(null, summary);
        
        xmlLogSink = destStream;
		this.command = command;
		setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
    }

    /**
     * Transforms the HSV log into the AntiVC change log XML format.
     */
    protected synchronized void doFormat() {
        Writer out = null;
        BufferedReader in = null;
        String line;
        String previousLine;
        boolean isReadingChanges;
        File logFile = null;
        InputStream source = null;

        int fileNameIndex = 0;
        int viewPathIndex = 0;
        int packageIndex = 0;
        int versionIndex = 0;
        int tagIndex = 0;
        int userIndex = 0;
        int dateIndex = 0;

        int changeCount;
        Date latestChangeSetDate;
        String latestChangeSetUser;
        SimpleDateFormat harvestDateFormat = command.getRevisionDateFormat();
        
        try {
            // open the HSV log stream
            logFile = new File(command.getWorkDir() != null ? command.getWorkDir().getPathFile() : new File("."), "hsv.log");
            source = new FileInputStream(logFile);
            if (rawLogSink == null) {
            	in = getReaderForStream(source);
            }
            else {
				in = getReaderForStream(new WritingInputStream(source, rawLogSink));
            }
            
            // create a writer for the XML output
            out = getWriterForStream(xmlLogSink);

	        // init some change log vars
			changeCount = 0;
	        latestChangeSetDate = new Date(0);
	        latestChangeSetUser = null;
	        
	        Date startDate = command.getStartDate();
	        Date endDate = command.getEndDate();
	        if (endDate == null) {
	            endDate = new Date();
	        }
	        // convert the end date into the local time zone
	        endDate = getLocalDate(endDate, command.getTimeZone());
	        
	        if (startDate == null) {
	            // default start date: one year of milliseconds past the epoch
	            startDate = new Date(31536000000l);
	        }
	        // convert the start date into the local time zone
	        startDate = getLocalDate(startDate, command.getTimeZone());
	        
	        // write the beginning of the change log
			writeChangeLogBegin(out);
			
			// write out the change log info
            ChangeLogInfo info = new ChangeLogInfo();
            
            // set the repository type
            info.setRepositoryType("harvest");
            info.setRepositoryId(command.getBroker() 
                    + "-" + command.getProject() 
                    + "-" + command.getViewPath());
            info.setStartDate(command.getStartDate());
            info.setEndDate(command.getEndDate());
            
            writeChangeLogInfo(out, info);
            
			// scan through the file and find the relevant lines
			isReadingChanges = false;
			previousLine = null;
			line = in.readLine();
			while (line != null && isNotDone()) {
			    if (isReadingChanges && (line.trim().length() > 0)) {
			        // read changed file info
	                Matcher matcher = SEPARATOR_PATTERN.matcher(line);
	                int index = 0;
	                int count = 0;
	                boolean isCompleteChange = false;
	                String fileName = null;
	                String packageName = null;
	                String viewPath = null;
	                String version = null;
	                String tag = null;
	                String user = null;
	                String date = null;
	                while (matcher.find() && !isCompleteChange) {
	                    String value = line.substring(index, matcher.start()).trim();
	                    index = matcher.end();
	                    ++count;
	                    if (count == fileNameIndex) {
	                        // just save this as a filename
	                        fileName = value;
	                    }
	                    else if (count == viewPathIndex) {
	                        // here is the view path
                            viewPath = value;
                        } 
	                    else if (count == versionIndex) {
	                        // here is the version
	                        version = value;
	                    }
	                    else if (count == tagIndex) {
	                        // here is the tag
	                        tag = value;
	                    }
	                    else if (count == packageIndex) {
	                        // this should be the package name
	                        packageName = value;
	                    }
	                    else if (count == userIndex) {
	                        // this should be a user name
	                        user = value;
	                    }
	                    else if (count == dateIndex) {
	                        // here is the date
	                        date = value;
	                        isCompleteChange = true;
	                    }
	                }
	                
	                if (isCompleteChange) {
                        Date changeDate = harvestDateFormat.parse(date);
                        // only add the entry if it is in the date range
                        if (endDate.after(changeDate) && startDate.before(changeDate)) {
	                        // check to see if it should be accepted
	                        if (isUsernameAcceptable(user) 
	                                && isFilePathAcceptable(getCompletePath(viewPath, fileName))) {
	                            // this is a valid change
		                        ++changeCount;
		                        // get the latest change date
		                        if (latestChangeSetDate.before(changeDate)) {
		                            latestChangeSetDate = changeDate;
		                            latestChangeSetUser = user;
		                        }
	                            // write the change entry
	                            writeChangeSetBegin(out);
	                            writeChangeSetId(out, packageName);
	                            writeChangeSetUser(out,user);
	                            writeChangeSetDate(out, changeDate);
	                            writeFileSetBegin(out);
	                            writeFileSetFile(out, tag, getCompletePath(viewPath, fileName));
	                            writeFileSetEnd(out);
		                        writeChangeSetEnd(out);
	                        }
	                        if (getSummary() != null) {
	                            getSummary().addUser(user, changeDate);
	                        }
	                    }
	                }
	            }
	            else if (line.startsWith(REVISION_START_DELIMITER)) {
	                isReadingChanges = true;
	                // set up the field parsing information
	                if (previousLine == null) {
	                    throw new IllegalStateException("Did not find column names!");
	                }
	                
					Matcher matcher = SEPARATOR_PATTERN.matcher(previousLine);
	                int index = 0;
	                int count = 0;
	                while (matcher.find()) {
	                    String value = previousLine.substring(index, matcher.start()).trim();
	                    index = matcher.end();
	                    ++count;
	                    if (value.trim().toLowerCase().equals("name")) {
	                        fileNameIndex = count;
	                    }
	                    else if (value.trim().toLowerCase().equals("path")) {
	                        viewPathIndex = count;
	                    }
                        else if (value.trim().toLowerCase().equals("version")) {
                            versionIndex = count;
                        }
                        else if (value.trim().toLowerCase().equals("tag")) {
                            tagIndex = count;
                        }
	                    else if (value.trim().toLowerCase().equals("package")) {
	                        packageIndex = count;
	                    }
	                    else if (value.trim().toLowerCase().equals("modifier")) {
	                        userIndex = count;
	                    }
	                    else if (value.trim().toLowerCase().equals("modified")) {
	                        dateIndex = count;
	                    }
	                }
	            }
	            else if (line.trim().length() == 0) {
	                isReadingChanges = false;
	                previousLine = null;
	            }
	            else {
	                // not changing lines yet, can store the previous line
	                previousLine = line;
	            }
			    
			    line = in.readLine();
			}
			
			// write the end of the change log
			writeChangeLogEnd(out);
			
			if (getSummary() != null) {
    			getSummary().setChangeCount(changeCount);
    		    getSummary().setChangeSetCount(changeCount);
    		    getSummary().setLatestChangeSetDate(latestChangeSetDate);
    		    getSummary().setLatestChangeSetUser(latestChangeSetUser);
			}
        } catch (Throwable t) {
            // time to bubble up the pain
            setFormattingThrowable(t);
            
            // get out of here before we notify the thread again
            return;
        } finally {
            if (out != null) {
                try {
                    out.flush();
                }
                catch (IOException ignore) {
                    // is closing anyway
                }
            }
            
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ignore) {
                    // is closing anyway
                }
            }

            if (source != null) {
                try {
                    source.close();
                }
                catch (IOException ignore) {
                    // is closing anyway
                }
            }

            // now, notify those pesky wait threads
            setDone(true);
            notifyAll();
        }
    }
    
    /**
     * Getter for the raw HSV log stream
     * @return the raw HSV log stream
     */
    public OutputStream getRawLogSink() {
        return rawLogSink;
    }
    
    /**
     * Setter for the raw HSV log stream
     * @param rawLogStream the raw HSV log stream
     */
    public void setRawLogSink(OutputStream rawLogStream) {
        rawLogSink = rawLogStream;
    }
    
    /**
     * Converts a date that is in a remote time zone to 
     * a date in the local time zone.
     * @param remoteDate the date value in the remote timezone
     * @param remoteTimezone the remote timezone to convert
     * @return the remoteDate converted to the local timezone
     */
    private Date getLocalDate(Date remoteDate, TimeZone remoteTimezone) {
		// init the return date
        Date result = remoteDate;
        
        // get the local time zone
        TimeZone localTimezone = Calendar.getInstance().getTimeZone();
        
        // need to do this only if the timezone is different
        if (!localTimezone.equals(remoteTimezone)) {
            // first, put the date into the remote time zone
            Calendar remote = Calendar.getInstance(remoteTimezone);
            remote.setTime(remoteDate);
            
            // create a local calendar instance
            Calendar local = Calendar.getInstance();
            // set the value of the local calendar to the remote's
            local.setTimeInMillis(remote.getTimeInMillis());
            
            // convert back to a date value
            result = local.getTime();
        }
        
        return result;
    }
    
    /**
     * Fixes up the file name by cobbling together the complete path.
     * @param viewPath the view path to prepend
     * @param fileName the file name to append
     * @return the view path and file name concatenated
     */
    private String getCompletePath(String viewPath, String fileName) {
        String result = "";
        if (viewPath != null && fileName != null) {
            String separator = "\\";
            if (viewPath.indexOf('/') != -1) {
                separator = "/";
            }
            result = viewPath + separator + fileName;
        }
        return result;
    }
}
