/*
 * Creates one issue in a project. It logs in, has JiraHelper build a version-specific issue object
 * from the fields set on this command, and calls createIssue by reflection. It then prints the new
 * issue's key, status and resolution. The issue object the server returns is passed back to the
 * caller, and any failure is wrapped in a CommandException.
 */
package com.torrotix.bugdriver3.jira;

import com.torrotix.bugdriver3.CreateIssueCommand;
import com.torrotix.command.CommandException;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Set;

public class JiraCreateIssueCommand extends JiraCommand 
                                    implements CreateIssueCommand {

    private static final long serialVersionUID = 2251588315689356002L;

    /**
     * Neither this type id nor the priority id below has a setter in this class, so every issue
     * created here uses these fixed values.
     */
    private String issueTypeId = "1"; //$NON-NLS-1$ - default issue type id is 1
    private String PRIORITY_ID = "4"; //$NON-NLS-1$ - default priority id is 4
    /**
     * Defaults to the moment this command object was created, unless setDuedate replaces it.
     */
    private Calendar dueDate = Calendar.getInstance();
    private String projectKey = null;
    private String assignee = null;
    private String summary = null;
    private String environment = null;
    private String description = null;

    public JiraCreateIssueCommand(Set<String> secureValues) {
        super(secureValues);
    }

    public String getIssueProject() {
        return projectKey;
    }

    public void setIssueProject(String projectKey) {
        this.projectKey = projectKey;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAssignedTo() {
        return assignee;
    }

    public void setAssignedTo(String assignee) {
        this.assignee = assignee;
    }

    public Calendar getDueDate() {
        return dueDate;
    }

    public void setDuedate(Calendar dueDate) {
        this.dueDate = dueDate;
    }

    public Object execute() throws CommandException {
        Object returnedIssue = null;
        try {
            println("Server:\t" + getServerUrl().getResolvedStr()); //$NON-NLS-1$
            println("Project Key:\t" + projectKey); //$NON-NLS-1$
            println("Summary:\t" + summary); //$NON-NLS-1$
            println("Description:\t" + description); //$NON-NLS-1$
            println();

            // Login stores the service and token in the parent, and the reflective call below
            // relies on both.
            String authtoken = login();

            // Create issue object
            Object issue = JiraHelper.createIssue(super.getVersion(),
                    projectKey, issueTypeId, PRIORITY_ID, dueDate, assignee, summary, environment, description);

            // Create the issue on the project
            Method createIssueMethod = jiraSoapService.getClass().getMethod(
                    "createIssue", String.class, issue.getClass()); //$NON-NLS-1$
            // The method was found by the runtime class of the built issue, so it matches
            // whichever version's stub JiraHelper produced.
            returnedIssue = createIssueMethod.invoke(jiraSoapService, authtoken, issue);

            String issueKey = JiraHelper.getIssueKey(returnedIssue);
            println("Successfully created issue " + issueKey); //$NON-NLS-1$

            // Printing the details triggers the status and resolution lookups, which load and
            // cache those lists from the server on first use.
            printIssueDetails(returnedIssue);
            
            logout();
            return returnedIssue;
        }
        catch (Exception e) {
            throw new CommandException(e);
        }
    }
}
