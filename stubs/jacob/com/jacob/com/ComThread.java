/*
 * Stand-in for jacob's ComThread (net.sf.jacob-project:jacob): there is no
 * COM apartment to enter or leave.
 */
package com.jacob.com;

public abstract class ComThread {

    public static void InitMTA() {
    }

    public static void Release() {
    }
}
