package com.torrotix.drivers.sctm.soap.scc;

/**
 * A SilkCentral execution server, by its host name and port.
 */
public class ExecServer implements java.io.Serializable {
    private java.lang.String execServerHostName;
    private int rmiProxyPort;

    public java.lang.String getExecServerHostName() {
        return execServerHostName;
    }

    public void setExecServerHostName(java.lang.String execServerHostName) {
        this.execServerHostName = execServerHostName;
    }

    public int getRmiProxyPort() {
        return rmiProxyPort;
    }

    public void setRmiProxyPort(int rmiProxyPort) {
        this.rmiProxyPort = rmiProxyPort;
    }
}
