/*
 * Stand-in for jacob's Dispatch (net.sf.jacob-project:jacob), for running the
 * agent off Windows: no COM behind it. A Dispatch is one of the COM objects
 * the stand-in models in Java (see ActiveXComponent); get, put, call and
 * invoke all reach that object's member().
 */
package com.jacob.com;

public class Dispatch {

    public static final int Method = 1;

    public static final int Get = 2;

    public static final int Put = 4;

    public Dispatch() {
    }

    /**
     * Answers the member NAME: a method call, a property get, or a put of
     * the value that is the last of ARGS. The modelled COM objects override it.
     */
    protected Variant member(String name, int kind, Object[] args) {
        throw new ComFailException("Unknown name: " + name + " of " + getClass().getSimpleName());
    }

    public void safeRelease() {
    }

    public static Variant get(Dispatch dispatch, String name) {
        return invoke(dispatch, name, Get, new Object[0], new int[1]);
    }

    public static void put(Dispatch dispatch, String name, Object value) {
        invoke(dispatch, name, Put, new Object[] {value}, new int[1]);
    }

    public static Variant call(Dispatch dispatch, String name) {
        return invoke(dispatch, name, Method, new Object[0], new int[1]);
    }

    public static Variant call(Dispatch dispatch, String name, Object a1) {
        return invoke(dispatch, name, Method, new Object[] {a1}, new int[1]);
    }

    public static Variant call(Dispatch dispatch, String name, Object a1, Object a2) {
        return invoke(dispatch, name, Method, new Object[] {a1, a2}, new int[1]);
    }

    public static Variant invoke(Dispatch dispatch, String name, int kind, Object[] args, int[] errors) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Variant ? ((Variant) args[i]).toJavaObject() : args[i];
        }
        Variant result = dispatch.member(name, kind, values);
        return result == null ? new Variant(null) : result;
    }
}
