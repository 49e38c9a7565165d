/*
 * Command whose only settings are the caller's secure values and the baseline info metadata
 * constant, both passed to the superclass; it adds no fields of its own.
 */
package com.torrotix.vcsdriver3.clearcase.ucm.snapshot.existingview;

import java.util.Set;

public class ClearCaseGetBaselineInfoCommand extends ClearCaseCommand {

    private static final long serialVersionUID = 8126675971930880649L;

    public ClearCaseGetBaselineInfoCommand(Set<String> secureValues) {
        super(secureValues, ClearCaseCommand.GET_BASELINE_INFO_META_DATA);
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}
