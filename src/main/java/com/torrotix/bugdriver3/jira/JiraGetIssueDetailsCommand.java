package com.torrotix.bugdriver3.jira;

import com.torrotix.bugdriver3.Bug;
import com.torrotix.bugdriver3.MultipleBugOperation;
import com.torrotix.command.CommandException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Set;

/**
 * A command to retrieve details for a known JIRA issue.
 */
public class JiraGetIssueDetailsCommand extends JiraCommand implements MultipleBugOperation {

    /**
     * skip
     */
    private static final long serialVersionUID = 9238658968669164L;

    /**
     * Keys are fetched in the order they were added; duplicates are kept and fetched again.
     */
    private ArrayList<String> issueKeyList = new ArrayList<String>();

    /**
     * Constructor for JiraGetIssueDetailsCommand.
     * @param secureValues The secure values of the command.
     */
    public JiraGetIssueDetailsCommand(Set<String> secureValues) {
        super(secureValues);
    }

    /**
     * Returns the array bug id.
     * @return The bug IDs.
     */
    public String[] getBugIdArray() {
        // Returns a fresh array, so changing it does not alter the stored keys.
        String[] issueKeyArray = new String[issueKeyList.size()];
        issueKeyList.toArray(issueKeyArray);
        return issueKeyArray;
    }

    /**
     * Adds a bug id to the bug ids.
     * @param issueKey The JIRA issue key.
     */
    public void addBugId(String issueKey) {
        issueKeyList.add(issueKey);
    }

    /**
     * {@inheritDoc}
     */
    public Object execute() throws CommandException {
        // With no keys the command still logs in and out and returns an empty array.
        ArrayList<Bug> bugList = new ArrayList<Bug>();

        try {
            println("Server:\t" + getServerUrl().getResolvedStr());
            println();

            // login
            login();

            // get each requested issue; failures are remembered and rethrown after logout
            ListIterator<String> itr = issueKeyList.listIterator();
            // Only the last failure is kept; earlier ones are overwritten and show only in the
            // printed output.
            Exception exception = null;
            while (itr.hasNext()) {
                String issueKey = itr.next();

                println("getting details for issue " + issueKey);

                // get issue details from JIRA
                Method getIssueMethod = jiraSoapService.getClass().getMethod(
                        "getIssue",
                        String.class,
                        String.class);
                // A failed method lookup above is not caught here and leaves the loop at once.
                try {
                    // invoke wraps a service fault in InvocationTargetException, and that wrapper
                    // is what gets rethrown after logout.
                    Object returnedIssue = getIssueMethod.invoke(
                            jiraSoapService,
                            authtoken,
                            issueKey);
                    // A null issue fails inside createBugFromRemoteIssue and is recorded like any
                    // other failure.
                    bugList.add(createBugFromRemoteIssue(returnedIssue));
                }
                catch (Exception e) {
                    println("ERROR!!! Could not retrieve issue " + issueKey + " from JIRA!");
                    exception = e;
                }
            }

            // logout
            logout();

            // One failed key fails the whole command, and the bugs already built are discarded.
            if (exception != null) {
                throw exception;
            }
        }
        catch (Exception e) {
            throw new CommandException(e);
        }

        Bug[] bugs = new Bug[bugList.size()];
        bugList.toArray(bugs);

        return bugs;
    }

    /**
     * Creates a new Bug instance from a given RemoteIssue.
     * @param issue The remote JIRA issue.
     * @return The bug equivalent of the JIRA issue.
     * @throws Exception When something goes wrong.
     */
    protected Bug createBugFromRemoteIssue(Object issue) throws Exception {
        // Type and status arrive as ids and are resolved to names. A null id leaves that field
        // unset.
        Bug bug = new Bug();
        bug.setId(JiraHelper.getIssueKey(issue));
        bug.setName(JiraHelper.getIssueSummary(issue));
        String typeId = JiraHelper.getIssueTypeId(issue);
        if (typeId != null) {
            bug.setType(JiraHelper.getName(getIssueTypeById(typeId)));
        }
        bug.setDescription(JiraHelper.getDescription(issue));
        String statusId = JiraHelper.getIssueStatusId(issue);
        if (statusId != null) {
            bug.setStatus(JiraHelper.getName(getStatusById(statusId)));
        }

        return bug;
    }
}
