package com.torrotix.devilfish.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * The units of the dvlf protocol: each object is its own Java serialization
 * stream; the service name and the method name are each answered by a status.
 */
public final class NetworkUtils {

    public static void writeObject(Object obj, OutputStream out)
    throws IOException {
        ObjectOutputStream objOut = new ObjectOutputStream(out);
        objOut.writeObject(obj);
        objOut.flush();
    }

    public static Object readObject(InputStream in)
    throws IOException, ClassNotFoundException {
        return new ObjectInputStream(in).readObject();
    }

    public static void writeStatus(StatusCode status, OutputStream out)
    throws IOException {
        writeObject(status, out);
    }

    public static StatusCode readStatus(InputStream in)
    throws IOException {
        try {
            return (StatusCode) readObject(in);
        }
        catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    /**
     * Names the service to talk to and reads the answer.
     * @throws InternalServiceException if the service does not accept it
     */
    public static void writeServiceName(String serviceName, OutputStream out, InputStream in)
    throws IOException, InternalServiceException {
        writeAndCheck(serviceName, out, in);
    }

    public static String readServiceName(InputStream in)
    throws IOException, ClassNotFoundException {
        return readName(in);
    }

    /**
     * Names the method of the service and reads the answer.
     * @throws InternalServiceException if the service does not accept it
     */
    public static void writeServiceMethodName(String methodName, OutputStream out, InputStream in)
    throws IOException, InternalServiceException {
        writeAndCheck(methodName, out, in);
    }

    public static String readServiceMethodName(InputStream in)
    throws IOException, ClassNotFoundException {
        return readName(in);
    }

    private static String readName(InputStream in)
    throws IOException, ClassNotFoundException {
        ObjectInputStream objIn = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
                throw new InvalidClassException(desc.getName(), "not a name");
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces)
            throws IOException, ClassNotFoundException {
                throw new InvalidClassException("proxy", "not a name");
            }
        };
        return (String) objIn.readObject();
    }

    private static void writeAndCheck(String name, OutputStream out, InputStream in)
    throws IOException, InternalServiceException {
        writeObject(name, out);
        StatusCode status = readStatus(in);
        if (status != StatusCode.OK) {
            throw new InternalServiceException(name + ": " + status);
        }
    }

    private NetworkUtils() {
    }
}
