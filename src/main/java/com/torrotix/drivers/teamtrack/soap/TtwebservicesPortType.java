package com.torrotix.drivers.teamtrack.soap;

/**
 * TeamTrack web services (ttwebservices), with the operations the project calls.
 */
public interface TtwebservicesPortType extends java.rmi.Remote {
    public com.torrotix.drivers.teamtrack.soap.beans.TTItem[] getItemsByQuery(com.torrotix.drivers.teamtrack.soap.beans.Auth auth, java.math.BigInteger tableID, java.lang.String queryWhereClause, java.lang.String orderByClause, java.math.BigInteger maxReturnSize) throws java.rmi.RemoteException;
    public com.torrotix.drivers.teamtrack.soap.beans.TTItem updateItem(com.torrotix.drivers.teamtrack.soap.beans.Auth auth, com.torrotix.drivers.teamtrack.soap.beans.TTItem item, java.math.BigInteger transitionID) throws java.rmi.RemoteException;
    public com.torrotix.drivers.teamtrack.soap.beans.ProjectData[] getSubmitProjects(com.torrotix.drivers.teamtrack.soap.beans.Auth auth, java.math.BigInteger tableID) throws java.rmi.RemoteException;
    public com.torrotix.drivers.teamtrack.soap.beans.TTItem createPrimaryItem(com.torrotix.drivers.teamtrack.soap.beans.Auth auth, java.math.BigInteger projectID, com.torrotix.drivers.teamtrack.soap.beans.TTItem item, java.math.BigInteger submitTransID) throws java.rmi.RemoteException;
    public com.torrotix.drivers.teamtrack.soap.beans.Transition[] getAvailableTransitions(com.torrotix.drivers.teamtrack.soap.beans.Auth auth, java.lang.String itemID, java.lang.String attributeName) throws java.rmi.RemoteException;
    public void logout(com.torrotix.drivers.teamtrack.soap.beans.Auth auth) throws java.rmi.RemoteException;
}
