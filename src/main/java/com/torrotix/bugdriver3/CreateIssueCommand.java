/*
 * Contract for the values needed to create an issue: summary, description, project and assignee,
 * each a plain string with a getter and setter.
 */
package com.torrotix.bugdriver3;

public interface CreateIssueCommand
{
    public String getSummary();
    
    public void setSummary( String summary );
    
    public String getDescription();
    
    public void setDescription( String description );
    
    public String getIssueProject();
    
    public void setIssueProject( String issueProject );
    
    public String getAssignedTo();
    
    public void setAssignedTo( String assignedTo );

}
