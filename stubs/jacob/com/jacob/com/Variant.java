/*
 * Stand-in for jacob's Variant (net.sf.jacob-project:jacob): a value passed
 * to or returned by the stand-in's COM objects. An empty one reads "null",
 * as a VT_NULL does.
 */
package com.jacob.com;

public class Variant {

    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public Variant(long value) {
        this.value = value;
    }

    public Variant(short value) {
        this.value = value;
    }

    public Variant(boolean value) {
        this.value = value;
    }

    public Object toJavaObject() {
        return value;
    }

    public int getInt() {
        return ((Number) value).intValue();
    }

    public boolean getBoolean() {
        return (Boolean) value;
    }

    public Dispatch toDispatch() {
        return (Dispatch) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
