package com.torrotix.devilfish.common;

import java.io.Serializable;

/**
 * Names one piece of work that a service holds, such as a running command.
 */
public class Handle implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long handle;

    private final String serviceName;

    public Handle(long handle, String serviceName) {
        this.handle = handle;
        this.serviceName = serviceName;
    }

    public long getHandle() {
        return handle;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Handle)) {
            return false;
        }
        Handle that = (Handle) o;
        return handle == that.handle
            && (serviceName == null ? that.serviceName == null : serviceName.equals(that.serviceName));
    }

    @Override
    public int hashCode() {
        return (int) (handle ^ (handle >>> 32));
    }

    @Override
    public String toString() {
        return serviceName + ":" + handle;
    }
}
