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

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.utils.JavaUtils;

/**
 * The rpc/encoded binding of JIRA 3.11's SOAP service, for the operations of
 * {@link JiraSoapService} that the JIRA commands call; the others throw
 * <code>UnsupportedOperationException</code>. JIRA's faults come back as the
 * <code>AxisFault</code> that carries their fault string.
 */
public class JirasoapserviceV2SoapBindingStub extends org.apache.axis.client.Stub implements JiraSoapService {

    private static final String NAMESPACE = "http://soap.rpc.jira.atlassian.com";

    private static final String BEANS_NAMESPACE = "http://beans.soap.rpc.jira.atlassian.com";

    private static final Class<?>[] BEANS = { RemoteComment.class, RemoteField.class, RemoteFieldValue.class,
            RemoteIssue.class, RemoteIssueType.class, RemoteNamedObject.class, RemotePriority.class,
            RemoteResolution.class, RemoteStatus.class };

    public JirasoapserviceV2SoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) {
        super.cachedEndpoint = endpointURL;
        super.service = service;
    }

    private <T> T invoke(String operation, Class<T> returnType, Object... params) throws RemoteException {
        Call call;
        try {
            call = _createCall();
        }
        catch (javax.xml.rpc.ServiceException e) {
            throw new AxisFault("Failure trying to get the Call object", e);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        call.setOperationName(new QName(NAMESPACE, operation));
        for (Class<?> bean : BEANS) {
            call.registerTypeMapping(bean, new QName(BEANS_NAMESPACE, bean.getSimpleName()),
                    BeanSerializerFactory.class, BeanDeserializerFactory.class);
        }
        return returnType.cast(JavaUtils.convert(call.invoke(params), returnType));
    }

    public String login(String in0, String in1) throws RemoteException {
        return invoke("login", String.class, in0, in1);
    }

    public boolean logout(String in0) throws RemoteException {
        return invoke("logout", Boolean.class, in0);
    }

    public RemoteStatus[] getStatuses(String in0) throws RemoteException {
        return invoke("getStatuses", RemoteStatus[].class, in0);
    }

    public RemoteResolution[] getResolutions(String in0) throws RemoteException {
        return invoke("getResolutions", RemoteResolution[].class, in0);
    }

    public RemoteIssueType[] getIssueTypes(String in0) throws RemoteException {
        return invoke("getIssueTypes", RemoteIssueType[].class, in0);
    }

    public RemoteIssueType[] getSubTaskIssueTypes(String in0) throws RemoteException {
        return invoke("getSubTaskIssueTypes", RemoteIssueType[].class, in0);
    }

    public RemotePriority[] getPriorities(String in0) throws RemoteException {
        return invoke("getPriorities", RemotePriority[].class, in0);
    }

    public RemoteIssue getIssue(String in0, String in1) throws RemoteException {
        return invoke("getIssue", RemoteIssue.class, in0, in1);
    }

    public RemoteIssue createIssue(String in0, RemoteIssue in1) throws RemoteException {
        return invoke("createIssue", RemoteIssue.class, in0, in1);
    }

    public void addComment(String in0, String in1, RemoteComment in2) throws RemoteException {
        invoke("addComment", Object.class, in0, in1, in2);
    }

    public RemoteNamedObject[] getAvailableActions(String in0, String in1) throws RemoteException {
        return invoke("getAvailableActions", RemoteNamedObject[].class, in0, in1);
    }

    public RemoteField[] getFieldsForAction(String in0, String in1, String in2) throws RemoteException {
        return invoke("getFieldsForAction", RemoteField[].class, in0, in1, in2);
    }

    public RemoteIssue progressWorkflowAction(String in0, String in1, String in2, RemoteFieldValue[] in3)
            throws RemoteException {
        return invoke("progressWorkflowAction", RemoteIssue.class, in0, in1, in2, in3);
    }

    // the operations the agent does not call

    public RemoteWorklog addWorklogWithNewRemainingEstimate(String in0, String in1, RemoteWorklog in2,
            String in3) { throw unused(); }
    public RemoteServerInfo getServerInfo(String in0) { throw unused(); }
    public RemoteUser getUser(String in0, String in1) { throw unused(); }
    public RemoteUser createUser(String in0, String in1, String in2, String in3, String in4) { throw unused(); }
    public RemoteProject[] getProjects(String in0) { throw unused(); }
    public RemoteIssue updateIssue(String in0, String in1, RemoteFieldValue[] in2) { throw unused(); }
    public RemoteConfiguration getConfiguration(String in0) { throw unused(); }
    public RemoteProject updateProject(String in0, RemoteProject in1) { throw unused(); }
    public RemoteProject getProjectByKey(String in0, String in1) { throw unused(); }
    public RemoteProjectRole[] getProjectRoles(String in0) { throw unused(); }
    public RemoteProjectRole getProjectRole(String in0, long in1) { throw unused(); }
    public RemoteProjectRoleActors getProjectRoleActors(String in0, RemoteProjectRole in1,
            RemoteProject in2) { throw unused(); }
    public RemoteRoleActors getDefaultRoleActors(String in0, RemoteProjectRole in1) { throw unused(); }
    public void removeAllRoleActorsByNameAndType(String in0, String in1, String in2) { throw unused(); }
    public void removeAllRoleActorsByProject(String in0, RemoteProject in1) { throw unused(); }
    public void deleteProjectRole(String in0, RemoteProjectRole in1, boolean in2) { throw unused(); }
    public void updateProjectRole(String in0, RemoteProjectRole in1) { throw unused(); }
    public RemoteProjectRole createProjectRole(String in0, RemoteProjectRole in1) { throw unused(); }
    public boolean isProjectRoleNameUnique(String in0, String in1) { throw unused(); }
    public void addActorsToProjectRole(String in0, String[] in1, RemoteProjectRole in2, RemoteProject in3,
            String in4) { throw unused(); }
    public void removeActorsFromProjectRole(String in0, String[] in1, RemoteProjectRole in2,
            RemoteProject in3, String in4) { throw unused(); }
    public void addDefaultActorsToProjectRole(String in0, String[] in1, RemoteProjectRole in2,
            String in3) { throw unused(); }
    public void removeDefaultActorsFromProjectRole(String in0, String[] in1, RemoteProjectRole in2,
            String in3) { throw unused(); }
    public RemoteScheme[] getAssociatedNotificationSchemes(String in0, RemoteProjectRole in1) { throw unused(); }
    public RemoteScheme[] getAssociatedPermissionSchemes(String in0, RemoteProjectRole in1) { throw unused(); }
    public RemoteField[] getCustomFields(String in0) { throw unused(); }
    public RemoteFilter[] getSavedFilters(String in0) { throw unused(); }
    public RemoteComment[] getComments(String in0, String in1) { throw unused(); }
    public void archiveVersion(String in0, String in1, String in2, boolean in3) { throw unused(); }
    public RemoteVersion[] getVersions(String in0, String in1) { throw unused(); }
    public RemoteProject createProject(String in0, String in1, String in2, String in3, String in4,
            String in5, RemotePermissionScheme in6, RemoteScheme in7, RemoteScheme in8) { throw unused(); }
    public RemoteField[] getFieldsForEdit(String in0, String in1) { throw unused(); }
    public RemoteIssueType[] getIssueTypesForProject(String in0, String in1) { throw unused(); }
    public RemoteIssueType[] getSubTaskIssueTypesForProject(String in0, String in1) { throw unused(); }
    public void addUserToGroup(String in0, RemoteGroup in1, RemoteUser in2) { throw unused(); }
    public void removeUserFromGroup(String in0, RemoteGroup in1, RemoteUser in2) { throw unused(); }
    public RemoteProject getProjectById(String in0, long in1) { throw unused(); }
    public void deleteProject(String in0, String in1) { throw unused(); }
    public void releaseVersion(String in0, String in1, RemoteVersion in2) { throw unused(); }
    public void deleteIssue(String in0, String in1) { throw unused(); }
    public boolean addAttachmentsToIssue(String in0, String in1, String[] in2, byte[][] in3) { throw unused(); }
    public RemoteAttachment[] getAttachmentsFromIssue(String in0, String in1) { throw unused(); }
    public boolean hasPermissionToEditComment(String in0, RemoteComment in1) { throw unused(); }
    public RemoteComment editComment(String in0, RemoteComment in1) { throw unused(); }
    public RemoteIssue getIssueById(String in0, String in1) { throw unused(); }
    public RemoteWorklog addWorklogAndAutoAdjustRemainingEstimate(String in0, String in1,
            RemoteWorklog in2) { throw unused(); }
    public RemoteWorklog addWorklogAndRetainRemainingEstimate(String in0, String in1,
            RemoteWorklog in2) { throw unused(); }
    public void deleteWorklogWithNewRemainingEstimate(String in0, String in1, String in2) { throw unused(); }
    public void deleteWorklogAndAutoAdjustRemainingEstimate(String in0, String in1) { throw unused(); }
    public void deleteWorklogAndRetainRemainingEstimate(String in0, String in1) { throw unused(); }
    public void updateWorklogWithNewRemainingEstimate(String in0, RemoteWorklog in1, String in2) { throw unused(); }
    public void updateWorklogAndAutoAdjustRemainingEstimate(String in0, RemoteWorklog in1) { throw unused(); }
    public void updateWorklogAndRetainRemainingEstimate(String in0, RemoteWorklog in1) { throw unused(); }
    public RemoteWorklog[] getWorklogs(String in0, String in1) { throw unused(); }
    public boolean hasPermissionToCreateWorklog(String in0, String in1) { throw unused(); }
    public boolean hasPermissionToDeleteWorklog(String in0, String in1) { throw unused(); }
    public boolean hasPermissionToUpdateWorklog(String in0, String in1) { throw unused(); }
    public RemoteScheme[] getNotificationSchemes(String in0) { throw unused(); }
    public RemotePermissionScheme[] getPermissionSchemes(String in0) { throw unused(); }
    public RemotePermissionScheme createPermissionScheme(String in0, String in1, String in2) { throw unused(); }
    public void deletePermissionScheme(String in0, String in1) { throw unused(); }
    public RemotePermissionScheme addPermissionTo(String in0, RemotePermissionScheme in1,
            RemotePermission in2, RemoteEntity in3) { throw unused(); }
    public RemotePermissionScheme deletePermissionFrom(String in0, RemotePermissionScheme in1,
            RemotePermission in2, RemoteEntity in3) { throw unused(); }
    public RemotePermission[] getAllPermissions(String in0) { throw unused(); }
    public long getIssueCountForFilter(String in0, String in1) { throw unused(); }
    public RemoteIssue[] getIssuesFromTextSearch(String in0, String in1) { throw unused(); }
    public RemoteIssue[] getIssuesFromTextSearchWithProject(String in0, String[] in1, String in2,
            int in3) { throw unused(); }
    public void deleteUser(String in0, String in1) { throw unused(); }
    public RemoteGroup updateGroup(String in0, RemoteGroup in1) { throw unused(); }
    public void deleteGroup(String in0, String in1, String in2) { throw unused(); }
    public void refreshCustomFields(String in0) { throw unused(); }
    public RemoteProject[] getProjectsNoSchemes(String in0) { throw unused(); }
    public RemoteVersion addVersion(String in0, String in1, RemoteVersion in2) { throw unused(); }
    public RemoteProject createProjectFromObject(String in0, RemoteProject in1) { throw unused(); }
    public RemoteScheme[] getSecuritySchemes(String in0) { throw unused(); }
    public RemoteIssue[] getIssuesFromFilter(String in0, String in1) { throw unused(); }
    public RemoteComponent[] getComponents(String in0, String in1) { throw unused(); }
    public RemoteGroup createGroup(String in0, String in1, RemoteUser in2) { throw unused(); }
    public RemoteComment getComment(String in0, long in1) { throw unused(); }
    public RemoteGroup getGroup(String in0, String in1) { throw unused(); }

    private static UnsupportedOperationException unused() {
        return new UnsupportedOperationException("not called by the agent");
    }
}
