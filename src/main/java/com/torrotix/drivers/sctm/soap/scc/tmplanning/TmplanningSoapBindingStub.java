package com.torrotix.drivers.sctm.soap.scc.tmplanning;

import com.torrotix.drivers.sctm.soap.SctmStub;
import com.torrotix.drivers.sctm.soap.tm.TestDefinitionResult;

import java.rmi.RemoteException;
import java.util.HashMap;

import org.apache.axis.message.RPCParam;

/**
 * The planning service over SOAP rpc/encoded in the urn:tmplanning namespace.
 */
public class TmplanningSoapBindingStub extends SctmStub implements PlanningService {

    public TmplanningSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) {
        super(endpointURL, service, "urn:tmplanning");
    }

    public long login(HashMap map) throws RemoteException {
        return (Long) invoke("login", long.class, new RPCParam("map", map));
    }

    public long queueExecution(long sessionId, int executionId, String version, String build, String execServerName,
            int execServerPort, HashMap runProperties) throws RemoteException {
        return (Long) invoke("queueExecution", long.class, new RPCParam("sessionId", sessionId),
                new RPCParam("executionId", executionId), new RPCParam("version", version),
                new RPCParam("build", build), new RPCParam("execServerName", execServerName),
                new RPCParam("execServerPort", execServerPort), new RPCParam("runProperties", runProperties));
    }

    public TestDefinitionResult[] getExecutionResult(long sessionId, int executionId, long ticket,
            String execServerName, int execServerPort) throws RemoteException {
        return (TestDefinitionResult[]) invoke("getExecutionResult", TestDefinitionResult[].class,
                new RPCParam("sessionId", sessionId), new RPCParam("executionId", executionId),
                new RPCParam("ticket", ticket), new RPCParam("execServerName", execServerName),
                new RPCParam("execServerPort", execServerPort));
    }
}
