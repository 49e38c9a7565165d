/*
 * Adds one comment to one issue over the SOAP service. It prints the target, logs in through the
 * parent, has JiraHelper build a version-specific comment object, and calls addComment by
 * reflection. Any failure, including login and reflection errors, is wrapped in a
 * CommandException.
 */
package com.torrotix.bugdriver3.jira;

import com.torrotix.bugdriver3.AddCommentsCommand;
import com.torrotix.command.CommandException;

import java.lang.reflect.Method;
import java.util.Set;

public class JiraAddIssueCommentCommand extends JiraCommand 
                                        implements AddCommentsCommand {

    private static final long serialVersionUID = 6933389752081879438L;

    private String issueKey = null;
    private String commentBody = null;

    public JiraAddIssueCommentCommand(Set<String> secureValues) {
        super(secureValues);
    }

    public String getBugId() {
        return issueKey;
    }

    public void setBugId(String issueKey) {
        this.issueKey = issueKey;
    }

    public String getCommentBody() {
        return commentBody;
    }

    public void setCommentBody(String commentBody) {
        this.commentBody = commentBody;
    }

    public Object execute() throws CommandException {
        try {
            println("Server:\t" + getServerUrl().getResolvedStr()); //$NON-NLS-1$
            println("Issue Key:\t" + issueKey); //$NON-NLS-1$
            println("Comment:\t" + commentBody); //$NON-NLS-1$
            println();

            // login returns the cached token when an earlier call on this object has already
            // logged in.
            String authtoken = login();

            // Create comment object
            Object comment = JiraHelper.createComment(super.getVersion(), commentBody);

            // Add comment to the issue
            Method addCommentMethod = jiraSoapService.getClass().getMethod(
                    "addComment", String.class, String.class, comment.getClass()); //$NON-NLS-1$
            // The method was looked up by the runtime class of the comment object, so its third
            // parameter type matches whichever version's comment class JiraHelper built.
            addCommentMethod.invoke(jiraSoapService, authtoken, issueKey, comment);

            println("Successfully added new comment to issue " + issueKey);
            
            logout();
            // Returns null; the outcome is reported only through the printed output.
            return null;
        }
        catch (Exception e) {
            throw new CommandException(e);
        }
    }
}
