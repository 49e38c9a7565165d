/*
 * Bridges two sets of JIRA SOAP beans. The readers take an untyped bean, call a public no-argument
 * getter by name through reflection and cast the result to String, so the same code serves any
 * bean class that has that getter. The factories take a version string, "3.6.5" or "3.11", and
 * build comment, issue or field-value beans from that version's package, so callers never name a
 * version-specific type themselves.
 */
package com.torrotix.bugdriver3.jira;

import com.atlassian.jira.rpc.soap.v3_6_5.RemoteComment;
import com.atlassian.jira.rpc.soap.v3_6_5.RemoteFieldValue;
import com.atlassian.jira.rpc.soap.v3_6_5.RemoteIssue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class JiraHelper {

    public static String getId(Object obj)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getMethod finds only public methods, inherited ones included, and throws
        // NoSuchMethodException when the bean has no such getter; a null argument fails earlier
        // with NullPointerException from getClass.
        Method method = obj.getClass().getMethod("getId");
        // An exception thrown inside the getter arrives wrapped in InvocationTargetException, and
        // a getter returning something other than a String or null fails this cast with
        // ClassCastException.
        return (String) method.invoke(obj);
    }

    public static String getName(Object obj)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = obj.getClass().getMethod("getName");
        return (String) method.invoke(obj);
    }

    public static String getDescription(Object obj)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = obj.getClass().getMethod("getDescription");
        return (String) method.invoke(obj);
    }

    public static String getIssueKey(Object issue)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getKeyMethod = issue.getClass().getMethod("getKey");
        return (String) getKeyMethod.invoke(issue);
    }

    public static String getIssueStatusId(Object issue)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Returns the status field as the bean stores it, an id rather than a display name;
        // JiraGetIssueDetailsCommand resolves it to a name through getStatusById.
        Method method = issue.getClass().getMethod("getStatus");
        return (String) method.invoke(issue);
    }

    public static String getIssueSummary(Object issue)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = issue.getClass().getMethod("getSummary");
        return (String) method.invoke(issue);
    }

    public static String getIssueResolutionId(Object issue)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = issue.getClass().getMethod("getResolution");
        return (String) method.invoke(issue);
    }

    public static String getIssueTypeId(Object issue)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Like the status, this is a type id, not a name.
        Method method = issue.getClass().getMethod("getType");
        return (String) method.invoke(issue);
    }

    public static String getIssueAssignee(Object issue)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = issue.getClass().getMethod("getAssignee");
        return (String) method.invoke(issue);
    }

    public static Object createComment(String version, String body) {
        Object result = null;
        // The version must match one of the two strings exactly; any other value, null included,
        // reaches the final branch and throws.
        if ("3.6.5".equals(version)) {
            RemoteComment comment = new RemoteComment();
            comment.setBody(body);
            result = comment;
        }
        else if ("3.11".equals(version)) {
            // Fully qualified because the simple name RemoteComment is already bound to the 3.6.5
            // import.
            com.torrotix.drivers.jira.soap.v3_11.beans.RemoteComment comment =
                new com.torrotix.drivers.jira.soap.v3_11.beans.RemoteComment();
            comment.setBody(body);
            result = comment;
        }
        else {
            throw new UnsupportedOperationException("Version not supported");
        }

        return result;
    }

    public static Object createIssue(String version, String projectKey, String issueTypeId, String priorityId,
        Calendar dueDate, String assignee, String summary, String environment, String description) {
        Object result = null;
        if ("3.6.5".equals(version)) {
            RemoteIssue issue = new RemoteIssue();
            issue.setProject(projectKey);
            issue.setType(issueTypeId);
            issue.setPriority(priorityId);
            issue.setDuedate(dueDate);
            issue.setAssignee(assignee);
            // Summary, environment and description are set only when non-null, so a null leaves
            // the bean's own default; project, type, priority, due date and assignee are always
            // set, even to null.
            if (summary != null) {
                issue.setSummary(summary);
            }
            if (environment != null) {
                issue.setEnvironment(environment);
            }
            if (description != null) {
                issue.setDescription(description);
            }

            result = issue;
        }
        else if ("3.11".equals(version)) {
            com.torrotix.drivers.jira.soap.v3_11.beans.RemoteIssue issue =
                new com.torrotix.drivers.jira.soap.v3_11.beans.RemoteIssue();
            issue.setProject(projectKey);
            issue.setType(issueTypeId);
            issue.setPriority(priorityId);
            issue.setDuedate(dueDate);
            issue.setAssignee(assignee);
            if (summary != null) {
                issue.setSummary(summary);
            }
            if (environment != null) {
                issue.setEnvironment(environment);
            }
            if (description != null) {
                issue.setDescription(description);
            }

            result = issue;
        }
        else {
            throw new UnsupportedOperationException("Version not supported");
        }

        return result;
    }

    public static Object[] createFieldValues(String version, String[] keys, String[] values) {
        Object[] result = null;
        if ("3.6.5".equals(version)) {
            // The array's runtime type is the version's own RemoteFieldValue[], not Object[];
            // callers that look up service methods by params.getClass() depend on this.
            RemoteFieldValue[] fieldValues = new RemoteFieldValue[keys.length];
            for (int i = 0; i < keys.length; i++) {
                // Pairs keys and values by index, each value wrapped in a one-element array: keys
                // {"assignee"} with values {"x"} gives one field value ("assignee", {"x"}). values
                // must be at least as long as keys, or indexing throws
                // ArrayIndexOutOfBoundsException; empty keys give an empty array, not null.
                fieldValues[i] = new RemoteFieldValue(keys[i], new String[] {values[i]});
            }
            result = fieldValues;
        }
        else if ("3.11".equals(version)) {
            com.torrotix.drivers.jira.soap.v3_11.beans.RemoteFieldValue[] fieldValues =
                new com.torrotix.drivers.jira.soap.v3_11.beans.RemoteFieldValue[keys.length];
            for (int i = 0; i < keys.length; i++) {
                fieldValues[i] =
                    new com.torrotix.drivers.jira.soap.v3_11.beans.RemoteFieldValue(keys[i], new String[] {values[i]});
            }
            result = fieldValues;
        }
        else {
            throw new UnsupportedOperationException("Version not supported");
        }

        return result;
    }

    /**
     * Only static members are used, so no instances are needed.
     */
    private JiraHelper() {
        // prevent instantiation
    }
}
