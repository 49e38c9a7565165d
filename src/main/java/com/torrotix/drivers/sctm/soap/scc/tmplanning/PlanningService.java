package com.torrotix.drivers.sctm.soap.scc.tmplanning;

/**
 * SilkCentral Test Manager's planning service (tmplanning), with the operations the project calls.
 */
public interface PlanningService extends java.rmi.Remote {
    public long login(java.util.HashMap map) throws java.rmi.RemoteException;
    public long queueExecution(long sessionId, int executionId, java.lang.String version, java.lang.String build, java.lang.String execServerName, int execServerPort, java.util.HashMap runProperties) throws java.rmi.RemoteException;
    public com.torrotix.drivers.sctm.soap.tm.TestDefinitionResult[] getExecutionResult(long sessionId, int executionId, long ticket, java.lang.String execServerName, int execServerPort) throws java.rmi.RemoteException;
}
