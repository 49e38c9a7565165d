/*
 * Moves one JIRA issue through a named workflow action and may then add a comment to it. execute
 * logs in, fetches the issue, picks the first available action whose name matches actionName
 * ignoring case, and invokes it with the issue's current assignee when the action accepts an
 * assignee field. Every SOAP call is made by reflection on jiraSoapService with the authtoken set
 * by login, so login must come before any helper method here. A missing issue or unavailable
 * action is only printed and is not an error; any exception is rethrown as CommandException.
 */
package com.torrotix.bugdriver3.jira;

import com.torrotix.bugdriver3.SingleBugOperation;
import com.torrotix.command.CommandException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * A command to progress a workflow action on a known JIRA issue and optionally add a comment.
 */
public class JiraUpdateIssueDetailsCommand extends JiraCommand implements SingleBugOperation {

    private static final long serialVersionUID = 9238658968669165L;

    private String issueKey = null;
    /**
     * The default action; because matching ignores case, "resolve issue" selects the same action.
     */
    private String actionName = "Resolve Issue";
    /**
     * Null or whitespace-only means no comment is added after the action.
     */
    private String commentBody = null;

    /**
     * Constructor for JiraUpdateIssueDetailsCommand.
     * @param secureValues The secure values of the command.
     */
    public JiraUpdateIssueDetailsCommand(
            Set<String> secureValues) {
        super(secureValues);
    }

    /**
     * Returns the bug id.
     * @return The bug id.
     */
    public String getBugId() {
        return issueKey;
    }

    /**
     * Assigns the bug id.
     * @param issueKey The bug ID.
     */
    public void setBugId(String issueKey) {
        this.issueKey = issueKey;
    }

    /**
     * @return the workflow action name
     */
    public String getActionName() {
        return actionName;
    }

    /**
     * @param actionName the workflow action name to set
     */
    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * @return the commentBody
     */
    public String getCommentBody() {
        return commentBody;
    }

    /**
     * @param commentBody the commentBody to set
     */
    public void setCommentBody(String commentBody) {
        this.commentBody = commentBody;
    }

    /**
     * {@inheritDoc}
     */
    public Object execute() throws CommandException {

        try {
            println("Server:\t" + getServerUrl().getResolvedStr());
            println("Issue Key:\t" + issueKey);
            println("Workflow Action:\t" + actionName);
            println();

            // login
            login();

            // Currently the only field passed to the workflow action is the assignee.

            Object remoteIssue = getRemoteIssue();
            // When getIssue returns null nothing is changed; if it throws instead, the exception
            // goes to the catch below.
            if (remoteIssue != null) {
                // determine if the action is available
                Object[] availableActions = getAvailableActions();
                Object action = null;
                // Linear scan that stops at the first name match, so with duplicate names the
                // earliest one in the server's list wins.
                for (int i = 0; i < availableActions.length; i++) {
                    Object tmp = availableActions[i];
                    if (actionName.equalsIgnoreCase(JiraHelper.getName(tmp))) {
                        action = tmp;
                        break;
                    }
                }

                // An unmatched name leaves the issue unchanged; execute still logs out and returns
                // null normally.
                if (action == null) {
                    println("\tSkipping Issue " + issueKey +
                            ": Specified Action " + actionName + " was not available.");
                }
                else {
                    // determine valid input fields for input
                    Object[] fields = getFieldsForAction(action);

                    // keep the issue's current assignee if the action accepts an assignee
                    ArrayList<String> fieldNames = new ArrayList<String>();
                    ArrayList<String> fieldValues = new ArrayList<String>();

                    // Only fields whose id equals "assignee" ignoring case are passed, each with
                    // the issue's current assignee, so the action keeps the assignment as it is;
                    // if no field matches, an empty array is sent.
                    for (int i = 0; i < fields.length; i++) {
                        if ("assignee".equalsIgnoreCase(JiraHelper.getId(fields[i]))) {
                            fieldNames.add("assignee");
                            fieldValues.add(JiraHelper.getIssueAssignee(remoteIssue));
                        }
                    }

                    // An unsupported version throws UnsupportedOperationException here, after
                    // login, and reaches the catch below.
                    Object[] params = JiraHelper.createFieldValues(super.getVersion(),
                            fieldNames.toArray(new String [0]),
                            fieldValues.toArray(new String [0]));

                    // getMethod matches parameter types exactly, so params.getClass() must be the
                    // service's declared version-specific array type; createFieldValues supplies
                    // that type.
                    Method progressMethod = jiraSoapService.getClass().getMethod(
                            "progressWorkflowAction",
                            String.class, String.class, String.class, params.getClass() );
                    // The action is identified by its id, not by the name used for matching.
                    progressMethod.invoke(
                            jiraSoapService,
                            authtoken, issueKey, JiraHelper.getId(action), params );

                    // maybe add a comment
                    if ((commentBody != null) && (commentBody.trim().length() > 0)) {
                        // The comment is sent with its original body; trimming is only used for
                        // the emptiness check above.
                        Object comment = JiraHelper.createComment(super.getVersion(), commentBody);
                        // As with the workflow call, the lookup relies on the exact runtime class
                        // of the created comment bean.
                        Method addCommentMethod = jiraSoapService.getClass().getMethod(
                                "addComment",
                                String.class, String.class, comment.getClass() );
                        addCommentMethod.invoke(
                                jiraSoapService,
                                authtoken, issueKey, comment );

                        println("Successfully added new comment to issue " + issueKey);
                    }
                }
            }
            else {
                println("\tSkipping Issue " + issueKey + ": Specified Issue not found.");
            }

            // logout
            logout();

        }
        catch (Exception e) {
            // Reflection failures, wrapped server errors in InvocationTargetException and runtime
            // exceptions all surface as a single CommandException.
            throw new CommandException(e);
        }

        // There is no result value; success is reported only through printed output.
        return null;
    }

    /**
     * Reads the issue named by the issueKey field using the current authtoken.
     */
    private Object getRemoteIssue()
        throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Method getIssueMethod = jiraSoapService.getClass().getMethod(
                "getIssue",
                String.class,
                String.class);
        Object returnedIssue = getIssueMethod.invoke(
                jiraSoapService,
                authtoken,
                issueKey);

        return returnedIssue;
    }

    private Object[] getAvailableActions()
        throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Method getAvailableActionsMethod = jiraSoapService.getClass().getMethod(
                "getAvailableActions",
                String.class,
                String.class);

        // The service result is cast to Object[], so each element is treated as an untyped action
        // bean read later through JiraHelper.
        Object[] availableActions = (Object[]) getAvailableActionsMethod.invoke(
                jiraSoapService, 
                authtoken,
                issueKey);

        return availableActions;
    }

    private Object[] getFieldsForAction(Object action)
        throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Fields are requested for the chosen action by its id, within the context of the current
        // issue.
        Method getAvailableActionsMethod = jiraSoapService.getClass().getMethod(
                "getFieldsForAction",
                String.class,
                String.class,
                String.class);

        Object[] fields = (Object[]) getAvailableActionsMethod.invoke(
                jiraSoapService, 
                authtoken,
                issueKey,
                JiraHelper.getId(action));

        return fields;
    }
}
