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

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.utils.JavaUtils;

/**
 * The rpc/encoded binding of JIRA 3.6.5's SOAP service, for the operations of
 * {@link JiraSoapService}. JIRA's faults come back as the <code>AxisFault</code>
 * that carries their fault string.
 */
public class JirasoapserviceV2SoapBindingStub extends org.apache.axis.client.Stub implements JiraSoapService {

    private static final String NAMESPACE = "http://soap.rpc.jira.atlassian.com";

    private static final String BEANS_NAMESPACE = "http://beans.soap.rpc.jira.atlassian.com";

    private static final Class<?>[] BEANS = { RemoteComment.class, RemoteField.class, RemoteFieldValue.class,
            RemoteIssue.class, RemoteIssueType.class, RemoteNamedObject.class, RemotePriority.class,
            RemoteResolution.class, RemoteStatus.class };

    public JirasoapserviceV2SoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) {
        super.cachedEndpoint = endpointURL;
        super.service = service;
    }

    private <T> T invoke(String operation, Class<T> returnType, Object... params) throws RemoteException {
        Call call;
        try {
            call = _createCall();
        }
        catch (javax.xml.rpc.ServiceException e) {
            throw new AxisFault("Failure trying to get the Call object", e);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        call.setOperationName(new QName(NAMESPACE, operation));
        for (Class<?> bean : BEANS) {
            call.registerTypeMapping(bean, new QName(BEANS_NAMESPACE, bean.getSimpleName()),
                    BeanSerializerFactory.class, BeanDeserializerFactory.class);
        }
        return returnType.cast(JavaUtils.convert(call.invoke(params), returnType));
    }

    public String login(String in0, String in1) throws RemoteException {
        return invoke("login", String.class, in0, in1);
    }

    public boolean logout(String in0) throws RemoteException {
        return invoke("logout", Boolean.class, in0);
    }

    public RemoteStatus[] getStatuses(String in0) throws RemoteException {
        return invoke("getStatuses", RemoteStatus[].class, in0);
    }

    public RemoteResolution[] getResolutions(String in0) throws RemoteException {
        return invoke("getResolutions", RemoteResolution[].class, in0);
    }

    public RemoteIssueType[] getIssueTypes(String in0) throws RemoteException {
        return invoke("getIssueTypes", RemoteIssueType[].class, in0);
    }

    public RemoteIssueType[] getSubTaskIssueTypes(String in0) throws RemoteException {
        return invoke("getSubTaskIssueTypes", RemoteIssueType[].class, in0);
    }

    public RemotePriority[] getPriorities(String in0) throws RemoteException {
        return invoke("getPriorities", RemotePriority[].class, in0);
    }

    public RemoteIssue getIssue(String in0, String in1) throws RemoteException {
        return invoke("getIssue", RemoteIssue.class, in0, in1);
    }

    public RemoteIssue createIssue(String in0, RemoteIssue in1) throws RemoteException {
        return invoke("createIssue", RemoteIssue.class, in0, in1);
    }

    public void addComment(String in0, String in1, RemoteComment in2) throws RemoteException {
        invoke("addComment", Object.class, in0, in1, in2);
    }

    public RemoteNamedObject[] getAvailableActions(String in0, String in1) throws RemoteException {
        return invoke("getAvailableActions", RemoteNamedObject[].class, in0, in1);
    }

    public RemoteField[] getFieldsForAction(String in0, String in1, String in2) throws RemoteException {
        return invoke("getFieldsForAction", RemoteField[].class, in0, in1, in2);
    }

    public RemoteIssue progressWorkflowAction(String in0, String in1, String in2, RemoteFieldValue[] in3)
            throws RemoteException {
        return invoke("progressWorkflowAction", RemoteIssue.class, in0, in1, in2, in3);
    }
}
