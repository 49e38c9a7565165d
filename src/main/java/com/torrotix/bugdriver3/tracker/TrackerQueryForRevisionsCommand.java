/*
 * Holds a query name for a tracker command whose superclass is built with the given secure values
 * and QUERY_FOR_REVISIONS_META_DATA; the name is only stored and returned here.
 */
package com.torrotix.bugdriver3.tracker;

import java.util.Set;

public class TrackerQueryForRevisionsCommand extends TrackerCommand {
    private static final long serialVersionUID = -5832362978584085631L;
    
    private String queryName;
    
    public TrackerQueryForRevisionsCommand(Set<String> secureValues) {
        super(secureValues, QUERY_FOR_REVISIONS_META_DATA);
    }
    
    
    public String getQueryName() {
        return queryName;
    }
    
    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }
}
