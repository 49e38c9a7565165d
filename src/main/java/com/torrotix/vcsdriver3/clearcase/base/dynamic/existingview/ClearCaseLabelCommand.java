package com.torrotix.vcsdriver3.clearcase.base.dynamic.existingview;

import com.torrotix.vcsdriver3.WithLabel;

import java.util.Set;

/**
 * A command for performing the labeling steps for ClearCase.
 */
public class ClearCaseLabelCommand extends ClearCaseCommand implements WithLabel {

    /** Serial Version ID. */
    private static final long serialVersionUID = -8452659689354449953L;

    /** Hold an arbitrary message on this request. */
    private String message;

    /** The label to apply. */
    private String label;

    /**
     * Defaults to false unless set.
     */
    private boolean isLabelGlobal = false;

    /**
     * Null until set. The getters return the stored arrays themselves, so changes through either
     * reference are shared.
     */
    private String[] labelVobNames = null;

    private String [][] loadRules = null;

    /**
     * Constructor.
     * @param secureValues A set of values to be secure
     */
    public ClearCaseLabelCommand(Set<String> secureValues) {
        // Binds this command to the label-version script. getLabel and setLabel carry the label
        // that the WithLabel interface exposes.
        super(secureValues, LABEL_VERSION_META_DATA);
    }

    /**
     * Getter for the message attribute of the ClearCaseLabelCommand object
     *
     * @return The message value
     */
    public String getMessage() {
        return message;
    }

    /**
     * Setter for the message attribute of the ClearCaseLabelCommand object
     *
     * @param message The new message value
     */
    public void setMessage(String message) {
        this.message = message;
    }


    /**
     * Getter for the label attribute of the ClearCaseLabelCommand object
     *
     * @return The label value
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets whether or not the label is global.
     *
     * @param isLabelGlobal whether the label is global
     */
    public void setLabelGlobal(boolean isLabelGlobal) {
        this.isLabelGlobal = isLabelGlobal;
    }

    /**
     * Retrieves whether or not the label is global.
     */
    public boolean isLabelGlobal() {
        return this.isLabelGlobal;
    }

    /**
     * Setter for the label attribute of the ClearCaseLabelCommand object
     *
     * @param label The new label value
     */
    public void setLabel(String label) {
        this.label = label;
    }


    /**
     * Getter for the labelVobNames attribute of the ClearCaseLabelCommand
     * object
     *
     * @return The labelVobNames value
     */
    public String[] getLabelVobNames() {
        return this.labelVobNames;
    }


    /**
     * Setter for the labelVobNames attribute of the ClearCaseLabelCommand object
     *
     * @param labelVobNames The new labelVobNames value
     */
    public void setLabelVobNames(String[] labelVobNames) {
        this.labelVobNames = labelVobNames;
    }


    /**
     * Setter for the loadRules attribute of the ClearCaseLabelCommand object
     *
     * @param rules The new loadRules value
     */
    public void setLoadRules(String[][] rules) {
        this.loadRules = rules;
    }


    /**
     * Getter for the loadRules attribute of the ClearCaseLabelCommand object
     *
     * @return The loadRules value
     */
    public String[][] getLoadRules() {
        return this.loadRules;
    }
}
