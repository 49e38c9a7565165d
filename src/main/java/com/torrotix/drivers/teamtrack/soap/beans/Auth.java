package com.torrotix.drivers.teamtrack.soap.beans;

/**
 * Who signs in to TeamTrack; left empty when the HTTP connection signs in (basic authentication).
 */
public class Auth implements java.io.Serializable {
    private java.lang.String userId;
    private java.lang.String password;
    private java.lang.String hostname;

    public Auth() {
    }

    public Auth(java.lang.String userId, java.lang.String password, java.lang.String hostname) {
        this.userId = userId;
        this.password = password;
        this.hostname = hostname;
    }

    public java.lang.String getUserId() {
        return userId;
    }

    public void setUserId(java.lang.String userId) {
        this.userId = userId;
    }

    public java.lang.String getPassword() {
        return password;
    }

    public void setPassword(java.lang.String password) {
        this.password = password;
    }

    public java.lang.String getHostname() {
        return hostname;
    }

    public void setHostname(java.lang.String hostname) {
        this.hostname = hostname;
    }
}
