package com.torrotix.drivers.sctm.soap.tmexecution;

import com.torrotix.drivers.sctm.soap.SctmStub;

import java.rmi.RemoteException;

import org.apache.axis.message.RPCParam;

/**
 * The execution service over SOAP rpc/encoded in the urn:tmexecution namespace.
 */
public class TmexecutionSoapBindingStub extends SctmStub implements ExecutionWebService {

    public TmexecutionSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) {
        super(endpointURL, service, "urn:tmexecution");
    }

    public void setCurrentProject(long sessionId, int projectId) throws RemoteException {
        invoke("setCurrentProject", Object.class, new RPCParam("sessionId", sessionId),
                new RPCParam("projectId", projectId));
    }

    public ExecutionNode getExecutionRootNode(long sessionId, int projectId) throws RemoteException {
        return (ExecutionNode) invoke("getExecutionRootNode", ExecutionNode.class,
                new RPCParam("sessionId", sessionId), new RPCParam("projectId", projectId));
    }

    public ExecutionNode[] getChildNodes(long sessionId, int nodeId) throws RemoteException {
        return (ExecutionNode[]) invoke("getChildNodes", ExecutionNode[].class, new RPCParam("sessionId", sessionId),
                new RPCParam("nodeId", nodeId));
    }
}
