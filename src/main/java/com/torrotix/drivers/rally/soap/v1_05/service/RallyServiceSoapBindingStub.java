package com.torrotix.drivers.rally.soap.v1_05.service;

import com.torrotix.drivers.rally.soap.v1_05.domain.Build;
import com.torrotix.drivers.rally.soap.v1_05.domain.BuildDefinition;
import com.torrotix.drivers.rally.soap.v1_05.domain.ConversationPost;
import com.torrotix.drivers.rally.soap.v1_05.domain.CreateResult;
import com.torrotix.drivers.rally.soap.v1_05.domain.Defect;
import com.torrotix.drivers.rally.soap.v1_05.domain.DomainObject;
import com.torrotix.drivers.rally.soap.v1_05.domain.HierarchicalRequirement;
import com.torrotix.drivers.rally.soap.v1_05.domain.OperationResult;
import com.torrotix.drivers.rally.soap.v1_05.domain.PersistableObject;
import com.torrotix.drivers.rally.soap.v1_05.domain.Project;
import com.torrotix.drivers.rally.soap.v1_05.domain.QueryResult;
import com.torrotix.drivers.rally.soap.v1_05.domain.WSObject;
import com.torrotix.drivers.rally.soap.v1_05.domain.Workspace;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.message.RPCParam;
import org.apache.axis.utils.JavaUtils;

/**
 * Rally Web Service over SOAP rpc/encoded, with the operations the project calls: create, update,
 * read and query. Domain objects travel as beans typed in the domain namespace.
 */
public class RallyServiceSoapBindingStub extends org.apache.axis.client.Stub implements RallyService {
    private static final String SERVICE_NS = "http://rallydev.com/webservice/v1_05/service";
    private static final String DOMAIN_NS = "http://rallydev.com/webservice/v1_05/domain";
    private static final Class<?>[] BEANS = {Build.class, BuildDefinition.class, ConversationPost.class,
        CreateResult.class, Defect.class, DomainObject.class, HierarchicalRequirement.class,
        OperationResult.class, PersistableObject.class, Project.class, QueryResult.class, Workspace.class,
        WSObject.class};

    public RallyServiceSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) {
        super.service = service;
        super.cachedEndpoint = endpointURL;
    }

    public CreateResult create(PersistableObject newObject) throws RemoteException {
        return (CreateResult) invoke("create", CreateResult.class, new RPCParam("newObject", newObject));
    }

    public OperationResult update(PersistableObject changedObject) throws RemoteException {
        return (OperationResult) invoke("update", OperationResult.class, new RPCParam("changedObject", changedObject));
    }

    public WSObject read(PersistableObject persistedObject) throws RemoteException {
        return (WSObject) invoke("read", WSObject.class, new RPCParam("persistedObject", persistedObject));
    }

    public QueryResult query(Workspace readFrom, String type, String queryConstraints, String order, boolean fetch,
            long startIndex, long pageSize) throws RemoteException {
        return (QueryResult) invoke("query", QueryResult.class, new RPCParam("readFrom", readFrom),
                new RPCParam("type", type), new RPCParam("queryConstraints", queryConstraints),
                new RPCParam("order", order), new RPCParam("fetch", fetch), new RPCParam("startIndex", startIndex),
                new RPCParam("pageSize", pageSize));
    }

    /** Not generated: the project does not call it. */
    public WSObject read(PersistableObject persistedObject, Workspace readFrom) {
        throw new UnsupportedOperationException("read from a workspace");
    }

    /** Not generated: the project does not call it. */
    public QueryResult query(Workspace readFrom, Project project, boolean projectScopeUp, boolean projectScopeDown,
            String type, String queryConstraints, String order, boolean fetch, long startIndex, long pageSize) {
        throw new UnsupportedOperationException("query of a project");
    }

    /** Not generated: the project does not call it. */
    public OperationResult delete(PersistableObject deleteObject) {
        throw new UnsupportedOperationException("delete");
    }

    /** Not generated: the project does not call it. */
    public WSObject getCurrentSubscription() {
        throw new UnsupportedOperationException("getCurrentSubscription");
    }

    /** Not generated: the project does not call it. */
    public WSObject getCurrentUser() {
        throw new UnsupportedOperationException("getCurrentUser");
    }

    private Object invoke(String operation, Class<?> returnType, RPCParam... params) throws RemoteException {
        Call call;
        try {
            call = _createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            throw AxisFault.makeFault(e);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        call.setUsername(cachedUsername);
        call.setPassword(cachedPassword);
        call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        for (Class<?> bean : BEANS) {
            call.registerTypeMapping(bean, new QName(DOMAIN_NS, bean.getSimpleName()),
                    BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
        }
        return JavaUtils.convert(call.invoke(new QName(SERVICE_NS, operation), params), returnType);
    }
}
