package com.torrotix.drivers.sctm.soap.sccentities;

import com.torrotix.drivers.sctm.soap.SctmStub;
import com.torrotix.drivers.sctm.soap.scc.ExecServer;
import com.torrotix.drivers.sctm.soap.scc.Location;
import com.torrotix.drivers.sctm.soap.scc.Project;

import java.rmi.RemoteException;

import org.apache.axis.message.RPCParam;

/**
 * The entities service over SOAP rpc/encoded in the urn:sccentities namespace.
 */
public class SccentitiesSoapBindingStub extends SctmStub implements MainEntities {

    public SccentitiesSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) {
        super(endpointURL, service, "urn:sccentities");
    }

    public Project[] getProjects(long sessionId) throws RemoteException {
        return (Project[]) invoke("getProjects", Project[].class, new RPCParam("sessionId", sessionId));
    }

    public Location[] getLocationsForProject(long sessionId, int projectId) throws RemoteException {
        return (Location[]) invoke("getLocationsForProject", Location[].class, new RPCParam("sessionId", sessionId),
                new RPCParam("projectId", projectId));
    }

    public ExecServer[] getExecServersOfLocation(long sessionId, int locationId) throws RemoteException {
        return (ExecServer[]) invoke("getExecServersOfLocation", ExecServer[].class,
                new RPCParam("sessionId", sessionId), new RPCParam("locationId", locationId));
    }
}
