package com.torrotix.vcsdriver3.clearcase.base.snapshot;

import com.torrotix.vcsdriver3.WithLabel;

import java.util.Date;
import java.util.Set;

/**
 * Inputs for the set-config-spec script. It implements WithLabel with the label held as a plain
 * String.
 */
public class ClearCaseSetConfigSpecCommand
    extends ClearCaseCommand
    implements WithLabel {

    private static final long serialVersionUID = 8126675971930880649L;

    /**
     * configSpec, label and workspaceDate have no defaults and stay null until set.
     */
    private String configSpec;
    private String label;
    private Date workspaceDate;
    /**
     * Defaults to false. Only setCheckNewConfigSpec(true) turns it on.
     */
    private boolean checkNewConfigSpec = false;
    
    public ClearCaseSetConfigSpecCommand(
        Set<String>secureValues) {

        super(secureValues, SET_CONFIG_SPEC_META_DATA);
    }

    /**
     * @return the configSpec
     */
    public String getConfigSpec() {
        return configSpec;
    }

    /**
     * @param configSpec the configSpec to set
     */
    public void setConfigSpec(
        String configSpec) {
        
        this.configSpec = configSpec;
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
     * @return the workspaceDate
     */
    public Date getWorkspaceDate() {
        return workspaceDate;
    }

    /**
     * @param workspaceDate the workspaceDate to set
     */
    public void setWorkspaceDate(
        Date workspaceDate) {
        
        this.workspaceDate = workspaceDate;
    }

    /**
     * @return the checkNewConfigSpec
     */
    public boolean isCheckNewConfigSpec() {
        return checkNewConfigSpec;
    }

    /**
     * @param checkNewConfigSpec the checkNewConfigSpec to set
     */
    public void setCheckNewConfigSpec(
        boolean checkNewConfigSpec) {
        
        this.checkNewConfigSpec = checkNewConfigSpec;
    }
    
}
