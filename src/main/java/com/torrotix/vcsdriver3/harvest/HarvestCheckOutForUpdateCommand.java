package com.torrotix.vcsdriver3.harvest;

import java.util.Set;

/**
 * Runs the checkout-for-update script. Package name and file patterns start null until set.
 */
public class HarvestCheckOutForUpdateCommand extends HarvestCommand {
    private static final long serialVersionUID = 8253424653391206347L;

    private String packageName;
    /**
     * The setter keeps the caller's array reference without copying it, so later writes to that
     * array show through here.
     */
    private String[] filePatternArray = null;

    /**
     *
     * @param secureValues A mutable Set for holding any values that need to be
     * redacted from output.
     */
    public HarvestCheckOutForUpdateCommand(Set<String> secureValues) {
        super(secureValues, CHECKOUT_FOR_UPDATE_META_DATA);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String moduleName) {
        this.packageName = moduleName;
    }

    /**
     * @return the filePatternArray
     */
    public String[] getFilePatternArray() {
        return filePatternArray;
    }

    /**
     * @param filePatternArray the filePatternArray to set
     */
    public void setFilePatternArray(String[] filePatternArray) {
        this.filePatternArray = filePatternArray;
    }
}
