/*
 * Lets a command carry a label string that callers read and set.
 */
package com.torrotix.vcsdriver3;

public interface WithLabel {
    public String getLabel();
    public void setLabel(String label);
}
