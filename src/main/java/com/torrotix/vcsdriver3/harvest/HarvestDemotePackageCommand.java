package com.torrotix.vcsdriver3.harvest;

import java.util.Set;

/**
 * Runs the demote-package script. The package names start null until set.
 */
public class HarvestDemotePackageCommand extends HarvestCommand {
    private static final long serialVersionUID = 8253424653391206346L;

    /**
     * The setter keeps the caller's array reference without copying it.
     */
    private String[] packageNameArray = null;

    /**
     *
     * @param secureValues A mutable Set for holding any values that need to be
     * redacted from output.
     */
    public HarvestDemotePackageCommand(Set<String> secureValues) {
        super(secureValues, DEMOTE_PACKAGE_META_DATA);
    }

    public String[] getPackageNameArray() {
        return packageNameArray;
    }

    public void setPackageNameArray(String[] packageNameArray) {
        this.packageNameArray = packageNameArray;
    }
}
