package com.torrotix.drivers.sctm.soap.sccentities;

/**
 * SilkCentral's entities service (sccentities), with the operations the project calls.
 */
public interface MainEntities extends java.rmi.Remote {
    public com.torrotix.drivers.sctm.soap.scc.Project[] getProjects(long sessionId) throws java.rmi.RemoteException;
    public com.torrotix.drivers.sctm.soap.scc.Location[] getLocationsForProject(long sessionId, int projectId) throws java.rmi.RemoteException;
    public com.torrotix.drivers.sctm.soap.scc.ExecServer[] getExecServersOfLocation(long sessionId, int locationId) throws java.rmi.RemoteException;
}
