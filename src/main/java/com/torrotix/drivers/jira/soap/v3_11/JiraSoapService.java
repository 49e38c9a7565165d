/*
 * Declares the remote operations a client can invoke on a Jira server over SOAP. These cover
 * sessions, users and groups, projects and project roles, issues, comments, attachments, worklogs,
 * workflow actions, permission and notification schemes, filters and text search. The interface
 * extends java.rmi.Remote, and every method declares java.rmi.RemoteException. Most methods also
 * declare exceptions from the package's own exception classes. login is the only method taking a
 * username and password. getServerInfo and logout take a login key, and every other method takes a
 * String token as its first argument. login's String result is the type that fits that slot, so
 * session handling comes before any other call.
 */
package com.torrotix.drivers.jira.soap.v3_11;

import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteAttachment;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteComment;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteComponent;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteConfiguration;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteEntity;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteField;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteFieldValue;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteFilter;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteGroup;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteIssue;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteIssueType;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteNamedObject;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemotePermission;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemotePermissionScheme;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemotePriority;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteProject;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteProjectRole;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteProjectRoleActors;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteResolution;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteRoleActors;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteScheme;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteServerInfo;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteStatus;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteUser;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteVersion;
import com.torrotix.drivers.jira.soap.v3_11.beans.RemoteWorklog;
import com.torrotix.drivers.jira.soap.v3_11.exception.RemoteAuthenticationException;
import com.torrotix.drivers.jira.soap.v3_11.exception.RemotePermissionException;
import com.torrotix.drivers.jira.soap.v3_11.exception.RemoteValidationException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The Jira SOAP Services.
 */
public interface JiraSoapService extends Remote {
 
    /**
     * Two unrelated classes named RemoteException appear in these throws clauses. The imported
     * java.rmi.RemoteException owns the simple name, so the package's own
     * exception.RemoteException must stay fully qualified everywhere, or the clause would silently
     * refer to the RMI type. This method belongs to a family of three worklog adders sharing the
     * (token, issueKey, worklog) shape. Only this variant takes the extra newRemainingEstimate
     * String.
     */
    public RemoteWorklog addWorklogWithNewRemainingEstimate(String token, String issueKey, RemoteWorklog worklog, String newRemainingEstimate)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException;

    /**
     * The only method that takes credentials rather than a token or login key. It returns a
     * String, the same type every token parameter expects. Along with both RemoteException types,
     * it declares RemoteAuthenticationException, which a caller must catch separately from
     * transport failures.
     */
    public String login(String username, String password)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemoteAuthenticationException;
    
    /**
     * Takes a loginKey rather than a token, and its only checked exception is
     * java.rmi.RemoteException. logout has the same narrow throws clause, so neither needs catch
     * blocks for the package's own exception types.
     */
    public RemoteServerInfo getServerInfo(String loginKey) throws RemoteException;

    /**
     * Declares java.rmi.RemoteException, RemotePermissionException and
     * RemoteAuthenticationException, but not the package's own RemoteException. A caller's catch
     * clauses here therefore differ from those for createUser just below.
     */
    public RemoteUser getUser(String token, String username) throws RemoteException, RemotePermissionException, RemoteAuthenticationException;
    
    /**
     * After the token, all four arguments are Strings in the order username, password, fullname,
     * email. Swapping any two still compiles, so call sites must keep this order by hand.
     */
    public RemoteUser createUser(String token, String username, String password, String fullname, String email)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    /**
     * Looks up an issue by its key String. getIssueById further down takes an issue id, which is
     * also a String, so both lookups accept any string and only the method chosen decides how it
     * is read.
     */
    public RemoteIssue getIssue(String token, String issueKey)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public RemoteIssue createIssue(String token, RemoteIssue issue)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    /**
     * Returns the actions as RemoteNamedObject beans for a (token, issueKey) pair.
     * getFieldsForAction and progressWorkflowAction take that same pair plus an actionId String.
     */
    public RemoteNamedObject[] getAvailableActions(String token, String issueKey)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteProject[] getProjects(String token)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    /**
     * Takes the changes as a RemoteFieldValue array, the same array type progressWorkflowAction
     * accepts. getFieldsForEdit returns RemoteField beans for the same (token, issueKey) pair.
     * Unlike getIssue, this declares only the two RemoteException types.
     */
    public RemoteIssue updateIssue(String token, String issueKey, RemoteFieldValue[] fieldValues)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;
    
    public RemoteConfiguration getConfiguration(String token)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public RemoteProject updateProject(String token, RemoteProject project)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    /**
     * Projects are addressed three ways across this interface: by key String here, by long
     * projectId in getProjectById, and by a projectId String in deleteProject, getComponents,
     * addVersion and the issue-type-per-project lookups. A caller holding a numeric id must
     * convert it to match each signature.
     */
    public RemoteProject getProjectByKey(String token, String key)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    /**
     * This method and the next four lookups (resolutions, issue types, statuses, sub-task issue
     * types) declare java.rmi.RemoteException, RemotePermissionException and
     * RemoteAuthenticationException, without the package's own RemoteException.
     */
    public RemotePriority[] getPriorities(String token) throws RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public RemoteResolution[] getResolutions(String token) throws RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public RemoteIssueType[] getIssueTypes(String token) throws RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public RemoteStatus[] getStatuses(String token) throws RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public RemoteIssueType[] getSubTaskIssueTypes(String token) throws RemoteException, RemotePermissionException, RemoteAuthenticationException;

    /**
     * Each project-role method from here through getAssociatedPermissionSchemes declares only the
     * two RemoteException types. None declares the permission, validation or authentication
     * exceptions that the project and user methods carry.
     */
    public RemoteProjectRole[] getProjectRoles(String token) throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    /**
     * The role id is a primitive long here, while project-role beans are passed whole to the other
     * role methods.
     */
    public RemoteProjectRole getProjectRole(String token, long id) throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteProjectRoleActors getProjectRoleActors(String token, RemoteProjectRole projectRole, RemoteProject project)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteRoleActors getDefaultRoleActors(String token, RemoteProjectRole projectRole)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    /**
     * The parameters run type then name, the reverse of the method name's order. Both are Strings,
     * so a swapped call compiles without complaint.
     */
    public void removeAllRoleActorsByNameAndType(String token, String type, String name)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public void removeAllRoleActorsByProject(String token, RemoteProject project)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public void deleteProjectRole(String token, RemoteProjectRole projectRole, boolean swap)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public void updateProjectRole(String token, RemoteProjectRole projectRole)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteProjectRole createProjectRole(String token, RemoteProjectRole projectRole)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public boolean isProjectRoleNameUnique(String token, String roleName)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    /**
     * Parameter order is token, the array of actor values, the role, the project, and finally the
     * actor type String. The default-actor variants below drop the project argument but keep type
     * last.
     */
    public void addActorsToProjectRole(String token, String[] values, RemoteProjectRole projectRole, RemoteProject project, String type)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public void removeActorsFromProjectRole(String token, String[] values, RemoteProjectRole projectRole, RemoteProject project, String type)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public void addDefaultActorsToProjectRole(String token, String[] values, RemoteProjectRole projectRole, String type)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public void removeDefaultActorsFromProjectRole(String token, String[] values, RemoteProjectRole projectRole, String type)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteScheme[] getAssociatedNotificationSchemes(String token, RemoteProjectRole projectRole)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteScheme[] getAssociatedPermissionSchemes(String token, RemoteProjectRole projectRole)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    /**
     * Returns the custom fields as RemoteField beans, the same bean type getFieldsForEdit and
     * getFieldsForAction return. refreshCustomFields further down takes only a token and returns
     * nothing.
     */
    public RemoteField[] getCustomFields(String token) throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteFilter[] getSavedFilters(String token)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public RemoteComment[] getComments(String token, String issueKey)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    /**
     * projectId and versionId are both Strings and the boolean comes last. By contrast,
     * releaseVersion takes a projectKey with a RemoteVersion bean, and addVersion takes a
     * projectId with a bean.
     */
    public void archiveVersion(String token, String projectId, String versionId, boolean isArchived)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteVersion[] getVersions(String token, String projectKey)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    /**
     * Takes nine arguments. The six after the token are Strings (key, name, description, lead,
     * url), followed by a RemotePermissionScheme and then two parameters both typed RemoteScheme.
     * Only position distinguishes those two. createProjectFromObject takes a single RemoteProject
     * bean instead.
     */
    public RemoteProject createProject(String token, String key, String name, String description, String lead, String url, RemotePermissionScheme permissionScheme,
            RemoteScheme remoteScheme, RemoteScheme remoteScheme2)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    public void addComment(String token, String issueKey, RemoteComment remoteComment)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public RemoteField[] getFieldsForEdit(String token, String issueKey)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    /**
     * Takes the project as a projectId String and declares no package RemoteException, only the
     * RMI one plus permission and authentication exceptions. getSubTaskIssueTypesForProject has
     * the same shape.
     */
    public RemoteIssueType[] getIssueTypesForProject(String token, String projectId)
            throws RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public RemoteIssueType[] getSubTaskIssueTypesForProject(String token, String projectId)
            throws RemoteException, RemotePermissionException, RemoteAuthenticationException;

    /**
     * Takes the group and user as beans rather than names, and declares all four non-transport
     * exception types. removeUserFromGroup mirrors it exactly.
     */
    public void addUserToGroup(String token, RemoteGroup remoteGroup, RemoteUser remoteUser)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    public void removeUserFromGroup(String token, RemoteGroup remoteGroup, RemoteUser remoteUser)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    /**
     * Takes the loginKey, returns a boolean, and declares only java.rmi.RemoteException.
     */
    public boolean logout(String loginKey) throws RemoteException;

    public RemoteProject getProjectById(String token, long projectId)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public void deleteProject(String token, String projectId)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public void releaseVersion(String token, String projectKey, RemoteVersion remoteVersion)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public void deleteIssue(String token, String issueKey)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    /**
     * File names and file contents arrive as two separate arrays, a String array and a byte[][].
     * Nothing in the signature ties their lengths together, so callers must build them in step.
     * The boolean result is the only success signal besides the exceptions.
     */
    public boolean addAttachmentsToIssue(String token, String issueKey, String[] filenames, byte[][] data)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    public RemoteAttachment[] getAttachmentsFromIssue(String token, String issueKey)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    /**
     * Receives the whole RemoteComment bean, as editComment does. getComment instead takes a long
     * id.
     */
    public boolean hasPermissionToEditComment(String token, RemoteComment remoteComment)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteComment editComment(String token, RemoteComment remoteComment)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteField[] getFieldsForAction(String token, String issueKey, String actionId)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    /**
     * Combines an issue key, an actionId String and RemoteFieldValue changes, and returns the
     * resulting RemoteIssue. Like updateIssue, it declares only the two RemoteException types.
     */
    public RemoteIssue progressWorkflowAction(String token, String issueKey, String actionId, RemoteFieldValue[] remoteFieldValues)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteIssue getIssueById(String token, String issueId)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    /**
     * The add, delete and update worklog families each come in three variants. Only the
     * WithNewRemainingEstimate variant takes an extra newRemainingEstimate String. Adders and
     * updaters take a RemoteWorklog bean, while deleters take an id String. All nine declare
     * RemoteValidationException and RemotePermissionException but not
     * RemoteAuthenticationException.
     */
    public RemoteWorklog addWorklogAndAutoAdjustRemainingEstimate(String token, String issueKey, RemoteWorklog worklog)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException;
    
    public RemoteWorklog addWorklogAndRetainRemainingEstimate(String token, String issueKey, RemoteWorklog worklog)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException;

    /**
     * The worklog id parameter is named worklogId here and id in the other two delete variants.
     * All three are Strings.
     */
    public void deleteWorklogWithNewRemainingEstimate(String token, String worklogId, String newRemainingEstimate)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException;

    public void deleteWorklogAndAutoAdjustRemainingEstimate(String token, String id)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException;

    public void deleteWorklogAndRetainRemainingEstimate(String token, String id)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException;

    public void updateWorklogWithNewRemainingEstimate(String token, RemoteWorklog worklog, String newRemainingEstimate)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException;

    public void updateWorklogAndAutoAdjustRemainingEstimate(String token, RemoteWorklog worklog)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException;

    public void updateWorklogAndRetainRemainingEstimate(String token, RemoteWorklog worklog)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException;

    /**
     * Returns the worklogs of an issue by key and, like the worklog mutators, declares
     * RemoteValidationException rather than RemoteAuthenticationException.
     */
    public RemoteWorklog[] getWorklogs(String token, String issueKey)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException;

    /**
     * The three hasPermissionTo*Worklog checks take an id String and declare
     * RemoteValidationException but not RemotePermissionException. A denied check can therefore
     * arrive as a false result or as one of the declared exceptions, and callers handle both.
     */
    public boolean hasPermissionToCreateWorklog(String token, String id)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemoteValidationException;

    public boolean hasPermissionToDeleteWorklog(String token, String id)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemoteValidationException;

    public boolean hasPermissionToUpdateWorklog(String token, String id)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemoteValidationException;

    public RemoteScheme[] getNotificationSchemes(String token)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public RemotePermissionScheme[] getPermissionSchemes(String token)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    /**
     * Permission schemes are created from a name and description and deleted by name alone.
     * addPermissionTo and deletePermissionFrom take the scheme bean, a permission and an entity,
     * and each returns a RemotePermissionScheme.
     */
    public RemotePermissionScheme createPermissionScheme(String token, String name, String description)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    public void deletePermissionScheme(String token, String name)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    public RemotePermissionScheme addPermissionTo(String token, RemotePermissionScheme permissionScheme, RemotePermission permission,
            RemoteEntity remoteEntity)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    public RemotePermissionScheme deletePermissionFrom(String token, RemotePermissionScheme permissionScheme, RemotePermission permission,
            RemoteEntity remoteEntity)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    public RemotePermission[] getAllPermissions(String token)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    /**
     * Returns a primitive long count for a filterId String. getIssuesFromFilter takes the same
     * filterId and returns the issues themselves.
     */
    public long getIssueCountForFilter(String token, String filterId)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteIssue[] getIssuesFromTextSearch(String token, String searchTerms)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    /**
     * Takes project keys as an array before the search terms, with an int maxNumResults last.
     * getIssuesFromTextSearch takes only the search terms.
     */
    public RemoteIssue[] getIssuesFromTextSearchWithProject(String token, String[] projectKeys, String searchTerms, int maxNumResults)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public void deleteUser(String token, String username)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    public RemoteGroup updateGroup(String token, RemoteGroup group)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    /**
     * groupName and swapGroup are both Strings, so their order is enforced only by position.
     */
    public void deleteGroup(String token, String groupName, String swapGroup)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    public void refreshCustomFields(String token) throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    /**
     * Has the same parameters and throws clause as getProjects. Only the method name separates the
     * two calls.
     */
    public RemoteProject[] getProjectsNoSchemes(String token)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    /**
     * Takes the project as a projectId String plus a RemoteVersion bean, and returns a
     * RemoteVersion.
     */
    public RemoteVersion addVersion(String token, String projectId, RemoteVersion remoteVersion)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteProject createProjectFromObject(String token, RemoteProject project)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    public RemoteScheme[] getSecuritySchemes(String token)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    public RemoteIssue[] getIssuesFromFilter(String token, String filterId)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    public RemoteComponent[] getComponents(String token, String projectId)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteAuthenticationException;

    /**
     * Creates a group from a name String and a RemoteUser bean. addUserToGroup by contrast takes a
     * RemoteGroup bean.
     */
    public RemoteGroup createGroup(String token, String groupName, RemoteUser remoteUser)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

    public RemoteComment getComment(String token, long id) throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException;

    /**
     * Unlike the other single-object getters, this declares RemoteValidationException as well as
     * permission and authentication exceptions.
     */
    public RemoteGroup getGroup(String token, String groupName)
            throws RemoteException, com.torrotix.drivers.jira.soap.v3_11.exception.RemoteException, RemotePermissionException, RemoteValidationException,
            RemoteAuthenticationException;

}
