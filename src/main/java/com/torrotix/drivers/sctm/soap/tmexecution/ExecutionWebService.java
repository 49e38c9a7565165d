package com.torrotix.drivers.sctm.soap.tmexecution;

/**
 * SilkCentral Test Manager's execution service (tmexecution), with the operations the project calls.
 */
public interface ExecutionWebService extends java.rmi.Remote {
    public void setCurrentProject(long sessionId, int projectId) throws java.rmi.RemoteException;
    public ExecutionNode getExecutionRootNode(long sessionId, int projectId) throws java.rmi.RemoteException;
    public ExecutionNode[] getChildNodes(long sessionId, int nodeId) throws java.rmi.RemoteException;
}
