package com.torrotix.vcsdriver3.git;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents a git changeset.
 */
public class GitChangeSet {
    
    private String id;

    private String author;
    
    private Date date;
    
    private String description;
    
    /**
     * TreeSets keep each group of file names sorted and free of duplicates.
     */
    private Set<String> modifiedFiles = new TreeSet<String>();
    
    private Set<String> addedFiles = new TreeSet<String>();
    
    private Set<String> deletedFiles = new TreeSet<String>();
    

    /**
     * Null names are ignored, and adding the same name twice keeps one entry.
     */
    public void addModifiedFile(String file) {
        if (file != null) {
            modifiedFiles.add(file);
        }
    }

    public void addAddedFile(String file) {
        if (file != null) {
            addedFiles.add(file);
        }
    }

    public void addDeletedFile(String file) {
        if (file != null) {
            deletedFiles.add(file);
        }
    }

    /**
     * A null name is never in any group, so the answer is false.
     */
    public boolean isAdded(String file) {
        if (file != null) {
            return addedFiles.contains(file);
        }
        
        return false;
    }

    public boolean isDeleted(String file) {
        if (file != null) {
            return deletedFiles.contains(file);
        }
        
        return false;
    }

    public boolean isModified(String file) {
        if (file != null) {
            return modifiedFiles.contains(file);
        }
        
        return false;
    }
    
    /**
     * A file listed in more than one group counts once per group. For example, a file both added
     * and modified gives 2.
     */
    public int getChangedFilesCount() {
        return modifiedFiles.size()
            + addedFiles.size()
            + deletedFiles.size();
    }

    /**
     * @return The collection of all <u>modified</u> files
     */
    public Collection<String> getModifiedFiles() {
        // The returned view is read-only but still reflects files added after this call.
        return Collections.unmodifiableCollection(modifiedFiles);
    }

    /**
     * @return The collection of all <u>added</u> files
     */
    public Collection<String> getAddedFiles() {
        return Collections.unmodifiableCollection(addedFiles);
    }

    /**
     * @return Returns the deletedFiles.
     */
    public Collection<String> getDeletedFiles() {
        return Collections.unmodifiableCollection(deletedFiles);
    }
    
    /**
     * @return Returns the id.
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id to set.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return Returns the author.
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @param author The author to set.
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * @return Returns the date.
     */
    public Date getDate() {
        // Dates are copied on the way in and on the way out, so callers cannot change the stored
        // date. Null stays null.
        return date == null ? null : (Date)date.clone();
    }

    /**
     * @param date The date to set.
     */
    public void setDate(Date date) {
        this.date = date == null ? null : (Date)date.clone();
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

}
