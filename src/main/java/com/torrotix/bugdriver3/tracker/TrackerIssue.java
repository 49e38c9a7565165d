/*
 * Extends Bug with a list of file associations: addAssociations copies the given elements in, and
 * getAssociations returns a read-only view that still reflects later additions.
 */
package com.torrotix.bugdriver3.tracker;

import com.torrotix.bugdriver3.Bug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of <code>Bug</code> that stores module associations.
 */
public class TrackerIssue extends Bug implements Serializable {

    private List associationList = new ArrayList();

    public void addAssociations(List associationList) {
        this.associationList.addAll(associationList);
    }

    public List getAssociations() {
        return Collections.unmodifiableList(associationList);
    }    
}
