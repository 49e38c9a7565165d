/*
 * Carries the parameters of the approve-package Harvest operation: package names, a rejection flag
 * and a comment, each with a plain getter and setter alongside the shared settings inherited from
 * HarvestCommand.
 */
package com.torrotix.vcsdriver3.harvest;

import java.util.Set;

public class HarvestApprovePackageCommand extends HarvestCommand {
    private static final long serialVersionUID = 8253424653391206346L;

    private String[] packageNameArray = null;
    /**
     * Defaults to false until setRejected is called; the package name array and comment start as
     * null.
     */
    private boolean isRejected = false;
    private String comment = null;

    /**
     *
     * @param secureValues A mutable Set for holding any values that need to be
     * redacted from output.
     */
    public HarvestApprovePackageCommand(Set<String> secureValues) {
        // APPROVE_PACKAGE_META_DATA binds this command to scripts/harvest/approve-package.bsh.
        super(secureValues, APPROVE_PACKAGE_META_DATA);
    }

    public String[] getPackageNameArray() {
        return packageNameArray;
    }

    public void setPackageNameArray(String[] packageNameArray) {
        this.packageNameArray = packageNameArray;
    }

    public boolean isRejected() {
        return isRejected;
    }

    public void setRejected(boolean isRejected) {
        this.isRejected = isRejected;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
