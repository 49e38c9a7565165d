/*
 * Declares a factory for PlanningService stubs that gives the stored address and builds stubs from
 * it or from a supplied URL.
 */
package com.torrotix.drivers.sctm.soap.scc.tmplanning;

public interface PlanningServiceService extends javax.xml.rpc.Service {
    public java.lang.String gettmplanningAddress();

    public PlanningService gettmplanning() throws javax.xml.rpc.ServiceException;

    public PlanningService gettmplanning(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
