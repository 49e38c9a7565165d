package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import com.torrotix.vcsdriver3.WithLabel;

import java.util.Set;

/**
 * Inputs for the label-version script. It implements WithLabel and holds the label as a plain
 * String.
 */
public class ClearCaseLabelCommand
    extends ClearCaseCommand
    implements WithLabel {

    private static final long serialVersionUID = -8452659689354449953L;
    
    private String message;
    private String label;
    /**
     * Defaults to false. labelVobNames and loadRules default to null, so a command with only a
     * label set carries no vob names or load rules.
     */
    private boolean isLabelGlobal = false;
    private String[] labelVobNames = null;
    /**
     * Stored by reference, as given by the caller.
     */
    private String[][] loadRules = null;
    
    public ClearCaseLabelCommand(
        Set<String>secureValues) {

        super(secureValues, LABEL_VERSION_META_DATA);
    }
    
    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(
        String message) {

        this.message = message;
    }
    
    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(
        String label) {

        this.label = label;
    }

    /**
     * @return the isLabelGlobal
     */
    public boolean isLabelGlobal() {
        return isLabelGlobal;
    }

    /**
     * @param isLabelGlobal the isLabelGlobal to set
     */
    public void setLabelGlobal(
        boolean isLabelGlobal) {
        
        this.isLabelGlobal = isLabelGlobal;
    }

    /**
     * @return the labelVobNames
     */
    public String[] getLabelVobNames() {
        return labelVobNames;
    }

    /**
     * @param labelVobNames the labelVobNames to set
     */
    public void setLabelVobNames(
        String[] labelVobNames) {
        
        this.labelVobNames = labelVobNames;
    }

    /**
     * @return the loadRules
     */
    public String[][] getLoadRules() {
        return loadRules;
    }

    /**
     * @param loadRules the loadRules to set
     */
    public void setLoadRules(
        String[][] loadRules) {
        
        this.loadRules = loadRules;
    }

}
