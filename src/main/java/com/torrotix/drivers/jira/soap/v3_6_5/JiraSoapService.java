package com.torrotix.drivers.jira.soap.v3_6_5;

import com.atlassian.jira.rpc.soap.v3_6_5.RemoteComment;
import com.atlassian.jira.rpc.soap.v3_6_5.RemoteField;
import com.atlassian.jira.rpc.soap.v3_6_5.RemoteFieldValue;
import com.atlassian.jira.rpc.soap.v3_6_5.RemoteIssue;
import com.atlassian.jira.rpc.soap.v3_6_5.RemoteIssueType;
import com.atlassian.jira.rpc.soap.v3_6_5.RemoteNamedObject;
import com.atlassian.jira.rpc.soap.v3_6_5.RemotePriority;
import com.atlassian.jira.rpc.soap.v3_6_5.RemoteResolution;
import com.atlassian.jira.rpc.soap.v3_6_5.RemoteStatus;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The Jira 3.6.5 SOAP Services: the operations the JIRA commands call.
 */
public interface JiraSoapService extends Remote {

    public String login(String username, String password) throws RemoteException;

    public boolean logout(String token) throws RemoteException;

    public RemoteStatus[] getStatuses(String token) throws RemoteException;

    public RemoteResolution[] getResolutions(String token) throws RemoteException;

    public RemoteIssueType[] getIssueTypes(String token) throws RemoteException;

    public RemoteIssueType[] getSubTaskIssueTypes(String token) throws RemoteException;

    public RemotePriority[] getPriorities(String token) throws RemoteException;

    public RemoteIssue getIssue(String token, String issueKey) throws RemoteException;

    public RemoteIssue createIssue(String token, RemoteIssue issue) throws RemoteException;

    public void addComment(String token, String issueKey, RemoteComment remoteComment) throws RemoteException;

    public RemoteNamedObject[] getAvailableActions(String token, String issueKey) throws RemoteException;

    public RemoteField[] getFieldsForAction(String token, String issueKey, String actionId) throws RemoteException;

    public RemoteIssue progressWorkflowAction(String token, String issueKey, String actionId, RemoteFieldValue[] remoteFieldValues)
            throws RemoteException;
}
