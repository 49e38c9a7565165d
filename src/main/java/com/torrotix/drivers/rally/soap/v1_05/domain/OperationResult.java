package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * The errors and warnings of a Rally operation.
 */
public class OperationResult implements java.io.Serializable {
    private java.lang.String[] errors;
    private java.lang.String[] warnings;

    public java.lang.String[] getErrors() {
        return errors;
    }

    public void setErrors(java.lang.String[] errors) {
        this.errors = errors;
    }

    public java.lang.String[] getWarnings() {
        return warnings;
    }

    public void setWarnings(java.lang.String[] warnings) {
        this.warnings = warnings;
    }
}
