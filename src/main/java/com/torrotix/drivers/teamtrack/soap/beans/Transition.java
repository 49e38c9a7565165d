package com.torrotix.drivers.teamtrack.soap.beans;

/**
 * A workflow transition of a TeamTrack item, with the fields it asks for.
 */
public class Transition implements java.io.Serializable {
    private java.math.BigInteger transitionID;
    private java.lang.String name;
    private java.lang.String fromState;
    private java.lang.String toState;
    private java.lang.String[] transitionAttributes;

    public java.math.BigInteger getTransitionID() {
        return transitionID;
    }

    public void setTransitionID(java.math.BigInteger transitionID) {
        this.transitionID = transitionID;
    }

    public java.lang.String getName() {
        return name;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }

    public java.lang.String getFromState() {
        return fromState;
    }

    public void setFromState(java.lang.String fromState) {
        this.fromState = fromState;
    }

    public java.lang.String getToState() {
        return toState;
    }

    public void setToState(java.lang.String toState) {
        this.toState = toState;
    }

    public java.lang.String[] getTransitionAttributes() {
        return transitionAttributes;
    }

    public void setTransitionAttributes(java.lang.String[] transitionAttributes) {
        this.transitionAttributes = transitionAttributes;
    }
}
