package com.torrotix.bugdriver3.tracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A serializable wrapper class around a list of TrackerIssue instances.
 */
public class TrackerIssuesWrapper implements Serializable {

    /*
     * A list of TrackerIssue instances
     */
    private List trackerIssues = new ArrayList();
    
    /**
     * Constructs a TrackerIssuesWrapper with the specified list of TrackerIssue instances.
     */
    public TrackerIssuesWrapper(List trackerIssues) {
        // Stores the given list without copying it. Later changes by the caller show through, and
        // null is kept as is.
        this.trackerIssues = trackerIssues;
    }
    
    /**
     * Gets the list of TrackerIssues from this wrapper
     * @return the List of TrackerIssues from this wrapper
     */
    public List getTrackerIssues() {
        // Returns the stored list itself, so callers can modify the wrapper's contents.
        return trackerIssues;
    }

}
