package com.torrotix.drivers.teamtrack.soap;

import com.torrotix.drivers.teamtrack.soap.beans.AttachmentAccessType;
import com.torrotix.drivers.teamtrack.soap.beans.Auth;
import com.torrotix.drivers.teamtrack.soap.beans.Item;
import com.torrotix.drivers.teamtrack.soap.beans.NameValue;
import com.torrotix.drivers.teamtrack.soap.beans.Note;
import com.torrotix.drivers.teamtrack.soap.beans.ProjectData;
import com.torrotix.drivers.teamtrack.soap.beans.TTItem;
import com.torrotix.drivers.teamtrack.soap.beans.Transition;

import java.math.BigInteger;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.message.RPCParam;
import org.apache.axis.utils.JavaUtils;

/**
 * TeamTrack web services over SOAP rpc/encoded in the urn:ttwebservices namespace, with the operations
 * the TeamTrack commands call.
 */
public class TtwebservicesStub extends org.apache.axis.client.Stub implements TtwebservicesPortType {
    private static final String NS = "urn:ttwebservices";
    private static final Class<?>[] BEANS = {Auth.class, Item.class, NameValue.class, Note.class,
        ProjectData.class, TTItem.class, Transition.class};

    public TtwebservicesStub(java.net.URL endpointURL, javax.xml.rpc.Service service) {
        super.service = service;
        super.cachedEndpoint = endpointURL;
    }

    public TTItem[] getItemsByQuery(Auth auth, BigInteger tableID, String queryWhereClause, String orderByClause,
            BigInteger maxReturnSize) throws RemoteException {
        return (TTItem[]) invoke("getItemsByQuery", TTItem[].class, new RPCParam("auth", auth),
                new RPCParam("tableID", tableID), new RPCParam("queryWhereClause", queryWhereClause),
                new RPCParam("orderByClause", orderByClause), new RPCParam("maxReturnSize", maxReturnSize));
    }

    public TTItem updateItem(Auth auth, TTItem item, BigInteger transitionID) throws RemoteException {
        return (TTItem) invoke("updateItem", TTItem.class, new RPCParam("auth", auth), new RPCParam("item", item),
                new RPCParam("transitionID", transitionID));
    }

    public ProjectData[] getSubmitProjects(Auth auth, BigInteger tableID) throws RemoteException {
        return (ProjectData[]) invoke("getSubmitProjects", ProjectData[].class, new RPCParam("auth", auth),
                new RPCParam("tableID", tableID));
    }

    public TTItem createPrimaryItem(Auth auth, BigInteger projectID, TTItem item, BigInteger submitTransID)
            throws RemoteException {
        return (TTItem) invoke("createPrimaryItem", TTItem.class, new RPCParam("auth", auth),
                new RPCParam("projectID", projectID), new RPCParam("item", item),
                new RPCParam("submitTransID", submitTransID));
    }

    public Transition[] getAvailableTransitions(Auth auth, String itemID, String attributeName)
            throws RemoteException {
        return (Transition[]) invoke("getAvailableTransitions", Transition[].class, new RPCParam("auth", auth),
                new RPCParam("itemID", itemID), new RPCParam("attributeName", attributeName));
    }

    public void logout(Auth auth) throws RemoteException {
        invoke("logout", Object.class, new RPCParam("auth", auth));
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
            call.registerTypeMapping(bean, new QName(NS, bean.getSimpleName()),
                    BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
        }
        call.registerTypeMapping(AttachmentAccessType.class, new QName(NS, "AttachmentAccessType"),
                EnumSerializerFactory.class, EnumDeserializerFactory.class, false);
        return JavaUtils.convert(call.invoke(new QName(NS, operation), params), returnType);
    }
}
