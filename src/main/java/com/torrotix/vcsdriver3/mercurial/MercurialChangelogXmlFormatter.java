/*
 * Turns a Mercurial log stream into change-log XML. doFormat reads the source line by line,
 * collecting key-prefixed fields into a ChangeSet until a separator line closes the block. It
 * keeps the block only if its date falls in the command's range and its author and every file pass
 * the filters built in the constructor. Kept change sets are buffered and written only after the
 * whole input is read, and then the counts and the latest date and author go into the summary.
 * Errors are recorded with setFormattingThrowable rather than thrown, and setDone plus notifyAll
 * signal completion to threads waiting on this object.
 */
package com.torrotix.vcsdriver3.mercurial;

import com.torrotix.Range;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public final class MercurialChangelogXmlFormatter extends ChangeLogXmlFormatter {
    
    private static final Logger log = Logger.getLogger(
    		MercurialChangelogXmlFormatter.class.getName());
    
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm Z";

    /**
     * SimpleDateFormat is not thread-safe, so every parse locks this shared instance. A text that
     * does not fit the minute-precision pattern with numeric zone throws ParseException, which
     * doFormat records as the formatting error.
     */
    private static final SimpleDateFormat DATE_FORMAT =
        new SimpleDateFormat(DATE_PATTERN);            
    /**
     * Each key is matched with startsWith against the start of a raw line and stripped by
     * getLineValue or populateFileList; END_CHANGE_SET is the line that closes one change set
     * block.
     */
    private static final String ID = "id:";
    private static final String AUTHOR = "author:";
    private static final String DATE = "date:";
    private static final String FILES = "files:";
    private static final String FILE_ADDS = "file-adds:";
    private static final String FILE_DELS = "file-dels:";
    private static final String DESCRIPTION = "description:";
    private static final String END_CHANGE_SET = "=============";
      
    /**
     * Optional copy target for the raw input; null means the source is read directly.
     */
    private OutputStream rawLogSink;
    private OutputStream xmlLogSink;
    private MercurialGetChangelogCommand command;
    
    /**
     * One parsed change set block: files lists every touched path, while addedFiles and
     * deletedFiles only decide how each path in files is labelled on output.
     */
    public static class ChangeSet {
    	String id = null;
    	String author = null;
    	Date date = null;
    	StringBuffer description = new StringBuffer();
    	List<String> files = new ArrayList<String>();
    	List<String> addedFiles = new ArrayList<String>();
    	List<String> deletedFiles = new ArrayList<String>();    	
    	    	
   	    public void addFile(String file) {
		    files.add(file);
	    }
 
      	public void addAddedFile(String file) {
		    addedFiles.add(file);
      	}
 
    	public void addDeletedFile(String file) {
    		deletedFiles.add(file);
    	}
    	
  	    /**
  	     * A linear contains over the list; duplicates do no harm because only presence matters.
  	     */
  	    public boolean isAdded(String file) {
	  	    return addedFiles.contains(file);
  	    }

  	    public boolean isDeleted(String file) {
	  	    return deletedFiles.contains(file);
   	    }
    }
    
    /**
     * The exclude arrays are read from the command once here, so they must be set on the command
     * before this formatter is constructed.
     */
    public MercurialChangelogXmlFormatter(InputStream source, OutputStream sink, 
    		MercurialGetChangelogCommand command,
    		ChangeLogSummary summary) {
        super(source, summary);
        this.xmlLogSink = sink;
        this.command = command;
        
        setFileFilter(new FileNameFilter(command.getFileExcludeArray()));
        setUserFilter(new UserNameFilter(command.getUserExcludeArray()));
        
    }
    
    /**
     * Synchronized so that notifyAll in the finally block runs while holding this object's
     * monitor.
     */
    protected synchronized void doFormat() {
        Writer out = null;
        BufferedReader in = null;
        
        try {
            // When a raw log sink is set, the source is copied to it while being read.
            if (this.rawLogSink == null) {
                in = getReaderForStream(getSource());
            }
            else {
                in = getReaderForStream(new WritingInputStream(
                    getSource(), this.rawLogSink));
            }
            out = getWriterForStream(this.xmlLogSink);
            int changeSetCount = 0;
            int changeCount = 0;
            
            // Starts at the epoch so the first accepted change set with a later date replaces it;
            // if none is accepted, the summary gets the epoch and a null user.
            Date latestChangeSetDate = new Date(0L);
            String latestChangeSetUser = null;
            
            Date startDate = command.getStartDate();
            Date endDate = command.getEndDate();
            // A missing end defaults to the current time and a missing start to the epoch, so the
            // range is always built from two non-null dates.
            if (endDate == null) {
                endDate = new Date();
            }
            if (startDate == null) {
                startDate = new Date(0L);
            }
            Range dateRange = Range.leftHalfOpen(startDate, endDate);
            
            writeChangeLogBegin(out);
            
            // The info block records the command's own start and end dates, which may be null, not
            // the defaulted values used for filtering.
            ChangeLogInfo info = new ChangeLogInfo();
            info.setRepositoryType("mercurial");
            info.setRepositoryId(command.getResolvedRepoUrl());
            info.setStartDate(command.getStartDate());
            info.setEndDate(command.getEndDate());
            
            writeChangeLogInfo(out, info);

            String line = in.readLine();
            List<ChangeSet> changeSets = new ArrayList<ChangeSet>();
            // addingDescription stays true from a description line until the separator, so lines
            // in between that match no key are joined to the description.
            ChangeSet currentChangeSet = new ChangeSet();
            boolean addingDescription = false;
            
            while (line != null) {       
            	// Echo each raw line to the command's standard out.
            	this.command.getStandardOut().println(line);          

            	// Keys are tested in this order for every line, even while a description is being
            	// collected, so a description line that starts with a key such as "files:" is
            	// taken as that field instead of as text.
            	if (line.startsWith(ID)) {
                	currentChangeSet.id = getLineValue(line, ID);
            	}
                else if (line.startsWith(AUTHOR)) {
                	currentChangeSet.author = getLineValue(line, AUTHOR);
                }
                else if (line.startsWith(DATE)) {
                	// Nothing after "date:", or only blanks, leaves the date unset.
                	String dateStr = getLineValue(line, DATE);
                	if (dateStr != null && dateStr.length() > 0) {
                	    synchronized (DATE_FORMAT) {
                	        currentChangeSet.date = DATE_FORMAT.parse(dateStr);
                	    }
                	}
                }
                else if (line.startsWith(FILES)) {                       
                    populateFileList(line, FILES, currentChangeSet.files); 
                }
                else if (line.startsWith(FILE_ADDS)) {
                	populateFileList(line, FILE_ADDS, currentChangeSet.addedFiles); 
                }
                else if (line.startsWith(FILE_DELS)) {
                    populateFileList(line, FILE_DELS, currentChangeSet.deletedFiles);                         	
                } 
                else if (line.startsWith(DESCRIPTION)) {
                	addingDescription = true;
                	// Example: "description:  Fix build" appends "Fix build"; a bare
                	// "description:" appends nothing and only starts collection.
                	if (line.length() > DESCRIPTION.length()) {
                    	currentChangeSet.description.append(
                    			line.substring(DESCRIPTION.length()).trim());
                	}                    
                } 
                else if (line.startsWith(END_CHANGE_SET)) {
                	// Lines after the last separator never reach this branch, so a final block
                	// without a separator is dropped.
                	addingDescription = false;
                	// Keep only change sets inside the date range from accepted users
                	if (dateRange.contains(currentChangeSet.date)
    	                && isUsernameAcceptable(currentChangeSet.author)) {
                		boolean isChangeSetAcceptable = true;
                		// One excluded path rejects the whole change set; the loop keeps going
                		// after a rejection, but the result cannot change back.
                		Iterator<String> i = currentChangeSet.files.iterator();
                		while (i.hasNext()) {
                			String path = i.next();
                			if (!isFilePathAcceptable(path)) {
                				isChangeSetAcceptable = false;
                			}
                		}
                		if (isChangeSetAcceptable) {
        	                // Only strictly later dates replace the stored ones, so on equal dates
        	                // the first change set read keeps the latest user.
        	                if (currentChangeSet.date.compareTo(latestChangeSetDate) > 0) {
        	                    latestChangeSetDate = currentChangeSet.date;
        	                    latestChangeSetUser = currentChangeSet.author;
        	                }                    
                            // Adds the number of entries in files, which counts duplicates, not
                            // distinct paths.
                            changeCount += currentChangeSet.files.size();
                            changeSetCount++;
        	                changeSets.add(currentChangeSet);
                		}
                	}
                	// A fresh ChangeSet is made on every separator, accepted or not, because kept
                	// ones stay referenced in changeSets.
                	currentChangeSet = new ChangeSet();
                }
                else if (addingDescription) {
                	currentChangeSet.description.append('\n').append(line.trim());
                }

            	line = in.readLine();            	            	
            }
            
            // Kept change sets are written in input order.
            for (ChangeSet changeSet : changeSets) {
                writeChangeSetBegin(out);        	
                writeChangeSetId(out, changeSet.id.toString());
                writeChangeSetUser(out, changeSet.author);
                writeChangeSetDate(out, changeSet.date);   
                writeFileSetBegin(out);
                Iterator<String> i = changeSet.files.iterator();
                while (i.hasNext()) {
                	String file = i.next();
                	// Added is checked before deleted, so a path in both lists is written as
                	// added; a path that is only in addedFiles or deletedFiles, and not in files,
                	// is never written.
                	if (changeSet.isAdded(file)) {
                		writeFileSetFile(out, "added", file);                		
                	} else if (changeSet.isDeleted(file)){
                		writeFileSetFile(out, "deleted", file);    
                	} else {
                		writeFileSetFile(out, "modified", file);                		
                	}
                }
                writeFileSetEnd(out);                

                writeChangeSetComment(out, changeSet.description.toString());                

                writeChangeSetEnd(out);                        	
            }
            
            writeChangeLogEnd(out);

            // The summary is optional; when it is null, only these counts are skipped.
            if (getSummary() != null) {
                getSummary().setChangeCount(changeCount);
                getSummary().setChangeSetCount(changeSetCount);
                getSummary().setLatestChangeSetDate(latestChangeSetDate);
                getSummary().setLatestChangeSetUser(latestChangeSetUser);
            }             
        
        }
        catch (Throwable t) {
            // Any failure, including a ParseException from a bad date, ends up here, and the XML
            // written so far is left as it is.
            setFormattingThrowable(t);
			log.error(t);
        }
        finally {
            // The writer is flushed but not closed, so xmlLogSink stays open for its owner; close
            // errors are ignored so that setDone always runs.
            if (out != null) {
                try {
                    out.flush();
                }
                catch (IOException e) { }
            }
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) { }
            }
            
            // setDone comes before notifyAll so that woken waiters see the finished state.
            setDone(true);
            notifyAll();
        }
    }

    /**
     * Example: "files: a.txt b/c.txt" adds "a.txt" and "b/c.txt". Splitting on single spaces means
     * two spaces in a row add an empty string, and a key followed only by blanks adds one empty
     * entry.
     */
    private void populateFileList(String line, String key, List<String> fileList) {
        if (line.length() > key.length()) {
            String filesStr = line.substring(key.length());
            if (filesStr != null && filesStr.length() > 0) {
                String[] files = filesStr.trim().split(" ");
                for (int i = 0; i < files.length; i++) {
                	String file = files[i];
                	if (file != null) {                                       
                		fileList.add(file.trim());
                	}
                }
            }
        }	
    }
    
    /**
     * Returns the text after the key, trimmed, or null when nothing follows; for example "id:  42
     * " gives "42", and only blanks give an empty string. A line shorter than the key throws, so
     * callers pass only lines that start with the key.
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
     * @return Returns the rawLogSink.
     */
    public OutputStream getRawLogSink() {
        return this.rawLogSink;
    }
    
    /**
     * @param rawLogSink The rawLogSink to set.
     */
    public void setRawLogSink(OutputStream rawLogSink) {
        this.rawLogSink = rawLogSink;
    }
    
}
