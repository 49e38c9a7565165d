package com.torrotix.drivers.sctm.soap;

import com.torrotix.drivers.sctm.soap.scc.ExecServer;
import com.torrotix.drivers.sctm.soap.scc.Location;
import com.torrotix.drivers.sctm.soap.scc.Project;
import com.torrotix.drivers.sctm.soap.tm.TestDefinitionResult;
import com.torrotix.drivers.sctm.soap.tmexecution.ExecutionNode;
import com.torrotix.drivers.sctm.soap.tmexecution.PropertyValue;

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
 * What the SilkCentral Test Manager binding stubs share: an rpc/encoded call of an operation, with the
 * SilkCentral beans (in the urn:sctm namespace) mapped.
 */
public abstract class SctmStub extends org.apache.axis.client.Stub {
    private static final String BEAN_NS = "urn:sctm";
    private static final Class<?>[] BEANS = {ExecServer.class, ExecutionNode.class, Location.class, Project.class,
        PropertyValue.class, TestDefinitionResult.class};

    private final String namespace;

    protected SctmStub(java.net.URL endpointURL, javax.xml.rpc.Service service, String namespace) {
        super.service = service;
        super.cachedEndpoint = endpointURL;
        this.namespace = namespace;
    }

    protected Object invoke(String operation, Class<?> returnType, RPCParam... params) throws RemoteException {
        Call call;
        try {
            call = _createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            throw AxisFault.makeFault(e);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        if (cachedTimeout != null) {
            call.setTimeout(cachedTimeout);
        }
        for (Class<?> bean : BEANS) {
            call.registerTypeMapping(bean, new QName(BEAN_NS, bean.getSimpleName()),
                    BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
        }
        return JavaUtils.convert(call.invoke(new QName(namespace, operation), params), returnType);
    }
}
