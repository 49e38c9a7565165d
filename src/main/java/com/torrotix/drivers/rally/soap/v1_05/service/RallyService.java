/*
 * Declares the remote operations of a SOAP service on persistable domain objects: create, update,
 * read, query and delete, plus lookups of the current subscription and the current user. Every
 * method declares RemoteException, so each call must handle transport failure.
 */
package com.torrotix.drivers.rally.soap.v1_05.service;

/**
 * Rally Web Service
 */
public interface RallyService extends java.rmi.Remote {
    public com.torrotix.drivers.rally.soap.v1_05.domain.CreateResult create(com.torrotix.drivers.rally.soap.v1_05.domain.PersistableObject newObject) throws java.rmi.RemoteException;
    public com.torrotix.drivers.rally.soap.v1_05.domain.OperationResult update(com.torrotix.drivers.rally.soap.v1_05.domain.PersistableObject changedObject) throws java.rmi.RemoteException;
    public com.torrotix.drivers.rally.soap.v1_05.domain.WSObject read(com.torrotix.drivers.rally.soap.v1_05.domain.PersistableObject persistedObject) throws java.rmi.RemoteException;
    /**
     * Works like the one-argument read, but also names the Workspace to read from.
     */
    public com.torrotix.drivers.rally.soap.v1_05.domain.WSObject read(com.torrotix.drivers.rally.soap.v1_05.domain.PersistableObject persistedObject, com.torrotix.drivers.rally.soap.v1_05.domain.Workspace readFrom) throws java.rmi.RemoteException;
    /**
     * Type, constraints and order are plain strings, paging is given by startIndex and pageSize as
     * longs, and one fetch flag covers the whole query.
     */
    public com.torrotix.drivers.rally.soap.v1_05.domain.QueryResult query(com.torrotix.drivers.rally.soap.v1_05.domain.Workspace readFrom, java.lang.String type, java.lang.String queryConstraints, java.lang.String order, boolean fetch, long startIndex, long pageSize) throws java.rmi.RemoteException;
    /**
     * Adds a Project with two flags for scoping up and down from it, and the other parameters keep
     * the same order as the shorter overload.
     */
    public com.torrotix.drivers.rally.soap.v1_05.domain.QueryResult query(com.torrotix.drivers.rally.soap.v1_05.domain.Workspace readFrom, com.torrotix.drivers.rally.soap.v1_05.domain.Project project, boolean projectScopeUp, boolean projectScopeDown, java.lang.String type, java.lang.String queryConstraints, java.lang.String order, boolean fetch, long startIndex, long pageSize) throws java.rmi.RemoteException;
    public com.torrotix.drivers.rally.soap.v1_05.domain.OperationResult delete(com.torrotix.drivers.rally.soap.v1_05.domain.PersistableObject deleteObject) throws java.rmi.RemoteException;
    public com.torrotix.drivers.rally.soap.v1_05.domain.WSObject getCurrentSubscription() throws java.rmi.RemoteException;
    public com.torrotix.drivers.rally.soap.v1_05.domain.WSObject getCurrentUser() throws java.rmi.RemoteException;
}
